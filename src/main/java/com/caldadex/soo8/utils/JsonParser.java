package com.caldadex.soo8.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation result: {"ws":[{"cw":[{"w":"..."}]}, ...]}.
 */
public class JsonParser {

	/** The words of the result joined (first candidate of each), or "" if unreadable. */
	public static String parseIatResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			// Any shape other than the one above throws JSONException and gives "".
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// An empty "cw" throws here. The words read before it are still returned.
				sb.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
