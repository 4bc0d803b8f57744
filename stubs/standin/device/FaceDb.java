// Stand-in for an IP camera's / NVR's face-recognition database (Face.cgi): enrolled people with their
// photos (captured from the camera or uploaded), the photo files, and the recognition event log, in which
// an enrolled person (in turn) is recognised every 30 minutes.
package standin.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FaceDb {
	static final long EVENT_EVERY = 1800;
	static final long CAPTURE_SECONDS = 2;

	static class Person {
		String uid, name, push = "ON", record = "OFF", similarity = "50";
		final List<String> photos = new ArrayList<>();
		/** While a capture from the camera runs: when it ends (epoch s), else 0. */
		long captureUntil;
	}

	private final DeviceServer dev;
	private final Map<String, Person> people = new LinkedHashMap<>();
	private final Map<String, byte[]> photos = new LinkedHashMap<>();
	private int uidSeq, photoSeq;
	/** Events before this time were cleaned from the log. */
	private long logFrom;

	FaceDb(DeviceServer dev) {
		this.dev = dev;
	}

	List<String> names() {
		List<String> l = new ArrayList<>();
		for (Person p : people.values())
			l.add(p.name);
		return l;
	}

	private String row(Person p) {
		return "UID=" + p.uid + "&Username=" + p.name + "&Push=" + p.push + "&Record=" + p.record + "&Similarity=" + p.similarity
				+ "&Photo=" + String.join(",", p.photos) + "&";
	}

	private void settings(Person p, Request r) {
		p.name = r.get("username", p.name);
		p.push = r.get("push", p.push);
		p.record = r.get("record", p.record);
		p.similarity = r.get("similarity", p.similarity);
	}

	private String addPhoto(Person p, byte[] jpeg) {
		String file = "face_" + p.uid + "_" + (++photoSeq) + ".jpg";
		photos.put(file, jpeg);
		p.photos.add(file);
		return file;
	}

	/** Ends captures whose time is up: the camera's current picture becomes a photo of that person. */
	private void finishCaptures() {
		long now = dev.nowSeconds();
		for (Person p : people.values())
			if (p.captureUntil > 0 && now >= p.captureUntil) {
				p.captureUntil = 0;
				addPhoto(p, Pictures.face(dev, p.name, now));
			}
	}

	Cgi.Reply handle(Request r) {
		finishCaptures();
		String action = r.get("action", "");
		int max = Integer.parseInt(dev.config(0).getOrDefault("VideoAnalytics.FR.MaxPhoto", "5"));
		Person p = people.get(r.get("userID", ""));
		switch (action) {
		case "list":
			List<String> l = new ArrayList<>();
			l.add("Count=" + people.size());
			for (Person q : people.values())
				l.add(row(q));
			return Cgi.ok(l);
		case "new":
			if (people.size() >= Integer.parseInt(dev.config(0).getOrDefault("VideoAnalytics.FR.Maxuser", "100")))
				return Cgi.err(-1, "Database full");
			p = new Person();
			p.uid = "" + (++uidSeq);
			p.name = "photo" + p.uid;
			settings(p, r);
			people.put(p.uid, p);
			return photoOrCapture(p, r);
		case "add":
			if (p == null)
				return Cgi.err(-1, "No such user");
			if (p.photos.size() >= max)
				return Cgi.err(-1, "Too many photos");
			return photoOrCapture(p, r);
		case "get":
			if (p == null)
				return Cgi.err(-1, "No such user");
			if (p.captureUntil > 0)
				return Cgi.err(-2, "Capturing");
			return Cgi.ok(row(p));
		case "quit":
			for (Person q : people.values())
				q.captureUntil = 0;
			return Cgi.ok();
		case "update":
			if (p == null)
				return Cgi.err(-1, "No such user");
			settings(p, r);
			return Cgi.ok();
		case "del":
			String photo = r.get("photo");
			if (photo != null) {
				for (Person q : people.values())
					if (q.photos.remove(photo)) {
						photos.remove(photo);
						return Cgi.ok();
					}
				return Cgi.err(-1, "No such photo");
			}
			if (p == null)
				return Cgi.err(-1, "No such user");
			people.remove(p.uid);
			for (String f : p.photos)
				photos.remove(f);
			return Cgi.ok();
		case "query":
			return eventLog(r);
		default:
			return Cgi.err(-1, "Unknown action");
		}
	}

	/** POST: the uploaded JPEG becomes a photo now; GET: a capture from the camera starts. */
	private Cgi.Reply photoOrCapture(Person p, Request r) {
		if (r.method.equalsIgnoreCase("POST")) {
			byte[] jpeg = Cgi.multipartFile(r);
			if (jpeg == null || jpeg.length == 0)
				return Cgi.err(-1, "No photo");
			addPhoto(p, jpeg);
		} else {
			p.captureUntil = dev.nowSeconds() + CAPTURE_SECONDS;
		}
		return Cgi.ok("UID=" + p.uid);
	}

	// ---- event log ----

	private String eventRow(long n) {
		long t = n * EVENT_EVERY;
		List<Person> list = new ArrayList<>(people.values());
		String name = list.isEmpty() ? "Unknown" : list.get((int) (n % list.size())).name;
		// the time as seconds since 1970 counted in the device's local time
		long local = t + dev.timeZone().getOffset(t * 1000) / 1000;
		return "EventID=" + n + "&Name=" + name + "&Timestamp=" + local + "&Photo=" + n + ".jpg";
	}

	private Cgi.Reply eventLog(Request r) {
		if (!"event_log".equals(r.get("type")))
			return Cgi.err(-1, "Unknown type");
		String command = r.get("command", "");
		int num = Math.max(1, r.getInt("log_num", 10));
		long first = Math.max(dev.recordFrom, logFrom);
		long last = dev.nowSeconds() / EVENT_EVERY;
		if (command.equals("clean")) {
			logFrom = dev.nowSeconds() + 1;
			return Cgi.ok();
		}
		long from;
		if (command.equals("latest")) {
			from = last;
		} else if (command.equals("forward") && r.get("eventID") != null) {
			from = Long.parseLong(r.get("eventID").trim()) - 1;
		} else if (command.equals("forward") && r.get("start_time") != null) {
			try {
				String[] t = r.get("start_time").trim().split(" +");
				java.util.Calendar c = java.util.Calendar.getInstance(dev.timeZone());
				c.clear();
				c.set(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]), Integer.parseInt(t[3]),
						Integer.parseInt(t[4]), Integer.parseInt(t[5]));
				from = Math.min(last, c.getTimeInMillis() / 1000 / EVENT_EVERY);
			} catch (Exception e) {
				return Cgi.err(-1, "Bad start_time");
			}
		} else {
			return Cgi.err(-1, "Unknown command");
		}
		List<String> l = new ArrayList<>();
		if (!"OFF".equals(dev.config(0).get("VideoAnalytics.FR.Event.Enable")))
			for (long n = from; l.size() < num && n * EVENT_EVERY >= first; n--)
				l.add(eventRow(n));
		return Cgi.ok(l);
	}

	/** /photo/<UID as 3 digits>/<file> and /face_photo/<Timestamp>/<n>.jpg */
	Cgi.Reply photo(String path) {
		finishCaptures();
		if (path.startsWith("/photo/")) {
			byte[] b = photos.get(path.substring(path.lastIndexOf('/') + 1));
			return b == null ? Cgi.status(404, "404 Not Found") : Cgi.binary("image/jpeg", b);
		}
		String[] p = path.split("/");
		if (p.length == 4 && p[3].endsWith(".jpg")) {
			try {
				long n = Long.parseLong(p[3].substring(0, p[3].length() - 4));
				if (n * EVENT_EVERY >= Math.max(dev.recordFrom, logFrom) && n * EVENT_EVERY <= dev.nowSeconds()) {
					String row = eventRow(n);
					String name = row.substring(row.indexOf("&Name=") + 6, row.indexOf("&Timestamp="));
					return Cgi.binary("image/jpeg", Pictures.face(dev, name, n * EVENT_EVERY));
				}
			} catch (NumberFormatException e) {
			}
		}
		return Cgi.status(404, "404 Not Found");
	}
}
