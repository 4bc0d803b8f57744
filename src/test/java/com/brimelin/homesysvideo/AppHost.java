package com.brimelin.homesysvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;
import standin.push.PushServer;

/**
 * The host's part, shared by the tests and the start command: the stand-ins on loopback, the
 * settings that point the app's fixed addresses at them, and following the Activities the app
 * starts, as Android would. All behaviour stays in the app's own classes.
 */
public class AppHost {

	private static final Map<String, DeviceServer> devices = new HashMap<>();
	private static CloudServer cloud;
	private static PushServer push;

	/** A running stand-in device of this kind, one per kind and JVM. */
	public static synchronized DeviceServer device(String kind) throws Exception {
		DeviceServer d = devices.get(kind);
		if (d == null) {
			d = DeviceServer.start(kind, 0);
			devices.put(kind, d);
		}
		return d;
	}

	/** The stand-in cloud and NAT server, with every cloud and NAT address of the code pointed at it. */
	public static synchronized CloudServer cloud() throws Exception {
		if (cloud == null) {
			cloud = new CloudServer();
			cloud.start(0, 0);
			for (String h : new String[] {"payment.cloud.example", "cloud-service.example", "payment.cloud-service.example",
					"account-service.example", "payment.example", "billing.vendor.example", "payment.service.example",
					"payment.eagleeyes.tw"})
				System.setProperty(h, "127.0.0.1:" + cloud.httpsPort());
			for (String h : new String[] {"global.natt.example", "global.natt-server.example", "natt-server.example",
					"relay.example", "natt.vendor.example", "global.eagleeyes.tw"})
				System.setProperty(h, "127.0.0.1:" + cloud.natPort());
		}
		return cloud;
	}

	/** A fresh stand-in push server (the one before stops), with every push address of the code pointed at it. */
	public static synchronized PushServer push() throws Exception {
		if (push != null)
			push.stop();
		push = PushServer.start(0, 0);
		for (String h : new String[] {"notify.pushhost.example", "logserver.example", "smslog.example", "sms.pushserver.example"})
			System.setProperty(h, "127.0.0.1:" + push.httpPort());
		for (String h : new String[] {"relay.pushnet.example", "relay1.pushnet.example", "relay9.pushnet.example",
				"relay3.pushnet.example", "relay10.pushnet.example", "relay5.pushnet.example"})
			System.setProperty(h, "127.0.0.1:" + push.tlsPort());
		return push;
	}

	/** Settings every run needs: the LAN search stays on this machine, and shared storage is mounted, as a phone has it. */
	public static void settings() {
		System.setProperty("255.255.255.255", "127.0.0.1");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
	}

	/**
	 * A user who has been through the first run: agreement accepted, live tutorial seen, and the
	 * software decoder chosen in the app settings (Robolectric's MediaCodec draws nothing).
	 */
	public static void pastFirstRun() {
		prefs().edit().putString("EAGLEEYES_AGREEMENT", "YES").putString("LIVE_WIZARD_V152", "got")
				.putString("HARDWARE_DECODE_FLAG", "false").commit();
	}

	/** Starts the launcher Activity and follows the Activities it starts until one stays. */
	public static Activity launch() {
		settings();
		Activity a = Robolectric.buildActivity(EagleEyes.class).setup().get();
		idle(1600);
		return follow(a);
	}

	/** Follows each Activity that a has started, building it as Android would, until one stays up. */
	public static Activity follow(Activity a) {
		for (int i = 0; i < 10; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) break;
			a = start(next);
			idle(300);
		}
		return a;
	}

	/** Builds the Activity an Intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the main looper and the app's background threads run for ms: the app's clock moves by ms,
	 * and at least ms pass for the threads, however busy the machine is.
	 */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	/** Runs the main looper until c holds, or ms pass; returns c. */
	public static boolean await(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			idle(50);
		}
		return true;
	}

	/** Whether v is shown whole on the screen: not hidden, not cut by its parents or the window. */
	public static boolean onScreen(View v) {
		android.graphics.Rect r = new android.graphics.Rect();
		return v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
	}

	/** The texts that are visible on the screen, in layout order. */
	public static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the Activity's window into a PNG file. */
	public static File screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		if (root.isLayoutRequested()) {			// lay out what changed since the last frame, as the next frame would
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
		}
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
