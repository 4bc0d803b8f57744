package com.pelmetra.playback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveViewMobile;
import com.brimelin.homesysvideo.PlaybackHd;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.device.DeviceServer;

/** What the playback tests share: a device in the list, and the playback screens its live view opens. */
public class PbHost {

	/** The device list, after the first run, holding d with these credentials. */
	static DeviceList list(DeviceServer d, String user, String pass) {
		AppHost.pastFirstRun();
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", "###ROWAN###Shop@@@ROWAN@@@" + user + "@@@ROWAN@@@" + pass
				+ "@@@ROWAN@@@127.0.0.1@@@ROWAN@@@" + d.port()).commit();
		DeviceList.DontKillProcess = true;
		Activity a = AppHost.launch();
		for (int i = 0; i < 20 && !(a instanceof DeviceList); i++)
			a = next(a);
		return (DeviceList) a;
	}

	/** The playback calendar that the live view of d, tapped in the device list, opens from its playback entry. */
	public static PlaybackCalendar calendar(DeviceServer d, String user, String pass) {
		DeviceList list = list(d, user, pass);
		org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
		list.ibTvItem[0].performClick();
		ActivityController<LiveViewMobile> live = Robolectric.buildActivity(LiveViewMobile.class, app.getNextStartedActivity()).setup();
		View entry = live.get().findViewById(com.brimelin.homesysvideo.R.id.rlPlayback);
		// pressed again until the live view, logged in, takes it
		if (!AppHost.await(() -> entry.performClick() && app.peekNextStartedActivity() != null, 20000))
			throw new AssertionError("the live view offers no playback");
		Activity cal = AppHost.follow(live.get());
		// the live view has finished: Android stops and destroys it (its session logs out)
		live.pause().stop().destroy();
		return (PlaybackCalendar) cal;
	}

	/** The tablet playback screen that the device list in HD mode opens from d's cell with its playback button. */
	public static PlaybackHd tablet(DeviceServer d, String user, String pass) {
		DeviceList list = list(d, user, pass);
		list.ibTvItem[0].performClick();
		View button = list.findViewById(com.brimelin.homesysvideo.R.id.ibPlayback);
		list.mHd.clickGridByDevId(0);
		// once the cell's login chain has ended; a login message still queued may run it a second time
		for (int i = 0; i < 2; i++) {
			if (!AppHost.await(() -> list.mHd.getLiveOO(0) != null && !list.mHd.mLive.isBusy() && button.isShown(), 20000))
				throw new AssertionError("the live grid offers no playback");
			AppHost.idle(1000);
		}
		button.performClick();
		return (PlaybackHd) AppHost.follow(list);
	}

	/** A finger drag of dx pixels on a view, slow enough to start no fling. */
	public static void drag(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2, x = v.getWidth() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** Drags a time scale until it stands on t (to the pixel), as a user would. */
	public static void dragTo(PlaybackScalePanel panel, java.util.Calendar t) {
		drag(panel, (int) (panel.getWidth() / 2 - panel.getPositionByTime(t)));
	}

	/** Drags the calendar's time scale back until it stands on a recorded minute, as a user would. */
	public static void pickRecordedTime(Activity a, PlaybackScalePanel panel) {
		for (int i = 0; i < 20 && !panel.isCurrentTimeHasData(); i++) {
			drag(panel, 8);
			AppHost.idle(300);
		}
		AppHost.idle(300);
	}

	/** From the calendar of o to PlaybackCgi playing a recorded time (the channels already chosen). */
	public static PlaybackCgi play(PlaybackCalendar cal) {
		return play(cal, null);
	}

	/** The same, with the calendar's time scale first dragged to at when that is given. */
	public static PlaybackCgi play(PlaybackCalendar cal, java.util.Calendar at) {
		PlaybackScalePanel panel = cal.findViewById(com.brimelin.homesysvideo.R.id.scalePanel);
		AppHost.await(() -> panel.isSetRecordDataByDate(new java.util.Date()), 8000);
		if (at != null)
			dragTo(panel, at);
		pickRecordedTime(cal, panel);
		cal.findViewById(com.brimelin.homesysvideo.R.id.btnPlay).performClick();
		return (PlaybackCgi) next(cal);
	}

	/** The time PlaybackCgi shows, epoch ms. */
	public static long shownTime(Activity pb) {
		String s = ((android.widget.TextView) pb.findViewById(com.brimelin.homesysvideo.R.id.tvPlaybackTimePortrait)).getText().toString();
		try {
			return new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	/** PlaybackCgi's picture view of each channel shown. */
	@SuppressWarnings("unchecked")
	public static java.util.Map<Integer, ImageView> splitViews(PlaybackCgi pb) throws Exception {
		java.lang.reflect.Field f = PlaybackCgi.class.getDeclaredField("allChPlayView");
		f.setAccessible(true);
		return (java.util.Map<Integer, ImageView>) f.get(pb);
	}

	/** The bitmap an ImageView shows, or null. */
	public static Bitmap bitmap(ImageView v) {
		Drawable d = v == null ? null : v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Whether the picture is mostly the colour rgb (the stand-in's channel colour). */
	public static boolean showsColour(Bitmap b, int rgb) {
		if (b == null)
			return false;
		int hits = 0, n = 0;
		for (int y = 0; y < b.getHeight(); y += Math.max(1, b.getHeight() / 20))
			for (int x = 0; x < b.getWidth(); x += Math.max(1, b.getWidth() / 20), n++)
				if (near(b.getPixel(x, y), rgb))
					hits++;
		return hits * 2 > n;
	}

	/** Colours alike within what JPEG and scaling change. */
	static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 40)
				return false;
		return true;
	}

	/** Whether the part of the drawn screen that v covers is mostly the colour rgb. */
	public static boolean onScreen(Activity a, View v, int rgb) {
		if (v == null || v.getWidth() < 2 || v.getHeight() < 2)
			return false;
		View root = a.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(screen));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int w = v.getWidth(), h = v.getHeight();
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			// where the picture itself is drawn inside the view
			android.graphics.RectF r = new android.graphics.RectF(((ImageView) v).getDrawable().getBounds());
			((ImageView) v).getImageMatrix().mapRect(r);
			r.intersect(0, 0, w - v.getPaddingLeft() - v.getPaddingRight(), h - v.getPaddingTop() - v.getPaddingBottom());
			at[0] += v.getPaddingLeft() + (int) r.left;
			at[1] += v.getPaddingTop() + (int) r.top;
			w = (int) r.width();
			h = (int) r.height();
		}
		w = Math.min(w, screen.getWidth() - at[0]);
		h = Math.min(h, screen.getHeight() - at[1]);
		return w > 1 && h > 1 && showsColour(Bitmap.createBitmap(screen, at[0], at[1], w, h), rgb);
	}

	/** Whether the screen shows each channel's colour in its split view. */
	public static boolean showsChannels(PlaybackCgi pb, int... channels) throws Exception {
		java.util.Map<Integer, ImageView> views = splitViews(pb);
		for (int ch : channels)
			if (!onScreen(pb, views.get(ch), COLOURS[ch - 1]))
				return false;
		return true;
	}

	/** The stand-in's picture colour of channels 1-8. */
	public static final int[] COLOURS = { 0x2040A0, 0xA02020, 0x208040, 0x806020, 0x602080, 0x208080, 0x808020, 0x404040 };

	/** c's answer, false when it throws. */
	public static boolean call(java.util.concurrent.Callable<Boolean> c) {
		try {
			return c.call();
		} catch (Exception e) {
			return false;
		}
	}

	public static Activity next(Activity a) {
		AppHost.idle(200);
		return AppHost.follow(a);
	}
}
