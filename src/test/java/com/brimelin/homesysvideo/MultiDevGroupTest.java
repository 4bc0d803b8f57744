/*
 * Builds a multi-device group through the UI. A stored DVR is picked, and the picker dialog must
 * show exactly four channel tiles, with a snapshot in each. Channels 1 and 3 are chosen and saved.
 * The database must then hold one group of two channels, and the device list must show it.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class MultiDevGroupTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void groupOfPickedChannelsIsStoredAndListed() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		DeviceScreens.store("Shop", d, "super", "super1234", "false");
		DeviceList list = s.open();
		Activity group = s.press(list, R.id.btnAddMultiDev);
		group.findViewById(R.id.btnAdd).performClick();
		AppHost.idle(200);
		// Picks the first stored device, which is the Shop entry saved above.
		DeviceScreens.pick(0);
		// the device logs in, then each channel tile gets its snapshot, one every 2 s
		assertTrue(AppHost.await(() -> DeviceScreens.dialog().findViewById(R.id.ivDev01) != null, 15000));
		AlertDialog picker = DeviceScreens.dialog();
		// a tile for each of the DVR's four channels, and none more
		assertTrue(picker.findViewById(R.id.ivDev04).isShown());
		// Tiles 5, 17 and 36 are samples from the hidden range, not a check of every tile.
		for (int id : new int[] { R.id.ivDev05, R.id.ivDev17, R.id.ivDev36 })
			assertFalse(picker.findViewById(id).isShown());
		ImageView tile2 = picker.findViewById(R.id.ivDev02);
		assertTrue(AppHost.await(() -> tile2.getDrawable() instanceof BitmapDrawable, 8000));
		Bitmap snap = ((BitmapDrawable) tile2.getDrawable()).getBitmap();
		// The expected colour is built from fixed HSB values.
		int px = snap.getPixel(2, 2), ch2 = java.awt.Color.getHSBColor(0.13f, 0.7f, 0.8f).getRGB();	// the stand-in's CH2 colour
		// Shifts 0, 8 and 16 compare the blue, green and red bytes one at a time, each within 12
		// of the expected value.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(ch2 >> shift & 0xff, px >> shift & 0xff, 12);
		picker.findViewById(R.id.ivDev01).performClick();
		picker.findViewById(R.id.ivDev03).performClick();
		DeviceScreens.yes();
		group.findViewById(R.id.btnSave).performClick();
		assertTrue(group.isFinishing());

		MultiDevItemOO[] stored = list.myDB.QueryMain();
		assertEquals(1, stored.length);
		// QuerySub must run before childNo and MDO are read on the stored group.
		list.myDB.QuerySub(stored[0]);
		assertEquals(2, stored[0].childNo);
		assertEquals("0", stored[0].MDO[0].uuid);
		assertEquals(1, stored[0].MDO[0].chNo);
		assertEquals(3, stored[0].MDO[1].chNo);
		String screen = AppHost.screenText(s.back());
		// The list's text must end with the group's title followed by its channel count.
		assertTrue(screen, screen.endsWith(stored[0].Title + "\n2\n"));
	}
}
