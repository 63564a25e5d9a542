/*
 * Stand-in for the Easemob SDK's HttpFileManager: downloads a file over HTTP for real
 * (HttpURLConnection, so the JVM's proxy settings apply) to a local path, sending the given
 * headers and reporting progress (percent) and the result to the callback.
 */
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {
	public HttpFileManager(Context context, String storageUrl) {
	}

	public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers,
			CloudOperationCallback callback) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				callback.onError("HTTP " + conn.getResponseCode());
				return;
			}
			long total = conn.getContentLength();
			File file = new File(localPath);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					callback.onProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			callback.onSuccess(localPath);
		} catch (Exception e) {
			callback.onError(e.toString());
		}
	}
}
