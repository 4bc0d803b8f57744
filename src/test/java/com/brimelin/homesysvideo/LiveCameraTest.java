/*
 * Robolectric tests that press the live view's camera control bar and check both the device
 * server's resulting state and the drawable each bar button shows. Buttons on the paged bar are
 * reached through LiveControlsTest.barButton. Seek bars are moved with drag, which calls the bar's
 * own change listener around setProgress, as a finger would. The EZum test runs on a hybrid
 * device: it picks channel 1 by tapping its tile, changes brightness, then recovers the earlier
 * value.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

/** Camera controls of the live view: each changes the camera, and its button shows the camera's state; EZum menus. */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraTest {
	/**
	 * Started by each test and stopped in tearDown after the live view is closed.
	 */
	private DeviceServer cam;

	@After
	public void tearDown() {
		LiveHost.close();
		if (cam != null)
			cam.stop();
	}

	/** The drawable resource a bar button shows. */
	static int shows(LiveViewMobile a, int id) {
		// Robolectric records the resource id a drawable was created from, so a button's state is
		// compared against drawable ids.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void press(LiveViewMobile a, int id) {
		// If barButton never finds the id on any page, LiveHost.click fails with that id.
		LiveHost.click(a, LiveControlsTest.barButton(a, id));
	}

	@Test
	public void zoomFocusAndATapOnThePictureTurnTheCamera() throws Exception {
		cam = DeviceServer.start("ipcam", 0);
		LiveViewMobile a = LiveHost.openPlaying(cam, "super", "super1234");
		// The control bar must be opened before any bar button can be pressed.
		LiveHost.click(a, R.id.ibPtzControl);
		press(a, 2011);
		press(a, 2017);
		// After the two presses, the server's ptz(1) values at indexes 2 and 3 must read 2 and -1.
		assertTrue("zoomed in, focused nearer", AppHost.await(() -> cam.ptz(1)[2] == 2 && cam.ptz(1)[3] == -1, 4000));

		// in swipe mode a tap right of and above the centre turns the camera there
		press(a, 2026);
		// The tap is placed at 0.9 of the width and 0.1 of the height, right of and above the
		// centre, so both of the first two ptz(1) values must turn positive.
		View live = a.findViewById(R.id.ivMyLiveView);
		LiveViewHdTest.touch(live, MotionEvent.ACTION_DOWN, live.getWidth() * 0.9f, live.getHeight() * 0.1f);
		LiveViewHdTest.touch(live, MotionEvent.ACTION_UP, live.getWidth() * 0.9f, live.getHeight() * 0.1f);
		assertTrue(AppHost.await(() -> cam.ptz(1)[0] > 0 && cam.ptz(1)[1] > 0, 4000));
	}

	@Test
	public void recordDptzFaceDetectLedShutterAndIrChangeTheCamera() throws Exception {
		cam = DeviceServer.start("ipcam", 0);
		LiveViewMobile a = LiveHost.openPlaying(cam, "super", "super1234");
		LiveHost.click(a, R.id.ibPtzControl);

		press(a, 2022);
		assertTrue(AppHost.await(() -> "ON".equals(cam.config(0, "Camera.Record.Manual.Enable")), 4000));
		// the stream tells which channels record: the button stays red
		AppHost.idle(1000);
		// The check runs after a second, so any status from the stream has had time to reach the
		// button.
		assertEquals(R.drawable.ptz_manual_record_r, shows(a, 2022));

		press(a, 2009);
		assertTrue(AppHost.await(() -> "ON".equals(cam.config(0, "Camera.DPTZ")), 4000));
		assertEquals(R.drawable.ptz_dptz_r, shows(a, 2009));

		// face detection on turns digital PTZ off
		press(a, 2014);
		// The face-detect key reads ENABLE, not ON, and turning it on must leave DPTZ OFF on the
		// server and, a second later, on its button.
		assertTrue(AppHost.await(() -> "ENABLE".equals(cam.config(0, "Camera.FaceDetect.Enabled")), 4000));
		assertEquals("OFF", cam.config(0, "Camera.DPTZ"));
		AppHost.idle(1000);
		assertEquals(R.drawable.ptz_dptz, shows(a, 2009));

		press(a, 2005);
		// The LED bar only appears after its button is pressed, and drag then sends level 8
		// through the bar's listener.
		drag(a.findViewById(R.id.sbBbarLED), 8);
		assertTrue(AppHost.await(() -> cam.ledLevel(1) == 8, 4000));
		press(a, 2023);
		drag(a.findViewById(R.id.sbBbarShutter), 3);
		assertTrue(AppHost.await(() -> cam.shutterLevel(1) == 3, 4000));

		press(a, 2004);
		LiveHost.click(a, R.id.ivIRI_Off);
		// IR off is stored as value 2 and lights its button's background, which is polled because
		// it follows the device.
		assertTrue(AppHost.await(() -> "2".equals(cam.config(0, "Camera.General.IRControl.Value")), 4000));
		assertTrue(AppHost.await(() -> shadowOf(a.findViewById(R.id.ivIRI_Off).getBackground()).getCreatedFromResId()
				== R.drawable.btn_ptz_left_on_lite, 4000));
		LiveHost.click(a, R.id.ivIRI_Normal);
		assertTrue(AppHost.await(() -> "0".equals(cam.config(0, "Camera.General.IRControl.Value")), 4000));
		// Choosing normal IR stores 0 and leaves the intensity at 5.
		assertEquals("5", cam.config(0, "Camera.General.IRIntensity.Value"));

		// A second press turns manual recording OFF, and the button goes back to its plain
		// drawable.
		press(a, 2022);
		assertTrue(AppHost.await(() -> "OFF".equals(cam.config(0, "Camera.Record.Manual.Enable")), 4000));
		AppHost.idle(1000);
		assertEquals(R.drawable.ptz_manual_record, shows(a, 2022));
	}

	@Test
	public void ezumMenuSetsAnAnalogChannelsPictureAndRecoversIt() throws Exception {
		cam = DeviceServer.start("hybrid", 0);
		LiveViewMobile a = LiveHost.open(cam, "super", "super1234");
		// The await's result is not asserted; if no picture arrives, the later checks fail
		// instead.
		AppHost.await(() -> LiveModesTest.tile(a, R.id.ivNvr6CutPortCh1) != 0, 6000);
		// Tapping the tile opens channel 1 alone, so the EZum menu acts on channel 1.
		LiveNvrBoxTest.tap(a.findViewById(R.id.ivNvr6CutPortCh1));
		AppHost.idle(1500);
		LiveHost.click(a, R.id.ibPtzControl);
		press(a, 2031);
		press(a, 2037);
		android.view.ViewGroup menu = a.findViewById(R.id.llEzumPanel);
		assertTrue(menu.isShown());
		// Brightness starts at 50, the value that recover must restore.
		assertTrue(AppHost.screenText(a).contains("Brightness\n50\n"));

		// The first SeekBar found depth-first in the panel is taken to be the brightness bar.
		SeekBar brightness = find(menu, SeekBar.class);
		drag(brightness, 70);
		// The server's ezum entry for channel 1, key "1", becomes 70, and the recover button turns
		// to its active drawable.
		assertTrue(AppHost.await(() -> "70".equals(cam.ezum(1, "1")), 4000));
		assertEquals(R.drawable.ptz_ezum_recover, shows(a, 2032));

		// recover: the values before the changes go back to the device
		press(a, 2032);
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Recover asks before acting; accepting sends back 50, and the button switches to its _d
		// drawable.
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> "50".equals(cam.ezum(1, "1")), 4000));
		assertEquals(R.drawable.ptz_ezum_recover_d, shows(a, 2032));
	}

	@SuppressWarnings("unchecked")
	static <T> T find(android.view.View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** A finger drag of a bar to a value. */
	static void drag(SeekBar bar, int progress) throws Exception {
		// The listener is read by reflection from SeekBar's private field. Calling start and stop
		// tracking around setProgress replays a finger drag, so code that acts on the stop sends
		// the value.
		java.lang.reflect.Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
		f.setAccessible(true);
		SeekBar.OnSeekBarChangeListener l = (SeekBar.OnSeekBarChangeListener) f.get(bar);
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
		// The half-second idle lets the request reach the server before the caller starts polling.
		AppHost.idle(500);
	}
}
