/*
 * Robolectric tests of live video layouts and session handling, judged by the pixels of the
 * pictures shown. Each channel of the device servers is expected in its own colour from COLOURS.
 * tile and LiveHost.centre sample a picture a quarter of the way across and halfway down, and
 * LiveHost.near matches that sample to a channel. The tests cover split views, sequence, stream
 * choice, stored quality, pinch zoom, relogin after a dropped stream, logout on leaving or going
 * to the background, and channel titles. Servers a test starts itself are stopped in finally;
 * tearDown only closes the live view.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

/** Live video: split views, sequence, zoom, stream choice, relogin and the session's end. */
@RunWith(RobolectricTestRunner.class)
public class LiveModesTest {
	/**
	 * Expected RGB colour for channels 1 to 8, at index channel minus 1; LiveHost.near allows a
	 * difference of up to 12 per colour component.
	 */
	static final int[] COLOURS = { 0x2040A0, 0xA02020, 0x208040, 0x806020, 0x602080, 0x208080, 0x808020, 0x404040 };

	@After
	public void tearDown() {
		LiveHost.close();
	}

	/** Colour of a tile's picture, 0 while it shows none. */
	static int tile(LiveViewMobile a, int id) {
		// Returns 0 when there is no bitmap or it is under 16 pixels wide; otherwise the RGB at a
		// quarter of the width and half the height, with alpha masked off. A 320x240 picture is
		// sampled at (80, 120).
		Drawable dr = ((ImageView) a.findViewById(id)).getDrawable();
		if (!(dr instanceof BitmapDrawable) || ((BitmapDrawable) dr).getBitmap() == null)
			return 0;
		Bitmap b = ((BitmapDrawable) dr).getBitmap();
		return b.getWidth() < 16 ? 0 : b.getPixel(b.getWidth() / 4, b.getHeight() / 2) & 0xFFFFFF;
	}

