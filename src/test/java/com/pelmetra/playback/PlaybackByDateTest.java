package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.LiveOO;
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
		LiveOO o = PbHost.loggedIn(d, "super", "super1234");
		PlaybackCalendar cal = PbHost.calendar(o, 1);
		assertTrue(AppHost.await(() -> cal.caldroidFragment.isSelectedDate(new java.util.Date()), 8000));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse(cal.caldroidFragment.isSelectedDate(c.getTime()));

		PlaybackScalePanel panel = cal.findViewById(R.id.scalePanel);
		assertTrue(AppHost.await(() -> panel.isSetRecordDataByDate(new java.util.Date()), 8000));
		PbHost.pickRecordedTime(cal, panel);
		Calendar picked = (Calendar) panel.getCalendar().clone();
		cal.findViewById(R.id.btnPlay).performClick();
		Activity pb = PbHost.next(cal);
		assertTrue(pb.getClass().getName(), pb instanceof PlaybackCgi);

		assertTrue(AppHost.await(() -> PbHost.call(() -> PbHost.showsChannels((PlaybackCgi) pb, 1, 2, 3, 4)), 10000));
		String shown = ((TextView) pb.findViewById(R.id.tvPlaybackTimePortrait)).getText().toString();
		long at = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(shown).getTime();
		assertTrue(shown, Math.abs(at - picked.getTimeInMillis()) < 120000);
		pb.finish();
	}
}
