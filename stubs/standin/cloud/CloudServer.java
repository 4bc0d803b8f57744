// Stand-in for the vendor's cloud account service and NAT-traversal server: the
// HTTPS cgi-bin API the app calls on its cloud hosts (addressbook.cgi, pay.cgi, buddy.cgi) and the
// NAT relay that com.pelmetra.NATT.NATTJNILib connects device UUIDs through (NatServer). It answers
// from the accounts, devices, phone links and UUID mappings a run gives it, on 127.0.0.1 only.
package standin.cloud;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CloudServer {
	static final String ORDER_KEY = "order.aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa=";

	/** One device as one account sees it: an item of that account's address book. */
	public static class Device {
		public final String uuid;
		public final boolean buddy;
		public String name;
		public String user = "";
		public String password = "";
		public String url = "";
		public String port = "80";
		public String mac = "";
		public String webServerId = "0";
		public String audioChannel = "0";
		public String quality = "0";
		public String resolution = "0";
		public String deviceType = "IPCAM";
		public String nattServer = "";
		public String buddyCanConn = "0";
		public String buddyCount = "0";
		public String connectTimeEach = "0";
		public String buddyCanConnectSingle = "1";
		public String userLevel = "SUPERVISOR";
		/** 1 = DVR, 3 = NVR, 0 = other. */
		public String deviceId = "0";
		public int order;

		Device(String uuid, boolean buddy, String name) {
			this.uuid = uuid;
			this.buddy = buddy;
			this.name = name;
		}

		/** The item value of the address book: b|o and the 18 fields. */
		String item() {
			return (buddy ? "b" : "o") + "&" + name + "&" + user + "&" + password + "&" + url + "&" + port + "&" + mac
					+ "&" + webServerId + "&" + audioChannel + "&" + quality + "&" + resolution + "&" + deviceType
					+ "&" + nattServer + "&" + buddyCanConn + "&" + buddyCount + "&" + connectTimeEach
					+ "&" + buddyCanConnectSingle + "&" + userLevel + "&" + deviceId;
		}
	}

	static class Account {
		final String user;
		final String password;
		final String nickname;
		long relaySeconds;
		long quotaBytes;
		/** Address-book version, sent as info=; raised on every change. */
		int syncTime = 1;
		final Map<String, Device> devices = new LinkedHashMap<>();
		/** Removed UUIDs and the version that removed them. */
		final Map<String, Integer> removed = new LinkedHashMap<>();
		final Set<String> phones = new LinkedHashSet<>();
		final List<String> unlinked = new ArrayList<>();

		Account(String user, String password, String nickname) {
			this.user = user;
			this.password = password;
			this.nickname = nickname;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Device account (user, password) by UUID: what get_device_account hands out. */
	final Map<String, String[]> deviceAccounts = new HashMap<>();
	/** NAT rendezvous: UUID to the address the relay connects to. */
	final Map<String, String> mappings = new HashMap<>();

	private HttpsServer https;
	private ExecutorService pool;
	private NatServer nat;

	/** Starts the HTTPS API and the NAT server on 127.0.0.1; 0 takes a free port. */
	public void start(int httpsPort, int natPort) throws Exception {
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(StandinTls.context()));
		https.createContext("/cgi-bin/", this::handle);
		https.createContext("/web/", ex -> PortalPages.serve(this, ex));
		pool = Executors.newCachedThreadPool();
		https.setExecutor(pool);
		https.start();
		nat = new NatServer(this, natPort);
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public int natPort() {
		return nat.port();
	}

	public void stop() {
		if (nat != null)
			nat.stop();
		if (https != null)
			https.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	// ---- state for runs ----

	public synchronized void addAccount(String user, String password, String nickname, long relaySeconds, long quotaBytes) {
		Account a = new Account(user, password, nickname);
		a.relaySeconds = relaySeconds;
		a.quotaBytes = quotaBytes;
		accounts.put(user, a);
	}

	/** Adds a device the account owns; devUser/devPass are the device's own account. */
	public synchronized Device addDevice(String account, String uuid, String name, String devUser, String devPass) {
		Account a = accounts.get(account);
		Device d = new Device(uuid, false, name);
		d.user = devUser;
		d.password = devPass;
		d.order = a.devices.size() + 1;
		a.devices.put(uuid, d);
		a.removed.remove(uuid);
		a.syncTime++;
		deviceAccounts.put(uuid, new String[] { devUser, devPass });
		return d;
	}

	/** Shares the owner's device with a buddy account; the buddy's item carries no device password. */
	public synchronized Device addBuddy(String account, String ownerAccount, String uuid) {
		Account owner = accounts.get(ownerAccount);
		Device o = owner.devices.get(uuid);
		Account a = accounts.get(account);
		Device d = new Device(uuid, true, o.name);
		d.url = o.url;
		d.port = o.port;
		d.mac = o.mac;
		d.deviceType = o.deviceType;
		d.nattServer = o.nattServer;
		d.buddyCanConn = o.buddyCanConn;
		d.userLevel = o.userLevel;
		d.deviceId = o.deviceId;
		d.order = a.devices.size() + 1;
		a.devices.put(uuid, d);
		a.removed.remove(uuid);
		a.syncTime++;
		o.buddyCount = String.valueOf(Integer.parseInt(o.buddyCount) + 1);
		owner.syncTime++;
		return d;
	}

	public synchronized void removeDevice(String account, String uuid) {
		Account a = accounts.get(account);
		a.devices.remove(uuid);
		a.syncTime++;
		a.removed.put(uuid, a.syncTime);
	}

	/** NAT rendezvous: the relay for this UUID connects to 127.0.0.1:port (a device stand-in). */
	public synchronized void mapDevice(String uuid, int port) {
		mappings.put(uuid, "127.0.0.1:" + port);
	}

	public synchronized void unmapDevice(String uuid) {
		mappings.remove(uuid);
	}

	/** Links a phone (its push token) to the account, as a cloud login does. */
	public synchronized void linkPhone(String account, String token) {
		accounts.get(account).phones.add(token);
	}

	public synchronized void setRelay(String account, long relaySeconds, long quotaBytes) {
		Account a = accounts.get(account);
		a.relaySeconds = relaySeconds;
		a.quotaBytes = quotaBytes;
	}

	public synchronized Device device(String account, String uuid) {
		return accounts.get(account).devices.get(uuid);
	}

	public synchronized String buddyCanConnect(String account, String uuid) {
		return accounts.get(account).devices.get(uuid).buddyCanConn;
	}

	public synchronized List<String> unlinkedTokens(String account) {
		return new ArrayList<>(accounts.get(account).unlinked);
	}

	public synchronized boolean phoneLinked(String account, String token) {
		return accounts.get(account).phones.contains(token);
	}

	public synchronized long relayTime(String account) {
		return accounts.get(account).relaySeconds;
	}

	public synchronized long quota(String account) {
		return accounts.get(account).quotaBytes;
	}

	public synchronized int syncTime(String account) {
		return accounts.get(account).syncTime;
	}

	/** Relays open now (control connections of NATTJNILib clients). */
	public int openRelays() {
		return nat.sessions();
	}

	/** The server closes every relay of this UUID: the app sees a line drop. */
	public void dropRelays(String uuid) {
		nat.drop(uuid);
	}

	// ---- accounting used by the NAT server ----

	/** The account that views: the one the phone token is linked to, else the device's owner. */
	synchronized Account viewer(String token, String uuid) {
		for (Account a : accounts.values())
			if (a.phones.contains(token))
				return a;
		return owner(uuid);
	}

	synchronized Account owner(String uuid) {
		for (Account a : accounts.values()) {
			Device d = a.devices.get(uuid);
			if (d != null && !d.buddy)
				return a;
		}
		return null;
	}

	// ---- HTTPS ----

	private void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String reply = null;
		if (path.equals("/cgi-bin/addressbook.cgi"))
			reply = addressBook(q);
		else if (path.equals("/cgi-bin/pay.cgi"))
			reply = pay(q);
		else if (path.equals("/cgi-bin/buddy.cgi"))
			reply = buddy(q);
		byte[] body = (reply == null ? "Not Found\n" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query parameters; data= is Base64 sent as it is, so it keeps its '+'. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq < 0)
				continue;
			String k = kv.substring(0, eq);
			String v = kv.substring(eq + 1);
			q.put(k, k.equals("data") ? v : URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	Account auth(Map<String, String> q) {
		Account a = accounts.get(q.get("account_id"));
		return a != null && a.password.equals(q.get("password")) ? a : null;
	}

	private synchronized String addressBook(Map<String, String> q) {
		Account a = auth(q);
		if (a == null)
			return "-1\nAuthentication failed\n";
		String action = q.get("action");
		if ("get".equals(action)) {
			int since;
			try {
				since = Integer.parseInt(q.get("sync_time"));
			} catch (NumberFormatException e) {
				since = 0;
			}
			StringBuilder sb = new StringBuilder("0\nOK\n");
			sb.append("info=").append(a.syncTime).append('\n');
			sb.append(ORDER_KEY).append('n');
			for (Device d : a.devices.values())
				sb.append('&').append(d.uuid).append('.').append(d.order);
			sb.append("\nstatus.on=");
			for (Device d : a.devices.values())
				if (mappings.containsKey(d.uuid))
					sb.append(d.uuid);
			sb.append('\n');
			for (Device d : a.devices.values())
				sb.append("item.").append(d.uuid).append('=').append(d.item()).append('\n');
			for (Map.Entry<String, Integer> r : a.removed.entrySet())
				if (r.getValue() > since)
					sb.append("item.").append(r.getKey()).append("=d\n");
			return sb.toString();
		}
		if ("update".equals(action)) {
			String data = new String(Base64.getDecoder().decode(q.get("data").replace(' ', '+')), StandardCharsets.UTF_8);
			if (data.startsWith(ORDER_KEY)) {
				String[] parts = data.substring(ORDER_KEY.length()).split("&");
				for (int i = 1; i < parts.length; i++) {
					int dot = parts[i].lastIndexOf('.');
					Device d = a.devices.get(parts[i].substring(0, dot));
					if (d != null)
						d.order = Integer.parseInt(parts[i].substring(dot + 1));
				}
			} else if (data.startsWith("item.")) {
				int eq = data.indexOf('=');
				String[] f = data.substring(eq + 1).split("&", -1);
				Device d = a.devices.get(data.substring(5, eq));
				// a whole item the account has not got is a device added to it (the setup wizard)
				if (d == null && f.length > 18)
					d = addDevice(a.user, data.substring(5, eq), f[1], f[2], f[3]);
				if (d == null)
					return "-15\nDevice not found\n";
				if (data.substring(eq + 1).trim().equals("d")) {
					a.devices.remove(d.uuid);
					a.removed.put(d.uuid, a.syncTime + 1);
					a.syncTime++;
					return "0\nOK\n";
				}
				// buddy_can_conn, buddy_count and buddy_can_connect_single (13, 14, 16) stay the server's
				d.name = f[1];
				d.user = f[2];
				d.password = f[3];
				d.url = f[4];
				d.port = f[5];
				d.mac = f[6];
				d.webServerId = f[7];
				d.audioChannel = f[8];
				d.quality = f[9];
				d.resolution = f[10];
				d.deviceType = f[11];
				d.nattServer = f[12];
				d.connectTimeEach = f[15];
				d.userLevel = f[17];
				d.deviceId = f[18];
			} else
				return "-1\nUnknown data\n";
			a.syncTime++;
			return "0\nOK\n";
		}
		return "-1\nUnknown action\n";
	}

	private synchronized String pay(Map<String, String> q) {
		String action = q.get("action");
		if ("get_device_account".equals(action)) {
			Account a = auth(q);
			if (a == null)
				return "-1\nAuthentication failed\n";
			String uuid = q.get("UUID");
			Device d = a.devices.get(uuid);
			String[] acc = deviceAccounts.get(uuid);
			if (d == null || acc == null)
				return "-15\nDevice not found\n";
			if (d.buddy && !("1".equals(d.buddyCanConn) && "1".equals(d.buddyCanConnectSingle)))
				return "-16\nDevice not shared\n";
			return "0\nOK\nuser_name=" + acc[0] + "\nuser_password=" + acc[1] + "\n";
		}
		if ("link_phone".equals(action)) {
			Account a = auth(q);
			if (a == null)
				return "-1\nAuthentication failed\n";
			a.phones.add(q.get("phone_token_id"));
			return "0\nOK\nnickname=" + a.nickname + "\n";
		}
		if ("unlink_phone".equals(action)) {
			Account a = accounts.get(q.get("account_id"));
			if (a == null)
				return "-1\nNo such account\n";
			String token = q.get("phone_token_id");
			a.phones.remove(token);
			a.unlinked.add(token);
			return "0\nOK\n";
		}
		return "-1\nUnknown action\n";
	}

	private synchronized String buddy(Map<String, String> q) {
		Account a = auth(q);
		if (a == null)
			return "-1\nAuthentication failed\n";
		String uuid = q.get("UUID");
		Device d = a.devices.get(uuid);
		if (d == null)
			return "-15\nDevice not found\n";
		if (!"set_buddy_can_connect".equals(q.get("action")))
			return buddyOfPage(q, a, d);
		if (d.buddy)
			return "-16\nNot the owner\n";
		String value = q.get("buddy_can_connect");
		for (Account other : accounts.values()) {
			Device od = other.devices.get(uuid);
			if (od != null) {
				od.buddyCanConn = value;
				other.syncTime++;
			}
		}
		return "0\nOK\n";
	}

	/** The buddy page's changes (PortalPages): the owner adds or removes a buddy of a device, or a buddy leaves it. */
	private String buddyOfPage(Map<String, String> q, Account a, Device d) {
		String uuid = d.uuid;
		Account b = accounts.get(q.get("buddy_id"));
		Device bd = b == null ? null : b.devices.get(uuid);
		if ("add_buddy".equals(q.get("action")) && !d.buddy) {
			if (b == null || bd != null)
				return "-17\nNo such account to share with\n";
			addBuddy(b.user, a.user, uuid);
			// adding a buddy shares the device, as the page then tells the app (setShareOn)
			q.put("action", "set_buddy_can_connect");
			q.put("buddy_can_connect", "1");
			return buddy(q);
		}
		if ("remove_buddy".equals(q.get("action")) && bd != null && bd.buddy && (b == a || !d.buddy)) {
			removeDevice(b.user, uuid);
			Account owner = owner(uuid);
			Device o = owner.devices.get(uuid);
			o.buddyCount = String.valueOf(Integer.parseInt(o.buddyCount) - 1);
			owner.syncTime++;
			return "0\nOK\n";
		}
		return "-1\nUnknown action\n";
	}

	/**
	 * Runs the server alone. Arguments: [httpsPort] [natPort], then any of
	 * account=user:password:nickname:relaySeconds:quotaBytes  device=account:uuid:name:devUser:devPass
	 * buddy=account:ownerAccount:uuid  map=uuid:port  link=account:token
	 */
	public static void main(String[] args) throws Exception {
		CloudServer s = new CloudServer();
		int i = 0;
		int httpsPort = args.length > i && !args[i].contains("=") ? Integer.parseInt(args[i++]) : 0;
		int natPort = args.length > i && !args[i].contains("=") ? Integer.parseInt(args[i++]) : 0;
		s.start(httpsPort, natPort);
		for (; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			String[] f = kv[1].split(":", -1);
			switch (kv[0]) {
			case "account":
				s.addAccount(f[0], f[1], f[2], Long.parseLong(f[3]), Long.parseLong(f[4]));
				break;
			case "device":
				s.addDevice(f[0], f[1], f[2], f[3], f[4]);
				break;
			case "buddy":
				s.addBuddy(f[0], f[1], f[2]);
				break;
			case "map":
				s.mapDevice(f[0], Integer.parseInt(f[1]));
				break;
			case "link":
				s.linkPhone(f[0], f[1]);
				break;
			default:
				throw new IllegalArgumentException(args[i]);
			}
		}
		System.out.println("cloud https 127.0.0.1:" + s.httpsPort() + ", nat 127.0.0.1:" + s.natPort());
	}
}
