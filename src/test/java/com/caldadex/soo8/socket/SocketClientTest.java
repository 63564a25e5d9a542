/*
 * Tests SocketClient against a loopback ServerSocket that the test owns. The first test writes one
 * frame in delayed pieces: 4 lead bytes, a 26-byte header and a 12-byte body. It expects exactly
 * one callback Message whose bundle holds the body under EXTRA_MSG_PARAMS. The second test checks
 * that a sendData after disconnect(false) arrives on a newly accepted link. The SOCKS proxy
 * property is cleared before each test and restored afterwards, so the client connects directly.
 */
package com.caldadex.soo8.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldadex.soo8.Session;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The position protocol's client on a link of its own (no proxy): frames cut into pieces, and a send after a disconnect. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SocketClientTest {
	/**
	 * Proxy host saved before the test; null when none was set.
	 */
	private String socks;

	@Before
	public void noProxy() {
		socks = System.getProperty("socksProxyHost");
		System.clearProperty("socksProxyHost");
	}

	@After
	public void proxyBack() {
		// Restores only a value that existed; otherwise the cleared property stays cleared.
		if (socks != null) System.setProperty("socksProxyHost", socks);
	}

	@Test
	public void frameArrivingInPiecesReachesTheCallback() throws Exception {
		// Port 0 takes a free port, with a backlog of 1 and the loopback interface only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final List<byte[]> params = new ArrayList<byte[]>();
			SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort(), -1);
			// Messages reach this handler on the main looper, where the received body bytes are
			// collected.
			client.setCallback(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					params.add(msg.getData().getByteArray(SocketClient.EXTRA_MSG_PARAMS));
				}
			});
			client.connect();
			try (Socket link = server.accept()) {
				byte[] sent = "39.95,116.41".getBytes();
				// The header is a short, 16 zero bytes, a short, an int holding the body length
				// (12 for this text) and a short: 2+16+2+4+2 = 26 bytes, the 26 in the lead bytes.
				ByteBuffer body = ByteBuffer.allocate(26).putShort((short) 1).put(new byte[16]).putShort((short) 0xc001)
						.putInt(sent.length).putShort((short) 0);
				OutputStream out = link.getOutputStream();
				out.write(new byte[] { 'G', 'P', 0, 26 });
				// First piece: only 10 of the 26 header bytes, then a pause, so the client sees a
				// partial header and must keep it.
				out.write(body.array(), 0, 10);
				out.flush();
				Thread.sleep(200);
				// The other 16 header bytes go out together with the first 3 body bytes, so one
				// read can span header and body.
				out.write(body.array(), 10, 16);
				out.write(sent, 0, 3);
				out.flush();
				Thread.sleep(200);
				// The last 9 bytes complete the 12-byte body.
				out.write(sent, 3, sent.length - 3);
				out.flush();
				Session.waitFor(() -> !params.isEmpty());
				// Exactly one message: the pieces must not produce extra or partial callbacks.
				assertTrue(params.size() == 1);
				assertArrayEquals(sent, params.get(0));
			} finally {
				client.disconnect(true);
			}
		}
	}

	@Test
	public void requestSentAfterADisconnectGoesOut() throws Exception {
		// A backlog of 2 fits the two links accepted in turn; the 5-second accept timeout fails
		// the test instead of letting it hang.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort(), -1);
			client.connect();
			byte[] request = { 'G', 'P', 0, 26 };
			byte[] got = new byte[4];
			client.sendData(request);
			try (Socket first = server.accept()) { // the link is up once a request has come through it
				// The read timeout fails the test if the request never arrives.
				first.setSoTimeout(3000);
				new DataInputStream(first.getInputStream()).readFully(got);
			}
			// After this disconnect the next sendData must reach the server on a second accepted
			// connection.
			client.disconnect(false);
			client.sendData(request);
			try (Socket link = server.accept()) {
				link.setSoTimeout(3000);
				new DataInputStream(link.getInputStream()).readFully(got);
				// The same 4 bytes arrive unchanged over the new link.
				assertArrayEquals(request, got);
			} finally {
				client.disconnect(true);
			}
		}
	}
}
