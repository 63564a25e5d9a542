/*
 * Backend replacement (not part of the app): a small HTTP server on 127.0.0.1 that answers the app's "/m/..." API
 * from in-memory state, for any host. The app reaches it through the http.proxyHost/http.proxyPort settings, so
 * requests arrive in absolute form ("POST http://203.0.113.10/m/login/login"); routing is by path only.
 * Replies use the app's envelope {"status":"OK"|..., "message":...} and are gzip-encoded when the client asks.
 * Where a real service would send an SMS code, the code is printed. PositionService serves the TCP side.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public class Backend {

	/** One account. */
	public static class User {
		public String uid, username, phone = "", password, nickname = "", portraitUrl = "", token = "";
		public String gender = "MAN", region = "", signature = "", backgroundurl = "";
		public final Map<String, String> bindings = new LinkedHashMap<String, String>();
		public final Map<String, String> friendNotes = new LinkedHashMap<String, String>();
	}

	/** A tracked person or car. */
	public static class Care {
		public String cid, ownerUid, careName = "", genre = "PERSON", coding = "", licensePlateNumber = "", portraitUrl = "";
		public String creationtime, seltag = "Y", speedstate = "0", soundstate = "0", note = "";
	}

	public static class Fence {
		public String fenceid, deviceId, fenceType, fenceName, alertLevel, longitude1, latitude1, longitude2, latitude2, coordinates;
	}

	public static class Message {
		public String mid, toUid, fromUid, msgType, text, date, flag = "0";
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Care> cares = new LinkedHashMap<String, Care>();
	public final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<String> feedback = new ArrayList<String>();
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Last known position per device id (or phone): longitude, latitude, time, address. */
	public final Map<String, String[]> positions = new LinkedHashMap<String, String[]>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Random random = new Random();
	private HttpServer http;
	public PositionService positionService;

	public static void main(String[] args) throws Exception {
		Backend backend = new Backend();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		backend.start(port, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("backend http " + backend.httpPort() + " socks " + backend.socksPort());
	}

	public synchronized void start(int httpPort, int socksPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		positionService = new PositionService(this);
		positionService.start(socksPort);
	}

	public void stop() {
		http.stop(0);
		positionService.stop();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int socksPort() {
		return positionService.port();
	}

	/** Points this JVM's HTTP and socket traffic at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(httpPort()));
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(socksPort()));
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		JsonObject body = new JsonObject();
		byte[] raw = ex.getRequestBody().readAllBytes();
		if (raw.length > 0) {
			try {
				JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
				if (e.isJsonObject()) body = e.getAsJsonObject();
			} catch (RuntimeException ignored) {
				// a multipart or other body: the handler reads nothing from it
			}
		}
		String reply;
		int status = 200;
		int m = path.indexOf("/m/");
		if (m < 0) {
			status = 404;
			reply = "";
		} else {
			String[] parts = path.substring(m + 3).split("/", -1);
			for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
			synchronized (this) {
				reply = route(parts, body, raw).toString();
			}
		}
		System.out.println("backend " + ex.getRequestMethod() + " " + path + " -> " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
				gz.write(out);
			}
			out = buf.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static JsonObject ok(Object message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "OK");
		if (message instanceof JsonElement) o.add("message", (JsonElement) message);
		else o.addProperty("message", String.valueOf(message));
		return o;
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "ERROR");
		o.addProperty("message", message);
		return o;
	}

	static String s(JsonObject body, String key) {
		JsonElement e = body.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String arg(String[] parts, int i) {
		return i < parts.length ? parts[i] : "";
	}

	String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5Upper(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- state helpers

	public User byToken(String token) {
		for (User u : users.values()) {
			if (!u.token.isEmpty() && u.token.equals(token)) return u;
		}
		return null;
	}

	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone) || phone.equals(u.username)) return u;
		}
		return null;
	}

	User newUser(String phone, String password, String nickname) {
		User u = new User();
		u.uid = newId();
		u.username = phone.isEmpty() ? "F" + (10000000000L + random.nextInt(999999999)) : phone;
		u.phone = phone;
		u.password = password;
		u.nickname = nickname.isEmpty() ? u.username : nickname;
		users.put(u.uid, u);
		return u;
	}

	JsonObject session(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		JsonObject m = new JsonObject();
		m.addProperty("uid", u.uid);
		m.addProperty("userid", u.uid);
		m.addProperty("username", u.username);
		m.addProperty("token", u.token);
		m.addProperty("phone", u.phone);
		m.addProperty("nickname", u.nickname);
		m.addProperty("portraitUrl", u.portraitUrl);
		m.addProperty("password", u.password);
		m.addProperty("dataId", u.uid);
		m.addProperty("dataPassword", md5Upper(u.uid + u.password));
		m.addProperty("subscribePeople", String.valueOf(caresOf(u, "PERSON").size()));
		m.addProperty("subscribeQquipment", String.valueOf(caresOf(u, "CAR").size()));
		return ok(m);
	}

	List<Care> caresOf(User u, String genre) {
		List<Care> list = new ArrayList<Care>();
		for (Care c : cares.values()) {
			if (c.ownerUid.equals(u.uid) && (genre == null || genre.equals(c.genre))) list.add(c);
		}
		return list;
	}

	boolean friends(User a, User b) {
		return a.friendNotes.containsKey(b.uid) && b.friendNotes.containsKey(a.uid);
	}

	JsonObject personal(User u, User viewer) {
		JsonObject m = new JsonObject();
		m.addProperty("uid", u.uid);
		m.addProperty("friendid", u.uid);
		m.addProperty("nickname", u.nickname);
		m.addProperty("username", u.username);
		m.addProperty("phone", u.phone);
		m.addProperty("gender", u.gender);
		m.addProperty("region", u.region);
		m.addProperty("signature", u.signature);
		m.addProperty("portraitUrl", u.portraitUrl);
		m.addProperty("interest", "");
		m.addProperty("account", u.bindings.isEmpty() ? "null" : u.bindings.values().iterator().next());
		m.addProperty("thirdPartyNickName", "");
		m.addProperty("friendsNote", viewer != null && viewer.friendNotes.containsKey(u.uid) ? viewer.friendNotes.get(u.uid) : "");
		m.addProperty("isshare", "0");
		return m;
	}

	JsonObject friendItem(User me, User f) {
		JsonObject o = new JsonObject();
		o.addProperty("fid", f.uid);
		o.addProperty("friendid", f.uid);
		o.addProperty("uid", f.uid);
		o.addProperty("nickname", f.nickname);
		o.addProperty("note", me.friendNotes.getOrDefault(f.uid, ""));
		o.addProperty("phone", f.phone);
		o.addProperty("gender", f.gender);
		o.addProperty("portraitUrl", f.portraitUrl);
		o.addProperty("sourceType", "0");
		return o;
	}

	JsonObject careItem(Care c) {
		JsonObject o = new JsonObject();
		String[] pos = positions.get(c.coding);
		o.addProperty("cid", c.cid);
		o.addProperty("fid", c.cid);
		o.addProperty("id", c.cid);
		o.addProperty("uid", c.ownerUid);
		o.addProperty("careName", c.careName);
		o.addProperty("genre", c.genre);
		o.addProperty("type", c.genre);
		o.addProperty("coding", c.coding);
		o.addProperty("deviceid", c.coding);
		o.addProperty("DeviceId", c.coding);
		o.addProperty("licensePlateNumber", c.licensePlateNumber);
		o.addProperty("portraitUrl", c.portraitUrl);
		o.addProperty("creationtime", c.creationtime);
		o.addProperty("seltag", c.seltag);
		o.addProperty("note", c.note);
		o.addProperty("isMy", "1");
		o.addProperty("overdue", "0");
		o.addProperty("Longitude", pos == null ? "0" : pos[0]);
		o.addProperty("Latitude", pos == null ? "0" : pos[1]);
		o.addProperty("Time", pos == null ? c.creationtime : pos[2]);
		o.addProperty("Address", pos == null ? "" : pos[3]);
		o.addProperty("Direction", "0");
		o.addProperty("Speed", "0");
		return o;
	}

	// ---------------------------------------------------------------- routes

	JsonObject route(String[] p, JsonObject b, byte[] raw) {
		String area = arg(p, 0), op = arg(p, 1);
		switch (area + "/" + op) {
		case "login/randomLogin": {
			String password = md5Upper(UUID.randomUUID().toString());
			User u = newUser("", password, s(b, "nickname"));
			JsonObject m = new JsonObject();
			m.addProperty("username", u.username);
			m.addProperty("password", password);
			return ok(m);
		}
		case "login/login": {
			User u = byPhone(s(b, "phone"));
			if (u == null) return fail("用户不存在");
			if (!u.password.equals(s(b, "password"))) return fail("密码错误");
			return session(u);
		}
		case "login/experienceLogin":
			return session(newUser("", md5Upper(UUID.randomUUID().toString()), ""));
		case "login/thirdPartylogin":
		case "login/thirdPartyloginNew": {
			String account = s(b, "platform") + ":" + s(b, "account");
			for (User u : users.values()) {
				if (u.bindings.containsValue(account)) return session(u);
			}
			if (op.equals("thirdPartylogin")) return fail("UNREGISTERED");
			User u = newUser("", md5Upper(account), s(b, "nickName"));
			u.bindings.put(s(b, "platform"), account);
			u.portraitUrl = s(b, "portrait");
			return session(u);
		}
		case "login/logout": {
			User u = byToken(arg(p, 2));
			if (u != null) u.token = "";
			return ok("null");
		}
		case "user/sendVerification": {
			String kind = arg(p, 2), phone = arg(p, 3);
			if (kind.equals("REGISTERED") && byPhone(phone) != null) return fail("手机号已注册");
			if (kind.equals("PASSWORD") && byPhone(phone) == null) return fail("用户不存在");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("backend SMS to " + phone + ": code " + code);
			return ok("验证码已发送");
		}
		case "user/registered":
		case "user/thirdPartyRegistered": {
			String phone = s(b, "phone");
			if (op.equals("registered") && !s(b, "verification").equals(codes.get(phone))) return fail("验证码错误");
			if (byPhone(phone) != null) return fail("手机号已注册");
			User u = newUser(phone, s(b, "password"), s(b, "nickname").isEmpty() ? s(b, "nickName") : s(b, "nickname"));
			if (op.equals("thirdPartyRegistered")) u.bindings.put(s(b, "platform"), s(b, "platform") + ":" + s(b, "account"));
			return ok("注册成功");
		}
		case "user/bindingPhone": {
			User u = byToken(s(b, "token"));
			String phone = s(b, "phone");
			if (u == null) return fail("SESSION_001");
			if (!s(b, "verification").equals(codes.get(phone))) return fail("验证码错误");
			if (byPhone(phone) != null) return fail("手机号已注册");
			u.phone = phone;
			u.username = phone;
			u.nickname = s(b, "nickname").isEmpty() ? u.nickname : s(b, "nickname");
			u.password = s(b, "password");
			return session(u);
		}
		case "user/bindingOthers": {
			User u = byToken(s(b, "token"));
			if (u == null) return fail("SESSION_001");
			u.bindings.put(s(b, "platform"), s(b, "platform") + ":" + s(b, "account"));
			return session(u);
		}
		case "user/bindingState": {
			User u = byToken(arg(p, 2));
			if (u == null) return fail("SESSION_001");
			JsonObject m = new JsonObject();
			m.addProperty("qqstate", u.bindings.containsKey("QQ") ? "1" : "0");
			m.addProperty("wxstate", u.bindings.containsKey("WX") ? "1" : "0");
			m.addProperty("xlwbstate", u.bindings.containsKey("XLWB") ? "1" : "0");
			m.addProperty("phonestate", u.phone.isEmpty() ? "0" : "1");
			return ok(m);
		}
		case "user/setpaypwd": {
			User u = byToken(s(b, "token"));
			if (u == null) return fail("SESSION_001");
			if (!u.password.equals(s(b, "oldPassword"))) return fail("原密码错误");
			u.password = s(b, "password");
			return ok("修改成功");
		}
		case "user/resetpaypwd": {
			User u = byPhone(s(b, "phone"));
			if (u == null) return fail("用户不存在");
			if (!s(b, "verification").equals(codes.get(s(b, "phone")))) return fail("验证码错误");
			u.password = s(b, "password");
			return ok("修改成功");
		}
		case "user/showPersonal": {
			User viewer = byToken(arg(p, 2));
			User u = users.get(arg(p, 3));
			if (viewer == null) return fail("SESSION_001");
			return u == null ? fail("用户不存在") : ok(personal(u, viewer));
		}
		case "user/savePersonal": {
			User u = byToken(s(b, "token"));
			if (u == null) return fail("SESSION_001");
			for (String key : new String[] { "nickname", "region", "signature", "gender" }) {
				if (b.has(key)) {
					String v = s(b, key);
					if (key.equals("nickname")) u.nickname = v;
					else if (key.equals("region")) u.region = v;
					else if (key.equals("signature")) u.signature = v;
					else u.gender = v;
				}
			}
			if (b.has("portrait")) {
				u.portraitUrl = "http://203.0.113.10/m/user/portrait/" + u.uid + "/" + newId();
				JsonObject m = new JsonObject();
				m.addProperty("portraitUrl", u.portraitUrl);
				return ok(m);
			}
			return ok("保存成功");
		}
		case "user/saveBackgroundurl": {
			User u = byToken(s(b, "token"));
			if (u == null) return fail("SESSION_001");
			u.backgroundurl = "http://203.0.113.10/m/user/getBackgroundByUid/" + u.uid;
			JsonObject m = new JsonObject();
			m.addProperty("backgroundurl", u.backgroundurl);
			return ok(m);
		}
		case "user/search": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			String q = s(b, "query");
			JsonArray a = new JsonArray();
			for (User u : users.values()) {
				if (u != me && !q.isEmpty() && (u.phone.contains(q) || u.nickname.contains(q) || u.username.contains(q))) {
					JsonObject o = friendItem(me, u);
					o.addProperty("username", u.username);
					o.addProperty("isfriend", friends(me, u) ? "1" : u.friendNotes.containsKey(me.uid) || me.friendNotes.containsKey(u.uid) ? "3" : "0");
					a.add(o);
				}
			}
			return ok(a);
		}
		case "friends/search": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			JsonArray a = new JsonArray();
			for (User u : users.values()) {
				if (u != me && friends(me, u)) a.add(friendItem(me, u));
			}
			return ok(a);
		}
		case "friends/add": {
			User me = byToken(s(b, "token"));
			User f = users.get(s(b, "fid"));
			if (me == null) return fail("SESSION_001");
			if (f == null || f == me) return fail("用户不存在");
			me.friendNotes.put(f.uid, "");
			Message msg = new Message();
			msg.mid = newId();
			msg.toUid = f.uid;
			msg.fromUid = me.uid;
			msg.msgType = "FRIENDS";
			msg.text = me.nickname + "请求添加您为好友";
			msg.date = now();
			messages.add(msg);
			return ok("已发送请求");
		}
		case "friends/update": {
			User me = byToken(arg(p, 2));
			if (me == null) return fail("SESSION_001");
			for (Message msg : messages) {
				if (msg.mid.equals(arg(p, 3)) && msg.toUid.equals(me.uid)) {
					msg.flag = "1";
					me.friendNotes.put(msg.fromUid, "");
					return ok("已同意");
				}
			}
			return fail("消息不存在");
		}
		case "friends/getAllFriendSendMessages": {
			User me = byToken(arg(p, 2));
			if (me == null) return fail("SESSION_001");
			JsonArray a = new JsonArray();
			for (Message msg : messages) {
				if (!msg.toUid.equals(me.uid)) continue;
				User from = users.get(msg.fromUid);
				JsonObject o = new JsonObject();
				o.addProperty("mid", msg.mid);
				o.addProperty("id", msg.mid);
				o.addProperty("title", from.nickname);
				o.addProperty("text", msg.text);
				o.addProperty("msgType", msg.msgType);
				o.addProperty("date", msg.date);
				o.addProperty("flag", msg.flag);
				o.addProperty("friendId", from.uid);
				o.addProperty("fid", from.uid);
				o.addProperty("portraitUrl", from.portraitUrl);
				o.addProperty("portraitUid", from.uid);
				a.add(o);
			}
			return ok(a);
		}
		case "friends/delete": {
			User me = byToken(arg(p, 2));
			User f = users.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			if (f == null) return fail("用户不存在");
			me.friendNotes.remove(f.uid);
			f.friendNotes.remove(me.uid);
			return ok("删除成功");
		}
		case "friends/updateFriendsNote": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			if (!me.friendNotes.containsKey(s(b, "friendid"))) return fail("不是好友");
			me.friendNotes.put(s(b, "friendid"), s(b, "note"));
			return ok("修改成功");
		}
		case "care/search": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			JsonArray a = new JsonArray();
			for (Care c : caresOf(me, null)) a.add(careItem(c));
			return ok(a);
		}
		case "care/add": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			Care c = new Care();
			c.cid = newId();
			c.ownerUid = me.uid;
			c.careName = s(b, "careName");
			c.genre = s(b, "genre").isEmpty() ? "PERSON" : s(b, "genre");
			c.coding = s(b, "coding");
			c.creationtime = now();
			cares.put(c.cid, c);
			return ok("添加成功");
		}
		case "care/update": {
			User me = byToken(s(b, "token"));
			Care c = cares.get(s(b, "cid"));
			if (me == null) return fail("SESSION_001");
			if (c == null || !c.ownerUid.equals(me.uid)) return fail("关心对象不存在");
			if (b.has("careName")) c.careName = s(b, "careName");
			if (b.has("licensePlateNumber")) c.licensePlateNumber = s(b, "licensePlateNumber");
			if (b.has("speedstate")) c.speedstate = s(b, "speedstate");
			if (b.has("soundstate")) c.soundstate = s(b, "soundstate");
			if (b.has("portrait")) {
				c.portraitUrl = "http://203.0.113.10/m/care/portrait/" + c.cid + "/" + newId();
				JsonObject m = new JsonObject();
				m.addProperty("portraitUrl", c.portraitUrl);
				return ok(m);
			}
			return ok("修改成功");
		}
		case "care/show": {
			User me = byToken(arg(p, 2));
			Care c = cares.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			return c == null ? fail("关心对象不存在") : ok(careItem(c));
		}
		case "care/deleteCare": {
			User me = byToken(arg(p, 2));
			Care c = cares.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			if (c == null || !c.ownerUid.equals(me.uid)) return fail("关心对象不存在");
			cares.remove(c.cid);
			return ok("删除成功");
		}
		case "care/mycaressubscribenew":
		case "careandshare/positiona": {
			User me = byToken(op.equals("positiona") ? arg(p, 2) : s(b, "token"));
			if (me == null) return fail("SESSION_001");
			JsonArray a = new JsonArray();
			for (Care c : caresOf(me, null)) a.add(careItem(c));
			return a.size() == 0 ? ok("null") : ok(a);
		}
		case "care/peoplesubscribe":
		case "care/carsubscribe": {
			User me = byToken(arg(p, 2));
			Care c = cares.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			if (c == null) return fail("关心对象不存在");
			JsonObject o = careItem(c);
			o.addProperty("hastrajectory", "0");
			o.addProperty("hasfence", fences.containsKey(c.coding + "/" + c.genre) ? "1" : "0");
			o.addProperty("ismycare", c.ownerUid.equals(me.uid) ? "1" : "0");
			return ok(o);
		}
		case "care/friends": {
			User me = byToken(arg(p, 2));
			User f = users.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			if (f == null) return fail("用户不存在");
			String[] pos = positions.get(f.phone);
			JsonObject o = new JsonObject();
			o.addProperty("Longitude", pos == null ? "0" : pos[0]);
			o.addProperty("Latitude", pos == null ? "0" : pos[1]);
			o.addProperty("Time", pos == null ? "" : pos[2]);
			o.addProperty("Address", pos == null ? "" : pos[3]);
			o.addProperty("Direction", "0");
			o.addProperty("DeviceId", f.phone);
			o.addProperty("ftrastate", "1");
			o.addProperty("hastrajectory", "0");
			o.addProperty("hasfence", fences.containsKey(f.phone + "/MOBILE") ? "1" : "0");
			return ok(o);
		}
		case "fence/update": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			Fence f = new Fence();
			f.deviceId = s(b, "deviceId");
			f.fenceType = s(b, "fenceType");
			f.fenceid = b.has("fenceid") && !s(b, "fenceid").isEmpty() ? s(b, "fenceid") : newId();
			f.fenceName = s(b, "fenceName");
			f.alertLevel = s(b, "alertLevel");
			f.longitude1 = s(b, "longitude1");
			f.latitude1 = s(b, "latitude1");
			f.longitude2 = s(b, "longitude2");
			f.latitude2 = s(b, "latitude2");
			f.coordinates = s(b, "coordinates");
			fences.put(f.deviceId + "/" + f.fenceType, f);
			return ok("保存成功");
		}
		case "fence/show": {
			User me = byToken(arg(p, 2));
			if (me == null) return fail("SESSION_001");
			Fence f = fences.get(arg(p, 3) + "/" + arg(p, 4));
			if (f == null) return fail("围栏不存在");
			JsonObject o = new JsonObject();
			o.addProperty("fenceName", f.fenceName);
			o.addProperty("fenceid", f.fenceid);
			o.addProperty("alertLevel", f.alertLevel);
			o.addProperty("longitude1", f.longitude1);
			o.addProperty("latitude1", f.latitude1);
			o.addProperty("longitude2", f.longitude2);
			o.addProperty("latitude2", f.latitude2);
			o.addProperty("coordinates", f.coordinates);
			return ok(o);
		}
		case "fence/delete": {
			User me = byToken(arg(p, 2));
			if (me == null) return fail("SESSION_001");
			for (Map.Entry<String, Fence> e : fences.entrySet()) {
				if (e.getValue().fenceid.equals(arg(p, 3))) {
					fences.remove(e.getKey());
					return ok("删除成功");
				}
			}
			return fail("围栏不存在");
		}
		case "feedback/add": {
			User me = byToken(s(b, "token"));
			if (me == null) return fail("SESSION_001");
			feedback.add(me.uid + ": " + s(b, "content"));
			return ok("提交成功");
		}
		case "feedback/sendSysMessage":
			return byToken(s(b, "token")) == null ? fail("SESSION_001") : ok(new JsonObject());
		default:
			return fail("系统未知异常");
		}
	}
}
