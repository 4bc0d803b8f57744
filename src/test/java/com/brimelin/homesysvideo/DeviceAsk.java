package com.brimelin.homesysvideo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import standin.device.DeviceServer;

/** Asks a stand-in device over its own CGI, as a supervisor: how the tests read the state it keeps. */
class DeviceAsk {
	static String get(DeviceServer d, String pathAndQuery) {
		return new String(bytes(d, pathAndQuery), java.nio.charset.StandardCharsets.UTF_8);
	}

	static byte[] bytes(DeviceServer d, String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + d.port() + pathAndQuery).openConnection();
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("super:super1234".getBytes()));
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String rules(DeviceServer d) {
		return get(d, "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=template");
	}

	/** "T<t>.R<r>" of the rule of that name, null when there is none. */
	static String ruleKey(DeviceServer d, String name) {
		for (String l : rules(d).split("\n"))
			if (l.endsWith(".Name=" + name))
				return l.substring("Template.".length(), l.indexOf(".Name="));
		return null;
	}
}
