/*
 * Public holder that pairs a bitmap with its drawing flags. It has no logic.
 */
package com.brimelin.homesysvideo;

import android.graphics.Bitmap;

public class ImageOO {
	public Bitmap bitmap = null;
	public boolean drawCutLine = false;
	public int  drawCutMode = 17;
	public boolean VLoss = false;
	public boolean Cover = false;
}
