/*
 * Builds a form body from a parameter map, posts it with fixed timeouts and reads the whole
 * response into a string. An exception or any status other than 200 both give null, and the
 * connection is disconnected in every case.
 */
package com.telmenix.wash.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to the back end and hands back the response body.
 */
public class HttpRequester {

	/**
	 * Both values are milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Sends params as an application/x-www-form-urlencoded UTF-8 POST. Returns the body, or null
	 * on any failure (callers read null as a network error).
	 */
	public String postRequest(String url, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					Object value = e.getValue();
					form.append(URLEncoder.encode(e.getKey(), "UTF-8"));
					form.append('=');
					// Keys and values are percent-encoded, and a null value becomes empty; for
					// example, {a=1, b=null} gives a=1&b=, with pairs in the map's iteration
					// order.
					form.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
				}
			}
			// The body is encoded up front so its exact byte length is known before the connection
			// opens.
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length header instead of buffering the body; exactly body.length
			// bytes must then be written.
			conn.setFixedLengthStreamingMode(body.length);

			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();

			// Any other status, for example 201 or 500, returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// Decoded as UTF-8, whatever charset the server declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
