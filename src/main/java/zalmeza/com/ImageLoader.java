/*
 * DisplayImage records the wanted URL for each view and answers from the cache when it can.
 * Otherwise it downloads on a three-thread pool, caches the result and hands it to the main
 * thread.
 */
package zalmeza.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, keeps them in memory by URL and sets them on their views on
 * the main thread. A recycled view shows only the image last asked for it.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoria = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are no longer referenced drop out; the value is the last URL asked
	 * for that view.
	 */
	private final Map<ImageView, String> richieste = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService esecutore = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		richieste.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoria.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clearing first stops a recycled view from showing its previous row's image while the new
		// one loads.
		imageView.setImageDrawable(null);
		if (url == null)
			return;
		esecutore.submit(new Runnable() {
			public void run() {
				final Bitmap scaricata = scarica(url);
				// A failed download is not cached, so the next DisplayImage for that URL tries
				// again.
				if (scaricata == null)
					return;
				memoria.put(url, scaricata);
				handler.post(new Runnable() {
					public void run() {
						// Only the latest request for this view is shown; an older download that
						// finishes late is cached but not displayed.
						if (url.equals(richieste.get(imageView)))
							imageView.setImageBitmap(scaricata);
					}
				});
			}
		});
	}

	private Bitmap scarica(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e("ImageLoader", "Immagine non disponibile: " + url);
			return null;
		}
	}
}
