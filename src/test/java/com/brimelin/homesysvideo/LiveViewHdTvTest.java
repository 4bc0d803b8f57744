package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a TV: the device list as focusable items, driven by the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class LiveViewHdTvTest {

	private static DeviceList shown;

	@After
	public void finishLogins() {
		DeviceList.DontKillProcess = true;
		if (shown != null)
			AppHost.await(() -> !shown.mHd.mLive.isBusy(), 5000);
		shown = null;
	}

	/** A key of the remote, through the window's input queue as the system delivers it. */
	static void key(DeviceList dl, int code) throws Exception {
		Object root = dl.getWindow().getDecorView().getViewRootImpl();
		java.lang.reflect.Method m = root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class);
		long t = android.os.SystemClock.uptimeMillis();
		m.invoke(root, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		m.invoke(root, new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		AppHost.idle(100);
	}

	@Test
	public void remoteMovesFocusAndSelectsADeviceIntoTheGrid() throws Exception {
		shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
				.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		AppHost.pastFirstRun();
		AppHost.prefs().edit().putString("EAGLEEYES_PRIVACY_POLICY", "YES").commit();
		LiveViewHdTest.storeDevices(AppHost.device("dvr"), AppHost.device("ipcam"));
		android.app.Activity tv = AppHost.launch();	// EagleEyesTV, which shows its own splash
		AppHost.idle(2600);
		DeviceList dl = shown = (DeviceList) AppHost.follow(tv);
		assertTrue(DeviceList.TV_DEVICE && DeviceList.HD_MODE);
		// the window has the focus and, with no touch screen, the first row holds it
		Object root = dl.getWindow().getDecorView().getViewRootImpl();
		root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, true);
		AppHost.idle(100);
		assertTrue(dl.ibTvItem[0].requestFocusFromTouch());
		key(dl, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue("focus on the second device", dl.ibTvItem[1].isFocused());
		key(dl, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Dev2", ((android.widget.TextView) dl.mHd.myGridView[0].findViewById(R.id.tvGridTitle)).getText().toString());
		assertTrue(AppHost.await(() -> LiveViewHdTest.count(dl.mHd.myGridView[0], 0x2040A0) > 1000, 8000));
	}
}
