package garlator;

public class Utils {

	// Logging is disabled; these are no-ops.
	public static void LOGD(String theMsg) {
	}

	/**
	 * The tag parameter is ignored, like the message.
	 */
	public static void LOGE(String theMsg, String theTag) {
	}

}
