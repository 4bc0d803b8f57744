/*
 * Records two devices with push on, Gate on the dvr server and Yard on the nvr server, and
 * launches the device list. Alarms reach the app through FCM, and tapping their notification opens
 * Push_StartList. Through that list the tests check the listed text, opening one alarm into live
 * view, cleaning all alarms, the badge count on the device dropping to zero, and that a live view
 * for one device leaves the stored device records unchanged. The last test writes more trigger
 * records than the list holds straight into the preferences and cleans them all.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import standin.device.DeviceServer;
import standin.push.PushServer;

/** Open a received alarm (Push_StartList) and the badge clear it leads to (Push_ClearBadgeNumber). */
@RunWith(RobolectricTestRunner.class)
public class PushStartListTest {
	private PushServer push;
	private DeviceServer dvr, nvr;
	private Activity list;

	@Before
	public void setUp() throws Exception {
		push = AppHost.push();
		dvr = AppHost.device("dvr");
		nvr = AppHost.device("nvr");
		PushRuns.addDevice("Gate", dvr);
		PushRuns.addDevice("Yard", nvr);
		list = PushRuns.launch();
	}

	/**
	 * Down at (5, 5) in v's own coordinates, then up 50 ms later.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void listsTheAlarmsOpensOneInLiveViewAndCleansAll() {
		// Both alarms use notification id 85113601, so a single tap on that notification opens the
		// list of both.
		PushRuns.deliver(push.send(PushRuns.token(), dvr.mac(), "Live", "Gate", "Push Video Alarm!", 2, PushRuns.now(), null));
		PushRuns.deliver(push.send(PushRuns.token(), nvr.mac(), "DownloadPlayBack", "Yard", "Motion", 4, PushRuns.now(), null));
		Activity list = AppHost.start(PushRuns.tap(PushRuns.notification(85113601)));
		String screen = AppHost.screenText(list);
		assertTrue(screen, screen.contains("Video Viewer(1) Gate") && screen.contains("Video Viewer(2) Yard") && screen.contains("Motion"));

		touch(list.findViewById(2));	// rows are newest first: the second is the Live alarm of Gate
		assertNotNull(PushRuns.started(LiveViewMobile.class));
		LiveOO o = PelmetraLib.getLiveOO();
		assertEquals("127.0.0.1:" + dvr.port(), o.URI);
		assertEquals(2, o.TriggerChannel);
		// Opening Gate's alarm removes its trigger record and keeps Yard's.
		assertFalse(PushRuns.triggers().contains(dvr.mac()));
		assertTrue(PushRuns.triggers().contains(nvr.mac()));

		list.findViewById(R.id.btnCleanAll).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the clean-all dialog empties the trigger string and finishes the list screen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertEquals("", PushRuns.triggers());
		assertTrue(list.isFinishing());
	}

	@Test
	public void openingTheAlarmClearsTheBadgeOnTheDevice() throws Exception {
		String token = PushRuns.token();
		dvr.setClock(PushRuns.now() - 3 * 3600);	// the phone registered three hours ago
		// Registers the token for push on the device with Basic auth admin:admin, the account that
		// addDevice stores, while the device's clock reads three hours before now.
		URL on = new URL("http://127.0.0.1:" + dvr.port() + "/cgi-bin/supervisor/Notify.cgi?action=ON&DeviceType=FCM&TokenID=" + token);
		HttpURLConnection c = (HttpURLConnection) on.openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
		assertEquals(200, c.getResponseCode());
		// Once the device's clock is back to now, the registration has a nonzero badge count.
		dvr.setClock(PushRuns.now());
		assertTrue(dvr.badge(token) > 0);

		PushRuns.deliver(push.send(token, dvr.mac(), "Live", "Gate", "Push Video Alarm!", 1, PushRuns.now(), null));
		AppHost.start(PushRuns.tap(PushRuns.notification(85113601)));
		// Opening the list leads to a LiveViewMobile start, which is built here; the badge for
		// this token must then reach 0 within 5 s.
		AppHost.start(PushRuns.started(LiveViewMobile.class));
		assertTrue(AppHost.await(() -> dvr.badge(token) == 0, 5000));
	}

	@Test
	public void theAlarmsLiveViewLeavesTheOtherDevicesRecordAlone() {
		// A snapshot of every device record taken before Yard's alarm, so the records can be
		// compared after the live view has run.
		String records = AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "");
		PushRuns.deliver(push.send(PushRuns.token(), nvr.mac(), "Live", "Yard", "Push Video Alarm!", 2, PushRuns.now(), null));
		AppHost.start(PushRuns.tap(PushRuns.notification(85113601)));
		Activity live = AppHost.start(PushRuns.started(LiveViewMobile.class));
		assertTrue("default account", AppHost.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnNeutral) != null, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNeutral).performClick();	// go on with it
		// Waits until the live view has set LiveUpdateItemStatus before it is finished.
		assertTrue("MAC learned", AppHost.await(() -> DeviceList.LiveUpdateItemStatus, 10000));
		live.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);	// back on the list, Gate's row selected
		assertEquals(records, AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", ""));
	}

	@Test
	public void moreAlarmsThanTheListHoldsStillCleanAll() {
		String t = "";
		for (int i = 0; i < 60; i++)		// the edition holds 50 rows
			t += "###KELVIN###0@@@KELVIN@@@Gate@@@KELVIN@@@Alarm " + i + "@@@KELVIN@@@2026/12/17 10:00:00@@@KELVIN@@@Live"
					+ "@@@KELVIN@@@@@@KELVIN@@@1@@@KELVIN@@@" + dvr.mac() + "@@@KELVIN@@@Gate@@@KELVIN@@@admin@@@KELVIN@@@admin"
					+ "@@@KELVIN@@@127.0.0.1@@@KELVIN@@@" + dvr.port() + "@@@KELVIN@@@false@@@KELVIN@@@false";
		// Sixty records of fifteen fields each, with the type Live at index 4, channel 1 at index
		// 6, Gate's MAC at index 7 and its port at index 12, the same layout that the FCM path
		// stores.
		AppHost.prefs().edit().putString("PELMETRA_TRIGGER_BY_KELVIN", t).commit();
		Activity alarms = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Push_StartList.class));
		assertTrue(AppHost.screenText(alarms).contains("Alarm 48\n"));

		alarms.findViewById(R.id.btnCleanAll).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		// Clean-all empties the trigger string of all 60 records, not only of those the list
		// shows.
		assertEquals("", PushRuns.triggers());
	}
}
