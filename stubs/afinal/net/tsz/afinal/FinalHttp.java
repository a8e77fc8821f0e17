/* Stand-in for afinal's FinalHttp (no registry serves afinal): only the download the app calls. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into target off the main thread; the callbacks run on the main thread.
	 * With isResume an existing target is continued from its length when the server answers 206.
	 * A failed connection, HTTP error or read ends in onFailure.
	 */
	public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
		// Nothing is returned to stop this download, unlike afinal, which hands back an
		// HttpHandler; onStart is never called here.
		new Thread(() -> {
			File file = new File(target);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				long done = isResume && file.exists() ? file.length() : 0;
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				if (!append) {
					done = 0;
				}
				long total = done + conn.getContentLengthLong();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						long current = done;
						handler.post(() -> callBack.onLoading(total, current));
					}
				}
				handler.post(() -> callBack.onSuccess(file));
			} catch (IOException e) {
				handler.post(() -> callBack.onFailure(e, e.toString()));
			}
		}).start();
	}
}
