// Stand-in for firebase-components' Component: only the two static value accessors that the
// decompiled zzb and zzc factories call. Each hands back the value the factory captured.
package com.google.firebase.components;

public final class Component {

	private Component() {
	}

	static Object access$25000(Object value) {
		return value;
	}

	static Object access$24900(Object value) {
		return value;
	}
}
