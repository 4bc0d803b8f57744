package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceServer;

/** J27: live view of a multi-device group, opened from its row in DeviceList. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewMultiDevTest {

	@After
	public void keepProcess() {
		DeviceList.DontKillProcess = true;
	}

	/** Group 1: channel ch[i] of stored device i, written as MultiDevDetail writes it. */
	static void storeGroup(String title, int... ch) {
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, title, 0);
		for (int i = 0; i < ch.length; i++)
			db.AddSub(1, i + 1, "" + i, ch[i], 0);
		db.closeDB();
	}

	/** Taps the group row (the last row of DeviceList) and returns the screen it opens. */
	static Activity openGroup(DeviceList dl) {
		LinearLayout items = (LinearLayout) dl.findViewById(R.id.llDeviceItems);
		items.getChildAt(items.getChildCount() - 2).performClick();
		return AppHost.follow(dl);
	}

	@Test
	public void groupShowsEachMembersChannel() throws Exception {
		DeviceServer dvr = AppHost.device("dvr"), nvr = AppHost.device("nvr");
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(dvr, nvr);
		storeGroup("Yard", 1, 2);
		Activity a = openGroup((DeviceList) AppHost.launch());
		assertTrue(a.getClass().getName(), a instanceof LiveViewMultiDev);
		View cut = a.findViewById(R.id.llLiveNvr4Cut);
		assertTrue("ch1 of the DVR and ch2 of the NVR in the 4-cut",
				AppHost.await(() -> LiveViewHdTest.count(cut, 0x2040A0) > 100 && LiveViewHdTest.count(cut, 0xA02020) > 100, 8000));
	}
}
