/*
 * Tests the screen that shows the device's mobile web settings page in a WebView. Each test opens
 * the screen through the live view's settings item and then acts as the WebView itself. It fires
 * the client's page callbacks and calls, by reflection, the JavaScript bridge registered as
 * "demo". It then checks what the app loads back into the WebView and what it stores. The cases
 * cover script and style injection, a password change, a bridge call after the user has gone to
 * another site, address changes, and a password change carried into a reopened live view.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.util.Base64;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.device.DeviceServer;

/** The device's mobile web settings page, opened from the live view's settings item. */
@RunWith(RobolectricTestRunner.class)
public class MobileAdvanceTest {

	/**
	 * The bridge is looked up by the name the page's own script uses.
	 */
	private static Object bridge(ShadowWebView sw) {
		return sw.getJavascriptInterface("demo");
	}

	/**
	 * Reflection is needed because the bridge's class is only known at run time, and each bridge
	 * method called here takes one String.
	 */
	private static void call(Object bridge, String method, String arg) throws Exception {
		bridge.getClass().getMethod(method, String.class).invoke(bridge, arg);
	}

	/** The WebView starts showing the device's page, as a real one calls back before the page's script runs. */
	private static ShadowWebView deviceShown(MobileAdvance ma) {
		WebView wv = ma.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(wv);
		// Only onPageStarted is fired, with the last loaded URL, so the app takes the device's
		// page as the current one.
		sw.getWebViewClient().onPageStarted(wv, sw.getLastLoadedUrl(), null);
		return sw;
	}

	private MobileAdvance openAdvance(DeviceServer d) {
		Activity a = LiveMenu.press(LiveMenu.open(d, "super", "super1234"), R.id.rlSettings);
		assertTrue(a.getClass().getName(), a instanceof MobileAdvance);
		return (MobileAdvance) a;
	}

	@Test
	public void pageLoadsWithAccountAndBridgeServesScriptAndStoresNewPassword() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		MobileAdvance ma = openAdvance(d);
		WebView wv = ma.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(wv);
		String url = sw.getLastLoadedUrl();
		// Only the prefix up to the rnd parameter is compared, because the rest of the query is
		// not fixed.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + d.port() + "/nobody/mlogin.htm?rnd="));
		// Fetching the URL directly shows that the device serves a page which asks the bridge for
		// mobile.js.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String page;
		try (InputStream in = c.getInputStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		assertEquals(200, c.getResponseCode());
		assertTrue(page, page.contains("demo.loadJs('mobile.js')"));

		sw.getWebViewClient().onPageStarted(wv, url, null);
		// When the page finishes, the app must inject a javascript: URL that sets the logged-in
		// user name and password.
		sw.getWebViewClient().onPageFinished(wv, url);
		String injected = sw.getLastLoadedUrl();
		assertTrue(injected, injected.startsWith("javascript:") && injected.contains("mobileUserName = \"super\";")
				&& injected.contains("mobilePassword = \"super1234\";"));

		call(bridge(sw), "loadJs", "mobile.js");
		AppHost.idle(100);
		String js = sw.getLastLoadedUrl();
		// The script arrives as Base64 after "setJsStr('", which is 10 characters long, and must
		// decode to the asset file exactly.
		String b64 = js.substring(js.indexOf("setJsStr('") + 10, js.indexOf("')"));
		try (InputStream in = ma.getAssets().open("advance/mobile.js")) {
			assertEquals(new String(in.readAllBytes(), "UTF-8"), new String(Base64.decode(b64, 0), "UTF-8"));
		}
		call(bridge(sw), "loadCss", "mobile.css");
		AppHost.idle(100);
		assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().startsWith("javascript:setTimeout(setCssStr('"));

		// The argument is "@"-separated, and a leading 3 followed by a new password must store
		// that password and close the screen.
		call(bridge(sw), "clickOnAndroid", "3@NewPass99");
		AppHost.idle(100);
		// In the stored record, index 2 holds the password and index 3 the address, as these
		// assertions read them.
		String[] rec = LiveMenu.record();
		assertEquals("NewPass99", rec[2]);
		assertEquals("127.0.0.1", rec[3]);
		assertTrue(ma.isFinishing());
	}

	@Test
	public void anotherSiteShownAfterTheDevicePageCannotChangeThePassword() throws Exception {
		MobileAdvance ma = openAdvance(AppHost.device("dvr"));
		ShadowWebView sw = deviceShown(ma);
		WebView wv = ma.findViewById(R.id.webview);
		sw.getWebViewClient().onPageFinished(wv, sw.getLastLoadedUrl());
		// a link on the device's page leads to another site, whose script calls the bridge
		sw.getWebViewClient().onPageStarted(wv, "http://example.org/", null);
		sw.getWebViewClient().onPageFinished(wv, "http://example.org/");
		call(bridge(sw), "clickOnAndroid", "3@Other1");
		AppHost.idle(100);
		assertEquals("super1234", LiveMenu.record()[2]);
		assertEquals("super1234", MobileAdvance.o.Password);
		assertFalse(ma.isFinishing());
	}

	@Test
	public void addressChangeRewritesStoredAddressOnlyForThisDevice() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		MobileAdvance ma = openAdvance(d);
		Object js = bridge(deviceShown(ma));
		call(js, "clickOnAndroid", "2@10.1.1.1@10.2.2.2");
		AppHost.idle(100);
		assertEquals("127.0.0.1", LiveMenu.record()[3]);
		assertFalse(MobileAdvance.isKeepAlive);

		ma = openAdvance(d);
		js = bridge(deviceShown(ma));
		// With this device's own address as the old value, the record takes the new address but
		// keeps the password and port, and o.URI joins the new address and port.
		call(js, "clickOnAndroid", "2@127.0.0.1@127.0.0.7");
		AppHost.idle(100);
		String[] rec = LiveMenu.record();
		assertEquals("127.0.0.7", rec[3]);
		assertEquals("super1234", rec[2]);
		assertEquals("" + d.port(), rec[4]);
		assertEquals("127.0.0.7:" + d.port(), MobileAdvance.o.URI);
	}

	@Test
	public void passwordChangeReachesTheReopenedLiveView() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		d.addUser("keeper", "keeper1234", "SUPERVISOR");
		LiveViewMobile first = LiveHost.open(d, "keeper", "keeper1234");
		// The first visit's login is awaited so that the cache is filled before the live view
		// closes.
		AppHost.await(() -> LiveMenu.loggedIn(first), 20000);
		LiveHost.close();
		// the second visit logs in from the cache that the first one left
		MobileAdvance ma = (MobileAdvance) LiveMenu.press(LiveHost.open(d, "keeper", "keeper1234"), R.id.rlSettings);
		LiveHost.close();
		// the device's page has set the new password
		d.addUser("keeper", "changed99", "SUPERVISOR");
		call(bridge(deviceShown(ma)), "clickOnAndroid", "3@changed99");
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// After the settings screen is destroyed on the main thread, the next activity must be a
		// live view that logs in with the new password and stays open.
		in.runOnMainSync(() -> in.callActivityOnDestroy(ma));
		Activity again = AppHost.follow(ma);
		assertTrue(again.getClass().getName(), again instanceof LiveViewMobile);
		assertTrue(AppHost.await(() -> LiveMenu.loggedIn(again), 20000));
		assertFalse(again.isFinishing());
	}
}
