/* Stand-in for afinal's FinalBitmap (no registry serves afinal): only create and display, which the app calls. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context context) {
		// The context is unused and nothing is cached, unlike afinal, whose FinalBitmap keeps
		// memory and disk caches of loaded images.
		return new FinalBitmap();
	}

	/**
	 * Shows loadingBitmap, loads uri off the main thread, then shows the image or loadfailBitmap.
	 */
	public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap, final Bitmap loadfailBitmap) {
		imageView.setImageBitmap(loadingBitmap);
		new Thread(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(uri).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap shown = bitmap != null ? bitmap : loadfailBitmap;
			handler.post(() -> imageView.setImageBitmap(shown));
		}).start();
	}
}
