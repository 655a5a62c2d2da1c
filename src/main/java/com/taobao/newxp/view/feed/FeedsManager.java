/*
 * Loads one slot's feed in two steps. A copy saved in private preferences goes to the feed at once
 * on the calling thread, then a background GET fetches a fresh one. On success, the raw text
 * replaces the saved copy, and the main thread calls setOnlineFeed and then the lazy callback. Any
 * failure is logged and leaves the feed as it was.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.taobao.munion.base.Log;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads feeds from the ad server, and keeps the last one of each slot as cache. */
public class FeedsManager {
	private static final String PREFS = "taobao_xp_feeds";

	public static void load(Context context, final Feed feed) {
		// Stores the application context that shared helpers such as AppUtils read.
		AlimmContext.getAliContext().init(context.getApplicationContext());
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final String slotId = feed.getSlotId();
		String saved = prefs.getString(slotId, null);
		try {
			if (saved != null)
				feed.setCacheFeed(new FeedData(slotId, new JSONObject(saved)));
		} catch (JSONException e) {
			Log.w("cached feed " + slotId + " not read: " + e);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					String text = new String(new HttpRequest(ExchangeConstants.BASE_URL + "feed").param("slot_id", slotId)
							.get(), "UTF-8");
					final FeedData data = new FeedData(slotId, new JSONObject(text));
					// The text is saved only after it parses as a JSON object and into FeedData,
					// so the cache never holds text that failed there.
					prefs.edit().putString(slotId, text).apply();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							feed.setOnlineFeed(data);
							if (feed.getLazyDataCallback() != null)
								feed.getLazyDataCallback().onReviced(feed);
						}
					});
				} catch (Exception e) {
					Log.w("feed " + slotId + " not loaded: " + e);
				}
			}
		}.start();
	}
}
