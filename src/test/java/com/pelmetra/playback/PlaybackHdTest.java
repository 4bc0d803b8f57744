/*
 * Tablet playback tests, run with xlarge-land qualifiers and expected to be in HD mode. The first
 * checks that the chosen time plays by CGI on four channels even when the NVR offers RTSP, with no
 * 6, 9 or 16 split. The second opens an event from the tablet's list into download playback and
 * checks the cover flow. The third exports a single-channel segment to the media folder.
 * splitViews reads PlaybackHd_Cgi's private allChPlayView map by reflection, and time reads an
 * event row's timestamp.
 */
package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.widget.ImageView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.PlaybackHd;
import com.brimelin.homesysvideo.PlaybackHd_Cgi;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlaybackHdTest {

	@SuppressWarnings("unchecked")
	static Map<Integer, ImageView> splitViews(PlaybackHd_Cgi cgi) throws Exception {
		// The lookup is by field name, so renaming allChPlayView makes getDeclaredField throw
		// NoSuchFieldException.
		java.lang.reflect.Field f = PlaybackHd_Cgi.class.getDeclaredField("allChPlayView");
		f.setAccessible(true);
		// The cast is unchecked; a wrong key or value type only fails later, where a value is
		// used.
		return (Map<Integer, ImageView>) f.get(cgi);
	}

	@Test
	public void tabletPlaysTheChosenTimeByCgiEvenWhereRtspIsOffered() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		// The offer is switched back off in the finally below, even if an assertion fails, because
		// the same device is used by PlaybackRtspTest.
		d.offerRtspPlayback(true);
		try {
			PlaybackHd hd = PbHost.tablet(d, "super", "super1234");
			assertTrue(DeviceList.HD_MODE);
			assertFalse(hd.o.IsSupportRtspPlayback);
			PlaybackScalePanel panel = hd.findViewById(R.id.scalePanel);
			// This wait is not asserted; after 8 s the test carries on even if the month's records
			// have not been set.
			AppHost.await(() -> panel.isSetRecordDataByDate(new java.util.Date()), 8000);
			// the month's six weeks on screen
			assertTrue(AppHost.onScreen(hd.findViewById(R.id.calendar).findViewWithTag(41)));
			PbHost.pickRecordedTime(hd, panel);
			hd.findViewById(R.id.btnPlay).performClick();
			// The map is read again on every poll, so views added after the play click are seen;
			// the test only passes once channels 1 to 4 each show their own colour.
			assertTrue(AppHost.await(() -> PbHost.call(() -> {
				Map<Integer, ImageView> views = splitViews(hd.mCgi);
				for (int ch = 1; ch <= 4; ch++)
					if (!PbHost.onScreen(hd, views.get(ch), PbHost.COLOURS[ch - 1]))
						return false;
				return true;
			}), 10000));
			// each picture takes its share of the playback side; no 6, 9 or 16 split without RTSP
			assertTrue(splitViews(hd.mCgi).get(1).getWidth() * 4 >= hd.findViewById(R.id.rlRightBox).getWidth());
			for (int id : new int[] { R.id.imgBtn6CH, R.id.imgBtn9CH, R.id.imgBtn16CH })
				assertFalse(hd.findViewById(id).isShown());
			hd.finish();
		} finally {
			d.offerRtspPlayback(false);
		}
	}

	/** The time of an event row, epoch s. */
	static long time(android.view.View row) throws java.text.ParseException {
		// The title is parsed with EVENT_TIME and milliseconds are divided down to epoch seconds.
		return PlaybackListTest.EVENT_TIME.parse(((android.widget.TextView) row.findViewById(R.id.tvListTitle1)).getText().toString()).getTime() / 1000;
	}

	@Test
	public void tabletEventListOpensTheEventForDownloadPlayback() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackHd hd = PbHost.tablet(d, "super", "super1234");
		AppHost.idle(1000);
		hd.findViewById(R.id.ivGoPbList).performClick();
		// mList being set and a row title existing mean the tablet's event list has loaded.
		assertTrue(AppHost.await(() -> hd.mList != null && hd.findViewById(R.id.tvListTitle1) != null, 8000));
		// the newest event, or the one before while the newest's three minutes are not all recorded
		android.view.View first = PlaybackListTest.channelRow(hd, 0);
		long at = time(first);
		// An event less than 180 s old may not be fully recorded yet, so the next row, one event
		// older, is used instead.
		if (at > d.nowSeconds() - 180)
			at = time(first = PlaybackListTest.channelRow(hd, 1));
		// The device's events put channel n % 4 + 1 at n = time / 600, e.g. at = 1800 gives n = 3
		// and channel 4.
		int ch = (int) (at / 600 % 4 + 1);
		PlaybackListTest.tap(first);
		assertTrue(AppHost.await(() -> hd.mDown != null, 8000));
		assertEquals(ch, PlaybackHd.VideoChannel);
		assertTrue(AppHost.await(() -> PbHost.onScreen(hd, hd.findViewById(R.id.ivPlaybackView), PbHost.COLOURS[ch - 1]), 15000));
		// once saved, a drag of the time scale 4 s on shows the event's thumbnails in the cover flow's middle and beside it
		android.widget.TextView percent = hd.findViewById(R.id.tvDownPercent);
		// The same finish sign as in PlaybackDownloadTest: the edit button is visible and the
		// percentage text is a single space.
		assertTrue(AppHost.await(() -> hd.findViewById(R.id.ivEvEnableBtn).getVisibility() == android.view.View.VISIBLE && percent.getText().toString().equals(" "), 30000));
		PlaybackScalePanel panel = hd.findViewById(R.id.scalePanel);
		long t = android.os.SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The move goes from x 100 to 67, a 33 px drag to the left.
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_MOVE, 67, 10, 0));
		AppHost.idle(500);
		// The scale's time must be less than 30 s after the event's start; an earlier time also
		// passes.
		assertTrue(panel.getCalendar().getTimeInMillis() / 1000 - at < 30);
		android.view.ViewGroup cover = hd.findViewById(R.id.fancyCoverFlow);
		// The middle cover flow item and its neighbours on either side must all show the event's
		// channel colour.
		for (int k = -1; k <= 1; k++)
			assertTrue(PbHost.onScreen(hd, cover.getChildAt(cover.getChildCount() / 2 + k).findViewById(R.id.id_item_image), PbHost.COLOURS[ch - 1]));
		hd.finish();
	}

	@Test
	public void tabletExportsASingleChannelSegmentToTheMediaFolder() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackHd hd = PbHost.tablet(d, "super", "super1234");
		AppHost.idle(1000);
		// These are the same dialog steps as editing() in PlaybackCgiDownloadTest; grid child 1 is
		// channel 2, so COLOURS[1] is expected.
		hd.findViewById(R.id.btnPlaybackCh).performClick();
		AppHost.idle(500);
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.ivSingleCh).performClick();
		AppHost.idle(200);
		((android.widget.GridView) dlg.findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.iv_ch_snapshot).performClick();
		AppHost.idle(200);
		dlg.findViewById(R.id.btnConfirm).performClick();
		AppHost.idle(1500);
		PlaybackScalePanel panel = hd.findViewById(R.id.scalePanel);
		PbHost.pickRecordedTime(hd, panel);
		hd.findViewById(R.id.btnPlay).performClick();
		// hd.mCgi being set shows that the CGI playback part exists before its view is checked.
		assertTrue(AppHost.await(() -> hd.mCgi != null && PbHost.onScreen(hd, hd.findViewById(R.id.ivPlaybackView), PbHost.COLOURS[1]), 10000));
		assertTrue(AppHost.await(() -> hd.findViewById(R.id.ivEvEnableBtn).getVisibility() == android.view.View.VISIBLE, 5000));
		hd.findViewById(R.id.ivEvEnableBtn).performClick();
		AppHost.idle(500);
		hd.findViewById(R.id.ivEvTranscodeBtn).performClick();
		AppHost.idle(500);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSave2media).performClick();
		// The export is expected to open the same PlaybackCgiDownload screen as on a phone.
		android.app.Activity dl = PbHost.next(hd);
		assertTrue(dl.getClass().getName(), dl instanceof PlaybackCgiDownload);
		java.io.File media = new java.io.File(PelmetraLib.getMediaFilesDirPath(hd));
		assertTrue(AppHost.await(() -> PlaybackDownloadTest.files(media, ".mp4").length == 1, 20000));
		assertEquals("SVF1", new String(PlaybackDownloadTest.head(PlaybackDownloadTest.files(media, ".mp4")[0])));
		dl.finish();
		hd.finish();
	}
}
