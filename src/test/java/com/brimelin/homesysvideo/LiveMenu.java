package com.brimelin.homesysvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceServer;

/** The live view of one stored device, opened from the device list, and the items of its menu. */
class LiveMenu {
	static final String F = "@@@ROWAN@@@";

	/** Stores the device under these credentials and taps its row. */
	static LiveViewMobile open(DeviceServer d, String user, String pass) {
		AppHost.pastFirstRun();
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN",
				"###ROWAN###Dev" + F + user + F + pass + F + "127.0.0.1" + F + d.port()).commit();
		DeviceList.DontKillProcess = true;
		Activity list = AppHost.launch();
		((ViewGroup) list.findViewById(R.id.llDeviceItems)).getChildAt(0).performClick();
		return (LiveViewMobile) AppHost.follow(list);
	}

	/**
	 * Presses a menu item until the live view, once its stream has logged in, acts on it (opens a
	 * screen or says why not); returns the screen then up.
	 */
	static Activity press(Activity lv, int id) {
		View item = lv.findViewById(id);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowToast.reset();
		AppHost.await(() -> {
			item.performClick();
			return app.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
		}, 20000);
		AppHost.idle(200);
		return AppHost.follow(lv);
	}

	/** The stored device record, field by field. */
	static String[] record() {
		return AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "").split("###ROWAN###")[1].split(F);
	}
}
