/*
 * Runs the library end to end under Robolectric against a local AdServer built on stubs/feeds. It
 * loads a feed, shows and clicks the first promoter, and drives a browser page through its
 * JavaScript interface. It prints each result and then the requests the server received.
 */
package com.taobao.newxp;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.view.common.BaseGroupWebview;
import com.taobao.newxp.view.common.UMBrowser;
import com.taobao.newxp.view.feed.Feed;
import com.taobao.newxp.view.feed.FeedPagerSmallImgApp;
import com.taobao.newxp.view.feed.FeedRes;
import com.taobao.newxp.view.feed.FeedsManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The example: an app against the stand-in ad server. mvn -B test -Dtest=Example runs it. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(new File("stubs/feeds"));
		// Feed loads and reports all build their URLs from BASE_URL, so this points them at the
		// local server.
		ExchangeConstants.BASE_URL = server.url();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Feed feed = new Feed("sample");
		FeedsManager.load(activity, feed);
		// The feed arrives on a background thread and is handed over through the main looper,
		// which Robolectric runs only when idled. So the loop sleeps and idles in turn until the
		// feed lands.
		while (!feed.existOnlineFeed()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Promoter first = feed.getPromoters().get(0);
		System.out.println("feed: style " + feed.getStyle() + ", template " + feed.getTemplate() + ", "
				+ feed.getPromoters().size() + " promoters, the first \"" + first.title + "\"");

		FeedPagerSmallImgApp view = new FeedPagerSmallImgApp(activity, first, feed.getDataService(activity));
		activity.setContentView(view);
		ImageView image = (ImageView) view.findViewById(FeedRes.taobao_xp_image(activity));
		// The image also loads on its own thread and is set through a post to the main looper.
		while (image.getDrawable() == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("view: \"" + first.title + "\" / \"" + first.description + "\", image "
				+ image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()
				+ " in a view " + view.imageHeight + " px high");
		view.findViewById(FeedRes.taobao_xp_download(activity)).performClick();
		// The click opens the promoter's url as a started activity, which Robolectric records
		// instead of launching.
		Intent click = shadowOf(activity).getNextStartedActivity();
		System.out.println("click: " + click.getAction() + " " + click.getDataString());

		UMBrowser browser = new UMBrowser(activity, server.url() + "page.html");
		activity.setContentView(browser);
		// This is the interface object the main page would call as window.newxp.
		BaseGroupWebview.JsInterface page = (BaseGroupWebview.JsInterface) shadowOf(
				(BaseGroupWebview) browser.getChildAt(0)).getJavascriptInterface(BaseGroupWebview.JS_NAME);
		System.out.println("setInitContent: "
				+ page.setInitContent("{layout:[{id:1,x:0,y:0,width:200,height:100,html:'<p>item</p>'}]}"));
		System.out.println("getLayout2: " + page.getLayout2(null));
		page.putData("{key:'user',value:'42'}");
		System.out.println("getData: " + page.getData("{key:'user'}"));
		page.sendMsg2("{methodName:'onHello',methodParam:'hi'}");
		// Child 0 is the main page; the rest are the items that setInitContent added.
		for (int i = 0; i < browser.getChildCount(); i++) {
			ShadowWebView webview = shadowOf((BaseGroupWebview) browser.getChildAt(i));
			System.out.println("sendMsg2 ran in webview " + i + ": " + webview.getLastEvaluatedJavascript());
		}

		// Reports go out on their own threads, and the pause gives them time to reach the server
		// before its requests are printed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("ad server received: " + server.requests);
		server.stop();
	}
}
