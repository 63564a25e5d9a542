package com.caldadex.soo8.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.caldadex.soo8.bean.MyFriendBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: network state, phone numbers, sizes, dates and the
 * friend list (MyActivityManager.LIST_IM and its cached server reply).
 */
public class PublicMethodUtils {

	/** The friend list request; its reply is cached under this address + own phone. */
	private static final String FRIENDS_URL = "http://203.0.113.10/m/friends/search/";

	public static boolean isNetworkAvalible(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null when no network is active at all.
		return info != null && info.isConnected();
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean isMobileNum(String mobiles) {
		// Matches the whole string, so the PhoneTextWatcher spaces must be stripped first:
		// "13800138000" passes, "138 0013 8000" fails.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/** The verification code in an SMS text: the first run of 4 to 6 digits, or null. */
	public static String patternCode(String text) {
		if (text == null) {
			return null;
		}
		// The lookarounds reject part of a longer digit run: "1234567" gives null, not "12345".
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(text);
		return m.find() ? m.group() : null;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" if the app's own package is not found.
			return "";
		}
	}

	public static boolean isQQClientAvailable(Context context) {
		// Walks the full list of installed packages on every call.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if ("com.tencent.mobileqq".equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}

	/** Free bytes on the storage the photos and videos are written to. */
	public static long getAvailableMemory() {
		// Returns 0 when that storage is not available.
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** "yyyy/MM/dd HH:mm:ss" (a reported position time) to milliseconds; 0 if unreadable. */
	public static long stringToLong(String time) {
		try {
			// Parsed in the device's default time zone. A new formatter is made on each call
			// because SimpleDateFormat is not thread-safe. A null time throws.
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Milliseconds (as text) to "yyyy/MM/dd HH:mm:ss". */
	public static String stringToDate(String millis) {
		// Text that is not a number throws NumberFormatException, which is not caught.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
	}

	/** The day of a "yyyy-MM-dd..." time, as milliseconds at its start; 0 if unreadable. */
	public static long stringToLongDay(String time) {
		try {
			// Only the leading yyyy-MM-dd is read and any time after it is ignored. The result is
			// that day's midnight in the device's time zone.
			return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Milliseconds (as text) to the day "yyyy-MM-dd". */
	public static String longToDate(String millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
	}

	/** Fills MyActivityManager.LIST_IM from the cached friend list reply. */
	public static void getFriendsHistoryData() {
		// The key must match the one the reply was written under. getInstance(null) falls back to
		// the current Application.
		String cache = JsonNet.readCache(FRIENDS_URL
				+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
		if (cache != null) {
			JsonUtils.getFriendList(cache);
		}
	}

	/** The note (remark name) given to the friend with this uid, or null. */
	public static String queryNotesByUID(String uid) {
		if (MyActivityManager.LIST_IM != null) {
			for (MyFriendBean bean : MyActivityManager.LIST_IM) {
				if (bean.getFid().equals(uid)) {
					String note = bean.getNoteName();
					// The text "null" counts as no note.
					return "null".equals(note) ? null : note;
				}
			}
		}
		return null;
	}

	/** Puts a friend's new note into LIST_IM and into the cached friend list reply. */
	public static void ChangeNoteAndRefresh(String fid, String note, SharedPreferencesUtils spu) {
		if (MyActivityManager.LIST_IM != null) {
			for (MyFriendBean bean : MyActivityManager.LIST_IM) {
				if (bean.getFid().equals(fid)) {
					// There is no break, so every entry with this fid gets the note.
					bean.setNoteName(note);
				}
			}
		}
		// The in-memory list is already updated. Without a cached reply, only memory changes.
		String url = FRIENDS_URL + spu.getValue("phone");
		String cache = JsonNet.readCache(url);
		if (cache == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(cache);
			// Expects {"message":[{"fid":...}]}. Any other shape throws JSONException and leaves
			// the cache untouched.
			JSONArray friends = json.getJSONArray("message");
			for (int i = 0; i < friends.length(); i++) {
				if (fid.equals(friends.getJSONObject(i).optString("fid"))) {
					friends.getJSONObject(i).put("note", note);
				}
			}
			// Written back under the same key, so getFriendsHistoryData sees the new note.
			JsonNet.writeCache(json.toString(), url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
