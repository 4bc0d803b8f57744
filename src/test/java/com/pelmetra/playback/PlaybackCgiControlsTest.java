package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;


import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCgiControlsTest {

	@Test
	public void channelDialogPicksFourOtherChannels() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		PlaybackCalendar cal = PbHost.calendar(d, "super", "super1234");
		AppHost.idle(1000);
		cal.findViewById(R.id.btnPlaybackCh).performClick();
		AppHost.idle(500);
		Dialog dlg = ShadowDialog.getLatestDialog();
		GridView grid = dlg.findViewById(R.id.gridview);
		// 1-4 are chosen on entry; at most four at a time, never none: a tap on the only one left keeps it once
		for (int ch : new int[] { 1, 2, 3, 4, 5, 6, 7, 4, 8 }) {
			grid.getChildAt(ch - 1).findViewById(R.id.iv_ch_snapshot).performClick();
			AppHost.idle(100);
		}
		dlg.findViewById(R.id.btnConfirm).performClick();
		AppHost.idle(1500);
		PlaybackCgi pb = PbHost.play(cal);
		assertTrue(AppHost.await(() -> PbHost.call(() -> PbHost.showsChannels(pb, 5, 6, 7, 8)), 10000));
		assertNull(PbHost.splitViews(pb).get(1));
		pb.finish();
	}

	/** minutes before t, or half past when that lies near the end of its hour's recording (the stand-in's gap is minutes 56-59) */
	static java.util.Calendar recordedBefore(java.util.Calendar t, int minutes) {
		java.util.Calendar c = (java.util.Calendar) t.clone();
		c.add(java.util.Calendar.MINUTE, -minutes);
		if (c.get(java.util.Calendar.MINUTE) >= 45)
			c.set(java.util.Calendar.MINUTE, 30);
		return c;
	}

	@Test
	public void pausePlayFastRewindSeekAndAudio() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		java.util.Calendar from = recordedBefore(java.util.Calendar.getInstance(), 6);
		PlaybackCgi pb = PbHost.play(PbHost.calendar(d, "super", "super1234"), from);
		assertTrue(AppHost.await(() -> PbHost.shownTime(pb) > 0, 10000));
		long start = PbHost.shownTime(pb);
		// in the 4-split, each control the row shows is whole on the screen
		ViewGroup row = pb.findViewById(R.id.mCtrlBtnPanel);
		for (int i = 0; i < row.getChildCount(); i++) {
			View c = row.getChildAt(i);
			assertTrue(pb.getResources().getResourceEntryName(c.getId()), c.getVisibility() != View.VISIBLE || AppHost.onScreen(c));
		}

		pb.findViewById(R.id.ivPbViewPause).performClick();
		AppHost.idle(1500);
		long t0 = PbHost.shownTime(pb);
		AppHost.idle(2000);
		assertEquals(t0, PbHost.shownTime(pb));

		pb.findViewById(R.id.ivPbViewPlay).performClick();
		AppHost.idle(3000);
		long t1 = PbHost.shownTime(pb);
		assertTrue(t1 - t0 >= 1000 && t1 - t0 <= 5000);

		pb.findViewById(R.id.ivPbViewFast).performClick();
		AppHost.idle(3000);
		long t2 = PbHost.shownTime(pb);
		assertTrue("" + (t2 - t1), t2 - t1 >= 4000);

		// Rewind, tapped where the screen shows it
		View rewind = pb.findViewById(R.id.ivPbViewRewind);
		int[] at = new int[2];
		rewind.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			pb.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + rewind.getWidth() / 2f, at[1] + rewind.getHeight() / 2f, 0));
		AppHost.idle(3000);
		long t3 = PbHost.shownTime(pb);
		assertTrue("" + (t3 - t2), t3 < t2);
		// the rewind stops where the play began (within its 2 s step); Fast plays on from there
		assertTrue(AppHost.await(() -> PbHost.shownTime(pb) <= start + 2000, 8000));
		AppHost.idle(1000);
		pb.findViewById(R.id.ivPbViewFast).performClick();
		assertTrue(AppHost.await(() -> PbHost.shownTime(pb) >= start + 6000, 8000));

		// a seek ten minutes or more back
		PlaybackScalePanel panel = pb.findViewById(R.id.scalePanel);
		PbHost.dragTo(panel, recordedBefore(from, 10));
		long target = panel.getCalendar().getTimeInMillis();
		assertTrue(target < from.getTimeInMillis() - 300 * 1000);
		assertTrue(AppHost.await(() -> Math.abs(PbHost.shownTime(pb) - target) < 5000, 8000));

		final int[] written = new int[1];
		ShadowAudioTrack.addAudioDataListener((track, buf, fmt) -> written[0] += buf.length);
		pb.findViewById(R.id.ivPBAudioSwitch).performClick();
		assertTrue(AppHost.await(() -> written[0] > 0, 8000));
		pb.finish();
	}

	/** The end of the last recording that the time scale, drawn, holds for t's day. */
	static long lastRecorded(PlaybackScalePanel panel, java.util.Calendar t) {
		// a drawn scale asks for the days it lacks
		panel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		java.util.List<PlaybackTVideoFile> l = panel.getAllRacordData().get(PlaybackScalePanel.sDateFormat.format(t.getTime()));
		return l == null || l.isEmpty() ? 0 : l.get(l.size() - 1).endTime.getTimeInMillis();
	}

	@Test
	public void aSeekPastTheLastLoadOfTodayReloadsTodaysRecords() throws Exception {
		java.util.Calendar t = java.util.Calendar.getInstance();
		int hour = t.get(java.util.Calendar.HOUR_OF_DAY);
		// the target: today, two hours on, its minute (0) below the hour now
		org.junit.Assume.assumeTrue(hour >= 1 && hour <= 21);
		t.set(java.util.Calendar.HOUR_OF_DAY, hour + 2);
		t.set(java.util.Calendar.MINUTE, 0);
		t.set(java.util.Calendar.SECOND, 30);
		DeviceServer d = AppHost.device("dvr");
		PlaybackCgi pb = PbHost.play(PbHost.calendar(d, "super", "super1234"));
		assertTrue(AppHost.await(() -> PbHost.shownTime(pb) > 0, 10000));
		PlaybackScalePanel panel = pb.findViewById(R.id.scalePanel);
		// a first seek: the scale loads today again
		PbHost.drag(panel, 40);
		AppHost.idle(1000);
		assertTrue(AppHost.await(() -> lastRecorded(panel, t) > 0, 8000));
		long loaded = lastRecorded(panel, t);
		// time passes on the device: it records on past what the scale loaded, up to half an hour before the target
		d.setClock(t.getTimeInMillis() / 1000 - 1800);
		try {
			PbHost.dragTo(panel, t);
			assertTrue(AppHost.await(() -> lastRecorded(panel, t) > loaded + 1200 * 1000, 8000));
		} finally {
			d.setClock(System.currentTimeMillis() / 1000);
		}
		pb.finish();
	}
}
