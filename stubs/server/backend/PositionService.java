/*
 * Backend replacement, TCP side (not part of the app): a SOCKS 5 proxy on 127.0.0.1 that accepts the app's CONNECT to
 * the position service (the app's socket goes through socksProxyHost/socksProxyPort) and itself serves the position
 * protocol on that connection, chosen by the requested port: 11908 is the business link (login 0x01 checked against the
 * account, logoff 0x02, subscribe 0x03 once logged in, speed/volume 0x33 kept on the care), 12908 the upload link
 * (0x1201). Frames are "GP"/"MB" + length + a 26-byte body header + parameters, big-endian. Uploaded positions go to
 * Backend.tracks and are pushed (c001) to the business links that subscribed to the device (so do positions a test adds
 * with Backend.addPoint), and so are fence alarms (c002). A CONNECT to port 443 is passed on to WeChatApi's TLS port, one
 * to any other port (an HTTP client that follows only socksProxyHost, such as Apache's DefaultHttpClient) to Backend's
 * HTTP side.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PositionService {

	private static final Charset GBK = Charset.forName("GBK");
	private final Backend backend;
	private final Random random = new Random();
	private ServerSocket server;
	/** Business links that subscribed: the device ids they asked for. */
	private final List<Link> links = new CopyOnWriteArrayList<Link>();

	private static class Link {
		final DataOutputStream out;
		byte[] session;
		Set<String> ids;

		Link(DataOutputStream out) {
			this.out = out;
		}
	}

	public PositionService(Backend backend) {
		this.backend = backend;
	}

	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s), "position-connection");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "position-accept");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	private void serve(Socket s) {
		Link link = null;
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			link = new Link(out);
			int port = socksHandshake(in, out);
			if (port != 11908 && port != 12908) {
				relay(in, out, port == 443 ? backend.weChatApi.port() : backend.httpPort());
				return;
			}
			System.out.println("backend position connection to port " + port);
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] body = new byte[(head[2] & 0xff) << 8 | head[3] & 0xff];
				in.readFully(body);
				ByteBuffer bb = ByteBuffer.wrap(body);
				bb.getShort();
				byte[] session = new byte[16];
				bb.get(session);
				int command = bb.getShort() & 0xffff;
				byte[] params = new byte[bb.getInt()];
				in.readFully(params);
				send(out, answer(command, session, params, link));
			}
		} catch (IOException e) {
			// the client closed the link
		} finally {
			links.remove(link);
		}
	}

	private void relay(InputStream in, OutputStream out, int port) throws IOException {
		try (Socket http = new Socket(Proxy.NO_PROXY)) {
			http.connect(new InetSocketAddress("127.0.0.1", port));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(http.getOutputStream());
					http.shutdownOutput();
				} catch (IOException ignored) {
					// either side closed
				}
			}, "position-relay");
			up.setDaemon(true);
			up.start();
			http.getInputStream().transferTo(out);
		}
	}

	private static void send(DataOutputStream out, byte[] data) throws IOException {
		if (data == null) return;
		synchronized (out) {
			out.write(data);
			out.flush();
		}
	}

	/** SOCKS 5 CONNECT (no authentication); answers success and returns the requested port. */
	private int socksHandshake(DataInputStream in, DataOutputStream out) throws IOException {
		in.readUnsignedByte();
		int methods = in.readUnsignedByte();
		in.readFully(new byte[methods]);
		// Method 0 (no authentication) is chosen even when the client did not offer it, where a
		// SOCKS 5 server answers 0xFF so the client gives up.
		out.write(new byte[] { 5, 0 });
		// Version, command and reserved byte are read but never checked, so every request, BIND
		// and UDP ASSOCIATE included, gets a success reply, where a SOCKS 5 server answers a
		// command it does not support with an error.
		in.readUnsignedByte();
		in.readUnsignedByte();
		in.readUnsignedByte();
		int type = in.readUnsignedByte();
		if (type == 1) in.readFully(new byte[4]);
		else if (type == 4) in.readFully(new byte[16]);
		else in.readFully(new byte[in.readUnsignedByte()]);
		int port = in.readUnsignedShort();
		out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
		out.flush();
		return port;
	}

	private byte[] answer(int command, byte[] session, byte[] params, Link link) {
		switch (command) {
		case 0x0001: {
			// params dataId, username, dataPassword, ...: the account's uid and the password session() hands out for it
			List<byte[]> login = params(params);
			Backend.User u;
			synchronized (backend) {
				u = backend.users.get(new String(login.get(0), GBK));
			}
			if (u == null || !new String(login.get(2), GBK).equals(Backend.md5Upper(u.uid + u.password))) {
				return frame("GP", 0x8001, new byte[16], result(1, "登录失败"));
			}
			link.session = new byte[16];
			random.nextBytes(link.session);
			return frame("GP", 0x8001, link.session, result(0, "登录成功"));
		}
		case 0x0002:
			return frame("GP", 0x8002, session, result(0, "注销成功"));
		case 0x0003:
			if (link.session == null) return frame("GP", 0x8003, session, result(1, "未登录"));
			link.ids = new HashSet<String>(Arrays.asList(new String(params(params).get(1), GBK).split(",")));
			links.remove(link);
			links.add(link);
			return frame("GP", 0x8003, session, result(0, "订阅成功"));
		case 0x0004:
			return frame("GP", 0x8004, session, new byte[0]);
		case 0x0033: { // params: the device's coding, "D001" speed limit or "D002" volume, the value
			List<byte[]> set = params(params);
			synchronized (backend) {
				Backend.Care c = backend.care(new String(set.get(0), GBK));
				if (link.session == null || c == null) return frame("GP", 0x8033, session, result(1, "设置失败"));
				if (new String(set.get(1), GBK).equals("D001")) c.speedstate = new String(set.get(2), GBK);
				else c.soundstate = new String(set.get(2), GBK);
			}
			return frame("GP", 0x8033, session, result(0, "设置成功"));
		}
		case 0x1201:
			storeUpload(params);
			return frame("MB", 0x1202, session, result(0, "上报成功"));
		default:
			return null;
		}
	}

	/** A frame's parameters: each is length (int, counting its 7-byte header), logo (short), type (byte), value. */
	private static List<byte[]> params(byte[] data) {
		List<byte[]> list = new ArrayList<byte[]>();
		ByteBuffer bb = ByteBuffer.wrap(data);
		while (bb.remaining() >= 7) {
			byte[] value = new byte[bb.getInt() - 7];
			bb.getShort();
			bb.get();
			bb.get(value);
			list.add(value);
		}
		return list;
	}

	/** Upload: param 0 is an int, param 1 the record deviceId(64) equipName(40) company(40) lng(4) lat(4) speed(4) time(6) direction(1). */
	private void storeUpload(byte[] params) {
		byte[] record = params(params).get(1);
		ByteBuffer r = ByteBuffer.wrap(record, 144, 12);
		Backend.Point p = new Backend.Point();
		p.deviceId = new String(record, 0, 64, GBK).trim();
		p.name = new String(record, 64, 40, GBK).trim();
		p.lng = r.getInt() / 1e6;
		p.lat = r.getInt() / 1e6;
		p.speed = r.getFloat();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + record[156], record[157] - 1, record[158], record[159], record[160], record[161]);
		p.time = c.getTimeInMillis();
		p.direction = record[162];
		// the upload carries no address: the one the geocoder stand-in gives for the point
		p.address = String.format(Locale.US, "纬%.2f经%.2f市纬%.4f经%.4f路", p.lat, p.lng, p.lat, p.lng);
		System.out.println("backend position of " + p.deviceId + ": " + p.lat + "," + p.lng + " at " + c.getTime());
		backend.addPoint(p);
	}

	/** c001 push of a new position to the business links that subscribed to its device: param 0 = record count (int),
	 * then each record as a 977-byte param holding a PositionPack (general 339 + extension 634 bytes) cut to fit, as
	 * MessageManager reads it. */
	void push(Backend.Point p) {
		push(p, 0xc001, 977, 0, 0, 0);
	}

	/** c002 push of a fence alarm at position p (category 2, state 14 into / 4 out of the fence): one 1029-byte param
	 * holding an AlarmDataPack (48-byte data id, then the position's general and extension packs) cut to fit. */
	void alarm(Backend.Point p, int state) {
		push(p, 0xc002, 1029, 48, 2, state);
	}

	private void push(Backend.Point p, int command, int size, int idLength, int category, int state) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(p.time);
		ByteBuffer push = ByteBuffer.allocate(11 + size);
		push.putInt(11).putShort((short) 0).put((byte) 6).putInt(1);
		push.putInt(size).putShort((short) 1).put((byte) 8).put(Arrays.copyOf(p.deviceId.getBytes(GBK), idLength));
		push.put(Arrays.copyOf(p.deviceId.getBytes(GBK), 64)).put(Arrays.copyOf(p.name.getBytes(GBK), 128)).put(new byte[128]);
		push.putInt((int) Math.round(p.lng * 1e6)).putInt((int) Math.round(p.lat * 1e6)).putFloat(p.speed);
		push.put(new byte[] { (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DATE),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), (byte) p.direction });
		push.put(new byte[24]).put((byte) category).put((byte) state).put(new byte[8]);
		push.put(Arrays.copyOf(p.address.getBytes(GBK), push.remaining()));
		for (Link l : links) {
			try {
				if (l.ids.contains(p.deviceId)) send(l.out, frame("GP", command, l.session, push.array()));
			} catch (IOException e) {
				links.remove(l);
			}
		}
	}

	/** A reply's parameters: 0 = result code (type 6, int), 1 = message (type 1, GBK text). */
	private static byte[] result(int code, String message) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		try {
			d.writeInt(11);
			d.writeShort(0);
			d.writeByte(6);
			d.writeInt(code);
			byte[] text = message.getBytes(GBK);
			d.writeInt(text.length + 7);
			d.writeShort(1);
			d.writeByte(1);
			d.write(text);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return buf.toByteArray();
	}

	private static byte[] frame(String check, int command, byte[] session, byte[] params) {
		ByteBuffer bb = ByteBuffer.allocate(30 + params.length);
		bb.put(check.getBytes(GBK));
		bb.putShort((short) 26);
		bb.putShort((short) 0x0011);
		bb.put(session);
		bb.putShort((short) command);
		bb.putInt(params.length);
		bb.putShort((short) 0);
		bb.put(params);
		return bb.array();
	}
}
