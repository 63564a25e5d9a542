package com.caldadex.soo8.utils;

import android.os.Environment;

import com.caldadex.soo8.AddressFriendInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide flags and shared values, read and written by the screens.
 */
public class Constants {

	/** A WeChat login found no account and went on to the phone login; cleared after login. */
	public static boolean flag_login = false;
	/**
	 * Like every flag here, these are plain statics: nothing is saved, they return to their
	 * initial value in each new process, and access is not synchronised.
	 */
	public static boolean flag_weichat = false;
	public static boolean WX_LOGIN_FIRST = false;
	/** Register screen: logcat capture switched on by a long press. */
	public static boolean flag_registerlogswitch = false;
	/** Push notifications are shown while logged in; logout turns them off. */
	public static boolean FLAG_SHOWNOTIFICATION = true;
	/** Set when the socket server confirmed the logoff. */
	public static boolean ISLOGOFF = false;
	public static boolean projectout = false;
	/** SocketService has run its init (location and upload link). */
	public static boolean isinitialized = false;
	public static boolean ADDRESS_CARE = false;
	public static boolean ADDRESS_FRIEND = false;
	public static boolean flag_openActivity = false;

	/** Text of the last push, shown by the forced-logout dialog. */
	public static String quit_message;
	/** Folder for pictures picked for upload. */
	public static String CACHE_UPLOAD_PATH = Environment.getExternalStorageDirectory()
			+ "/soo8/upload/";
	/** Titles of the friend requests, joined by FriendAgreeActivity. */
	public static StringBuilder builder;
	/**
	 * One list object for the whole process. Nothing here replaces it, so callers add to and clear
	 * the same instance.
	 */
	public static List<AddressFriendInformation> list_addressFriendInformation = new ArrayList<AddressFriendInformation>();

	private static String myNickname;

	/**
	 * Held only in memory, so it is null again in a new process until it is set once more.
	 */
	public static void setMyNickname(String nickname) {
		myNickname = nickname;
	}
}
