// Stand-in for a DVR/NVR's recordings, events and people counts (NetworkBk.cgi), all computed from the
// device clock: every channel records from 30 days before the device started until now, except minutes
// 56-59 of each hour; an event happens every 10 minutes on one channel in turn, every sixth (a manual
// recording) on all channels at once, listed with channel -1; people pass in daytime.
package standin.device;

import com.brimelin.homesysvideo.TypeDefine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Recordings {
	static final int GAP_FROM_MINUTE = 56;
	static final long EVENT_EVERY = 600;

	private final DeviceServer dev;
	/** search_list paging: EVENT_ID -> {cursor (epoch s), type index, channel mask} */
	private final Map<String, long[]> searches = new LinkedHashMap<>();
	private int searchSeq;

	Recordings(DeviceServer dev) {
		this.dev = dev;
	}

	static String format(DeviceServer dev, long epochSeconds, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
		f.setTimeZone(dev.timeZone());
		return f.format(new Date(epochSeconds * 1000));
	}

	private Calendar calendar() {
		Calendar c = Calendar.getInstance(dev.timeZone());
		c.clear();
		return c;
	}

	boolean hasRecording(int ch, long t) {
		if (ch < 1 || ch > dev.videoCh || t < dev.recordFrom || t > dev.nowSeconds())
			return false;
		Calendar c = calendar();
		c.setTimeInMillis(t * 1000);
		return c.get(Calendar.MINUTE) < GAP_FROM_MINUTE;
	}

	/** Event number n happens at n*600 s on channel n % channels + 1, of type EventTypeArr[n % 3]. */
	private int eventChannel(long n) {
		return (int) (n % dev.videoCh) + 1;
	}

	private int eventType(long n) {
		return (int) (n % 3);
	}

	/** Events from..to (epoch s, inclusive), used for the push badge. */
	int countEvents(long from, long to) {
		int count = 0;
		for (long n = (from + EVENT_EVERY - 1) / EVENT_EVERY; n * EVENT_EVERY <= to; n++)
			if (hasRecording(eventChannel(n), n * EVENT_EVERY))
				count++;
		return count;
	}

	Cgi.Reply handle(Request r) {
		String type = r.get("type", "");
		switch (type) {
		case "search_list":
			return searchList(r);
		case "record_day":
			return recordDay(r);
		case "record_min":
			return recordMin(r);
		case "count_month":
		case "count_day":
		case "count_hour":
			return count(r, type);
		default:
			return Cgi.err(-1, "Unknown type");
		}
	}

	private static int[] numbers(String s) {
		String[] p = s.trim().split(" +");
		int[] n = new int[p.length];
		for (int i = 0; i < p.length; i++)
			n[i] = Integer.parseInt(p[i]);
		return n;
	}

	private Set<Integer> channels(Request r) {
		Set<Integer> set = new HashSet<>();
		String list = r.get("channel", "").trim();
		if (list.isEmpty()) {
			for (int ch = 1; ch <= dev.videoCh; ch++)
				set.add(ch);
		} else {
			for (int ch : numbers(list))
				set.add(ch);
		}
		return set;
	}

	private Cgi.Reply searchList(Request r) {
		String command = r.get("command", "");
		int listNum = Math.max(1, r.getInt("list_num", 16));
		long[] search;
		String id;
		List<String> lines = new ArrayList<>();
		if (command.equals(TypeDefine.QueryCmdArr[0])) {
			int typeIndex = java.util.Arrays.asList(TypeDefine.EventTypeArr).indexOf(r.get("list_type", ""));
			if (typeIndex < 0)
				return Cgi.err(-1, "Unknown list_type");
			long cursor = dev.nowSeconds();
			String start = r.get("start_time");
			if (start != null && !start.trim().isEmpty()) {
				try {
					int[] t = numbers(start);
					Calendar c = calendar();
					c.set(t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
					cursor = Math.min(cursor, c.getTimeInMillis() / 1000);
				} catch (Exception e) {
					return Cgi.err(-1, "Bad start_time");
				}
			}
			long mask = 0;
			for (int ch : channels(r))
				if (ch >= 1 && ch <= 62)
					mask |= 1L << ch;
			id = "" + (++searchSeq);
			search = new long[] { cursor, typeIndex, mask };
			searches.put(id, search);
			lines.add("EVENT_ID=" + id);
		} else if (command.equals(TypeDefine.QueryCmdArr[1])) {
			id = r.get("id", "");
			search = searches.get(id);
			if (search == null)
				return Cgi.err(-1, "Unknown id");
		} else {
			return Cgi.err(-1, "Unknown command");
		}
		int all = TypeDefine.EventTypeArr.length - 1;
		long n = search[0] / EVENT_EVERY;
		int rows = 0;
		for (; rows < listNum && n * EVENT_EVERY >= dev.recordFrom; n--) {
			int ch = eventChannel(n);
			int type = eventType(n);
			// every sixth event is of all channels: listed whichever channels are asked for
			boolean allChannels = n % 6 == 4;
			if ((!allChannels && (search[2] & (1L << ch)) == 0) || (search[1] != all && search[1] != type) || !hasRecording(ch, n * EVENT_EVERY))
				continue;
			lines.add(n + " " + (allChannels ? -1 : ch) + " " + format(dev, n * EVENT_EVERY, "yyyy/MM/dd HH:mm:ss") + " " + TypeDefine.EventTypeArr[type]);
			rows++;
		}
		search[0] = n * EVENT_EVERY;
		return Cgi.ok(lines);
	}

	private Cgi.Reply recordDay(Request r) {
		int[] ym;
		try {
			ym = numbers(r.get("start_time", ""));
		} catch (Exception e) {
			return Cgi.err(-1, "Bad start_time");
		}
		Calendar c = calendar();
		c.set(ym[0], ym[1] - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		long now = dev.nowSeconds();
		List<String> lines = new ArrayList<>();
		for (int ch : channels(r)) {
			if (ch < 1 || ch > dev.videoCh)
				continue;
			List<String> found = new ArrayList<>();
			for (int d = 1; d <= days; d++) {
				c.clear();
				c.set(ym[0], ym[1] - 1, d);
				long from = Math.max(c.getTimeInMillis() / 1000, dev.recordFrom);
				long to = Math.min(c.getTimeInMillis() / 1000 + 86400 - 1, now);
				if (from <= to && (to - from >= 300 || hasRecording(ch, from) || hasRecording(ch, to)))
					found.add("" + d);
			}
			lines.add("day=" + (found.isEmpty() ? "-1" : String.join(";", found)) + "&channel=" + ch);
		}
		return Cgi.ok(lines);
	}

	private Cgi.Reply recordMin(Request r) {
		int[] ymd;
		try {
			ymd = numbers(r.get("start_time", ""));
		} catch (Exception e) {
			return Cgi.err(-1, "Bad start_time");
		}
		Calendar c = calendar();
		c.set(ymd[0], ymd[1] - 1, ymd[2]);
		long dayStart = c.getTimeInMillis() / 1000;
		List<String> lines = new ArrayList<>();
		for (int ch : channels(r)) {
			if (ch < 1 || ch > dev.videoCh)
				continue;
			StringBuilder b = new StringBuilder("min=");
			for (int h = 0; h < 24; h++) {
				if (h > 0)
					b.append(';');
				for (int j = 0; j < 15; j++) {
					int digit = 0;
					for (int bit = 0; bit < 4; bit++)
						if (hasRecording(ch, dayStart + h * 3600 + (j * 4 + bit) * 60))
							digit |= 1 << bit;
					b.append(Integer.toHexString(digit));
				}
			}
			lines.add(b.append("&channel=").append(ch).toString());
		}
		return Cgi.ok(lines);
	}

	/** People passing channel ch in the hour starting at t (inflow or outflow), 0 at night and in the future. */
	private int people(int ch, long t, boolean in) {
		if (t < dev.recordFrom || t > dev.nowSeconds())
			return 0;
		Calendar c = calendar();
		c.setTimeInMillis(t * 1000);
		int h = c.get(Calendar.HOUR_OF_DAY);
		if (h < 7 || h > 20)
			return 0;
		long day = t / 86400;
		return (int) ((h * 7 + day * 3 + ch * 5 + (in ? 0 : 2)) % 17) + (in ? 3 : 1);
	}

	private Cgi.Reply count(Request r, String type) {
		int ch = r.getInt("channel", 1);
		boolean in = "Inflow".equals(r.get("item"));
		int[] ymd;
		try {
			ymd = numbers(r.get("start_time", ""));
		} catch (Exception e) {
			return Cgi.err(-1, "Bad start_time");
		}
		Calendar c = calendar();
		List<String> values = new ArrayList<>();
		String key;
		if (type.equals("count_hour")) {
			key = "hour=";
			c.set(ymd[0], ymd[1] - 1, ymd[2]);
			long day = c.getTimeInMillis() / 1000;
			for (int h = 0; h < 24; h++)
				values.add("" + people(ch, day + h * 3600, in));
		} else if (type.equals("count_day")) {
			key = "day=";
			c.set(ymd[0], ymd[1] - 1, 1);
			int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			long first = c.getTimeInMillis() / 1000;
			for (int d = 0; d < days; d++)
				values.add("" + sumHours(ch, first + d * 86400L, 24, in));
		} else {
			key = "month=";
			for (int m = 0; m < 12; m++) {
				c.clear();
				c.set(ymd[0], m, 1);
				values.add("" + sumHours(ch, c.getTimeInMillis() / 1000, c.getActualMaximum(Calendar.DAY_OF_MONTH) * 24, in));
			}
		}
		return Cgi.ok(key + String.join(";", values) + "&channel=" + ch);
	}

	private int sumHours(int ch, long from, int hours, boolean in) {
		int sum = 0;
		for (int h = 0; h < hours; h++)
			sum += people(ch, from + h * 3600L, in);
		return sum;
	}
}
