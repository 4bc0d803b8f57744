// Stand-in for the CGI programs of a DVR/NVR/IP-camera web server: checks the credentials and the
// level of each path and answers every request from the device's state (DeviceServer).
package standin.device;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each web request from the shared device state: handle() locks the device, completes a
 * firmware upgrade once its time has passed and expires timed alarm outputs. It then checks the
 * credentials against the level the path needs, and sends /cgi-bin/ paths to a handler chosen by
 * the path's last segment. Successful replies are a "0", an "OK" line and then key=value lines;
 * errors are a code line and a message line. The firmware upgrade, disk clean, time sync and alarm
 * output only take effect when a later request or call reads the device clock and finds their end
 * time has passed.
 */
class Cgi {
	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	static final List<String> LEVELS = Arrays.asList("", "GUEST", "USER", "POWER USER", "SUPERVISOR");
	static final List<String> PATH_LEVELS = Arrays.asList("nobody", "guest", "user", "power", "supervisor");
	static final long UPGRADE_SECONDS = 5;
	static final long CLEAN_SECONDS = 5;

	private final DeviceServer dev;
	/** HDD rows {index, status, type, size, free MB}; cleanUntil per index when a clean runs. */
	private final List<String[]> hdds = new ArrayList<>();
	private final Map<String, Long> cleanUntil = new LinkedHashMap<>();
	private final Map<String, String> relays = new LinkedHashMap<>();
	private final List<String[]> wifiNeighbours = new ArrayList<>();
	private String pendingFirmware;

	Cgi(DeviceServer dev) {
		this.dev = dev;
		hdds.add(new String[] { "1", "Ready", "SATA", "931GB", "524288" });
		if (dev.videoCh >= 8)
			hdds.add(new String[] { "2", "Ready", "SATA", "1863GB", "1740800" });
		wifiNeighbours.add(new String[] { "Office-AP", "WPA2PSK", "82" });
		wifiNeighbours.add(new String[] { "Lobby", "WPA2PSK", "57" });
		wifiNeighbours.add(new String[] { "Guest-Open", "NONE", "31" });
	}

	// ---- replies ----

	static Reply ok(List<String> lines) {
		StringBuilder b = new StringBuilder("0\nOK\n");
		for (String l : lines)
			b.append(l).append('\n');
		return text(b.toString());
	}

	static Reply ok(String... lines) {
		return ok(Arrays.asList(lines));
	}

	static Reply err(int code, String message) {
		return text(code + "\n" + message + "\n");
	}

