/*
 * One test with the NVR offering RTSP playback: the calendar flag is on, and the 9 and 16 split
 * buttons are shown. Both splits show channels 1 to 8 in their colours. The offer is switched back
 * off in a finally block, and the 16-split screen is saved to target/pb-rtsp.png.
 */
package com.pelmetra.playback;

import static org.junit.Assert.*;

import com.brimelin.homesysvideo.AppHost;
import com.brimelin.homesysvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRtspTest {

	@Test
	public void rtspPlaybackShowsEveryChannelInNineAndSixteenSplits() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		d.offerRtspPlayback(true);
		try {
			PlaybackCalendar cal = PbHost.calendar(d, "super", "super1234");
			assertTrue(PlaybackCalendar.o.IsSupportRtspPlayback);
			PlaybackCgi pb = PbHost.play(cal);
			assertTrue(pb.findViewById(R.id.imgBtn9CH).isShown());
			pb.findViewById(R.id.imgBtn9CH).performClick();
			assertTrue(AppHost.await(() -> PbHost.call(() -> PbHost.showsChannels(pb, 1, 2, 3, 4, 5, 6, 7, 8)), 10000));
			pb.findViewById(R.id.imgBtn16CH).performClick();
			// The idle after switching to 16 lets the new split lay out before the channel check
			// polls.
			AppHost.idle(1000);
			assertTrue(AppHost.await(() -> PbHost.call(() -> PbHost.showsChannels(pb, 1, 2, 3, 4, 5, 6, 7, 8)), 10000));
			AppHost.screenshot(pb, new java.io.File("target/pb-rtsp.png"));
			pb.finish();
		} finally {
			d.offerRtspPlayback(false);
		}
	}
}
