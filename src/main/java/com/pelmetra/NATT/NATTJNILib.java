package com.pelmetra.NATT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.brimelin.homesysvideo.CloudWizard;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveViewMobileUI;
import com.brimelin.homesysvideo.LiveViewMultiDev;
import com.brimelin.homesysvideo.LiveViewMultiDevUI;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.TypeDefine;

/**
 * NAT-traversal client for cloud and QR-code devices, in plain Java. hostNameConnect() asks the NAT
 * server to relay to the device of a UUID and opens a local tunnel port on 127.0.0.1; every
 * connection accepted there is relayed through the NAT server to the device. The server address the
 * caller passes is a setting, System.getProperty(server, server), whose value is "host[:port]".
 *
 * Protocol (lines in UTF-8 ending in LF; values URL-encoded):
 *   control connection  -> HELLO uuid=&port=&token=&type=&mode=&qr=
 *                       <- OK session=<id>&type=50  or  ERR <errNo> <text>
 *                       <- INFO time=<s>&quota=<bytes>&myquota=<bytes>&event=<n>  (each second)
 *                       <- DROP <text>  (the line is dropped; closing it ends the relay)
 *   data connection     -> DATA session=<id>   <- OK, then the relayed bytes both ways
 */
public class NATTJNILib implements TypeDefine {
	/** Port of the NAT server when the setting carries none. */
	private static final int SERVER_PORT = 8700;

	/** 15 host not found, 17 refused (no relay time or quota, device unreachable), 51 server unreachable. */
	public int errNo;
	public String errString = "";
	/** 50 = relay, the only type this client makes. */
	public int nLastConenctedType;
	/** 1 = relay. */
	public int nConnectType;
	/** Port of the NAT server used. */
	public int nConnedtedPort;
	public String szDefaultServerAddr;
	public String szTargetHostName;

	private static NATTJNILib instance;

	/** 2 = tablet live (LiveViewHd_Live in liveContext, a DeviceList), 3 = LiveViewMultiDev, else LiveViewMobile. */
	private int liveMode;
	private Context liveContext;
	private CloudWizard cloudWizard;
	private final Map<String, Tunnel> tunnels = new HashMap<String, Tunnel>();

	private void LOG(LL lvl, String txt) {
		PelmetraLib.LOG(lvl, "NATTJNILib", txt);
	}

	public static synchronized NATTJNILib getInstance(Context context) {
		if (instance == null)
			instance = new NATTJNILib();
		return instance;
	}

	public void setLiveMode(int mode) {
		liveMode = mode;
	}

	public void setLiveMode(int mode, Context context) {
		liveMode = mode;
		liveContext = context;
	}

	public void setCloudWizard(Context context) {
		cloudWizard = (CloudWizard) context;
	}

	/** Returns 1 when the relay is up; then GetVirtualServerPortForHostName() gives its local port. */
	public int hostNameConnect(String hostName, int port, String tokenId, int connectType, String serverAddr,
			int connectMode, String user, String pass, boolean isQRCode) {
		Tunnel old;
		synchronized (tunnels) {
			old = tunnels.remove(hostName);
		}
		if (old != null)
			old.close();

		String addr = System.getProperty(serverAddr, serverAddr);
		String host = addr;
		int serverPort = SERVER_PORT;
		int colon = addr.lastIndexOf(':');
		if (colon > 0) {
			host = addr.substring(0, colon);
			serverPort = Integer.parseInt(addr.substring(colon + 1));
		}

		Socket control = new Socket();
		try {
			control.connect(new InetSocketAddress(host, serverPort), 10000);
			control.setSoTimeout(20000);
			send(control, "HELLO uuid=" + enc(hostName) + "&port=" + port + "&token=" + enc(tokenId) + "&type=" + connectType
					+ "&mode=" + connectMode + "&qr=" + (isQRCode ? 1 : 0));
			String reply = readLine(control.getInputStream());
			if (reply == null)
				throw new IOException("NAT server closed the connection");
			if (!reply.startsWith("OK ")) {
				String[] p = reply.split(" ", 3);
				errNo = Integer.parseInt(p[1]);
				errString = p.length > 2 ? p[2] : "";
				control.close();
				return -1;
			}
			control.setSoTimeout(0);
			Map<String, String> ok = params(reply.substring(3));
			ServerSocket local = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Tunnel t = new Tunnel(hostName, control, local, host, serverPort, ok.get("session"));
			synchronized (tunnels) {
				tunnels.put(hostName, t);
			}
			errNo = 0;
			errString = "";
			nLastConenctedType = Integer.parseInt(ok.get("type"));
			nConnectType = 1;
			nConnedtedPort = serverPort;
			szDefaultServerAddr = serverAddr;
			szTargetHostName = hostName;
			t.start();
			LOG(LL.I, "relay up: " + hostName + " via " + addr + " => 127.0.0.1:" + local.getLocalPort());
			CloudWizard w = cloudWizard;
			if (w != null)
				w._NattInfoCB(hostName, host, Long.parseLong(t.session), serverPort, local.getLocalPort(), nLastConenctedType);
			return 1;
		} catch (IOException e) {
			errNo = 51;
			errString = "NAT server " + addr + ": " + e;
			LOG(LL.W, errString);
			try {
				control.close();
			} catch (IOException e2) {
			}
			return -1;
		}
	}

