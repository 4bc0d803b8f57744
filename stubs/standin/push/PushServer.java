// Stand-in for the vendor's push notification servers: the token server (notify.pushhost.example,
// QueryTokenID.cgi), the relay servers (relay*.pushnet.example: GetRelayKey.cgi over HTTPS and the
// PushConnect.cgi keep-alive stream over a raw TLS socket, both on one port), the push log servers
// (logserver.example, smslog.example: GetKey.cgi?KEY=, smslog.cgi) and the removal server
// (sms.pushserver.example: GetKey.cgi?MAC=, then RemoveNotifyDevice.cgi / PushNotifyDBRemove.cgi on
// the host a push names as ServerFrom). Plain HTTP and TLS on 127.0.0.1, answering from its own state:
// the token ids it hands out, the relay and log keys, the open streams, the log of the pushes it sent,
// the removals asked of it. FCM itself is not here: send() returns the data map FCM would deliver.
package standin.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.cloud.StandinTls;

public class PushServer {
	/** The host a push names as its sender (data.ServerFrom); removals go there. */
	public static final String SERVER_FROM = "notify.pushhost.example";

	/** One push as the server sent it; f0..f12 of a smslog.cgi list entry. */
	static class Entry {
		int serial;
		String token, mac, title, msg, play, channel;
		long time;
	}

	/** Phone SessionID (its Wi-Fi MAC) -> the token id handed out to it. */
	final Map<String, String> tokens = new LinkedHashMap<>();
	/** SessionIDs a PushConnect may use: Base64(md5(RandomKey + "_" + relay key)) of each relay key given. */
	final Set<String> relaySessions = new HashSet<>();
	/** Phone MAC -> its push log key (GetKey.cgi?KEY=); device MAC -> its removal key (GetKey.cgi?MAC=). */
	final Map<String, String> logKeys = new HashMap<>();
	final Map<String, String> removeKeys = new HashMap<>();
	final Map<String, Stream> streams = new HashMap<>();
	final Map<String, Integer> connects = new HashMap<>();
	final Map<String, Integer> hellos = new HashMap<>();
	final List<Entry> log = new ArrayList<>();
	/** {cgi, MAC, TokenID} of each accepted removal. */
	final List<String[]> removals = new ArrayList<>();
	private int keyCount;
	/** Log keys: the time each was given out, how long one holds, how many were asked for. */
	final Map<String, Long> logKeyTimes = new HashMap<>();
	long logKeyMs = Long.MAX_VALUE;
	int logKeyRequests;
	long keepAliveMs = 30000;

	private HttpServer http;
	private ServerSocket tls;
	private ExecutorService pool;
	private volatile boolean stopped;

