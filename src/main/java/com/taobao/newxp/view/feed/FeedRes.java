/*
 * Looks up each resource id by name and type in the app's own package at call time. The app must
 * hold the layout and views under these names; getIdentifier gives 0 for any it cannot find.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;

/** Resource ids, looked up by name in the app's package. */
public class FeedRes {
	public static int layout_taobao_xp_feed_style_pager_smallimg_app(Context context) {
		return get(context, "taobao_xp_feed_style_pager_smallimg_app", "layout");
	}

	public static int taobao_xp_title(Context context) {
		return get(context, "taobao_xp_title", "id");
	}

	public static int taobao_xp_des(Context context) {
		return get(context, "taobao_xp_des", "id");
	}

	public static int taobao_xp_image(Context context) {
		return get(context, "taobao_xp_image", "id");
	}

	public static int taobao_xp_download(Context context) {
		return get(context, "taobao_xp_download", "id");
	}

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
