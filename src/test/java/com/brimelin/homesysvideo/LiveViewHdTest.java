package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.device.DeviceServer;

/** J28: the tablet live grid that DeviceList hosts in HD mode (a large screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LiveViewHdTest {

	@After
	public void keepProcess() {
		DeviceList.DontKillProcess = true;
	}

	/** Device records as DeviceDetail stores them (before any login: no MAC), logins super/super1234. */
	static void storeDevices(DeviceServer... ds) {
		String list = "";
		for (int i = 0; i < ds.length; i++)
			list += "###ROWAN###Dev" + (i + 1) + "@@@ROWAN@@@super@@@ROWAN@@@super1234@@@ROWAN@@@127.0.0.1@@@ROWAN@@@" + ds[i].port()
					+ "@@@ROWAN@@@@@@ROWAN@@@false@@@ROWAN@@@false@@@ROWAN@@@false@@@ROWAN@@@2@@@ROWAN@@@false@@@ROWAN@@@false@@@ROWAN@@@true@@@ROWAN@@@@@@ROWAN@@@";
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", list).commit();
	}

	/** Pixels of colour rgb that v draws (every second pixel of every second row). */
	static int count(View v, int rgb) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if ((b.getPixel(x, y) & 0xffffff) == rgb) n++;
		return n;
	}

	@Test
	public void tappedDevicesShowInTheirGridCells() throws Exception {
		AppHost.pastFirstRun();
		storeDevices(AppHost.device("dvr"), AppHost.device("ipcam"));
		DeviceList dl = (DeviceList) AppHost.launch();
		assertTrue(DeviceList.HD_MODE);
		dl.ibTvItem[0].performClick();
		dl.ibTvItem[1].performClick();
		assertTrue("ch1 frames in both cells", AppHost.await(() -> count(dl.mHd.myGridView[0], 0x2040A0) > 1000
				&& count(dl.mHd.myGridView[1], 0x2040A0) > 1000, 8000));
	}
}