	/** Starts plain HTTP and TLS on 127.0.0.1; 0 takes a free port. */
	public static PushServer start(int httpPort, int tlsPort) throws Exception {
		PushServer p = new PushServer();
		p.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "push-standin");
			t.setDaemon(true);
			return t;
		});
		p.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 50);
		p.http.createContext("/cgi-bin/", p::handleHttp);
		p.http.setExecutor(p.pool);
		p.http.start();
		p.tls = StandinTls.serverSocket(tlsPort);
		p.pool.execute(p::acceptTls);
		return p;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int tlsPort() {
		return tls.getLocalPort();
	}

	public void stop() {
		if (stopped)
			return;
		stopped = true;
		dropStreams();
		http.stop(0);
		try {
			tls.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	// ---- state for runs ----

	/**
	 * Sends a push to a phone token: logs it, writes it on the token's open stream (HTTP push) and
	 * returns the data map FCM delivers for it. guard is null or FORCE_OFF.
	 */
	public synchronized Map<String, String> send(String token, String mac, String play, String title, String msg, int channel,
			long time, String guard) {
		Entry e = new Entry();
		e.serial = log.size() + 1;
		e.token = token;
		e.mac = mac;
		e.play = play;
		e.title = title;
		e.msg = msg;
		e.channel = "" + channel;
		e.time = time;
		log.add(e);
		int badge = 0;
		for (Entry x : log)
			if (x.token.equals(token))
				badge++;
		Map<String, String> data = new LinkedHashMap<>();
		data.put("registerid", token);
		data.put("play", play);
		data.put("title", b64(title));
		data.put("msg_body", b64(msg));
		data.put("mac", mac);
		data.put("channel", e.channel);
		data.put("fire_time", "");
		data.put("lock_time", "" + time);
		data.put("server_time", "" + time);
		data.put("badge", "" + badge);
		data.put("ServerFrom", SERVER_FROM);
		if (guard != null)
			data.put("guard", guard);
		Stream s = streams.get(token);
		if (s != null) {
			StringBuilder line = new StringBuilder("TokenID=" + token);
			for (Map.Entry<String, String> d : data.entrySet())
				if (!d.getKey().equals("registerid"))
					line.append("&data.").append(d.getKey()).append('=')
							.append(d.getKey().equals("mac") ? URLEncoder.encode(mac, StandardCharsets.UTF_8) : d.getValue());
			s.write(line.append("&Version=").toString());
		}
		return data;
	}

	/** The token id handed out to this phone SessionID, null if none. */
	public synchronized String token(String sessionId) {
		return tokens.get(sessionId);
	}

	public synchronized boolean connected(String token) {
		return streams.containsKey(token);
	}

	/** PushConnect streams accepted for the token so far. */
	public synchronized int connections(String token) {
		return connects.getOrDefault(token, 0);
	}

	/** Hello answers to Hi read from the token's streams. */
	public synchronized int hellos(String token) {
		return hellos.getOrDefault(token, 0);
	}

	/** Accepted removals: {cgi, MAC, TokenID}. */
	public synchronized List<String[]> removals() {
		return new ArrayList<>(removals);
	}

	/** Ends every open stream, as a relay restart does. */
	public void dropStreams() {
		List<Stream> open;
		synchronized (this) {
			open = new ArrayList<>(streams.values());
			streams.clear();
		}
		for (Stream s : open)
			s.close();
	}

	/** Forgets every log key given out, so the next smslog.cgi call fails until a new GetKey. */
	public synchronized void expireLogKeys() {
		logKeys.clear();
	}

	/** How long a log key holds after GetKey.cgi?KEY= gives it out (0: it has expired by the next smslog.cgi). */
	public synchronized void setLogKeyLifetime(long ms) {
		logKeyMs = ms;
	}

	/** GetKey.cgi?KEY= requests answered so far. */
	public synchronized int logKeyRequests() {
		return logKeyRequests;
	}

	public synchronized void setKeepAlive(long ms) {
		keepAliveMs = ms;
	}

	// ---- plain HTTP: token, log and removal servers ----

	private void handleHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body;
		synchronized (this) {
			body = answer(path.substring(path.lastIndexOf('/') + 1), q);
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(body.isEmpty() ? 404 : 200, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private String answer(String cgi, Map<String, String> q) {
		switch (cgi) {
		case "QueryTokenID.cgi":
			return tokens.computeIfAbsent(q.getOrDefault("SessionID", ""), k -> "T" + (tokens.size() + 1) + newKey());
		case "GetKey.cgi":
			if (q.containsKey("KEY")) {
				String k = newKey();
				logKeys.put(q.get("KEY"), k);
				logKeyTimes.put(q.get("KEY"), System.currentTimeMillis());
				logKeyRequests++;
				return k;
			}
			if (q.containsKey("MAC")) {
				String k = newKey();
				removeKeys.put(q.get("MAC"), k);
				return "0\nOK\nKEY=" + k + "\n";
			}
			return "-1\nBad request\n";
		case "smslog.cgi":
			return smslog(q);
		case "RemoveNotifyDevice.cgi":
		case "PushNotifyDBRemove.cgi":
			String mac = q.getOrDefault("MAC", "");
			String k = removeKeys.remove(mac);
			if (k == null || !md5Upper10(mac + k).equals(q.get("SessionID")))
				return "-1\nBad session\n";
			removals.add(new String[] { cgi, mac, q.getOrDefault("TokenID", "") });
			return "0\nOK\n";
		default:
			return "";
		}
	}

	/** One page of the token's log, newest first, below serid (0 = from the newest). */
	private String smslog(Map<String, String> q) {
		boolean session = false;
		for (Map.Entry<String, String> e : logKeys.entrySet())
			if (System.currentTimeMillis() - logKeyTimes.get(e.getKey()) < logKeyMs)
				session |= b64(md5Hex(e.getKey() + "_" + e.getValue())).equals(q.get("SESSIONID"));
		if (!session || !"get_log".equals(q.get("action")))
			return "-1\nSession expired\n";
		int size = Integer.parseInt(q.getOrDefault("page_size", "12"));
		int below = Integer.parseInt(q.getOrDefault("serid", "0"));
		StringBuilder list = new StringBuilder();
		int n = 0;
		for (int i = log.size() - 1; i >= 0 && n < size; i--) {
			Entry e = log.get(i);
			if (!e.token.equals(q.get("token_id")) || (below != 0 && e.serial >= below))
				continue;
			n++;
			list.append("list.").append(n).append('=').append(e.serial).append('&').append(e.mac).append('&').append(e.token)
					.append('&').append(b64(e.title)).append("&&").append(b64(e.msg)).append("&&&&").append(e.time)
					.append('&').append(SERVER_FROM).append('&').append(e.play).append('&').append(e.channel).append('\n');
		}
		return "0\nOK\nlist.count=" + n + "\n" + list;
	}

	// ---- TLS: relay servers ----

	private void acceptTls() {
		while (!stopped) {
			try {
				Socket s = tls.accept();
				pool.execute(() -> serveTls(s));
			} catch (IOException e) {
				if (stopped)
					return;
			}
		}
	}

	private void serveTls(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine();
			for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
			}
			String target = request == null ? "" : request.split(" ")[1];
			int qm = target.indexOf('?');
			String cgi = target.substring(target.lastIndexOf('/', qm < 0 ? target.length() : qm) + 1, qm < 0 ? target.length() : qm);
			Map<String, String> q = query(qm < 0 ? null : target.substring(qm + 1));
			OutputStream out = s.getOutputStream();
			if (cgi.equals("GetRelayKey.cgi")) {
				String body;
				synchronized (this) {
					String k = newKey();
					relaySessions.add(b64(md5Hex(q.getOrDefault("KEY", "") + "_" + k)));
					body = "KEY=" + k + "\n";
				}
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
						+ "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				s.close();
			} else if (cgi.equals("PushConnect.cgi")) {
				pushConnect(s, in, q);
			} else {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				s.close();
			}
		} catch (Exception e) {
			try {
				s.close();
			} catch (IOException e2) {
			}
		}
	}

	/** The keep-alive stream: status, blank line, "0 OK", then Hi now and every keepAliveMs, and the triggers. */
	private void pushConnect(Socket s, BufferedReader in, Map<String, String> q) throws IOException {
		String token = q.getOrDefault("TokenID", "");
		Stream st = new Stream(s);
		Stream old;
		synchronized (this) {
			if (!relaySessions.remove(q.get("SessionID")) || !tokens.containsValue(token)) {
				st.write("HTTP/1.0 200 OK\r\n\r\n-1 Unauthorized");
				st.close();
				return;
			}
			old = streams.put(token, st);
			connects.merge(token, 1, Integer::sum);
			st.write("HTTP/1.0 200 OK\r\n\r\n0 OK");
		}
		if (old != null)
			old.close();
		pool.execute(() -> {
			while (!st.closed) {
				st.write("Hi");
				try {
					Thread.sleep(keepAliveMs);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		try {
			for (String line = in.readLine(); line != null; line = in.readLine())
				if (line.equals("Hello"))
					synchronized (this) {
						hellos.merge(token, 1, Integer::sum);
					}
		} catch (IOException e) {
		}
		synchronized (this) {
			streams.remove(token, st);
		}
		st.close();
	}

	static class Stream {
		final Socket socket;
		volatile boolean closed;

		Stream(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(String line) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- helpers ----

	private String newKey() {
		return Integer.toHexString(++keyCount * 7919 + (int) (System.nanoTime() & 0xfff)) + "k";
	}

	/** Query values as sent (SessionIDs are Base64 and stay undecoded). */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(p.substring(0, eq), p.substring(eq + 1));
			}
		return q;
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5Hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md5(s))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** The removal SessionID: the first 10 digest bytes in upper-case hex. */
	static String md5Upper10(String s) {
		byte[] m = md5(s);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 10; i++)
			sb.append(String.format("%02X", m[i] & 0xff));
		return sb.toString();
	}

	/** java standin.push.PushServer <httpPort> <tlsPort> */
	public static void main(String[] args) throws Exception {
		PushServer p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("push servers: http 127.0.0.1:" + p.httpPort() + ", tls 127.0.0.1:" + p.tlsPort());
		Thread.currentThread().join();
	}
}
