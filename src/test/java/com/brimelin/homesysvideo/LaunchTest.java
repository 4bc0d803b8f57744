/*
 * Runs the app's start-up path under Robolectric and checks where it routes and what it leaves
 * behind. The start activity leads to the device list, the agreement, the privacy policy or the TV
 * screen, and each path sets preferences and static flags. The @Before step resets those shared
 * settings and statics, so each test starts as a fresh launch. clock advances the main looper past
 * the start screen's timed steps, and launchTv switches the UI mode to television before building
 * the start activity. Tests then follow started activities with AppHost.follow and check
 * preferences, push flags and layout.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start-up jobs: launch and routing, TV launch, agreement, privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void firstStartInProcess() {
		AppHost.settings();
		// Static fields keep their values between tests in one process, so each is set back to its
		// first-launch value.
		EagleEyes.showInitImage = true;
		EagleEyes.DevRegisterID = null;
		DeviceList.HD_MODE = false;
		DeviceList.DontKillProcess = true;
	}

	private static void clock(long ms) {
		// idleFor runs every task posted to the main looper that falls due within the given time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static LiveOO cachedDevice() {
		LiveOO o = new LiveOO();
		// The MAC and IP identify the cached entry; the same values are used to look it up again.
		o.MAC = "00:0E:53:00:00:01";
		o.IP = "127.0.0.1";
		return o;
	}

	/** Launches on a TV, whose start screen waits 2.2 s. */
	private static Activity launchTv() {
		// The UI mode has to be television before the start activity is built, since that is where
		// the route is chosen.
		shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
				.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		AppHost.settings();
		Activity a = AppHost.follow(Robolectric.buildActivity(EagleEyes.class).setup().get());
		// 2300 ms clears the start screen's wait with 100 ms to spare, before following to the
		// next screen.
		clock(2300);
		return AppHost.follow(a);
	}

	// splash, the one-time reset of cached login info, FCM token, DeviceList in phone mode
	@Test
	public void launchShowsSplashResetsLoginCacheAndOpensDeviceListWithToken() {
		AppHost.pastFirstRun();
		LiveCacheInfo.SetCacheInfo(app, cachedDevice());
		Activity splash = Robolectric.buildActivity(EagleEyes.class).setup().get();
		clock(1400);
		// At 1400 ms nothing has been started yet, but the cache reset has already run.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
		assertNull("login cache reset", LiveCacheInfo.GetCacheInfo(app, cachedDevice(), false));
		// Another 200 ms, 1600 ms in all, lets the start screen move on.
		clock(200);
		Activity a = AppHost.follow(splash);
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
		assertFalse(DeviceList.HD_MODE);
		assertNull("phone layout", a.findViewById(R.id.HdLiveBox));
		// The stored registration id must be the token the push library hands out.
		String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		assertEquals(token, Push_Prefs.get(app).getString("deviceRegistrationID", null));
		assertTrue(DeviceList.PushNotifySupportFlag);
		assertFalse(DeviceList.HttpPushFlag);
	}

	// the reset runs once: login info cached after it stays on the next launch
	@Test
	public void loginCacheResetRunsOnlyOnce() {
		AppHost.pastFirstRun();
		AppHost.launch();
		LiveCacheInfo.SetCacheInfo(app, cachedDevice());
		// The first launch runs the reset. The second one must leave the newly cached entry in
		// place.
		AppHost.launch();
		assertNotNull(LiveCacheInfo.GetCacheInfo(app, cachedDevice(), false));
	}

	// zh-Hans locale: HTTP push service started, DeviceList opens
	@Test
	@Config(qualifiers = "zh-rCN")
	public void simplifiedChineseLaunchStartsHttpPushService() {
		AppHost.pastFirstRun();
		Activity a = AppHost.launch();
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
		// The started service is taken from the application's queue of started services.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals(Push_HttpService.class.getName(), service.getComponent().getClassName());
		assertTrue(DeviceList.HttpPushFlag);
	}

	// a tablet gets HD mode: DeviceList hosts the HD live view
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletLaunchOpensDeviceListInHdMode() {
		AppHost.pastFirstRun();
		Activity a = AppHost.launch();
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
		assertTrue(DeviceList.HD_MODE);
		assertNotNull(a.findViewById(R.id.HdLiveBox));
		assertNotNull(((DeviceList) a).mHd);
	}

	// on a TV EagleEyesTV runs in HD mode and asks for the privacy policy before DeviceList
	@Test
	public void tvLaunchAsksPrivacyPolicyInHdMode() {
		AppHost.pastFirstRun();
		Activity a = launchTv();
		assertTrue(a.getClass().getName(), a instanceof EagleEyesPrivacyPolicy);
		assertTrue(DeviceList.HD_MODE);
		// With consent stored, the second TV launch skips the policy and reaches the device list.
		AppHost.prefs().edit().putString("EAGLEEYES_PRIVACY_POLICY", "YES").commit();
		a = launchTv();
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
		assertNotNull(Push_Prefs.get(app).getString("deviceRegistrationID", null));
	}

	// no token (no network): a dialog, then DeviceList without push
	@Test
	public void tvLaunchWithoutTokenShowsDialogThenDeviceListWithoutPush() {
		AppHost.pastFirstRun();
		AppHost.prefs().edit().putString("EAGLEEYES_PRIVACY_POLICY", "YES").commit();
		// Clearing the active network makes the launch run without a token.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity tv = launchTv();
		assertTrue(tv.getClass().getName(), tv instanceof EagleEyesTV);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog lets the start go on without push.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		Activity a = AppHost.follow(tv);
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
		assertFalse(DeviceList.PushNotifySupportFlag);
		assertNull(Push_Prefs.get(app).getString("deviceRegistrationID", null));
	}

	// first run: the agreement page in the phone's language; Agree stores it and the start goes on
	@Test
	@Config(qualifiers = "fr")
	public void agreementInPhoneLanguageAgreeGoesOnToDeviceList() throws Exception {
		// Only the wizard key is set, not the agreement, so the agreement page comes first.
		AppHost.prefs().edit().putString("LIVE_WIZARD_V152", "got").commit();
		Activity a = AppHost.launch();
		assertTrue(a.getClass().getName(), a instanceof EagleEyesAgreement);
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/agreement_fr.html", url);
		// Opening the asset proves the French page exists; open throws if it does not.
		app.getAssets().open(url.substring("file:///android_asset/".length())).close();
		a.findViewById(R.id.btnAgree).performClick();
		assertEquals("YES", AppHost.prefs().getString("EAGLEEYES_AGREEMENT", null));
		assertTrue(a.isFinishing());
		a = AppHost.follow(a);
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
	}

	// Cancel leaves without agreeing and starts nothing
	@Test
	public void agreementCancelLeaves() {
		// Without pastFirstRun the agreement is still unset, so it is shown.
		Activity a = AppHost.launch();
		assertTrue(a.getClass().getName(), a instanceof EagleEyesAgreement);
		a.findViewById(R.id.btnCancel).performClick();
		assertTrue(a.isFinishing());
		// Cancel must start nothing and store no agreement.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(AppHost.prefs().getString("EAGLEEYES_AGREEMENT", null));
	}

	// the policy page's checkbox (JavaScript) enables Agree, which stores the consent; the TV start goes on
	@Test
	public void privacyPolicyAcceptedByPageAndAgree() throws Exception {
		AppHost.pastFirstRun();
		Activity a = launchTv();
		assertTrue(a.getClass().getName(), a instanceof EagleEyesPrivacyPolicy);
		WebView web = a.findViewById(R.id.webview);
		assertEquals("file:///android_asset/help/policy.html", shadowOf(web).getLastLoadedUrl());
		View agree = a.findViewById(R.id.btnAgree);
		assertFalse(agree.isEnabled());
		Object js = shadowOf(web).getJavascriptInterface("android");
		// Calls the page's bridge method by reflection, as the page's script would.
		js.getClass().getMethod("SetCheckAgree", boolean.class).invoke(js, true);
		// Idles so any change posted to the main thread is applied before Agree is checked.
		AppHost.idle(100);
		assertTrue(agree.isEnabled());
		js.getClass().getMethod("SetCheckAgree", boolean.class).invoke(js, false);
		AppHost.idle(100);
		assertFalse("unchecking disables Agree again", agree.isEnabled());
		js.getClass().getMethod("SetCheckAgree", boolean.class).invoke(js, true);
		AppHost.idle(100);
		agree.performClick();
		assertEquals("YES", AppHost.prefs().getString("EAGLEEYES_PRIVACY_POLICY", null));
		a = AppHost.follow(a);
		assertTrue(a.getClass().getName(), a instanceof DeviceList);
	}
}
