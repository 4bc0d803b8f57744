// Stand-in for a DVR, NVR, IP camera, hybrid DVR or Wi-Fi NVR box on the LAN: its web server (the CGI
// requests of the app), its LAN discovery answer and its two-way-audio socket, all on loopback.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DeviceServer {
	/** Devices running in this JVM, in start order; discovery answers for each of them. */
	static final List<DeviceServer> running = new ArrayList<>();
	private static int started;

	final String kind;
	final int videoCh;
	final int audioCh;
	final String productId, productIdMinor, productName, deviceFamily;
	final int searchType;
	final String mac;
	/** Loopback address this device answers discovery from (127.0.0.1 for the first one). */
	final String address;
	String firmware = "1.2.0";
	String offeredFirmware;
	boolean offerAuto;
	/** Whether Login.cgi offers RTSP playback (RTSP-Path-Playback=playback/video). */
	boolean rtspPlayback;
	long upgradeUntil;

	/** Device clock: host clock plus this offset (Time.cgi set), shown in zone. */
	long clockOffset;
	String gmtCode = "23";
	long syncUntil;
	final long recordFrom;

	/** user -> {password, level} */
	final Map<String, String[]> users = new LinkedHashMap<>();
	/** Config store per scope: 0 = the device, n = the camera behind NVR channel n. */
	final Map<Integer, Map<String, String>> configs = new LinkedHashMap<>();
	final Channel[] channels;

	/** Network settings of the discovery record (changed by the set-network packet). */
	String netMode = "STATIC", netIp, netMask = "255.0.0.0", netGateway = "127.0.0.1", netDns = "127.0.0.1", netPrivate;
	int netPort;
	int httpPort;

	/** push token -> {action ON/OFF, DeviceType}; per token the time its badge was last cleared */
	final Map<String, String[]> pushTokens = new LinkedHashMap<>();
	final Map<String, Long> badges = new LinkedHashMap<>();
	final List<String> log = new ArrayList<>();
	int logCursor;
	long audioBytes;
	byte[] titleFont;
	/** Whether its capability offers the home-automation page (HA icon, HA.* keys): a hybrid DVR and an NVR box do. */
	boolean homeAutomation;
	static final int MAX_ZOOM = 20;
	/** Channel a DVR's main output shows full screen (its key codes through Serial.cgi MASTER). */
	volatile int mainOutput = 1;

	final Recordings recordings;
	final FaceDb faces;
	final RuleStore rules;
	final Cgi cgi;

	private final List<ServerSocket> servers = new ArrayList<>();
	private volatile boolean stopped;

	static class Channel {
		final boolean[] presets = new boolean[7];
		int lastPreset;
		int shutterLevel = 5, ledLevel = 5;
		boolean alarmOut;
		long alarmOutUntil;
		int alarmOutDuration;
		boolean ipSource;
		final Map<String, String> ezum = new LinkedHashMap<>();
		/** The camera's pan and tilt (degrees), zoom (1..MAX_ZOOM times) and focus (steps, far positive). */
		int pan, tilt, zoom = 1, focus;

		/** A move, zoom or focus command: the bits it clears (80 right, 40 left, 20 down, 10 up, 08 near, 04 far, 02 out, 01 in). */
		void ptz(int bits) {
			pan += (bits >> 7 & 1) - (bits >> 6 & 1);
			tilt += (bits >> 4 & 1) - (bits >> 5 & 1);
			focus += (bits >> 2 & 1) - (bits >> 3 & 1);
			zoom = Math.max(1, Math.min(MAX_ZOOM, zoom + (bits & 1) - (bits >> 1 & 1)));
		}
	}

	private DeviceServer(String kind, int serial) {
		this.kind = kind;
		switch (kind) {
		case "dvr":
			videoCh = 4; audioCh = 4; productId = "DVR"; productIdMinor = "3040"; productName = "H.264 DVR 4CH";
			deviceFamily = "DVR"; searchType = 83;
			break;
		case "nvr":
			videoCh = 8; audioCh = 8; productId = "NVR"; productIdMinor = "5080"; productName = "NVR 8CH";
			deviceFamily = "NVR"; searchType = 160;
			break;
		case "ipcam":
			videoCh = 1; audioCh = 1; productId = "IPCAM"; productIdMinor = "2160"; productName = "IPCAM 2MP";
			deviceFamily = "IPCAM"; searchType = 17;
			break;
		case "hybrid":
			videoCh = 8; audioCh = 8; productId = "DVR"; productIdMinor = "6080"; productName = "HYBRID DVR 8CH";
			deviceFamily = "DVR"; searchType = 85;
			break;
		case "nvrbox":
			videoCh = 4; audioCh = 4; productId = "NVR"; productIdMinor = "MT7628"; productName = "WIFI NVR 4CH";
			deviceFamily = "NVR"; searchType = 160;
			break;
		default:
			throw new IllegalArgumentException("kind must be dvr, nvr, ipcam, hybrid or nvrbox: " + kind);
		}
		homeAutomation = kind.equals("hybrid") || kind.equals("nvrbox");
		int kindNo = java.util.Arrays.asList("dvr", "nvr", "ipcam", "hybrid", "nvrbox").indexOf(kind) + 1;
		mac = String.format("00:0e:53:%02x:%02x:%02x", kindNo, (serial >> 8) & 0xff, serial & 0xff);
		address = "127.0.0." + (1 + (serial - 1) % 254);
		netIp = address;
		netPrivate = mac.replace(":", "") + ".ddns.example";

		users.put("admin", new String[] { "admin", "SUPERVISOR" });
		users.put("super", new String[] { "super1234", "SUPERVISOR" });
		users.put("power", new String[] { "power1234", "POWER USER" });
		users.put("user", new String[] { "user1234", "USER" });
		users.put("guest", new String[] { "guest1234", "GUEST" });

		channels = new Channel[videoCh + 1];
		for (int i = 0; i <= videoCh; i++)
			channels[i] = new Channel();
		Map<String, String> dev = config(0);
		for (int ch = 1; ch <= videoCh; ch++) {
			channels[ch].ipSource = kind.equals("nvr") || kind.equals("nvrbox") || (kind.equals("hybrid") && ch > videoCh / 2);
			dev.put("DVR.Camera.CH" + ch + ".Title", "CH" + ch);
			dev.put("DVR.Device.CH" + ch + ".DeviceType", "CAMERA");
			dev.put("DVR.Device.CH" + ch + ".ID", "" + ch);
			dev.put("DVR.Device.CH" + ch + ".Protocol", "NORMAL");
			String det = (deviceFamily.equals("NVR") ? "NVR" : "DVR") + ".Detection.CH" + ch + ".GuardEnable";
			dev.put(det, "ON");
			dev.put("NVR.Record.CH" + ch + ".Audio", "ON");
			channels[ch].ezum.put("1", "50");
			channels[ch].ezum.put("2", "50");
		}
		if (kind.equals("nvrbox")) {
			for (int ch = 1; ch <= videoCh; ch++) {
				String p = "NVR.Camera.CH" + ch + ".";
				boolean used = ch == 1;
				dev.put(p + "ConnectType", used ? "MANUAL" : "AUTO");
				dev.put(p + "Enable", used ? "ON" : "OFF");
				dev.put(p + "Vendor", "PELMETRA");
				dev.put(p + "Protocol", "TCP");
				dev.put(p + "Address", used ? "10.0.0.21" : "0.0.0.0");
				dev.put(p + "MAC", "000000000000");
				dev.put(p + "Port", "80");
				dev.put(p + "Username", "admin");
				dev.put(p + "Password", "admin");
				dev.put(p + "Audio", "ON");
			}
			dev.put("Network.WIFI.OPMode", "AP");
			dev.put("Network.WIFI.AP.SSID", "NVR-" + mac.substring(9).replace(":", ""));
			dev.put("Network.WIFI.AP.Password", "12345678");
			dev.put("Network.WIFI.ST.SSID", "");
			dev.put("Network.WIFI.ST.Password", "");
		}
		dev.put("Network.SNTP.GMT", gmtCode);
		dev.put("Network.SNTP.GMTOffset", "0");
		dev.put("VideoAnalytics.FR.Enable", "ON");
		dev.put("VideoAnalytics.FR.Display", "NAME,SIMILARITY");
		dev.put("VideoAnalytics.FR.Interval", "100");
		dev.put("VideoAnalytics.FR.Maxuser", "100");
		dev.put("VideoAnalytics.FR.MaxPhoto", "5");
		dev.put("VideoAnalytics.FR.Event.Enable", "ON");
		for (int s = kind.equals("ipcam") ? 0 : 1; s <= (kind.equals("ipcam") ? 0 : videoCh); s++) {
			Map<String, String> cam = config(s);
			cam.put("Camera.FaceDetect.Enabled", "DISABLE");
			cam.put("Camera.General.IRControl.Value", "0");
			cam.put("Camera.General.IRIntensity.Value", "5");
			cam.put("Camera.DPTZ", "OFF");
			cam.put("Camera.Detection.MaskArea", "000000000000000000000000");
			cam.put("Camera.Record.Enable", "ON");
			cam.put("Camera.Record.Manual.Enable", "OFF");
		}

		long now = System.currentTimeMillis() / 1000;
		recordFrom = (now / 86400 - 30) * 86400;
		recordings = new Recordings(this);
		faces = new FaceDb(this);
		rules = new RuleStore(this);
		cgi = new Cgi(this);
		addLog(1, 0, 1);
	}

	// ---- start / stop ----

	/** Starts a device of the given kind ("dvr", "nvr", "ipcam", "hybrid", "nvrbox") on 127.0.0.1:port (0 = any). */
	public static DeviceServer start(String kind, int port) throws IOException {
		DeviceServer dev;
		synchronized (running) {
			dev = new DeviceServer(kind, ++started);
		}
		ServerSocket main = new ServerSocket();
		main.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		dev.servers.add(main);
		dev.httpPort = main.getLocalPort();
		dev.netPort = dev.httpPort;
		if (!dev.address.equals("127.0.0.1")) {
			// The discovery record names this device's own loopback address, so it answers there too.
			try {
				ServerSocket own = new ServerSocket();
				own.bind(new InetSocketAddress(InetAddress.getByName(dev.address), dev.httpPort));
				dev.servers.add(own);
			} catch (IOException e) {
				System.err.println("device " + dev.mac + ": cannot listen on " + dev.address + ":" + dev.httpPort + ": " + e);
			}
		}
		for (ServerSocket ss : dev.servers)
			dev.acceptLoop(ss);
		synchronized (running) {
			running.add(dev);
		}
		Discovery.ensureStarted();
		return dev;
	}

	public int port() {
		return httpPort;
	}

	public void stop() {
		stopped = true;
		synchronized (running) {
			running.remove(this);
		}
		for (ServerSocket ss : servers) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
		Discovery.stopIfIdle();
	}

	/** java standin.device.DeviceServer <kind> <port> */
	public static void main(String[] args) throws Exception {
		String kind = args.length > 0 ? args[0] : "dvr";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		DeviceServer dev = start(kind, port);
		System.out.println("device " + kind + " (" + dev.videoCh + " ch, MAC " + dev.mac + ") on 127.0.0.1:" + dev.port()
				+ "; accounts admin/admin, super/super1234 (supervisor), power/power1234, user/user1234, guest/guest1234");
		Thread.currentThread().join();
	}

	private void acceptLoop(ServerSocket ss) {
		Thread t = new Thread(() -> {
			while (!stopped) {
				try {
					Socket s = ss.accept();
					Thread c = new Thread(() -> serve(s), "device-conn");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					if (stopped || ss.isClosed())
						return;
				}
			}
		}, "device-" + kind + "-" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	// ---- one connection ----

	private void serve(Socket s) {
		boolean handedOver = false;
		try {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			String head = readHead(in);
			if (head == null)
				return;
			String[] lines = head.split("\r?\n");
			String requestLine = lines[0];
			Map<String, String> headers = new LinkedHashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0)
					headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
			}
			if (requestLine.startsWith("PLAY ") || requestLine.startsWith("GET /stub/")) {
				handedOver = true;
				Streams.serve(this, requestLine, headers, s);
				return;
			}
			Request r = new Request(requestLine);
			r.headers.putAll(headers);
			String len = headers.get("content-length");
			if (len != null) {
				int n = Integer.parseInt(len.trim());
				byte[] body = new byte[n];
				int got = 0;
				while (got < n) {
					int k = in.read(body, got, n - got);
					if (k < 0)
						break;
					got += k;
				}
				r.body = body;
			}
			OutputStream out = s.getOutputStream();
			if (r.path.equals("/cgi-bin/supervisor/Audio.cgi") && "transmit".equals(r.get("action"))) {
				s.setSoTimeout(0);
				receiveAudio(r, in, out);
				return;
			}
			Cgi.Reply reply = cgi.handle(r);
			write(out, reply);
		} catch (Exception e) {
			System.err.println("device " + mac + ": " + e);
		} finally {
			if (!handedOver) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, n = 0;
		while ((c = in.read()) >= 0) {
			b.write(c);
			n++;
			byte[] a = b.toByteArray();
			if (n >= 2 && a[n - 1] == '\n' && (a[n - 2] == '\n' || (n >= 4 && a[n - 2] == '\r' && a[n - 3] == '\n')))
				return new String(a, StandardCharsets.UTF_8);
			if (n > 65536)
				break;
		}
		return n > 0 ? new String(b.toByteArray(), StandardCharsets.UTF_8) : null;
	}

	static void write(OutputStream out, Cgi.Reply reply) throws IOException {
		String reason = reply.code == 200 ? "OK" : reply.code == 401 ? "Unauthorized" : reply.code == 403 ? "Forbidden"
				: reply.code == 404 ? "Not Found" : reply.code == 503 ? "Service Unavailable" : "Error";
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(reply.code).append(' ').append(reason).append("\r\n");
		h.append("Server: Pelmetra-standin\r\n");
		h.append("Content-Type: ").append(reply.type).append("\r\n");
		if (reply.code == 401)
			h.append("WWW-Authenticate: Basic realm=\"device\"\r\n");
		h.append("Content-Length: ").append(reply.body.length).append("\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(reply.body);
		out.flush();
	}

	/** Two-way audio: accept, answer in one write, then count the bytes the app streams until it closes. */
	private void receiveAudio(Request r, InputStream in, OutputStream out) throws IOException {
		Cgi.Reply denied = cgi.authorize(r);
		if (denied != null) {
			write(out, denied);
			return;
		}
		out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\n0\nOK\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) >= 0) {
				synchronized (this) {
					audioBytes += n;
				}
			}
		} catch (IOException e) {
			// the app closing the socket ends the transmission
		}
	}

	// ---- state helpers ----

	synchronized Map<String, String> config(int scope) {
		return configs.computeIfAbsent(scope, k -> new LinkedHashMap<>());
	}

	/** Level of valid Basic credentials ("user:pass" Base64), null when wrong or absent. */
	synchronized String levelOf(String user, String pass) {
		String[] u = users.get(user);
		return u != null && u[0].equals(pass) ? u[1] : null;
	}

	static String[] decodeBasic(String authorization) {
		try {
			String v = authorization.trim();
			if (v.regionMatches(true, 0, "Basic ", 0, 6))
				v = v.substring(6).trim();
			String plain = new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8);
			int c = plain.indexOf(':');
			return c < 0 ? null : new String[] { plain.substring(0, c), plain.substring(c + 1) };
		} catch (Exception e) {
			return null;
		}
	}

	/** A system log line: category, event, date, time, value, then the entry's own fields (a net login's user). */
	synchronized void addLog(int cat, int evt, int value, String... fields) {
		String line = cat + " " + evt + " " + Recordings.format(this, nowSeconds(), "yyyy/MM/dd HH:mm:ss") + " " + value;
		for (String f : fields)
			line += " " + f;
		log.add(line);
	}

	boolean isIpcam() {
		return kind.equals("ipcam");
	}

	boolean isNvr() {
		return deviceFamily.equals("NVR");
	}

	// ---- what the stream side (Streams.java) asks ----

	/** Level of the Basic credentials in an Authorization header value, null when they are wrong. */
	public String userLevel(String authorizationHeaderValue) {
		if (authorizationHeaderValue == null)
			return null;
		String[] up = decodeBasic(authorizationHeaderValue);
		return up == null ? null : levelOf(up[0], up[1]);
	}

	public int videoChannels() {
		return videoCh;
	}

	public int audioChannels() {
		return audioCh;
	}

	/** Channels recording by hand (Camera.Record.Manual.Enable), bit n-1 for channel n. */
	public synchronized int recording() {
		int mask = 0;
		for (int ch = 1; ch <= videoCh; ch++)
			if ("ON".equals(config(isIpcam() ? 0 : ch).get("Camera.Record.Manual.Enable")))
				mask |= 1 << (ch - 1);
		return mask;
	}

	/** Channels without video, bit n-1 for channel n: a Wi-Fi NVR box's channels that have no camera. */
	public synchronized int videoLoss() {
		int mask = 0;
		if (kind.equals("nvrbox"))
			for (int ch = 1; ch <= videoCh; ch++)
				if ("0.0.0.0".equals(config(0).get("NVR.Camera.CH" + ch + ".Address")))
					mask |= 1 << (ch - 1);
		return mask;
	}

	/** The device clock, epoch seconds. */
	public synchronized long nowSeconds() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	public boolean hasRecording(int ch, long epochSeconds) {
		return recordings.hasRecording(ch, epochSeconds);
	}

	/** The device's local zone (Network.SNTP.GMT), for its yyyy/MM/dd HH:mm:ss strings. */
	public synchronized TimeZone timeZone() {
		int minutes = 0;
		for (String[] row : com.brimelin.homesysvideo.TypeDefine.GMTArr)
			if (row[0].equals(gmtCode))
				minutes = Integer.parseInt(row[1]);
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
	}

	// ---- what a run arranges and reads ----

	public String mac() {
		return mac;
	}

	/** Adds or replaces an account; level SUPERVISOR, POWER USER, USER or GUEST. */
	public synchronized void addUser(String user, String password, String level) {
		users.put(user, new String[] { password, level });
	}

	/** {password, level} of an account, null when it does not exist. */
	public synchronized String[] account(String user) {
		String[] u = users.get(user);
		return u == null ? null : u.clone();
	}

	public synchronized String channelTitle(int ch) {
		return config(0).get("DVR.Camera.CH" + ch + ".Title");
	}

	/** A config value of the device (scope 0) or of the camera behind NVR channel scope. */
	public synchronized String config(int scope, String key) {
		return config(scope).get(key);
	}

	public synchronized void setConfig(int scope, String key, String value) {
		config(scope).put(key, value);
	}

	/** Whether PTZ preset 1..6 of a channel has been set (Serial.cgi). */
	public synchronized boolean presetSet(int ch, int preset) {
		return channels[ch].presets[preset];
	}

	/** The preset a channel last went to, 0 for none. */
	public synchronized int presetGone(int ch) {
		return channels[ch].lastPreset;
	}

	/** A channel's camera: {pan, tilt, zoom, focus}. */
	public synchronized int[] ptz(int ch) {
		Channel c = channels[ch];
		return new int[] { c.pan, c.tilt, c.zoom, c.focus };
	}

	/** Value of an EZum item of an analog channel (code 1 brightness, 2 contrast). */
	public synchronized String ezum(int ch, String code) {
		return channels[ch].ezum.get(code);
	}

	/** LED and slow-shutter levels of a channel (Serial.cgi). */
	public synchronized int ledLevel(int ch) {
		return channels[ch].ledLevel;
	}

	public synchronized int shutterLevel(int ch) {
		return channels[ch].shutterLevel;
	}

	public synchronized boolean alarmOut(int ch) {
		cgi.expireAlarms();
		return channels[ch].alarmOut;
	}

	/** Seconds of the last alarm-out switch-on of a channel (0 = until switched off). */
	public synchronized int alarmOutDuration(int ch) {
		return channels[ch].alarmOutDuration;
	}

	/** Video stream connections open now (live and playback). */
	public int openStreams() {
		return Streams.count(this);
	}

	/** Drops every open video stream, as when the device's network goes away for a moment. */
	public void dropStreams() {
		Streams.drop(this);
	}

	public synchronized long audioBytesReceived() {
		return audioBytes;
	}

	/** Offers a newer firmware at login: as autoupgrade-newversion= when auto, else as new-version=. */
	public synchronized void offerFirmware(String version, boolean auto) {
		offeredFirmware = version;
		offerAuto = auto;
	}

	/** Offers RTSP playback at login (RTSP-Path-Playback=playback/video) or not (CGI playback, the default). */
	public synchronized void offerRtspPlayback(boolean on) {
		rtspPlayback = on;
	}

	/** Offers (or stops offering) the home-automation page in the capability. */
	public synchronized void offerHomeAutomation(boolean on) {
		homeAutomation = on;
	}

	public synchronized String firmware() {
		return firmware;
	}

	/** Sets the device clock (epoch seconds); it runs on from there. */
	public synchronized void setClock(long epochSeconds) {
		clockOffset = epochSeconds - System.currentTimeMillis() / 1000;
	}

	/** Push state of a phone token: {ON|OFF, DeviceType}, null when the token never registered. */
	public synchronized String[] push(String token) {
		String[] p = pushTokens.get(token);
		return p == null ? null : p.clone();
	}

	/** Events since the token registered or last opened a push (IphoneConnect.cgi START), while its push is ON. */
	public synchronized int badge(String token) {
		String[] p = pushTokens.get(token);
		Long from = badges.get(token);
		return p == null || from == null || !p[0].equals("ON") ? 0 : recordings.countEvents(from + 1, nowSeconds());
	}

	/** Network of the discovery record: {mode, ip, netmask, gateway, dns, port, private text}. */
	public synchronized String[] network() {
		return new String[] { netMode, netIp, netMask, netGateway, netDns, "" + netPort, netPrivate };
	}

	public synchronized int titleFontBytes() {
		return titleFont == null ? 0 : titleFont.length;
	}

	/** Face database user names in UID order. */
	public synchronized List<String> faceUsers() {
		return faces.names();
	}
}