	/**
	 * Builds diagnostic text for tiles prefix1 to prefixN, looked up by id name: each tile's
	 * colour in hex, followed by + if shown or - if not.
	 */
	static String tiles(LiveViewMobile a, String prefix, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			int id = a.getResources().getIdentifier(prefix + i, "id", a.getPackageName());
			sb.append(Integer.toHexString(tile(a, id))).append(a.findViewById(id).isShown() ? "+ " : "- ");
		}
		return sb.toString();
	}

	/**
	 * Each tile prefix+i must become visible and show COLOURS[i-1], with up to 4 seconds of
	 * polling per tile.
	 */
	static void assertTiles(LiveViewMobile a, String prefix, int n) {
		for (int i = 1; i <= n; i++) {
			int id = a.getResources().getIdentifier(prefix + i, "id", a.getPackageName());
			// The lambda needs an effectively final copy of i.
			final int ch = i;
			assertTrue(prefix + i, AppHost.await(() -> a.findViewById(id).isShown() && LiveHost.near(tile(a, id), COLOURS[ch - 1]), 4000));
		}
	}

	@Test
	public void splitViewsShowTheirChannels() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		LiveViewMobile a = LiveHost.open(d, "super", "super1234");
		// eight channels open on six
		assertTiles(a, "ivNvr6CutPortCh", 6);
		// The only screen text is the device title, so the tiles add no labels of their own.
		assertEquals("the tiles carry no text of their own", "Cam\n", AppHost.screenText(a));
		LiveHost.click(a, R.id.ibMultiCut);
		LiveHost.click(a, R.id.ibMultiCut4Ch);
		assertTiles(a, "ivNvr4CutCh", 4);
		LiveHost.click(a, R.id.ibMultiCut9Ch);
		// The 9-way view has tiles 1 to 8 filled for this eight-channel device.
		assertTiles(a, "ivNvr9CutCh", 8);

		// a tile opens its channel alone
		LiveNvrBoxTest.tap(a.findViewById(R.id.ivNvr9CutCh7));
		// Channel 7's colour is COLOURS[6].
		assertTrue(AppHost.await(() -> a.findViewById(R.id.ivMyLiveView).isShown() && LiveHost.near(LiveHost.centre(a), COLOURS[6]), 4000));
	}

	@Test
	public void sequenceShowsTheChannelsInTurn() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		LiveViewMobile a = LiveHost.open(d, "super", "super1234");
		// The idle lets the split view come up before the sequence button is pressed.
		AppHost.idle(3000);
		LiveHost.click(a, R.id.ibMultiCut);
		LiveHost.click(a, R.id.ibFullSequence);
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		// The await's result is ignored, so that the assert below can print the set of channels
		// seen. Seeing at least 3 of the 8 colours within 15 seconds shows the view is cycling
		// through channels.
		AppHost.await(() -> {
			for (int ch = 0; ch < 8; ch++)
				if (LiveHost.near(LiveHost.centre(a), COLOURS[ch]))
					seen.add(ch);
			return seen.size() >= 3;
		}, 15000);
		assertTrue(seen.toString(), seen.size() >= 3);
	}

	/** Width of the picture in the single view, 0 while it shows none. */
	static int pictureWidth(LiveViewMobile a) {
		Drawable dr = ((ImageView) a.findViewById(R.id.ivMyLiveView)).getDrawable();
		// Returns 0 when there is no drawable or bitmap.
		return dr instanceof BitmapDrawable && ((BitmapDrawable) dr).getBitmap() != null ? ((BitmapDrawable) dr).getBitmap().getWidth() : 0;
	}

	@Test
	public void streamChoiceSwitchesToTheSubStreamAndIsKept() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		LiveViewMobile a = LiveHost.open(d, "super", "super1234");
		// Only tile 1 is awaited, as a sign the stream is up.
		assertTiles(a, "ivNvr6CutPortCh", 1);
		LiveNvrBoxTest.tap(a.findViewById(R.id.ivNvr6CutPortCh2));
		// The channel 2 picture on the default stream is 320 pixels wide.
		assertTrue(AppHost.await(() -> LiveHost.near(LiveHost.centre(a), COLOURS[1]) && pictureWidth(a) == 320, 4000));
		LiveHost.click(a, R.id.ibPtzControl);
		LiveCameraTest.press(a, 2028);

		// The sub stream halves the width to 160, and the choice is saved as Sub in field 8 of the
		// stored record.
		LiveHost.click(a, R.id.tvSubStream);
		assertTrue(AppHost.await(() -> pictureWidth(a) == 160, 4000));
		assertEquals("Sub", LiveMenu.record()[8]);
		// The record stream restores the 320 width, is saved as Record, and the picture stays on
		// channel 2.
		LiveHost.click(a, R.id.tvRecordStream);
		assertTrue(AppHost.await(() -> pictureWidth(a) == 320, 4000));
		assertEquals("Record", LiveMenu.record()[8]);
		assertTrue(LiveHost.near(LiveHost.centre(a), COLOURS[1]));
	}

	@Test
	public void theStoredQualityIsSetOnTheDevice() throws Exception {
		DeviceServer d = DeviceServer.start("ipcam", 0);
		try {
			AppHost.pastFirstRun();
			// The normal record is stored first so that its fields can be read back and field 9
			// rewritten.
			LiveHost.storeDevice(d, "super", "super1234");
			// the device's quality as DeviceDetail stores it: 0 best .. 3 basic
			String[] f = LiveMenu.record();
			// Quality 0 is the best setting.
			f[9] = "0";
			// split drops trailing empty fields, so the two closing separators that storeDevice
			// writes are appended again.
			AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", "###ROWAN###" + String.join(LiveMenu.FIELD, f) + LiveMenu.FIELD + LiveMenu.FIELD).commit();
			DeviceList list = (DeviceList) AppHost.launch();
			DeviceList.DontKillProcess = true;
			list.ibTvItem[0].performClick();
			// Assigning LiveHost.live lets tearDown's close end this session.
			LiveHost.live = org.robolectric.Robolectric.buildActivity(LiveViewMobile.class,
					org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
			// A stored quality of 0 must reach the device as BEST.
			assertTrue(AppHost.await(() -> "BEST".equals(d.config(0, "Video.I0.H264.Quality")), 6000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void aPinchZoomsTheSingleChannel() throws Exception {
		DeviceServer d = AppHost.device("ipcam");
		LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
		ImageView zoom = a.findViewById(R.id.ivGestureView);
		// The zoom view starts hidden, and its matrix scale m[0] before the pinch is the fit
		// scale.
		assertFalse(zoom.isShown());
		float[] m = new float[9];
		zoom.getImageMatrix().getValues(m);
		float fit = m[0];
		// The fingers move from 40 to 120 pixels apart, three times the span, so the scale must
		// more than double.
		pinch(a.findViewById(R.id.ivGestureZoom), 40, 120);
		assertTrue(zoom.isShown());
		zoom.getImageMatrix().getValues(m);
		assertTrue("scale " + fit + " -> " + m[0], m[0] > fit * 2);
		assertTrue(zoom.getDrawable() instanceof BitmapDrawable);

		// Back leaves the zoom first
		a.onBackPressed();
		// Back first hides the zoom and leaves the activity running.
		assertFalse(zoom.isShown());
		assertFalse(a.isFinishing());
	}

	/** Two fingers that move apart from `from` to `to` pixels, over a view. */
	static void pinch(android.view.View v, int from, int to) {
		// All events share down time t. One finger goes down left of centre, then pointer index 1
		// goes down. Moves widen the gap 20 pixels at a time (40, 60, 80, 100, 120 for this test),
		// then pointer 1 lifts and the first finger lifts.
		long t = android.os.SystemClock.uptimeMillis();
		int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
		// ACTION_POINTER_DOWN carries pointer index 1, shifted into the action's index bits.
		v.dispatchTouchEvent(twoFingers(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from));
		for (int d = from; d <= to; d += 20)
			v.dispatchTouchEvent(twoFingers(t, android.view.MotionEvent.ACTION_MOVE, cx, cy, d));
		v.dispatchTouchEvent(twoFingers(t, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, cx - to / 2, cy, 0));
		AppHost.idle(300);
	}

	/**
	 * Places pointers 0 and 1 at apart/2 left and right of the centre on one row; with cx 100 and
	 * apart 40, they sit at x 80 and 120.
	 */
	static android.view.MotionEvent twoFingers(long t, int action, int cx, int cy, int apart) {
		android.view.MotionEvent.PointerProperties[] p = new android.view.MotionEvent.PointerProperties[2];
		android.view.MotionEvent.PointerCoords[] c = new android.view.MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			p[i] = new android.view.MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new android.view.MotionEvent.PointerCoords();
			c[i].x = cx + (i == 0 ? -apart / 2f : apart / 2f);
			c[i].y = cy;
			c[i].pressure = 1;
			c[i].size = 1;
		}
		// Pointer count 2, meta and button state 0, x and y precision 1, device 0, and zero edge
		// flags, source and flags.
		return android.view.MotionEvent.obtain(t, t + 50, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aDroppedStreamIsLoggedInAgainAndLeavingEndsTheSession() throws Exception {
		DeviceServer d = DeviceServer.start("ipcam", 0);
		try {
			LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
			// One stream is open while the picture plays.
			assertEquals(1, d.openStreams());
			// After the server cuts its streams, the picture is cleared so that any later picture
			// must come from the new login.
			d.dropStreams();
			((ImageView) a.findViewById(R.id.ivMyLiveView)).setImageDrawable(null);
			// the app logs in to the stream again and the picture goes on
			AppHost.idle(1000);
			// Recovery means exactly one stream is open again and a picture is back, with the
			// screen still running.
			assertTrue(AppHost.await(() -> d.openStreams() == 1 && LiveHost.centre(a) != 0, 8000));
			assertFalse(a.isFinishing());

			// leaving: Back ends the screen, and the stream is logged out
			a.onBackPressed();
			assertTrue(a.isFinishing());
			// The server sees the logout only once close has destroyed the activity.
			LiveHost.close();
			assertTrue(AppHost.await(() -> d.openStreams() == 0, 5000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void goingToTheBackgroundEndsTheSession() throws Exception {
		DeviceServer d = DeviceServer.start("ipcam", 0);
		try {
			LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
			// the screen finishes when it goes out of sight; Android then destroys it
			LiveHost.live.pause().stop();
			// Stopping the activity is enough to finish it; the stream closes after destroy runs.
			assertTrue(a.isFinishing());
			LiveHost.live.destroy();
			assertTrue(AppHost.await(() -> d.openStreams() == 0, 5000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void aSingleChannelShowsItsTitleFromTheDevice() throws Exception {
		DeviceServer d = DeviceServer.start("nvr", 0);
		try {
			// Channel 2 gets the title Gate, and channel 3 an empty title that must fall back to
			// CH3.
			d.setConfig(0, "DVR.Camera.CH2.Title", "Gate");
			d.setConfig(0, "DVR.Camera.CH3.Title", "");
			// the device's "channel titles" switch, as DeviceDetail stores it
			LiveOO shown = new LiveOO();
			// The extra data carries the device's MAC and has the titles switch on.
			shown.MAC = d.mac();
			shown.IsDisplayChTitle = true;
			PelmetraLib.SetDeviceExtraDataPref(org.robolectric.RuntimeEnvironment.getApplication(), 3, shown);
			// a user below supervisor has the channel buttons (a supervisor gets the microphone panel)
			LiveViewMobile a = LiveHost.open(d, "power", "power1234");
			android.widget.TextView title = a.findViewById(R.id.tvMyLiveViewTitle);
			// Once two tiles show, the single-view title must still be empty in the split view.
			assertTiles(a, "ivNvr6CutPortCh", 2);
			assertEquals("", title.getText().toString());
			LiveHost.click(a, R.id.ibSingleCh);
			LiveHost.click(a, R.id.ibSingleCh02);
			// In single view, channel 2 shows the title from the device.
			assertTrue(AppHost.await(() -> "Gate".equals(title.getText().toString()), 4000));
			// a channel without a title of its own is named by its number
			LiveHost.click(a, R.id.ibSingleCh03);
			assertTrue(AppHost.await(() -> "CH3".equals(title.getText().toString()), 4000));
		} finally {
			d.stop();
		}
	}
}
