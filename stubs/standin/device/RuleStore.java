// Stand-in for a DVR/NVR's rule engine (Rule.cgi) and e-mail address book (Email.cgi): rule templates,
// the event and action items a rule can use, the rules themselves and the weekly/daily timers.
package standin.device;

import com.brimelin.homesysvideo.TypeDefine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class RuleStore {
	static class Template {
		final String define;
		final int maxNum;
		/** box key (E1, A1, T1) -> {max rows, allowed items ("All" or a list)} */
		final Map<String, String[]> boxes = new LinkedHashMap<>();

		Template(String define, int maxNum) {
			this.define = define;
			this.maxNum = maxNum;
		}
	}

	static class Timer {
		String name, style;
		boolean deletable;
		final String[] days = new String[7];
	}

	private final DeviceServer dev;
	private final Map<Integer, Template> templates = new TreeMap<>();
	/** "T<t>.R<r>" -> fields (Name, Enable, Deletable, E1.Items, E1.I1.Motion.Channel, ..., T1 = timer id) */
	private final Map<String, Map<String, String>> rules = new TreeMap<>();
	private final Map<Integer, Timer> timers = new TreeMap<>();
	/** group -> items, for events and for actions */
	private final Map<String, String> eventGroups = new LinkedHashMap<>(), actionGroups = new LinkedHashMap<>();
	/** item -> property lines (without the item prefix) */
	private final Map<String, List<String>> properties = new LinkedHashMap<>();
	final List<String> emails = new ArrayList<>();

	RuleStore(DeviceServer dev) {
		this.dev = dev;
		StringBuilder chList = new StringBuilder();
		for (int ch = 1; ch <= dev.videoCh; ch++)
			chList.append(ch == 1 ? "" : ",").append("CH").append(ch).append(':').append(ch);
		String all = chList.toString();

		eventGroups.put("Camera", "Motion,VideoLoss");
		eventGroups.put("Sensor", "AlarmIn");
		actionGroups.put("Notify", "Push,Email");
		actionGroups.put("Device", "Record,AlarmOut");
		property("Motion", "Channel.MultiList=" + all);
		property("VideoLoss", "Channel.MultiList=" + all);
		property("AlarmIn", "Input.List=In1:1");
		property("Push", "Channel.MultiList=" + all);
		property("Email", "Address.Edit=EMAIL_ADDR_B64_STR", "Subject.Edit=B64_STR");
		property("Record", "Channel.MultiList=" + all);
		property("AlarmOut", "Output.List=Out1:1", "Duration.List=5s:5,10s:10,30s:30");

		Template t1 = new Template("When (Event,#E1) then (Action,#A1) during (Schedule,#T1)", 4);
		t1.boxes.put("E1", new String[] { "2", "All" });
		t1.boxes.put("A1", new String[] { "2", "All" });
		t1.boxes.put("T1", new String[] { "1", "All" });
		templates.put(1, t1);
		Template t2 = new Template("When (Event,#E1) then (Notify,#A1)", 4);
		t2.boxes.put("E1", new String[] { "2", "All" });
		t2.boxes.put("A1", new String[] { "1", "Push;Push,Email;E-mail" });
		templates.put(2, t2);
		Template t6 = new Template("Keep (Recording,#A1) during (Schedule,#T1)", 1);
		t6.boxes.put("A1", new String[] { "1", "Record" });
		t6.boxes.put("T1", new String[] { "1", "All" });
		templates.put(6, t6);

		Timer always = new Timer();
		always.name = "Always";
		always.style = "Daily";
		always.days[0] = "ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff,ff";
		timers.put(1, always);
		Timer night = new Timer();
		night.name = "Night";
		night.style = "Weekly";
		night.deletable = true;
		for (int d = 0; d < 7; d++)
			night.days[d] = "ff,ff,ff,ff,ff,ff,0,0,0,0,0,0,0,0,0,ff,ff,ff";
		timers.put(2, night);

		Map<String, String> ev = new LinkedHashMap<>();
		ev.put("Name", "Event Record");
		ev.put("Enable", "ON");
		ev.put("Deletable", "NO");
		ev.put("E1.Items", "Motion");
		ev.put("E1.I1.Motion.Channel", allChannels());
		ev.put("A1.Items", "Record");
		ev.put("A1.I1.Record.Channel", allChannels());
		ev.put("T1", "1");
		rules.put("T1.R1", ev);
		Map<String, String> manual = new LinkedHashMap<>();
		manual.put("Name", "Manual Record");
		manual.put("Enable", "OFF");
		manual.put("Deletable", "NO");
		manual.put("A1.Items", "Record");
		manual.put("A1.I1.Record.Channel", allChannels());
		manual.put("T1", "1");
		rules.put("T6.R1", manual);

		emails.add("owner@example.com");
		emails.add("guard@example.com");
	}

	private String allChannels() {
		StringBuilder b = new StringBuilder();
		for (int ch = 1; ch <= dev.videoCh; ch++)
			b.append(ch == 1 ? "" : ",").append(ch);
		return b.toString();
	}

	private void property(String item, String... lines) {
		List<String> l = new ArrayList<>();
		StringBuilder subs = new StringBuilder();
		for (String line : lines) {
			subs.append(subs.length() == 0 ? "" : ",").append(line.substring(0, line.indexOf('.')));
			l.add(line);
		}
		l.add(0, "Items=" + subs);
		properties.put(item, l);
	}

	Cgi.Reply email(Request r) {
		if (!"list".equals(r.get("action")))
			return Cgi.err(-1, "Unknown action");
		List<String> l = new ArrayList<>();
		for (int i = 0; i < emails.size(); i++)
			l.add((i + 1) + "=" + emails.get(i));
		return Cgi.ok(l);
	}

	Cgi.Reply rule(Request r) {
		String action = r.get("action", ""), command = r.get("command", ""), type = r.get("type", "");
		if (action.equals("query")) {
			if (command.equals("list_define_item") && type.equals("template"))
				return listTemplates();
			if (command.equals("property") && type.equals("template"))
				return templateProperty(r.get("item", ""));
			if (command.equals("list_setting_item") && type.equals("template"))
				return listRules();
			if (command.equals("list_setting_item") && type.equals(TypeDefine.arrRuleType[2]))
				return listTimers();
			if (command.equals("list_define_item") && (type.equals(TypeDefine.arrRuleType[0]) || type.equals(TypeDefine.arrRuleType[1])))
				return defineItems(type.equals(TypeDefine.arrRuleType[0]));
			if (command.equals("property") && (type.equals(TypeDefine.arrRuleType[0]) || type.equals(TypeDefine.arrRuleType[1])))
				return itemProperty(r.get("item", ""));
			if (command.equals("item_value") && type.equals("template"))
				return itemValue(r);
			return Cgi.err(-1, "Unknown query");
		}
		if (action.equals("set")) {
			if (type.equals("template"))
				return setRule(r, command);
			if (type.equals(TypeDefine.arrRuleType[2]))
				return setTimer(r, command);
		}
		return Cgi.err(-1, "Unknown action");
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.replace("T", "").replace("R", "").trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private Cgi.Reply listTemplates() {
		List<String> l = new ArrayList<>();
		for (Map.Entry<Integer, Template> e : templates.entrySet()) {
			l.add("Template.T" + e.getKey() + "=" + e.getValue().define);
			l.add("Template.T" + e.getKey() + ".MaxNum=" + e.getValue().maxNum);
		}
		return Cgi.ok(l);
	}

	private Cgi.Reply templateProperty(String item) {
		int t = number(item);
		Template tp = templates.get(t);
		if (tp == null)
			return Cgi.err(-1, "No such template");
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, String[]> e : tp.boxes.entrySet()) {
			l.add("T" + t + "." + e.getKey() + ".Max=" + e.getValue()[0]);
			l.add("T" + t + "." + e.getKey() + "=" + e.getValue()[1]);
		}
		return Cgi.ok(l);
	}

	private String timerName(String id) {
		Timer tm = timers.get(number(id));
		return tm == null ? "" : tm.name;
	}

	private Cgi.Reply listRules() {
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> e : rules.entrySet()) {
			String p = "Template." + e.getKey() + ".";
			Map<String, String> f = e.getValue();
			l.add(p + "Name=" + f.get("Name"));
			l.add(p + "Enable=" + f.get("Enable"));
			l.add(p + "Deletable=" + f.get("Deletable"));
			for (Map.Entry<String, String> x : f.entrySet()) {
				String k = x.getKey();
				if (k.matches("[EA]\\d+\\.Items"))
					l.add(p + k.substring(0, k.indexOf('.')) + "=" + x.getValue());
				else if (k.matches("T\\d+"))
					l.add(p + k + "=" + timerName(x.getValue()));
			}
		}
		return Cgi.ok(l);
	}

	private Cgi.Reply listTimers() {
		List<String> l = new ArrayList<>();
		for (Map.Entry<Integer, Timer> e : timers.entrySet()) {
			String p = "Timer.T" + e.getKey() + ".";
			Timer tm = e.getValue();
			l.add(p + "Name=" + tm.name);
			l.add(p + "Style=" + tm.style);
			l.add(p + "Deletable=" + (tm.deletable ? "YES" : "NO"));
			for (int d = 0; d < 7; d++)
				if (tm.days[d] != null)
					l.add(p + "D" + d + "=" + tm.days[d]);
		}
		return Cgi.ok(l);
	}

	private Cgi.Reply defineItems(boolean events) {
		String p = events ? "Event" : "Action";
		Map<String, String> groups = events ? eventGroups : actionGroups;
		List<String> l = new ArrayList<>();
		l.add(p + ".Items=" + String.join(",", groups.keySet()));
		for (Map.Entry<String, String> e : groups.entrySet())
			l.add(p + "." + e.getKey() + ".Items=" + e.getValue());
		return Cgi.ok(l);
	}

	private Cgi.Reply itemProperty(String item) {
		List<String> lines = properties.get(item);
		if (lines == null)
			return Cgi.err(-1, "No such item");
		List<String> l = new ArrayList<>();
		for (String line : lines)
			l.add(item + "." + line);
		return Cgi.ok(l);
	}

	private Cgi.Reply itemValue(Request r) {
		String key = "T" + number(r.get("template", "")) + ".R" + number(r.get("rule", ""));
		Map<String, String> f = rules.get(key);
		if (f == null)
			return Cgi.err(-1, "No such rule");
		List<String> l = new ArrayList<>();
		l.add(key + ".Name=" + f.get("Name"));
		for (Map.Entry<String, String> x : f.entrySet()) {
			String k = x.getKey();
			if (k.matches("[EA]\\d+\\.Items")) {
				String box = k.substring(0, k.indexOf('.'));
				l.add(key + "." + k + "=" + x.getValue());
				String[] items = x.getValue().split(",");
				for (int i = 0; i < items.length; i++) {
					String p = box + ".I" + (i + 1) + "." + items[i] + ".";
					List<String> subs = new ArrayList<>(), values = new ArrayList<>();
					for (Map.Entry<String, String> y : f.entrySet())
						if (y.getKey().startsWith(p)) {
							subs.add(y.getKey().substring(p.length()));
							values.add(key + "." + y.getKey() + "=" + y.getValue());
						}
					if (!subs.isEmpty()) {
						l.add(key + "." + p + "Items=" + String.join(",", subs));
						l.addAll(values);
					}
				}
			} else if (k.matches("T\\d+")) {
				l.add(key + "." + k + "=" + timerName(x.getValue()));
			}
		}
		return Cgi.ok(l);
	}

	private Cgi.Reply setRule(Request r, String command) {
		int t = number(r.get("template", ""));
		Template tp = templates.get(t);
		if (tp == null)
			return Cgi.err(-1, "No such template");
		String key;
		Map<String, String> f;
		if (command.equals("add")) {
			int count = 0, next = 1;
			for (String k : rules.keySet())
				if (k.startsWith("T" + t + ".")) {
					count++;
					next = Math.max(next, number(k.substring(k.indexOf('.') + 1)) + 1);
				}
			if (count >= tp.maxNum)
				return Cgi.err(-1, "Too many rules");
			key = "T" + t + ".R" + next;
			f = new LinkedHashMap<>();
			f.put("Name", "");
			f.put("Enable", "ON");
			f.put("Deletable", "YES");
		} else {
			key = "T" + t + ".R" + number(r.get("rule", ""));
			f = rules.get(key);
			if (f == null)
				return Cgi.err(-1, "No such rule");
		}
		if (command.equals("del")) {
			if (!"YES".equals(f.get("Deletable")))
				return Cgi.err(-1, "Rule cannot be deleted");
			rules.remove(key);
			return Cgi.ok();
		}
		if (!command.equals("add") && !command.equals("edit"))
			return Cgi.err(-1, "Unknown command");
		if (r.get("Enable") != null)
			f.put("Enable", r.get("Enable"));
		if (r.get("Name") != null) {
			f.put("Name", r.get("Name"));
			// a full edit sends every box again: drop the old ones first
			f.keySet().removeIf(k -> k.matches("[EAT]\\d+(\\..*)?"));
		}
		for (Map.Entry<String, String> e : r.params.entrySet())
			if (e.getKey().matches("[EAT]\\d+(\\..*)?"))
				f.put(e.getKey(), e.getValue());
		rules.put(key, f);
		return Cgi.ok();
	}

	private Cgi.Reply setTimer(Request r, String command) {
		int id;
		Timer tm;
		if (command.equals("add")) {
			id = timers.isEmpty() ? 1 : ((TreeMap<Integer, Timer>) timers).lastKey() + 1;
			tm = new Timer();
			tm.deletable = true;
		} else {
			id = number(r.get("timer", ""));
			tm = timers.get(id);
			if (tm == null)
				return Cgi.err(-1, "No such timer");
		}
		if (command.equals("del")) {
			if (!tm.deletable)
				return Cgi.err(-1, "Timer cannot be deleted");
			timers.remove(id);
			return Cgi.ok();
		}
		if (!command.equals("add") && !command.equals("edit"))
			return Cgi.err(-1, "Unknown command");
		tm.name = r.get("name", tm.name == null ? "Timer" + id : tm.name);
		tm.style = r.get("style", tm.style == null ? "Daily" : tm.style);
		for (int d = 0; d < 7; d++)
			tm.days[d] = r.get("D" + d, d == 0 || "Weekly".equals(tm.style) ? tm.days[d] : null);
		timers.put(id, tm);
		return Cgi.ok();
	}
}
