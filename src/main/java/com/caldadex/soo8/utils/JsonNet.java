/*
 * Sends JSON requests over HttpURLConnection, returns response bodies as strings, and keeps a file
 * cache of bodies keyed by the MD5 of a URL-based key. The synchronous getDataByGet and
 * getDataByPost variants open a connection and attach a JSESSIONID cookie read from
 * SharedPreferencesUtils under "uid". They return the body only on HTTP 200, and return null
 * otherwise. The callback overloads run those calls on a shared cached thread pool and map the
 * JSON "status" field to onSuccess or onFailed. Several variants pass the body through logout(),
 * which on a SESSION_001 marker clears the stored token, starts the Logout activity and makes the
 * caller return null. writeCache, readCache and the portrait helpers build file paths the same
 * way: a cache directory plus an MD5 file name.
 */
package com.caldadex.soo8.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.caldadex.soo8.setting.Logout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonNet {
	public static boolean flag_if_logout = false;
	/**
	 * Connect timeout in milliseconds, used by every HttpURLConnection variant here; the read
	 * timeout is a separate literal of the same value.
	 */
	private static int SETCONNECTTIMEOUT = 60000;

	/**
	 * onSuccess receives the whole parsed response when its status is "OK". onFailed receives
	 * either an Exception carrying the server's "message" or the exception that was thrown. Both
	 * run on a pool thread, not the caller's thread.
	 */
	public static interface INetCallback {
		void onSuccess(JSONObject result);

		void onFailed(Exception error);
	}

	/**
	 * Shared by both callback methods; a cached pool starts new threads as needed and reuses idle
	 * ones, so concurrent requests are not queued behind each other.
	 */
	static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newCachedThreadPool();

	/**
	 * Runs the synchronous GET with readCache false, so nothing is written to the cache. A null
	 * body (non-200 or expired session) or a non-JSON body leads to an exception in parsing, which
	 * the catch turns into onFailed.
	 */
	public static void getDataByGet(final String url,
			final INetCallback callback) {
		Runnable task = new Runnable() {
			public void run() {
				try {

					String result = JsonNet.getDataByGet(url, "UTF-8", false);
					JSONObject json = new JSONObject(result);
					// optString yields "" for a missing key, so a response without "status" is
					// treated as a failure, and its message may be empty.
					String status = json.optString("status");
					String message = json.optString("message");

					if ("OK".equals(status)) {
						if (callback != null)
							callback.onSuccess(json);
					} else {
						if (callback != null)
							callback.onFailed(new Exception(message));
					}
				} catch (Exception err) {
					if (callback != null)
						callback.onFailed(err);
				}
			}
		};
		executor.submit(task);
	}

	/**
	 * Same flow as the GET callback but for POST; the map and encoding are passed straight
	 * through, and readCache is false.
	 */
	public static void getDataByPost(final String url,
			final Map<String, String> map, final String encoding,
			final INetCallback callback) {
		Runnable task = new Runnable() {
			public void run() {
				try {

					String result = JsonNet.getDataByPost(url, map, encoding,
							false);
					// The trailing "-" makes an empty or null body visible in the log, e.g.
					// "null-".
					Log.d("data", result + "-");
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					String message = json.optString("message");

					if ("OK".equals(status)) {
						if (callback != null)
							callback.onSuccess(json);
					} else {
						if (callback != null)
							callback.onFailed(new Exception(message));
					}
				} catch (Exception err) {
					if (callback != null)
						callback.onFailed(err);
				}
			}
		};
		executor.submit(task);
	}

	/**
	 * Serialises the map into a flat JSON object, POSTs it, and returns the body on 200, else
	 * null. Unlike the conn-taking POST variants, this one accepts plain and gzip bodies and does
	 * not run the logout check. A null map fails before any connection is opened.
	 */
	public static String getDataByPost(String url, Map<String, String> map,
			String encoding, boolean readCache) throws Exception {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;

		JSONObject obj = new JSONObject();
		// Every value becomes a string property, e.g. {a=1} sends {"a":"1"}; org.json's put with a
		// null value removes the key instead of writing null.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			obj.put(entry.getKey(), entry.getValue());
		}
		try {
			URL url_ = new URL(url);
			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			// No separator is added, so a model "X1" gives "AndroidX1".
			conn.setRequestProperty("User-Agent", "Android" + Build.MODEL);
			// The session id comes from the stored "uid"; the fixed literal is sent when none is
			// stored.
			conn.setRequestProperty(
					"Cookie",
					"JSESSIONID="
							+ SharedPreferencesUtils.getInstance(null).getData(
									"uid", "adddsllse1233332eeee"));
			// Only a Content-Encoding containing "gzip" is unwrapped below; any other encoding is
			// read as is.
			conn.setRequestProperty("accept-encoding", "gzip,deflate");

			// Opening the output stream already connects, so the body can be written before
			// connect(), which then has no further effect.
			os = conn.getOutputStream();
			// getBytes() uses the platform charset, which is UTF-8 on Android and matches the
			// declared Content-Type.
			os.write(obj.toString().getBytes());
			os.flush();
			conn.connect();

			
			// This call sends the request and blocks until the status line arrives or a timeout
			// fires.
			int responseCode = conn.getResponseCode();
			Log.d("url", "The response is: " + responseCode+url);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (conn.getContentEncoding() != null
						&& conn.getContentEncoding().contains("gzip")) {
					is = new GZIPInputStream(conn.getInputStream());
				} else {
					is = conn.getInputStream();
				}

				String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果

				// The flag controls writing, not reading. The stored phone is appended to the key
				// so accounts get separate files; with no phone stored, concatenation appends the
				// text "null".
				if (readCache) {
					writeCache(result, url
							+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
				}
				return result;
			} else {
				return null;
			}

		} catch (Exception e) {

			// Rethrown so callers see the failure, while finally still releases the connection and
			// streams.
			throw e;

		} finally {

			// Runs on success, null return and exception alike; the null checks cover failures
			// before a stream was opened.
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Same request and response handling as the map-based POST, but the caller supplies ready JSON
	 * text, so nested objects or arrays can be sent unchanged.
	 */
	public static String getDataByPostCareObject(String url, String jsonstr,
			String encoding, boolean readCache) throws Exception {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;

		try {
			URL url_ = new URL(url);
			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("User-Agent", "Android" + Build.MODEL);
			conn.setRequestProperty(
					"Cookie",
					"JSESSIONID="
							+ SharedPreferencesUtils.getInstance(null).getData(
									"uid", "adddsllse1233332eeee"));
			conn.setRequestProperty("accept-encoding", "gzip,deflate");

			os = conn.getOutputStream();
			os.write(jsonstr.getBytes());
			os.flush();
			conn.connect();

			
			
			int responseCode = conn.getResponseCode();
			Log.d("url", "The response is: " + responseCode+url);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (conn.getContentEncoding() != null
						&& conn.getContentEncoding().contains("gzip")) {
					is = new GZIPInputStream(conn.getInputStream());
				} else {
					is = conn.getInputStream();
				}

				String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果

				if (readCache) {
					writeCache(result, url
							+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
				}
				return result;
			} else {
				return null;
			}

		} catch (Exception e) {

			throw e;

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Returns true when the body lacks the SESSION_001 marker, so callers go on. Otherwise it
	 * closes activities, logs out, blanks the stored token and opens the Logout screen, then
	 * returns false. Callers then return null. A null result would throw here.
	 */
	private static boolean logout(String result) {
		if (result.contains("SESSION_001")) {
			MyActivityManager.getInstance().exit();

			MyActivityManager.getInstance().logout(null);

			SharedPreferencesUtils.getInstance(null).putData("token", "");
			Intent intent_login = new Intent(MyActivityManager.getInstance(),
					Logout.class);
			// NEW_TASK allows the start from a context that is not an activity.
			intent_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyActivityManager.getInstance().startActivity(intent_login);

			return false;

		}
		return true;
	}

	/**
	 * Plain GET with the session cookie and gzip support. A 200 body is checked by logout() before
	 * it is cached or returned. A non-200 status or an expired session both return null, so
	 * callers cannot tell them apart.
	 */
	public static String getDataByGet(String url, String encoding,
			boolean readCache) throws Exception {
		HttpURLConnection conn = null;
		InputStream is = null;

		try {

			URL url_ = new URL(url);
			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			// No body is sent; this header only declares the charset.
			conn.setRequestProperty("Content-Type", "charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty(
					"Cookie",
					"JSESSIONID="
							+ SharedPreferencesUtils.getInstance(null).getData(
									"uid", "adddsllse1233332eeee"));
			conn.setRequestProperty("accept-encoding", "gzip,deflate");

			conn.connect();

			int responseCode = conn.getResponseCode();
			Log.i("url", "The response is: " + responseCode+url);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (conn.getContentEncoding() != null
						&& conn.getContentEncoding().contains("gzip")) {

					

					is = new GZIPInputStream(conn.getInputStream());
				} else {
					is = conn.getInputStream();
				}
				// Logs the server's Date header in milliseconds; getDate() gives 0 when the header
				// is absent.
				Log.i("test_www_200", String.valueOf(conn.getDate()));
				String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果
				// The logout check comes before caching, so a session-expired body is never
				// written to the cache.
				if (logout(result)) {
					if (readCache) {

						writeCache(
								result,
								url
										+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
					}
					return result;
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {

			throw e;

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * The argument must be the full key used at write time, e.g. url plus phone; passing only the
	 * url finds a different MD5 name.
	 */
	public static String readCache(String url) {

		String cachePath = Utility.getCacheWebDataPath(); // 获取存放文件的路径

		String fileName = ImageUtil.md5(url);

		String fileCachePath = cachePath + fileName;

		return Utility.readFile(fileCachePath);
	}

	/**
	 * Reads nothing; it only builds the same ".p" path that writeCachePicture saves to.
	 */
	public static String readCachePortrait(String url) {

		String cachePath = Utility.getCacheWebDataPathPortrait(); // 获取存放文件的路径

		String fileName = ImageUtil.md5(url);

		return cachePath + fileName + ".p";
	}

	/**
	 * The key "test_www" is saved under a fixed, unhashed name through a separate save call. Any
	 * other key is hashed. The body is stored only if it parses as JSON and its status is "OK", or
	 * its status is not OK but its message equals the one literal below. A non-JSON body only
	 * prints a stack trace.
	 */
	public static void writeCache(String xmlResult, String url) {

		String cachePath = Utility.getCacheWebDataPath(); // 获取存放文件的路径

		if (url.equals("test_www")) {
			Utility.saveFileFortest_www(cachePath + "test_www", xmlResult);
		} else {
			String fileName = ImageUtil.md5(url);

			String fileCachePath = cachePath + fileName;
			// This brace-less if governs the whole try statement, so a null body skips parsing and
			// saving.
			if (xmlResult != null)
			
				try {
					JSONObject mJson = new JSONObject(xmlResult);
					String status = mJson.optString("status");
					String message = mJson.optString("message");
                    if (!status.equals("OK")) {
                    	Log.d("", "writeCache result err" + xmlResult);
                    	// For example, status "FAIL" with exactly this message is still saved,
                    	// while any other non-OK message is not.
                    	if("围栏不存在".equals(message))
						Utility.saveFile(fileCachePath, xmlResult);
                    } else {
                    	Utility.saveFile(fileCachePath, xmlResult);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}



		}

	}

	/**
	 * With readCache false, an existing cache file is deleted and the method returns without
	 * writing. If no file exists, it falls through: for example, false plus no file plus status
	 * "OK" still saves. With true, only "OK" bodies are saved, using the extra true flag on
	 * saveFile.
	 */
	public static void writeCache(String xmlResult, String url,
			boolean readCache) {

		String cachePath = Utility.getCacheWebDataPath(); // 获取存放文件的路径

		if (url.equals("test_www")) {
			Utility.saveFileFortest_www(cachePath + "test_www", xmlResult);
		} else {
			String fileName = ImageUtil.md5(url);

			String fileCachePath = cachePath + fileName;
			if (readCache == false) {
				
				if (fileCachePath == null || "".equals(fileCachePath))
					return;
				if (fileCachePath == null || "".equals(fileCachePath))
					return;

				// The early return after deleting keeps a fresh body from replacing the removed
				// file in the same call.
				File f = new File(fileCachePath);
				if (f.exists()) {
					f.delete();
					return;
				}
				
			}
			// Without braces, this guard covers the whole try statement.
			if (xmlResult != null)

				try {
					JSONObject mJson = new JSONObject(xmlResult);
					String status = mJson.optString("status");
					if (!status.equals("OK")) {
						Log.d("", "writeCache result err" + xmlResult);
					} else {

						Utility.saveFile(fileCachePath, xmlResult, true);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

		}

	}

	/**
	 * Saves the bitmap only when no file exists at the MD5 ".p" path, so an existing picture is
	 * never overwritten by this method.
	 */
	public static void writeCachePicture(Bitmap loadedImage, String url) {

		String cachePath = Utility.getCacheWebDataPathPortrait(); // 获取存放文件的路径

		String fileName = ImageUtil.md5(url);

		String fileCachePath = cachePath + fileName + ".p";

		if (fileCachePath == null || "".equals(fileCachePath))
			return;
		if (fileCachePath == null || "".equals(fileCachePath))
			return;

		File f = new File(fileCachePath);
		if (!f.exists()) {

			Utility.saveBitmap(fileCachePath, loadedImage, true);
		}

	}

	/**
	 * The conn argument is reassigned to a new connection at once; Java passes references by
	 * value, so the caller's variable is not changed. The body is returned only when the 200
	 * response is gzip-encoded; a plain 200 returns null.
	 */
	public static String getDataByGet(String url, String encoding,
			boolean readCache, HttpURLConnection conn) throws Exception {
		InputStream is = null;

		try {

			URL url_ = new URL(url);
			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty(
					"Cookie",
					"JSESSIONID="
							+ SharedPreferencesUtils.getInstance(null).getData(
									"uid", "adddsllse1233332eeee"));
			conn.setRequestProperty("accept-encoding", "gzip,deflate");

			conn.connect();

			int responseCode = conn.getResponseCode();
			Log.i("url", "The response is: " + responseCode+url);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (conn.getContentEncoding() != null
						&& conn.getContentEncoding().contains("gzip")) {

					

					is = new GZIPInputStream(conn.getInputStream());
					Log.i("test_www_200", String.valueOf(conn.getDate()));
					String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果
					if (logout(result)) {
						// Unlike the other variants, caching also requires a stored phone, so a
						// key ending in "null" is never written here.
						if (readCache && SharedPreferencesUtils.getInstance(null).getValue("phone") != null) {
							writeCache(
									result,
									url
											+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
						}
						return result;
					} else {
						return null;
					}

				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {

			throw e;

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Same request as the map-based POST. Its response handling matches the conn-taking GET: only
	 * a gzip-encoded 200 body is read, it passes logout(), and it is cached under url plus phone.
	 */
	public static String getDataByPost(String url, Map<String, String> map,
			String encoding, boolean readCache, HttpURLConnection conn)
			throws Exception {
		InputStream is = null;
		OutputStream os = null;

		JSONObject obj = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			obj.put(entry.getKey(), entry.getValue());
		}
		try {
			URL url_ = new URL(url);
			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("User-Agent", "Android" + Build.MODEL);
			conn.setRequestProperty(
					"Cookie",
					"JSESSIONID="
							+ SharedPreferencesUtils.getInstance(null).getData(
									"uid", "adddsllse1233332eeee"));
			conn.setRequestProperty("accept-encoding", "gzip,deflate");

			os = conn.getOutputStream();
			os.write(obj.toString().getBytes());
			os.flush();
			conn.connect();

			
			int responseCode = conn.getResponseCode();
			Log.i("url", "The response is: " + responseCode+url);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (conn.getContentEncoding() != null
						&& conn.getContentEncoding().contains("gzip")) {
					is = new GZIPInputStream(conn.getInputStream());

					String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果
					if (logout(result)) {
						if (readCache) {
							writeCache(result, url
									+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
						}
						return result;
					} else {
						return null;
					}

				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {

			throw e;

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Sends no cookie, asks for no gzip and runs no logout check. With no catch clause, exceptions
	 * reach the caller directly, after finally runs.
	 */
	public static String getDataByGetWX(String url, String encoding,
			boolean readCache, HttpURLConnection conn) throws Exception {
		InputStream is = null;

		try {

			URL url_ = new URL(url);
			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestProperty("Accept", "application/json");

			conn.connect();

			int responseCode = conn.getResponseCode();
			Log.i("url", "The response is: " + responseCode+url);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果
				if (readCache) {
					// The key is the URL alone, so this entry is shared across accounts.
					writeCache(result, url);
				}
				return result;
			} else {
				return null;
			}

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	// 请求数据
	public static String getDataByGet(String url, String encoding) {
		// Stays null unless the status is 200, so callers get null for both error statuses and
		// caught exceptions.
		String result = null;
		HttpGet httpGet = null;
		BasicHttpParams httpParams = null;
		DefaultHttpClient httpClient = null;
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		try {

			httpParams = new BasicHttpParams();
			// Only the connection timeout is set on these parameters.
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			// 定义HttpGet对象
			httpGet = new HttpGet(url);
			httpGet.addHeader("Accept", "application/json");
			// 客户端请求对象的实例化
			httpClient = new DefaultHttpClient(httpParams);
			// 客服端执行HttpGet请求，获得服务器端传回的响应
			httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得响应的结果实体
				httpEntity = httpResponse.getEntity();
				// EntityUtils decodes with the charset from the entity's Content-Type, falling
				// back to ISO-8859-1 when none is given.
				result = EntityUtils.toString(httpEntity);// 取出应答字符串
				Log.i("result--->>>", "" + result);
				
			} else {
				Log.i("httpResponse.getStatusLine().getStatusCode()", ""
						+ httpResponse.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			// Protocol and I/O errors are only logged, so this method never throws them to the
			// caller.
			e.printStackTrace();
			Log.i("e.getMessage()--->>>", "" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("e.getMessage()--->>>", "" + e.getMessage());
		}
		return result;

	}

	/**
	 * Logs each response header as key:value by index until getHeaderField returns null.
	 */
	private static void allHeaders(URLConnection uc) {
		// Starts at 1 because index 0 in HttpURLConnection normally holds the status line, which
		// has no key.
		for (int j = 1;; j++) {
			String header = uc.getHeaderField(j);
			if (header == null)
				break;
			Log.i("header",
					uc.getHeaderFieldKey(j) + ":" + header);

		}
	}

	/**
	 * Same as the conn-taking POST, except that cid is inserted into the cache key. For example,
	 * url "u", cid "7" and phone "p" are stored under md5("u7p"), so each cid gets its own file.
	 */
	public static String getDataByPost(String url, Map<String, String> map,
			String encoding, boolean readCache, HttpURLConnection conn,
			String cid) throws Exception {
		InputStream is = null;
		OutputStream os = null;

		JSONObject obj = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			obj.put(entry.getKey(), entry.getValue());
		}
		try {
			URL url_ = new URL(url);

			conn = (HttpURLConnection) url_.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(SETCONNECTTIMEOUT /* milliseconds */);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("User-Agent", "Android" + Build.MODEL);
			conn.setRequestProperty(
					"Cookie",
					"JSESSIONID="
							+ SharedPreferencesUtils.getInstance(null).getData(
									"uid", "adddsllse1233332eeee"));
			conn.setRequestProperty("accept-encoding", "gzip,deflate");

			os = conn.getOutputStream();
			os.write(obj.toString().getBytes());
			os.flush();
			conn.connect();

			

			int responseCode = conn.getResponseCode();
			Log.i("url", "The response is: " + responseCode+url);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (conn.getContentEncoding() != null
						&& conn.getContentEncoding().contains("gzip")) {
					is = new GZIPInputStream(conn.getInputStream());

					String result = StreamTool.readInputStreamBufferReader(is);// 存储缓存结果
					if (logout(result)) {
						if (readCache) {
							writeCache(result, url+ cid
									+ SharedPreferencesUtils.getInstance(null).getValue("phone"));
						}
						return result;
					} else {
						return null;
					}

				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {

			throw e;

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

}
