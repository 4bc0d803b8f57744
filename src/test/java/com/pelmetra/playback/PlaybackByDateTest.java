/*
 * Tests playback chosen by date in the calendar screen, against a DVR device with one day recorded
 * per hour. The first test checks that today is marked and tomorrow is not, and that the whole
 * grid and time scale are on screen. It also checks that today's recordings run from minute 0 to
 * minute 55 of their hour. It then plays a recorded time and expects four channel pictures at the
 * chosen time. The second test moves two months back to a day with no records, where the scale
 * holds no data and Play cannot be clicked.
 */
package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackByDateTest {

	@Test
	public void calendarMarksRecordedDaysAndPlaysTheChosenTimeInFourSplits() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackCalendar cal = PbHost.calendar(d, "super", "super1234");
		// A selected date in the calendar marks a day that has recordings.
		assertTrue(AppHost.await(() -> cal.caldroidFragment.isSelectedDate(new java.util.Date()), 8000));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow has no recordings yet, so it stays unmarked.
		assertFalse(cal.caldroidFragment.isSelectedDate(c.getTime()));

		PlaybackScalePanel panel = cal.findViewById(R.id.scalePanel);
		// the month's six weeks on screen, its last day cell too, and the scale below them
		assertTrue(AppHost.onScreen(cal.caldroidFragment.getView().findViewWithTag(41)));
		assertTrue(AppHost.onScreen(panel));
		assertTrue(AppHost.await(() -> panel.isSetRecordDataByDate(new java.util.Date()), 8000));
		// today's scale: recorded from each hour's minute 0 to its minute 55, as the device records
		java.util.List<PlaybackTVideoFile> today = panel.getAllRacordData().get(PlaybackScalePanel.sDateFormat.format(new java.util.Date()));
		// The last file is skipped because the current hour's recording may not have reached
		// minute 55.
		for (PlaybackTVideoFile f : today.subList(0, today.size() - 1)) {
			assertEquals(0, f.startTime.get(Calendar.MINUTE));
			assertEquals(55, f.endTime.get(Calendar.MINUTE));
			assertEquals(f.startTime.get(Calendar.HOUR_OF_DAY), f.endTime.get(Calendar.HOUR_OF_DAY));
		}
		PbHost.pickRecordedTime(cal, panel);
		// The time is copied because the scale's calendar may move once playback starts.
		Calendar picked = (Calendar) panel.getCalendar().clone();
		cal.findViewById(R.id.btnPlay).performClick();
		Activity pb = PbHost.next(cal);
		assertTrue(pb.getClass().getName(), pb instanceof PlaybackCgi);

		// Channels 1 to 4 must each show their own colour in their place on the screen.
		assertTrue(AppHost.await(() -> PbHost.call(() -> PbHost.showsChannels((PlaybackCgi) pb, 1, 2, 3, 4)), 10000));
		// each picture takes its share of the screen; CGI playback offers no 2, 6, 9 or 16 split
		assertTrue(PbHost.splitViews((PlaybackCgi) pb).get(1).getWidth() * 4 >= pb.getWindow().getDecorView().getWidth());
		for (int id : new int[] { R.id.imgBtn2CH, R.id.imgBtn6CH, R.id.imgBtn9CH, R.id.imgBtn16CH })
			assertFalse(pb.findViewById(id).isShown());
		String shown = ((TextView) pb.findViewById(R.id.tvPlaybackTimePortrait)).getText().toString();
		long at = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(shown).getTime();
		// The shown time may differ from the picked one by less than two minutes.
		assertTrue(shown, Math.abs(at - picked.getTimeInMillis()) < 120000);
		pb.finish();
	}

	@Test
	public void aDayWithoutRecordsLeavesPlayOff() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		PlaybackCalendar cal = PbHost.calendar(d, "super", "super1234");
		assertTrue(AppHost.await(() -> cal.caldroidFragment.isSelectedDate(new java.util.Date()), 8000));
		// two months back lies before the device's first recording
		cal.caldroidFragment.getLeftArrowButton().performClick();
		AppHost.idle(1000);
		cal.caldroidFragment.getLeftArrowButton().performClick();
		AppHost.idle(2000);
		android.view.View grid = cal.caldroidFragment.getView();
		// The 15th sits at tag 14 plus the month's first-day offset of 0 to 6, so it always falls
		// within tags 7 to 27.
		for (int tag = 7; tag < 28; tag++) {
			TextView cell = grid.findViewWithTag(tag);
			if (cell.getText().toString().equals("15"))
				cell.performClick();
		}
		AppHost.idle(1000);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -2);
		c.set(Calendar.DAY_OF_MONTH, 15);
		PlaybackScalePanel panel = cal.findViewById(R.id.scalePanel);
		// The scale follows the tapped day, so its day and month match the 15th two months back.
		assertEquals(c.get(Calendar.DAY_OF_MONTH), panel.getCalendar().get(Calendar.DAY_OF_MONTH));
		assertEquals(c.get(Calendar.MONTH), panel.getCalendar().get(Calendar.MONTH));
		// The day has no recordings, so it stays unselected, the scale has no data at its time and
		// Play stays disabled.
		assertFalse(cal.caldroidFragment.isSelectedDate(c.getTime()));
		assertFalse(panel.isCurrentTimeHasData());
		assertFalse(cal.findViewById(R.id.btnPlay).isClickable());
	}
}
