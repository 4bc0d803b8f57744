// Stand-in for the vendor cloud's web portal pages that CloudWizard shows in its WebView: the buy page
// (/web/payment/index.htm), the account centre (/web/payment/indexAccCenter.htm) and the buddy page
// (/web/buddy/index.htm). A page waits for what CloudWizard injects once it has loaded (account,
// password, app ID, the buddy mode's flags, the device UUID); the account centre and the buddy page
// then reload themselves with these, and the server fills in the account's state from CloudServer.
// Their buttons call CloudWizard's JavaScript interface ("android"); buddy changes go to buddy.cgi.
package standin.cloud;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class PortalPages {

	static void serve(CloudServer cloud, HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = CloudServer.query(ex.getRequestURI().getRawQuery());
		String html = null;
		synchronized (cloud) {
			if (path.equals("/web/payment/index.htm"))
				html = page("Buy data transfer", "<div id=\"products\"></div>", BUY);
			else if (path.equals("/web/payment/indexAccCenter.htm") || path.equals("/web/buddy/index.htm"))
				html = q.containsKey("account_id") ? filled(cloud, path, q) : page("Loading...", "", RELOAD);
		}
		byte[] body = (html == null ? "Not Found\n" : html).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", html == null ? "text/plain; charset=UTF-8" : "text/html; charset=UTF-8");
		ex.sendResponseHeaders(html == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The products, by GB, named as the app names them from its appID; the app answers their titles and prices. */
	static final String BUY = "var products = [];\n"
			+ "injected(function() { var a = appID.split('_'), ids = [];\n"
			+ "  [1, 7, 50, 200].forEach(function(gb) { ids.push('android_' + gb + '_giga_bytes_data_transfer_' + (a[1] == 'homesysvideo' ? a[1] + '_' : '') + a[2]); });\n"
			+ "  android.SetProductInfo(ids.join(';')); });\n"
			+ "function EagleEyesSetProductInfo(s) { var f = s.split('\\t');\n"
			+ "  document.getElementById('products').innerHTML += '<p>' + f[1] + ', ' + f[2] + '<br>' + f[3] + ' <button onclick=\"buy(' + products.length + ')\">Buy</button></p>';\n"
			+ "  products.push(f); }\n"
			+ "function EagleEyesSetProductInfoEnd() {}\n"
			+ "function buy(i) { var f = products[i]; android.ProductStatus('ProductID=' + f[0] + ';ProductName=' + f[1] + ';ProductPrice=' + f[2]); }\n";

	/** The page again, with the account and the buddy mode the app injected. */
	static final String RELOAD = "injected(function() { location.replace(location.pathname + '?account_id=' + encodeURIComponent(mobileUserName)"
			+ " + '&password=' + encodeURIComponent(mobilePassword) + '&uuid=' + EEDevUUID"
			+ " + '&mode=' + (isOwnerDeviceShareDetailFlag ? 'owner' : isAccountPermissionFlag ? 'buddy' : 'account')); });\n";

	/** A buddy.cgi change of the buddy page; once done, the app is told (share on when a buddy was added) and closes the page. */
	static final String CHANGE = "function change(q, shareOn) { var x = new XMLHttpRequest();\n"
			+ "  x.open('POST', '/cgi-bin/buddy.cgi?action=' + q + '&account_id=' + encodeURIComponent(mobileUserName) + '&password=' + encodeURIComponent(mobilePassword));\n"
			+ "  x.onload = function() { var r = x.responseText.split('\\n');\n"
			+ "    if (r[0] != '0') { document.getElementById('msg').innerHTML = r[1]; return; }\n"
			+ "    if (shareOn) android.setShareOn();\n"
			+ "    android.setWebAction('action=' + done); };\n"
			+ "  x.send(); }\n";

	static String page(String title, String body, String script) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "<p id=\"msg\"></p><script>\n"
				+ "var mobileUserName, mobilePassword, EEDevUUID, appID, isOwnerDeviceShareDetailFlag, isAccountPermissionFlag;\n"
				+ "function injected(f) { if (mobileUserName === undefined) setTimeout(function() { injected(f); }, 100); else f(); }\n"
				+ script + "</script></body></html>";
	}

	/** The account centre or the buddy page of the account in q, with its state. */
	static String filled(CloudServer cloud, String path, Map<String, String> q) {
		CloudServer.Account a = cloud.auth(q);
		if (a == null)
			return page("Sign-in failed", "", "");
		String name = a.nickname.isEmpty() ? a.user : a.nickname;
		if (path.endsWith("indexAccCenter.htm"))
			return page("Account centre", "<p>" + name + "</p><p>Relay time left: " + String.format("%d:%02d:%02d", a.relaySeconds / 3600,
					a.relaySeconds / 60 % 60, a.relaySeconds % 60) + "</p><p>Data transfer left: " + a.quotaBytes + " bytes</p>", "");
		String mode = q.getOrDefault("mode", "account");
		StringBuilder sb = new StringBuilder();
		for (CloudServer.Device d : a.devices.values()) {
			if (!mode.equals("account") && !d.uuid.equals(q.get("uuid")))
				continue;
			if (d.buddy) {
				CloudServer.Account o = cloud.owner(d.uuid);
				sb.append("<p><b>").append(d.name).append("</b> is shared with you by ").append(o.nickname.isEmpty() ? o.user : o.nickname)
						.append(". You may connect to it: ").append("1".equals(d.buddyCanConn) && "1".equals(d.buddyCanConnectSingle) ? "yes" : "no")
						.append(". <button onclick=\"change('remove_buddy&UUID=").append(d.uuid).append("&buddy_id=")
						.append(a.user).append("')\">Leave</button></p>");
				continue;
			}
			sb.append("<p><b>").append(d.name).append("</b>, sharing ").append("1".equals(d.buddyCanConn) ? "on" : "off").append(", buddies:</p>");
			for (CloudServer.Account b : cloud.accounts.values()) {
				CloudServer.Device bd = b.devices.get(d.uuid);
				if (bd != null && bd.buddy)
					sb.append("<p>").append(b.user).append(" <button onclick=\"change('remove_buddy&UUID=").append(d.uuid)
							.append("&buddy_id=").append(b.user).append("')\">Remove</button></p>");
			}
			if (mode.equals("owner"))
				sb.append("<p><input id=\"buddy\" placeholder=\"Buddy's account\"> <button onclick=\"change('add_buddy&UUID=").append(d.uuid)
						.append("&buddy_id=' + encodeURIComponent(document.getElementById('buddy').value), true)\">Add</button></p>");
		}
		// a buddy who leaves the device also leaves its detail (back), whose device is gone
		return page("Buddies", sb.toString(), "var done = '" + (mode.equals("buddy") ? "back&Sync" : "Sync") + "';\n" + CHANGE);
	}
}
