/*
 * Tests the configuration screen of a Wi-Fi NVR box against one device server started for the
 * whole class. openConfig opens the screen through the live view after that view has marked CH2 as
 * having no camera and the storage list is filled. Each test then changes settings through the
 * views and polls the device server for the result. Small helpers read a TextView's text, tell
 * whether a panel fills the content area, and read the state of a recording rule. Because the box
 * is shared, some tests put back or clear what they change.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.device.DeviceServer;

/** The Wi-Fi NVR box's own settings screen, from the live view's settings item. */
@RunWith(RobolectricTestRunner.class)
public class NvrBoxConfigTest {
	/**
	 * Shared by every test in the class, so a setting saved by one test is still there for the
	 * next.
	 */
	private static DeviceServer box;

	@BeforeClass
	public static void startBox() throws Exception {
		box = DeviceServer.start("nvrbox", 0);
	}

	@AfterClass
	public static void stopBox() {
		box.stop();
	}

	static MobileAdvanceConfig openConfig() {
		LiveViewMobile lv = LiveMenu.open(box, "super", "super1234");
		// the live view has learnt that CH2 has no camera
		AppHost.await(() -> lv.bVLossNVR != null && lv.bVLossNVR[1], 15000);
		Activity a = LiveMenu.press(lv, R.id.rlSettings);
		assertTrue(a.getClass().getName(), a instanceof MobileAdvanceConfig);
		View storage = a.findViewById(R.id.llStorageBox);
		// The storage box only gains children after the disk list arrives, which the storage test
		// relies on.
		AppHost.await(() -> ((ViewGroup) storage).getChildCount() > 0, 15000);
		return (MobileAdvanceConfig) a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the panel v fills the screen, as it does while open. */
	static boolean fillsScreen(Activity a, View v) {
		AppHost.idle(100);
		// Compares with the content root's height, so a panel that is visible but not expanded
		// fails. The short idle lets layout run first.
		return v.getHeight() > 0 && v.getHeight() == a.findViewById(android.R.id.content).getHeight();
	}

	static boolean ruleOn(String t) {
		// A rule counts as on when the rule dump contains Template.<t>.R1.Enable=ON. The test
		// below reads T6 for the manual toggle and T1 for the event toggle.
		return DeviceAsk.rules(box).contains("Template." + t + ".R1.Enable=ON");
	}

	@Test
	public void wifiAndRecordingSettingsAreReadAndSaved() throws Exception {
		MobileAdvanceConfig c = openConfig();
		assertEquals(box.config(0, "Network.WIFI.AP.SSID"), text(c, R.id.etSSID));
		assertEquals(box.config(0, "Network.WIFI.AP.Password"), text(c, R.id.etSsidPass));
		ToggleButton manual = c.findViewById(R.id.tbManualRec), event = c.findViewById(R.id.tbEventRec), audio = c.findViewById(R.id.tbRecAudio);
		assertEquals(ruleOn("T6"), manual.isChecked());
		assertEquals(ruleOn("T1"), event.isChecked());
		assertEquals("ON".equals(box.config(0, "NVR.Record.CH1.Audio")), audio.isChecked());

		// Each toggle is flipped from the value read, so saving must change the box whatever state
		// it started in.
		boolean m = !manual.isChecked(), e = !event.isChecked(), au = !audio.isChecked();
		manual.setChecked(m);
		event.setChecked(e);
		audio.setChecked(au);
		((EditText) c.findViewById(R.id.etSSID)).setText("Shop-NVR");
		((EditText) c.findViewById(R.id.etSsidPass)).setText("secret77");
		c.findViewById(R.id.btnSave).performClick();
		// Saving is asynchronous, so the SSID is polled, and once it has arrived the other values
		// are checked directly.
		assertTrue(AppHost.await(() -> "Shop-NVR".equals(box.config(0, "Network.WIFI.AP.SSID")), 10000));
		assertEquals("secret77", box.config(0, "Network.WIFI.AP.Password"));
		assertEquals(m, ruleOn("T6"));
		assertEquals(e, ruleOn("T1"));
		// Audio was read from CH1 but is checked on CH2, so the save must write the one toggle to
		// CH2 as well.
		assertEquals(au ? "ON" : "OFF", box.config(0, "NVR.Record.CH2.Audio"));
	}

	@Test
	public void tooShortAPasswordIsNotSent() throws Exception {
		MobileAdvanceConfig c = openConfig();
		String before = box.config(0, "Network.WIFI.AP.Password");
		((EditText) c.findViewById(R.id.etSsidPass)).setText("short");
		// A five-character password must not reach the box, and after a one-second wait the old
		// value must still be there.
		c.findViewById(R.id.btnSave).performClick();
		AppHost.idle(1000);
		assertEquals(before, box.config(0, "Network.WIFI.AP.Password"));
	}

	@Test
	public void wifiScanListsTheNeighboursAndReturnsThePick() throws Exception {
		MobileAdvanceConfig c = openConfig();
		// as MobileAdvanceConfig.openWiFiScan starts it
		MobileAdvanceConfig_WifiScan.o = MobileAdvanceConfig.o;
		MobileAdvanceConfig_WifiScan scan = AppHost.start(new Intent(c, MobileAdvanceConfig_WifiScan.class));
		ListView list = scan.findViewById(R.id.lvSearchList);
		assertTrue(AppHost.await(() -> list.getAdapter() != null, 10000));
		// The box reports three networks. The second is Lobby, and clicking it must end the screen
		// with Lobby as SCAN_RESULT.
		assertEquals(3, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Lobby", ((TextView) second.findViewById(R.id.tvSSID)).getText().toString());
		list.performItemClick(second, 1, 1);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("Lobby", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void findMeThenResetAllClosesTheScreen() throws Exception {
		// Station mode with an SSID gives the reset something to clear.
		box.setConfig(0, "Network.WIFI.OPMode", "ST");
		box.setConfig(0, "Network.WIFI.ST.SSID", "Office-AP");
		MobileAdvanceConfig c = openConfig();
		c.findViewById(R.id.btnFindMe).performClick();
		// FindMe only has to be set, whatever its value.
		assertTrue(AppHost.await(() -> box.config(0, "Network.WIFI.FindMe") != null, 10000));
		c.findViewById(R.id.btnResetAll).performClick();
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		// The reset must clear the station SSID and put the box back in AP mode.
		assertTrue(AppHost.await(() -> "".equals(box.config(0, "Network.WIFI.ST.SSID")), 10000));
		assertEquals("AP", box.config(0, "Network.WIFI.OPMode"));
		AppHost.idle(500);
		// A second confirmation follows the reset, after which the screen closes and sets
		// ForceFinish.
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(c.isFinishing());
		assertTrue(LiveViewMobile.ForceFinish);
		// ForceFinish is static, so it is cleared for the tests that follow.
		LiveViewMobile.ForceFinish = false;
	}

	@Test
	public void hddFormatRunsToTheEnd() throws Exception {
		MobileAdvanceConfig c = openConfig();
		ViewGroup storage = c.findViewById(R.id.llStorageBox);
		View hdd = storage.getChildAt(0);
		assertEquals("SATA", ((TextView) hdd.findViewById(R.id.tvHddType)).getText().toString());
		assertEquals("Ready", ((TextView) hdd.findViewById(R.id.tvHddStatus)).getText().toString());
		// A ready disk offers no mount button.
		assertFalse(hdd.findViewById(R.id.btnMount).isShown());
		hdd.findViewById(R.id.btnFormat).performClick();
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		// While the disk is being cleared, the status shows a percentage, and the device's disk
		// info reports the Clearing state.
		assertTrue(AppHost.await(() -> ((TextView) hdd.findViewById(R.id.tvHddStatus)).getText().toString().matches("Clearing \\d+%"), 5000));
		assertTrue(DeviceAsk.get(box, "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_physical_info").contains("HDD1_status=Clearing&"));
		// when the device is done the list is read again
		assertTrue(AppHost.await(() -> storage.getChildCount() == 1 && storage.getChildAt(0) != hdd
				&& "Ready".equals(((TextView) storage.getChildAt(0).findViewById(R.id.tvHddStatus)).getText().toString()), 15000));
		assertEquals("931.00GB", ((TextView) storage.getChildAt(0).findViewById(R.id.tvHddFreeSize)).getText().toString());
	}

	@Test
	public void timeZoneClockAndSntpSync() throws Exception {
		MobileAdvanceConfig c = openConfig();
		String code = box.config(0, "Network.SNTP.GMT");
		String[] row = null;
		int pick = -1;
		// One pass finds the row for the box's current zone code and the first other row with
		// offset 480. The else keeps the current row from being the pick, so choosing the pick is
		// a real change.
		for (int i = 0; i < TypeDefine.GMTArr.length; i++) {
			if (TypeDefine.GMTArr[i][0].trim().equals(code))
				row = TypeDefine.GMTArr[i];
			else if (pick < 0 && TypeDefine.GMTArr[i][1].trim().equals("480"))
				pick = i;
		}
		assertEquals(row[2], text(c, R.id.tvTimeZone));

		// the settings scroll down to the time zone
		View zone = c.findViewById(R.id.tvTimeZone);
		// The scroll request lets onScreen confirm that the row can be reached before it is
		// clicked.
		zone.requestRectangleOnScreen(new Rect(0, 0, zone.getWidth(), zone.getHeight()), true);
		assertTrue(AppHost.onScreen(zone));
		zone.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
		String[] want = TypeDefine.GMTArr[pick];
		// Choosing the item must send both the zone code and the offset to the box, and the label
		// must change to that row's text.
		assertTrue(AppHost.await(() -> want[0].trim().equals(box.config(0, "Network.SNTP.GMT")), 10000));
		assertEquals(want[1].trim(), box.config(0, "Network.SNTP.GMTOffset"));
		assertEquals(want[2], text(c, R.id.tvTimeZone));

		// a day back on the device's clock
		AppHost.await(() -> c.findViewById(R.id.btnSave).isEnabled(), 10000);
		c.findViewById(R.id.tvSystemTime).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = picker.findViewById(R.id.PickerDate);
		// The date is taken in the box's time zone, so one day back is the box's yesterday even
		// near midnight.
		Calendar day = Calendar.getInstance(box.timeZone());
		day.add(Calendar.DATE, -1);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		RuleEngineTest.ok(picker);
		// The box's clock must now be about 86,400 s behind real time, within 120 s, because the
		// time of day is kept.
		assertTrue(AppHost.await(() -> Math.abs(box.nowSeconds() + 86400 - System.currentTimeMillis() / 1000) < 120, 10000));

		// the device's time server sets it right again
		AppHost.await(() -> c.findViewById(R.id.btnSave).isEnabled(), 10000);
		// Force sync must bring the shown date back to today and set the box to within 5 s of real
		// time.
		c.findViewById(R.id.btnForceSync).performClick();
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		f.setTimeZone(box.timeZone());
		String today = f.format(new Date());
		assertTrue(AppHost.await(() -> text(c, R.id.tvSystemTime).startsWith(today), 15000));
		assertTrue(Math.abs(box.nowSeconds() - System.currentTimeMillis() / 1000) < 5);
	}

	@Test
	public void motionMaskOnTheSnapshotIsStored() throws Exception {
		MobileAdvanceConfig c = openConfig();
		// CH2 has no camera to draw on
		assertFalse(c.findViewById(R.id.btnMotionAreaCh2).isEnabled());
		c.findViewById(R.id.btnMotionAreaCh1).performClick();
		View motion = c.findViewById(R.id.llMotionWebView);
		assertTrue(AppHost.await(() -> motion.getVisibility() == View.VISIBLE, 10000));
		assertTrue(fillsScreen(c, motion));
		// Opening the mask editor must save CH1's snapshot to this file, which the page then draws
		// on.
		File snap = new File(PelmetraLib.getRootDir(c) + "/snapshot/ch1.jpg");
		Bitmap b = BitmapFactory.decodeFile(snap.getPath());
		assertNotNull(b);
		WebView wv = c.findViewById(R.id.wvMotionWebView);
		ShadowWebView sw = shadowOf(wv);
		assertEquals("file:///android_asset/motion/index.htm", sw.getLastLoadedUrl());
		// When the page finishes, the app loads a script that carries the stored mask and the
		// snapshot path.
		sw.getWebViewClient().onPageFinished(wv, sw.getLastLoadedUrl());
		String js = sw.getLastLoadedUrl();
		assertTrue(js, js.contains("MotionMaskArea=" + box.config(1, "Camera.Detection.MaskArea") + "&")
				&& js.contains("imgpath='file://" + snap.getPath() + "';"));

		c.findViewById(R.id.btnMotionSave).performClick();
		// Save asks the page to run ApplyMotionArea. The test then answers in the page's place
		// through the android bridge, and the new mask must reach CH1's config and close the
		// panel.
		assertEquals("javascript:(function(){ApplyMotionArea();})()", sw.getLastLoadedUrl());
		Object page = sw.getJavascriptInterface("android");
		page.getClass().getMethod("ApplyMotionArea", String.class).invoke(page, "00ff00ff0000000000000000");
		assertTrue(AppHost.await(() -> "00ff00ff0000000000000000".equals(box.config(1, "Camera.Detection.MaskArea")), 10000));
		assertTrue(AppHost.await(() -> motion.getVisibility() == View.GONE, 5000));
	}

	@Test
	public void channelPreviewAndDelete() throws Exception {
		// A second device acts as the IP camera whose preview the manual form fetches.
		DeviceServer cam = AppHost.device("ipcam");
		MobileAdvanceConfig c = openConfig();
		// the add-camera wizard page asks for the manual form
		c.findViewById(R.id.ivAddBtnCh2).performClick();
		Object wizard = shadowOf((WebView) c.findViewById(R.id.wvWizard)).getJavascriptInterface("android");
		// The wizard page's bridge is called directly to switch to the manual form.
		wizard.getClass().getMethod("SelWiFiNvrAddChManualMode").invoke(wizard);
		AppHost.idle(300);
		assertTrue(fillsScreen(c, c.findViewById(R.id.llWiFiNvrManual)));
		assertTrue(AppHost.onScreen(c.findViewById(R.id.ivPreview)));
		((EditText) c.findViewById(R.id.etIpAddress)).setText("127.0.0.1");
		((EditText) c.findViewById(R.id.etPort)).setText("" + cam.port());
		((EditText) c.findViewById(R.id.etUsername)).setText("super");
		((EditText) c.findViewById(R.id.etPassword)).setText("super1234");
		c.findViewById(R.id.btnGetPreview).performClick();
		ImageView preview = c.findViewById(R.id.ivPreview);
		// The preview must show a picture, using the check that FaceRecognitionTest provides.
		assertTrue(AppHost.await(() -> FaceRecognitionTest.shown(preview) != null, 10000));
		c.findViewById(R.id.ivManualBack).performClick();

		// CH1's values are kept so they can be put back after the delete.
		String address = box.config(0, "NVR.Camera.CH1.Address"), type = box.config(0, "NVR.Camera.CH1.ConnectType");
		c.findViewById(R.id.ivDelBtnCh1).performClick();
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppHost.await(() -> "0.0.0.0".equals(box.config(0, "NVR.Camera.CH1.Address")), 10000));
		assertEquals("AUTO", box.config(0, "NVR.Camera.CH1.ConnectType"));
		AppHost.await(() -> c.findViewById(R.id.ivAddBtnCh1).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, c.findViewById(R.id.ivDelBtnCh1).getVisibility());
		box.setConfig(0, "NVR.Camera.CH1.Address", address);		// the camera stays for the other tests
		box.setConfig(0, "NVR.Camera.CH1.ConnectType", type);
	}
}
