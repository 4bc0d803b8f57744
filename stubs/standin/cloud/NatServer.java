// Stand-in for the vendor's NAT-traversal (relay) server, the part of CloudServer that
// com.pelmetra.NATT.NATTJNILib talks to. Plain TCP on 127.0.0.1, lines in UTF-8 ending in LF:
//   control:  C: HELLO uuid=<u>&port=<p>&token=<t>&type=<n>&mode=<m>&qr=<0|1>   (values URL-encoded)
//             S: OK session=<id>&type=50   or   ERR <errNo> <text>  (15 UUID unknown, 17 no relay time/quota)
//             S, each second: INFO time=<s>&quota=<bytes>&myquota=<bytes>&event=<0 count|1 time up|2 quota out|3 buddy quota>
//             S: DROP <text> and close (time or quota ran out: two INFOs after the first one that tells so, so
//                that the client can show it while the video still runs; or dropRelays); the client closing ends the relay
//   data:     C: DATA session=<id>   S: OK, then raw bytes both ways to the device the UUID maps to
//             (ERR 15 unknown session, ERR 17 device unreachable)
// Relay time runs down one second a second for each account with an open relay, quota by the bytes relayed.
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NatServer {
	private final CloudServer cloud;
	private final ServerSocket server;
	private final List<Session> sessions = new ArrayList<>();
	private int lastId;
	private volatile boolean running = true;

	class Session {
		final int id;
		final String uuid;
		final String address;
		final Socket control;
		final CloudServer.Account viewer;
		/** The account paying for the relay; null when nobody does (a device of no account). */
		CloudServer.Account charged;
		/** The owner of a buddy's device, who pays once the buddy has nothing left. */
		CloudServer.Account fallback;
		/** Infos that still carry event 3. */
		int buddyNotice;
		/** Infos sent since the time or quota ran out. */
		int outInfos;
		final List<Socket> relays = new ArrayList<>();
		boolean closed;

		Session(int id, String uuid, String address, Socket control, CloudServer.Account viewer) {
			this.id = id;
			this.uuid = uuid;
			this.address = address;
			this.control = control;
			this.viewer = viewer;
		}
	}

	NatServer(CloudServer cloud, int port) throws IOException {
		this.cloud = cloud;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptLoop, "nat-accept");
		accept.setDaemon(true);
		accept.start();
		Thread ticker = new Thread(this::tickLoop, "nat-ticker");
		ticker.setDaemon(true);
		ticker.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (cloud) {
			for (Session s : new ArrayList<>(sessions))
				close(s);
		}
	}

	int sessions() {
		synchronized (cloud) {
			return sessions.size();
		}
	}

	void drop(String uuid) {
		synchronized (cloud) {
			for (Session s : new ArrayList<>(sessions))
				if (s.uuid.equals(uuid)) {
					send(s.control, "DROP closed by server");
					close(s);
				}
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket c = server.accept();
				Thread t = new Thread(() -> serve(c), "nat-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket c) {
		try {
			String line = readLine(c.getInputStream());
			if (line != null && line.startsWith("HELLO "))
				hello(c, params(line.substring(6)));
			else if (line != null && line.startsWith("DATA "))
				data(c, params(line.substring(5)));
			else
				c.close();
		} catch (IOException e) {
			closeQuietly(c);
		}
	}

	private void hello(Socket c, Map<String, String> p) throws IOException {
		Session s;
		synchronized (cloud) {
			String uuid = p.get("uuid");
			String address = cloud.mappings.get(uuid);
			if (address == null) {
				send(c, "ERR 15 host " + uuid + " not found");
				c.close();
				return;
			}
			s = new Session(++lastId, uuid, address, c, cloud.viewer(p.get("token"), uuid));
			if (s.viewer != null) {
				CloudServer.Account owner = cloud.owner(uuid);
				if (owner != null && owner != s.viewer)
					s.fallback = owner;
				if (left(s.viewer))
					s.charged = s.viewer;
				else if (s.fallback != null && left(s.fallback)) {
					s.charged = s.fallback;
					s.buddyNotice = 2;
				} else {
					send(c, "ERR 17 no relay time or quota left");
					c.close();
					return;
				}
			}
			sessions.add(s);
			send(c, "OK session=" + s.id + "&type=50");
		}
		// The control connection stays open until the client closes it.
		InputStream in = c.getInputStream();
		try {
			while (in.read() != -1) {
			}
		} catch (IOException e) {
		}
		synchronized (cloud) {
			close(s);
		}
	}

	private void data(Socket c, Map<String, String> p) throws IOException {
		Session s = null;
		synchronized (cloud) {
			for (Session x : sessions)
				if (String.valueOf(x.id).equals(p.get("session")))
					s = x;
		}
		if (s == null) {
			send(c, "ERR 15 no such session");
			c.close();
			return;
		}
		Socket dev = new Socket();
		try {
			int colon = s.address.lastIndexOf(':');
			dev.connect(new InetSocketAddress(s.address.substring(0, colon), Integer.parseInt(s.address.substring(colon + 1))), 5000);
		} catch (IOException e) {
			send(c, "ERR 17 device unreachable");
			c.close();
			return;
		}
		synchronized (cloud) {
			if (s.closed) {
				c.close();
				dev.close();
				return;
			}
			s.relays.add(c);
			s.relays.add(dev);
		}
		send(c, "OK");
		final Session session = s;
		Thread up = new Thread(() -> pipe(session, c, dev), "nat-relay");
		up.setDaemon(true);
		up.start();
		pipe(session, dev, c);
	}

	/** Copies from one socket to the other, charging the bytes, until either side closes. */
	private void pipe(Session s, Socket from, Socket to) {
		byte[] buf = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				synchronized (cloud) {
					if (s.charged != null)
						s.charged.quotaBytes = Math.max(0, s.charged.quotaBytes - n);
				}
			}
		} catch (IOException e) {
		}
		closeQuietly(from);
		closeQuietly(to);
	}

	private void tickLoop() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (cloud) {
				Set<CloudServer.Account> ticked = new HashSet<>();
				for (Session s : sessions)
					if (s.charged != null && ticked.add(s.charged))
						s.charged.relaySeconds = Math.max(0, s.charged.relaySeconds - 1);
				for (Session s : new ArrayList<>(sessions)) {
					if (s.charged == null)
						continue;
					if (!left(s.charged) && s.fallback != null && s.charged != s.fallback && left(s.fallback)) {
						s.charged = s.fallback;
						s.buddyNotice = 2;
					}
					int event = 0;
					if (s.charged.relaySeconds <= 0)
						event = 1;
					else if (s.charged.quotaBytes <= 0)
						event = 2;
					else if (s.buddyNotice > 0) {
						event = 3;
						s.buddyNotice--;
					}
					send(s.control, "INFO time=" + s.charged.relaySeconds + "&quota=" + s.charged.quotaBytes
							+ "&myquota=" + s.viewer.quotaBytes + "&event=" + event);
					if ((event == 1 || event == 2) && ++s.outInfos > 2) {
						send(s.control, event == 1 ? "DROP relay time is up" : "DROP quota is used up");
						close(s);
					}
				}
			}
		}
	}

	private static boolean left(CloudServer.Account a) {
		return a.relaySeconds > 0 && a.quotaBytes > 0;
	}

	/** Called with the cloud lock held. */
	private void close(Session s) {
		if (s.closed)
			return;
		s.closed = true;
		sessions.remove(s);
		closeQuietly(s.control);
		for (Socket r : s.relays)
			closeQuietly(r);
	}

	private static void send(Socket c, String line) {
		try {
			c.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
			c.getOutputStream().flush();
		} catch (IOException e) {
		}
	}

	/** Reads one line byte by byte, so nothing after it is consumed; null at end of stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1 && ch != '\n')
			b.write(ch);
		if (ch == -1 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.UTF_8);
	}

	static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		for (String kv : s.trim().split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
