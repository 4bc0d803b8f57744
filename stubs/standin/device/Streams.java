// Stand-in for the device's video stream endpoint: the RTSP live and RTSP playback streams and the
// playback/download stream that the native stand-ins (stubs/native) read. The device serves it on its
// web port; DeviceServer hands over connections whose request line starts with "PLAY " or "GET /stub/".
//
// Request: "PLAY <rtsp url> RTSP/1.0" or "GET /stub/pb?ch=<list>&start=<yyyyMMddHHmmss>&end=<yyyyMMddHHmmss>
// [&pace=0|1][&audio=<ch>] HTTP/1.1", with "Authorization: Basic ..." and, for PLAY, an optional
// "Channels: <list>" (the sub-channels asked for). Reply line 200, 401 (wrong credentials), 403 (a guest
// asks for playback), 404 (no such channel / no record in the range) or 503 (too many streams), then
// headers and a blank line, then SVF1 records until either side closes:
//   "SVF1", u8 kind (1 video, 2 audio, 3 status), u8 subChannel, u8 isIFrame, u8 streamFormat,
//   u16 width, u16 height, u32 payloadLen, u32 timestamp ms, char[20] "yyyy/MM/dd HH:mm:ss" (device zone),
//   all big-endian, then the payload: RGB24 pixels (top-down), PCM16LE 8 kHz mono, or status text
//   lines "Speed=<signed>\nPaused=<0|1>\n" / "End=<1 forward|2 rewind>\n" (playback) or "VLoss=<mask>\nRecord=<mask>\n"
//   (live: the channels without video and the channels recording, bit n-1 for channel n, sent first and
//   whenever one changes).
// While a stream runs the client may send "SET_PARAMETER * RTSP/1.0\r\nCSeq: n\r\nContent-Length: n\r\n\r\n"
// and a body: "video_ch=<list>&audio_ch=<n>..." (live) or "playback_ctrl=<command>" (playback).
package standin.device;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Streams {
	static final int LIVE_W = 320, LIVE_H = 240, LIVE_STEP_MS = 200;
	static final int PB_W = 160, PB_H = 120, PB_STEP_MS = 500;
	static final int MAX_STREAMS = 32;
	static final int[] COLORS = { 0x2040A0, 0xA02020, 0x208040, 0x806020, 0x602080, 0x208080, 0x808020, 0x404040 };
	/** 3x5 glyphs, rows top-down, 3 bits a row. */
	static final String GLYPHS = "0123456789:/";
	static final int[] FONT = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF, 0x0410, 0x12A4 };

	private static final Map<DeviceServer, Integer> open = new HashMap<>();
	/** The stream connections open on each device, so that a run can drop them (DeviceServer.dropStreams). */
	private static final Map<DeviceServer, List<Socket>> conns = new HashMap<>();

	private Streams() {
	}

	/** Serves one stream connection; returns when it ends and closes the socket. */
	public static void serve(DeviceServer dev, String requestLine, Map<String, String> headers, Socket socket) {
		Stream st = null;
		try {
			socket.setSoTimeout(0);
			socket.setTcpNoDelay(true);
			OutputStream out = new BufferedOutputStream(socket.getOutputStream(), 1 << 16);
			String[] rl = requestLine.split(" ");
			boolean rtsp = rl[0].equals("PLAY");
			String proto = rtsp ? "RTSP/1.0" : "HTTP/1.1";
			String level = dev.userLevel(headers.get("authorization"));
			st = rtsp ? rtspStream(dev, rl.length > 1 ? rl[1] : "", headers.get("channels"))
					: pbStream(dev, rl.length > 1 ? rl[1] : "");
			int code = 200;
			if (level == null)
				code = 401;
			else if (st == null)
				code = 404;
			else if (st.playback && level.equalsIgnoreCase("GUEST"))
				code = 403;
			else if (st.playback && !st.anyRecording())
				code = 404;
			else if (!enter(dev))
				code = 503;
			String text = code == 200 ? "OK" : code == 401 ? "Unauthorized" : code == 403 ? "Forbidden"
					: code == 404 ? "Not Found" : "Service Unavailable";
			String cseq = headers.containsKey("cseq") ? "CSeq: " + headers.get("cseq") + "\r\n" : "";
			out.write((proto + " " + code + " " + text + "\r\n" + cseq
					+ (code == 200 ? "Content-Type: application/octet-stream\r\n" : "") + "\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			if (code != 200) {
				st = null;
				return;
			}
			final Stream s = st;
			track(dev, socket, true);
			InputStream in = socket.getInputStream();
			Thread reader = new Thread(() -> readControls(s, in), "stream-controls");
			reader.setDaemon(true);
			reader.start();
			if (s.playback)
				playback(s, out);
			else
				live(s, out);
		} catch (IOException e) {
			// the client went away
		} finally {
			track(dev, socket, false);
			if (st != null)
				leave(dev);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static synchronized boolean enter(DeviceServer dev) {
		int n = open.getOrDefault(dev, 0);
		if (n >= MAX_STREAMS)
			return false;
		open.put(dev, n + 1);
		return true;
	}

	private static synchronized void leave(DeviceServer dev) {
		open.put(dev, open.getOrDefault(dev, 1) - 1);
	}

	private static synchronized void track(DeviceServer dev, Socket socket, boolean add) {
		List<Socket> l = conns.computeIfAbsent(dev, k -> new ArrayList<>());
		if (add)
			l.add(socket);
		else
			l.remove(socket);
	}

	/** Stream connections open on a device. */
	static synchronized int count(DeviceServer dev) {
		return conns.getOrDefault(dev, new ArrayList<>()).size();
	}

	/** Closes every stream connection of a device, as when its network drops. */
	static synchronized void drop(DeviceServer dev) {
		for (Socket socket : conns.getOrDefault(dev, new ArrayList<>())) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- requests ----

	/** rtsp://host[:port]/live/... or /playback/video_audio/pc/chN_chN/yyyyMMddHHmmss */
	static Stream rtspStream(DeviceServer dev, String url, String channelsHeader) {
		String path = url.replaceFirst("^rtsp://[^/]*", "");
		List<Integer> chans = parseList(channelsHeader);
		int pathCh = 0;
		String time = null;
		for (String seg : path.split("/")) {
			if (seg.matches("ch\\d+(_ch\\d+)?"))
				pathCh = Integer.parseInt(seg.substring(2).replaceFirst("_.*", ""));
			else if (seg.matches("\\d{14}"))
				time = seg;
		}
		boolean mainOutput = chans.isEmpty() && pathCh == 0 && dev.kind.equals("dvr");
		if (chans.isEmpty())
			chans.add(pathCh > 0 ? pathCh : 1);
		boolean playback = path.startsWith("/playback/");
		Stream s = new Stream(dev, playback, true, playback ? PB_W : LIVE_W, playback ? PB_H : LIVE_H);
		s.mainOutput = mainOutput && !playback;
		if (!s.setChannels(chans))
			return null;
		s.format = path.contains("mpeg4") ? 2 : 1;
		boolean audio = path.contains("audio") || path.contains("ulaw");
		s.audioCh = audio && s.chans.get(0) <= dev.audioChannels() ? s.chans.get(0) : 0;
		if (playback) {
			if (time == null)
				return null;
			try {
				s.start = s.parse(time, "yyyyMMddHHmmss");
			} catch (ParseException e) {
				return null;
			}
			// to the end of that day
			s.end = s.start + 86399 - Math.floorMod(s.start + dev.timeZone().getOffset(s.start * 1000) / 1000, 86400);
			s.cursorMs = s.start * 1000;
		}
		return s;
	}

	/** /stub/pb?ch=1,2&start=yyyyMMddHHmmss&end=yyyyMMddHHmmss[&pace=0|1][&audio=n] */
	static Stream pbStream(DeviceServer dev, String target) {
		Map<String, String> q = new HashMap<>();
		int qi = target.indexOf('?');
		if (qi >= 0) {
			for (String kv : target.substring(qi + 1).split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		}
		boolean pace = !"0".equals(q.get("pace"));
		Stream s = new Stream(dev, true, pace, PB_W, PB_H);
		if (!s.setChannels(parseList(q.get("ch"))))
			return null;
		try {
			s.start = s.parse(q.get("start"), "yyyyMMddHHmmss");
			s.end = s.parse(q.get("end"), "yyyyMMddHHmmss");
		} catch (ParseException | NullPointerException e) {
			return null;
		}
		if (s.end < s.start)
			return null;
		s.cursorMs = s.start * 1000;
		int a = q.containsKey("audio") ? Integer.parseInt(q.get("audio")) : s.chans.get(0);
		s.audioCh = a > 0 && a <= dev.audioChannels() ? a : 0;
		return s;
	}

	static List<Integer> parseList(String s) {
		List<Integer> l = new ArrayList<>();
		if (s != null)
			for (String p : s.split("[ ,;&]+"))
				if (p.matches("\\d+"))
					l.add(Integer.parseInt(p));
		return l;
	}

	// ---- what the client sends while the stream runs ----

	static void readControls(Stream s, InputStream in) {
		try {
			while (true) {
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				int c, n = 0;
				while ((c = in.read()) >= 0) {
					head.write(c);
					n++;
					byte[] a = head.toByteArray();
					if (n >= 4 && a[n - 1] == '\n' && a[n - 2] == '\r' && a[n - 3] == '\n' && a[n - 4] == '\r')
						break;
				}
				if (c < 0)
					break;
				int len = 0;
				for (String line : head.toString(StandardCharsets.ISO_8859_1).split("\r\n"))
					if (line.toLowerCase().startsWith("content-length:"))
						len = Integer.parseInt(line.substring(15).trim());
				byte[] body = in.readNBytes(len);
				if (body.length < len)
					break;
				s.control(new String(body, StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			// closed
		}
		s.close();
	}

	// ---- the two stream loops ----

	static void live(Stream s, OutputStream out) throws IOException {
		long next = System.currentTimeMillis();
		long t0 = next;
		long frame = 0;
		String status = "";
		while (!s.closed) {
			List<Integer> chans;
			int audio, w, h;
			synchronized (s) {
				chans = new ArrayList<>(s.chans);
				audio = s.audioCh;
				w = s.w;
				h = s.h;
			}
			long sec = s.dev.nowSeconds();
			String time = s.format(sec);
			int ts = (int) (next - t0);
			String now = "VLoss=" + s.dev.videoLoss() + "\nRecord=" + s.dev.recording() + "\n";
			if (!now.equals(status))
				record(out, 3, 0, 0, 0, 0, 0, (status = now).getBytes(StandardCharsets.US_ASCII), ts, time);
			for (int ch : chans)
				record(out, 1, ch, 1, s.format, w, h, frame(s.mainOutput ? s.dev.mainOutput : ch, time, frame, w, h), ts, time);
			if (audio > 0)
				record(out, 2, audio, 0, 0, 0, 0, tone(audio, frame * LIVE_STEP_MS * 8, LIVE_STEP_MS * 8), ts, time);
			out.flush();
			frame++;
			next += LIVE_STEP_MS;
			sleepUntil(s, next);
		}
	}

	static void playback(Stream s, OutputStream out) throws IOException {
		while (!s.closed) {
			boolean status, paused;
			int speed, step, dir;
			List<Integer> chans;
			int audio;
			long t;
			synchronized (s) {
				if (s.paused && s.step == 0 && !s.statusDirty) {
					try {
						s.wait(500);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				status = s.statusDirty && s.pace;
				s.statusDirty = false;
				paused = s.paused;
				speed = s.speed;
				step = s.step;
				s.step = 0;
				chans = new ArrayList<>(s.chans);
				audio = s.audioCh;
				t = s.cursorMs;
				// paused with no step: only a status change to report
				dir = paused && step == 0 ? 0 : step != 0 ? step : Integer.signum(speed);
			}
			if (status)
				record(out, 3, 0, 0, 0, 0, 0, ("Speed=" + speed + "\nPaused=" + (paused ? 1 : 0) + "\n").getBytes(StandardCharsets.US_ASCII), 0, s.format(t / 1000));
			if (dir == 0) {
				out.flush();
				continue;
			}
			long at = s.nextRecorded(t, dir, chans);
			if (at < 0) {
				// the end of the range in this direction: stop there and say so
				out.flush();
				if (!s.pace)
					return;
				synchronized (s) {
					s.paused = true;
					s.statusDirty = true;
					// kept in the range, so a play the other way starts from its last picture
					if (s.cursorMs == t)
						s.cursorMs = Math.max(s.start * 1000, Math.min(s.end * 1000 + 999, t));
				}
				record(out, 3, 0, 0, 0, 0, 0, ("End=" + (dir > 0 ? 1 : 2) + "\n").getBytes(StandardCharsets.US_ASCII), 0, s.format(t / 1000));
				out.flush();
				continue;
			}
			String time = s.format(at / 1000);
			int ts = (int) (at - s.start * 1000);
			for (int ch : chans)
				if (s.dev.hasRecording(ch, at / 1000))
					record(out, 1, ch, 1, s.format, s.w, s.h, frame(ch, time, at / PB_STEP_MS, s.w, s.h), ts, time);
			if (audio > 0 && speed == 1 && step == 0 && s.dev.hasRecording(audio, at / 1000))
				record(out, 2, audio, 0, 0, 0, 0, tone(audio, at * 8, PB_STEP_MS * 8), ts, time);
			out.flush();
			synchronized (s) {
				// a seek or channel change while this step was sent moves the cursor itself
				if (s.cursorMs == t)
					s.cursorMs = at + (long) dir * PB_STEP_MS * (step != 0 ? 1 : Math.abs(speed));
			}
			if (s.pace)
				sleepUntil(s, System.currentTimeMillis() + PB_STEP_MS);
		}
	}

	private static void sleepUntil(Stream s, long when) {
		synchronized (s) {
			long d;
			while (!s.closed && (d = when - System.currentTimeMillis()) > 0 && !s.woken) {
				try {
					s.wait(d);
				} catch (InterruptedException e) {
					return;
				}
			}
			s.woken = false;
		}
	}

	// ---- records and their contents ----

	static void record(OutputStream out, int kind, int sub, int isI, int fmt, int w, int h, byte[] payload, int ts, String time)
			throws IOException {
		ByteBuffer b = ByteBuffer.allocate(40);
		b.put("SVF1".getBytes(StandardCharsets.US_ASCII));
		b.put((byte) kind).put((byte) sub).put((byte) isI).put((byte) fmt);
		b.putShort((short) w).putShort((short) h);
		b.putInt(payload.length).putInt(ts);
		byte[] tb = time.getBytes(StandardCharsets.US_ASCII);
		b.put(tb, 0, Math.min(tb.length, 19));
		out.write(b.array());
		out.write(payload);
	}

	/** RGB24 picture: the channel's colour, its number, the date and time, and a mark that moves with tick. */
	static byte[] frame(int ch, String time, long tick, int w, int h) {
		byte[] px = new byte[w * h * 3];
		int bg = COLORS[(ch - 1 + COLORS.length) % COLORS.length];
		for (int i = 0; i < w * h; i++) {
			px[i * 3] = (byte) (bg >> 16);
			px[i * 3 + 1] = (byte) (bg >> 8);
			px[i * 3 + 2] = (byte) bg;
		}
		int big = h / 30, small = h / 60;
		text(px, w, h, String.valueOf(ch), 8, 8, big, 0xFFFFFF);
		text(px, w, h, time.substring(0, 10), 8, h - 14 * small - 8, small, 0xFFFFFF);
		text(px, w, h, time.substring(11), 8, h - 7 * small - 4, small, 0xFFFFFF);
		int m = h / 10;
		int x = (int) ((tick * (w / 20)) % (w - m));
		fill(px, w, h, x, h / 2, m, m, 0xFFFF00);
		return px;
	}

	static void text(byte[] px, int w, int h, String s, int x, int y, int scale, int rgb) {
		for (int i = 0; i < s.length(); i++) {
			int g = GLYPHS.indexOf(s.charAt(i));
			if (g >= 0)
				for (int r = 0; r < 5; r++)
					for (int c = 0; c < 3; c++)
						if ((FONT[g] >> (14 - r * 3 - c) & 1) != 0)
							fill(px, w, h, x + (i * 4 + c) * scale, y + r * scale, scale, scale, rgb);
		}
	}

	static void fill(byte[] px, int w, int h, int x, int y, int fw, int fh, int rgb) {
		for (int j = Math.max(0, y); j < Math.min(h, y + fh); j++)
			for (int i = Math.max(0, x); i < Math.min(w, x + fw); i++) {
				int o = (j * w + i) * 3;
				px[o] = (byte) (rgb >> 16);
				px[o + 1] = (byte) (rgb >> 8);
				px[o + 2] = (byte) rgb;
			}
	}

	/** PCM16LE mono 8 kHz, n samples of a tone of 300 + 100 * ch Hz, starting at sample index from. */
	static byte[] tone(int ch, long from, int n) {
		byte[] b = new byte[n * 2];
		double f = 300 + 100 * ch;
		for (int i = 0; i < n; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * f * ((from + i) % 8000) / 8000));
			b[i * 2] = (byte) v;
			b[i * 2 + 1] = (byte) (v >> 8);
		}
		return b;
	}

	// ---- one stream's state ----

	static final class Stream {
		final DeviceServer dev;
		final boolean playback, pace;
		/** frame size; a live stream's sub source (video_source=MOBILE) is half of it */
		int w, h;
		int format = 1;
		List<Integer> chans = new ArrayList<>();
		List<Integer> firstChans;
		int audioCh;
		/** A DVR's one live stream without sub-channels: it shows the device's main output. */
		boolean mainOutput;
		volatile boolean closed;
		boolean woken;
		// playback: range (epoch s), cursor (epoch ms), speed (1 normal, -n rewind), pause and single steps
		long start, end, cursorMs;
		int speed = 1, step;
		boolean paused, statusDirty = true;

		Stream(DeviceServer dev, boolean playback, boolean pace, int w, int h) {
			this.dev = dev;
			this.playback = playback;
			this.pace = pace;
			this.w = w;
			this.h = h;
		}

		/** Keeps the channels the device has; false when none is left. */
		boolean setChannels(List<Integer> l) {
			List<Integer> ok = new ArrayList<>();
			for (int c : l)
				if (c >= 1 && c <= dev.videoChannels() && !ok.contains(c))
					ok.add(c);
			if (ok.isEmpty())
				return false;
			chans = ok;
			if (firstChans == null)
				firstChans = ok;
			return true;
		}

		long parse(String s, String pattern) throws ParseException {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			f.setTimeZone(dev.timeZone());
			return f.parse(s).getTime() / 1000;
		}

		String format(long sec) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			f.setTimeZone(dev.timeZone());
			return f.format(new java.util.Date(sec * 1000));
		}

		boolean anyRecording() {
			for (long t = start; t <= end; t++)
				for (int ch : chans)
					if (dev.hasRecording(ch, t))
						return true;
			return false;
		}

		/** The first time from t on in direction dir (ms) at which a channel has a recording, -1 past the range. */
		long nextRecorded(long t, int dir, List<Integer> l) {
			while (t >= start * 1000 && t < (end + 1) * 1000) {
				for (int ch : l)
					if (dev.hasRecording(ch, t / 1000))
						return t;
				t = dir > 0 ? (t / 1000 + 1) * 1000 : t / 1000 * 1000 - 1;
			}
			return -1;
		}

		synchronized void close() {
			closed = true;
			notifyAll();
		}

		/** Applies a SET_PARAMETER body. */
		synchronized void control(String body) {
			if (body.startsWith("playback_ctrl=")) {
				playbackControl(body.substring(14));
			} else {
				for (String kv : body.split("&")) {
					int e = kv.indexOf('=');
					if (e < 0)
						continue;
					String k = kv.substring(0, e).trim(), v = kv.substring(e + 1).trim();
					if (k.equals("video_ch")) {
						List<Integer> l = parseList(v);
						if (l.size() == 1 && l.get(0) == 0)
							l = firstChans;
						setChannels(l);
					} else if (k.equals("video_source") && !playback) {
						w = v.equals("MOBILE") ? LIVE_W / 2 : LIVE_W;
						h = v.equals("MOBILE") ? LIVE_H / 2 : LIVE_H;
					} else if (k.equals("audio_ch")) {
						int a = parseList(v).isEmpty() ? 0 : parseList(v).get(0);
						audioCh = a <= dev.audioChannels() ? a : 0;
					}
				}
			}
			statusDirty = true;
			woken = true;
			notifyAll();
		}

		private void playbackControl(String cmd) {
			String[] lines = cmd.split("\n");
			Map<String, String> kv = new HashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0)
					kv.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
			}
			String op = lines[0].trim();
			if (op.equals("play")) {
				speed = 1;
				paused = false;
			} else if (op.equals("pause")) {
				paused = true;
			} else if (op.equals("ff")) {
				speed = speed >= 2 && speed < 32 ? speed * 2 : 2;
				paused = false;
			} else if (op.equals("rew")) {
				speed = speed <= -2 && speed > -32 ? speed * 2 : -2;
				paused = false;
			} else if (op.equals("speed")) {
				int v = Integer.parseInt(kv.getOrDefault("value", "1"));
				speed = v == 0 ? 1 : v;
				paused = false;
			} else if (op.equals("step")) {
				if (paused)
					step = "1".equals(kv.get("dir")) ? -1 : 1;
			} else if (op.equals("seek")) {
				String t = String.format("%04d%02d%02d%02d%02d%02d", Integer.parseInt(kv.get("year")), Integer.parseInt(kv.get("month")),
						Integer.parseInt(kv.get("day")), Integer.parseInt(kv.get("hour")), Integer.parseInt(kv.get("min")),
						Integer.parseInt(kv.get("sec")));
				try {
					long at = parse(t, "yyyyMMddHHmmss");
					cursorMs = Math.max(start, Math.min(end, at)) * 1000;
				} catch (ParseException e) {
					// stays where it is
				}
			} else if (op.startsWith("channel_change")) {
				if (kv.containsKey("video"))
					setChannels(parseList(kv.get("video")));
				if (kv.containsKey("audio")) {
					int a = parseList(kv.get("audio")).isEmpty() ? 0 : parseList(kv.get("audio")).get(0);
					audioCh = a <= dev.audioChannels() ? a : 0;
				}
			}
			// "source" (pc / record stream) changes nothing in these pictures
		}
	}
}
