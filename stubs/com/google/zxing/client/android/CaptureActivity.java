// Stand-in for the zxing Barcode Scanner app's CaptureActivity. The scanner is a camera, which is
// not here: the picture it would see is an image file named by the System property
// "zxing.scan.image". The Activity decodes a QR code in it with zxing core and finishes with
// RESULT_OK and the text as extra "SCAN_RESULT", or with RESULT_CANCELED when the property is
// unset, the file is missing or unreadable, or it holds no QR code.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = scan(System.getProperty("zxing.scan.image"));
		if (text != null) {
			Intent result = new Intent();
			result.putExtra("SCAN_RESULT", text);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The text of the QR code in the image file, or null. */
	private static String scan(String imagePath) {
		if (imagePath == null) {
			Log.w(TAG, "no picture to scan");
			return null;
		}
		// decodeStream on a stream of its own rather than decodeFile: under Robolectric, decodeFile's
		// close of the file needs java.io opened to the unnamed module.
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(imagePath);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot open picture " + imagePath + ": " + e);
		}
		if (bitmap == null) {
			Log.w(TAG, "cannot read picture " + imagePath);
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		try {
			Result result = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			return result.getText();
		} catch (ReaderException e) {
			Log.w(TAG, "no QR code in " + imagePath + ": " + e);
			return null;
		}
	}
}
