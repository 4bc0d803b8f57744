package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.device.DeviceServer;

/** IP cameras of a Wi-Fi NVR box: the delete button frees a camera's channel (J26). */
@RunWith(RobolectricTestRunner.class)
public class LiveNvrBoxTest {
	private DeviceServer box;

	@After
	public void tearDown() {
		LiveHost.close();
		if (box != null)
			box.stop();
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.idle(500);
	}

	@Test
	public void aCameraIsRemovedFromItsChannel() throws Exception {
		box = DeviceServer.start("nvrbox", 0);
		LiveViewMobile a = LiveHost.open(box, "super", "super1234");
		AppHost.idle(4000);

		LiveHost.click(a, R.id.ibNvrDelCh);
		tap(a.findViewById(R.id.ivNvr4CutCh1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> "0.0.0.0".equals(box.config(0, "NVR.Camera.CH1.Address")), 5000));

		assertEquals("AUTO", box.config(0, "NVR.Camera.CH1.ConnectType"));
	}
}
