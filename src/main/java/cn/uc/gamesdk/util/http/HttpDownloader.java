package cn.uc.gamesdk.util.http;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Posts a request and saves the reply body as a file, reporting to a Handler: what 0 at the start
 * (obj = Long length, -1 if unknown), 2 for progress (arg1 = bytes so far), 3 when done and 1 on
 * failure (obj = reason).
 */
public class HttpDownloader {

	public static final int MSG_START = 0;
	public static final int MSG_FAILED = 1;
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_DONE = 3;

	/**
	 * True when the whole reply was saved to dir/fileName; a partial file is deleted.
	 */
	public boolean download(String url, byte[] body, Handler handler, String dir, String fileName) {
		File target = new File(dir, fileName);
		try {
			HttpURLConnection conn = new HttpClientWrapper().open(url, "POST");
			try {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream request = conn.getOutputStream();
				request.write(body);
				request.close();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					handler.obtainMessage(MSG_FAILED, "HTTP " + conn.getResponseCode()).sendToTarget();
					return false;
				}
				handler.obtainMessage(MSG_START, Long.valueOf(conn.getContentLength())).sendToTarget();
				new File(dir).mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int total = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
						handler.obtainMessage(MSG_PROGRESS, total, 0).sendToTarget();
					}
				} finally {
					in.close();
					out.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			target.delete();
			handler.obtainMessage(MSG_FAILED, e.getMessage()).sendToTarget();
			return false;
		}
		handler.obtainMessage(MSG_DONE).sendToTarget();
		return true;
	}
}
