package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

/** Camera controls of the live view: each changes the camera, and its button shows the camera's state (J19). */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraTest {
	private DeviceServer cam;

	@After
	public void tearDown() {
		LiveHost.close();
		if (cam != null)
			cam.stop();
	}

	/** The drawable resource a bar button shows. */
	static int shows(LiveViewMobile a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void press(LiveViewMobile a, int id) {
		LiveHost.click(a, LiveControlsTest.barButton(a, id));
	}

	/** Moves a level bar and lets go, as a finger does. */
	static void slide(LiveViewMobile a, int id, int level) throws Exception {
		SeekBar bar = a.findViewById(id);
		bar.setProgress(level);
		java.lang.reflect.Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
		f.setAccessible(true);
		((SeekBar.OnSeekBarChangeListener) f.get(bar)).onStopTrackingTouch(bar);
		AppHost.idle(500);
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
		assertEquals(R.drawable.ptz_manual_record_r, shows(a, 2022));

		press(a, 2009);
		assertTrue(AppHost.await(() -> "ON".equals(cam.config(0, "Camera.DPTZ")), 4000));
		assertEquals(R.drawable.ptz_dptz_r, shows(a, 2009));

		// face detection on turns digital PTZ off
		press(a, 2014);
		assertTrue(AppHost.await(() -> "ENABLE".equals(cam.config(0, "Camera.FaceDetect.Enabled")), 4000));
		assertEquals("OFF", cam.config(0, "Camera.DPTZ"));
		AppHost.idle(1000);
		assertEquals(R.drawable.ptz_dptz, shows(a, 2009));

		press(a, 2005);
		slide(a, R.id.sbBbarLED, 8);
		assertTrue(AppHost.await(() -> cam.ledLevel(1) == 8, 4000));
		press(a, 2023);
		slide(a, R.id.sbBbarShutter, 3);
		assertTrue(AppHost.await(() -> cam.shutterLevel(1) == 3, 4000));

		press(a, 2004);
		LiveHost.click(a, R.id.ivIRI_Off);
		assertTrue(AppHost.await(() -> "2".equals(cam.config(0, "Camera.General.IRControl.Value")), 4000));
		assertTrue(AppHost.await(() -> shadowOf(a.findViewById(R.id.ivIRI_Off).getBackground()).getCreatedFromResId()
				== R.drawable.btn_ptz_left_on_lite, 4000));
		LiveHost.click(a, R.id.ivIRI_Normal);
		assertTrue(AppHost.await(() -> "0".equals(cam.config(0, "Camera.General.IRControl.Value")), 4000));
		assertEquals("5", cam.config(0, "Camera.General.IRIntensity.Value"));

		press(a, 2022);
		assertTrue(AppHost.await(() -> "OFF".equals(cam.config(0, "Camera.Record.Manual.Enable")), 4000));
		AppHost.idle(1000);
		assertEquals(R.drawable.ptz_manual_record, shows(a, 2022));
	}
}
