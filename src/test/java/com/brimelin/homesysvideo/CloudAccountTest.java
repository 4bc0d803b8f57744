/*
 * Drives DeviceList, DeviceConfigEZ, CloudWizard, DeviceDetail and CloudBillingV3 against
 * AppHost's CloudServer to check cloud sign-in and sign-out, the account's address book, buddies,
 * billing and push-triggered sync. The helpers build on each other: signedInWith creates an
 * account and its devices on the server, and signIn launches the app past the first run, opens the
 * login page, plays the page's SetLoginStatus through the WebView bridge and comes back to
 * DeviceList with back. Robolectric's WebView runs no script, so pageVar, portal, buddyCgi and
 * bridge act for the page: they read what the app injected, fetch the server's pages and call the
 * Java bridge as the script would. The app does its work on background threads, so results are
 * polled with AppHost.await.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** Cloud sign-in and out and the address book that DeviceList keeps. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

	/**
	 * The cloud device's UUID used by most tests; tests that need more devices use neighbouring
	 * values.
	 */
	static final String CAM = "c0ffee00-0000-4000-8000-0000000000a1";

	/** The JavaScript bridge CloudWizard gives its page, called as the page would. */
	static void bridge(CloudWizard w, String method, Object... args) throws Exception {
		Object js = shadowOf((WebView) w.findViewById(R.id.webview)).getJavascriptInterface("android");
		Class<?>[] types = new Class<?>[args.length];
		// Parameter types come from the arguments: Integer maps to int and everything else to
		// String. With no arguments, as for setShareOn, the method without parameters is looked
		// up.
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof Integer ? int.class : String.class;
		js.getClass().getMethod(method, types).invoke(js, args);
	}

	/** A variable of the page as the app sets it once the page has loaded. */
	static String pageVar(CloudWizard w, String name) {
		WebView web = w.findViewById(R.id.webview);
		// Finishing the page by hand makes the app inject its variables, and they are read from
		// the last loaded URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/cloud/EaZy.htm");
		String js = shadowOf(web).getLastLoadedUrl();
		// Finds name=" and reads up to the next quote; for deviceTokenID="abc" the result is abc.
		int at = js.indexOf(name + "=\"") + name.length() + 2;
		return js.substring(at, js.indexOf('"', at));
	}

	/**
	 * The stand-in's page that the wizard shows in its WebView (which must be on screen): the page as
	 * loaded, then as its script asks for it with what the app injected (query).
	 */
	static String portal(CloudWizard w, String path, String query) throws Exception {
		WebView web = w.findViewById(R.id.webview);
		assertTrue(web.isShown());
		String url = shadowOf(web).getLastLoadedUrl();
		// The page must come from the local cloud's HTTPS port and carry a rnd query; path selects
		// which page.
		assertTrue(url, url.startsWith("https://127.0.0.1:" + AppHost.cloud().httpsPort() + path + "?rnd="));
		assertNotNull(PelmetraLib.GetHttpsResponse(url));
		// Keeps the URL up to and including the '?' and appends query, so the same page is fetched
		// again with the parameters the app's script would have sent.
		return PelmetraLib.GetHttpsResponse(url.substring(0, url.indexOf('?') + 1) + query);
	}

	/** Presses a button that must be on screen; the wizard it opens. */
	static CloudWizard press(Activity from, int button) {
		assertTrue(from.findViewById(button).isShown());
		from.findViewById(button).performClick();
		// follow builds whatever the click started; the cast fails if that is not a CloudWizard.
		return (CloudWizard) AppHost.follow(from);
	}

	/** A change that the buddy page's script sends to buddy.cgi; the status line of the answer. */
	static String buddyCgi(String query) throws Exception {
		// Only the first line of the reply is kept; for an accepted add_buddy it is "0".
		return PelmetraLib.GetHttpsResponse("https://127.0.0.1:" + AppHost.cloud().httpsPort() + "/cgi-bin/buddy.cgi?action=" + query).split("\n")[0];
	}

	/** Back from a finished screen to the one under it, as Android pauses the one and resumes the other. */
	static void back(Activity from, Activity to) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pause and resume run together on the main thread, so DeviceList's onResume runs as it
		// would when the screen above closes. The idle then lets the work it starts proceed.
		in.runOnMainSync(() -> {
			in.callActivityOnPause(from);
			in.callActivityOnResume(to);
		});
		AppHost.idle(300);
	}

	/** The login page of CloudWizard, as DeviceConfigEZ's sign-in button opens it from DeviceList. */
	static CloudWizard openSignIn(DeviceList list) {
		list.findViewById(R.id.btnCloudAccount).performClick();
		DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);
		ez.findViewById(R.id.btnEzLogin).performClick();
		return (CloudWizard) AppHost.follow(ez);
	}

	/** Signs in through DeviceConfigEZ and the login page of CloudWizard; returns the DeviceList. */
	static DeviceList signIn(String user, String password, String nickname) throws Exception {
		AppHost.pastFirstRun();
		DeviceList list = (DeviceList) AppHost.launch();
		DeviceList.DontKillProcess = true;
		CloudWizard w = openSignIn(list);
		// The keys here are lower case, while the nickname test sends capitalised keys, so both
		// spellings are tested.
		bridge(w, "SetLoginStatus", "Status=yes&account=" + user + "&password=" + password + "&nickname=" + nickname);
		AppHost.idle(200);
		// The wizard finishes itself once the status is accepted. Following it reaches a fresh
		// DeviceConfigEZ, which is closed to return to the list.
		assertTrue(w.isFinishing());
		DeviceConfigEZ again = (DeviceConfigEZ) AppHost.follow(w);
		again.finish();
		back(again, list);
		return list;
	}

	/** Account user (password pw-user, nickname user) owning the devices {uuid, name}..., signed in; the list once it shows them. */
	static DeviceList signedInWith(String user, String... uuidAndName) throws Exception {
		CloudServer cloud = AppHost.cloud();
		// The password is "pw-" plus the user and the nickname is the user. The last two numbers
		// are relay seconds and quota bytes, as the billing test reads back through relayTime and
		// quota.
		cloud.addAccount(user, "pw-" + user, user, 3600, 100000000);
		// Takes uuidAndName in pairs of uuid and name, so it needs an even count.
		for (int i = 0; i < uuidAndName.length; i += 2)
			cloud.addDevice(user, uuidAndName[i], uuidAndName[i + 1], "super", "super1234");
		DeviceList list = signIn(user, "pw-" + user, user);
		// The list counts as ready only when it holds one entry per pair: two pairs mean oo.length
		// 2.
		assertTrue(AppHost.await(() -> DeviceList.oo.length == uuidAndName.length / 2, 5000));
		return list;
	}

	@Test
	public void signInLoadsTheAccountsDevicesAndSignOutClearsThem() throws Exception {
		CloudServer cloud = AppHost.cloud();

		// a group with the cloud device
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		// Puts the cloud UUID in local group 1 before sign-in, so the group's childNo shows
		// whether sign-out takes it out again.
		db.AddMain(1, "Yard", 0);
		db.AddSub(1, 0, CAM, 1, 0);
		db.closeDB();

		DeviceList list = signedInWith("ann", CAM, "Porch");
		assertTrue(DeviceList.oo[0].IsCloud);
		assertEquals(CAM, DeviceList.oo[0].co.uuid);
		assertTrue(AppHost.screenText(list).contains("Porch"));
		assertEquals(1, DeviceList.moo[0].childNo);

		list.findViewById(R.id.btnCloudAccount).performClick();
		DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);
		assertTrue(AppHost.screenText(ez).contains("ann"));
		assertTrue(ez.findViewById(R.id.btnBuy).isShown());
		// When signed in, the same button signs out; the server must then list this phone's push
		// token as unlinked for the account.
		ez.findViewById(R.id.btnEzLogin).performClick();
		String token = PelmetraLib.GetPushTokenId(ez);
		assertTrue(AppHost.await(() -> cloud.unlinkedTokens("ann").contains(token), 5000));
		AppHost.idle(200);
		// After sign-out, neither the account-info button nor the buddy button may still be shown.
		assertFalse(ez.findViewById(R.id.btnAccInfo).isShown() || ez.findViewById(R.id.btnBuddy).isShown());
		ez.finish();
		back(ez, list);
		// After returning, the list has dropped the cloud device and group Yard counts none, so
		// sign-out also clears local group membership.
		assertEquals(0, DeviceList.oo.length);
		db = new MultiDevDB(list);
		MultiDevItemOO yard = new MultiDevItemOO();
		yard.id = 1;
		assertEquals(0, db.QuerySub(yard).childNo);
		db.closeDB();
		assertFalse(AppHost.screenText(list).contains("Porch"));
	}

	@Test
	public void signInLinksThePhoneAndShowsTheNicknameAndSignOutUnlinksIt() throws Exception {
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("gil", "pw-gil", "Gil at home", 3600, 100000000);
		AppHost.pastFirstRun();
		DeviceList list = (DeviceList) AppHost.launch();
		DeviceList.DontKillProcess = true;
		CloudWizard w = openSignIn(list);

		// the page's sign-in with the push token the app gave it, then the nickname the cloud answered
		String token = pageVar(w, "deviceTokenID");
		// Sends the link request the page would send, to the address AppHost set for the payment
		// host, using the token the app injected into the page.
		String reply = PelmetraLib.GetHttpsResponse("https://" + System.getProperty("payment.cloud.example")
				+ "/cgi-bin/pay.cgi?action=link_phone&account_id=gil&password=pw-gil&phone_token_id=" + token);
		assertTrue(cloud.phoneLinked("gil", token));
		// The nickname from the server's reply goes back through the bridge, so DeviceConfigEZ can
		// show "Gil at home".
		bridge(w, "SetLoginStatus", "Status=yes&Account=gil&Password=pw-gil&Nickname=" + PelmetraLib.getCgiVal(reply, "nickname="));
		AppHost.idle(200);
		DeviceConfigEZ again = (DeviceConfigEZ) AppHost.follow(w);
		assertTrue(AppHost.screenText(again).contains("Gil at home"));

		again.findViewById(R.id.btnEzLogin).performClick();
		// Sign-out must unlink this token on the server.
		assertTrue(AppHost.await(() -> !cloud.phoneLinked("gil", token), 5000));
	}

	@Test
	public void anAccountWithAPlusInItsNameSignsOut() throws Exception {
		CloudServer cloud = AppHost.cloud();
		// A + in the account name and a quote and a backslash in the password: the page must
		// receive them escaped, and sign-out must still reach the server.
		cloud.addAccount("ned+1@x.org", "pw\"ned\\1", "Ned", 3600, 100000000);
		DeviceList list = signIn("ned+1@x.org", "pw\"ned\\1", "Ned");
		list.findViewById(R.id.btnCloudAccount).performClick();
		DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);
		// the account centre's page gets the password's quote and backslash escaped in its string
		CloudWizard acc = press(ez, R.id.btnAccInfo);
		WebView web = acc.findViewById(R.id.webview);
		// Simulates the page load so the app injects its variables into the account-centre page.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The quote is expected as \" and the backslash as \\ inside the JavaScript string.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("mobilePassword=\"pw\\\"ned\\\\1\";"));
		acc.finish();
		Button signOut = ez.findViewById(R.id.btnEzLogin);
		signOut.performClick();
		// Waits for the button to be enabled again before checking the result.
		assertTrue(AppHost.await(signOut::isEnabled, 5000));
		// After a successful sign-out the stored status is logout; the refused case below expects
		// logined.
		assertEquals("logout", AppHost.prefs().getString("CLOUD_LOGIN_STATUS", ""));
		assertTrue(cloud.unlinkedTokens("ned+1@x.org").contains(PelmetraLib.GetPushTokenId(ez)));
	}

	@Test
	public void renamingACloudDeviceTheCloudRefusesKeepsTheScreenOpen() throws Exception {
		CloudServer cloud = AppHost.cloud();
		DeviceList list = signedInWith("uma", CAM, "Hall");
		list.findViewById(R.id.btnEditDevice).performClick();
		list.gotoDeviceDetailForm(0);
		DeviceDetail detail = (DeviceDetail) AppHost.follow(list);
		// the account's password changed on the server meanwhile: the address-book update is refused
		cloud.addAccount("uma", "pw-changed", "uma", 3600, 100000000);
		DeviceScreens.type(detail, R.id.devtitle_edit, "Shed");
		detail.findViewById(R.id.btnSave).performClick();
		// Either outcome ends the wait, and the next lines tell which one happened; the toast goes
		// into the failure message.
		assertTrue(AppHost.await(() -> detail.isFinishing() || DeviceScreens.toast().equals("Authentication failed"), 5000));
		// The extra idle catches a close that would come after the toast.
		AppHost.idle(300);
		assertFalse("closed, saying " + DeviceScreens.toast(), detail.isFinishing());
		assertEquals("Authentication failed", DeviceScreens.toast());
	}

	@Test
	public void deletingACloudDeviceRemovesItFromTheAccount() throws Exception {
		CloudServer cloud = AppHost.cloud();
		DeviceList list = signedInWith("bob", CAM, "Garage");

		list.findViewById(R.id.btnEditDevice).performClick();
		list.deleteDeviceList(0);
		// Confirms the delete dialog; the device must then leave the account on the server and,
		// after that, the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> cloud.device("bob", CAM) == null, 5000));
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 0, 5000));
	}

	@Test
	public void buyingQuotaGoesToBillingWhichAnswersUnpaidAndTheQuotaStays() throws Exception {
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("dan", "pw-dan", "Dan", 600, 5000);
		DeviceList list = signIn("dan", "pw-dan", "Dan");
		list.findViewById(R.id.btnCloudAccount).performClick();
		DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);

		CloudWizard buy = press(ez, R.id.btnBuy);
		// The payment page must call the bridge's SetProductInfo and ProductStatus.
		String page = portal(buy, "/web/payment/index.htm", "rnd=0");
		assertTrue(page, page.contains("android.SetProductInfo(") && page.contains("android.ProductStatus("));
		// the page's Buy of a product that the app named (SetProductInfo)
		String product = "android_50_giga_bytes_data_transfer_homesysvideo_lite";
		// Semicolon-separated fields, as the page's Buy would send them for the product the app
		// named.
		bridge(buy, "ProductStatus", "ProductID=" + product + ";ProductName=50 GB;ProductPrice=US$19.99");
		AppHost.idle(200);
		assertTrue(buy.isFinishing());
		Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CloudBillingV3.class.getName(), purchase.getComponent().getClassName());
		assertEquals(product, purchase.getStringExtra("billing_product_id"));
		// Started by hand from the captured Intent, whose extras were checked first.
		CloudBillingV3 billing = AppHost.start(purchase);
		assertTrue(billing.isFinishing());
		// Billing finishes with RESULT_CANCELED, so the quota of 5000 and the relay time of 600
		// set by addAccount must not change.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
		AppHost.idle(300);
		assertEquals(5000, cloud.quota("dan"));
		assertEquals(600, cloud.relayTime("dan"));
	}

	@Test
	public void theAccountCentreAndTheBuddyPageShowTheAccountOnTheServer() throws Exception {
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("gil", "pw-gil", "Gil", 3600, 100000000);
		DeviceList list = signedInWith("hal", CAM, "Den");
		// gil becomes hal's buddy for CAM, so the buddy page lists gil.
		cloud.addBuddy("gil", "hal", CAM);
		// 600 s of relay time, which the page shows as 0:10:00, and 5000 bytes of data transfer.
		cloud.setRelay("hal", 600, 5000);
		list.findViewById(R.id.btnCloudAccount).performClick();
		DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);

		CloudWizard acc = press(ez, R.id.btnAccInfo);
		// The query is the one the account centre's script would build for hal, with the uuid
		// undefined in account mode.
		String page = portal(acc, "/web/payment/indexAccCenter.htm", "account_id=hal&password=pw-hal&uuid=undefined&mode=account");
		assertTrue(page, page.contains("Relay time left: 0:10:00") && page.contains("Data transfer left: 5000 bytes"));
		acc.finish();

		page = portal(press(ez, R.id.btnBuddy), "/web/buddy/index.htm", "account_id=hal&password=pw-hal&uuid=null&mode=account");
		// The buddy page shows the device name Den with sharing off and gil as its buddy.
		assertTrue(page, page.contains("<b>Den</b>, sharing off, buddies:</p><p>gil <button"));
	}

	@Test
	public void theBuddySwitchSharesTheDeviceAndTheBuddyPageAddsABuddy() throws Exception {
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("fox", "pw-fox", "Fox", 3600, 100000000);
		DeviceList list = signedInWith("eve", CAM, "Hall");

		list.findViewById(R.id.btnEditDevice).performClick();
		list.gotoDeviceDetailForm(0);
		DeviceDetail detail = (DeviceDetail) AppHost.follow(list);
		ToggleButton share = detail.findViewById(R.id.tbBuddyShare);
		assertFalse(share.isChecked());
		share.performClick();
		// The switch sets the device's buddy_can_connect flag on the server to "1" before the
		// button shows it checked.
		assertTrue(AppHost.await(() -> "1".equals(cloud.buddyCanConnect("eve", CAM)), 5000));
		AppHost.idle(200);
		assertTrue(share.isChecked());
		// no buddy yet: the page to add one opens for this device
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started wizard runs in owner_add_buddy mode for CAM.
		assertEquals("owner_add_buddy", add.getStringExtra("cloud_buddy_key"));
		assertEquals(CAM, add.getStringExtra("cloud_uuid"));

		CloudWizard w = AppHost.start(add);
		String page = portal(w, "/web/buddy/index.htm", "account_id=eve&password=pw-eve&uuid=" + CAM + "&mode=owner");
		assertTrue(page, page.contains("<b>Hall</b>, sharing on") && page.contains("change('add_buddy&UUID=" + CAM));
		// the page's Add
		assertEquals("0", buddyCgi("add_buddy&UUID=" + CAM + "&buddy_id=fox&account_id=eve&password=pw-eve"));
		// After the server accepted the add (status "0"), the page calls setShareOn and then Sync.
		// The wizard closes, DeviceDetail.RenewShareOnFlag is set, fox sees CAM as a buddy device,
		// and eve's device counts one buddy.
		bridge(w, "setShareOn");
		bridge(w, "setWebAction", "action=Sync");
		AppHost.idle(200);
		assertTrue(w.isFinishing());
		assertTrue(DeviceDetail.RenewShareOnFlag);
		assertTrue(cloud.device("fox", CAM).buddy);
		assertEquals("1", cloud.device("eve", CAM).buddyCount);
	}

	@Test
	public void withHttpPushAndNoTokenSignInIsRefused() throws Exception {
		AppHost.pastFirstRun();
		DeviceList list = (DeviceList) AppHost.launch();
		DeviceList.DontKillProcess = true;
		// HTTP push mode with no stored token: the sign-in button must refuse.
		DeviceList.HttpPushFlag = true;
		EagleEyes.PrefTokenID = null;
		try {
			list.findViewById(R.id.btnCloudAccount).performClick();
			DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);
			ez.findViewById(R.id.btnEzLogin).performClick();
			// The screen finishes and starts a new DeviceConfigEZ, the status never becomes
			// logining, and the no-token toast is shown.
			assertTrue(ez.isFinishing());
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(DeviceConfigEZ.class.getName(), next.getComponent().getClassName());
			assertNotEquals("logining", AppHost.prefs().getString("CLOUD_LOGIN_STATUS", ""));
			assertEquals(ez.getString(R.string.push_server_no_token), ShadowToast.getTextOfLatestToast());
		} finally {
			// The static flag is reset so that later tests in the same JVM run without HTTP push.
			DeviceList.HttpPushFlag = false;
		}
	}

	@Test
	public void draggingACloudDeviceUpChangesTheAccountsOrder() throws Exception {
		CloudServer cloud = AppHost.cloud();
		// Attic is the first device and Cellar the second, as the next assertion confirms.
		String attic = "c0ffee00-0000-4000-8000-0000000000a7", cellar = "c0ffee00-0000-4000-8000-0000000000a8";
		DeviceList list = signedInWith("ned", attic, "Attic", cellar, "Cellar");
		assertEquals("Attic", DeviceList.oo[0].Title);

		list.findViewById(R.id.btnEditDevice).performClick();
		AppHost.idle(300);
		DeviceListMoveView drag = list.dragListView;
		View from = drag.getChildAt(2), to = drag.getChildAt(1);
		// Every event uses the same x, 4 px inside the dragged row's right edge.
		float x = from.getRight() - 4;
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2, 0));
		// Moves upwards in 10 px steps from the lower row's top to the upper row's top; the UP
		// event lands 2 px below the upper row's top.
		for (int y = from.getTop(); y > to.getTop(); y -= 10)
			drag.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to.getTop() + 2, 0));
		// After the second press of the edit button, the server must order Cellar 1 and Attic 2,
		// and the list must show Cellar first.
		list.findViewById(R.id.btnEditDevice).performClick();

		assertTrue(AppHost.await(() -> cloud.device("ned", cellar).order == 1 && cloud.device("ned", attic).order == 2, 5000));
		assertTrue(AppHost.await(() -> "Cellar".equals(DeviceList.oo[0].Title), 5000));
	}

	@Test
	public void aCloudSyncPushBringsTheDeviceAddedToTheAccountMeanwhile() throws Exception {
		CloudServer cloud = AppHost.cloud();
		DeviceList list = signedInWith("pia", CAM, "Porch");

		// This device is added on the server only, after the list has loaded its two-entry book.
		cloud.addDevice("pia", "c0ffee00-0000-4000-8000-0000000000a9", "Pool", "super", "super1234");
		// what the push service sets when a cloud-sync message comes while the list runs
		DeviceList.PushToRefresh = true;
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming the same list, with PushToRefresh set, must reload the book and
		// show Pool.
		in.runOnMainSync(() -> {
			in.callActivityOnPause(list);
			in.callActivityOnResume(list);
		});
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 2, 5000));
		assertTrue(AppHost.screenText(list).contains("Pool"));
	}

	@Test
	public void whenTheServerRefusesTheSignOutTheAccountStaysSignedIn() throws Exception {
		CloudServer cloud = AppHost.cloud();
		// an account the cloud does not know: neither the address book nor the sign-out goes through
		DeviceList list = signIn("quinn", "pw-quinn", "Quinn");
		list.findViewById(R.id.btnCloudAccount).performClick();
		DeviceConfigEZ ez = (DeviceConfigEZ) AppHost.follow(list);
		Button signOut = ez.findViewById(R.id.btnEzLogin);
		assertEquals(ez.getString(R.string.cloud_signOutBtn), signOut.getText().toString());
		// The server refuses this sign-out: the button keeps its sign-out label, the status stays
		// logined and the buy details stay visible.
		signOut.performClick();
		assertTrue(AppHost.await(signOut::isEnabled, 5000));
		assertEquals(ez.getString(R.string.cloud_signOutBtn), signOut.getText().toString());
		assertEquals("logined", AppHost.prefs().getString("CLOUD_LOGIN_STATUS", ""));
		assertEquals(View.VISIBLE, ez.findViewById(R.id.llBuyDetails).getVisibility());
	}
}
