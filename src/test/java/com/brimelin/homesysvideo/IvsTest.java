/*
 * Checks people-counting statistics screens against counts read from the device over HTTP. counts
 * fetches one series as a semicolon list, and rows reads the in and out columns through the list
 * adapter. assertRows compares the two and checks the row's column layout. bars and assertBars
 * check a drawn graph by measuring runs of one colour in a rendered bitmap. The phone test walks
 * the month, day and year views, the tablet test also draws the graph and reopens the screen, and
 * a plain user must get no screen at all.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import standin.device.DeviceServer;

/** People-counting statistics from the live view's IVS item (phone) or the tablet grid's IVS button. */
@RunWith(RobolectricTestRunner.class)
public class IvsTest {

	/**
	 * HD_MODE is static, so it is reset after each test to keep the tablet test from leaking into
	 * the others.
	 */
	@After
	public void phoneAgain() {
		DeviceList.HD_MODE = false;
	}

	/** The stand-in's counts of one period, as the device answers a power user. */
	static int[] counts(DeviceServer d, String type, int ch, String item, Calendar day) throws Exception {
		// The format puts %20 between the fields, so the query carries the spaces already encoded.
		String date = new SimpleDateFormat("yyyy%20MM%20dd").format(day.getTime());
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + d.port() + "/cgi-bin/power/NetworkBk.cgi?action=query"
				+ "&hdd_num=255&type=" + type + "&channel=" + ch + "&item=" + item + "&start_time=" + date).openConnection();
		// Sends basic authentication with the power account, the role the IVS screen is opened
		// with.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("power:power1234".getBytes()));
		String body;
		try (InputStream in = c.getInputStream()) {
			body = new String(in.readAllBytes(), "UTF-8");
		}
		// Takes the text after the first '=' up to the next '&': "x=3;0;5&y" gives "3;0;5", which
		// is then split into {3,0,5}.
		String v = body.substring(body.indexOf('=') + 1).split("&")[0];
		String[] s = v.split(";");
		int[] n = new int[s.length];
		for (int i = 0; i < s.length; i++)
			n[i] = Integer.parseInt(s[i].trim());
		return n;
	}

	/** {in, out} of each row the list shows. */
	static int[][] rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		int[][] r = new int[ad.getCount()][];
		for (int i = 0; i < r.length; i++) {
			// Builds each row from the adapter rather than the screen, so rows scrolled out of
			// view are read too.
			View row = ad.getView(i, null, lv);
			r[i] = new int[] { Integer.parseInt(((TextView) row.findViewById(R.id.ivs_in)).getText().toString()),
					Integer.parseInt(((TextView) row.findViewById(R.id.ivs_out)).getText().toString()) };
		}
		return r;
	}

	static void assertRows(DeviceServer d, String type, int ch, Calendar day, ListView lv) throws Exception {
		AppHost.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 15000);
		int[] in = counts(d, type, ch, "Inflow", day), out = counts(d, type, ch, "Outflow", day);
		int[][] shown = rows(lv);
		assertEquals(in.length, shown.length);
		for (int i = 0; i < in.length; i++) {
			assertEquals("in " + i, in[i], shown[i][0]);
			assertEquals("out " + i, out[i], shown[i][1]);
		}
		// on screen a row reads in equal columns in the title row's order: the day (hour, month), in, out
		AppHost.await(() -> lv.getChildCount() > 0, 5000);
		View row = lv.getChildAt(0), subject = row.findViewById(R.id.ivs_subject), inCol = row.findViewById(R.id.ivs_in),
				outCol = row.findViewById(R.id.ivs_out);
		// The three columns must not overlap and must come in this left-to-right order.
		assertTrue(subject.getRight() <= inCol.getLeft() && inCol.getRight() <= outCol.getLeft());
		// The 1-pixel delta allows for rounding between columns meant to be equal.
		assertEquals(subject.getWidth(), inCol.getWidth(), 1);
		assertEquals(subject.getWidth(), outCol.getWidth(), 1);
		assertTrue(subject.getWidth() > row.getWidth() / 4);
	}

	@Test
	public void powerUserSeesMonthByDayDayByHourAndYearByMonth() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		Activity a = LiveMenu.press(LiveMenu.open(d, "power", "power1234"), R.id.rlIVS);
		assertTrue(a.getClass().getName(), a instanceof IVS);
		ListView lv = a.findViewById(R.id.lvIvsList);
		Calendar today = Calendar.getInstance();
		assertRows(d, "count_day", IVS.mChannel, today, lv);

		// Rows start at index 0, so today's row is the day of the month minus 1.
		int day = today.get(Calendar.DAY_OF_MONTH) - 1;
		lv.performItemClick(lv.getAdapter().getView(day, null, lv), day, day);
		// Clicking a day should switch the list to that day's 24 hours.
		AppHost.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 24, 15000);
		assertRows(d, "count_hour", IVS.mChannel, today, lv);

		// back up to the year, month by month
		a.findViewById(R.id.ivBack).performClick();
		// Two backs leave the hour view and then the month view, which should give the 12 rows of
		// the year.
		a.findViewById(R.id.ivBack).performClick();
		AppHost.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12, 15000);
		assertRows(d, "count_month", IVS.mChannel, today, lv);
	}

	@Test
	public void plainUserIsRefused() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		Activity lv = LiveMenu.open(d, "user", "user1234");
		// press handing back the same activity means nothing opened.
		assertSame(lv, LiveMenu.press(lv, R.id.rlIVS));
		assertFalse(lv.isFinishing());
		// Also checks that no other activity was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** Opens IVS_Hd from the tablet grid: the device's cell, then the IVS button. */
	private static Activity openHd(Activity list) {
		((DeviceList) list).mHd.clickGridByDevId(0);
		// Idling lets the cell selection take effect before the IVS button is pressed.
		AppHost.idle(1000);
		list.findViewById(R.id.ibIVS).performClick();
		return AppHost.follow(list);
	}

	/** Heights of the runs of bars of one colour, left to right. */
	static List<Integer> bars(Bitmap b, int color) {
		// Scans the columns left to right and counts the pixels of the colour in each. A run of
		// columns that have any such pixel is one bar, and its height is the run's tallest column.
		// Column counts 0,5,6,0,3 give bars [6,3].
		List<Integer> h = new ArrayList<>();
		boolean inBar = false;
		for (int x = 0; x < b.getWidth(); x++) {
			int n = 0;
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == color)
					n++;
			if (n > 0 && !inBar)
				h.add(n);
			else if (n > 0)
				h.set(h.size() - 1, Math.max(n, h.get(h.size() - 1)));
			inBar = n > 0;
		}
		return h;
	}

	/**
	 * A zero count draws no bar, so only positive counts are compared, each as a fraction of the
	 * largest. Counts 0,2,4 against bars of 50 and 100 pixels give 0.5 and 1.0 on both sides,
	 * within 4/hMax.
	 */
	static void assertBars(List<Integer> drawn, int[] counts) {
		List<Integer> nonZero = new ArrayList<>();
		int max = 0;
		for (int c : counts)
			if (c > 0) {
				nonZero.add(c);
				max = Math.max(max, c);
			}
		assertEquals(nonZero.size(), drawn.size());
		int hMax = 0;
		for (int h : drawn)
			hMax = Math.max(hMax, h);
		for (int i = 0; i < drawn.size(); i++)
			assertEquals("bar " + i, nonZero.get(i) / (double) max, drawn.get(i) / (double) hMax, 4.0 / hMax);	// the X axis is drawn over the foot of the bars
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletGraphDrawsTheStandInCountsAndReopensOnTheCurrentMonth() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		Activity list = LiveMenu.list(d, "power", "power1234");
		((ViewGroup) list.findViewById(R.id.llDeviceItems)).getChildAt(0).performClick();
		// Waits until the device's cell is logged in with the power-user flag before opening IVS.
		AppHost.await(() -> ((DeviceList) list).mHd.getLiveOO(0) != null && ((DeviceList) list).mHd.getLiveOO(0).PowerUserFlag, 15000);
		Activity ivs = openHd(list);
		assertTrue(ivs.getClass().getName(), ivs instanceof IVS_Hd);
		Calendar today = Calendar.getInstance();
		ListView lv = ivs.findViewById(R.id.lvIvsList);
		assertRows(d, "count_day", IVS_Hd.mChannel, today, lv);

		ivs.findViewById(R.id.ivSwitch).performClick();
		ViewGroup pager = ivs.findViewById(R.id.vpIvsGraphView);
		AppHost.await(() -> pager.getChildCount() == 3, 5000);
		IVS_GraphView graph = null;
		// The page that is up is found the same way as in the face test: its left edge equals the
		// scroll offset.
		for (int i = 0; i < 3; i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				graph = (IVS_GraphView) pager.getChildAt(i);
		assertNotNull("the current page", graph);
		// Drawing at the screen size the activity recorded lays the graph out as it is on screen.
		int w = ((IVS_Hd) ivs).ScreenWidth, h = ((IVS_Hd) ivs).ScreenHeight;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(b));
		// Each colour is paired with one series, inflow here and outflow below.
		assertBars(bars(b, 0xFF00FF00), counts(d, "count_day", IVS_Hd.mChannel, "Inflow", today));
		assertBars(bars(b, 0xFFFF00FF), counts(d, "count_day", IVS_Hd.mChannel, "Outflow", today));

		// a month back, closed, and opened again: the current month again, both series
		ivs.findViewById(R.id.ivSwitch).performClick();
		ivs.findViewById(R.id.ibUp).performClick();
		AppHost.idle(1500);
		ivs.findViewById(R.id.ivWinClose).performClick();
		ivs = openHd(list);
		// The reopened screen must list the current month's days again, not the month before.
		assertRows(d, "count_day", IVS_Hd.mChannel, today, (ListView) ivs.findViewById(R.id.lvIvsList));
	}
}
