package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceServer;

/** Live video of one device on a phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewMobileTest {

	@After
	public void tearDown() {
		LiveHost.close();
	}

	@Test
	public void tappedDeviceShowsItsPictureAndAChosenChannel() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
		assertFalse(LiveHost.near(LiveHost.centre(a), 0xA02020));

		LiveHost.click(a, R.id.ibSingleCh);
		LiveHost.click(a, R.id.ibSingleCh02);
		assertTrue(AppHost.await(() -> LiveHost.near(LiveHost.centre(a), 0xA02020), 6000));
		// a DVR's picture carries its own titles: the title view has none
		assertEquals("", ((android.widget.TextView) a.findViewById(R.id.tvMyLiveViewTitle)).getText().toString());

		// below the picture, the PTZ panel and the bar's buttons have their room
		LiveHost.click(a, R.id.ibPtzControl);
		for (int id : new int[] { R.id.vpPtzControl, R.id.ibPtzControl, R.id.ibSnapshot })
			assertTrue(a.getResources().getResourceEntryName(id), AppHost.onScreen(a.findViewById(id)));
	}

	@Test
	public void wrongPasswordEndsTheLiveViewWithAnError() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		LiveViewMobile a = LiveHost.open(d, "super", "wrong");
		assertTrue(AppHost.await(a::isFinishing, 6000));
		assertEquals(a.getString(R.string.errHttp401) + "\nCam", ShadowToast.getTextOfLatestToast());
		assertEquals(0, LiveHost.centre(a));
	}
}
