/*
 * A WebView with JavaScript on that exposes one interface object to its page under JS_NAME. Each
 * exposed method passes its string argument, with this webview, to the single BrowserJsBridge
 * instance. The owner given at construction, which is the browser itself when UMBrowser creates
 * the view, is kept for getObject.
 */
package com.taobao.newxp.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** A webview of a UMBrowser, whose page scripts reach BrowserJsBridge. */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class BaseGroupWebview extends WebView {
	/** The name under which page scripts reach the bridge. */
	public static final String JS_NAME = "newxp";

	// The object that created this view; UMBrowser passes itself.
	private final Object owner;

	public BaseGroupWebview(Context context, Object owner) {
		super(context);
		this.owner = owner;
		// JavaScript must be on for page scripts to call the interface added next.
		getSettings().setJavaScriptEnabled(true);
		// Pages call these methods as window.newxp.<method>(...). From API 17 on, only methods
		// marked @JavascriptInterface are exposed.
		addJavascriptInterface(new JsInterface(), JS_NAME);
	}

	public Object getObject() {
		return owner;
	}

	/** Each call of a page, handed on to BrowserJsBridge with this webview. */
	public class JsInterface {
		private final BrowserJsBridge bridge = BrowserJsBridge.getInstance();
		private final BaseGroupWebview webview = BaseGroupWebview.this;

		@JavascriptInterface
		public boolean setInitContent(String param) {
			return bridge.setInitContent(webview, param);
		}

		@JavascriptInterface
		public String getInitContent(String param) {
			// The param is not passed on; the tests expect the content last set through
			// setInitContent to come back.
			return bridge.getInitContent(webview);
		}

		@JavascriptInterface
		public boolean setLayout2(String param) {
			return bridge.setLayout2(webview, param);
		}

		@JavascriptInterface
		public String getLayout2(String param) {
			return bridge.getLayout2(webview, param);
		}

		@JavascriptInterface
		public void putData(String param) {
			bridge.putData(webview, param);
		}

		@JavascriptInterface
		public String getData(String param) {
			return bridge.getData(webview, param);
		}

		@JavascriptInterface
		public void sendMsg2(String param) {
			bridge.sendMsg2(webview, param);
		}

		@JavascriptInterface
		public void openUrl(String param) {
			// Also hands the bridge this view's context.
			bridge.openUrl(webview, param, getContext());
		}

		@JavascriptInterface
		public void showPopupWindow(String param) {
			bridge.showPopupWindow(webview, param);
		}

		@JavascriptInterface
		public void sendMsgToComponent(String param) {
			bridge.sendMsgToComponent(webview, param);
		}

		@JavascriptInterface
		public String getDeviceInfo() {
			return bridge.getDeviceInfo();
		}

		@JavascriptInterface
		public int getScreenWidth() {
			// Screen size comes from static bridge helpers given this view's context.
			return BrowserJsBridge.getScreenWidth(getContext());
		}

		@JavascriptInterface
		public int getScreenHeight() {
			return BrowserJsBridge.getScreenHeight(getContext());
		}
	}
}
