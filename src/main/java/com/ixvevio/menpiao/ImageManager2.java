/*
 * Loads bitmaps into ImageViews off the main thread. displayImage first checks an in-memory LRU
 * cache. On a miss, a two-thread pool fetches the image, either from a local path or over the
 * network through a file cache named by the URL's MD5. It then scales the image with shapebitmap,
 * caches it and posts it back to the main thread. The view's tag holds the latest request key, so
 * a late result for a view that has since been given another request is dropped. One instance is
 * created lazily on the application context and shared.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//图片加载：后台读取，内存与文件缓存，按宽高缩放，失败显示默认图片
public class ImageManager2 {
	private static ImageManager2 instance;
	private final File mCacheDir;
	/**
	 * Capacity is counted in bytes through sizeOf, so up to 8 MB of decoded pixels are kept. At 4
	 * bytes per pixel, a 96x96 bitmap counts 36864 bytes.
	 */
	private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	/**
	 * Bound to the main looper so results are applied to views on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	
	private ImageManager2(Context context) {
		mCacheDir = new File(context.getCacheDir(), "imgcache");
		mCacheDir.mkdirs();
	}
	
	public static synchronized ImageManager2 from(Context context) {
		// The application context is kept instead of the caller's, so the singleton holds no
		// Activity.
		if (instance == null) instance = new ImageManager2(context.getApplicationContext());
		return instance;
	}
	
	public void displayImage(ImageView view, String url, int defaultRes, int width, int height, int i_round) {
		// The short form passes i_crop 0, which shrinks the image to fit.
		displayImage(view, url, defaultRes, width, height, i_round, 0);
	}
	
	/**
	 * i_round 圆角(各调用方都传0，为直角)；i_crop 1:裁剪填满宽高 0:按比例缩小到宽高以内
	 */
	public void displayImage(final ImageView view, final String url, final int defaultRes, final int width,
			final int height, final int i_round, final int i_crop) {
		// The key includes size and mode, so the same URL as a 96x96 crop and as an 800x800 fit is
		// cached as two bitmaps.
		final String tmp_key = url + "#" + width + "x" + height + "#" + i_round + "#" + i_crop;
		// The tag is set before the cache check, so it marks the latest request for this view. The
		// posted callback compares against it.
		view.setTag(tmp_key);
		Bitmap tmp_bitmap = mMemCache.get(tmp_key);
		if (tmp_bitmap != null) {
			view.setImageBitmap(tmp_bitmap);
			return;
		}
		mPool.execute(new Runnable() {
			public void run() {
				Bitmap tmp_load = null;
				try {
					// Any exception, including a failed download, ends as null, so the default
					// image is shown.
					tmp_load = shapebitmap(loadbitmap(url), width, height, i_crop);
				} catch (Exception e) {
					tmp_load = null;
				}
				// Only successful results are cached, so a failure is tried again on the next
				// call.
				if (tmp_load != null) mMemCache.put(tmp_key, tmp_load);
				final Bitmap tmp_show = tmp_load;
				mHandler.post(new Runnable() {
					public void run() {
						//控件已换成别的图片时不再设置
						if (!tmp_key.equals(view.getTag())) return;
						if (tmp_show != null) {
							view.setImageBitmap(tmp_show);
						} else {
							view.setImageResource(defaultRes);
						}
					}
				});
			}
		});
	}
	
	//本地路径直接读，网络图片先查文件缓存
	private Bitmap loadbitmap(String url) throws Exception {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return BitmapFactory.decodeFile(url);
		}
		File tmp_file = new File(mCacheDir, MD5.lowMD5(url));
		// A file already in the cache is decoded without any network access.
		if (!tmp_file.exists()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			byte[] tmp_data;
			try {
				// A non-200 reply returns null before any file is written, so no empty cache entry
				// is left.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				tmp_data = pubfunc.readall(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			FileOutputStream out = new FileOutputStream(tmp_file);
			out.write(tmp_data);
			out.close();
		}
		return BitmapFactory.decodeFile(tmp_file.getPath());
	}
	
	private Bitmap shapebitmap(Bitmap src, int width, int height, int i_crop) {
		if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0) return null;
		// Crop mode takes the larger ratio so both sides cover the target. Fit mode takes the
		// smaller ratio and caps it at 1, so images are never enlarged. For a 200x100 source and a
		// 96x96 target, crop scales by 0.96 to 192x96 and fit scales by 0.48 to 96x48.
		float tmp_scale = i_crop == 1
				? Math.max((float) width / src.getWidth(), (float) height / src.getHeight())
				: Math.min(1f, Math.min((float) width / src.getWidth(), (float) height / src.getHeight()));
		// Math.max(1, ...) keeps a very thin image from rounding to a zero dimension.
		int w = Math.max(1, Math.round(src.getWidth() * tmp_scale));
		int h = Math.max(1, Math.round(src.getHeight() * tmp_scale));
		Bitmap tmp_bitmap = Bitmap.createScaledBitmap(src, w, h, true);
		// The crop is centred: for 192x96 the x offset is (192-96)/2 = 48, leaving 96x96.
		if (i_crop == 1 && (w > width || h > height)) {
			tmp_bitmap = Bitmap.createBitmap(tmp_bitmap, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
					Math.min(w, width), Math.min(h, height));
		}
		return tmp_bitmap;
	}
}
