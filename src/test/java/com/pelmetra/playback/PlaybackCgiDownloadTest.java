package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.LiveOO;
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

	@Test
	public void timelineSegmentExportsToTheMediaFolder() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		LiveOO o = PbHost.loggedIn(d, "super", "super1234");
		PlaybackCalendar cal = PbHost.calendar(o, 1);
		AppHost.idle(1000);
		cal.findViewById(R.id.btnPlaybackCh).performClick();
		AppHost.idle(500);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.ivSingleCh).performClick();
		AppHost.idle(200);
		((GridView) dlg.findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.iv_ch_snapshot).performClick();
		AppHost.idle(200);
		dlg.findViewById(R.id.btnConfirm).performClick();
		AppHost.idle(1500);
		PlaybackCgi pb = PbHost.play(cal);
		// one channel, CH2, in the single view
		assertTrue(AppHost.await(() -> PbHost.onScreen(pb, pb.findViewById(R.id.ivPlaybackView), PbHost.COLOURS[1]), 10000));
		assertTrue(AppHost.await(() -> pb.findViewById(R.id.ivEvEnableBtn).getVisibility() == View.VISIBLE, 5000));
		pb.findViewById(R.id.ivEvEnableBtn).performClick();
		AppHost.idle(500);
		pb.findViewById(R.id.ivEvTranscodeBtn).performClick();
		AppHost.idle(500);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave2media).performClick();
		Activity dl = PbHost.next(pb);
		assertTrue(dl.getClass().getName(), dl instanceof PlaybackCgiDownload);
		File media = new File(PelmetraLib.getMediaFilesDirPath(pb));
		assertTrue(AppHost.await(() -> PlaybackDownloadTest.files(media, ".mp4").length == 1, 20000));
		File mp4 = PlaybackDownloadTest.files(media, ".mp4")[0];
		assertTrue(mp4.getName(), mp4.getName().contains("_2_"));
		assertEquals("SVF1", new String(PlaybackDownloadTest.head(mp4)));
		dl.finish();
		pb.finish();
	}
}
