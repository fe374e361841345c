/*
 * One shared instance posts form-encoded parameters to a URL and parses the reply body as a single
 * JSON object. Failures never come back as null or an exception. A non-200 status or any I/O
 * failure yields an object whose error_msg is 网络连接失败, and a body that is not a JSON object yields
 * 数据解析失败. Every URL goes through redirect before connecting.
 */
package com.cyrano.jcrb.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every JSON request of the app. The system property jcrb.server (e.g.
 * http://127.0.0.1:18080) replaces the scheme, host and port written in the URL.
 */
public class HttpConManager {
	private static HttpConManager httpConManager = new HttpConManager();
	private static final int TIMEOUT = 15000;

	private HttpConManager() {
	}

	public static HttpConManager getInstance() {
		return httpConManager;
	}

	/**
	 * 以POST表单提交参数(调用处的requestType都是1), 返回结果的JSON对象;
	 * 失败时返回带 error_msg 的对象, 不返回null
	 */
	public JSONObject getJSONObjectData(String url, int requestType, List<NameValuePair> params) {
		// conn is declared outside the try so the finally block can disconnect it on every path.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Each name and value is URL-encoded as UTF-8 and joined like a=1&b=2, so a value
				// "x y" is sent as x+y. A null value makes encode throw, and that is reported as a
				// network failure.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(redirect(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The fixed length is the encoded byte count, not the character count, so non-ASCII
			// values are sized correctly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			// Only 200 counts as success; any other status, 201 or 304 included, is reported as a
			// connection failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v("WEBREAD", "请求失败:" + conn.getResponseCode() + " " + url);
				return error("网络连接失败");
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The whole body is buffered and then decoded as UTF-8. A reply whose top level is a
			// JSON array also fails here, because JSONObject requires an object.
			return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
			return error("数据解析失败");
		} catch (Exception e) {
			e.printStackTrace();
			return error("网络连接失败");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 设置了 jcrb.server 时换成该服务器, 路径和参数不变
	 */
	public static String redirect(String url) throws IOException {
		String server = System.getProperty("jcrb.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		URL target = new URL(server);
		return target.getProtocol() + "://" + target.getAuthority() + new URL(url).getFile();
	}

	private JSONObject error(String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("error_msg", message);
		} catch (JSONException e) {
			// put with a string key and a string value throws only for a null key or a non-finite
			// number, and neither occurs here.
			throw new RuntimeException(e);
		}
		return json;
	}
}
