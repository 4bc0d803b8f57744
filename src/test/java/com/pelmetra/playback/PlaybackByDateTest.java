package com.pelmetra.playback;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackByDateTest {

	static final int[] COLOURS = { 0x2040A0, 0xA02020, 0x208040, 0x806020 };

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

		Map<Integer, ImageView> views = PbHost.splitViews((PlaybackCgi) pb);
		assertTrue(AppHost.await(() -> {
			for (int ch = 1; ch <= 4; ch++)
				if (!PbHost.showsColour(PbHost.bitmap(views.get(ch)), COLOURS[ch - 1]))
					return false;
			return true;
		}, 10000));
		String shown = ((TextView) pb.findViewById(R.id.tvPlaybackTimePortrait)).getText().toString();
		long at = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(shown).getTime();
		assertTrue(shown, Math.abs(at - picked.getTimeInMillis()) < 120000);
		pb.finish();
	}
}
