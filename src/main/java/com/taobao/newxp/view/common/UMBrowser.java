/*
 * Hosts a main page webview with item webviews laid over it in a FrameLayout, all driven by page
 * script through the bridge. Item webviews are kept in items by id, in insertion order, each
 * tagged with the LayoutItem that placed it. The webviews list also holds the main page, opened
 * pages and popup webviews, and it is the audience of sendMsg. Methods that change views go
 * through ui, so calls made off the main thread still change views on it. getLayout and
 * msgToCompoent read items on the caller's thread.
 */
package com.taobao.newxp.view.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taobao.newxp.view.common.BrowserJsBridge.LayoutItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app browser: a full-size page whose script lays out item webviews, opens pages and popups and
 * sends messages through BrowserJsBridge. View work runs on the UI thread.
 */
public class UMBrowser extends FrameLayout {
	public String initContent;
	public HashMap<String, String> data;

	// every webview of the browser, and the item webviews by id, each with its LayoutItem as tag
	private final List<BaseGroupWebview> webviews = new ArrayList<BaseGroupWebview>();
	private final Map<Integer, BaseGroupWebview> items = new LinkedHashMap<Integer, BaseGroupWebview>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UMBrowser(Context context, String url) {
		super(context);
		// The main page is child 0 and the first entry of webviews; the tests' child indexes rely
		// on this order.
		BaseGroupWebview page = newWebview();
		addView(page, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		page.loadUrl(url);
	}

	public void initContent(final List<LayoutItem> list) {
		ui(new Runnable() {
			@Override
			public void run() {
				// A new initial layout replaces the old one: every item webview leaves the view
				// and webviews before new ones are made. An empty or null list leaves only the
				// pages.
				for (BaseGroupWebview view : items.values())
					close(view);
				items.clear();
				if (list != null) {
					for (LayoutItem item : list) {
						BaseGroupWebview view = newWebview();
						view.setTag(item);
						addView(view, params(item));
						items.put(item.getId(), view);
						load(view, item);
					}
				}
			}
		});
	}

	public void setLayout(final List<LayoutItem> list) {
		ui(new Runnable() {
			@Override
			public void run() {
				// Only ids already shown are changed and unknown ids are skipped, so setLayout
				// never adds a view.
				for (LayoutItem item : list) {
					BaseGroupWebview view = items.get(item.getId());
					if (view == null)
						continue;
					view.setTag(item);
					view.setLayoutParams(params(item));
					// Content reloads only when updateContentType is 1 and the item brings a url
					// or html. Otherwise only the tag and position change.
					if (item.getUpdateContentType() == 1 && (item.getUrls() != null || item.getHtmls() != null))
						load(view, item);
				}
			}
		});
	}

	/** {"layout":[...]} of the shown items with those ids, or of every item where ids is null. */
	public String getLayout(JSONArray ids) throws JSONException {
		// Each entry carries id, x, y, width, height and state, listed in the order the items were
		// added.
		JSONArray layout = new JSONArray();
		for (BaseGroupWebview view : items.values()) {
			LayoutItem item = (LayoutItem) view.getTag();
			if (ids == null || has(ids, item.getId()))
				layout.put(new JSONObject().put(BrowserJsBridge.ID, item.getId())
						.put(BrowserJsBridge.X_KEY, item.getX()).put(BrowserJsBridge.Y_KEY, item.getY())
						.put(BrowserJsBridge.WIDTH, item.getWidth()).put(BrowserJsBridge.HEIGHT, item.getHeight())
						.put(BrowserJsBridge.STATE, item.getState()));
		}
		return new JSONObject().put(BrowserJsBridge.LAYOUT, layout).toString();
	}

	/** {"methodName": f, "methodParam": p}: every webview runs f with p. */
	public void sendMsg(String param) throws JSONException {
		// Reaches the main page, item webviews, opened pages and any showing popup, since all of
		// them are in webviews.
		call(webviews, param);
	}

	/** As sendMsg, but only in the item webviews whose ids "ids" lists. */
	public void msgToCompoent(String param) throws JSONException {
		// getJSONArray throws when ids is missing, so the message then reaches no one and the
		// caller gets a JSONException.
		JSONArray ids = new JSONObject(param).getJSONArray(BrowserJsBridge.IDS);
		List<BaseGroupWebview> targets = new ArrayList<BaseGroupWebview>();
		for (BaseGroupWebview view : items.values())
			if (has(ids, ((LayoutItem) view.getTag()).getId()))
				targets.add(view);
		call(targets, param);
	}

	/** A new full-size page loads url; its navigation to interceptUrl closes it and runs callback. */
	public void open(final String url, final String referer, final String interceptUrl, final String callback) {
		ui(new Runnable() {
			@Override
			public void run() {
				final BaseGroupWebview page = newWebview();
				page.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String target) {
						if (TextUtils.isEmpty(interceptUrl) || !target.startsWith(interceptUrl))
							return false;
						// The opened page is removed first, so the callback reaches only the
						// remaining webviews.
						close(page);
						try {
							// callback is a JSON object holding methodName, and the caught url
							// becomes its methodParam. So {methodName:'cb'} runs
							// cb("http:\/\/done?x=1").
							if (callback != null)
								sendMsg(new JSONObject(callback).put(BrowserJsBridge.METHOD_PARAM, target).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return true;
					}
				});
				addView(page, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				page.loadUrl(url, Collections.singletonMap("Referer", referer));
			}
		});
	}

	/** The param is one layout item: a popup over the browser shows its url, else its html. */
	public void popUpWindow(String param) {
		final LayoutItem item = new LayoutItem(param);
		ui(new Runnable() {
			@Override
			public void run() {
				// The popup webview joins webviews, so sendMsg reaches it while it shows, but it
				// never becomes a child of the browser.
				final BaseGroupWebview view = newWebview();
				load(view, item);
				PopupWindow popup = new PopupWindow(view, item.getWidth(), item.getHeight(), item.getModal() == 1);
				popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// With back set to 1, a touch outside dismisses the popup. PopupWindow on older
				// Android needs the background drawable set above for this to work.
				popup.setOutsideTouchable(item.getBack() == 1);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// On dismiss, the webview leaves webviews and the foreground is cleared
						// whether or not a mask was set. Then every remaining webview runs the
						// dismiss function with no argument.
						webviews.remove(view);
						setForeground(null);
						eval(webviews, BrowserJsBridge.ON_POPUP_WINDOW_DISMISS + "()");
					}
				});
				if (item.getMask() == 1)
					setForeground(new ColorDrawable(0x80000000));
				popup.showAtLocation(UMBrowser.this, Gravity.NO_GRAVITY, item.getX(), item.getY());
			}
		});
	}

	private BaseGroupWebview newWebview() {
		BaseGroupWebview view = new BaseGroupWebview(getContext(), this);
		webviews.add(view);
		return view;
	}

	private void close(View view) {
		removeView(view);
		webviews.remove(view);
	}

	/**
	 * Places an item by margins: {x:10,y:20,width:100,height:50} gives a 100 by 50 view, 10 from
	 * the left and 20 from the top.
	 */
	private static LayoutParams params(LayoutItem item) {
		LayoutParams params = new LayoutParams(item.getWidth(), item.getHeight());
		params.leftMargin = item.getX();
		params.topMargin = item.getY();
		return params;
	}

	/**
	 * Only the first url is loaded, or else the first html, with no base URL. An item with neither
	 * leaves the view as it is.
	 */
	private static void load(WebView view, LayoutItem item) {
		if (item.getUrls() != null && item.getUrls().length > 0)
			view.loadUrl(item.getUrls()[0]);
		else if (item.getHtmls() != null && item.getHtmls().length > 0)
			view.loadDataWithBaseURL(null, item.getHtmls()[0], "text/html", "utf-8", null);
	}

	private static boolean has(JSONArray ids, int id) {
		for (int i = 0; i < ids.length(); i++)
			if (ids.optInt(i) == id)
				return true;
		return false;
	}

	/**
	 * methodName is required. A missing methodParam becomes "", and an object param becomes its
	 * JSON text quoted as one string, so {methodName:'g',methodParam:{a:1}} runs g("{\"a\":1}").
	 */
	private void call(Collection<BaseGroupWebview> targets, String param) throws JSONException {
		JSONObject json = new JSONObject(param);
		eval(targets, json.getString(BrowserJsBridge.METHOD_NAME) + "("
				+ JSONObject.quote(json.optString(BrowserJsBridge.METHOD_PARAM)) + ")");
	}

	private void eval(Collection<BaseGroupWebview> targets, final String script) {
		final List<BaseGroupWebview> copy = new ArrayList<BaseGroupWebview>(targets);
		ui(new Runnable() {
			@Override
			public void run() {
				for (BaseGroupWebview view : copy)
					view.evaluateJavascript(script, null);
			}
		});
	}

	private void ui(Runnable task) {
		// On the main thread the task runs at once, so the caller sees its effect on return; from
		// any other thread it is only posted.
		if (Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			handler.post(task);
	}
}
