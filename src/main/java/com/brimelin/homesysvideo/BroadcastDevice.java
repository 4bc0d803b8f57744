package com.brimelin.homesysvideo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.brimelin.homesysvideo.TypeDefine.LL;

/**
 * LAN discovery by MAC: sends DeviceSearch's probe to UDP port 7777 and collects the replies on
 * port 3332 for 4 s in a background thread. Finish_Flag is set when the search is over.
 */
public class BroadcastDevice
{
	public static boolean Finish_Flag = false;

	/** MAC (as DeviceSearch shows it) to "ip[:port]", port 80 left out. */
	private final HashMap<String, String> mMacUri = new HashMap<String, String>();
	private final Thread mThread;

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "BroadcastDevice", msg);
	}

	public BroadcastDevice() {
		Finish_Flag = false;
		mThread = new Thread(new Runnable() {
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket(3332, InetAddress.getByName("0.0.0.0"));
					socket.setBroadcast(true);
					byte[] probe = new byte[204];
					probe[16] = 1;
					socket.send(new DatagramPacket(probe, probe.length,
							InetAddress.getByName(System.getProperty("255.255.255.255", "255.255.255.255")), 7777));
					long end = System.currentTimeMillis() + 4000;
					while (System.currentTimeMillis() < end) {
						socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
						byte[] buf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						// Same acceptance as DeviceSearch.ParseData: 204 bytes and the MAC prefix 00 0E 53.
						if (packet.getLength() < 204 || !(buf[18] == 0x00 && buf[19] == 0x0E && buf[20] == 0x53))
							continue;
						String ip = DeviceSearch.ByteToIP(Arrays.copyOfRange(buf, 56, 60));
						int port = DeviceSearch.ByteToPort(Arrays.copyOfRange(buf, 72, 74));
						String mac = DeviceSearch.ByteToMac(Arrays.copyOfRange(buf, 18, 24));
						mMacUri.put(mac, port == 80 ? ip : ip + ":" + port);
						LOG(LL.I, "found " + mac + " at " + ip + ":" + port);
					}
				} catch (SocketTimeoutException e) {
					// the 4 s are over
				} catch (Exception e) {
					LOG(LL.E, "search failed: " + e);
				} finally {
					if (socket != null) socket.close();
					Finish_Flag = true;
				}
			}
		});
		mThread.start();
	}

	/**
	 * Waits for the search and returns MAC -> "ip[:port]".
	 */
	public HashMap<String, String> GetBroadcastMacUri() {
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return mMacUri;
	}

	/**
	 * "ip[:port]" of the device with o.MAC, or null.
	 */
	public String GetBroadcastUri(LiveOO o) {
		return findUri(o.MAC);
	}

	/**
	 * IP of the device with this MAC, or null.
	 */
	public String GetBroadcastIP(String mac) {
		String uri = findUri(mac);
		return uri == null ? null : uri.split(":")[0];
	}

	private String findUri(String mac) {
		mac = mac.replace(":", "").replace("-", "");
		for (Map.Entry<String, String> e : GetBroadcastMacUri().entrySet()) {
			if (e.getKey().replace(":", "").equalsIgnoreCase(mac))
				return e.getValue();
		}
		return null;
	}
}
