package cn.uc.gamesdk.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.util.net.NetworkUtil;

/**
 * Small HTTP client over HttpURLConnection. getErrorCode tells why the last call gave no body:
 * -1 no network, otherwise the HTTP status (0 when no reply came).
 */
public class HttpClientWrapper {

	public static final int ERROR_NO_NETWORK = -1;
	private static final int TIMEOUT_MS = 30000;

	private final String userAgent;
	private int errorCode = 0;

	public HttpClientWrapper() {
		this(null);
	}

	public HttpClientWrapper(String userAgent) {
		this.userAgent = userAgent;
	}

	public int getErrorCode() {
		return errorCode;
	}

	HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setRequestMethod(method);
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		return conn;
	}

	/**
	 * Sends body and returns the reply body, or null when there is no network or the status is
	 * not 200.
	 */
	public byte[] post(String url, byte[] body) throws IOException {
		errorCode = 0;
		if (GlobalState.appContext != null && !NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
			errorCode = ERROR_NO_NETWORK;
			return null;
		}
		HttpURLConnection conn = open(url, "POST");
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			errorCode = conn.getResponseCode();
			if (errorCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				copy(in, reply);
				return reply.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Posts the fields as an url-encoded form and returns the reply text, "" on any failure.
	 */
	public String post(String url, Map<String, String> form) {
		errorCode = 0;
		if (GlobalState.appContext != null && !NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
			errorCode = ERROR_NO_NETWORK;
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Iterator<Map.Entry<String, String>> it = form.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				if (it.hasNext()) {
					sb.append('&');
				}
			}
			HttpURLConnection conn = open(url, "POST");
			try {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
				errorCode = conn.getResponseCode();
				return errorCode == HttpURLConnection.HTTP_OK ? readText(conn) : "";
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * GETs the page with the extra headers (may be null) and returns its text, or null on any
	 * failure.
	 */
	public String get(String url, Map<String, String> headers) {
		errorCode = 0;
		if (GlobalState.appContext != null && !NetworkUtil.isNetworkAvailable(GlobalState.appContext)) {
			errorCode = ERROR_NO_NETWORK;
			return null;
		}
		try {
			HttpURLConnection conn = open(url, "GET");
			try {
				if (headers != null) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				errorCode = conn.getResponseCode();
				return errorCode == HttpURLConnection.HTTP_OK ? readText(conn) : null;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			return IoUtils.readStream(in);
		} finally {
			in.close();
		}
	}
}
