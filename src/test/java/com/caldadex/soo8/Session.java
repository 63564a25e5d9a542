package com.caldadex.soo8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.setting.Setting;
import com.caldadex.soo8.setting.SettingTest;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.ndktools.javamd5.Mademd5;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Test support: one backend replacement per test JVM (the app's traffic pointed at it), and an app session for a
 * phone account, registered and logged in through the app's own JsonNet and JsonUtils as the login screens do; and the
 * helpers the screens' tests share (running the main looper until a condition, friends, positions, opening screens).
 */
public final class Session {

	/**
	 * One backend per JVM: accounts and shares from earlier tests remain, so each test uses its
	 * own phone numbers.
	 */
	private static Backend backend;

	public static synchronized Backend backend() throws Exception {
		// Created and started only on first use.
		if (backend == null) {
			backend = new Backend();
			backend.start(0, 0);
		}
		// Runs on every call, not only the first, so each test points the app's traffic at the
		// backend again.
		backend.useAsProxy();
		return backend;
	}

	/** Registers the phone (password "000000") unless known, logs the app in and returns the backend's user. */
	public static Backend.User login(String phone, String nickname) throws Exception {
		Backend b = backend();
		// Sent as the upper-case MD5 of "000000"; logIn expects the password in this form.
		String password = new Mademd5().toMd5("000000").toUpperCase();
		// Only unknown phones register. A known phone keeps the nickname it was registered with.
		if (b.byPhone(phone) == null) {
			// This makes the backend store a code in codes, which the registration below reads, so
			// this call must come first.
			JsonNet.getDataByGet("http://203.0.113.10/m/user/sendVerification/REGISTERED/" + phone, "utf-8", false);
			Map<String, String> register = new HashMap<String, String>();
			register.put("phone", phone);
			register.put("verification", b.codes.get(phone));
			register.put("password", password);
			register.put("nickname", nickname);
			// The nickname is put under both key spellings.
			register.put("nickName", nickname);
			JsonNet.getDataByPost("http://203.0.113.10/m/user/registered", register, "utf-8", false);
		}
		// The last login decides the app's session, so callers create other accounts first and log
		// in as me last.
		return logIn(phone, password);
	}

	/** Logs the app in with the account's username (phone) and password as sent, as the login screens do; returns the backend's user. */
	public static Backend.User logIn(String phone, String password) throws Exception {
		Map<String, String> login = new HashMap<String, String>();
		login.put("phone", phone);
		login.put("password", password);
		login.put("deviceToken", "test-device");
		// The parsed reply is what signs the app in.
		JsonUtils.parseJSON2MapForLogin(JsonNet.getDataByPost("http://203.0.113.10/m/login/login", login, "utf-8", false));
		return backend().byPhone(phone);
	}

	/** A new random account as Welcome gets it on a first run and keeps it for the login screen; returns its username and password. */
	public static HashMap<String, String> randomAccount() throws Exception {
		backend();
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceToken", "test-device");
		params.put("nickname", "");
		params.put("sorting", "creationtime");
		HashMap<String, String> random = JsonUtils.parseJSON2Map(JsonNet.getDataByPost("http://203.0.113.10/m/login/randomLogin", params, "utf-8", false));
		// Kept as the account the login screen offers, as Welcome keeps it.
		prefs().putData("autologin_username", random.get("username"));
		prefs().putData("autologin_password", random.get("password"));
		return random;
	}

	/** The app's own stored settings (token, uid, the kept account, ...). */
	public static SharedPreferencesUtils prefs() {
		return SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Makes a and b friends of each other on the backend (no note). */
	public static void befriend(Backend.User a, Backend.User b) {
		// Put on both sides so each user lists the other.
		a.friendNotes.put(b.uid, "");
		b.friendNotes.put(a.uid, "");
	}

	/** from's position (deviceid "") or device, shared with to and agreed, as the backend keeps it. */
	public static Backend.Share agreedShare(String sid, Backend.User from, Backend.User to, String deviceid) throws Exception {
		Backend.Share share = new Backend.Share();
		share.sid = sid;
		share.fromUid = from.uid;
		share.toUid = to.uid;
		share.deviceid = deviceid;
		share.state = "AGREED";
		backend().shares.put(sid, share);
		return share;
	}

	/** A position report of u's phone, now, at "Street of" u's nickname. */
	public static void userAt(Backend.User u, double lat, double lng) throws Exception {
		Backend.Point p = new Backend.Point();
		// A phone's position is keyed by its phone number.
		p.deviceId = u.phone;
		p.lat = lat;
		p.lng = lng;
		p.address = "Street of " + u.nickname;
		p.time = System.currentTimeMillis();
		backend().addPoint(p);
	}

	/** Runs the main looper (the app's network calls run on real threads) until done, for up to 200 rounds; fails if not done then. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 100 ms of looper time, which is 20 s in all. The 20 ms real sleep
		// each round lets the app's own threads finish their network calls.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Checked again so a condition never met fails here.
		assertTrue(done.getAsBoolean());
	}

	/** Runs the main looper until done, for up to 100 rounds, and returns either way (the caller asserts). */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds, 10 s of looper time, matching nextStarted's limit.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The text of the activity's TextView id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id inside v (a list row, a page). */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Builds and sets up the activity the intent names, then runs what its start posted on the main looper. */
	public static Activity openActivity(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs what the activity's start posted before the caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** An intent to cls carrying the logged-in user's uid, nickname and portrait, as the main and 我 screens open the 微视 feed and circle. */
	public static Intent intentWithMyProfile(Class<? extends Activity> cls) {
		SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("uid", sp.getValue("uid"));
		intent.putExtra("nickname", sp.getValue("nickname"));
		intent.putExtra("portraitUrl", sp.getValue("portraitUrl"));
		return intent;
	}

	/** The login screen as Welcome opens it: "setting" type is "login". */
	public static WXEntryActivity openLoginScreen() {
		// commit() writes synchronously, so the setting is in place before the screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("type", "login").commit();
		return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
	}

	/** Runs the main looper while the app's threads work, until a starts another activity (or 10 s pass); returns its intent. */
	public static Intent nextStarted(Activity a) throws InterruptedException {
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Signs in from the login screen with the service whose button is id and whose screen is cls; the main screen opens; returns the backend's user. */
	public static Backend.User signInWith(int id, Class<? extends Activity> cls) throws Exception {
		WXEntryActivity login = openLoginScreen();
		login.findViewById(id).performClick();
		Activity service = Robolectric.buildActivity(cls, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(SoueightActivity.class.getName(), nextStarted(service).getComponent().getClassName());
		// The user is found by the token the sign-in stored.
		return backend().byToken(prefs().getValue("token"));
	}

	/** Logs the phone in and binds the service whose Settings row is id and whose screen is cls; returns the backend's user once that screen has finished. */
	public static Backend.User bindFromSettings(String phone, int id, Class<? extends Activity> cls) throws Exception {
		Backend.User user = login(phone, "绑定");
		Setting s = SettingTest.openSetting();
		s.findViewById(id).performClick();
		final Activity service = Robolectric.buildActivity(cls, shadowOf(s).getNextStartedActivity()).setup().get();
		// The service screen finishes itself once binding is done; waitFor fails if it never does.
		waitFor(() -> service.isFinishing());
		return user;
	}
}
