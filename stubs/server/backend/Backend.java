/*
 * Backend replacement (not part of the app): a small HTTP server on 127.0.0.1 that answers the app's "/m/..." API
 * from in-memory state, for any host. The app reaches it through the http.proxyHost/http.proxyPort settings, so
 * requests arrive in absolute form ("POST http://203.0.113.10/m/login/login"); routing is by path only.
 * Replies use the app's envelope {"status":"OK"|..., "message":...} and are gzip-encoded when the client asks.
 * Where a real service would send an SMS code, the code is printed. PositionService serves the TCP side, WeChatApi
 * WeChat's sign-in API.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class Backend {

	/** One account. */
	public static class User {
		public String uid, username, phone = "", password, nickname = "", portraitUrl = "", token = "";
		public String gender = "MAN", region = "", signature = "", backgroundurl = "";
		/** The album cover image, as uploaded (base64) to saveBackgroundurl. */
		public byte[] background = new byte[0];
		/** "1": friends may see my trace (user/modifyTraState). */
		public String traState = "1";
		public final Map<String, String> bindings = new LinkedHashMap<String, String>();
		public final Map<String, String> friendNotes = new LinkedHashMap<String, String>();
		/** My choice of what my map shows, by care cid or friend uid: "N" = hidden, "Y" or absent = shown (careandshare/positionado). */
		public final Map<String, String> seltags = new LinkedHashMap<String, String>();
	}

	/** A tracked person or car. */
	public static class Care {
		public String cid, ownerUid, careName = "", genre = "PERSON", coding = "", licensePlateNumber = "", portraitUrl = "";
		public String creationtime, speedstate = "0", soundstate = "0", note = "";
	}

	public static class Fence {
		public String fenceid, deviceId, fenceType, fenceName, alertLevel, longitude1, latitude1, longitude2, latitude2, coordinates;

		/** Whether p lies in the rectangle from (longitude2, latitude2) south-west to (longitude1, latitude1) north-east. */
		boolean contains(Point p) {
			return Double.parseDouble(latitude2) <= p.lat && p.lat <= Double.parseDouble(latitude1)
					&& Double.parseDouble(longitude2) <= p.lng && p.lng <= Double.parseDouble(longitude1);
		}
	}

	/** A request shown in the receiver's message list; date is in ms, flag becomes AGREED/SPECIFY when handled. */
	public static class Message {
		public String mid, toUid, fromUid, msgType, text, date, flag = "0";
	}

	/** fromUid lets toUid see a position: of fromUid's phone (deviceid "") or of a care (its coding). State AGREED or WAITING. */
	public static class Share {
		public String sid, fromUid, toUid, deviceid, state = "", note = "";
	}

	/** One position report of a device (a phone number or a care's coding); time in ms. */
	public static class Point {
		public String deviceId, name = "", address = "";
		public double lng, lat;
		public float speed;
		public long time;
		public int direction;
	}

	public static class Group {
		public String gid, gname, owner, descscription = "", desUpdateTime = "", portraitUrl;
		/** Members by uid (people) or device coding (cares). */
		public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	}

	public static class Member {
		public String sourceType, nickName, note = "", locationState = "0";
	}

	/** A post of pictures or a video: the text fields as uploaded, the files (served at fileUrl), praising uids, comments {id, uid, text, ms}. */
	public static class Attachment {
		public String id, uid;
		public long time;
		public int files;
		public final List<byte[]> data = new ArrayList<byte[]>();
		public JsonObject fields;
		public final Set<String> praises = new LinkedHashSet<String>();
		public final List<String[]> comments = new ArrayList<String[]>();
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Care> cares = new LinkedHashMap<String, Care>();
	public final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<String> feedback = new ArrayList<String>();
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Reported positions per device id (a phone or a care's coding), oldest first. */
	public final Map<String, List<Point>> tracks = new LinkedHashMap<String, List<Point>>();
	public final Map<String, Share> shares = new LinkedHashMap<String, Share>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	public final Map<String, Attachment> attachments = new LinkedHashMap<String, Attachment>();
	/** Uploaded portraits (mine, a care's, a group's) by the path of the URL answered for them. */
	public final Map<String, byte[]> portraits = new LinkedHashMap<String, byte[]>();
	/** Shared track periods {shareTrajectoryId, fromUid, toUid, deviceid, startDate, endDate}. */
	public final List<JsonObject> traceShares = new ArrayList<JsonObject>();
	/** Way bills: the saveBill body plus id and state (OPEN, ARRIVED, STOPPED). */
	public final List<JsonObject> bills = new ArrayList<JsonObject>();
	public final List<String> invitations = new ArrayList<String>();
	/** Provinces and their cities for the region picker: {id, name, cities...}. */
	static final String[][] REGIONS = { { "11", "北京", "北京" }, { "31", "上海", "上海" }, { "44", "广东", "广州", "深圳", "珠海", "佛山" },
			{ "33", "浙江", "杭州", "宁波", "温州" }, { "32", "江苏", "南京", "苏州", "无锡" }, { "51", "四川", "成都", "绵阳" } };
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Random random = new Random();
	private HttpServer http;
	public PositionService positionService;
	public WeChatApi weChatApi;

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
		weChatApi = new WeChatApi();
		weChatApi.start();
	}

	public void stop() {
		http.stop(0);
		positionService.stop();
		weChatApi.stop();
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
		String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
		JsonObject body = new JsonObject();
		byte[] raw = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			body = multipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0]);
		} else if (raw.length > 0) {
			try {
				JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
				if (e.isJsonObject()) body = e.getAsJsonObject();
			} catch (RuntimeException ignored) {
				// not JSON: the handler reads nothing from it
			}
		}
		String reply;
		int status = 200;
		int m = path.indexOf("/m/");
		Matcher file = Pattern.compile("/m/attachment/file/([^/]+)_(\\d+)$").matcher(path);
		Matcher cover = Pattern.compile("/m/user/getBackgroundByUid/([^/]+)$").matcher(path);
		boolean isFile = file.find(), isPortrait = path.matches(".*/m/\\w+/portrait/.*");
		if (isFile || isPortrait || cover.find()) { // a post's picture or video, a portrait or an album cover, as uploaded
			Attachment a = isFile ? attachments.get(file.group(1)) : null;
			User u = isFile || isPortrait ? null : users.get(cover.group(1));
			int i = isFile ? Integer.parseInt(file.group(2)) : 0;
			byte[] data = isPortrait ? portraits.getOrDefault(path.substring(path.indexOf("/m/")), new byte[0])
					: u != null ? u.background : a != null && i < a.data.size() ? a.data.get(i) : new byte[0];
			ex.sendResponseHeaders(data.length == 0 ? 404 : 200, data.length == 0 ? -1 : data.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
			return;
		}
		if (m < 0) {
			status = 404;
			reply = "";
		} else {
			String[] parts = path.substring(m + 3).split("/", -1);
			for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
			synchronized (this) {
				JsonObject r = route(parts, body, raw);
				reply = r == null ? "" : r.toString();
				if (r == null) status = 404;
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

	/** The text parts of a multipart/form-data body as strings; file parts are counted under "files", their bytes (as ISO-8859-1 text) under "filedata". */
	static JsonObject multipart(byte[] raw, String boundary) {
		JsonObject o = new JsonObject();
		JsonArray data = new JsonArray();
		int files = 0;
		for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) continue;
			if (part.substring(0, head).contains("filename=")) {
				files++;
				data.add(part.substring(head + 4, part.length() - 2));
			} else o.addProperty(name.group(1), new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		o.addProperty("files", files);
		o.add("filedata", data);
		return o;
	}

	static boolean matches(String query, String... fields) {
		for (String f : fields) {
			if (!query.isEmpty() && f != null && f.contains(query)) return true;
		}
		return false;
	}

	/** Page (from 1) of a list. */
	static <T> List<T> page(List<T> list, String page, String size) {
		int n = Integer.parseInt(size), from = Math.min(list.size(), (Integer.parseInt(page) - 1) * n);
		return list.subList(from, Math.min(list.size(), from + n));
	}

	String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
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
		u.username = phone.isEmpty() ? "F" + (1000000000L + random.nextInt(999999999)) : phone; // "F" + 10 digits, as the app tells random accounts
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
		m.addProperty("phone", u.phone.isEmpty() ? null : u.phone); // as personal() answers it
		m.addProperty("nickname", u.nickname);
		m.addProperty("portraitUrl", u.portraitUrl);
		m.addProperty("password", u.password);
		m.addProperty("dataId", u.uid);
		m.addProperty("dataPassword", md5Upper(u.uid + u.password));
		StringBuilder people = new StringBuilder(), equipment = new StringBuilder();
		for (JsonElement e : mainList(u)) {
			StringBuilder list = s(e.getAsJsonObject(), "type").equals("EQUIPMENT") ? equipment : people;
			list.append(list.length() > 0 ? "," : "").append(s(e.getAsJsonObject(), "DeviceId"));
		}
		m.addProperty("subscribePeople", people.toString());
		m.addProperty("subscribeQquipment", equipment.toString());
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
		m.addProperty("nickname", u.nickname);
		m.addProperty("username", u.username);
		m.addProperty("phone", u.phone.isEmpty() ? null : u.phone); // JSON null: the app reads "null" as not bound
		m.addProperty("gender", u.gender);
		m.addProperty("region", u.region);
		m.addProperty("signature", u.signature);
		m.addProperty("portraitUrl", u.portraitUrl);
		m.addProperty("interest", "");
		m.addProperty("account", u.bindings.isEmpty() ? "null" : u.bindings.values().iterator().next());
		m.addProperty("thirdPartyNickName", "");
		m.addProperty("friendsNote", viewer != null && viewer.friendNotes.containsKey(u.uid) ? viewer.friendNotes.get(u.uid) : "");
		m.addProperty("friendid", u == viewer || friends(viewer, u) ? u.uid : "");
		Share sh = share(u.uid, viewer.uid, "", false);
		m.addProperty("isshare", sh == null ? "0" : sh.state.equals("AGREED") ? "1" : "2");
		String[] n = { "one", "two", "three" };
		int i = 0;
		for (Attachment a : feed(viewer, u.uid)) {
			if (i < 3 && a.files > 0) m.addProperty("videoptopicture" + n[i++], fileUrl(a, 0));
		}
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
		JsonObject o = position(new JsonObject(), c.coding);
		o.addProperty("cid", c.cid);
		o.addProperty("fid", c.cid);
		o.addProperty("id", c.cid);
		o.addProperty("uid", c.cid); // the care's own id: the care chooser and the care's screen tell cares apart by it
		o.addProperty("careName", c.careName);
		o.addProperty("genre", c.genre);
		o.addProperty("type", "EQUIPMENT");
		o.addProperty("coding", c.coding);
		o.addProperty("deviceid", c.coding);
		o.addProperty("licensePlateNumber", c.licensePlateNumber);
		o.addProperty("portraitUrl", c.portraitUrl);
		o.addProperty("creationtime", c.creationtime);
		o.addProperty("note", c.note);
		o.addProperty("isMy", "true");
		return o;
	}

	/** Adds a device's last reported position to o (zeros and no time when it has none). */
	JsonObject position(JsonObject o, String deviceId) {
		List<Point> t = tracks.get(deviceId);
		Point p = t == null || t.isEmpty() ? null : t.get(t.size() - 1);
		o.addProperty("DeviceId", deviceId);
		o.addProperty("Longitude", p == null ? "0" : String.valueOf(p.lng));
		o.addProperty("Latitude", p == null ? "0" : String.valueOf(p.lat));
		o.addProperty("Time", p == null ? "" : format("yyyy/MM/dd HH:mm:ss", p.time));
		o.addProperty("Address", p == null ? "" : p.address);
		o.addProperty("Direction", p == null ? "0" : String.valueOf(p.direction));
		o.addProperty("Speed", p == null ? "0" : String.valueOf(Math.round(p.speed)));// whole km/h, as the map screens parse it
		o.addProperty("DeviceName", p == null ? "" : p.name);
		return o;
	}

	public synchronized void addPoint(Point p) {
		List<Point> t = tracks.get(p.deviceId);
		if (t == null) tracks.put(p.deviceId, t = new ArrayList<Point>());
		Point last = t.isEmpty() ? null : t.get(t.size() - 1);
		t.add(p);
		if (positionService == null) return;
		positionService.push(p);
		// a fence of the device alarms when the point crosses it, as its alert level asks (ENTER, LEAVE, ENTERANDLEAVE)
		for (Fence f : fences.values()) {
			if (last == null || !f.deviceId.equals(p.deviceId)) continue;
			boolean in = f.contains(p);
			if (f.contains(last) != in && !f.alertLevel.equals(in ? "LEAVE" : "ENTER")) positionService.alarm(p, in ? 14 : 4);
		}
	}

	/** A friend on the map: position only when shown is true (the friend shares it). */
	JsonObject friendPos(User me, User f, boolean shown) {
		JsonObject o = position(friendItem(me, f), shown ? f.phone : "");
		o.addProperty("DeviceId", f.phone);
		o.addProperty("type", "MOBILE");
		o.addProperty("genre", "MOBILE");
		o.addProperty("nickName", f.nickname);
		o.addProperty("careName", f.nickname); // the name the map screens label a person with
		o.addProperty("isMy", "false");
		return o;
	}

	/** The share from -> to of a device ("" = from's phone); created (state "") when create is set and there is none. */
	Share share(String from, String to, String device, boolean create) {
		for (Share sh : shares.values()) {
			if (sh.fromUid.equals(from) && sh.toUid.equals(to) && sh.deviceid.equals(device)) return sh;
		}
		if (!create) return null;
		Share sh = new Share();
		sh.sid = newId();
		sh.fromUid = from;
		sh.toUid = to;
		sh.deviceid = device;
		shares.put(sh.sid, sh);
		return sh;
	}

	boolean shared(String from, String to, String device) {
		Share sh = share(from, to, device, false);
		return sh != null && sh.state.equals("AGREED");
	}

	/** What the main map shows: my cares, cares shared with me, and friends sharing their phone's position with me. */
	JsonArray mainList(User me) {
		JsonArray a = caresSeenBy(me);
		for (User f : users.values()) {
			if (f != me && shared(f.uid, me.uid, "")) a.add(friendPos(me, f, true));
		}
		return a;
	}

	/** My cares and the cares shared with me (these with isMy "false" and the share's note and sid). */
	JsonArray caresSeenBy(User me) {
		JsonArray a = new JsonArray();
		for (Care c : cares.values()) {
			Share sh = share(c.ownerUid, me.uid, c.coding, false);
			if (!c.ownerUid.equals(me.uid) && !shared(c.ownerUid, me.uid, c.coding)) continue;
			JsonObject o = careItem(c);
			if (sh != null) {
				o.addProperty("isMy", "false");
				o.addProperty("note", sh.note);
				o.addProperty("sid", sh.sid);
			}
			a.add(o);
		}
		return a;
	}

	/** A care by its cid or its coding. */
	Care care(String id) {
		if (cares.containsKey(id)) return cares.get(id);
		for (Care c : cares.values()) {
			if (c.coding.equals(id)) return c;
		}
		return null;
	}

	Message message(User from, String toUid, String type, String text) {
		Message msg = new Message();
		msg.mid = newId();
		msg.toUid = toUid;
		msg.fromUid = from.uid;
		msg.msgType = type;
		msg.text = text;
		msg.date = String.valueOf(System.currentTimeMillis());
		messages.add(msg);
		return msg;
	}

	/** Posts of uid, or (uid null) of me and my friends, newest first. */
	List<Attachment> feed(User me, String uid) {
		List<Attachment> list = new ArrayList<Attachment>();
		for (Attachment a : attachments.values()) {
			if (uid != null ? a.uid.equals(uid) : a.uid.equals(me.uid) || friends(me, users.get(a.uid))) list.add(0, a);
		}
		return list;
	}

	/** Keeps the body's base64 "portrait" to be served at url; returns url. */
	String portrait(String url, JsonObject b) {
		portraits.put(url.substring(url.indexOf("/m/")), java.util.Base64.getMimeDecoder().decode(s(b, "portrait")));
		return url;
	}

	static String fileUrl(Attachment a, int i) {
		return i < a.files ? "http://203.0.113.10/m/attachment/file/" + a.id + "_" + i : "";
	}

	JsonObject attachmentItem(Attachment a, User viewer) {
		User u = users.get(a.uid);
		JsonObject o = a.fields.deepCopy();
		String day = format("yyyy-MM-dd", a.time);
		o.addProperty("attachmentId", a.id);
		o.addProperty("id", a.id);
		o.addProperty("uid", u.uid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("note", viewer.friendNotes.getOrDefault(u.uid, ""));
		o.addProperty("phone", u.phone);
		o.addProperty("portraitUrl", u.portraitUrl);
		o.addProperty("creationtime", String.valueOf(a.time));
		o.addProperty("daytime", day);
		o.addProperty("fcreationtime", day);
		o.addProperty("time", day);
		o.addProperty("countpicture", String.valueOf(a.files));
		String[] n = { "", "one", "two", "three" };
		for (int i = 0; i < n.length; i++) {
			o.addProperty("pictureurl" + n[i], fileUrl(a, i));
			o.addProperty("originalurl" + n[i], fileUrl(a, i));
		}
		o.addProperty("url", "http://203.0.113.10/m/attachment/shareVideo/" + a.id);
		o.addProperty("praiseType", a.praises.contains(viewer.uid) ? "1" : "0");
		JsonArray praises = new JsonArray(), comments = new JsonArray();
		for (String uid : a.praises) {
			JsonObject x = friendItem(viewer, users.get(uid));
			x.addProperty("id", a.id + "-" + uid);
			x.addProperty("praise", "1");
			x.addProperty("attachmentid", a.id);
			praises.add(x);
		}
		for (String[] c : a.comments) {
			User cu = users.get(c[1]);
			JsonObject x = new JsonObject();
			x.addProperty("id", c[0]);
			x.addProperty("cid", c[0]);
			x.addProperty("attachmentid", a.id);
			x.addProperty("comid", cu.uid);
			x.addProperty("cnickname", cu.nickname);
			x.addProperty("cnote", viewer.friendNotes.getOrDefault(cu.uid, ""));
			x.addProperty("cportraitUrl", cu.portraitUrl);
			x.addProperty("comment", c[2]);
			x.addProperty("creationtime", c[3]);
			x.addProperty("uid", cu.uid);
			x.addProperty("nickname", cu.nickname);
			x.addProperty("portraitUrl", cu.portraitUrl);
			comments.add(x);
		}
		o.add("listPraise", praises);
		o.add("listComment", comments);
		return o;
	}

	/** The open way bill of a car (by cid), or null. */
	JsonObject openBill(String cid) {
		for (JsonObject bill : bills) {
			if (s(bill, "carid").equals(cid) && s(bill, "state").equals("OPEN")) return bill;
		}
		return null;
	}

	/** Group members from the app's affiliations JSON [{uid, sourceType, nickName}]: added, or removed when add is false. */
	void changeMembers(Group g, String affiliations, boolean add) {
		for (JsonElement e : JsonParser.parseString(affiliations).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Care c = s(o, "sourceType").equals("0") ? null : care(s(o, "uid"));
			String id = c == null ? s(o, "uid") : c.coding;
			if (!add) {
				g.members.remove(id);
				continue;
			}
			Member m = new Member();
			m.sourceType = s(o, "sourceType");
			m.nickName = s(o, "nickName");
			g.members.put(id, m);
		}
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
		case "user/modifyTraState": {
			User me = byToken(arg(p, 2));
			if (me == null) return fail("SESSION_001");
			me.traState = arg(p, 3);
			return ok("修改成功");
		}
		case "user/savePersonal": {
			User u = byToken(s(b, "token"));
			if (u == null) return fail("SESSION_001");
			// an empty value leaves the field as it is (MyInformation's gender save sends signature "")
			for (String key : new String[] { "nickname", "region", "signature", "gender" }) {
				if (!s(b, key).isEmpty()) {
					String v = s(b, key);
					if (key.equals("nickname")) u.nickname = v;
					else if (key.equals("region")) u.region = v;
					else if (key.equals("signature")) u.signature = v;
					else u.gender = v;
				}
			}
			if (b.has("portrait")) {
				u.portraitUrl = portrait("http://203.0.113.10/m/user/portrait/" + u.uid + "/" + newId(), b);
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
			u.background = java.util.Base64.getMimeDecoder().decode(s(b, "backgroundurl"));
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
					// 1 friends, 2 my request waits, 3 he asked me, 0 none; isshare as in personal()
					o.addProperty("isfriend", friends(me, u) ? "1" : me.friendNotes.containsKey(u.uid) ? "2" : u.friendNotes.containsKey(me.uid) ? "3" : "0");
					Share sh = share(u.uid, me.uid, "", false);
					o.addProperty("isshare", sh == null ? "0" : sh.state.equals("AGREED") ? "1" : "2");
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
			message(me, f.uid, "FRIENDS", me.nickname + "请求添加您为好友");
			return ok("已发送请求");
		}
		case "friends/update": {
			User me = byToken(arg(p, 2));
			if (me == null) return fail("SESSION_001");
			for (Message msg : messages) {
				if (msg.mid.equals(arg(p, 3)) && msg.toUid.equals(me.uid)) {
					msg.flag = arg(p, 4);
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
			JsonArray a = caresSeenBy(me);
			for (JsonElement e : a) {
				JsonObject o = e.getAsJsonObject();
				Care c = cares.get(s(o, "cid"));
				User owner = users.get(c.ownerUid);
				Share sh = shares.get(s(o, "sid"));
				o.addProperty("terminalNumber", c.coding);
				o.addProperty("nickname", owner.nickname);
				o.addProperty("phone", owner.phone);
				o.addProperty("username", owner.username);
				o.addProperty("sid", sh == null ? "" : sh.sid);
				o.addProperty("state", sh == null ? "" : sh.state);
				o.addProperty("token", me.token);
				for (String k : new String[] { "time", "address", "latitude", "longitude" }) o.addProperty(k, s(o, k.substring(0, 1).toUpperCase() + k.substring(1)));
				for (String k : new String[] { "startNum", "endNum", "query" }) o.addProperty(k, s(b, k));
				// getAddressCare reads every key with getString; the replacement keeps nothing for these
				for (String k : "dataStatue,dataId,serviceStart,serviceStop,portrait,portraitVersion,equipmentId,scope,startService,stopService".split(",")) o.addProperty(k, "");
			}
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
			// the speed and the voice are saved one at a time, the other sent as "" (MyCareInformation)
			if (!s(b, "speedstate").isEmpty()) c.speedstate = s(b, "speedstate");
			if (!s(b, "soundstate").isEmpty()) c.soundstate = s(b, "soundstate");
			if (b.has("portrait")) {
				c.portraitUrl = portrait("http://203.0.113.10/m/care/portrait/" + c.cid + "/" + newId(), b);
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
			if (c == null) return fail("关心对象不存在");
			JsonObject o = careItem(c);
			o.addProperty("speedstate", c.speedstate);
			o.addProperty("soundstate", c.soundstate);
			try {
				o.addProperty("serviceStart", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.creationtime).getTime()));
			} catch (ParseException e) {
				o.addProperty("serviceStart", "");
			}
			return ok(o);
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
			// the same list; the map's list marks what I show with seltag "Y" (else null), positiona marks "Y" or "N"
			JsonArray a = mainList(me);
			for (JsonElement e : a) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty("id", s(o, "fid"));
				o.addProperty("seltag", !"N".equals(me.seltags.get(s(o, "fid"))) ? "Y" : op.equals("positiona") ? "N" : null);
			}
			return a.size() == 0 ? ok("null") : ok(a);
		}
		case "care/peoplesubscribe":
		case "care/carsubscribe": {
			User me = byToken(arg(p, 2));
			Care c = cares.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			if (c == null) return fail("关心对象不存在");
			JsonObject o = careItem(c);
			o.addProperty("hastrajectory", String.valueOf(tracks.containsKey(c.coding)));
			o.addProperty("hasfence", String.valueOf(fences.containsKey(c.coding + "/EQUIPMENT")));
			o.addProperty("ismycare", String.valueOf(c.ownerUid.equals(me.uid)));
			return ok(o);
		}
		case "care/friends": {
			User me = byToken(arg(p, 2));
			User f = users.get(arg(p, 3));
			if (me == null) return fail("SESSION_001");
			if (f == null) return fail("用户不存在");
			JsonObject o = position(new JsonObject(), f.phone);
			o.addProperty("ftrastate", f.traState);
			o.addProperty("hastrajectory", String.valueOf(tracks.containsKey(f.phone) && (f == me || f.traState.equals("1"))));
			o.addProperty("hasfence", String.valueOf(fences.containsKey(f.phone + "/MOBILE")));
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
			return signedIn(p, b);
		}
	}

	/** The rest of the API: each call carries the token in the body ("token", or "id" for positionado) or as the path's third part. */
	JsonObject signedIn(String[] p, JsonObject b) {
		String area = arg(p, 0), op = arg(p, 1);
		User me = byToken(b.has("token") ? s(b, "token") : b.has("id") ? s(b, "id") : arg(p, 2));
		if (me == null) return fail("SESSION_001");
		Group g = groups.get(b.has("gid") ? s(b, "gid") : arg(p, 3));
		Member mine = g == null ? null : g.members.get(me.uid);
		Attachment at = attachments.get(b.has("attachmentid") ? s(b, "attachmentid") : arg(p, 3));
		switch (area + "/" + op) {
		case "friends/getFlagByPhone": {
			User f = byPhone(arg(p, 3));
			JsonObject m = new JsonObject();
			m.addProperty("flag", f == null ? "0" : friends(me, f) ? "2" : me.friendNotes.containsKey(f.uid) ? "3" : "1");
			m.addProperty("fid", f == null ? "" : f.uid);
			return ok(m);
		}
		case "friends/invitation":
		case "friends/invitationNew":
			invitations.add(me.uid + " " + arg(p, 3));
			System.out.println("backend SMS to " + arg(p, 3) + ": " + me.nickname + " invites you");
			return ok("邀请已发送");
		case "friends/getCareShareFriends": {
			Care c = cares.get(s(b, "cid"));
			String device = c == null ? "" : c.coding;
			JsonArray a = new JsonArray();
			for (User f : users.values()) {
				if (f == me || !friends(me, f)) continue;
				Share sh = share(me.uid, f.uid, device, false);
				JsonObject o = friendItem(me, f);
				o.addProperty("type", c == null ? "MOBILE" : "EQUIPMENT");
				o.addProperty("isshare", sh != null && sh.state.equals("AGREED") ? "0" : "1");
				o.addProperty("state", sh == null ? "" : sh.state);
				o.addProperty("sid", sh == null ? "" : sh.sid);
				a.add(o);
			}
			for (Group gr : groups.values()) {
				Member m = gr.members.get(me.uid);
				if (m == null) continue;
				JsonObject o = new JsonObject();
				o.addProperty("fid", gr.gid);
				o.addProperty("nickname", gr.gname);
				o.addProperty("note", "");
				o.addProperty("portraitUrl", gr.portraitUrl);
				o.addProperty("isgroup", "true");
				o.addProperty("isshare", m.locationState.equals("0") ? "0" : "1");
				o.addProperty("state", "");
				a.add(o);
			}
			return ok(a);
		}
		case "share/add": {
			String device = s(b, "deviceid");
			User to = users.get(s(b, "toUid"));
			if (to == null) return fail("用户不存在");
			share(me.uid, to.uid, device.equals(me.uid) || device.equals(me.phone) ? "" : device, true).state = "AGREED";
			return ok("分享成功");
		}
		case "share/deleteShare": {
			Share sh = shares.get(s(b, "sid"));
			if (sh == null || !sh.fromUid.equals(me.uid) && !sh.toUid.equals(me.uid)) return fail("分享不存在");
			shares.remove(sh.sid);
			return ok("已取消分享");
		}
		case "share/requestShareMobile": {
			User f = users.get(arg(p, 3));
			if (f == null || f == me) return fail("用户不存在");
			Share sh = share(f.uid, me.uid, "", true);
			if (sh.state.equals("AGREED")) return ok("已分享");
			sh.state = "WAITING";
			message(me, f.uid, "SHARE", me.nickname + "请求查看您的位置");
			return ok("请求已发出");
		}
		case "share/handleShareMobile":
			for (Message msg : messages) {
				if (msg.mid.equals(arg(p, 3)) && msg.toUid.equals(me.uid) && msg.msgType.equals("SHARE")) {
					msg.flag = arg(p, 4);
					share(me.uid, msg.fromUid, "", true).state = "AGREED";
					return ok("已同意");
				}
			}
			return fail("消息不存在");
		case "share/updateShareNote": {
			Share sh = shares.get(s(b, "sid"));
			if (sh == null || !sh.toUid.equals(me.uid)) return fail("分享不存在");
			sh.note = s(b, "note");
			return ok("修改成功");
		}
		case "sharetrajectory/shareTrajectoryNew": {
			if (!users.containsKey(s(b, "fid"))) return fail("用户不存在");
			JsonObject t = b.deepCopy();
			t.remove("token");
			t.addProperty("shareTrajectoryId", newId());
			t.addProperty("fromUid", me.uid);
			traceShares.add(t);
			message(me, s(b, "fid"), "SHARETRA", me.nickname + "给您分享了轨迹");
			return ok("分享成功");
		}
		case "sharetrajectory/getShareTrajectoryByUid": {
			Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
			for (JsonObject t : traceShares) {
				if (!s(t, "fromUid").equals(arg(p, 3)) || !s(t, "fid").equals(me.uid)) continue;
				String[] start = s(t, "startDate").split("T"), end = s(t, "endDate").split("T");
				JsonObject day = days.get(start[0]);
				if (day == null) {
					days.put(start[0], day = new JsonObject());
					day.addProperty("startdate", start[0]);
					day.add("list", new JsonArray());
				}
				JsonObject item = new JsonObject();
				item.addProperty("stime", arg(start, 1));
				item.addProperty("etime", arg(end, 1));
				item.addProperty("shareTrajectoryId", s(t, "shareTrajectoryId"));
				day.getAsJsonArray("list").add(item);
				day.addProperty("count", day.getAsJsonArray("list").size());
			}
			JsonArray a = new JsonArray();
			for (JsonObject day : days.values()) a.add(day);
			return ok(a);
		}
		case "care/myCaresAndFriendSearch": {
			String q = s(b, "query");
			JsonArray a = new JsonArray();
			for (Care c : caresOf(me, null)) {
				if (!matches(q, c.careName, c.coding, c.licensePlateNumber)) continue;
				JsonObject o = careItem(c);
				o.addProperty("iscare", "true");
				o.addProperty("isshare", "0");
				a.add(o);
			}
			for (User f : users.values()) {
				if (f == me || !matches(q, f.nickname, f.phone, f.username, me.friendNotes.get(f.uid))) continue;
				Share sh = share(f.uid, me.uid, "", false);
				JsonObject o = friendPos(me, f, shared(f.uid, me.uid, ""));
				o.addProperty("friendid", friends(me, f) ? f.uid : "");
				o.addProperty("iscare", "false");
				o.addProperty("isshare", shared(f.uid, me.uid, "") ? "0" : "1");
				o.addProperty("state", sh != null && sh.state.equals("WAITING") ? "WAITING" : "");
				o.addProperty("mfstate", me.friendNotes.containsKey(f.uid) && !friends(me, f) ? "WAITING" : "");
				a.add(o);
			}
			return a.size() == 0 ? ok("null") : ok(a);
		}
		case "care/trajectory": {
			long from, to;
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				from = f.parse(arg(p, 5)).getTime();
				to = f.parse(arg(p, 6)).getTime();
			} catch (ParseException e) {
				return fail("时间格式错误");
			}
			JsonArray a = new JsonArray();
			for (Point pt : tracks.getOrDefault(arg(p, 3), new ArrayList<Point>())) {
				if (pt.time < from || pt.time > to) continue;
				JsonObject o = new JsonObject();
				o.addProperty("Latitude", pt.lat);
				o.addProperty("Longitude", pt.lng);
				o.addProperty("Speed", pt.speed);
				o.addProperty("Time", pt.time);
				o.addProperty("Address", pt.address);
				o.addProperty("DeviceName", pt.name);
				a.add(o);
			}
			JsonObject m = new JsonObject();
			m.add("ByteHisData", a);
			return ok(m);
		}
		case "care/getLoginAndGetAllAuthorizeCars": {
			// the platform account is another user: its cars are shared with me
			User owner = byPhone(arg(p, 3));
			if (owner == null || !owner.password.equals(md5Upper(arg(p, 4)))) return fail("账号或密码错误");
			List<Care> cars = caresOf(owner, "CAR");
			for (Care c : cars) share(owner.uid, me.uid, c.coding, true).state = "AGREED";
			JsonObject m = new JsonObject();
			m.addProperty("uid", owner.uid);
			m.addProperty("count", String.valueOf(cars.size()));
			return ok(m);
		}
		case "care/readBill": {
			Care car = null;
			for (Care c : cares.values()) {
				if (c.licensePlateNumber.equals(arg(p, 3)) && (c.ownerUid.equals(me.uid) || shared(c.ownerUid, me.uid, c.coding))) car = c;
			}
			if (car == null) return fail("未找到该车辆");
			// the crew: the owner and everyone the car is shared with; the caller's phone is the driver
			List<User> crew = new ArrayList<User>();
			crew.add(users.get(car.ownerUid));
			for (Share sh : shares.values()) {
				if (sh.deviceid.equals(car.coding) && sh.state.equals("AGREED")) crew.add(users.get(sh.toUid));
			}
			JsonObject bill = openBill(car.cid);
			JsonArray a = new JsonArray();
			for (User u : crew) {
				JsonObject o = new JsonObject();
				o.addProperty("id", bill == null ? "0" : s(bill, "id"));
				o.addProperty("deviceID", car.coding);
				o.addProperty("number", car.cid);
				o.addProperty("name", u.nickname);
				o.addProperty("personID", u.uid);
				o.addProperty("persontype", u.phone.equals(arg(p, 4)) ? "1" : "2");
				o.addProperty("goods", bill == null ? "" : s(bill, "goods"));
				o.addProperty("tons", bill == null ? "" : s(bill, "tons"));
				a.add(o);
			}
			return ok(a);
		}
		case "care/saveBill":
		case "care/stopOper": {
			JsonObject bill = openBill(s(b, "carid"));
			if (bill == null && op.equals("saveBill")) {
				if (!cares.containsKey(s(b, "carid"))) return fail("未找到该车辆");
				bill = b.deepCopy();
				bill.remove("token");
				bill.addProperty("id", newId());
				bill.addProperty("state", "OPEN");
				bills.add(bill);
				return ok("开始运送");
			}
			if (bill == null) return fail("没有进行中的运单");
			bill.addProperty("state", op.equals("saveBill") ? "ARRIVED" : "STOPPED");
			bill.addProperty("endaddress", s(b, "geoaddress"));
			return ok(op.equals("saveBill") ? "已到达" : "已终止运送");
		}
		case "careandshare/positionado":
			for (JsonElement e : b.getAsJsonArray("lcas")) me.seltags.put(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "seltag"));
			return ok("保存成功");
		case "groupchat/getFriendsAndDevice": {
			JsonArray a = new JsonArray();
			for (User f : users.values()) {
				if (f != me && friends(me, f)) a.add(friendItem(me, f));
			}
			for (Care c : caresOf(me, null)) {
				JsonObject o = careItem(c);
				o.addProperty("sourceType", c.genre.equals("CAR") ? "2" : "1");
				o.addProperty("careName", c.careName.isEmpty() ? c.coding : c.careName);
				a.add(o);
			}
			return ok(a);
		}
		case "groupchat/creategroupnew": {
			g = new Group();
			g.gid = newId();
			g.gname = s(b, "gname");
			g.owner = me.uid;
			g.descscription = s(b, "descscription");
			g.portraitUrl = portrait("http://203.0.113.10/m/groupchat/portrait/" + g.gid, b);
			changeMembers(g, s(b, "affiliations"), true);
			groups.put(g.gid, g);
			JsonObject m = new JsonObject();
			m.addProperty("gid", g.gid);
			m.addProperty("portraitUrl", g.portraitUrl);
			return ok(m);
		}
		case "groupchat/getgrouplist": {
			JsonArray a = new JsonArray();
			for (Group gr : groups.values()) {
				if (!gr.members.containsKey(me.uid)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("gid", gr.gid);
				o.addProperty("gname", gr.gname);
				o.addProperty("portraitUrl", gr.portraitUrl);
				o.addProperty("memberCount", String.valueOf(gr.members.size()));
				a.add(o);
			}
			return ok(a);
		}
		case "groupchat/getgroupmember": {
			if (mine == null) return fail("群组不存在");
			JsonObject m = new JsonObject();
			m.addProperty("gid", g.gid);
			m.addProperty("gname", g.gname);
			m.addProperty("owner", g.owner);
			m.addProperty("descscription", g.descscription);
			m.addProperty("desUpdateTime", g.desUpdateTime);
			m.addProperty("locationState", mine.locationState);
			JsonArray a = new JsonArray();
			for (Map.Entry<String, Member> e : g.members.entrySet()) {
				Care c = e.getValue().sourceType.equals("0") ? null : care(e.getKey());
				User u = users.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("uid", e.getKey());
				o.addProperty("nickName", e.getValue().nickName);
				// the app names a device member by its note: the device's name unless one was set
				o.addProperty("note", c != null && e.getValue().note.isEmpty() ? (c.careName.isEmpty() ? c.coding : c.careName) : e.getValue().note);
				o.addProperty("sourceType", e.getValue().sourceType);
				o.addProperty("portraitUrl", c != null ? c.portraitUrl : u != null ? u.portraitUrl : "");
				a.add(o);
			}
			m.add("affiliations", a);
			return ok(m);
		}
		case "groupchat/changegroupmembernew":
			if (mine == null) return fail("群组不存在");
			changeMembers(g, s(b, "affiliations"), s(b, "changeType").equals("0"));
			return ok("修改成功");
		case "groupchat/dissolvegroupnew":
			if (mine == null || !g.owner.equals(me.uid)) return fail("只有群主可以解散群");
			groups.remove(g.gid);
			return ok("已解散");
		case "groupchat/changememberinfo":
			if (mine == null) return fail("群组不存在");
			mine.locationState = s(b, "locationState");
			return ok("修改成功");
		case "groupchat/changedec": {
			if (mine == null) return fail("群组不存在");
			g.descscription = URLDecoder.decode(s(b, "descscription"), StandardCharsets.UTF_8);
			g.desUpdateTime = now();
			JsonObject m = new JsonObject();
			m.addProperty("desUpdateTime", g.desUpdateTime);
			return ok(m);
		}
		case "groupchat/changemembernote":
			if (mine == null) return fail("群组不存在");
			mine.note = URLDecoder.decode(s(b, "note"), StandardCharsets.UTF_8);
			return ok("修改成功");
		case "groupchat/changegname":
			if (mine == null) return fail("群组不存在");
			g.gname = arg(p, 4);
			return ok("修改成功");
		case "groupchat/subscribelocation": {
			if (mine == null) return fail("群组不存在");
			JsonArray a = new JsonArray();
			for (Map.Entry<String, Member> e : g.members.entrySet()) {
				Care c = e.getValue().sourceType.equals("0") ? null : care(e.getKey());
				User u = users.get(e.getKey());
				if (!e.getValue().locationState.equals("0") || u == me) continue;
				if (c != null) a.add(careItem(c));
				else if (u != null) {
					JsonObject o = friendPos(me, u, true);
					o.addProperty("cid", u.uid); // the map keeps one marker per cid
					a.add(o);
				}
			}
			return a.size() == 0 ? ok("null") : ok(a);
		}
		case "attachment/uploadVideos": {
			at = new Attachment();
			at.id = newId();
			at.uid = me.uid;
			at.time = System.currentTimeMillis();
			at.files = b.get("files").getAsInt();
			at.fields = b.deepCopy();
			at.fields.remove("token");
			at.fields.remove("files");
			for (JsonElement e : at.fields.remove("filedata").getAsJsonArray()) at.data.add(e.getAsString().getBytes(StandardCharsets.ISO_8859_1));
			attachments.put(at.id, at);
			return ok("上传成功");
		}
		case "attachment/getAllAttachments":
		case "attachment/getAttachmentByUidAndPage": {
			boolean all = op.equals("getAllAttachments");
			Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
			JsonArray a = new JsonArray();
			for (Attachment x : page(feed(me, all ? null : arg(p, 3)), arg(p, all ? 3 : 4), arg(p, all ? 4 : 5))) {
				JsonObject o = attachmentItem(x, me);
				if (all) a.add(o);
				else {
					if (!days.containsKey(s(o, "time"))) days.put(s(o, "time"), new JsonArray());
					days.get(s(o, "time")).add(o);
				}
			}
			for (Map.Entry<String, JsonArray> e : days.entrySet()) {
				JsonObject day = new JsonObject();
				day.addProperty("time", e.getKey());
				day.add("data", e.getValue());
				a.add(day);
			}
			return ok(a);
		}
		case "attachment/getAllAttachmentByUidAndDate": {
			JsonArray a = new JsonArray();
			for (Attachment x : feed(me, arg(p, 3))) {
				JsonObject o = attachmentItem(x, me);
				if (!s(o, "daytime").equals(arg(p, 4))) continue;
				for (int i = 0; i < Math.max(1, x.files); i++) {
					JsonObject one = o.deepCopy();
					one.addProperty("pictureurl", fileUrl(x, i));
					one.addProperty("originalurl", fileUrl(x, i));
					a.add(one);
				}
			}
			return ok(a);
		}
		case "attachment/getAttachmentByAttid":
			return at == null ? fail("内容不存在") : ok(attachmentItem(at, me));
		case "attachment/delete":
			if (at == null || !at.uid.equals(me.uid)) return fail("内容不存在");
			attachments.remove(at.id);
			return ok("删除成功");
		case "praise/modifyPraise":
			if (at == null) return fail("内容不存在");
			if (s(b, "praiseType").equals("1")) at.praises.add(me.uid);
			else at.praises.remove(me.uid);
			return ok("操作成功");
		case "comment/addComment":
			if (at == null) return fail("内容不存在");
			at.comments.add(new String[] { newId(), me.uid, s(b, "comment"), String.valueOf(System.currentTimeMillis()) });
			return ok("评论成功");
		case "other/getProvincial":
		case "other/getCity": {
			JsonArray a = new JsonArray();
			for (String[] r : REGIONS) {
				for (int i = 2; op.equals("getCity") && r[0].equals(arg(p, 3)) && i < r.length; i++) {
					JsonObject o = new JsonObject();
					o.addProperty("cityID", r[0] + String.format("%02d", i - 1));
					o.addProperty("cityName", r[i]);
					a.add(o);
				}
				if (op.equals("getCity")) continue;
				JsonObject o = new JsonObject();
				o.addProperty("provincialID", r[0]);
				o.addProperty("provincialName", r[1]);
				a.add(o);
			}
			return ok(a);
		}
		default:
			return fail("系统未知异常");
		}
	}
}

