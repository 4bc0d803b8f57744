/*
 * Tests of the playback event list. They cover row times, channels and paging on the ALL tab, the
 * ER filter, and opening a single-channel row into download and an all-channels row into search.
 * They also cover the channel filter, the start time and a guest's refusal. rows reads the
 * laid-out rows as {epoch s, channel}, channelRow finds the i-th single-channel row, open goes
 * from the calendar to the list, and tap sends a down and up. The other playback tests reuse these
 * helpers.
 */
package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.PlaybackList;
import com.brimelin.homesysvideo.PlaybackSearch;
import com.brimelin.homesysvideo.PlaybackStartTime;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackListTest {

	/**
	 * Row titles are parsed and expected times are formatted with this one pattern in the default
	 * time zone, so values read back match the ones written.
	 */
	static final SimpleDateFormat EVENT_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/** The list's rows: {epoch s, channel (-1 for "--")}. */
	static List<long[]> rows(Activity list) throws Exception {
		List<long[]> l = new ArrayList<>();
		ViewGroup content = list.findViewById(R.id.llContentList);
		// Children without a tvListTitle1 are skipped and produce no row.
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			TextView t = v.findViewById(R.id.tvListTitle1), c = v.findViewById(R.id.tvListTitle2);
			// "--" in the channel column means all channels and becomes -1; any other text must be
			// a number, or parseLong throws.
			if (t != null)
				l.add(new long[] { EVENT_TIME.parse(t.getText().toString()).getTime() / 1000, c.getText().toString().equals("--") ? -1 : Long.parseLong(c.getText().toString()) });
		}
		return l;
	}

	/** The i-th row of one channel, once the list has it (a row of all channels opens the search). */
	static View channelRow(Activity list, int i) {
		// The one-element array lets the polling lambda hand its result out.
		View[] row = new View[1];
		AppHost.await(() -> {
			ViewGroup content = list.findViewById(R.id.llContentList);
			// n counts down over single-channel rows only, so i = 1 skips the first such row and
			// takes the second; "--" rows are never counted.
			for (int k = 0, n = i; k < content.getChildCount() && row[0] == null; k++) {
				TextView c = content.getChildAt(k).findViewById(R.id.tvListTitle2);
				if (c != null && !c.getText().toString().equals("--") && n-- == 0)
					row[0] = (View) c.getParent();
			}
			return row[0] != null;
		}, 8000);
		// The await result is ignored, so this returns null if no such row appears within 8 s.
		return row[0];
	}

	/** The event list, opened from the playback calendar of d's live view. */
	static PlaybackList open(DeviceServer d, String user, String pass) {
		PlaybackCalendar cal = PbHost.calendar(d, user, pass);
		// GoToPlaybackList is called directly with a null view instead of by a click.
		cal.GoToPlaybackList(null);
		return (PlaybackList) PbHost.next(cal);
	}

	static void tap(View v) {
		// A down and an up at (1, 1), 10 ms apart, make a short tap near the view's corner.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void eventsByTypeWithPagingOpenIntoDownload() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackList list = open(d, "super", "super1234");
		// ALL: one event every 10 minutes, channel n % 4 + 1 or, every sixth, of all channels; newest first
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 16), 8000));
		List<long[]> all = rows(list);
		for (int i = 0; i < all.size(); i++) {
			// n is the event's 10-minute slot.
			long n = all.get(i)[0] / 600;
			assertEquals(0, all.get(i)[0] % 600);
			// Slot n % 6 == 4 is an all-channels event; others use n % 4 + 1. e.g. time 6000 gives
			// n = 10 and -1, and time 6600 gives n = 11 and channel 4.
			assertEquals(n % 6 == 4 ? -1 : n % 4 + 1, all.get(i)[1]);
			// Rows come newest first, with consecutive events 600 s apart.
			if (i > 0)
				assertEquals(600, all.get(i - 1)[0] - all.get(i)[0]);
		}
		assertTrue(d.nowSeconds() - all.get(0)[0] < 600);

		// the next page comes when the list is dragged up to its end
		android.widget.ScrollView scroll = list.findViewById(R.id.svContentList);
		// The list is scrolled to its end and then dragged up 100 px, which asks for the next
		// page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_MOVE, 10, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 32), 8000));
		// The second page continues exactly one event after the last row of the first, with no gap
		// or overlap.
		assertEquals(600, all.get(15)[0] - rows(list).get(16)[0]);

		// ER: only the event-record events, every third one
		ViewGroup buttons = list.findViewById(R.id.llEventBtns);
		// Child 1 of the event buttons is the ER tab.
		buttons.getChildAt(1).performClick();
		// ER rows are 1800 s apart, three 10-minute slots; the time check also tells the new list
		// from the old one, which also had 16 rows.
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 16 && rows(list).get(1)[0] - rows(list).get(0)[0] == -1800), 8000));
		for (long[] r : rows(list))
			assertEquals(0, r[0] / 600 % 3);

		long[] first = rows(list).get(0);
		// The first tvListTitle1 in the layout belongs to the first row, the one saved in first.
		tap((View) list.findViewById(R.id.tvListTitle1).getParent());
		Activity down = PbHost.next(list);
		assertTrue(down.getClass().getName(), down instanceof PlaybackDownload);
		// The download's StartTime may differ from the event time by up to 60 s; the message shows
		// the actual StartTime.
		assertTrue(PlaybackDownload.StartTime, Math.abs(EVENT_TIME.parse(PlaybackDownload.StartTime).getTime() / 1000 - first[0]) <= 60);
		assertEquals(first[1], PlaybackDownload.VideoChannel);
		down.finish();
	}

	@Test
	public void anEventOfAllChannelsOpensTheSearchAtItsTime() throws Exception {
		PlaybackList list = open(AppHost.device("dvr"), "super", "super1234");
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 16), 8000));
		// get throws if no all-channels row is among the first 16; the slot pattern puts one in
		// every six.
		long[] first = rows(list).stream().filter(r -> r[1] == -1).findFirst().get();
		ViewGroup content = list.findViewById(R.id.llContentList);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView t = content.getChildAt(i).findViewById(R.id.tvListTitle1);
			// The row is found by its parsed time, so the tap hits the same all-channels event.
			if (t != null && EVENT_TIME.parse(t.getText().toString()).getTime() / 1000 == first[0]) {
				tap((View) t.getParent());
				break;
			}
		}
		Activity search = PbHost.next(list);
		assertTrue(search.getClass().getName(), search instanceof PlaybackSearch);
		// The end is 180000 ms, or three minutes, after the start.
		String at = EVENT_TIME.format(new java.util.Date(first[0] * 1000)), end = EVENT_TIME.format(new java.util.Date(first[0] * 1000 + 180000));
		// the start, then the end (3 minutes on), each after its label
		String shown = AppHost.screenText(search);
		// On screen the date and time stand on separate lines, so the space of each formatted time
		// is replaced by a newline.
		assertTrue(shown, shown.contains(search.getString(R.string.starttime_) + "\n" + at.replace(' ', '\n') + "\n" + search.getString(R.string.endtime_) + "\n" + end.replace(' ', '\n') + "\n"));
		// played on the channel chosen
		search.findViewById(R.id.tvChannel).performClick();
		// Item 2 of the channel list is expected to play channel 3.
		PlaybackDownloadTest.choose(2);
		search.findViewById(R.id.btnPlay).performClick();
		Activity down = PbHost.next(search);
		assertTrue(down.getClass().getName(), down instanceof PlaybackDownload);
		assertEquals(3, PlaybackDownload.VideoChannel);
		down.finish();
		search.finish();
	}

	@Test
	public void channelFilterAndStartTimeNarrowTheList() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackList list = open(d, "super", "super1234");
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 16), 8000));

		list.findViewById(R.id.ivChFilter).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Clicking channels 1, 3 and 4 leaves only channel 2, and the assertion then expects only
		// 2 or all-channels rows.
		for (int id : new int[] { R.id.ivDev01, R.id.ivDev03, R.id.ivDev04 })
			dlg.findViewById(id).performClick();
		((android.app.AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 16 && rows(list).stream().allMatch(r -> r[1] == 2 || r[1] == -1)), 8000));

		// a start time two days back: the list begins there
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, -2);
		list.findViewById(R.id.ivStartTime).performClick();
		PlaybackStartTime st = (PlaybackStartTime) PbHost.next(list);
		st.findViewById(R.id.tvStartDate).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months and DatePickerDialog months are both 0-based, so MONTH is passed
		// straight through.
		dp.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		st.findViewById(R.id.tvStartTime).performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(12, 5);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		st.findViewById(R.id.btnApply).performClick();
		// The list is resumed by hand so that its onResume runs after the start-time screen has
		// applied.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		c.set(java.util.Calendar.HOUR_OF_DAY, 12);
		c.set(java.util.Calendar.MINUTE, 5);
		c.set(java.util.Calendar.SECOND, 0);
		// from is 12:05:00 two days back, in epoch seconds, built from the same calendar day as
		// the one picked.
		long from = c.getTimeInMillis() / 1000;
		// The first row must be at or before the chosen start, and within four 10-minute slots of
		// it.
		assertTrue(AppHost.await(() -> PbHost.call(() -> rows(list).size() == 16 && rows(list).get(0)[0] <= from), 8000));
		assertTrue(from - rows(list).get(0)[0] < 4 * 600);
		for (long[] r : rows(list))
			assertTrue(r[1] == 2 || r[1] == -1);
	}

	@Test
	public void aGuestsListIsRefusedWithAnError() throws Exception {
		PlaybackList list = open(AppHost.device("dvr"), "guest", "guest1234");
		// A guest's list gets the errIPAdd alert and stays empty.
		assertEquals(list.getString(R.string.errIPAdd), PlaybackDownloadTest.alert(8000));
		assertTrue(rows(list).isEmpty());
	}
}
