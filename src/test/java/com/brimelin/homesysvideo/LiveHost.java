package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.DeviceServer;

/** The live view tests' part: a device stored and opened from the device list, as a user does. */
class LiveHost {
	static ActivityController<LiveViewMobile> live;

	/** Stores one device as DeviceDetail writes its record (title Cam, audio on, MAC from its login). */
	static void storeDevice(DeviceServer d, String user, String pass) {
		String f = "@@@ROWAN@@@";
		String rec = "###ROWAN###" + "Cam" + f + user + f + pass + f + "127.0.0.1" + f + d.port() + f + d.mac() + f + "false" + f
				+ "true" + f + "Live" + f + "2" + f + "false" + f + "false" + f + "true" + f + f;
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", rec).commit();
	}

	/** Launches the app, taps the device row and builds the live view the list starts. */
	static LiveViewMobile open(DeviceServer d, String user, String pass) {
		AppHost.pastFirstRun();
		storeDevice(d, user, pass);
		DeviceList list = (DeviceList) AppHost.launch();
		DeviceList.DontKillProcess = true;
		list.ibTvItem[0].performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveViewMobile.class.getName(), next.getComponent().getClassName());
		live = Robolectric.buildActivity(LiveViewMobile.class, next).setup();
		return live.get();
	}

	/** Opens the live view and waits for its first picture. */
	static LiveViewMobile openPlaying(DeviceServer d, String user, String pass) {
		LiveViewMobile a = open(d, user, pass);
		assertTrue("no picture", AppHost.await(() -> centre(a) != 0, 8000));
		return a;
	}

	/** Ends the live session as leaving the screen does. */
	static void close() {
		if (live != null) {
			try {
				live.pause().stop().destroy();
			} catch (RuntimeException e) {
			}
			live = null;
		}
		// what the list would take up on its return; a new process starts without it
		DeviceList.LiveUpdateItemStatus = false;
		DeviceList.LiveReloginFlag = false;
		DeviceList.LiveReloginMac = "";
		DeviceList.ItemIsAutoUpgrading = false;
		DeviceList.ListReloadFlag = false;
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		assertTrue("click " + id, v.performClick());
		AppHost.idle(500);
	}

	/** Colour (RGB) of the centre of the picture in the live image view, 0 while it shows none. */
	static int centre(Activity a) {
		Drawable dr = ((ImageView) a.findViewById(R.id.ivMyLiveView)).getDrawable();
		if (!(dr instanceof BitmapDrawable))
			return 0;
		Bitmap b = ((BitmapDrawable) dr).getBitmap();
		if (b == null || b.getWidth() < 16)
			return 0;
		return b.getPixel(b.getWidth() / 4, b.getHeight() / 2) & 0xFFFFFF;
	}

	static boolean near(int rgb, int want) {
		for (int s = 0; s <= 16; s += 8)
			if (Math.abs(((rgb >> s) & 0xFF) - ((want >> s) & 0xFF)) > 12)
				return false;
		return true;
	}

	/** The visible texts of the dialog shown last. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return "";
		StringBuilder sb = new StringBuilder();
		texts(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
