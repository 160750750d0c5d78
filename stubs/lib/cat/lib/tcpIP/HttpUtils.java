/*
 * Stand-in replacement for the cat.lib utility library, which no package registry serves: only the
 * members this app calls, written from its callers.
 */
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP requests that keep a session cookie and report failures through an ErrorEx instead of
 * throwing.
 */
public class HttpUtils {

	private static final int POST = 1;

	/** The map as an application/x-www-form-urlencoded body. */
	public static String encodeParams(Map<String, Object> params) {
		StringBuilder res = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (res.length() > 0) res.append('&');
			res.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
		}
		return res.toString();
	}

	/**
	 * Opens a GET (method 0) or POST (method 1, params as its form body, in contentType when it is
	 * not null) with the sessionId cookie, and connects. The connection is handed back even when
	 * the request failed, with error set, so that the caller can still disconnect it.
	 */
	public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType,
			String sessionId, int timeout, ErrorEx error) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (sessionId != null) connection.setRequestProperty("Cookie", sessionId);
			if (method == POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						contentType != null ? contentType : "application/x-www-form-urlencoded; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				connection.connect();
			}
		} catch (IOException | RuntimeException e) {
			error.setError("CONNECTION_ERROR", "URL: " + url, "EXCEPTION: " + e);
		}
		return connection;
	}

	/** The "name=value" of the session cookie the server set, or null. */
	public static String getSessionId(HttpURLConnection connection) {
		String cookie = connection == null ? null : connection.getHeaderField("Set-Cookie");
		return cookie == null ? null : cookie.split(";", 2)[0];
	}

	/** The body of a successful answer; null with error set on a failure or an error status. */
	public static InputStream getInputStream(HttpURLConnection connection, String url, ErrorEx error) {
		InputStream res = null;
		if (connection != null && error.getError() == null) {
			try {
				res = connection.getInputStream();
			} catch (IOException e) {
				error.setError("HTTP_ERROR", "URL: " + url, "EXCEPTION: " + e);
			}
		}
		return res;
	}

	public static void disconnect(HttpURLConnection connection, ErrorEx error) {
		if (connection != null) connection.disconnect();
	}
}
