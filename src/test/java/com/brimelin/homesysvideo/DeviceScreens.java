package com.brimelin.homesysvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceServer;

/** The device-job tests' walk through the app: DeviceList, the screens it opens, their dialogs. */
class DeviceScreens {
	ActivityController<DeviceList> list;
	private boolean listOnTop;

	/** DeviceList as the app opens it from EagleEyes, past the first run. */
	DeviceList open() {
		return open(true);
	}

	DeviceList open(boolean tutorialSeen) {
		AppHost.settings();
		AppHost.pastFirstRun();
		if (!tutorialSeen)
			AppHost.prefs().edit().remove("LIVE_WIZARD_V152").commit();
		DeviceList.DontKillProcess = true;
		Robolectric.buildActivity(EagleEyes.class).setup();
		AppHost.idle(1600);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		list = Robolectric.buildActivity(DeviceList.class, i).setup();
		listOnTop = true;
		AppHost.idle(300);
		return list.get();
	}

	/** Presses a view and builds the Activity it starts, the list going to the background. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T press(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle(200);
		return (T) next();
	}

	/** Builds the Activity started last, or null. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null)
			return null;
		if (listOnTop) {
			list.pause().stop();
			listOnTop = false;
		}
		return (T) AppHost.start(i);
	}

	/** Back on the list after the screens on top of it closed. */
	DeviceList back() {
		list.restart().resume();
		listOnTop = true;
		AppHost.idle(300);
		return list.get();
	}

	/** Hands the result of the Activity it started last back to a, as Android would. */
	void result(Activity a, Activity child) {
		shadowOf(a).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.idle(200);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills DeviceDetail's form with the stand-in's address and an account. */
	static void fill(Activity detail, String title, DeviceServer d, String user, String pass) {
		type(detail, R.id.devtitle_edit, title);
		type(detail, R.id.ip_edit, "127.0.0.1");
		type(detail, R.id.port_edit, "" + d.port());
		type(detail, R.id.username_edit, user);
		type(detail, R.id.password_edit, pass);
	}

	/** Stores a device record as adding it leaves one (push off, sub stream, not in a folder). */
	static void store(String title, DeviceServer d, String user, String pass, String push) {
		String f = "@@@ROWAN@@@";
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", records() + "###ROWAN###" + title + f + user + f + pass + f
				+ "127.0.0.1" + f + d.port() + f + d.mac() + f + push + f + "false" + f + "Sub" + f + "2" + f + "CIF" + f + "true"
				+ f + "true" + f + f).commit();
	}

	/** Turns on the list's edit mode and taps the device row, which opens DeviceDetail for it. */
	Activity edit(DeviceList l, int row) {
		l.findViewById(R.id.btnEditDevice).performClick();
		AppHost.idle(300);
		android.view.View v = l.dragListView.getChildAt(row + 1);
		tap(l.dragListView, v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
		return next();
	}

	static void tap(android.view.View v, float x, float y) {
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(200);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void button(int which) {
		dialog().getButton(which).performClick();
		AppHost.idle(200);
	}

	static void yes() {
		button(DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks row i of the latest dialog's list. */
	static void pick(int i) {
		android.widget.ListView lv = dialog().getListView();
		if (lv == null)
			lv = listIn(dialog().getWindow().getDecorView());
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		AppHost.idle(200);
	}

	private static android.widget.ListView listIn(android.view.View v) {
		if (v instanceof android.widget.ListView)
			return (android.widget.ListView) v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.widget.ListView lv = listIn(((android.view.ViewGroup) v).getChildAt(i));
			if (lv != null)
				return lv;
		}
		return null;
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String records() {
		return AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "");
	}
}
