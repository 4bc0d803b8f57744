/*
 * Drives the settings screen opened from the device list and checks where each choice lands: the
 * shared preferences, the static PelmetraLib value and the row's label. Two toggles are clicked
 * and two choice dialogs are picked by row. Then the screen is finished and the list resumed,
 * where the first device's preview tile must get a snapshot bitmap from the device.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void settingsAreStoredAndPreviewShowsSnapshotsInTheList() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		DeviceScreens.store("Shop", d, "super", "super1234", "false");
		Activity config = s.press(s.open(), R.id.btnSettings);
		config.findViewById(R.id.tbPreview).performClick();
		config.findViewById(R.id.tbVibrate).performClick();
		row(config, R.id.llRecDuration);
		DeviceScreens.pick(2);
		row(config, R.id.llSoundTones);
		DeviceScreens.pick(7);

		// Each click flips a stored string, so one click each leaves preview at "true" and vibrate
		// at "false".
		assertEquals("true", AppHost.prefs().getString("PREVIEW_ENABLE", null));
		assertEquals("false", AppHost.prefs().getString("SM_VIBRATE", null));
		assertEquals("60", AppHost.prefs().getString("RTSP_RECORD_DURATION", null));
		assertEquals("60", PelmetraLib.pref_record_duration);
		assertEquals("Coin", ((TextView) config.findViewById(R.id.tvSoundTones)).getText().toString());
		assertTrue(AppHost.prefs().getString("SOUND_TONES", "").endsWith("pva8.wav"));

		config.finish();
		DeviceList list = s.back();
		ImageView preview = (ImageView) ((ViewGroup) list.ibTvItem[0]).getChildAt(0);
		assertTrue(AppHost.await(() -> preview.getDrawable() instanceof BitmapDrawable, 10000));
		Bitmap snap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// getRGB packs alpha, red, green and blue into bytes from high to low, so the loop
		// compares only the low three bytes (blue, green, red at shifts 0, 8 and 16), each within
		// 12, and a slightly shifted decoded colour still passes.
		int px = snap.getPixel(2, 2), ch1 = java.awt.Color.getHSBColor(0f, 0.7f, 0.8f).getRGB();	// the stand-in's CH1 colour
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(ch1 >> shift & 0xff, px >> shift & 0xff, 12);
	}

	/** Taps a settings row, which opens its choice dialog. */
	private static void row(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.idle(200);
	}
}