	/** Local tunnel port of szTargetHostName, -1 when it has none. */
	public int GetVirtualServerPortForHostName() {
		Tunnel t;
		synchronized (tunnels) {
			t = tunnels.get(szTargetHostName);
		}
		return t == null ? -1 : t.local.getLocalPort();
	}

	/** Closes the tunnel of the host: 0, or -1 when it had none. */
	public int closeNATSocketForHostName(String hostName) {
		Tunnel t;
		synchronized (tunnels) {
			t = tunnels.remove(hostName);
		}
		if (t == null)
			return -1;
		t.close();
		return 0;
	}

	/** Transfer info of a relay, to the live view the live mode names. */
	private void transferInfo(String hostName, long time, long quota, long myQuota, int event) {
		DeviceList.nattRemainingTime = time;
		try {
			if (liveMode == 2) {
				DeviceList list = (DeviceList) liveContext;
				if (list != null && list.mHd != null && list.mHd.mLive != null)
					list.mHd.mLive.setNattTransferInfo(hostName, time, quota, myQuota, event);
			} else if (liveMode == 3) {
				LiveViewMultiDevUI.nattCurrentRemainingTime = time;
				LiveViewMultiDevUI.nattCurrentRemainingQuota = quota;
				LiveViewMultiDevUI.nattMyRemainingQuota = myQuota;
				LiveViewMultiDevUI.nattEvent = event;
				LiveViewMultiDev.SetNattTransferInfo(hostName, time, quota, myQuota, event);
			} else {
				LiveViewMobileUI.nattCurrentRemainingTime = time;
				LiveViewMobileUI.nattCurrentRemainingQuota = quota;
				LiveViewMobileUI.nattMyRemainingQuota = myQuota;
				LiveViewMobileUI.nattEvent = event;
			}
		} catch (Exception e) {
			LOG(LL.E, "transferInfo " + e);
		}
	}

	private void lineDrop(String hostName) {
		LOG(LL.W, "line drop: " + hostName);
		DeviceList.nattLineDrop = hostName;
		CloudWizard w = cloudWizard;
		if (w != null)
			w._NattLineDropCB(hostName);
	}

	/** One relay: the control connection to the NAT server and the local port it serves. */
	private class Tunnel {
		final String hostName;
		final Socket control;
		final ServerSocket local;
		final String host;
		final int port;
		final String session;
		final List<Socket> relays = new ArrayList<Socket>();
		volatile boolean closing;

		Tunnel(String hostName, Socket control, ServerSocket local, String host, int port, String session) {
			this.hostName = hostName;
			this.control = control;
			this.local = local;
			this.host = host;
			this.port = port;
			this.session = session;
		}

		void start() {
			new Thread(new Runnable() {
				public void run() {
					acceptLoop();
				}
			}, "natt-accept").start();
			new Thread(new Runnable() {
				public void run() {
					controlLoop();
				}
			}, "natt-control").start();
		}

		private void acceptLoop() {
			while (!closing) {
				try {
					final Socket app = local.accept();
					new Thread(new Runnable() {
						public void run() {
							relay(app);
						}
					}, "natt-relay").start();
				} catch (IOException e) {
					return;
				}
			}
		}

		private void controlLoop() {
			try {
				InputStream in = control.getInputStream();
				String line;
				while ((line = readLine(in)) != null) {
					if (line.startsWith("INFO ")) {
						Map<String, String> p = params(line.substring(5));
						transferInfo(hostName, Long.parseLong(p.get("time")), Long.parseLong(p.get("quota")),
								Long.parseLong(p.get("myquota")), Integer.parseInt(p.get("event")));
					} else if (line.startsWith("DROP")) {
						LOG(LL.W, hostName + ": " + line);
						break;
					}
				}
			} catch (IOException e) {
			}
			if (closing)
				return;
			synchronized (tunnels) {
				if (tunnels.get(hostName) == this)
					tunnels.remove(hostName);
			}
			close();
			lineDrop(hostName);
		}

		private void relay(Socket app) {
			Socket data = new Socket();
			try {
				data.connect(new InetSocketAddress(host, port), 10000);
				send(data, "DATA session=" + session);
				String reply = readLine(data.getInputStream());
				if (!"OK".equals(reply))
					throw new IOException("relay refused: " + reply);
				synchronized (relays) {
					if (closing)
						throw new IOException("tunnel closed");
					relays.add(app);
					relays.add(data);
				}
			} catch (IOException e) {
				LOG(LL.W, hostName + ": " + e);
				closeQuietly(app);
				closeQuietly(data);
				return;
			}
			final Socket from = app, to = data;
			new Thread(new Runnable() {
				public void run() {
					pipe(from, to);
				}
			}, "natt-pipe").start();
			pipe(data, app);
		}

		void close() {
			closing = true;
			closeQuietly(control);
			try {
				local.close();
			} catch (IOException e) {
			}
			synchronized (relays) {
				for (Socket s : relays)
					closeQuietly(s);
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		byte[] buf = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} catch (IOException e) {
		}
		closeQuietly(from);
		closeQuietly(to);
	}

	private static void send(Socket s, String line) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** One line, read byte by byte so that no relayed byte after it is taken; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1 && ch != '\n')
			b.write(ch);
		if (ch == -1 && b.size() == 0)
			return null;
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : s.trim().split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
