/*
 * Downloads images on a pool of five threads and passes each Drawable to the caller's callback on
 * the thread that created the loader. The pool and the Handler are both set up in the constructor.
 * loadDrawable returns at once with null, and the result arrives later through the callback. Once
 * shutDownThread has run, the pool is gone and loadDrawable must not be called again.
 */
package com.zalletia.unifiedplatform.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private ExecutorService executorService = null;
	private final Handler handler;

	// 使用Handler来进行异步处理,另外还可以使用AsyncTask来实现异步
	public AsyncImageLoader() {
		// 生成一个线程池
		executorService = Executors.newFixedThreadPool(5);
		// The no-argument Handler binds to the Looper of the constructing thread, so the loader
		// must be created on a thread that has one, such as the main thread.
		handler = new Handler();
	}

	/**
	 * 回调函数
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * 关闭线程
	 */
	public void shutDownThread() {
		if (executorService != null) {
			// shutdownNow interrupts downloads that are running and drops queued ones, so their
			// callbacks never fire.
			executorService.shutdownNow();
			executorService = null;
		}
	}

	/**
	 * 在线程池中加载图片，加载完成后在主线程通过回调返回
	 * 
	 * @param imageUrl
	 *            图片的地址
	 * @param imageCallback
	 *            回调对象
	 * @return 始终返回null，图片通过回调对象返回
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// 新建一个线程获取数据
		executorService.submit(new Runnable() {
			public void run() {
				try {
					// 获取Drawable对象，再利用回调函数通知调用方
					final Drawable drawable = loadImageFromUrl(imageUrl);
					handler.post(new Runnable() {
						public void run() {
							// The drawable can be null, because loadImageFromUrl returns null on
							// any download or decode error.
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (Exception e) {
					// An exception thrown inside a submitted task is stored in the Future, which
					// is discarded here, so the caller does not see it.
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	/**
	 * 根据url获取网络图片
	 * 
	 * @param iconUrl
	 * @return
	 */
	private Drawable loadImageFromUrl(String iconUrl) {
		Drawable d = null;
		try {
			URL url = new URL(iconUrl);
			// The cast assumes that the URL's content handler returns a stream, as it does for
			// image responses over HTTP.
			InputStream is = (InputStream) url.getContent();
			d = Drawable.createFromStream(is, "src");
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

}