	static Reply text(String body) {
		return new Reply(200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static Reply status(int code, String message) {
		return new Reply(code, "text/plain; charset=UTF-8", (message + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static Reply binary(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	// ---- credentials and levels ----

	static int rank(String level) {
		return level == null ? 0 : Math.max(0, LEVELS.indexOf(level.toUpperCase()));
	}

	/** Level a path asks for: 0 for nobody pages, 1..4 for guest..supervisor. */
	static int pathLevel(String path) {
		if (path.startsWith("/cgi-bin/")) {
			String[] p = path.split("/");
			int i = p.length > 2 ? PATH_LEVELS.indexOf(p[2]) : -1;
			return i < 0 ? 1 : i;
		}
		if (path.startsWith("/nobody/"))
			return 0;
		return 1;
	}

	/** Fills r.user/r.level; returns a 401/403 reply when the credentials or their level do not do. */
	Reply authorize(Request r) {
		String auth = r.headers.get("authorization");
		String[] up = auth == null ? null : DeviceServer.decodeBasic(auth);
		String level = up == null ? null : dev.levelOf(up[0], up[1]);
		if (level != null) {
			r.user = up[0];
			r.level = level;
		}
		int need = pathLevel(r.path);
		if (need == 0)
			return null;
		if (level == null)
			return status(401, "401 Unauthorized");
		if (rank(level) < need)
			return status(403, "403 Forbidden");
		return null;
	}

	// ---- dispatch ----

	Reply handle(Request r) {
		synchronized (dev) {
			long now = dev.nowSeconds();
			if (dev.upgradeUntil > 0) {
				if (now < dev.upgradeUntil)
					return status(503, "503 Service Unavailable");
				dev.upgradeUntil = 0;
				dev.firmware = pendingFirmware;
				dev.offeredFirmware = null;
				dev.addLog(1, 0, 1);
			}
			expireAlarms();
			if (r.path.equals("/Login.cgi") && r.get("Username") != null) {
				// old DVR login with the credentials in the query
				if (dev.levelOf(r.get("Username"), r.get("Password", "")) == null)
					return status(401, "401 Unauthorized");
				return ok("Product-ID=" + dev.productId + ";");
			}
			Reply denied = authorize(r);
			if (denied != null)
				return denied;
			if ("redirect".equals(r.get("operate")))
				r.scope = Math.max(0, Math.min(dev.videoCh, r.getInt("nvr_channel", 0)));
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			if (r.path.startsWith("/photo/") || r.path.startsWith("/face_photo/"))
				return dev.faces.photo(r.path);
			if (r.path.startsWith("/cgi-bin/"))
				return cgi(name, r);
			switch (r.path) {
			case "/Login.cgi":
				dev.addLog(9, 0, 1, r.user);
				return login(r);
			case "/nobody/GetVendors":
				return ok("GetVendorsResponse.Count=3", "GetVendorsResponse.Vendor1.token=PELMETRA", "GetVendorsResponse.Vendor2.token=ONVIF",
						"GetVendorsResponse.Vendor3.token=RTSP");
			case "/nobody/mlogin.htm":
				// the page asks the app (bridge "demo") for its mobile script and style, and closes through clickOnAndroid
				return new Reply(200, "text/html; charset=UTF-8", ("<html><head><title>" + dev.productName + "</title><script>"
						+ "function setJsStr(b){eval(atob(b));}function setCssStr(b){var s=document.createElement('style');"
						+ "s.textContent=atob(b);document.head.appendChild(s);}window.onload=function(){demo.loadJs('mobile.js');"
						+ "demo.loadCss('mobile.css');};</script></head><body><h3>" + dev.productName + "</h3><p>MAC " + dev.mac
						+ ", firmware " + dev.firmware + "</p><button onclick=\"demo.clickOnAndroid('0@')\">Close</button></body></html>\n")
						.getBytes(StandardCharsets.UTF_8));
			case "/cgi/ha.zip":
				return binary("application/zip", Pictures.haZip(dev));
			case "/logo.png":
				return binary("image/png", Pictures.logo(dev));
			default:
				return status(404, "404 Not Found");
			}
		}
	}

	private Reply cgi(String name, Request r) {
		String action = r.get("action", "");
		switch (name) {
		case "Capability.cgi":
			return "yes".equals(r.get("ezum")) ? ezum(r.getInt("channel", 1)) : capability(r);
		case "Machine.cgi":
			return ok("Video.Format.Default=H.264", "Video.Input.Num=" + dev.videoCh, "Audio.Input.Num=" + dev.audioCh,
					"Product.Type=" + (dev.isIpcam() ? "IPCAM" : "DVR"));
		case "Status.cgi":
			return statusCgi(r);
		case "Config.cgi":
			return config(r, action);
		case "Serial.cgi":
			return serial(r);
		case "PTZ.cgi":
			return ptz(r);
		case "DVR.cgi":
			return dvrCgi(r, action);
		case "IO.cgi":
			return io(r, action);
		case "Video.cgi":
			int ch = r.scope > 0 ? r.scope : r.getInt("channel", 1);
			if (ch < 1 || ch > dev.videoCh)
				return text("ERROR: no such channel\n");
			return binary("image/jpeg", Pictures.snapshot(dev, ch, "D1".equals(r.get("resolution"))));
		case "Time.cgi":
			return time(r, action);
		case "NetworkBk.cgi":
			return dev.recordings.handle(r);
		case "Face.cgi":
			return dev.faces.handle(r);
		case "Rule.cgi":
			return dev.rules.rule(r);
		case "Email.cgi":
			return dev.rules.email(r);
		case "WIFI.cgi":
			return wifi(r, action);
		case "Search.cgi":
			return search();
		case "NVR.cgi":
			return nvr(r);
		case "Hdd.cgi":
			return hdd(r, action);
		case "Log.cgi":
			return logCgi(r);
		case "PwdGrp.cgi":
			return pwdGrp(r, action);
		case "VerifyCode.cgi":
			String[] up = DeviceServer.decodeBasic(r.get("account", ""));
			return up != null && dev.levelOf(up[0], up[1]) != null ? ok() : err(-1, "Verify failed");
		case "Notify.cgi":
			return notify(r);
		case "IphoneConnect.cgi":
			return iphoneConnect(r);
		case "SMSServer.cgi":
			return smsServer(r);
		case "Firmware.cgi":
			if (action.equals("upgrade_title_font"))
				return titleFont(r);
			return upgrade(true);
		case "LastFirmware.cgi":
			return upgrade(false);
		default:
			return status(404, "404 Not Found");
		}
	}

	// ---- identification ----

	private Reply login(Request r) {
		List<String> l = new ArrayList<>();
		l.add("User-Level=" + r.level);
		l.add("Life-Time=INFINITE");
		l.add("Product-ID=" + dev.productId);
		l.add("Product-ID-Minor=" + dev.productIdMinor);
		l.add("Product-Name=" + dev.productName);
		l.add("MAC-Address=" + dev.mac);
		l.add("Firmware-Version=" + dev.firmware);
		l.add("Video-NbrOfSources=" + dev.videoCh);
		l.add("Audio-NbrOfSources=" + dev.audioCh);
		l.add("Capability=00,80,00,A0");
		l.add("NewCapabilities=00,00,80,00");
		l.add("Properties-Option=Push_Notify,alert-msg");
		if (dev.isNvr() || dev.kind.equals("hybrid"))
			l.add("RTSP-Path=live/video");
		if (dev.rtspPlayback)
			l.add("RTSP-Path-Playback=playback/video");
		// a recorder's recordings play back through NetworkBk.cgi (the live view offers playback for 1 or 3)
		if (!dev.isIpcam())
			l.add("DownloadMethod=1");
		// the hybrid DVR streams each channel on its own
		if (dev.kind.equals("hybrid"))
			l.add("Product-ShortName=V_Multistream,V_full_Indep");
		l.add("Mobile-DownloadEvent=ALL,ER,MR,MT");
		l.add("PushNotify-MaxChannel=" + dev.videoCh);
		l.add("AlarmOutControl=YES");
		l.add("Hdd-Status=" + (cleanUntil.isEmpty() ? "Ready" : "Clearing"));
		l.add("logo=/logo.png," + Pictures.logoChecksum(dev));
		if (dev.offeredFirmware != null)
			l.add((dev.offerAuto ? "autoupgrade-newversion=" : "new-version=") + dev.offeredFirmware);
		return ok(l);
	}

	private boolean irAuto(int scope) {
		return "0".equals(dev.config(scope).get("Camera.General.IRControl.Value"));
	}

	private String mobileIcon(boolean camera) {
		String icon = camera ? "Record,Preset,AutoPan,Z-,Z+,FocusNear,FocusFar,LED,IRControl,IRIntensity,ShutterLevel,AlarmOut,FaceDetect,DPTZ"
				: "Record,Preset,AutoPan,Z-,Z+,IRControl,AlarmOut";
		if (dev.homeAutomation)
			icon += ",HA";
		return icon;
	}

	private Reply capability(Request r) {
		List<String> l = new ArrayList<>();
		l.add("User-Level=" + (r.level == null ? "GUEST" : r.level));
		boolean camera = dev.isIpcam() || r.scope > 0;
		l.add("Device=" + (camera ? "IPCAM" : dev.deviceFamily));
		l.add("DeviceName=" + (camera ? "IPCAM" : dev.productName));
		l.add("Capability.Video.MobileFormat=H264");
		l.add("Capability.Video.Resolution=CIF,4CIF,720P");
		l.add("Capability.Video.MotionArea=QVGA");
		l.add("Capability.PushVideo.Method=Direct");
		l.add("Capability.Mobile.Advance=YES");
		l.add("Capability.Mobile.Icon=" + mobileIcon(camera));
		l.add("Capability.Function=AlarmOutManual,ManualRecord" + (camera ? ",VAFR" : ""));
		if (camera) {
			int s = r.scope;
			l.add("DeviceID=1");
			l.add("Capability.PTZ=Pan,Tilt,Zoom,Focus,Preset,AutoPan,DPTZ");
			l.add("Capability.Peripherals=IRControl,LED,AudioOut,AlarmOut");
			l.add("Capability.IRControl=" + (irAuto(s) ? "AUTO" : "OFF"));
			l.add("Capability.DPTZ=" + dev.config(s).getOrDefault("Camera.DPTZ", "OFF"));
			l.add("Capability.Camera=SlowShutter");
			l.add("Capability.IVS=Face Detection");
			l.add("Capability.IRIntensity.Enhance=0");
			l.add("Capability.IRIntensity.Max=10");
			l.add("Capability.IRIntensity.Min=0");
		} else {
			int ezum = 0;
			for (int ch = 1; ch <= dev.videoCh; ch++)
				if (!dev.channels[ch].ipSource)
					ezum |= 1 << (ch - 1);
			if (ezum != 0)
				l.add("Capability.Ezum.Channels=" + Integer.toHexString(ezum));
			if (dev.isNvr() || dev.kind.equals("hybrid"))
				l.add("Capability.Audio.Output.ChannelList=1");
			for (int ch = 1; ch <= dev.videoCh; ch++) {
				Map<String, String> c = dev.config(0);
				l.add("Capability.DeviceType.CH" + ch + "=" + c.get("DVR.Device.CH" + ch + ".DeviceType"));
				l.add("Capability.DeviceID.CH" + ch + "=" + c.get("DVR.Device.CH" + ch + ".ID"));
				l.add("Capability.Protocol.CH" + ch + "=" + c.get("DVR.Device.CH" + ch + ".Protocol"));
				l.add("Capability.PTZ.CH" + ch + "=" + (ch == 1 ? "Pan,Tilt,Zoom,Focus,Preset,AutoPan" : ""));
				l.add("Capability.Peripherals.CH" + ch + "=IRControl,AlarmOut");
				l.add("Capability.IRControl.CH" + ch + "=" + (irAuto(ch) ? "AUTO" : "OFF"));
				l.add("Capability.Video.SourceType.CH" + ch + "=" + (dev.channels[ch].ipSource ? "IP" : "Analog"));
			}
		}
		if (mobileIcon(camera).contains("HA")) {
			l.add("HA.Version=" + Pictures.HA_VERSION);
			l.add("HA.MainHtml.Alignment=Center");
			l.add("HA.MainHtml.DownloadPath=/cgi/ha.zip");
		}
		return ok(l);
	}

	/** EZum menu of an analog channel: one Color group with two bars whose values DVR.cgi ezum sets. */
	private Reply ezum(int ch) {
		if (ch < 1 || ch > dev.videoCh || dev.isIpcam() || dev.channels[ch].ipSource)
			return err(-1, "No such channel");
		Map<String, String> v = dev.channels[ch].ezum;
		String p = "Ezum.CH" + ch + ".";
		return ok(p + "items=Color", p + "Color.items=Brightness,Contrast", p + "Color.Brightness.1.Bar." + v.get("1") + "=0:100",
				p + "Color.Contrast.2.Bar." + v.get("2") + "=0:100");
	}

	// ---- live state ----

	/** Channel a camera request is about: the redirect channel, else channel 1. */
	private int camChannel(Request r) {
		return r.scope > 0 ? r.scope : 1;
	}

	private Reply statusCgi(Request r) {
		int ch = camChannel(r);
		int s = dev.isIpcam() ? 0 : ch;
		Map<String, String> c = dev.config(s);
		DeviceServer.Channel st = dev.channels[ch];
		return ok("LEDAuto=" + c.getOrDefault("Camera.LED.Auto", "OFF"), "AlarmOut=" + (st.alarmOut ? "ON" : "OFF"),
				"DPTZ=" + c.getOrDefault("Camera.DPTZ", "OFF"), "IRControl=" + (irAuto(s) ? "AUTO" : "OFF"),
				"IRIntensity=" + c.getOrDefault("Camera.General.IRIntensity.Value", "0"), "ShutterLevel=" + st.shutterLevel,
				"LEDLevel=" + st.ledLevel);
	}

	private Reply config(Request r, String action) {
		int s = r.scope;
		Map<String, String> store = dev.config(s);
		if (action.equals("get")) {
			String prefix = r.get("category", "");
			if (prefix.endsWith("*"))
				prefix = prefix.substring(0, prefix.length() - 1);
			List<String> l = new ArrayList<>();
			if ("Camera.Preset.".startsWith(prefix) && !prefix.isEmpty()) {
				DeviceServer.Channel st = dev.channels[camChannel(r)];
				List<String> set = new ArrayList<>();
				for (int k = 1; k <= 6; k++)
					if (st.presets[k])
						set.add("" + k);
				l.add("Camera.Preset.Count=" + set.size());
				for (int i = 0; i < set.size(); i++) {
					l.add("Camera.Preset.P" + (i + 1) + ".Name=No" + set.get(i));
					l.add("Camera.Preset.P" + (i + 1) + ".No=" + set.get(i));
				}
			}
			for (Map.Entry<String, String> e : store.entrySet())
				if (e.getKey().startsWith(prefix))
					l.add(e.getKey() + "=" + e.getValue());
			return ok(l);
		}
		if (action.equals("set")) {
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				String k = e.getKey();
				if (k.indexOf('.') < 0)
					continue;
				if (k.equals("Network.SNTP.ForceSync")) {
					dev.syncUntil = dev.nowSeconds() + 3;
					continue;
				}
				store.put(k, e.getValue());
				// a camera detecting faces runs no digital PTZ (the app turns its DPTZ button off)
				if (k.equals("Camera.FaceDetect.Enabled") && e.getValue().equals("ENABLE"))
					store.put("Camera.DPTZ", "OFF");
				if (k.equals("Network.SNTP.GMT"))
					dev.gmtCode = e.getValue().trim();
			}
			return ok();
		}
		return err(-1, "Unknown action");
	}

	private Reply serial(Request r) {
		int ch = "SLAVE".equals(r.get("device")) ? r.getInt("channel", 1) : camChannel(r);
		if (ch < 1 || ch > dev.videoCh)
			return err(-1, "No such channel");
		String[] hex = r.get("data", "").trim().split("[ ,]+");
		int[] b = new int[hex.length];
		try {
			for (int i = 0; i < hex.length; i++)
				b[i] = Integer.parseInt(hex[i], 16);
		} catch (NumberFormatException e) {
			return err(-1, "Bad data");
		}
		DeviceServer.Channel st = dev.channels[ch];
		// DVR keys: 02 <37..46> 00 puts CH1..16 on the main output
		if ("MASTER".equals(r.get("device")) && b.length == 3 && b[0] == 0x02 && b[1] >= 0x37 && b[1] - 0x36 <= dev.videoCh)
			dev.mainOutput = b[1] - 0x36;
		// NORMAL protocol: 07 D0 <addr> r0 r1 r2 r3 <sum> <speed> 32
		if (b.length >= 7 && b[0] == 0x07 && b[1] == 0xD0) {
			int r0 = b[3], r1 = b[4], r2 = b[5];
			if (r0 == 0x3C && (r1 == 0x50 || r1 == 0x51) && r2 <= 5) {
				if (r1 == 0x51)
					st.presets[r2 + 1] = true;
				else
					st.lastPreset = r2 + 1;
			} else if (r0 == 0x55 && r1 == 0x4C && r2 == 0xD2) {
				st.shutterLevel = b[6];
			} else if (r0 == 0x55 && r1 == 0x4C && r2 == 0xCF) {
				st.ledLevel = b[6];
			} else if (r0 == 0x55 && r1 == 0x4B && b[6] == 0xFF && r2 != 0x0F) {
				st.ptz(~r2 & 0xFF);
			} else if (r0 == 0x55 && r1 == 0x4C && r2 == 0xC1) {
				st.zoom = DeviceServer.MAX_ZOOM;
			}
		}
		return ok();
	}

	/** PTZ.cgi set: the camera turns so the point (PointX, PointY on a Resolution WxH picture) comes to the centre, zoom_max zooms all in. */
	private Reply ptz(Request r) {
		java.util.regex.Matcher res = java.util.regex.Pattern.compile("Resolution=(\\d+)x(\\d+)").matcher(r.query);
		String info = r.get("info", "");
		if (!"set".equals(r.get("action")) || !(info.equals("coordinates") || info.equals("eptz")) || !res.find())
			return err(-1, "Unknown command");
		DeviceServer.Channel st = dev.channels[camChannel(r)];
		int w = Integer.parseInt(res.group(1)), h = Integer.parseInt(res.group(2));
		// a 60 x 45 degree view at zoom 1
		st.pan += (r.getInt("PointX", w / 2) - w / 2) * 60 / Math.max(1, w * st.zoom);
		st.tilt += (h / 2 - r.getInt("PointY", h / 2)) * 45 / Math.max(1, h * st.zoom);
		if ("zoom_max".equals(r.get("preset_type")))
			st.zoom = DeviceServer.MAX_ZOOM;
		return ok();
	}

	private Reply dvrCgi(Request r, String action) {
		int ch = r.getInt("channel", 1);
		if (ch < 1 || ch > dev.videoCh)
			return err(-1, "No such channel");
		if (action.equals("ezum")) {
			// reset: the values before the changes, as data=code:value,code:value
			if ("reset".equals(r.get("command"))) {
				for (String kv : r.get("data", "").split(",")) {
					int c = kv.indexOf(':');
					if (c > 0)
						dev.channels[ch].ezum.put(kv.substring(0, c), kv.substring(c + 1));
				}
				return ok();
			}
			dev.channels[ch].ezum.put(r.get("code", ""), r.get("value", ""));
			return ok();
		}
		if (action.equals("avk") && "IRControl".equals(r.get("name"))) {
			dev.config(ch).put("Camera.General.IRControl.Value", r.get("value", "0"));
			return ok();
		}
		return err(-1, "Unknown action");
	}

	void expireAlarms() {
		long now = dev.nowSeconds();
		for (DeviceServer.Channel c : dev.channels)
			if (c.alarmOut && c.alarmOutUntil > 0 && now >= c.alarmOutUntil) {
				c.alarmOut = false;
				c.alarmOutUntil = 0;
			}
	}

	private Reply io(Request r, String action) {
		if (action.equals("get") && "capacity".equals(r.get("command"))) {
			List<String> l = new ArrayList<>();
			l.add("IO.Local.CH1.Name=Relay 1");
			for (int ch = 1; ch <= dev.videoCh; ch++)
				l.add("IO.Camera.CH" + ch + ".Name=Camera " + ch + " relay");
			return ok(l);
		}
		if (action.equals("set") && "output".equals(r.get("command"))) {
			if (r.get("interface") != null) {
				relays.put(r.get("interface") + ".CH" + r.get("ch", "1"), r.get("value", "0"));
				return ok();
			}
			int ch = r.get("ch") != null ? r.getInt("ch", 1) : camChannel(r);
			if (ch < 1 || ch > dev.videoCh)
				return err(-1, "No such channel");
			DeviceServer.Channel st = dev.channels[ch];
			st.alarmOut = "1".equals(r.get("value"));
			st.alarmOutDuration = st.alarmOut ? r.getInt("duration", 0) : st.alarmOutDuration;
			st.alarmOutUntil = st.alarmOut && st.alarmOutDuration > 0 ? dev.nowSeconds() + st.alarmOutDuration : 0;
			return ok();
		}
		return err(-1, "Unknown action");
	}

	// ---- time ----

	private void finishSync() {
		if (dev.syncUntil > 0 && dev.nowSeconds() >= dev.syncUntil) {
			dev.syncUntil = 0;
			dev.clockOffset = 0;
			dev.addLog(19, 0, 1);
		}
	}

	private Reply time(Request r, String action) {
		finishSync();
		switch (action) {
		case "get":
			return ok(Recordings.format(dev, dev.nowSeconds(), "yyyy/MM/dd EEE HH:mm:ss"));
		case "set":
			try {
				java.util.Calendar c = java.util.Calendar.getInstance(dev.timeZone());
				c.clear();
				c.set(Integer.parseInt(r.get("year")), Integer.parseInt(r.get("month")) - 1, Integer.parseInt(r.get("day")),
						Integer.parseInt(r.get("hour")), Integer.parseInt(r.get("minute")), Integer.parseInt(r.get("second")));
				dev.clockOffset = c.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000;
				return ok();
			} catch (Exception e) {
				return err(-1, "Bad time");
			}
		case "get_sync_status":
			return ok("Status=" + (dev.syncUntil > 0 ? "syncing" : "done"));
		default:
			return err(-1, "Unknown action");
		}
	}

	// ---- NVR box, Wi-Fi, HDD, log ----

	private Reply wifi(Request r, String action) {
		Map<String, String> c = dev.config(0);
		String p = "Network.WIFI.";
		switch (action) {
		case "getWiFiInfo":
			return ok(p + "OPMode=" + c.getOrDefault(p + "OPMode", "AP"), p + "AP.SSID=" + c.getOrDefault(p + "AP.SSID", ""),
					p + "AP.Password=" + c.getOrDefault(p + "AP.Password", ""), p + "ST.SSID=" + c.getOrDefault(p + "ST.SSID", ""),
					p + "ST.Password=" + c.getOrDefault(p + "ST.Password", ""));
		case "setWiFiInfo":
			if (r.get("opmode") != null)
				c.put(p + "OPMode", r.get("opmode"));
			if (r.get("ap_ssid") != null)
				c.put(p + "AP.SSID", r.get("ap_ssid"));
			if (r.get("ap_pass") != null)
				c.put(p + "AP.Password", r.get("ap_pass"));
			if (r.get("st_ssid") != null)
				c.put(p + "ST.SSID", r.get("st_ssid"));
			if (r.get("st_pass") != null)
				c.put(p + "ST.Password", r.get("st_pass"));
			return ok();
		case "getAPInfo":
			return ok(p + "AP.SSID=" + c.getOrDefault(p + "AP.SSID", ""), p + "AP.Password=" + c.getOrDefault(p + "AP.Password", ""));
		case "getFreeCH":
			List<String> free = new ArrayList<>();
			for (int ch = 1; ch <= dev.videoCh; ch++)
				if ("0.0.0.0".equals(c.getOrDefault("NVR.Camera.CH" + ch + ".Address", "0.0.0.0")))
					free.add("CH" + ch);
			return ok(String.join(",", free));
		case "scanning":
			List<String> l = new ArrayList<>();
			l.add("TotalAPCounts=" + wifiNeighbours.size());
			for (int i = 0; i < wifiNeighbours.size(); i++) {
				String[] ap = wifiNeighbours.get(i);
				l.add(i + ".SSID=" + ap[0]);
				l.add(i + ".EncrypType=" + ap[1]);
				l.add(i + ".RSSIPercentage=" + ap[2]);
			}
			return ok(l);
		case "ResetAll":
			c.put(p + "OPMode", "AP");
			c.put(p + "ST.SSID", "");
			c.put(p + "ST.Password", "");
			return ok();
		case "connect":
			c.put(p + "Connect.Data", r.get("data", ""));
			return ok();
		case "FindMe":
			c.put(p + "FindMe", "" + dev.nowSeconds());
			return ok();
		default:
			return err(-1, "Unknown action");
		}
	}

	/** Search.cgi scan_easy: the IP cameras running next to this device. */
	private Reply search() {
		List<DeviceServer> cams = new ArrayList<>();
		synchronized (DeviceServer.running) {
			for (DeviceServer d : DeviceServer.running)
				if (d != dev && d.isIpcam())
					cams.add(d);
		}
		List<String> l = new ArrayList<>();
		l.add("Device.Counts=" + cams.size());
		for (int i = 0; i < cams.size(); i++) {
			DeviceServer d = cams.get(i);
			String p = "Device" + i + ".Discovery.Device";
			l.add(p + "=" + d.productName);
			l.add(p + ".Vendor=PELMETRA");
			l.add(p + ".IP=" + d.address);
			l.add(p + ".Port=" + d.httpPort);
			l.add(p + ".Mac=" + d.mac);
		}
		return ok(l);
	}

	private void finishCleans() {
		long now = dev.nowSeconds();
		for (String[] h : hdds) {
			Long until = cleanUntil.get(h[0]);
			if (until != null && now >= until) {
				cleanUntil.remove(h[0]);
				h[1] = "Ready";
				h[4] = "" + (Long.parseLong(h[3].replace("GB", "")) * 1024);
				dev.addLog(20, 0, Integer.parseInt(h[0]));
			}
		}
	}

	private Reply nvr(Request r) {
		finishCleans();
		String command = r.get("command", "");
		if (command.equals("hdd_physical_info")) {
			StringBuilder b = new StringBuilder("total_num=" + hdds.size() + "&");
			for (String[] h : hdds) {
				String k = "HDD" + h[0];
				b.append(k).append('=').append(h[1]).append('&').append(k).append("_type=").append(h[2]).append('&').append(k)
						.append("_status=").append(h[1]).append('&').append(k).append("_size=").append(h[3]).append('&').append(k)
						.append("_free=").append(h[4]).append('&').append(k).append("_index=").append(h[0]).append('&');
			}
			return ok(b.toString());
		}
		if (command.equals("hdd_extra_info")) {
			StringBuilder b = new StringBuilder("hdd_extra_info=total_num=" + hdds.size() + ",remap,");
			for (int i = 0; i < hdds.size(); i++)
				b.append(i == 0 ? "" : "&").append("hdd").append(i).append("=HDD").append(hdds.get(i)[0]);
			return ok(b.append(",").toString());
		}
		return err(-1, "Unknown command");
	}

	private Reply hdd(Request r, String action) {
		finishCleans();
		if (action.equals("get_clean_progress")) {
			for (String[] h : hdds) {
				Long until = cleanUntil.get(h[0]);
				if (until != null) {
					long left = Math.max(0, until - dev.nowSeconds());
					return ok("HDD" + h[0] + "=Clearing 0 0 " + (100 - left * 100 / CLEAN_SECONDS));
				}
			}
			return ok("HDD1=Ready 1 0 100");
		}
		String no = r.get("hddno", "");
		for (String[] h : hdds) {
			if (!h[0].equals(no))
				continue;
			switch (action) {
			case "umount":
				h[1] = "Inactive";
				return ok();
			case "mount":
				h[1] = "Ready";
				return ok();
			case "clean":
			case "format":
				h[1] = "Clearing";
				cleanUntil.put(h[0], dev.nowSeconds() + CLEAN_SECONDS);
				return ok();
			default:
				return err(-1, "Unknown action");
			}
		}
		return err(-1, "No such HDD");
	}

	private Reply logCgi(Request r) {
		if ("latest".equals(r.get("command")))
			dev.logCursor = dev.log.size();
		int n = Math.max(1, r.getInt("log_num", 18));
		List<String> l = new ArrayList<>();
		while (l.size() < n && dev.logCursor > 0)
			l.add(dev.log.get(--dev.logCursor));
		return ok(l);
	}

	// ---- accounts ----

	private Reply pwdGrp(Request r, String action) {
		String user = r.get("user", "");
		switch (action) {
		case "list":
			List<String> l = new ArrayList<>();
			for (Map.Entry<String, String[]> e : dev.users.entrySet())
				l.add(e.getKey() + ".Level=" + e.getValue()[1]);
			return ok(l);
		case "add":
			if (user.isEmpty() || dev.users.containsKey(user))
				return err(-1, "User exists");
			String grp = r.get("grp", "GUEST").toUpperCase();
			if (rank(grp) == 0)
				return err(-1, "Bad group");
			dev.users.put(user, new String[] { r.get("pwd", ""), grp });
			return ok();
		case "update":
			String[] u = dev.users.get(user);
			if (u == null)
				return err(-1, "No such user");
			if (r.get("pwd") != null)
				u[0] = r.get("pwd");
			if (r.get("grp") != null && rank(r.get("grp")) > 0)
				u[1] = r.get("grp").toUpperCase();
			return ok();
		case "del":
			if (dev.users.remove(user) == null)
				return err(-1, "No such user");
			return ok();
		default:
			return err(-1, "Unknown action");
		}
	}

	// ---- push to phone ----

	private Reply notify(Request r) {
		String token = r.get("TokenID");
		String action = r.get("action", "");
		if (token == null || !(action.equals("ON") || action.equals("OFF")))
			return err(-1, "Bad request");
		dev.pushTokens.put(token, new String[] { action, r.get("DeviceType", "") });
		dev.badges.putIfAbsent(token, dev.nowSeconds());
		return ok();
	}

	private Reply iphoneConnect(Request r) {
		String token = r.get("TokenID");
		if (token == null)
			return err(-1, "Bad request");
		if ("START".equals(r.get("Status")))
			dev.badges.put(token, dev.nowSeconds());
		return ok();
	}

	private Reply smsServer(Request r) {
		if (!"redirect".equals(r.get("action")))
			return err(-1, "Unknown action");
		String path;
		try {
			path = new String(Base64.getDecoder().decode(r.get("data", "").trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return err(-1, "Bad data");
		}
		Request inner = new Request("GET " + path + " HTTP/1.1");
		if (inner.path.endsWith("/Notify.cgi"))
			return notify(inner);
		if (inner.path.endsWith("/IphoneConnect.cgi"))
			return iphoneConnect(inner);
		return err(-1, "Unknown redirect");
	}

	// ---- firmware ----

	private Reply upgrade(boolean auto) {
		if (dev.offeredFirmware == null)
			return err(-1, "No new firmware");
		pendingFirmware = dev.offeredFirmware;
		dev.upgradeUntil = dev.nowSeconds() + UPGRADE_SECONDS;
		return ok();
	}

	/** Title font upload: keeps the file part of the multipart body. */
	private Reply titleFont(Request r) {
		byte[] part = multipartFile(r);
		if (part == null)
			return err(-1, "No file");
		dev.titleFont = part;
		return ok();
	}

	/** Content of the first file part of a multipart/form-data body, null when there is none. */
	static byte[] multipartFile(Request r) {
		String type = r.headers.getOrDefault("content-type", "");
		int b = type.indexOf("boundary=");
		if (b < 0)
			return null;
		String boundary = type.substring(b + 9).trim();
		byte[] body = r.body;
		String latin = new String(body, StandardCharsets.ISO_8859_1);
		int start = latin.indexOf("--" + boundary);
		if (start < 0)
			return null;
		int headEnd = latin.indexOf("\r\n\r\n", start);
		if (headEnd < 0)
			return null;
		int from = headEnd + 4;
		int end = latin.indexOf("\r\n--" + boundary, from);
		if (end < 0)
			return null;
		return Arrays.copyOfRange(body, from, end);
	}
}
