/*
 * Tests of the event download screen, opened by tapping a single-channel event row. The main test
 * plays the event, saves it as an .avc backup with thumbnails, drives the cover flow from the time
 * scale, exports to the media folder and shares through a chooser. A second test checks the alert
 * shown when the password has changed or the record is gone. open and tap build on
 * PlaybackListTest's helpers, and head, files, choose and alert are shared with the other playback
 * tests.
 */
package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.PlaybackList;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackDownloadTest {

	/** PlaybackDownload on the i-th row of one channel of the event list of d's live view, as tapping the row opens it. */
	static PlaybackDownload open(DeviceServer d, String user, String pass, int i) throws Exception {
		// open goes calendar, list, row; tap is kept separate so a test can change the device
		// between loading the list and tapping a row.
		return tap(PlaybackListTest.open(d, user, pass), i);
	}

	static PlaybackDownload tap(PlaybackList list, int i) throws Exception {
		PlaybackListTest.tap(PlaybackListTest.channelRow(list, i));
		// The cast throws ClassCastException if the row opened another screen, such as the search
		// for an all-channels event.
		return (PlaybackDownload) PbHost.next(list);
	}

	static byte[] head(File f) throws Exception {
		try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
			// readNBytes returns fewer bytes for a shorter file, so a short file fails the string
			// comparison instead of throwing.
			return in.readNBytes(4);
		}
	}

	static File[] files(File dir, String suffix) {
		// listFiles returns null when dir does not exist, so the empty array lets callers poll the
		// count before the folder is created.
		File[] l = dir.listFiles((d, n) -> n.endsWith(suffix));
		return l == null ? new File[0] : l;
	}

	/** Chooses item i of the list dialog the screen shows last. */
	static void choose(int i) {
		android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// getChildAt(i) only finds item i once the list has laid it out; position and id are both
		// passed as i.
		dlg.getListView().performItemClick(dlg.getListView().getChildAt(i), i, i);
		AppHost.idle(300);
	}

	@Test
	public void downloadPlaysSavesCutsToMediaAndShares() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		// the second newest event: its three minutes are all recorded
		PlaybackDownload pd = open(d, "super", "super1234", 1);
		// VideoChannel is static and 1-based, so the channel's colour sits at index VideoChannel -
		// 1.
		int colour = PbHost.COLOURS[PlaybackDownload.VideoChannel - 1];
		ImageView view = pd.findViewById(R.id.ivPlaybackView);
		assertTrue(AppHost.await(() -> PbHost.onScreen(pd, view, colour), 10000));
		TextView percent = pd.findViewById(R.id.tvDownPercent);
		// The test treats a visible edit button together with a percentage text of a single space
		// as the sign that the download has finished.
		assertTrue(AppHost.await(() -> pd.findViewById(R.id.ivEvEnableBtn).getVisibility() == View.VISIBLE && percent.getText().toString().equals(" "), 30000));
		String root = com.brimelin.homesysvideo.PelmetraLib.getRootDir(pd);
		File[] avc = files(new File(root + "/HomeSysVideo/0/backup"), ".avc");
		assertEquals(1, avc.length);
		assertEquals("SVF1", new String(head(avc[0])));
		// More than 100 .jpg files must be in the thumbnail folder after a three-minute event.
		assertTrue(files(new File(root + "/HomeSysVideo/.thumbnail"), ".jpg").length > 100);

		// while the time scale is dragged the cover flow shows the thumbnails around that time, from the first move on
		View panel = pd.findViewById(R.id.scalePanel);
		// All three events share downTime now; the move comes 300 ms later and goes from x 100 to
		// 60, dragging the scale 40 px left.
		long now = android.os.SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_MOVE, 60, 10, 0));
		AppHost.idle(500);
		android.view.ViewGroup cover = pd.findViewById(R.id.fancyCoverFlow);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// The middle child of the cover flow is the item for the dragged time, so it must show the
		// channel's colour.
		View item = cover.getChildAt(cover.getChildCount() / 2);
		assertTrue(PbHost.onScreen(pd, item.findViewById(R.id.id_item_image), colour));
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 2000, android.view.MotionEvent.ACTION_UP, 60, 10, 0));
		AppHost.idle(500);

		// Edit mode comes before transcoding; item 0 of the list dialog saves to the media folder
		// and item 3 shares.
		pd.findViewById(R.id.ivEvEnableBtn).performClick();
		AppHost.idle(500);
		pd.findViewById(R.id.ivEvTranscodeBtn).performClick();
		choose(0);
		File media = new File(com.brimelin.homesysvideo.PelmetraLib.getMediaFilesDirPath(pd));
		assertTrue(AppHost.await(() -> files(media, ".mp4").length == 1, 20000));
		assertEquals("SVF1", new String(head(files(media, ".mp4")[0])));

		pd.findViewById(R.id.ivEvTranscodeBtn).performClick();
		choose(3);
		// Sharing starts its activity for a result in the background, so the test polls the
		// shadow's started activities for up to 20 s.
		assertTrue(AppHost.await(() -> org.robolectric.Shadows.shadowOf(pd).peekNextStartedActivityForResult() != null, 20000));
		Intent chooser = org.robolectric.Shadows.shadowOf(pd).getNextStartedActivityForResult().intent;
		// The chooser wraps the real send intent in EXTRA_INTENT; that intent must carry its file
		// URIs in EXTRA_STREAM.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		java.util.ArrayList<android.net.Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(streams.get(0).toString(), streams.get(0).toString().endsWith(".mp4"));
		pd.finish();
	}

	/** The message of the alert the screen shows last, once it shows one. */
	static String alert(long ms) {
		// The await result is ignored, so if no alert shows within ms the method returns null and
		// the caller's assertEquals fails with null.
		AppHost.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, ms);
		android.app.AlertDialog a = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return a == null ? null : org.robolectric.Shadows.shadowOf(a).getMessage().toString();
	}

	@Test
	public void aChangedPasswordAndARecordTheDeviceNoLongerHasEachSayWhy() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		// Each entry is both the expected message and the name of its string resource; round 0
		// changes the password and round 1 sets the clock back.
		String[] want = { "downFail", "noRecData" };
		for (int i = 0; i < want.length; i++) {
			// Each round adds keeper with the original password before opening the list, so the
			// list loads with credentials that work.
			d.addUser("keeper", "keeper1234", "SUPERVISOR");
			PlaybackList list = PlaybackListTest.open(d, "keeper", "keeper1234");
			assertTrue(AppHost.await(() -> PbHost.call(() -> PlaybackListTest.rows(list).size() == 16), 8000));
			// The reset clears alerts from earlier rounds, so alert() sees only one raised after
			// this tap.
			org.robolectric.shadows.ShadowAlertDialog.reset();
			// after the list came: the password is changed on the device, or its clock goes back an hour
			if (i == 0)
				d.addUser("keeper", "changed", "SUPERVISOR");
			else
				d.setClock(d.nowSeconds() - 3600);
			try {
				PlaybackDownload pd = tap(list, 1);
				// getIdentifier looks the string resource up by name, e.g. "downFail", so each
				// expected message follows the app's resources.
				assertEquals(want[i], pd.getString(pd.getResources().getIdentifier(want[i], "string", pd.getPackageName())), alert(10000));
				pd.finish();
			} finally {
				// The finally puts the device clock back to host time even if an assertion fails,
				// so the next round and later tests start with a current clock.
				d.setClock(System.currentTimeMillis() / 1000);
			}
			AppHost.idle(300);
		}
	}
}
