/*
 * Opens Push_ServerLog from the device list and checks the push history that the push server
 * returns for this phone. It shows only pushes sent to this phone's token, with the newest first,
 * and opens a DownloadPlayBack entry in playback or a Live entry in live view. When the list is
 * scrolled to its end it loads the next page, asking for a new key if the old one has expired. A
 * server that keeps refusing keys is asked for at most one more. On a tablet, playback opens with
 * the log beside it. Each setup adds the device record "Gate" and launches the app past its first
 * run.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pelmetra.playback.PlaybackDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.device.DeviceServer;
import standin.push.PushServer;

/** Push history from the server (Push_ServerLog): GetKey and smslog pages, opening an entry. */
@RunWith(RobolectricTestRunner.class)
public class PushServerLogTest {
	private PushServer push;
	private DeviceServer dev;
	private Activity deviceList;

	@Before
	public void setUp() throws Exception {
		push = AppHost.push();
		dev = AppHost.device("dvr");
		PushRuns.addDevice("Gate", dev);
		deviceList = PushRuns.launch();
	}

	/**
	 * Waits for 2 + 2 * rows children: for example, with rows = 2 it needs the header, its divider
	 * and two row-and-divider pairs, so 6 children. The >= allows for a loading row after them.
	 */
	private Activity openLog(int rows) {
		deviceList.findViewById(R.id.btnPushLog).performClick();
		Activity log = AppHost.follow(deviceList);
		assertEquals(Push_ServerLog.class, log.getClass());
		assertTrue("rows", AppHost.await(() -> rows(log).getChildCount() >= 2 + 2 * rows, 5000));
		return log;
	}

	/** The list: a pull header and a divider, then a row and a divider per entry, then the loading row while more may come. */
	private static ViewGroup rows(Activity log) {
		return (ViewGroup) log.findViewById(R.id.llTriggerList);
	}

