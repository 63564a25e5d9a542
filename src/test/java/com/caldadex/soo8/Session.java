package com.caldadex.soo8;

import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.ndktools.javamd5.Mademd5;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/**
 * Test support: one backend replacement per test JVM (the app's traffic pointed at it), and an app session for a
 * phone account, registered and logged in through the app's own JsonNet and JsonUtils as the login screens do.
 */
public final class Session {

	private static Backend backend;

	public static synchronized Backend backend() throws Exception {
		if (backend == null) {
			backend = new Backend();
			backend.start(0, 0);
		}
		backend.useAsProxy();
		return backend;
	}

	/** Registers the phone (password "000000") unless known, logs the app in and returns the backend's user. */
	public static Backend.User login(String phone, String nickname) throws Exception {
		Backend b = backend();
		String password = new Mademd5().toMd5("000000").toUpperCase();
		if (b.byPhone(phone) == null) {
			JsonNet.getDataByGet("http://203.0.113.10/m/user/sendVerification/REGISTERED/" + phone, "utf-8", false);
			Map<String, String> register = new HashMap<String, String>();
			register.put("phone", phone);
			register.put("verification", b.codes.get(phone));
			register.put("password", password);
			register.put("nickname", nickname);
			register.put("nickName", nickname);
			JsonNet.getDataByPost("http://203.0.113.10/m/user/registered", register, "utf-8", false);
		}
		Map<String, String> login = new HashMap<String, String>();
		login.put("phone", phone);
		login.put("password", password);
		login.put("deviceToken", "test-device");
		JsonUtils.parseJSON2MapForLogin(JsonNet.getDataByPost("http://203.0.113.10/m/login/login", login, "utf-8", false));
		return b.byPhone(phone);
	}
}
