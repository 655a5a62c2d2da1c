/*
 * Turns JSON strings passed in from page scripts into calls on the UMBrowser object that a
 * BaseGroupWebview carries, and turns that browser's state back into strings for the page. Most
 * bridge methods parse their param with org.json, check that webview.getObject() is a UMBrowser,
 * and then delegate to it. Any exception is printed, and the method then returns false, null or
 * nothing. Layout arrays are parsed row by row into LayoutItem objects. Key/value pairs live in
 * the browser's own data map, so putData and getData share state per browser, not per bridge.
 */
package com.taobao.newxp.view.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taobao.newxp.common.ExchangeConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserJsBridge {

	/**
	 * 执行方法名
	 */
	public static final String METHOD_NAME = "methodName";

	public static final String METHOD_PARAM = "methodParam";

	/**
	 * 页面切换
	 */
	public static final String ON_PAGE_CHANGE = "onPageChange";

	/**
	 * popwindow隐藏消息的回调给js
	 */
	public static final String ON_POPUP_WINDOW_DISMISS = "onPopupWindowDismiss";

	private static BrowserJsBridge INSTANCE = null;

	private BrowserJsBridge() {
	}

	/**
	 * Lazily creates the shared instance, testing for null again inside the class lock so that a
	 * thread which waited on the lock does not build a second object.
	 */
	public static BrowserJsBridge getInstance() {
		if (INSTANCE == null) {
			synchronized (BrowserJsBridge.class) {
				if (INSTANCE == null) {
					INSTANCE = new BrowserJsBridge();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Drops the shared instance so the next getInstance call builds a new one; bridges already
	 * handed out keep working, since the class holds no other state.
	 */
	public void reset(){
		INSTANCE = null;
	}

	/**
	 * 传入一段布局字符串，然后根据这段字符串加载内容到webview
	 */
	public boolean setInitContent(BaseGroupWebview webview, String param) {
		// Expects JSON like {"layout":[{...},{...}]}, and each element becomes a LayoutItem; items
		// stays null when the array is missing or empty, and that null is still passed on to the
		// browser. Returns true only when the view carries a UMBrowser.
		try {
			if(!TextUtils.isEmpty(param)){
				JSONObject json = new JSONObject(param);
				JSONArray jArray = json.optJSONArray(LAYOUT);
				ArrayList<LayoutItem> items = null;
				if(jArray != null && jArray.length() > 0){
					items = new ArrayList<LayoutItem>();
					for(int i = 0; i < jArray.length(); i++){
						// A non-object array element fails this cast, the exception lands in the
						// catch, and false is returned with no items applied.
						JSONObject rowItem = (JSONObject) jArray.get(i);
						LayoutItem item = new LayoutItem(rowItem.toString());
						items.add(item);
					}
				}
				Object obj = webview.getObject();
				if(obj != null && obj instanceof UMBrowser){
					UMBrowser umBrowser = (UMBrowser) obj;
					// The raw param is saved before initContent(items) runs, so getInitContent can
					// later return the exact string even if that call throws.
					umBrowser.initContent = param;
					umBrowser.initContent(items);
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取初始化布局字符串
	 */
	public String getInitContent(BaseGroupWebview webview){
		// Returns the string last stored by setInitContent, or null when none was stored or the
		// view carries no UMBrowser.
		try{
			Object obj = webview.getObject();
			if(obj != null && obj instanceof UMBrowser){
				UMBrowser umBrowser = (UMBrowser) obj;
				return umBrowser.initContent;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses the same layout array format as setInitContent but only calls setLayout, leaving the
	 * saved init string unchanged.
	 */
	public boolean setLayout2(BaseGroupWebview webview, String param){
		try{
			if(!TextUtils.isEmpty(param)){
				JSONObject json = new JSONObject(param);
				JSONArray jArray = json.optJSONArray(LAYOUT);
				ArrayList<LayoutItem> items = null;
				if(jArray != null && jArray.length() > 0){
					items = new ArrayList<LayoutItem>();
					for(int i = 0; i < jArray.length(); i++){
						JSONObject rowItem = (JSONObject) jArray.get(i);
						LayoutItem item = new LayoutItem(rowItem.toString());
						items.add(item);
					}
				}
				Object obj = webview.getObject();
				if(obj != null && obj instanceof UMBrowser){
					UMBrowser umBrowser = (UMBrowser) obj;
					umBrowser.setLayout(items);
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads an optional id array, e.g. {"id":[1,2]}, and passes it to the browser's getLayout; an
	 * empty param or a missing key passes null, and the browser's reply is returned as is.
	 */
	public String getLayout2(BaseGroupWebview webview, String param){
		try {
			JSONArray ids = null;
			if(!TextUtils.isEmpty(param)){
				JSONObject json = new JSONObject(param);
				if(json != null){
					ids = json.optJSONArray(ID);
				}
				
			}
			Object obj = webview.getObject();
			if(obj != null && obj instanceof UMBrowser){
				UMBrowser umBrowser = (UMBrowser) obj;
				return umBrowser.getLayout(ids);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * js传递数据给原生层
	 */
	public void putData(BaseGroupWebview webview, String param){
		// Takes {"key":k,"value":v}; a missing value is stored as an empty string, and a missing
		// or empty key stores nothing. The map is created on first use, and a repeated key
		// overwrites the earlier value.
		try{
			if(!TextUtils.isEmpty(param)){
				JSONObject json = new JSONObject(param);
				String key = json.optString(KEY,"");
				String value = json.optString(VALUE, "");
				if(!TextUtils.isEmpty(key)){
					Object obj = webview.getObject();
					if(obj != null && obj instanceof UMBrowser){
						UMBrowser umBrowser = (UMBrowser) obj;
						if(umBrowser.data == null)
							umBrowser.data = new HashMap<String, String>();
						umBrowser.data.put(key, value);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取putData的数据
	 */
	public String getData(BaseGroupWebview webview, String param){
		// Replies with {"key":k,"value":v}. With org.json, putting a null value removes the name,
		// so a key never stored yields a reply that carries only the key.
		try{
			if(!TextUtils.isEmpty(param)){
				JSONObject json = new JSONObject(param);
				String key = json.optString(KEY,"");
				if(!TextUtils.isEmpty(key)){
					Object obj = webview.getObject();
					if(obj != null && obj instanceof UMBrowser){
						UMBrowser umBrowser = (UMBrowser) obj;
						String value = null;
						if(umBrowser.data != null)
							value = umBrowser.data.get(key);
						JSONObject reply = new JSONObject();
						reply.put(KEY, key);
						reply.put(VALUE, value);
						return reply.toString();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Forwards the raw string unparsed to sendMsg; this method checks the webview itself for null
	 * before using it.
	 */
	public void sendMsg2(BaseGroupWebview webview, String param){
		try {
			if(webview != null && webview.getObject() != null && webview.getObject() instanceof UMBrowser){
				((UMBrowser)webview.getObject()).sendMsg(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Common target of dispatchMsg and postMsg; a null browser is ignored, and errors from sendMsg
	 * are printed rather than thrown.
	 */
	public void sendMsgToBrowser(UMBrowser browser, String param) {
		try {
			if (browser != null)
				browser.sendMsg(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispatchMsg(UMBrowser browser, String param) {
		sendMsgToBrowser(browser, param);
	}

	public void postMsg(UMBrowser browser, String param) {
		sendMsgToBrowser(browser, param);
	}
	
	public static final String URL = "url";
	public static final String INTERCEPT_URL = "interceptUrl";
	public static final String ON_URL_INTERCEPT_CALLBACK = "onUrlInterceptCallBack";

	/**
	 * Takes {"url":...,"interceptUrl":...,"onUrlInterceptCallBack":{...}}, and nothing happens
	 * without a url. The callback object is passed on as its JSON text, or null when absent, and
	 * the webview's current URL is passed along with the requested one.
	 */
	public void openUrl(BaseGroupWebview webview, String param, Context context){
		try {
			if(!TextUtils.isEmpty(param)){
				JSONObject json = new JSONObject(param);
				String url = json.optString(URL, "");
				String inUrl = json.optString(INTERCEPT_URL, "");
				String callback = null;
				JSONObject cb = json.optJSONObject(ON_URL_INTERCEPT_CALLBACK);
				if(cb != null)
					callback = cb.toString();
				if(!TextUtils.isEmpty(url) && webview != null && webview.getObject() != null && webview.getObject() instanceof UMBrowser){
					UMBrowser umBrowser = (UMBrowser) webview.getObject();
					umBrowser.open(url, webview.getUrl(), inUrl, callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String HTML = "html";

	/**
	 * Passes the whole param string to popUpWindow; an empty param does nothing.
	 */
	public void showPopupWindow(BaseGroupWebview webview, String param) {
		try {
			if (!TextUtils.isEmpty(param)
					&& webview.getObject() != null
					&& webview.getObject() instanceof UMBrowser) {
				UMBrowser umBrowser = (UMBrowser) webview.getObject();
				umBrowser.popUpWindow(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String EVENT_NAME = "eventName";
	public static final String EVENT_VALUE = "eventValue";
	/**
	 * These hold the same strings as METHOD_NAME and METHOD_PARAM.
	 */
	public static final String METHOD_NAME_KEY = "methodName";
	public static final String METHOD_PARAM_KEY = "methodParam";

	public static final String INDEX = "index";
	public static final String MODAL = "modal";
	public static final String BACK = "back";
	public static final String MASK = "mask";
	public static final String X_KEY = "x";
	public static final String Y_KEY = "y";
	public static final String UPDATE_CONTENT_TYPE = "updateContentType";
	
	/**
	 * Hands the unparsed param to the browser's msgToCompoent when it is non-empty.
	 */
	public void sendMsgToComponent(BaseGroupWebview webview, String param) {
		try {
			if(!TextUtils.isEmpty(param) && webview.getObject() != null && webview.getObject() instanceof UMBrowser){
				((UMBrowser) webview.getObject()).msgToCompoent(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String OS = "os";
	public static final String OS_VER = "osver";
	public static final String SDK_VER = "sdkver";

	/**
	 * Builds {"os":"android","osver":...,"sdkver":...}, where osver is the platform API level
	 * string from Build.VERSION.SDK; returns null only if building the JSON fails.
	 */
	public String getDeviceInfo() {
		String deviceInfo = null;
		try {
			JSONObject json = new JSONObject();
			json.put(OS, "android");
			json.put(OS_VER, Build.VERSION.SDK);
			json.put(SDK_VER, ExchangeConstants.sdk_version);
			deviceInfo = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}
	
	/**
	 * Reads the default display's metrics on each call; widthPixels is in physical pixels, not dp.
	 */
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Same lookup as getScreenWidth, returning heightPixels.
	 */
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static final String ID = "id";
	public static final String LAYOUT = "layout";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String STATE = "state";
	/**
	 * CODE_ZERO is the default for each missing int field of LayoutItem, and CODE_ONE is the
	 * default for updateContentType only.
	 */
	public static final int CODE_ZERO = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_MINUS_ONE = -1;
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String IDS = "ids";
	
	/**
	 * 布局内容
	 *
	 */
	public static class LayoutItem{
		/**
		 * Leaves every field at its Java default: ints at 0, arrays null, and updateContentType at
		 * 0 rather than the 1 the JSON constructor uses.
		 */
		public LayoutItem() {
			
		}
		/**
		 * Fills the fields from one row of the layout array. An empty param leaves the item as the
		 * no-arg constructor would, and a parse error keeps whichever fields were set before it.
		 */
		public LayoutItem(String param){
			try{
				if(!TextUtils.isEmpty(param)){
					JSONObject json = new JSONObject(param);
					id = json.optInt(ID, CODE_ZERO);
					height = json.optInt(HEIGHT, CODE_ZERO);
					width = json.optInt(WIDTH, CODE_ZERO);
					state = json.optInt(STATE, CODE_ZERO);
					this.setUpdateContentType(json.optInt(UPDATE_CONTENT_TYPE, CODE_ONE));
					// url may be an array or a single string, and both end up as a String[], e.g.
					// "a" becomes {"a"}; any other type leaves urls null.
					Object obj = json.opt(URL);
					if(obj != null && obj instanceof JSONArray){
						JSONArray urls = (JSONArray) obj;
						String[] tempUrls = new String[urls.length()];
						for(int i=0; i<urls.length(); i++){
							tempUrls[i] = urls.optString(i, "");
						}
						this.urls = tempUrls;
					}else if(obj != null && obj instanceof String){
						this.urls = new String[]{(String) obj};
					}
					
					// html follows the same array-or-string rule as url.
					obj = json.opt(HTML);
					if(obj != null && obj instanceof JSONArray){
						JSONArray htmls = (JSONArray) obj;
						String[] tempHtmls = new String[htmls.length()];
						for(int i=0; i<htmls.length(); i++){
							tempHtmls[i] = htmls.optString(i, "");
						}
						this.htmls = tempHtmls;
					}else if(obj != null && obj instanceof String){
						this.htmls = new String[]{(String) obj};
					}
					
					x = json.optInt(X_KEY,CODE_ZERO);
					y = json.optInt(Y_KEY,CODE_ZERO);
					modal = json.optInt(MODAL,CODE_ZERO);
					back = json.optInt(BACK,CODE_ZERO);
					mask = json.optInt(MASK,CODE_ZERO);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * 布局id
		 */
		private int id;
		/**
		 * 布局url地址之一
		 */
		private String[] urls;
		private String[] htmls;
		/**
		 * 布局高度
		 */
		private int height;
		/**
		 * 布局宽度
		 */
		private int width;
		/**
		 * 布局状态
		 */
		private int state;
		/**
		 * 布局x坐标
		 */
		private int x;
		/**
		 * 布局y坐标
		 */
		private int y;
		/**
		 * 布局显示模式
		 */
		private int modal;
		/**
		 * 点击非弹出窗口区域，是否关闭窗口
		 */
		private int back;
		/**
		 * 是否遮罩
		 */
		private int mask;

		/**
		 * 窗口刷新类型
		 */
		private int updateContentType;

		public void setUrls(String[] urls) {
			this.urls = urls;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setHtmls(String[] htmls) {
			this.htmls = htmls;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getHeight() {
			return height;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getWidth() {
			return width;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

		public String[] getUrls() {
			return urls;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getX() {
			return x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getY() {
			return y;
		}

		public void setModal(int modal) {
			this.modal = modal;
		}

		public int getModal() {
			return modal;
		}

		public void setUpdateContentType(int updateContentType) {
			this.updateContentType = updateContentType;
		}

		public int getUpdateContentType() {
			return updateContentType;
		}

		public void setBack(int back) {
			this.back = back;
		}

		public String[] getHtmls() {
			return htmls;
		}

		public void setMask(int mask) {
			this.mask = mask;
		}

		public int getBack() {
			return back;
		}

		public int getMask() {
			return mask;
		}
	}

}
