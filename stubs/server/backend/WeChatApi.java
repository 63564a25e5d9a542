/*
 * Stand-in for WeChat's sign-in API (https://api.weixin.qq.com; not part of the app): an HTTPS server on 127.0.0.1 that
 * answers the two calls the app's WXEntryActivity makes with the code the sign-in SDK hands it. The app's JVM resolves
 * the host to this machine (stubs/server/hosts, jdk.net.hosts.file), its TLS socket goes through the SOCKS front, which
 * relays a CONNECT to port 443 here, and it trusts the certificate for api.weixin.qq.com that keytool makes at build
 * time (weixin.p12 in the test classes, javax.net.ssl.trustStore).
 * /sns/oauth2/access_token answers an access token for the openid derived from the code; /sns/userinfo answers that
 * openid, the nickname of the setting soo8.wx.nickname (default "WXuser") and no picture. Bodies are UTF-8 JSON with no
 * charset named, as the app reads them.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatApi {

	/** The password keytool gives the key store (pom.xml). */
	private static final char[] PASSWORD = "soo8-wx".toCharArray();
	/** Access tokens handed out and the openid each is for. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private HttpsServer https;

	public void start() throws IOException {
		try (InputStream in = WeChatApi.class.getResourceAsStream("/weixin.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		https.createContext("/sns/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	public void stop() {
		https.stop(0);
	}

	public int port() {
		return https.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		JsonObject o = new JsonObject();
		String path = ex.getRequestURI().getPath(), openid = tokens.get(q.getOrDefault("access_token", ""));
		// The appid, secret and grant_type are ignored, and a code can be used again, each time
		// getting a new token for the same openid, where WeChat checks the app's credentials and
		// takes each code only once.
		if (path.equals("/sns/oauth2/access_token") && !q.getOrDefault("code", "").isEmpty()) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, "openid-" + q.get("code"));
			o.addProperty("access_token", token);
			o.addProperty("expires_in", 7200);
			o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
			o.addProperty("openid", tokens.get(token));
			o.addProperty("scope", "snsapi_userinfo");
		} else if (path.equals("/sns/userinfo") && openid != null && openid.equals(q.get("openid"))) {
			o.addProperty("openid", openid);
			o.addProperty("nickname", System.getProperty("soo8.wx.nickname", "WXuser"));
			o.addProperty("headimgurl", "");
		} else {
			o.addProperty("errcode", 40001);
			o.addProperty("errmsg", "invalid credential");
		}
		System.out.println("backend wechat GET " + path + " -> " + o);
		byte[] out = o.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
