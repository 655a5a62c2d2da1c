package com.taobao.newxp.view.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.taobao.munion.base.Log;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.net.HttpRequest;

public class FeedViewFactory {
	/**
	 * One fetcher shared by all feeds; it keeps no state.
	 */
	private static final ImageFetcher IMAGE_FETCHER = new ImageFetcher();

	public static ImageFetcher getImageFetcher() {
		return IMAGE_FETCHER;
	}

	/** Downloads an image on a background thread and sets it on the main thread. */
	public static class ImageFetcher {
		public void loadImage(String url, ImageView view) {
			loadScaledImage(url, view, 0, 0, null, null, false);
		}

		/** Scales to width x height where both are set; reports the impression once set where report is true. */
		public void loadScaledImage(final String url, final ImageView view, final int width, final int height,
				final ExchangeDataService service, final Promoter promoter, final boolean report) {
			// A new thread per image, with no cache, so each call downloads again.
			new Thread() {
				@Override
				public void run() {
					try {
						byte[] data = new HttpRequest(url).get();
						Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Scaling needs both sizes above 0; loadImage passes 0 and 0 and keeps the
						// decoded size.
						final Bitmap bitmap = width > 0 && height > 0
								? Bitmap.createScaledBitmap(decoded, width, height, true) : decoded;
						// Views may be touched only on the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
								// The impression goes out only once the image is set, never on
								// failure; service must be set where report is true.
								if (report)
									service.reportImpression(promoter);
							}
						});
					} catch (Exception e) {
						// Any failure, of network or decoding, is only logged.
						Log.w("image " + url + " not loaded: " + e);
					}
				}
			}.start();
		}
	}
}
