/*
 * Backend replacement, TCP side (not part of the app): a SOCKS proxy on 127.0.0.1 that accepts the app's CONNECT to
 * the position service (the app's socket goes through socksProxyHost/socksProxyPort) and itself serves the position
 * protocol on that connection, chosen by the requested port: 11908 is the business link (login 0x01, logoff 0x02,
 * subscribe 0x03, speed/volume 0x33), 12908 the upload link (0x1201). Frames are "GP"/"MB" + length + a 26-byte body
 * header + parameters, big-endian; uploaded positions are kept in Backend.positions.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Random;

public class PositionService {

	private static final Charset GBK = Charset.forName("GBK");
	private final Backend backend;
	private final Random random = new Random();
	private ServerSocket server;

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
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			int port = socksHandshake(in, out);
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
				byte[] reply = answer(command, session, params);
				if (reply != null) {
					synchronized (out) {
						out.write(reply);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// the client closed the link
		}
	}

	/** SOCKS 5 (no authentication) or SOCKS 4 CONNECT; answers success and returns the requested port. */
	private int socksHandshake(DataInputStream in, DataOutputStream out) throws IOException {
		int version = in.readUnsignedByte();
		if (version == 4) {
			in.readUnsignedByte();
			int port = in.readUnsignedShort();
			in.readInt();
			while (in.readUnsignedByte() != 0) {
				// user id
			}
			out.write(new byte[] { 0, 0x5a, 0, 0, 0, 0, 0, 0 });
			return port;
		}
		int methods = in.readUnsignedByte();
		in.readFully(new byte[methods]);
		out.write(new byte[] { 5, 0 });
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

	private byte[] answer(int command, byte[] session, byte[] params) {
		switch (command) {
		case 0x0001: {
			byte[] newSession = new byte[16];
			random.nextBytes(newSession);
			return frame("GP", 0x8001, newSession, result(0, "登录成功"));
		}
		case 0x0002:
			return frame("GP", 0x8002, session, result(0, "注销成功"));
		case 0x0003:
			return frame("GP", 0x8003, session, result(0, "订阅成功"));
		case 0x0004:
			return frame("GP", 0x8004, session, new byte[0]);
		case 0x0033:
			return frame("GP", 0x8033, session, result(0, "设置成功"));
		case 0x1201:
			storeUpload(params);
			return frame("MB", 0x1202, session, result(0, "上报成功"));
		default:
			return null;
		}
	}

	/** Upload: param 0 is an int, param 1 the record deviceId(64) equipName(40) company(40) lng(4) lat(4) speed(4) time(6) direction(1). */
	private void storeUpload(byte[] params) {
		ByteBuffer bb = ByteBuffer.wrap(params);
		int first = bb.getInt();
		bb.position(first);
		int length = bb.getInt();
		bb.getShort();
		bb.get();
		byte[] record = new byte[length - 7];
		bb.get(record);
		String deviceId = new String(record, 0, 64, GBK).trim();
		ByteBuffer r = ByteBuffer.wrap(record, 144, 8);
		double lng = r.getInt() / 1e6, lat = r.getInt() / 1e6;
		int t = 156;
		String time = String.format("20%02d-%02d-%02d %02d:%02d:%02d", record[t], record[t + 1], record[t + 2], record[t + 3], record[t + 4], record[t + 5]);
		synchronized (backend) {
			backend.positions.put(deviceId, new String[] { String.valueOf(lng), String.valueOf(lat), time, "" });
		}
		System.out.println("backend position of " + deviceId + ": " + lat + "," + lng + " at " + time);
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
