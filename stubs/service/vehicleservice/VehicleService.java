package vehicleservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vehicle tracking service that the app talks to, which cannot be had here: a
 * small HTTP server on localhost that keeps users, terminals and follows in memory, seeded from
 * stubs/service/vehicles.json. It serves the config, the update check and its package, the
 * agreement page and, under the main and backup roots, the calls the app makes.
 */
public class VehicleService {
	public static final String DATA = "stubs/service/vehicles.json";

	private final HttpServer server;
	private final String root;
	private final JSONObject data;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> follows = new ArrayList<JSONObject>();
	private int nextUserId = 100, nextFollowId = 1;

	public static JSONObject load() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
	}

	public VehicleService(int port, JSONObject data) throws Exception {
		this.data = data;
		root = "http://localhost:" + port;
		JSONArray u = data.getJSONArray("users");
		for (int i = 0; i < u.length(); i++) {
			JSONObject user = new JSONObject(u.getJSONObject(i).toString());
			user.put("password", md5(user.getString("password")));
			users.add(user);
		}
		JSONArray f = data.getJSONArray("follows");
		for (int i = 0; i < f.length(); i++)
			addFollow(f.getJSONObject(i).getInt("uid"), f.getJSONObject(i).getInt("tid"),
					f.getJSONObject(i).getString("name"), null);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public VehicleService start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		try {
			synchronized (this) {
				route(ex, path, q);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		JSONObject version = data.getJSONObject("version");
		if (path.equals("/config")) {
			json(ex, new JSONObject().put("address", new JSONArray().put(new JSONObject().put("android", root + "/main")))
					.put("address_backup", new JSONArray().put(new JSONObject().put("android", root + "/backup")))
					.put("update_time", data.getInt("update_time")).put("update_number", data.getInt("update_number"))
					.put("update", root + "/update").put("agreement", root + "/agreement.html"));
		} else if (path.equals("/update")) {
			JSONObject v = new JSONObject().put("vcode", version.getInt("vcode")).put("vname", version.getString("vname"))
					.put("app", root + "/kaslbs-" + version.getString("vname") + ".apk").put("mes", version.getString("mes"));
			json(ex, new JSONArray().put(new JSONObject().put("data", new JSONArray().put(v))));
		} else if (path.endsWith(".apk")) {
			// The package has the length given by the seed's size but repeats one byte, so unlike
			// a real update it is not an installable archive.
			byte[] apk = new byte[version.getInt("size")];
			Arrays.fill(apk, (byte) 'K');
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else if (path.equals("/agreement.html")) {
			send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>使用协议</h3>"
					+ "<p>本服务用于查看您关注的车辆的位置。</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/main/") || path.startsWith("/backup/")) {
			String call = path.substring(path.lastIndexOf('/') + 1);
			JSONObject result = md5(data.getString("key") + call).equals(q.get("key")) ? call(call, q)
					: new JSONObject().put("ErrorCode", "-1").put("mess", "key错误");
			json(ex, new JSONObject().put("data", result));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private JSONObject call(String call, Map<String, String> q) throws Exception {
		JSONObject r = new JSONObject().put("ErrorCode", "1");
		if (call.equals("UserLogin")) {
			JSONObject user = user(q.get("username"));
			boolean ok = user != null && user.getString("password").equals(q.get("password"));
			JSONArray list = new JSONArray();
			if (ok)
				list.put(new JSONObject().put("id", user.getInt("id")).put("nickname", user.getString("nickname"))
						.put("username", user.getString("username")));
			return r.put("result", ok).put("data", list);
		} else if (call.equals("UserRegister")) {
			JSONObject terminal = terminal("code", q.get("code"));
			if (user(q.get("username")) != null)
				return r.put("ErrorCode", "-1").put("mess", "用户名已存在!");
			if (terminal == null)
				return r.put("ErrorCode", "-1").put("mess", "设备码不存在!");
			JSONObject user = new JSONObject().put("id", nextUserId++).put("username", q.get("username"))
					.put("password", q.get("password")).put("nickname", q.get("nickname"))
					.put("phone", q.get("phone")).put("type", q.get("type"));
			users.add(user);
			addFollow(user.getInt("id"), terminal.getInt("id"), q.get("nickname"), null);
			return r.put("mess", "注册成功");
		} else if (call.equals("UserUpdatePassword")) {
			JSONObject user = user(q.get("username"));
			if (user == null || !user.getString("password").equals(q.get("password")))
				return r.put("result", false).put("mess", "旧密码错误");
			user.put("password", q.get("newpassword"));
			return r.put("result", true).put("mess", "修改成功");
		} else if (call.equals("GetTerminalAssociationList")) {
			JSONArray list = new JSONArray();
			for (JSONObject f : follows) {
				if (f.getInt("uid") != Integer.parseInt(q.get("uid")))
					continue;
				JSONObject t = terminal("id", f.getInt("tid"));
				list.put(new JSONObject().put("id", f.getInt("id")).put("code", t.getString("code"))
						.put("imei", t.getString("imei")).put("delivery_date", t.getString("delivery_date"))
						.put("name", f.getString("name")).put("car_license", f.getString("car_license"))
						.put("stats", t.getString("status")).put("t_id", t.getInt("id")).put("sort", f.getInt("id"))
						.put("start_date", t.getString("start_date")).put("end_date", t.getString("end_date"))
						.put("balance", "0").put("final_payment_time", t.getString("final_payment_time")));
			}
			return r.put("data", list);
		} else if (call.equals("GetTerminalDetails")) {
			JSONObject t = terminal("code", q.get("code"));
			JSONArray list = new JSONArray();
			if (t != null)
				list.put(new JSONObject().put("car_license", t.getString("car_license"))
						.put("start_date", t.getString("start_date")).put("end_date", t.getString("end_date")));
			return r.put("data", list);
		} else if (call.equals("AddTerminalAssociation")) {
			JSONObject t = terminal("code", q.get("code"));
			int uid = Integer.parseInt(q.get("uid"));
			if (t == null)
				return r.put("result", false).put("mess", "设备码不存在!");
			if (follow(uid, t.getInt("id")) != null)
				return r.put("result", false).put("mess", "已关注该车辆!");
			addFollow(uid, t.getInt("id"), q.get("name"), q.get("car_license"));
			return r.put("result", true).put("mess", "添加关注成功!");
		} else if (call.equals("RemoveTerminalAssociation")) {
			JSONObject f = follow(Integer.parseInt(q.get("uid")), Integer.parseInt(q.get("tid")));
			return r.put("isdelete", f != null && follows.remove(f));
		} else if (call.equals("GetRealtimeData")) {
			JSONArray list = new JSONArray();
			for (String imei : q.get("strTerminalID").split(",")) {
				// Positions come unchanged from the seed file, so in this stub a vehicle never
				// moves from one poll to the next.
				JSONObject t = terminal("imei", imei);
				if (t != null)
					list.put(new JSONObject().put("tid", imei).put("status", t.getString("status"))
							.put("Time", t.getString("Time")).put("Longitude", t.get("Longitude"))
							.put("Latitude", t.get("Latitude")).put("b_Longitude", t.get("b_Longitude"))
							.put("b_Latitude", t.get("b_Latitude")));
			}
			return r.put("datalist", list);
		}
		return r.put("ErrorCode", "-1").put("mess", "未知的调用");
	}

	private JSONObject user(String username) throws Exception {
		for (JSONObject u : users)
			if (u.getString("username").equals(username))
				return u;
		return null;
	}

	private JSONObject terminal(String field, Object value) throws Exception {
		JSONArray t = data.getJSONArray("terminals");
		for (int i = 0; i < t.length(); i++)
			if (String.valueOf(t.getJSONObject(i).get(field)).equals(String.valueOf(value)))
				return t.getJSONObject(i);
		return null;
	}

	private JSONObject follow(int uid, int tid) throws Exception {
		for (JSONObject f : follows)
			if (f.getInt("uid") == uid && f.getInt("tid") == tid)
				return f;
		return null;
	}

	private void addFollow(int uid, int tid, String name, String license) throws Exception {
		follows.add(new JSONObject().put("id", nextFollowId++).put("uid", uid).put("tid", tid).put("name", name)
				.put("car_license", license != null ? license : terminal("id", tid).getString("car_license")));
	}

	private void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
