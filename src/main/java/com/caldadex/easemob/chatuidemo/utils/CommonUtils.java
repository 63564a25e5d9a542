/*
 * Static helpers with no state: a check for mounted external storage, and a one-line text for a
 * chat message chosen by its type.
 */
package com.caldadex.easemob.chatuidemo.utils;

import android.content.Context;
import android.os.Environment;

import com.caldadex.soo8.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/**
	 * True only for MEDIA_MOUNTED; storage mounted read-only does not count.
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The one-line text of a message (as AddressMessageAdapter's own getMessageDigest gives it):
	 * the text of a TXT message, otherwise a label for its type.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case LOCATION:
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// Received locations name the sender id through the location_recv format string;
				// sent ones show only the prefix.
				return String.format(context.getString(R.string.location_recv), message.getFrom());
			}
			return context.getString(R.string.location_prefix);
		case IMAGE:
			// The picture label is followed directly by the image's file name.
			return context.getString(R.string.picture) + ((ImageMessageBody) message.getBody()).getFileName();
		case VOICE:
			return context.getString(R.string.voice);
		case VIDEO:
			return context.getString(R.string.video);
		case TXT:
			String text = ((TextMessageBody) message.getBody()).getMessage();
			// A voice-call record is a text message flagged is_voice_call; for example, text
			// "3:05" becomes the voice_call label followed by "3:05".
			return message.getBooleanAttribute("is_voice_call", false) ? context.getString(R.string.voice_call) + text : text;
		case FILE:
			return context.getString(R.string.file);
		default:
			// Types not handled above give an empty string rather than null.
			return "";
		}
	}
}
