/*
 * Tests for the CloudWizard web page's bridge: each test calls bridge methods with the page's
 * argument strings and reads the app's reply from the last URL loaded into the WebView, a script
 * call such as WebComObject_GetParameter('2\t0\t…'). The helpers reach the wizard from the device
 * list through DeviceConfig, and `answer` polls for a reply with a given start. The cloud and
 * camera servers come from AppHost, and NAT relays opened by a test are closed after it by host
 * name.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.widget.CaptureQRCodeMain;
import com.pelmetra.widget.CoarseLocationPermission;

import java.io.File;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

/** The cloud setup wizard and the Wi-Fi QR camera set-up, through CloudWizard's bridge. */
@RunWith(RobolectricTestRunner.class)
public class CloudWizardTest {

	static final String CAM = "c0ffee00-0000-4000-8000-0000000000b2";

	/** The relays a test leaves open would report their transfer info into later live views. */
	@After
	public void closeRelays() throws Exception {
		// The hosts are the account device's UUID, the test camera under its "MAC" plus colon-free
		// MAC name (the key the first two tests map on the NAT server), and the gate device of the
		// failure test.
		for (String host : new String[] { CAM, "MAC" + AppHost.device("ipcam").mac().replace(":", ""), "MAC000e53ffff02" })
			NATTJNILib.getInstance(RuntimeEnvironment.getApplication()).closeNATSocketForHostName(host);
	}

	/** The wizard as DeviceConfig's Wi-Fi QR button opens it. */
	static CloudWizard openWiFiQRCode(DeviceList list) {
		list.findViewById(R.id.btnSettings).performClick();
		// Each tap starts the next activity, and AppHost.follow starts the intent that was asked
		// for, so this walks DeviceList to DeviceConfig to CloudWizard.
		DeviceConfig cfg = (DeviceConfig) AppHost.follow(list);
		cfg.findViewById(R.id.btnWiFiQRCode).performClick();
		return (CloudWizard) AppHost.follow(cfg);
	}

	/** The wizard opened from the settings of a user past the first run. */
	static CloudWizard openWiFiQRCode() {
		AppHost.pastFirstRun();
		DeviceList list = (DeviceList) AppHost.launch();
		DeviceList.DontKillProcess = true;
		return openWiFiQRCode(list);
	}

	static String lastUrl(CloudWizard w) {
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		// Before any page load the shadow reports null; an empty string lets callers use
		// contains() without a null check.
		return url == null ? "" : url;
	}

	/** What the app answered the page last, once it starts with start. */
	static String answer(CloudWizard w, String start) {
		// The failure message is the last URL, so a timeout shows what the page got instead. A
		// reply still left over from an earlier call with the same start would match at once, so
		// tests that repeat a call load about:blank first.
		assertTrue(lastUrl(w), AppHost.await(() -> lastUrl(w).contains(start), 10000));
		return lastUrl(w);
	}

	/** The page's LAN search: the fields of the first device found. */
	static String[] search(CloudWizard w) throws Exception {
		// The result is ignored: this only gives an earlier broadcast search up to 6 s to finish
		// before a new one starts.
		AppHost.await(() -> BroadcastDevice.Finish_Flag, 6000);
		CloudAccountTest.bridge(w, "StartSearchDevice");
		String found = answer(w, "EagleEyesSetSearchDeviceResult");
		// Keeps the text after "('", cuts at the first literal backslash-t (the regex matches the
		// escaped \t the URL carries), and splits that record on "&"; "…('a&b&c\tnext')" gives a,
		// b, c. The tests use field 5 as the MAC and fields 9 and 10 as user and password.
		return found.substring(found.indexOf("('") + 2).split("\\\\t")[0].split("&");
	}

