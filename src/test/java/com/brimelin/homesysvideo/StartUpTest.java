/*
 * Launches the app past its first run and checks that it opens the device list with a push
 * registration ID already stored in its preferences.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void launchReachesDeviceListWithToken() {
		AppHost.pastFirstRun();
		Activity a = AppHost.launch();
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
		assertNotNull(Push_Prefs.get(a).getString("deviceRegistrationID", null));
		DeviceList.DontKillProcess = true;
	}
}
