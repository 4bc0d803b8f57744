/*
 * Drives a phone live view of an NVR box against a local device server and checks the box's stored
 * settings after each UI action. One test uses delete mode on channel 1 and waits until the server
 * reports the channel cleared. The other test works on the free channel 2. It opens the wizard
 * page and calls that page's JavaScript bridge by reflection, since the page's own script does not
 * run here. It then fills the manual form from a scan result, fetches a preview, saves, and reads
 * the new channel settings back from the server. The box field carries the server from each test
 * to tearDown.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceServer;

/** IP cameras of a Wi-Fi NVR box: a free channel gets a camera through the wizard, the delete button frees one. */
@RunWith(RobolectricTestRunner.class)
public class LiveNvrBoxTest {
	/**
	 * Stays null until a test starts the server, so tearDown has nothing to stop if the test threw
	 * before that.
	 */
	private DeviceServer box;

	@After
	public void tearDown() {
		// The live view is closed first, then the server this test started is stopped.
		LiveHost.close();
		if (box != null)
			box.stop();
	}

	/**
	 * Sends a down and an up at (10, 10) of the view, with the up 50 ms later in event time, so
	 * the view sees a short press. It then runs the app for 500 ms so the click's posted work
	 * finishes before the caller checks anything.
	 */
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
		// Runs the app for 4 s after opening so its start-up work settles before any button is
		// pressed.
		AppHost.idle(4000);

		LiveHost.click(a, R.id.ibNvrDelCh);
		// With delete mode on, a tap on the channel 1 tile asks for confirmation. The dialog read
		// next must be the one this tap opened.
		tap(a.findViewById(R.id.ivNvr4CutCh1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> "0.0.0.0".equals(box.config(0, "NVR.Camera.CH1.Address")), 5000));

		assertEquals("AUTO", box.config(0, "NVR.Camera.CH1.ConnectType"));
	}

	@Test
	public void aFreeChannelGetsACameraFoundByTheScanThroughTheManualForm() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		box = DeviceServer.start("nvrbox", 0);
		LiveViewMobile a = LiveHost.open(box, "super", "super1234");
		AppHost.idle(4000);

		// CH2 is the first free channel the box reports: a tap on it opens the wizard
		assertFalse(a.findViewById(R.id.wvWizard).isShown());
		// The tile is tapped with the same press-and-release as in delete mode. Here it opens the
		// wizard instead.
		tap(a.findViewById(R.id.ivNvr4CutCh2));
		assertTrue(a.findViewById(R.id.wvWizard).isShown());
		WebView page = a.findViewById(R.id.wvWizard);
		assertEquals("file:///android_asset/cloud/EaZy.htm", shadowOf(page).getLastLoadedUrl());

		// the page asks for the box's AP (android.GetApSsidByNvr(); Robolectric runs no script):
		// an apostrophe in the password comes back escaped
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		// The password is set on the server before the call, so the reply has to be built from
		// this value.
		box.setConfig(0, "Network.WIFI.AP.Password", "Joe's1");
		bridge.getClass().getMethod("GetApSsidByNvr").invoke(bridge);
		// In the Java literal, \\t is a backslash followed by t, so the loaded URL must hold those
		// two characters as the separator after the leading 162.
		assertTrue(AppHost.await(() -> shadowOf(page).getLastLoadedUrl().contains("WebComObject_SetCloudDeviceConfigInfo('162\\t"), 4000));
		// Expects 162, 0, the SSID the server stores and then Joe\'s1 before the closing quote, so
		// the apostrophe is preceded by a backslash. The URL itself is the failure message.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("162\\t0\\t" + box.config(0, "Network.WIFI.AP.SSID") + "\\tJoe\\'s1'"));

		// the page's manual choice (android.SelWiFiNvrAddChManualMode())
		bridge.getClass().getMethod("SelWiFiNvrAddChManualMode").invoke(bridge);
		AppHost.idle(1000);
		assertTrue(a.findViewById(R.id.etIpAddress).isShown());
		assertEquals("PELMETRA", ((TextView) a.findViewById(R.id.tvVendor)).getText().toString());

		LiveHost.click(a, R.id.btnDeviceSearch);
		ListView found = a.findViewById(R.id.lvSearchList);
		// The adapter is set only once the search has answered, so its presence is the sign that
		// results arrived.
		assertTrue(AppHost.await(() -> found.getAdapter() != null, 4000));
		// Picks row 0 with a null view and id 0, so only the position matters to the handler.
		found.performItemClick(null, 0, 0);
		AppHost.idle(300);
		assertEquals(View.GONE, a.findViewById(R.id.llWiFiNvrLocalSearch).getVisibility());
		// The address is read from the form after the pick, so the later check compares against
		// what the scan filled in rather than a fixed value.
		String ip = ((EditText) a.findViewById(R.id.etIpAddress)).getText().toString();
		assertEquals("" + cam.port(), ((EditText) a.findViewById(R.id.etPort)).getText().toString());
		((EditText) a.findViewById(R.id.etUsername)).setText("super");
		((EditText) a.findViewById(R.id.etPassword)).setText("super1234");

		// The preview uses the username and password just typed into the form.
		LiveHost.click(a, R.id.btnGetPreview);
		ImageView preview = a.findViewById(R.id.ivPreview);
		assertTrue(AppHost.await(() -> preview.getDrawable() instanceof BitmapDrawable, 4000));
		// the camera's own D1 snapshot
		assertEquals(704, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

		// Saving must write the scanned address, the camera server's port and the MANUAL connect
		// type into channel 2 on the box.
		LiveHost.click(a, R.id.btnManualSave);
		assertTrue(AppHost.await(() -> ip.equals(box.config(0, "NVR.Camera.CH2.Address")), 4000));
		assertEquals("" + cam.port(), box.config(0, "NVR.Camera.CH2.Port"));
		assertEquals("MANUAL", box.config(0, "NVR.Camera.CH2.ConnectType"));
		assertFalse(a.findViewById(R.id.etIpAddress).isShown());
		// the box's stream shows the camera on CH2: the channel leaves its add mode
		assertTrue(AppHost.await(() -> a.getString(R.string.DevAddOk).equals(ShadowToast.getTextOfLatestToast()), 4000));
	}
}