	@Test
	public void aSignedInUserRunsTheWizardToANewCloudDevice() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		CloudServer cloud = AppHost.cloud();
		DeviceList list = CloudAccountTest.signedInWith("hal");
		list.findViewById(R.id.btnCloudWizard).performClick();
		CloudWizard w = (CloudWizard) AppHost.follow(list);
		assertEquals("logined", CloudAccountTest.pageVar(w, "cloudStatus"));

		// the page's QR scan: the scanned text is handed back to the page as its string
		CloudAccountTest.bridge(w, "setWebAction", "action=OpenQRCodeScan");
		AppHost.idle(200);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureQRCodeMain.class.getName(), scan.getComponent().getClassName());
		// The scan result is fed straight back as CaptureQRCodeMain's result, and its apostrophe
		// tests the escaping checked on the next line.
		shadowOf(w).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Joe's Camera"));
		assertTrue(lastUrl(w), lastUrl(w).contains("EagleEyesSetQRCodeVal('Joe\\'s Camera')"));

		// the user picks the device found on the LAN; the NAT server reaches it under its MAC
		String[] dev = search(w);
		String mac = dev[5].replace(":", "");
		// The MAC name must be mapped before SetNattMac, or the NAT server has nothing to connect
		// to.
		cloud.mapDevice("MAC" + mac, cam.port());
		CloudAccountTest.bridge(w, "SetNattMac", "2&mac=" + mac + "&pass=" + dev[10] + "&user=" + dev[9]);
		String natt = answer(w, "WebComObject_GetParameter('2\\t0\\t");
		// The local relay port sits between "2\t0\t" (six characters in the URL, as each \t is a
		// backslash and a t) and the last quote; "…('2\t0\t40123')" gives 40123.
		String port = natt.substring(natt.indexOf("2\\t0\\t") + 6, natt.lastIndexOf("'"));
		CloudAccountTest.bridge(w, "GetSnapshotImage", "http://127.0.0.1:" + port + "/cgi-bin/guest/Video.cgi?media=JPEG&channel=1",
				"1", Base64Coder.encodeString(dev[9] + ":" + dev[10]));
		String shot = answer(w, "EagleEyesRefreshSnapshotDVR('1', 'file://");
		assertNotNull(BitmapFactory.decodeFile(shot.substring(shot.indexOf("file://") + 7, shot.lastIndexOf("'"))));

		// the page adds it to the signed-in account, then Sync and Finish
		String item = "item.MAC" + mac + "=o&Porch&" + dev[9] + "&" + dev[10] + "&&80&" + dev[5] + "&0&0&0&0&&&0&0&0&1&SUPERVISOR&0";
		String added = PelmetraLib.GetHttpsResponse("https://" + System.getProperty("payment.cloud.example")
				+ "/cgi-bin/addressbook.cgi?action=update&account_id=" + CloudAccountTest.pageVar(w, "mobileUserName")
				+ "&password=" + CloudAccountTest.pageVar(w, "mobilePassword") + "&data=" + Base64Coder.encodeString(item) + "&sync_type=android");
		assertTrue(added, added.startsWith("0\n"));
		// Sync&Finish makes the list sync from the cloud, so it must then show exactly this device
		// as a cloud device under its MAC name.
		CloudAccountTest.bridge(w, "setWebAction", "action=Sync&Finish");
		AppHost.idle(200);
		assertTrue(w.isFinishing());
		CloudAccountTest.back(w, list);
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 1, 5000));
		assertTrue(DeviceList.oo[0].IsCloud);
		assertEquals("MAC" + mac, DeviceList.oo[0].co.uuid);
		assertTrue(AppHost.screenText(list).contains("Porch"));
		NATTJNILib.getInstance(w).closeNATSocketForHostName("MAC" + mac);
	}

	@Test
	public void theWizardConnectsThroughNatAndSendsCgiCommands() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		CloudServer cloud = AppHost.cloud();
		// The account's device is reached by UUID later, so its relay target is mapped before
		// sign-in.
		cloud.mapDevice(CAM, cam.port());
		CloudWizard w = openWiFiQRCode(CloudAccountTest.signedInWith("fay", CAM, "Lobby"));

		// the camera found by MAC, through the NAT server
		String mac = cam.mac().replace(":", "");
		cloud.mapDevice("MAC" + mac, cam.port());
		CloudAccountTest.bridge(w, "SetNattMac", "2&mac=" + mac + "&pass=admin&user=admin");
		String natt = answer(w, "WebComObject_GetParameter('2\\t");
		assertTrue(natt, natt.contains("2\\t0\\t"));

		// a device of the account by UUID, then a CGI command to it
		CloudAccountTest.bridge(w, "SetNattMac", "6&" + CAM);
		String conn = answer(w, "WebComObject_GetParameter('6\\t");
		assertTrue(conn, conn.contains("6\\t0\\t"));
		// Command 7 takes a Base64 CGI path, a second field and a callback name; the reply must
		// carry status 0 and cgiDone, and the camera must now hold the SSID.
		CloudAccountTest.bridge(w, "SetNattMac", "7&"
				+ Base64Coder.encodeString("/cgi-bin/supervisor/Config.cgi?action=set&Network.WIFI.ST.SSID=Joe's") + "&x&cgiDone");
		String cgi = answer(w, "WebComObject_GetParameter('7\\t");
		assertTrue(cgi, cgi.contains("7\\t0\\t") && cgi.contains("cgiDone"));
		assertEquals("Joe's", cam.config(0, "Network.WIFI.ST.SSID"));
		// read back, the name's apostrophe stays inside the page's string
		((WebView) w.findViewById(R.id.webview)).loadUrl("about:blank");
		CloudAccountTest.bridge(w, "SetNattMac", "7&"
				+ Base64Coder.encodeString("/cgi-bin/supervisor/Config.cgi?action=get&category=Network.WIFI.ST.SSID") + "&x&cgiDone");
		cgi = answer(w, "WebComObject_GetParameter('7\\t");
		// The camera's reply is passed on with its apostrophe and newline escaped, so the page's
		// string literal stays whole.
		assertTrue(cgi, cgi.contains("SSID=Joe\\'s\\n"));

		// a snapshot of the camera through the same relay, saved for the page
		String[] c = conn.substring(conn.indexOf("6\\t")).split("\\\\t|'");
		CloudAccountTest.bridge(w, "GetSnapshotImage", "http://" + c[2] + ":" + c[3] + "/cgi-bin/guest/Video.cgi?media=JPEG&channel=1",
				"1", Base64Coder.encodeString("admin:admin"));
		String shot = answer(w, "EagleEyesRefreshSnapshotDVR('1', 'file://");
		String file = shot.substring(shot.indexOf("file://") + 7, shot.lastIndexOf("'"));
		assertNotNull(BitmapFactory.decodeFile(file));
	}

	@Test
	public void theWiFiQRCodeSetUpDrawsTheQRCodeAndSendsTheWiFiDataToTheCamera() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		CloudWizard w = openWiFiQRCode();

		String wifi = "SSID=Attic&PWD=secret1&UUID=" + CAM;
		CloudAccountTest.bridge(w, "GenQRCodeImage", wifi);
		String qr = answer(w, "14\\t");
		assertTrue(qr, qr.contains("14\\t0\\t"));
		// The QR image is written under the app's root directory; reading it back with ZXing must
		// give the exact text sent.
		File png = new File(PelmetraLib.getRootDir(w) + "/qrcode/qrcode.png");
		Bitmap bmp = BitmapFactory.decodeFile(png.getPath());
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
		assertEquals(wifi, read);

		// the camera is the phone's gateway while the phone is on the camera's own Wi-Fi
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf((WifiManager) w.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		System.setProperty("127.0.0.1:88", "127.0.0.1:" + cam.port());
		String data = Base64Coder.encodeString("Attic&secret1");
		CloudAccountTest.bridge(w, "SetIpcamWiFiData", data);
		answer(w, "20\\t");
		assertEquals(data, cam.config(0, "Network.WIFI.Connect.Data"));

		// the page keeps the Wi-Fi password for the next set-up and reads it back as its string
		CloudAccountTest.bridge(w, "SetSavePassword", "Joe's pass1");
		AppHost.idle(100);
		CloudAccountTest.bridge(w, "GetSavePassword");
		// Reply code 18 returns the saved password, apostrophe escaped.
		String saved = answer(w, "('18\\t");
		assertTrue(saved, saved.contains("('18\\t0\\tJoe\\'s pass1')"));
	}

	@Test
	public void theWizardTellsThePageWhyTheNatConnectionFailedOrDropped() throws Exception {
		CloudServer cloud = AppHost.cloud();
		CloudWizard w = openWiFiQRCode();

		// no device of that MAC on the NAT server
		CloudAccountTest.bridge(w, "SetNattMac", "2&mac=000e53ffff01&pass=admin&user=admin");
		assertTrue(answer(w, "WebComObject_GetParameter('2\\t").contains("2\\t-5\\t0"));

		// its owner has no relay time left
		((WebView) w.findViewById(R.id.webview)).loadUrl("about:blank");
		cloud.addAccount("lou", "pw-lou", "", 0, 100000000);
		cloud.addDevice("lou", "MAC000e53ffff02", "Gate", "admin", "admin");
		cloud.mapDevice("MAC000e53ffff02", AppHost.device("ipcam").port());
		CloudAccountTest.bridge(w, "SetNattMac", "2&mac=000e53ffff02&pass=admin&user=admin");
		assertTrue(answer(w, "WebComObject_GetParameter('2\\t").contains("2\\t-11\\t0"));

		// the line drops once it was up
		((WebView) w.findViewById(R.id.webview)).loadUrl("about:blank");
		cloud.setRelay("lou", 3600, 100000000);
		CloudAccountTest.bridge(w, "SetNattMac", "2&mac=000e53ffff02&pass=admin&user=admin");
		assertTrue(answer(w, "WebComObject_GetParameter('2\\t").contains("2\\t0\\t"));
		cloud.dropRelays("MAC000e53ffff02");
		// Dropping the relays must bring an unprompted code 3 reply with status 0.
		answer(w, "WebComObject_GetParameter('3\\t0')");
	}

	@Test
	public void aLaterSsidAskWithoutTheLocationWaitsForTheUserAndAnswersThePageOnTheGrant() throws Exception {
		CloudWizard w = openWiFiQRCode();
		shadowOf((ConnectivityManager) w.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Marks the location permission as already asked, the later-ask case.
		w.getSharedPreferences("PREF", 0).edit().putString("PREF_HAS_COARSE_LOCATION_ASKED", "true").commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Joe's iPhone");
		shadowOf((WifiManager) w.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		CloudAccountTest.bridge(w, "GetApSSID");
		AppHost.idle(100);
		Intent ask;
		// Other activities may have been started for a result first, so requests are skipped until
		// the CoarseLocationPermission one.
		do
			ask = shadowOf(w).getNextStartedActivityForResult().intent;
		while (ask.getComponent() == null || !ask.getComponent().getClassName().equals(CoarseLocationPermission.class.getName()));
		Activity p = AppHost.start(ask);
		// The permission screen must stay open, waiting for the user, not return a result at once.
		assertFalse("finished at once with result " + shadowOf(p).getResultCode(), p.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		p.onRequestPermissionsResult(shadowOf(p).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The granted result goes back to the wizard, which must then answer code 13 with the
		// SSID, apostrophe escaped and followed by \t.
		shadowOf(w).receiveResult(ask, shadowOf(p).getResultCode(), null);
		String ssid = answer(w, "13\\t");
		assertTrue(ssid, ssid.contains("13\\t0\\tJoe\\'s iPhone\\t')"));
	}
}
