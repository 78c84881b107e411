// Stand-in for the app's web backend: a small HTTP server on loopback that serves the three
// endpoints the app posts to, from the users and alerts in stubs/backend/data.json.
package ts.sipl.robbooker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {

	public static final String DATA_FILE = "stubs/backend/data.json";

	/** Each request served, as its path, a space and its form body. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The udids registered so far. */
	public final List<String> udids = new CopyOnWriteArrayList<String>();

	private final JSONObject mData;
	private final HttpServer mServer;

	public static BackendStandIn start() throws IOException, JSONException {
		return new BackendStandIn(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
	}

	private BackendStandIn(JSONObject data) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	/** The base address that CustomHttpConnection.BACKEND_PROPERTY takes. */
	public String address() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("backend: " + path + " " + body);
		requests.add(path + " " + body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String answer;
		int status = 200;
		try {
			if (path.endsWith("/paidApp/twiliowsmoblogin.php")) {
				answer = register(form.get("udid"));
			} else if (path.endsWith("/twiliowsmoblogin.php")) {
				answer = login(form.get("email"), form.get("password"));
			} else if (path.endsWith("/paidApp/twiliowsmobalert.php")) {
				answer = alerts(Integer.parseInt(form.get("start")), Integer.parseInt(form.get("end")));
			} else {
				status = 404;
				answer = "Not found";
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			answer = "Bad request: " + e;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String register(String udid) throws JSONException {
		if (udid == null || udid.isEmpty()) {
			return status("No device id given");
		}
		udids.add(udid);
		return status("Success");
	}

	private String login(String email, String password) throws JSONException {
		JSONArray users = mData.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("email").equals(email) && user.getString("password").equals(password)) {
				JSONObject answer = new JSONObject().put("message", "Success")
						.put("data", new JSONObject().put("id", user.getString("id")));
				return new JSONArray().put(answer).toString();
			}
		}
		return status("Invalid email or password");
	}

	/** Alerts start to end, 1-based and inclusive, as far as there are any. */
	private String alerts(int start, int end) throws JSONException {
		JSONArray all = mData.getJSONArray("alerts");
		JSONArray chunk = new JSONArray();
		for (int i = Math.max(start, 1); i <= Math.min(end, all.length()); i++) {
			chunk.put(all.get(i - 1));
		}
		return new JSONObject().put("data", chunk).toString();
	}

	private static String status(String message) throws JSONException {
		return new JSONArray().put(new JSONObject().put("message", message)).toString();
	}
}
