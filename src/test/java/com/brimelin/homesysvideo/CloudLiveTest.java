package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import com.pelmetra.NATT.NATTJNILib;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

/** Cloud and QR/UUID devices: live video through NATTJNILib and the NAT server. */
@RunWith(RobolectricTestRunner.class)
public class CloudLiveTest {

	static final String CAM = "c0ffee00-0000-4000-8000-0000000000c3", QR = "c0ffee00-0000-4000-8000-0000000000d4",
			SHARED = "c0ffee00-0000-4000-8000-0000000000e5", UNSHARED = "c0ffee00-0000-4000-8000-0000000000e6",
			DOCK = "c0ffee00-0000-4000-8000-0000000000f7", STORE = "c0ffee00-0000-4000-8000-0000000000f8";

	/** The relays a test leaves open would report their transfer info into the next test's live view. */
	@After
	public void closeRelays() {
		for (String uuid : new String[] { CAM, QR, SHARED, UNSHARED, DOCK, STORE })
			NATTJNILib.getInstance(RuntimeEnvironment.getApplication()).closeNATSocketForHostName(uuid);
	}

	/** The pixels the live view shows now, null while it shows no picture. */
	static int[] picture(Activity live) {
		try {
			return pictureOf(live);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int[] pictureOf(Activity live) throws ReflectiveOperationException {
		java.lang.reflect.Field f = LiveViewMobileUI.class.getDeclaredField("ivMyLiveView");
		f.setAccessible(true);
		Drawable d = ((ImageView) f.get(live)).getDrawable();
		if (!(d instanceof BitmapDrawable))
			return null;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	/** True when the live view shows a moving picture: two looks a second apart differ. */
	static boolean showsLiveVideo(Activity live) throws Exception {
		int[] a = picture(live);
		AppHost.idle(1200);
		int[] b = picture(live);
		return a != null && b != null && !Arrays.equals(a, b);
	}

	/** True once the live view counts the relay time the NAT server reports (its poll runs). */
	static boolean countsRelayTime(Activity live) {
		try {
			java.lang.reflect.Field f = LiveViewMobile.class.getDeclaredField("mLive");
			f.setAccessible(true);
			return !"--:--".equals(((LiveViewMobile_Live) f.get(live)).CloudRemainTime);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps device i of the list: its live view, once that shows a picture. */
	static Activity open(DeviceList list, int i) {
		list.contentTouchDown(i);
		list.contentTouchUp();
		Activity live = AppHost.follow(list);
		assertTrue(AppHost.await(() -> picture(live) != null, 15000));
		return live;
	}

	/** The one device of a cloud account, the IP camera stand-in behind the NAT server: its live view. */
	static Activity cloudLive(String user, String uuid) throws Exception {
		AppHost.cloud().mapDevice(uuid, AppHost.device("ipcam").port());
		return open(CloudAccountTest.signedInWith(user, uuid, "Cam of " + user), 0);
	}

	/** Leaves the live view with Back, as Android then pauses, stops and destroys it. */
	static void leave(Activity live) {
		live.onBackPressed();
		destroy(live);
	}

	/** Destroys a live view that has finished, and waits until its logout is over (the next one must not meet it). */
	static void destroy(Activity live) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.runOnMainSync(() -> {
			in.callActivityOnPause(live);
			in.callActivityOnStop(live);
			in.callActivityOnDestroy(live);
		});
		assertTrue(AppHost.await(() -> !LiveViewMobile.LivingFlag, 10000));
	}

	@Test
	public void aCloudDeviceShowsLiveVideoThroughNatAndBuyWhenTheQuotaRunsOut() throws Exception {
		CloudServer cloud = AppHost.cloud();
		Activity live = cloudLive("gus", CAM);
		assertTrue(showsLiveVideo(live));
		assertTrue(cloud.quota("gus") < 100000000);
		assertTrue(AppHost.await(() -> countsRelayTime(live), 5000));

		View buy = live.findViewById(R.id.btnBuy);
		assertNotEquals(View.VISIBLE, buy.getVisibility());
		cloud.setRelay("gus", 3600, 0);
		assertTrue(AppHost.await(() -> buy.getVisibility() == View.VISIBLE, 5000));
		buy.performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeviceConfigEZ.class.getName(), next.getComponent().getClassName());
		leave(live);
	}

	/** Starts the Activity that from asked a result of, runs it, and hands its result back to from. */
	static Activity forResult(Activity from) {
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity a = AppHost.start(request);
		AppHost.idle(200);
		if (!a.isFinishing())
			forResult(a);
		shadowOf(from).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		AppHost.idle(200);
		return a;
	}

	@Test
	public void aQRCodeDeviceIsAddedByItsUuidAndShowsLiveVideoThroughNat() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		CloudServer cloud = AppHost.cloud();
		String uuid = QR;
		cloud.mapDevice(uuid, cam.port());
		File qr = new File("target/qr-device.png");
		try (FileOutputStream out = new FileOutputStream(qr)) {
			PelmetraLib.EncodeAsBitmap("MAC=" + cam.mac().replace(":", "") + "&UUID=" + uuid + "&Port=80")
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("zxing.scan.image", qr.getAbsolutePath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		AppHost.pastFirstRun();
		DeviceList list = (DeviceList) AppHost.launch();
		DeviceList.DontKillProcess = true;
		list.findViewById(R.id.btnAddQRCode).performClick();
		DeviceDetail detail = AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		forResult(detail);
		assertEquals(uuid, ((EditText) detail.findViewById(R.id.ip_edit)).getText().toString());
		((EditText) detail.findViewById(R.id.username_edit)).setText("admin");
		((EditText) detail.findViewById(R.id.password_edit)).setText("admin");
		// the first Save finds the device through the NAT server and reads its type; the next one stores it
		View save = detail.findViewById(R.id.btnSave);
		save.performClick();
		assertTrue(AppHost.await(() -> save.isEnabled() && AppHost.screenText(detail).contains("IPCAM"), 20000));
		save.performClick();
		assertTrue(AppHost.await(detail::isFinishing, 5000));
		CloudAccountTest.back(detail, list);
		assertEquals(1, DeviceList.oo.length);
		assertTrue(DeviceList.oo[0].IsQRCode);

		Activity live = open(list, 0);
		assertTrue(showsLiveVideo(live));
		leave(live);
	}

	@Test
	public void aBuddyLogsInWithTheDeviceAccountTheCloudHandsOutOnlyWhileTheDeviceIsShared() throws Exception {
		DeviceServer cam = AppHost.device("ipcam");
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("jo", "pw-jo", "Jo", 3600, 100000000);
		cloud.addAccount("kim", "pw-kim", "Kim", 3600, 100000000);
		cloud.addDevice("jo", SHARED, "Barn", "super", "super1234").buddyCanConn = "1";
		cloud.addDevice("jo", UNSHARED, "Loft", "super", "super1234");
		cloud.addBuddy("kim", "jo", SHARED);
		cloud.addBuddy("kim", "jo", UNSHARED);
		cloud.mapDevice(SHARED, cam.port());
		cloud.mapDevice(UNSHARED, cam.port());
		DeviceList list = CloudAccountTest.signIn("kim", "pw-kim", "Kim");
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 2, 5000));
		assertEquals("", DeviceList.oo[0].Password);

		Activity live = open(list, 0);
		assertTrue(showsLiveVideo(live));
		leave(live);

		list.contentTouchDown(1);
		list.contentTouchUp();
		Activity refused = AppHost.follow(list);
		assertTrue(AppHost.await(refused::isFinishing, 15000));
		assertEquals(refused.getString(R.string.errCurrNotShare), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whenTheRelayTimeIsUpTheLineDropsAndTheLiveViewSaysSo() throws Exception {
		CloudServer cloud = AppHost.cloud();
		String uuid = DOCK;
		Activity live = cloudLive("max", uuid);
		assertTrue(AppHost.await(() -> countsRelayTime(live), 5000));

		cloud.setRelay("max", 0, 100000000);
		assertTrue(AppHost.await(() -> uuid.equals(DeviceList.nattLineDrop), 8000));
		assertTrue(AppHost.await(() -> ShadowToast.showedToast(live.getString(R.string.timesup)), 5000));
		leave(live);
	}

	@Test
	public void aCloudDevicesEventListComesThroughItsOwnNatRelay() throws Exception {
		CloudServer cloud = AppHost.cloud();
		Activity live = cloudLive("ola", STORE);
		// playback opens once the live view has enabled it
		assertTrue(AppHost.await(() -> live.findViewById(R.id.rlPlayback).performClick()
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		destroy(live);
		com.pelmetra.playback.PlaybackCalendar cal = AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppHost.idle(1000);
		cal.GoToPlaybackList(null);
		Activity events = AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(events instanceof PlaybackList);
		ViewGroup rows = events.findViewById(R.id.llContentList);
		assertTrue(AppHost.await(() -> {
			int n = 0;
			for (int i = 0; i < rows.getChildCount(); i++)
				if (rows.getChildAt(i).findViewById(R.id.tvListTitle1) != null)
					n++;
			return n == 16;
		}, 10000));
		events.finish();
	}
}
