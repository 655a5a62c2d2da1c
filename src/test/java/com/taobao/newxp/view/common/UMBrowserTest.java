/*
 * Tests each bridge call as a page would make it, through the main page's JavaScript interface. It
 * checks the browser's children, their layout and loads, the scripts they evaluated, and popups.
 * The tests call from the main thread, so UMBrowser applies each change before the call returns.
 */
package com.taobao.newxp.view.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taobao.newxp.common.ExchangeConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Drives the browser as its page's script does. */
@RunWith(RobolectricTestRunner.class)
public class UMBrowserTest {
	/**
	 * Item 1 has a full layout and a url; item 2 has only html, which covers the html load path.
	 */
	static final String TWO_ITEMS = "{layout:[{id:1,x:10,y:20,width:100,height:50,url:'http://a/'},{id:2,html:'<b>b</b>'}]}";
	Activity activity;
	UMBrowser browser;
	BaseGroupWebview.JsInterface js;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		browser = new UMBrowser(activity, "http://page/");
		// Child 0 is the main page that the constructor adds.
		js = (BaseGroupWebview.JsInterface) shadow(0).getJavascriptInterface(BaseGroupWebview.JS_NAME);
	}

	ShadowWebView shadow(int child) {
		return shadowOf((BaseGroupWebview) browser.getChildAt(child));
	}

	@Test
	public void initialLayoutPlacesAndLoadsItems() {
		assertTrue(js.setInitContent(TWO_ITEMS));
		// The main page plus the two items.
		assertEquals(3, browser.getChildCount());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) browser.getChildAt(1).getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(100, params.width);
		assertEquals("http://a/", shadow(1).getLastLoadedUrl());
		// The html item loads through loadDataWithBaseURL instead of a url.
		assertEquals("<b>b</b>", shadow(2).getLastLoadDataWithBaseURL().data);
		assertEquals(TWO_ITEMS, js.getInitContent(""));

		// A new initial layout with no items removes both, leaving only the main page.
		js.setInitContent("{layout:[]}");
		assertEquals(1, browser.getChildCount());
	}

	@Test
	public void setLayoutMovesShownItemsOnly() throws Exception {
		js.setInitContent(TWO_ITEMS);
		// Id 9 matches no shown item and is skipped, so no view is added.
		assertTrue(js.setLayout2("{layout:[{id:1,x:5,y:6,width:7,height:8,state:2,url:'http://c/'},{id:9,x:1}]}"));
		// Filtering by ids [1] returns only item 1, with its new position, size and state.
		assertEquals("{\"layout\":[{\"id\":1,\"x\":5,\"y\":6,\"width\":7,\"height\":8,\"state\":2}]}",
				js.getLayout2("{id:[1]}"));
		assertEquals("http://c/", shadow(1).getLastLoadedUrl());
		assertEquals(5, ((FrameLayout.LayoutParams) browser.getChildAt(1).getLayoutParams()).leftMargin);
		assertEquals(2, new JSONObject(js.getLayout2(null)).getJSONArray("layout").length());
	}

	@Test
	public void putDataAndGetData() {
		js.putData("{key:'a',value:'1'}");
		assertEquals("{\"key\":\"a\",\"value\":\"1\"}", js.getData("{key:'a'}"));
		assertEquals("{\"key\":\"b\"}", js.getData("{key:'b'}"));
	}

	@Test
	public void messagesReachTheirWebviews() {
		js.setInitContent(TWO_ITEMS);
		js.sendMsg2("{methodName:'f',methodParam:'p'}");
		for (int i = 0; i < 3; i++)
			assertEquals("f(\"p\")", shadow(i).getLastEvaluatedJavascript());
		js.sendMsgToComponent("{ids:[2],methodName:'g',methodParam:{a:1}}");
		// Item 1 was not named in ids, so it keeps the earlier script.
		assertEquals("f(\"p\")", shadow(1).getLastEvaluatedJavascript());
		// An object param reaches g as its JSON text in one quoted string.
		assertEquals("g(\"{\\\"a\\\":1}\")", shadow(2).getLastEvaluatedJavascript());
		BrowserJsBridge.getInstance().sendMsgToBrowser(browser, "{methodName:'h'}");
		// A missing methodParam becomes an empty string.
		assertEquals("h(\"\")", shadow(0).getLastEvaluatedJavascript());
	}

	@Test
	public void openedPageClosesOnInterceptUrl() {
		js.openUrl("{url:'http://b/',interceptUrl:'http://done',onUrlInterceptCallBack:{methodName:'cb'}}");
		assertEquals(2, browser.getChildCount());
		BaseGroupWebview opened = (BaseGroupWebview) browser.getChildAt(1);
		assertEquals("http://b/", shadowOf(opened).getLastLoadedUrl());
		// The opened page's first load carries the main page's url as Referer.
		assertEquals("http://page/", shadowOf(opened).getLastAdditionalHttpHeaders().get("Referer"));
		// A url that does not start with interceptUrl loads normally.
		assertFalse(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "http://b/next"));
		assertTrue(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "http://done?x=1"));
		// The caught url closes the opened page.
		assertEquals(1, browser.getChildCount());
		// The callback gets the caught url, with its slashes escaped by JSON quoting.
		assertEquals("cb(\"http:\\/\\/done?x=1\")", shadow(0).getLastEvaluatedJavascript());
	}

	@Test
	public void popupShowsAndReportsDismiss() {
		// The popup needs the browser attached to a window before it can show.
		activity.setContentView(browser);
		js.showPopupWindow("{url:'http://pop/',x:1,y:2,width:100,height:80,modal:1,back:1,mask:1}");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// modal 1 made the popup focusable, and back 1 made it outside touchable.
		assertTrue(popup.isFocusable());
		assertTrue(popup.isOutsideTouchable());
		assertEquals(80, popup.getHeight());
		assertNotNull(browser.getForeground());
		assertEquals("http://pop/", shadowOf((BaseGroupWebview) popup.getContentView()).getLastLoadedUrl());

		popup.dismiss();
		// Dismissal clears the mask and runs onPopupWindowDismiss() in the main page.
		assertNull(browser.getForeground());
		assertEquals("onPopupWindowDismiss()", shadow(0).getLastEvaluatedJavascript());
	}

	@Test
	public void deviceInfo() throws Exception {
		JSONObject info = new JSONObject(js.getDeviceInfo());
		assertEquals("android", info.getString("os"));
		assertEquals("35", info.getString("osver"));
		assertEquals(ExchangeConstants.sdk_version, info.getString("sdkver"));
	}
}
