// Stand-in for Play services' common.internal Preconditions: the null check the zz files use.
package com.google.android.gms.common.internal;

public final class Preconditions {

	private Preconditions() {
	}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException("null reference");
		}
		return reference;
	}
}
