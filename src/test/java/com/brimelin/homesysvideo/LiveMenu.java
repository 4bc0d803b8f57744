package com.brimelin.homesysvideo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import standin.device.DeviceServer;

/** The live view of one stored device, opened from the device list, and the items of its menu. */
class LiveMenu {
	static final String FIELD = "@@@ROWAN@@@";

	/** The device list, holding the device under these credentials. */
	static Activity list(DeviceServer d, String user, String pass) {
		AppHost.pastFirstRun();
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN",
				"###ROWAN###Dev" + FIELD + user + FIELD + pass + FIELD + "127.0.0.1" + FIELD + d.port()).commit();
		DeviceList.DontKillProcess = true;
		Activity a = AppHost.launch();
		for (int i = 0; i < 50 && !(a instanceof DeviceList); i++) {
			AppHost.idle(200);
			a = AppHost.follow(a);
		}
		return a;
	}

	/** Stores the device under these credentials and taps its row. */
	static LiveViewMobile open(DeviceServer d, String user, String pass) {
		Activity list = list(d, user, pass);
		((ViewGroup) list.findViewById(R.id.llDeviceItems)).getChildAt(0).performClick();
		return (LiveViewMobile) AppHost.follow(list);
	}

	/** Whether the live view's stream has answered its login: before that its menu ignores presses. */
	static boolean loggedIn(Activity lv) {
		try {
			Field f = LiveViewMobile.class.getDeclaredField("mLive");
			f.setAccessible(true);
			Object live = f.get(lv);
			return live != null && live.getClass().getField("HasLoginResponse").getBoolean(live);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Presses a menu item of the live view once it has logged in; returns the screen then up. */
	static Activity press(Activity lv, int id) {
		View item = lv.findViewById(id);
		AppHost.await(() -> loggedIn(lv) && item.hasOnClickListeners(), 20000);
		item.performClick();
		AppHost.idle(200);
		return AppHost.follow(lv);
	}

	/** The stored device record, field by field. */
	static String[] record() {
		return AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "").split("###ROWAN###")[1].split(FIELD);
	}
}
