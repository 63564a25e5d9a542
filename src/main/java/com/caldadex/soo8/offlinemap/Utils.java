package com.caldadex.soo8.offlinemap;

/**
 * Texts for the offline map download states (the AMap OfflineMapStatus codes).
 */
public class Utils {

	/**
	 * An unknown code gives an empty text, so the state column stays blank.
	 */
	public static String getLoadStatus(int status) {
		switch (status) {
		case -1:
			return "下载出错";
		case 0:
			return "正在下载";
		case 1:
			return "正在解压";
		case 2:
			return "等待下载";
		case 3:
			return "已暂停";
		case 4:
			return "已下载";
		case 5:
			return "已停止";
		case 6:
			return "有更新";
		default:
			return "";
		}
	}
}
