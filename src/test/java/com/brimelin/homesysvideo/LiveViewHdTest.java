/*
 * Runs the tablet live grid, hosted by DeviceList in HD mode, against local device servers and a
 * cloud server. Each scenario stores device records in the preferences in DeviceList's format,
 * launches the list, and taps rows into grid cells. Results are judged by rendering views into
 * bitmaps and counting pixels of a channel's colour, with cell positions computed from the grid's
 * size. The static field shown is set at each launch so that teardown can wait for the grid's
 * logins, end its sessions and stop the devices collected in own. Plus-edition tests change a
 * static flag and restore it afterwards.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

/** The tablet live grid that DeviceList hosts in HD mode (a large screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LiveViewHdTest {

	private static DeviceList shown;
	/**
	 * Devices started only for one test. They are stopped and forgotten in teardown after the
	 * grid's sessions end.
	 */
	private static final List<DeviceServer> own = new ArrayList<>();

	/**
	 * Lets the login chain of the grid finish: Robolectric empties the main looper after a test, so
	 * a login thread still posting would reach the next test without the message that set it up
	 * (the NullPointerException at LiveViewHd_LiveTask:143 came from there, not from the app).
	 * Then ends the grid's sessions as leaving DeviceList does, so its streams don't run on under
	 * the tests that follow, and stops the test's own devices.
	 */
	@After
	public void finishLogins() {
		DeviceList.DontKillProcess = true;
		if (shown != null) {
			// The result of the await is ignored, so teardown goes on after 5 s even if the grid
			// is still busy. onDestroy runs only after that wait.
			AppHost.await(() -> !shown.mHd.mLive.isBusy(), 5000);
			shown.mHd.onDestroy();
			AppHost.await(() -> !connected(shown), 5000);
		}
		shown = null;
		for (DeviceServer d : own)
			d.stop();
		own.clear();
	}

	/**
	 * Returns true if any element of bConnOK is true. An empty array gives false.
	 */
	static boolean connected(DeviceList dl) {
		for (boolean c : dl.mHd.mLive.bConnOK)
			if (c)
				return true;
		return false;
	}

	/**
	 * A device of the test's own: the shared DVR shows on its main output the channel another test
	 * chose last, while the checks here expect channel 1's colour.
	 */
	static DeviceServer own(String kind) throws Exception {
		// Registers the device in own so teardown stops it even when the test fails.
		DeviceServer d = DeviceServer.start(kind, 0);
		own.add(d);
		return d;
	}

	/** Device records as DeviceDetail stores them (before any login: no MAC), logins super/super1234. */
	static void storeDevices(DeviceServer... ds) {
		String list = "";
		for (int i = 0; i < ds.length; i++)
			list += "###ROWAN###Dev" + (i + 1) + "@@@ROWAN@@@super@@@ROWAN@@@super1234@@@ROWAN@@@127.0.0.1@@@ROWAN@@@" + ds[i].port()
					+ "@@@ROWAN@@@@@@ROWAN@@@false@@@ROWAN@@@false@@@ROWAN@@@false@@@ROWAN@@@2@@@ROWAN@@@false@@@ROWAN@@@false@@@ROWAN@@@true@@@ROWAN@@@@@@ROWAN@@@";
		// commit writes synchronously, so the records are in place before the caller launches the
		// list.
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", list).commit();
	}

	/** Pixels of colour rgb that v draws (every second pixel of every second row). */
	static int count(View v, int rgb) {
		// Both sides are at least 1, so a view that is not laid out yet gives a 1x1 blank bitmap
		// instead of an exception.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int n = 0;
		// Only every second pixel of every second row is sampled. A 400x200 view gives 200*100 =
		// 20000 samples, so a threshold of 1000 means about a twentieth of them.
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if ((b.getPixel(x, y) & 0xffffff) == rgb) n++;
		return n;
	}

	@Test
	public void tappedDevicesShowInTheirGridCells() throws Exception {
		AppHost.pastFirstRun();
		storeDevices(own("dvr"), AppHost.device("ipcam"));
		DeviceList dl = shown = (DeviceList) AppHost.launch();
		assertTrue(DeviceList.HD_MODE);
		dl.ibTvItem[0].performClick();
		dl.ibTvItem[1].performClick();
		assertTrue("ch1 frames in both cells", AppHost.await(() -> count(dl.mHd.myGridView[0], 0x2040A0) > 1000
				&& count(dl.mHd.myGridView[1], 0x2040A0) > 1000, 8000));
	}

	/**
	 * Dispatches one event and recycles it. There is no idle here: callers decide how long to let
	 * the app run.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps the grid at the centre of cell (col, row) of a 2x2 page. */
	static void tapCell(DeviceList dl, int col, int row) {
		View box = dl.mHd.HdLiveBox;
		// Centre of cell (col, row) in a 2x2 layout. On an 800x600 grid, cell (1, 0) gives x =
		// 800*3/4 = 600 and y = 600*1/4 = 150.
		float x = box.getWidth() * (2 * col + 1) / 4f, y = box.getHeight() * (2 * row + 1) / 4f;
		touch(box, MotionEvent.ACTION_DOWN, x, y);
		touch(box, MotionEvent.ACTION_UP, x, y);
		AppHost.idle(800);
	}

	/** Launches in HD mode with the devices stored, taps the rows of the first n and waits for their frames. */
	static DeviceList gridWith(int n, DeviceServer... ds) {
		AppHost.pastFirstRun();
		storeDevices(ds);
		DeviceList dl = shown = (DeviceList) AppHost.launch();
		for (int i = 0; i < n; i++) {
			dl.ibTvItem[i].performClick();
			// A final copy of i is needed for the lambda below.
			final int cell = i;
			assertTrue("frames in cell " + i, AppHost.await(() -> count(dl.mHd.myGridView[cell], 0x2040A0) > 1000, 8000));
		}
		return dl;
	}

	@Test
	public void cellOpensSingleViewAndBackReturnsToTheGrid() throws Exception {
		DeviceList dl = gridWith(1, AppHost.device("ipcam"));
		View cell = dl.mHd.myGridView[0];
		tapCell(dl, 0, 0);
		// Tapping cell (0, 0) sets single-channel mode to 1. Back resets it to 0 and restores the
		// half-width cell.
		assertEquals(1, dl.mHd.mLive.HD_SINGLE_CH);
		assertEquals("the cell fills the grid", dl.mHd.HdLiveBox.getWidth(), cell.getWidth());
		// The threshold is much higher than in the grid because the single cell now covers the
		// whole grid.
		assertTrue(AppHost.await(() -> count(cell, 0x2040A0) > 20000, 3000));
		dl.onBackPressed();
		AppHost.idle(500);
		assertEquals(0, dl.mHd.mLive.HD_SINGLE_CH);
		assertEquals(dl.mHd.HdLiveBox.getWidth() / 2, cell.getWidth());
	}

	@Test
	public void liteEditionOffersPlusInsteadOfNineGrid() throws Exception {
		// Precondition: the lite edition, which the plus test restores in its finally block.
		assertFalse(EagleEyes.IsPlusVersion);
		DeviceList dl = gridWith(0, AppHost.device("ipcam"));
		dl.clickButton(dl.findViewById(R.id.ib9CutGrid));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals(dl.getString(R.string.dlPlusOnly), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		// Refusing nine-grid leaves both the cut base and the cell count at 4.
		assertEquals(4, dl.mHd.mLive.HD_CUT_BASE);
		assertEquals(4, dl.mHd.HD_GRID_NUM);
	}

	@Test
	public void plusEditionNineGridTurnsPages() throws Exception {
		// Set before gridWith launches the list. The finally block puts it back so later tests see
		// the lite edition.
		EagleEyes.IsPlusVersion = true;
		try {
			DeviceList dl = gridWith(0, AppHost.device("ipcam"));
			assertEquals(16, dl.mHd.HD_GRID_NUM);
			dl.findViewById(R.id.ib9CutGrid).performClick();
			AppHost.idle(300);
			assertEquals(9, dl.mHd.mLive.HD_CUT_BASE);
			assertEquals(dl.mHd.HdLiveBox.getWidth() / 3, dl.mHd.myGridView[0].getWidth());
			// A second press of the nine-grid button moves the grid to page 1 instead of changing
			// the layout again.
			dl.findViewById(R.id.ib9CutGrid).performClick();
			AppHost.idle(800);
			assertEquals("second page", 1, dl.mHd.HdLiveBox.getCurrentItem());
		} finally {
			EagleEyes.IsPlusVersion = false;
		}
	}

	@Test
	public void dragMovesACellToAnotherPlace() throws Exception {
		DeviceList dl = gridWith(2, own("dvr"), AppHost.device("ipcam"));
		View box = dl.mHd.HdLiveBox;
		float y = box.getHeight() / 4f;
		// Presses the centre of cell (0, 0) and holds it for 800 ms. The pointer then moves
		// through the middle to the centre of cell (1, 0) and is released there.
		touch(box, MotionEvent.ACTION_DOWN, box.getWidth() / 4f, y);
		AppHost.idle(800);
		touch(box, MotionEvent.ACTION_MOVE, box.getWidth() / 2f, y);
		touch(box, MotionEvent.ACTION_MOVE, box.getWidth() * 3 / 4f, y);
		touch(box, MotionEvent.ACTION_UP, box.getWidth() * 3 / 4f, y);
		AppHost.idle(300);
		assertTrue("Dev1 now right of Dev2", dl.mHd.myGridView[0].getLeft() > dl.mHd.myGridView[1].getLeft());
		tapCell(dl, 1, 0);
		// After the swap, the right-hand cell holds Dev1, so tapping it opens single channel 1.
		assertEquals("the tap on the right cell opens Dev1", 1, dl.mHd.mLive.HD_SINGLE_CH);
	}

	@Test
	public void ptzPanelSwitchesTheAlarmOut() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		DeviceList dl = gridWith(1, cam);
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibPtzControl).performClick();
		AppHost.idle(800);
		dl.findViewById(2019).performClick();
		assertTrue(AppHost.await(() -> cam.alarmOut(1), 5000));
	}

	@Test
	public void bottomBarOpensPlaybackAndAdvancedSettings() throws Exception {
		DeviceList dl = gridWith(1, AppHost.device("ipcam"));
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibPlayback).performClick();
		// getNextStartedActivity removes the intent it returns, so the second call below sees only
		// the activity started by the advance button.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlaybackHd.class.getName(), i.getComponent().getClassName());
		dl.findViewById(R.id.ibAdvance).performClick();
		i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MobileAdvance.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void liveRecordWritesTheStreamToAFile() throws Exception {
		DeviceList dl = gridWith(1, AppHost.device("ipcam"));
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibRecorder).performClick();
		AppHost.idle(2000);
		dl.findViewById(R.id.ibRecorder).performClick();
		// Recording must leave exactly one .mp4 file over 10000 bytes. A missing folder gives null
		// from listFiles and keeps the wait going.
		File media = new File(PelmetraLib.getMediaFilesDirPath(dl));
		assertTrue(AppHost.await(() -> {
			File[] f = media.listFiles((d, n) -> n.endsWith(".mp4"));
			return f != null && f.length == 1 && f[0].length() > 10000;
		}, 3000));
	}

	/** A signed-in cloud account whose one device, a stand-in NVR, is reached through the NAT relay. */
	static CloudServer cloudAccount(String user, String uuid, long relaySeconds) throws Exception {
		// The device's uuid is mapped to a fresh NVR server's port. The preferences that mark this
		// user as signed in are written before the caller launches the list.
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount(user, user + "pass", user, relaySeconds, relaySeconds * 10000);
		cloud.addDevice(user, uuid, "Gate", "super", "super1234");
		cloud.mapDevice(uuid, AppHost.device("nvr").port());
		AppHost.prefs().edit().putString("CLOUD_LOGIN_STATUS", "logined").putString("CLOUD_USERNAME", user)
				.putString("CLOUD_PASSWORD", user + "pass").commit();
		return cloud;
	}

	@Test
	public void cloudDeviceComesThroughTheNatRelay() throws Exception {
		CloudServer cloud = cloudAccount("bob", "5a0e5301-0000-4000-8000-000000000021", 3600);
		DeviceList dl = gridWith(0, AppHost.device("dvr"));
		// Two rows are expected: the one stored local device plus the cloud account's device.
		assertTrue("the address book came", AppHost.await(() -> dl.ibTvItem.length == 2, 8000));
		dl.ibTvItem[1].performClick();
		assertTrue(AppHost.await(() -> count(dl.mHd.myGridView[0], 0x2040A0) > 100, 10000));
		// The relay time starts at 3600 s and must drop while the device streams through the
		// relay.
		assertTrue("relay time used", AppHost.await(() -> cloud.relayTime("bob") < 3600, 5000));
	}

	@Test
	public void cloudDeviceWithoutRelayTimeLeftIsRefusedAndItsCellFreed() throws Exception {
		// Zero relay seconds, so the relay has no time to give.
		cloudAccount("cat", "5a0e5301-0000-4000-8000-000000000031", 0);
		DeviceList dl = gridWith(0, AppHost.device("dvr"));
		assertTrue(AppHost.await(() -> dl.ibTvItem.length == 2, 8000));
		dl.ibTvItem[1].performClick();
		TextView title = dl.mHd.myGridView[0].findViewById(R.id.tvGridTitle);
		// The cell takes the device's name as soon as the row is tapped. When the refusal comes
		// back, it returns to its number, 1.
		assertEquals("Gate", title.getText().toString());
		assertTrue("the cell is free again", AppHost.await(() -> title.getText().toString().equals("1"), 8000));
		assertEquals(0, count(dl.mHd.myGridView[0], 0x2040A0));
	}

	@Test
	public void presetPanelSetsAndGoesToAPreset() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		DeviceList dl = gridWith(1, cam);
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibPtzControl).performClick();
		AppHost.idle(800);
		dl.findViewById(2012).performClick();
		AppHost.idle(800);
		// A long click stores preset 3. After a 2.5 s pause, a plain click moves the camera to it.
		dl.findViewById(R.id.tvPreset3).performLongClick();
		assertTrue("preset 3 set on the camera", AppHost.await(() -> cam.presetSet(1, 3), 5000));
		AppHost.idle(2500);
		dl.findViewById(R.id.tvPreset3).performClick();
		assertTrue("the camera went to preset 3", AppHost.await(() -> cam.presetGone(1) == 3, 5000));
	}

	@Test
	public void groupRowPutsEachMemberInACellShowingItsChannel() throws Exception {
		AppHost.pastFirstRun();
		storeDevices(own("dvr"), AppHost.device("ipcam"), AppHost.device("nvr"));
		// A local member's uuid is its index in the stored list. "1" channel 1 is the ipcam, "0"
		// channel 3 is the DVR and "2" channel 2 is the NVR, which fill cells 0, 1 and 2 in that
		// order.
		LiveViewMultiDevTest.storeGroup("Yard", "1", 1, "0", 3, "2", 2);
		DeviceList dl = shown = (DeviceList) AppHost.launch();
		LiveViewMultiDevTest.openGroup(dl);
		assertTrue("the camera, the DVR's ch3, the NVR's ch2", AppHost.await(() -> count(dl.mHd.myGridView[0], 0x2040A0) > 1000
				&& count(dl.mHd.myGridView[1], 0x208040) > 1000 && count(dl.mHd.myGridView[2], 0xA02020) > 1000, 10000));
	}

	/** Field i of the stored record of device n. */
	static String stored(int n, int i) {
		// The stored list starts with the record separator, so element 0 of the first split is
		// empty and device n is at n + 1. Field 8 of a record written by storeDevices is "false".
		return AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "").split("###ROWAN###")[n + 1].split("@@@ROWAN@@@")[i];
	}

	@Test
	public void streamPanelSwitchesAnNvrChannelToItsRecordStream() throws Exception {
		DeviceList dl = gridWith(1, AppHost.device("nvr"));
		String text = AppHost.screenText(dl);
		// the empty cells and the NVR's unused ninth tile show no placeholder title
		assertFalse(text, text.contains("My Live View Title") || text.contains("Cut Ch"));
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibSingleCh).performClick();
		AppHost.idle(300);
		dl.findViewById(R.id.ibSingleCh01).performClick();
		assertTrue(AppHost.await(() -> dl.mHd.mLive.NVR_SINGLE_CH[0] == 1, 3000));
		AppHost.idle(1000);
		dl.findViewById(R.id.ibPtzControl).performClick();
		AppHost.idle(800);
		// the PTZ panel of an NVR channel opens on its stream choice
		assertEquals(View.VISIBLE, dl.findViewById(R.id.llStreamType).getVisibility());
		// Field 8 of the NVR's record is "false" as stored, and the click must change it to Record
		// right away, without waiting.
		assertNotEquals("Record", stored(0, 8));
		dl.findViewById(R.id.tvRecordStream).performClick();
		assertEquals("Record", stored(0, 8));
	}

	@Test
	public void recordButtonOfAnNvrInItsSplitViewTurnsToTheChannelChoice() throws Exception {
		DeviceList dl = gridWith(1, AppHost.device("nvr"));
		tapCell(dl, 0, 0);
		android.widget.ImageView rec = dl.findViewById(R.id.ibRecorder);
		rec.performClick();
		AppHost.idle(300);
		// in the split view the button picks the channels to record: it shows that it is choosing
		assertEquals("live_record_g", dl.getResources().getResourceEntryName(shadowOf(rec.getDrawable()).getCreatedFromResId()));
	}

	/** Adds the device through DeviceDetail's form as a user does (which keeps its login information); returns the list. */
	static DeviceList added(DeviceServer d, String user, String pass) {
		// The device is saved through DeviceDetail. The type must be fetched first, so the wait
		// for the type text comes before save. Once the form finishes, the returned list has the
		// device in row 0 and opens it in single view from cell 0.
		DeviceScreens s = new DeviceScreens();
		Activity detail = s.press(s.open(), R.id.btnAddDevice);
		DeviceScreens.fill(detail, "Cam", d, user, pass);
		detail.findViewById(R.id.btnGetType).performClick();
		TextView type = detail.findViewById(R.id.tvGetType);
		assertTrue(AppHost.await(() -> type.getText().length() > 0, 10000));
		detail.findViewById(R.id.btnSave).performClick();
		assertTrue(AppHost.await(detail::isFinishing, 10000));
		DeviceList dl = shown = s.back();
		dl.ibTvItem[0].performClick();
		assertTrue(AppHost.await(() -> count(dl.mHd.myGridView[0], 0x2040A0) > 1000, 8000));
		tapCell(dl, 0, 0);
		return dl;
	}

	@Test
	public void bottomBarOpensIvsAndTheRuleEngine() throws Exception {
		DeviceList dl = added(AppHost.device("ipcam"), "super", "super1234");
		dl.findViewById(R.id.ibIVS).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IVS_Hd.class.getName(), i.getComponent().getClassName());
		assertEquals(1, IVS_Hd.mChannel);
		dl.findViewById(R.id.ibRuleEngine).performClick();
		i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RuleEngine.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void anOrdinaryUserIsRefusedIvsAndOfferedNoRuleEngine() throws Exception {
		DeviceList dl = added(AppHost.device("ipcam"), "user", "user1234");
		dl.findViewById(R.id.ibIVS).performClick();
		// No activity is started for a user who is refused, and a toast names the error.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(dl.getString(R.string.errInvalidUserLevel), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, dl.findViewById(R.id.ibRuleEngine).getVisibility());
	}

	/** On a smaller tablet, where the PTZ bar holds more buttons than it shows. */
	@Test
	@Config(qualifiers = "large-land")
	public void scrollingThePtzBarClosesTheOpenSetupPanel() throws Exception {
		DeviceList dl = gridWith(1, AppHost.device("ipcam"));
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibPtzControl).performClick();
		AppHost.idle(800);
		dl.findViewById(2012).performClick();
		AppHost.idle(800);
		View bar = dl.findViewById(R.id.rlPtzSetupBar);
		assertEquals("the preset panel is open", View.VISIBLE, bar.getVisibility());
		View ptz = dl.findViewById(R.id.svPtzControl);
		// Scrolling the PTZ bar by 100 pixels must hide the open setup panel, making it INVISIBLE
		// and not GONE.
		ptz.scrollTo(0, 100);
		assertTrue("the PTZ bar scrolled", ptz.getScrollY() > 0);
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void usedUpQuotaOffersTheBuyButtonThatOpensTheCloudSettings() throws Exception {
		CloudServer cloud = cloudAccount("gus", "5a0e5301-0000-4000-8000-000000000041", 3600);
		DeviceList dl = gridWith(0, AppHost.device("dvr"));
		assertTrue("the address book came", AppHost.await(() -> dl.ibTvItem.length == 2, 8000));
		dl.ibTvItem[1].performClick();
		View cell = dl.mHd.myGridView[0];
		assertTrue(AppHost.await(() -> count(cell, 0x2040A0) > 100, 10000));
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibDevInfo).performClick();
		AppHost.idle(500);
		View buy = cell.findViewById(R.id.btnBuy);
		assertEquals(View.GONE, buy.getVisibility());
		// The server's relay numbers change while the view is open, and the buy button must appear
		// with no further taps.
		cloud.setRelay("gus", 3600, 0);
		assertTrue("the buy button", AppHost.await(() -> buy.getVisibility() == View.VISIBLE, 8000));
		buy.performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the buy button opened a screen", i);
		assertEquals(DeviceConfigEZ.class.getName(), i.getComponent().getClassName());
	}

	/**
	 * Depth-first search that checks v itself, then its children in order. It returns the first
	 * SeekBar found, or null if the tree has none.
	 */
	static SeekBar seekBarIn(View v) {
		if (v instanceof SeekBar)
			return (SeekBar) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SeekBar b = seekBarIn(((ViewGroup) v).getChildAt(i));
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void ezumBarOfAnAnalogChannelSetsTheCameraValue() throws Exception {
		DeviceServer dvr = own("hybrid");
		DeviceList dl = gridWith(1, dvr);
		tapCell(dl, 0, 0);
		dl.findViewById(R.id.ibSingleCh).performClick();
		AppHost.idle(300);
		dl.findViewById(R.id.ibSingleCh01).performClick();
		AppHost.idle(1500);
		dl.findViewById(R.id.ibPtzControl).performClick();
		AppHost.idle(800);
		dl.findViewById(2031).performClick();
		AppHost.idle(800);
		// the EZum menu of channel 1 as the DVR describes it: a Color item with Brightness and Contrast
		dl.findViewById(2037).performClick();
		AppHost.idle(800);
		SeekBar brightness = seekBarIn(dl.findViewById(R.id.llEzumPanel));
		// Starts at 50 as the DVR reports it.
		assertEquals(50, brightness.getProgress());
		float y = brightness.getHeight() / 2f;
		touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() * 0.5f, y);
		// The pointer moves in steps of 0.05 from 55% of the width. Float rounding can leave the
		// last step just above 0.8 and skip it, but the release is always at 0.8.
		for (float x = 0.55f; x <= 0.8f; x += 0.05f)
			touch(brightness, MotionEvent.ACTION_MOVE, brightness.getWidth() * x, y);
		touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() * 0.8f, y);
		assertTrue(brightness.getProgress() > 60);
		// The server stores the value as text, so the bar's progress is compared as a string.
		assertTrue(AppHost.await(() -> ("" + brightness.getProgress()).equals(dvr.ezum(1, "1")), 5000));
	}
}
