// Stand-in for the request side of a DVR/NVR/IP-camera web server: one parsed HTTP request.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class Request {
	String method;
	String requestLine;
	String path;
	String query = "";
	/** Query parameters in arrival order, %XX decoded as UTF-8 ('+' is kept as it is). */
	final Map<String, String> params = new LinkedHashMap<>();
	/** Header names in lower case. */
	final Map<String, String> headers = new LinkedHashMap<>();
	byte[] body = new byte[0];
	/** User name and level of valid Basic credentials, null when absent or wrong. */
	String user;
	String level;
	/** Channel the request is about: nvr_channel of a redirect, else 0 (the device itself). */
	int scope;

	Request(String requestLine) {
		this.requestLine = requestLine;
		String[] parts = requestLine.trim().split(" +");
		method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		int q = target.indexOf('?');
		path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			query = target.substring(q + 1);
			for (String pair : query.split("&")) {
				if (pair.isEmpty())
					continue;
				int e = pair.indexOf('=');
				String k = e < 0 ? pair : pair.substring(0, e);
				String v = e < 0 ? "" : pair.substring(e + 1);
				params.put(decode(k), decode(v));
			}
		}
		path = decode(path);
	}

	String get(String name) {
		return params.get(name);
	}

	String get(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	int getInt(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Decodes %XX sequences as UTF-8 bytes; everything else is kept. */
	static String decode(String s) {
		if (s.indexOf('%') < 0)
			return s;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length) {
				int h = Character.digit(in[i + 1], 16), l = Character.digit(in[i + 2], 16);
				if (h >= 0 && l >= 0) {
					out.write(h * 16 + l);
					i += 2;
					continue;
				}
			}
			out.write(in[i]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
