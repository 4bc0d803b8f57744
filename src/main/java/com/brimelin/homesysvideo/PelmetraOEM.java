package com.brimelin.homesysvideo;

import android.graphics.Color;

/**
 * Neutral OEM branding, loaded by init() when EagleEyes.IsOemNeutral.
 */
public final class PelmetraOEM
{
	/** Status bar / header background colour. */
	public static int cHeaderBg = Color.BLACK;

	private PelmetraOEM() {}

	public static void init() {
		cHeaderBg = Color.DKGRAY;
	}
}
