package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void listsLocalCloudDevicesAndGroupsAndTapOpensLiveView() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("ann", "pw1", "Ann", 3600, 100000000);
		cloud.addDevice("ann", "a9c10d00-0000-4000-8000-000000000001", "Porch", "admin", "admin");
		AppHost.prefs().edit().putString("CLOUD_LOGIN_STATUS", "logined").putString("CLOUD_USERNAME", "ann")
				.putString("CLOUD_PASSWORD", "pw1").commit();
		DeviceScreens.store("Shop", d, "super", "super1234", "false");
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, "Yard", 0);
		db.AddSub(1, 1, "0", 2, 0);
		db.closeDB();

		DeviceList list = s.open();
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 2, 10000));
		String screen = AppHost.screenText(list);
		assertTrue(screen, screen.matches("(?s).*\nShop\n.*\nPorch\n.*\nYard\n1\n"));
		assertTrue(DeviceList.oo[1].IsCloud);

		list.ibTvItem[0].performClick();
		Intent live = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveViewMobile.class.getName(), live.getComponent().getClassName());
		assertEquals("Shop", PelmetraLib.getLiveOO().Title);
		assertEquals("127.0.0.1:" + d.port(), PelmetraLib.getLiveOO().URI);
	}
}
