/*
 * Loads video thumbnails on a two-thread pool and keeps up to 40 of them in memory, keyed by file
 * path. A call first records which path the view should show and serves a cached bitmap at once.
 * Otherwise it decodes the thumbnail in the background, caches it and posts it to the main thread,
 * where it is set only if the view still wants that path.
 */
package ralrefen.xvideo.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads video thumbnails off the main thread and keeps the last ones in memory.
 */
public class MyImageUtil {

	/**
	 * The default sizeOf counts entries, so 40 means forty bitmaps, whatever their size.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(40);
	// The path each view should show now; a recycled row drops the thumbnail of its old path.
	private final Map<ImageView, String> mViewPaths = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MyImageUtil(Context context) {
	}

	public void loadImageLocalVideo(final String path, final ImageView view) {
		mViewPaths.put(view, path);
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				// A file that cannot be decoded leaves the view as it was and caches nothing.
				if (bitmap == null) {
					return;
				}
				mCache.put(path, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(mViewPaths.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
