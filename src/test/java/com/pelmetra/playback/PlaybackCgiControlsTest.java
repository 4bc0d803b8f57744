package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Dialog;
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
		// 1-4 are chosen on entry; at most four at a time, never none
		for (int ch : new int[] { 1, 2, 3, 5, 6, 7, 4, 8 }) {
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

	@Test
	public void pausePlayFastRewindSeekAndAudio() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackCgi pb = PbHost.play(PbHost.calendar(d, "super", "super1234"));
		assertTrue(AppHost.await(() -> PbHost.shownTime(pb) > 0, 10000));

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

		pb.findViewById(R.id.ivPbViewRewind).performClick();
		AppHost.idle(3000);
		long t3 = PbHost.shownTime(pb);
		assertTrue("" + (t3 - t2), t3 < t2);

		PlaybackScalePanel panel = pb.findViewById(R.id.scalePanel);
		PbHost.drag(panel, 40);
		long target = panel.getCalendar().getTimeInMillis();
		assertTrue(AppHost.await(() -> Math.abs(PbHost.shownTime(pb) - target) < 5000, 8000));

		final int[] written = new int[1];
		ShadowAudioTrack.addAudioDataListener((track, buf, fmt) -> written[0] += buf.length);
		pb.findViewById(R.id.ivPBAudioSwitch).performClick();
		assertTrue(AppHost.await(() -> written[0] > 0, 8000));
		pb.finish();
	}

}
