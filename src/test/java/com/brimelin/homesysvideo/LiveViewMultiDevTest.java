/*
 * Opens a group of several devices from its row in DeviceList and checks each member's stream,
 * controls and menus against local device servers and a cloud server. Groups are written straight
 * into MultiDevDB as member pairs of uuid and channel. openGroup then taps the row and builds
 * LiveViewMultiDev from the intent this produces, keeping its controller in a static field.
 * Teardown drives that controller through pause, stop and destroy so the members' streams end
 * before the next test. Results are judged by counting channel colours with LiveViewHdTest.count
 * and by the intents and files the view produces.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import com.pelmetra.playback.PlaybackCalendar;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

/** Live view of a multi-device group, opened from its row in DeviceList. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewMultiDevTest {

	/**
	 * Set only by openGroup when the row starts LiveViewMultiDev. It stays null when a tablet
	 * shows the group in the list itself.
	 */
	private static ActivityController<LiveViewMultiDev> group;
	/**
	 * Only the playback test starts a server of its own. The others use AppHost's shared devices.
	 */
	private DeviceServer own;

	/** Leaves the group view as Android ends it, so its members' streams don't run on under later tests. */
	@After
	public void keepProcess() {
		DeviceList.DontKillProcess = true;
		if (group != null) {
			// The 1.5 s idle after destroy lets the members' closing work run before the next
			// test.
			group.pause().stop().destroy();
			AppHost.idle(1500);
			group = null;
		}
		if (own != null)
			own.stop();
		// Also ends LiveHost.live, which one test sets for the phone view of a single device.
		LiveHost.close();
	}

	/** Group 1 of members {uuid, channel}, written as MultiDevDetail writes it (a local device's uuid is its index). */
	static void storeGroup(String title, Object... uuidAndCh) {
		// Member k comes from the pair at argument index 2(k - 1). With ("0", 1, "1", 2), member 1
		// is uuid "0" channel 1 and member 2 is uuid "1" channel 2. An odd count or wrong types
		// throws.
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, title, 0);
		for (int i = 0; i < uuidAndCh.length; i += 2)
			db.AddSub(1, i / 2 + 1, (String) uuidAndCh[i], (Integer) uuidAndCh[i + 1], 0);
		db.closeDB();
	}

	/** Taps the group row (the last row of DeviceList) and returns the screen it opens (on a tablet the list itself). */
	static Activity openGroup(DeviceList dl) {
		LinearLayout items = dl.findViewById(R.id.llDeviceItems);
		// The row used is the child before the last one in the list layout.
		items.getChildAt(items.getChildCount() - 2).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// No started activity means the tablet hosts the group in the list, so the list is
		// returned.
		if (next == null)
			return dl;
		assertEquals(LiveViewMultiDev.class.getName(), next.getComponent().getClassName());
		// Built from the started intent, so the group view receives whatever that intent carries.
		group = Robolectric.buildActivity(LiveViewMultiDev.class, next).setup();
		AppHost.idle(300);
		return group.get();
	}

	@Test
	public void groupShowsEachMembersChannel() throws Exception {
		DeviceServer dvr = AppHost.device("dvr"), nvr = AppHost.device("nvr");
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(dvr, nvr);
		storeGroup("Yard", "0", 1, "1", 2);
		Activity a = openGroup((DeviceList) AppHost.launch());
		assertTrue(a.getClass().getName(), a instanceof LiveViewMultiDev);
		View cut = a.findViewById(R.id.llLiveNvr4Cut);
		assertTrue("ch1 of the DVR and ch2 of the NVR in the 4-cut",
				AppHost.await(() -> LiveViewHdTest.count(cut, 0x2040A0) > 100 && LiveViewHdTest.count(cut, 0xA02020) > 100, 8000));
	}

	/** The picture an image view shows, copied. */
	static Bitmap shown(View v) {
		// Copied with Bitmap.copy, so later frames drawn into the view's bitmap cannot change the
		// value returned.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void groupOpenedWhileADevicesViewStillStreamsLeavesThatViewItsFrames() throws Exception {
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(AppHost.device("dvr"), AppHost.device("ipcam"));
		storeGroup("Two", "0", 2, "1", 1);
		DeviceList dl = (DeviceList) AppHost.launch();
		dl.ibTvItem[1].performClick();
		// Stored in LiveHost.live so LiveHost.close in teardown ends this view as well.
		LiveHost.live = Robolectric.buildActivity(LiveViewMobile.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		View camView = LiveHost.live.get().findViewById(R.id.ivMyLiveView);
		assertTrue(AppHost.await(() -> LiveHost.centre(LiveHost.live.get()) != 0, 8000));
		// the camera's view is left for the list, and Android destroys it only later
		LiveHost.live.pause().stop();
		View cut = openGroup(dl).findViewById(R.id.ivNvr4CutCh1);
		assertTrue("the DVR's ch2 in its tile", AppHost.await(() -> LiveViewHdTest.count(cut, 0xA02020) > 100, 8000));
		// Taken only after the DVR's tile has frames, so a changed camera picture afterwards shows
		// both streams running side by side.
		Bitmap before = shown(camView);
		// each stream's frames reach its own view only (they once went to the group: the camera's picture in the DVR's tile)
		assertTrue("the camera's view goes on", AppHost.await(() -> !before.sameAs(shown(camView)), 3000));
	}

	@Test
	public void cloudMemberComesThroughTheNatRelay() throws Exception {
		DeviceServer dvr = AppHost.device("dvr"), cam = AppHost.device("ipcam");
		CloudServer cloud = AppHost.cloud();
		String uuid = "5a0e5301-0000-4000-8000-000000000011";
		cloud.addAccount("ann", "annpass", "Ann", 3600, 100000000);
		cloud.addDevice("ann", uuid, "Porch", "super", "super1234");
		cloud.mapDevice(uuid, cam.port());
		AppHost.pastFirstRun();
		AppHost.prefs().edit().putString("CLOUD_LOGIN_STATUS", "logined").putString("CLOUD_USERNAME", "ann")
				.putString("CLOUD_PASSWORD", "annpass").commit();
		LiveViewHdTest.storeDevices(dvr);
		storeGroup("Front", "0", 2, uuid, 1);
		DeviceList dl = (DeviceList) AppHost.launch();
		// Waits until the list's state reflects the cloud account, before the group row is tapped.
		assertTrue("the address book came", AppHost.await(() -> DeviceList.moo.length == 1 && DeviceList.moo[0].childNo == 2, 8000));
		Activity a = openGroup(dl);
		View cut = a.findViewById(R.id.llLiveNvr4Cut);
		assertTrue("ch2 of the DVR and the cloud camera's ch1", AppHost.await(() -> LiveViewHdTest.count(cut, 0xA02020) > 100
				&& LiveViewHdTest.count(cut, 0x2040A0) > 100, 10000));
		assertTrue("relay time used", AppHost.await(() -> cloud.relayTime("ann") < 3600, 5000));
	}

	/**
	 * Same press as LiveNvrBoxTest.tap, but it idles for 1.5 s so the group view can switch to the
	 * tapped member.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.idle(1500);
	}

	@Test
	public void memberCellOpensAloneWithItsPtzSnapshotAndMenu() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(AppHost.device("dvr"), cam);
		storeGroup("Two", "0", 2, "1", 1);
		LiveViewMultiDev a = (LiveViewMultiDev) openGroup((DeviceList) AppHost.launch());
		View cut = a.findViewById(R.id.llLiveNvr4Cut);
		assertTrue(AppHost.await(() -> LiveViewHdTest.count(cut, 0x2040A0) > 100 && LiveViewHdTest.count(cut, 0xA02020) > 100, 8000));
		tap(a.findViewById(R.id.ivNvr4CutCh2));
		assertEquals(2, a.M_SINGLE_CH);
		View live = a.findViewById(R.id.ivMyLiveView);
		// In single view only the camera's colour may appear, with none of the DVR's channel 2
		// colour.
		assertTrue("the camera alone", LiveViewHdTest.count(live, 0x2040A0) > 5000 && LiveViewHdTest.count(live, 0xA02020) == 0);

		a.findViewById(R.id.ibPtzControl).performClick();
		AppHost.idle(800);
		assertTrue(AppHost.onScreen(a.findViewById(R.id.vpPtzControl)) && AppHost.onScreen(a.findViewById(R.id.ibSnapshot)));
		a.findViewById(2019).performClick();
		assertTrue("alarm out switched on the camera", AppHost.await(() -> cam.alarmOut(1), 5000));

		a.findViewById(R.id.ibSnapshot).performClick();
		File media = new File(PelmetraLib.getMediaFilesDirPath(a));
		// The first snapshot of member Dev2 is saved under that name in the media folder.
		assertTrue(AppHost.await(() -> new File(media, "Dev2-00001.jpg").length() > 0, 3000));
		Bitmap jpg = BitmapFactory.decodeFile(new File(media, "Dev2-00001.jpg").getPath());
		assertEquals(320, jpg.getWidth());
		int p = jpg.getPixel(300, 120);
		// 0x2040A0 has red 0x20 and blue 0xA0. So a pixel with blue above 0x80 and red below 0x50
		// matches channel 1's colour, not the DVR's red channel 2.
		assertTrue("a frame of the camera's channel 1: " + Integer.toHexString(p), Color.blue(p) > 0x80 && Color.red(p) < 0x50);

		a.findViewById(R.id.ivHeaderMenu).performClick();
		AppHost.idle(200);
		assertFalse("a group offers no face recognition", a.findViewById(R.id.rlFaceRecog).isShown());
		a.findViewById(R.id.rlSettings).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MobileAdvance.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void memberWithAWrongPasswordFailsAloneAndTheViewCanBeLeft() throws Exception {
		DeviceServer dvr = AppHost.device("dvr");
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(dvr, AppHost.device("ipcam"));
		// replaceFirst changes only the first super1234, which is in Dev1's record, the DVR's
		// password. The camera keeps its login.
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN",
				AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "").replaceFirst("super1234", "wrong")).commit();
		storeGroup("Two", "0", 2, "1", 1);
		LiveViewMultiDev a = (LiveViewMultiDev) openGroup((DeviceList) AppHost.launch());
		View cut = a.findViewById(R.id.llLiveNvr4Cut);
		assertTrue(AppHost.await(() -> LiveViewHdTest.count(cut, 0x2040A0) > 100, 8000));
		AppHost.idle(3000);
		// A further 3 s after the camera's frames arrive, the DVR must still show none of its
		// colour.
		assertEquals("no frame of the DVR", 0, LiveViewHdTest.count(cut, 0xA02020));
		ImageView tile = a.findViewById(R.id.ivNvr4CutCh1);
		assertTrue("the DVR's tile shows the failure mark", AppHost.await(() -> tile.getDrawable() instanceof BitmapDrawable, 5000));
		// The failure drawable's natural size must not exceed the tile, so it is not cropped.
		assertTrue("the mark fits its tile", tile.getDrawable().getIntrinsicWidth() <= tile.getWidth()
				&& tile.getDrawable().getIntrinsicHeight() <= tile.getHeight());
		a.onBackPressed();
		AppHost.idle(500);
		assertTrue(a.isFinishing());
	}

	@Test
	public void memberWithItsSoundOnPlaysItThroughTheAudioOutput() throws Exception {
		AtomicLong played = new AtomicLong();
		// Registered before launch, and it adds up the bytes of every write to an audio track.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(AppHost.device("dvr"), AppHost.device("ipcam"));
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, "Two", 0);
		db.AddSub(1, 1, "0", 1, 0);
		// Written by hand instead of through storeGroup, so the camera's row gets 1 as AddSub's
		// last argument while the DVR's row gets 0.
		db.AddSub(1, 2, "1", 1, 1);
		db.closeDB();
		openGroup((DeviceList) AppHost.launch());
		assertTrue("the camera's sound played", AppHost.await(() -> played.get() > 8000, 8000));
	}

	@Test
	public void playbackMenuOpensPlaybackForAMemberThatOffersIt() throws Exception {
		own = DeviceServer.start("dvr", 0);
		AppHost.pastFirstRun();
		LiveViewHdTest.storeDevices(own, AppHost.device("ipcam"));
		storeGroup("Two", "0", 1, "1", 1);
		LiveViewMultiDev a = (LiveViewMultiDev) openGroup((DeviceList) AppHost.launch());
		View cut = a.findViewById(R.id.llLiveNvr4Cut);
		assertTrue(AppHost.await(() -> LiveViewHdTest.count(cut, 0x2040A0) > 5000, 8000));
		tap(a.findViewById(R.id.ivNvr4CutCh2));
		// A camera member leaves the playback menu item without a click listener.
		assertFalse("the camera offers no download", a.findViewById(R.id.rlPlayback).hasOnClickListeners());
		a.onBackPressed();
		AppHost.idle(500);
		// Back returns to the group view, and tapping tile 1 opens the DVR member alone.
		tap(a.findViewById(R.id.ivNvr4CutCh1));
		assertEquals(1, a.M_SINGLE_CH);
		a.findViewById(R.id.ivHeaderMenu).performClick();
		a.findViewById(R.id.rlPlayback).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("playback opened", i);
		assertEquals(PlaybackCalendar.class.getName(), i.getComponent().getClassName());
		assertEquals("Dev1", PlaybackCalendar.o.Title);
		assertTrue(PlaybackCalendar.IsCGIPB);
	}
}