	/**
	 * The event goes straight to v, so x 5 and y are in v's own coordinates; down and up carry the
	 * same time.
	 */
	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
	}

	@Test
	public void listsThePushesOfThisPhoneAndOpensPlaybackOrLive() {
		long t = PushRuns.now() - 600;
		push.send(PushRuns.token(), dev.mac(), "DownloadPlayBack", "Gate", "Motion", 3, t, null);
		// Sent to another token, so it must not appear in this phone's log.
		push.send("another phone", dev.mac(), "Live", "Gate", "Not mine", 1, t, null);
		// Sent 60 s after Motion, so with the newest first, Video loss is the row at child 2 and
		// Motion is the row at child 4.
		push.send(PushRuns.token(), dev.mac(), "Live", "Gate", "Video loss", 2, t + 60, null);
		Activity log = openLog(2);
		String screen = AppHost.screenText(log);
		assertTrue(screen, screen.indexOf("Video loss") < screen.indexOf("Motion") && !screen.contains("Not mine"));

		View motion = rows(log).getChildAt(4);
		touch(motion, MotionEvent.ACTION_DOWN, 5);
		touch(motion, MotionEvent.ACTION_UP, 5);
		// The DownloadPlayBack entry sets PlaybackDownload from Gate's record: the port as a
		// string, the start time converted from t, and channel 3.
		assertNotNull(PushRuns.started(PlaybackDownload.class));
		assertEquals(dev.port() + "", PlaybackDownload.o.Port);
		assertEquals(PelmetraLib.getTimeFrom1970Secs("" + t), PlaybackDownload.StartTime);
		assertEquals(3, PlaybackDownload.VideoChannel);
		assertEquals(0, PlaybackDownload.SelectedIndex);	// the device's place in the list: its HomeSysVideo/<n> folder

		View loss = rows(log).getChildAt(2);
		touch(loss, MotionEvent.ACTION_DOWN, 5);
		touch(loss, MotionEvent.ACTION_UP, 5);
		assertNotNull(PushRuns.started(LiveViewMobile.class));
		assertEquals("127.0.0.1:" + dev.port(), PelmetraLib.getLiveOO().URI);
		assertEquals(2, PelmetraLib.getLiveOO().TriggerChannel);
	}

	@Test
	public void nextPageLoadsAtTheEndWithANewKeyWhenTheOldOneExpired() {
		// Event i is sent i seconds after one hour ago, so Event 15 is the newest and Event 1 the
		// oldest.
		for (int i = 1; i <= 15; i++)
			push.send(PushRuns.token(), dev.mac(), "DownloadPlayBack", "Gate", "Event " + i, 1, PushRuns.now() - 3600 + i, null);
		Activity log = openLog(12);
		// The trailing newline keeps "Event 3" from matching any other event number's line; Event
		// 3 is missing because the first page stops before the oldest events.
		assertFalse(AppHost.screenText(log).contains("Event 3\n"));

		// The key used for the first page is now refused, so the page at the end has to be fetched
		// with a new key.
		push.expireLogKeys();
		ScrollView sv = log.findViewById(R.id.svContentList);
		// Scrolls to the bottom of the list and then drags upward from y 400 to 300, which is the
		// pull that asks for the next page.
		sv.scrollTo(0, rows(log).getHeight());
		touch(sv, MotionEvent.ACTION_MOVE, 400);
		touch(sv, MotionEvent.ACTION_MOVE, 300);
		assertTrue("page 2", AppHost.await(() -> AppHost.screenText(log).contains("Event 1\n"), 5000));
		String screen = AppHost.screenText(log);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of times each event appears; a page loaded twice would give 2.
		for (int i = 1; i <= 15; i++)
			assertEquals("Event " + i, 1, screen.split("Event " + i + "\n", -1).length - 1);
	}

	@Test
	public void aLogServerThatKeepsRefusingTheKeyIsAskedForOneNewKeyOnly() {
		push.send(PushRuns.token(), dev.mac(), "Live", "Gate", "Video loss", 2, PushRuns.now() - 600, null);
		push.setLogKeyLifetime(0);		// every key it gives has expired by the time the log is asked for
		deviceList.findViewById(R.id.btnPushLog).performClick();
		assertEquals(Push_ServerLog.class, AppHost.follow(deviceList).getClass());
		assertTrue("first key", AppHost.await(() -> push.logKeyRequests() >= 1, 5000));
		// Allows the first key and one new key; a third request within 3 s fails the test.
		boolean more = AppHost.await(() -> push.logKeyRequests() > 2, 3000);
		assertFalse("keys asked: " + push.logKeyRequests(), more);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletOpensAPushIntoPlaybackWithTheLogBeside() {
		long t = PushRuns.now() - 600;
		push.send(PushRuns.token(), dev.mac(), "DownloadPlayBack", "Gate", "Motion", 3, t, null);
		push.send(PushRuns.token(), dev.mac(), "Live", "Gate", "Video loss", 2, t + 60, null);
		Activity log = openLog(2);
		// The list must be at least half the screen wide in the tablet layout.
		assertTrue("the floating window's room", rows(log).getWidth() >= log.getResources().getDisplayMetrics().widthPixels / 2);
		View motion = rows(log).getChildAt(4);
		touch(motion, MotionEvent.ACTION_DOWN, 5);
		touch(motion, MotionEvent.ACTION_UP, 5);
		// On the tablet the DownloadPlayBack entry starts PlaybackHd instead of PlaybackDownload,
		// with the same time, channel and device index.
		Activity pb = AppHost.start(PushRuns.started(PlaybackHd.class));
		assertEquals(PelmetraLib.getTimeFrom1970Secs("" + t), PlaybackHd.StartTime);
		assertEquals(3, PlaybackHd.VideoChannel);
		assertEquals(0, PlaybackHd.SelectedIndex);

		// The playback screen holds the same llTriggerList, which is why rows(pb) finds the log
		// entries there.
		assertTrue("log beside", AppHost.await(() -> AppHost.screenText(pb).contains("Video loss"), 5000));
		View loss = rows(pb).getChildAt(2);
		touch(loss, MotionEvent.ACTION_DOWN, 5);
		touch(loss, MotionEvent.ACTION_UP, 5);
		Activity live = AppHost.start(PushRuns.started(LiveViewMobile.class));
		assertEquals("127.0.0.1:" + dev.port(), PelmetraLib.getLiveOO().URI);
		assertTrue("default account", AppHost.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnNeutral) != null, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNeutral).performClick();	// go on with it
		assertTrue("live", AppHost.await(() -> LiveViewMobile.LivingFlag, 10000));
		live.finish();
		pb.finish();
		log.finish();
		DeviceList list = (DeviceList) deviceList;		// back on the grid, the device's row shows its pictures
		list.ibTvItem[0].performClick();
		assertTrue("pictures", AppHost.await(() -> LiveViewHdTest.count(list.mHd.myGridView[0], 0xFFFF00) > 50, 8000));
	}
}
