// Stand-in for the LAN discovery answer of DVRs/NVRs/IP cameras (UDP 7777): one listener on 127.0.0.1:7777
// answers a search probe with the 204-byte record of every device running in this JVM, each sent from the
// device's own loopback address to the sender's port 3332, and applies a set-network packet (id 26).
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Discovery {
	static final int PORT = 7777;
	static final int REPLY_PORT = 3332;
	static final int RECORD = 204;
	static final int ID_SEARCH = 1;
	static final int ID_SET_NETWORK = 26;

	private static DatagramSocket socket;

	static synchronized void ensureStarted() {
		if (socket != null)
			return;
		try {
			DatagramSocket s = new DatagramSocket(null);
			s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
			socket = s;
		} catch (IOException e) {
			System.err.println("device discovery: cannot listen on 127.0.0.1:" + PORT + ": " + e);
			return;
		}
		DatagramSocket s = socket;
		Thread t = new Thread(() -> listen(s), "device-discovery");
		t.setDaemon(true);
		t.start();
	}

	static synchronized void stopIfIdle() {
		synchronized (DeviceServer.running) {
			if (!DeviceServer.running.isEmpty())
				return;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private static void listen(DatagramSocket s) {
		byte[] buf = new byte[1024];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				if (p.getLength() < 17)
					continue;
				byte[] data = Arrays.copyOf(p.getData(), Math.max(RECORD, p.getLength()));
				InetAddress from = p.getAddress();
				Thread answer = new Thread(() -> answer(data, from), "device-discovery-answer");
				answer.setDaemon(true);
				answer.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void answer(byte[] data, InetAddress to) {
		// the app binds its reply port only after sending, so answer a moment later as a device on the LAN would
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			return;
		}
		List<DeviceServer> devices;
		synchronized (DeviceServer.running) {
			devices = new ArrayList<>(DeviceServer.running);
		}
		int id = data[16] & 0xff;
		for (DeviceServer dev : devices) {
			byte[] reply;
			if (id == ID_SEARCH) {
				reply = record(dev, ID_SEARCH, dev.searchType);
			} else if (id == ID_SET_NETWORK && Arrays.equals(Arrays.copyOfRange(data, 18, 24), macBytes(dev.mac))) {
				reply = record(dev, ID_SET_NETWORK, setNetwork(dev, data) ? 1 : 0);
			} else {
				continue;
			}
			try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(dev.address), 0))) {
				out.send(new DatagramPacket(reply, reply.length, to, REPLY_PORT));
			} catch (IOException e) {
				System.err.println("device discovery: cannot answer from " + dev.address + ": " + e);
			}
		}
	}

	private static String text(byte[] data, int from, int to) {
		int end = from;
		while (end < to && data[end] != 0)
			end++;
		return new String(data, from, end - from, StandardCharsets.UTF_8).trim();
	}

	private static String ip(byte[] data, int at) {
		return (data[at] & 0xff) + "." + (data[at + 1] & 0xff) + "." + (data[at + 2] & 0xff) + "." + (data[at + 3] & 0xff);
	}

	/** Applies a set-network packet when its user is a supervisor of the device. */
	private static boolean setNetwork(DeviceServer dev, byte[] data) {
		synchronized (dev) {
			String level = dev.levelOf(text(data, 24, 40), text(data, 40, 56));
			if (!"SUPERVISOR".equals(level))
				return false;
			dev.netMode = text(data, 0, 16);
			dev.netIp = ip(data, 56);
			dev.netMask = ip(data, 60);
			dev.netGateway = ip(data, 64);
			dev.netDns = ip(data, 68);
			dev.netPort = (data[72] & 0xff) | (data[73] & 0xff) << 8;
			dev.netPrivate = text(data, 76, RECORD);
			return true;
		}
	}

	static byte[] macBytes(String mac) {
		String[] p = mac.split(":");
		byte[] b = new byte[6];
		for (int i = 0; i < 6; i++)
			b[i] = (byte) Integer.parseInt(p[i], 16);
		return b;
	}

	private static void put(byte[] rec, int at, int len, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, rec, at, Math.min(len, b.length));
	}

	private static void putIp(byte[] rec, int at, String ip) {
		String[] p = ip.split("\\.");
		for (int i = 0; i < 4 && i < p.length; i++)
			rec[at + i] = (byte) Integer.parseInt(p[i]);
	}

	static byte[] record(DeviceServer dev, int id, int result) {
		byte[] rec = new byte[RECORD];
		synchronized (dev) {
			put(rec, 0, 16, dev.netMode);			// the network mode the set-network form starts from
			rec[16] = (byte) id;
			rec[17] = (byte) result;
			System.arraycopy(macBytes(dev.mac), 0, rec, 18, 6);
			putIp(rec, 56, dev.netIp);
			putIp(rec, 60, dev.netMask);
			putIp(rec, 64, dev.netGateway);
			putIp(rec, 68, dev.netDns);
			rec[72] = (byte) dev.netPort;
			rec[73] = (byte) (dev.netPort >> 8);
			rec[74] = (byte) ("PPPOE".equals(dev.netMode) ? 1 : 0);
			put(rec, 76, RECORD - 76, dev.netPrivate);
		}
		return rec;
	}
}
