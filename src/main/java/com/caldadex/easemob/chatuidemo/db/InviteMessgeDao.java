package com.caldadex.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Invitation messages received through chat (friend and group invitations), kept in the table
 * new_friends_msgs of the app's chat database.
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";
	private final SQLiteOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		// The file chat.db is at version 1. onCreate runs only when the file does not exist yet.
		dbHelper = new SQLiteOpenHelper(context, "chat.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ COLUMN_NAME_FROM + " TEXT, reason TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Deletes the invitation messages from one user. */
	public void deleteMessage(String from) {
		// The bound argument keeps from as plain text. A user with no messages deletes nothing.
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
