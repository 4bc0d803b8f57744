/*
 * Robolectric tests of the CGI playback screen, played on one chosen channel with its edit markers
 * on. The first test exports the marked segment and checks that exactly one MP4 lands in the media
 * folder. The second drags the left edit marker and checks that one tooltip bubble shows the time
 * under it and moves with it. editing() builds the starting state both tests need, by going
 * calendar, channel dialog, playback and then edit mode. bubbles, centreX and touch are view
 * helpers for the drag test, and PlaybackDownloadTest's files and head inspect the exported file.
 */
package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCgiDownloadTest {

	/** PlaybackCgi playing channel ch alone, chosen in the calendar's channel dialog, with its edit markers on. */
	static PlaybackCgi editing(DeviceServer d, int ch) {
		// The idle waits after each click let the dialog open and its grid lay out before the next
		// lookup; without them getLatestDialog or getChildAt could return nothing yet.
		PlaybackCalendar cal = PbHost.calendar(d, "super", "super1234");
		AppHost.idle(1000);
		cal.findViewById(R.id.btnPlaybackCh).performClick();
		AppHost.idle(500);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Single-channel mode is switched on first so that the grid tap below selects ch alone;
		// grid children are 0-based, so channel 2 is child 1.
		dlg.findViewById(R.id.ivSingleCh).performClick();
		AppHost.idle(200);
		((GridView) dlg.findViewById(R.id.gridview)).getChildAt(ch - 1).findViewById(R.id.iv_ch_snapshot).performClick();
		AppHost.idle(200);
		dlg.findViewById(R.id.btnConfirm).performClick();
		AppHost.idle(1500);
		// PbHost.COLOURS[ch - 1] is the colour that identifies channel ch on screen, so the wait
		// below only passes once that channel is playing.
		PlaybackCgi pb = PbHost.play(cal);
		// one channel in the single view
		assertTrue(AppHost.await(() -> PbHost.onScreen(pb, pb.findViewById(R.id.ivPlaybackView), PbHost.COLOURS[ch - 1]), 10000));
		// The edit button only becomes visible once playback runs, so the test waits for it before
		// the click that turns on the edit markers.
		assertTrue(AppHost.await(() -> pb.findViewById(R.id.ivEvEnableBtn).getVisibility() == View.VISIBLE, 5000));
		pb.findViewById(R.id.ivEvEnableBtn).performClick();
		AppHost.idle(500);
		return pb;
	}

	@Test
	public void timelineSegmentExportsToTheMediaFolder() throws Exception {
		// Channel 2 is chosen here, which is why the exported file name is later expected to
		// contain "_2_".
		DeviceServer d = AppHost.device("dvr");
		PlaybackCgi pb = editing(d, 2);
		pb.findViewById(R.id.ivEvTranscodeBtn).performClick();
		AppHost.idle(500);
		// The transcode button opens the segment dialog, whose start and end titles are checked
		// before save-to-media is chosen.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Start Time", ((android.widget.TextView) ask.findViewById(R.id.tvSTimeTitle)).getText().toString());
		assertEquals("End Time", ((android.widget.TextView) ask.findViewById(R.id.tvETimeTitle)).getText().toString());
		ask.findViewById(R.id.btnSave2media).performClick();
		// The assertion message is the started activity's class name, so a failure shows which
		// screen opened instead.
		Activity dl = PbHost.next(pb);
		assertTrue(dl.getClass().getName(), dl instanceof PlaybackCgiDownload);
		// only its progress dialogs show, over the playback below
		android.util.TypedValue translucent = new android.util.TypedValue();
		// resolveAttribute with true follows references, and a non-zero data means the theme sets
		// windowIsTranslucent to true.
		assertTrue(dl.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true) && translucent.data != 0);
		File media = new File(PelmetraLib.getMediaFilesDirPath(pb));
		// The export runs in the background, so the test polls for up to 20 s; the count must be
		// exactly one, so any extra .mp4 in the folder also fails.
		assertTrue(AppHost.await(() -> PlaybackDownloadTest.files(media, ".mp4").length == 1, 20000));
		File mp4 = PlaybackDownloadTest.files(media, ".mp4")[0];
		assertTrue(mp4.getName(), mp4.getName().contains("_2_"));
		// head reads the first four bytes, which must match the same header the downloaded .avc
		// backup carries in PlaybackDownloadTest.
		assertEquals("SVF1", new String(PlaybackDownloadTest.head(mp4)));
		dl.finish();
		pb.finish();
	}

	/** The bubbles shown in the window. */
	static java.util.List<com.pelmetra.widget.ToolTipView> bubbles(View v) {
		java.util.List<com.pelmetra.widget.ToolTipView> l = new java.util.ArrayList<>();
		// isShown also requires every ancestor to be visible, and the recursion below collects
		// bubbles from the whole tree, depth first.
		if (v instanceof com.pelmetra.widget.ToolTipView && v.isShown())
			l.add((com.pelmetra.widget.ToolTipView) v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				l.addAll(bubbles(((android.view.ViewGroup) v).getChildAt(i)));
		return l;
	}

	/**
	 * Window coordinates plus half the width give a centre that compares across views in different
	 * parents, such as the marker and its bubble.
	 */
	static int centreX(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[0] + v.getWidth() / 2;
	}

	static void touch(View v, int action, int x) {
		// Every event uses downTime 0, the given x and a fixed y of 10, which is enough for the
		// marker's horizontal drag.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
		v.dispatchTouchEvent(e);
		// The 300 ms idle lets the marker move and the bubble redraw before the caller checks
		// them.
		AppHost.idle(300);
	}

	@Test
	public void editMarkerBubbleShowsTheMarkersTimeAndFollowsIt() throws Exception {
		PlaybackCgi pb = editing(AppHost.device("dvr"), 1);
		View marker = pb.findViewById(R.id.ivEditVideoLeftBar);
		PlaybackScalePanel panel = pb.findViewById(R.id.scalePanel);
		View root = pb.getWindow().getDecorView();
		// The drag starts at the marker's centre, so after a move by dx its centre must be at x +
		// dx, e.g. 200 + 125 = 325.
		int x = centreX(marker);
		touch(marker, MotionEvent.ACTION_DOWN, x);
		// The second move, to 165, tests that the bubble follows a marker that is still being
		// dragged and is not only placed once.
		for (int dx : new int[] { 125, 165 }) {
			touch(marker, MotionEvent.ACTION_MOVE, x + dx);
			assertEquals(x + dx, centreX(marker));
			java.util.List<com.pelmetra.widget.ToolTipView> shown = bubbles(root);
			assertEquals(1, shown.size());
			// the time under the marker, and the bubble over it
			int[] p = new int[2];
			panel.getLocationInWindow(p);
			// getTimeByPosition takes an offset inside the panel, so the panel's window x is
			// subtracted; with the panel at 40 and the marker at 325, the offset is 285.
			String time = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(panel.getTimeByPosition(x + dx - p[0]).getTime());
			assertEquals(time, shown.get(0).getText().toString());
			// The delta of 2 px allows for rounding when halving the widths of the marker and the
			// bubble.
			assertEquals(x + dx, centreX(shown.get(0)), 2);
		}
		// Lifting the finger ends the drag, and the bubble must be gone afterwards.
		touch(marker, MotionEvent.ACTION_UP, x + 165);
		assertTrue(bubbles(root).isEmpty());
		pb.finish();
	}
}
