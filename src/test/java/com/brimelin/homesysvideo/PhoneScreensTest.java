package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.device.DeviceServer;

/**
 * The way in by touch from the start on a phone of 360 x 740 dp: the agreement, the device list, each screen its
 * buttons open, and the live view its device row opens. On each screen every control is to have a size, lie on the
 * screen (scrolled to where it lies in a scrolling view) and take a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port")
public class PhoneScreensTest {

	@Test
	public void everyControlFromTheStartTakesATouch() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		DeviceScreens.store("Shop", d, "super", "super1234", "false");
		AppHost.prefs().edit().putString("LIVE_WIZARD_V152", "got").putString("HARDWARE_DECODE_FLAG", "false").commit();
		DeviceList.DontKillProcess = true;
		Activity a = AppHost.launch();
		assertTrue(a.getClass().getName(), a instanceof EagleEyesAgreement);
		check(a);
		touch(a, a.findViewById(R.id.btnAgree));
		DeviceList list = (DeviceList) AppHost.follow(a);
		AppHost.await(() -> DeviceList.oo.length == 1, 10000);
		check(list);
		List<String> opened = new ArrayList<>();
		for (int id : new int[] {R.id.btnAddDevice, R.id.btnAddQRCode, R.id.btnAddMultiDev, R.id.btnSettings, R.id.btnCloudAccount,
				R.id.btnCloudWizard, R.id.btnPushLog, R.id.btnMediaLibrary, R.id.btnHelp}) {
			touch(list, list.findViewById(id));
			Activity screen = next();
			opened.add(screen.getClass().getSimpleName());
			check(screen);
			screen.finish();
			AppHost.idle(200);
		}
		assertEquals("[DeviceDetail, DeviceDetail, MultiDevDetail, DeviceConfig, DeviceConfigEZ, CloudWizard, Push_ServerLog, "
				+ "GridActivity, EagleEyesHelp]", opened.toString());
		touch(list, list.ibTvItem[0]);
		Activity live = next();
		assertTrue(live.getClass().getName(), live instanceof LiveViewMobile);
		check(live);
		assertTrue("login", AppHost.await(() -> LiveMenu.loggedIn(live), 20000));
		opened.clear();
		for (int id : new int[] {R.id.rlPlayback, R.id.rlIVS, R.id.rlRuleEngine, R.id.rlSettings}) {
			if (!live.findViewById(R.id.llHeaderMenu).isShown())
				touch(live, live.findViewById(R.id.ivHeaderMenu));
			check(live);
			touch(live, live.findViewById(id));
			Activity screen = next();
			opened.add(screen.getClass().getSimpleName());
			check(screen);
			screen.finish();
			AppHost.idle(200);
		}
		assertEquals("[PlaybackCalendar, IVS, RuleEngine, MobileAdvance]", opened.toString());
		live.finish();
		AppHost.idle(500);
	}

	/** Builds the Activity started last, as Android would. */
	private static Activity next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", i);
		Activity a = AppHost.start(i);
		AppHost.idle(300);
		return a;
	}

	/** Every shown control of a's window has a size, lies on the screen and takes a touch at its centre. */
	private static void check(Activity a) {
		List<String> faults = new ArrayList<>();
		check(a, a.getWindow().getDecorView(), faults);
		assertTrue(a.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
	}

	private static void check(Activity a, View v, List<String> faults) {
		if (v.getVisibility() != View.VISIBLE || v instanceof android.webkit.WebView)
			return;
		if (v.getId() > 0 && (v.isClickable() || v instanceof android.widget.EditText)) {
			String fault = fault(a, v);
			if (fault != null)
				faults.add(name(v) + " " + fault);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				check(a, ((ViewGroup) v).getChildAt(i), faults);
	}

	/** What keeps a touch from v (scrolled into view): no size, off the screen, or another view on top; null if none. */
	private static String fault(Activity a, View v) {
		if (v.getWidth() == 0 || v.getHeight() == 0)
			return "is " + v.getWidth() + "x" + v.getHeight() + " px";
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		if (!AppHost.onScreen(v))
			return "is off the screen";
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		View hit = target(a.getWindow().getDecorView(), r.centerX(), r.centerY());
		for (View p = hit; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p == v)
				return null;
		return "is under " + (hit == null ? "nothing that takes a touch" : name(hit));
	}

	private static String name(View v) {
		return v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "");
	}

	/** The view a touch at x, y goes to: the top child under it that takes touches, as dispatch runs. */
	private static View target(View v, int x, int y) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		if (v.getVisibility() != View.VISIBLE || x < p[0] || y < p[1] || x >= p[0] + v.getWidth() || y >= p[1] + v.getHeight())
			return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View t = target(((ViewGroup) v).getChildAt(i), x, y);
				if (t != null)
					return t;
			}
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	/** Touches the centre of v, scrolled into view, as a finger does; fails if the touch can't reach it. */
	private static void touch(Activity a, View v) {
		String fault = fault(a, v);
		assertNull(name(v) + " " + fault, fault);
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		AppHost.idle(300);
	}
}
