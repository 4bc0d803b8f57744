package com.brimelin.homesysvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command (README "Start the app"): starts the stand-ins, runs EagleEyes as Android would,
 * follows each Activity it starts, and for each screen that comes up prints its class and visible
 * texts and saves a screenshot under target/appstart/. On a first run it accepts the agreement with
 * the screen's own Agree button (on a TV also the privacy policy) and leaves the tutorial with Back.
 * Options (-D):
 *   app.qualifiers  Robolectric device qualifiers, e.g. "xlarge-land" (tablet) or "xlarge-land-television"
 *   app.device      a stand-in device kind (dvr, nvr, ipcam, hybrid, nvrbox): adds it through
 *                   DeviceDetail's form, taps it in DeviceList and shows the live view
 *   app.wait        ms to let the live view run before its screenshot (default 4000)
 *   app.log         true: the app's log (android.util.Log) to standard output
 * Not a test: its name does not end in Test, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private final List<ActivityController<?>> stack = new ArrayList<>();
	private final Set<ActivityController<?>> paused = new HashSet<>();
	private final File dir = new File("target/appstart");
	private int shot;
	private Activity last;
	private String lastText;

	@Test
	public void start() throws Exception {
		String qualifiers = System.getProperty("app.qualifiers", "");
		if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
		if (qualifiers.contains("television"))
			shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
					.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		if (Boolean.getBoolean("app.log")) ShadowLog.stream = System.out;
		String kind = System.getProperty("app.device", "");
		AppHost.cloud();
		if (!kind.isEmpty()) AppHost.device(kind);
		// the software decoder, as chosen in the app settings (Robolectric's MediaCodec draws nothing)
		AppHost.prefs().edit().putString("HARDWARE_DECODE_FLAG", "false").commit();
		AppHost.settings();

		stack.add(Robolectric.buildActivity(EagleEyes.class).setup());
		show();
		Activity up = follow();
		// the first-run screens, answered as a user would, until the start screens have gone
		for (int i = 0; i < 20 && !(up instanceof DeviceList); i++) {
			if (up instanceof EagleEyesAgreement) {
				up.findViewById(R.id.btnAgree).performClick();
			} else if (up instanceof EagleEyesPrivacyPolicy) {
				// the page's checkbox calls android.SetCheckAgree(true) (Robolectric's WebView runs no script)
				Object page = shadowOf((WebView) up.findViewById(R.id.webview)).getJavascriptInterface("android");
				page.getClass().getMethod("SetCheckAgree", boolean.class).invoke(page, true);
				AppHost.idle(100);
				up.findViewById(R.id.btnAgree).performClick();
			} else if (up instanceof LiveWizard) {
				up.onBackPressed();		// the first-use tutorial
			} else if (!(up instanceof EagleEyes || up instanceof EagleEyesTV)) {
				break;
			}
			up = follow();
		}
		if (!(up instanceof DeviceList)) throw new AssertionError("the start stopped at " + up.getClass().getName());
		if (kind.isEmpty()) return;

		up.findViewById(R.id.btnAddDevice).performClick();
		up = follow();
		String title = "Stand-in " + kind;
		type(up, R.id.devtitle_edit, title);
		type(up, R.id.ip_edit, "127.0.0.1");
		type(up, R.id.port_edit, "" + AppHost.device(kind).port());
		type(up, R.id.username_edit, "super");
		type(up, R.id.password_edit, "super1234");
		show();
		// Save asks the device its type first; when the form stays up to show it, Save once more
		final Activity form = up;
		final View save = up.findViewById(R.id.btnSave);
		for (int i = 0; i < 2 && !form.isFinishing(); i++) {
			save.performClick();
			AppHost.await(() -> form.isFinishing() || save.isEnabled(), 15000);
			show();
		}
		up = follow();
		View row = find(up.getWindow().getDecorView(), title);
		if (row == null) throw new AssertionError("the device was not added: " + up.getClass().getName());
		((View) row.getParent().getParent()).performClick();
		follow();
		AppHost.idle(Long.getLong("app.wait", 4000));
		last = null;		// the picture changes no text: its screenshot is taken all the same
		show();
	}

	/**
	 * As Android would: builds each Activity the app has started, pausing the one below; once the
	 * top one has finished, resumes the one under it. Returns the Activity that is up.
	 */
	private Activity follow() throws Exception {
		for (int i = 0; i < 10; i++) {
			AppHost.idle(300);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				ActivityController<?> below = top();
				if (below != null) {
					below.pause().stop();
					paused.add(below);
				}
				stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
			} else if (paused.remove(top())) {
				top().restart().resume();
			} else break;
			show();
		}
		return up();
	}

	/** The top Activity that has not finished; the finished ones are dropped. */
	private ActivityController<?> top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing()) return stack.get(i);
			paused.remove(stack.remove(i));
		}
		return null;
	}

	private Activity up() {
		ActivityController<?> c = top();
		return c == null ? null : c.get();
	}

	/** Prints the screen that is up (its class and visible texts) when it changed, and saves its screenshot. */
	private void show() throws Exception {
		Activity a = up();
		if (a == null) return;
		StringBuilder text = new StringBuilder(AppHost.screenText(a));
		pages(a.getWindow().getDecorView(), text);
		if (a == last && text.toString().equals(lastText)) return;
		last = a;
		lastText = text.toString();
		File f = AppHost.screenshot(a, new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName())));
		System.out.println("=== screen: " + a.getClass().getName() + "\n" + text + "=== screenshot: " + f.getPath());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Robolectric's WebView shows nothing: names the page it was given. */
	private static void pages(View v, StringBuilder sb) {
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) sb.append("[web page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("]\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i), sb);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
}
