/*
 * Builds the small-image pager view for one promoter under xhdpi qualifiers. It checks that the
 * text views show the promoter's title and description, and that the cover image is 120 high for a
 * landing size of 120x80. It also checks that the download button opens the promoter's url.
 */
package com.taobao.newxp.view.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.ExchangeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FeedPagerSmallImgAppTest {
	@Test
	public void showsPromoterAndDownloadOpensUrl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Promoter promoter = new Promoter();
		promoter.title = "Title";
		promoter.description = "Text";
		promoter.url = "http://download/app";
		ExchangeEntity entity = new ExchangeEntity();
		entity.landing_size = "120x80";
		// The service needs an entity before the click, because the click report reads the slot id
		// and request id from it.
		ExchangeDataService service = new ExchangeDataService();
		service.setEntity(entity);

		FeedPagerSmallImgApp view = new FeedPagerSmallImgApp(activity, promoter, service);
		assertEquals("Title", ((TextView) view.findViewById(FeedRes.taobao_xp_title(activity))).getText());
		assertEquals("Text", ((TextView) view.findViewById(FeedRes.taobao_xp_des(activity))).getText());
		assertEquals(120, view.coverImage.getLayoutParams().height);

		view.findViewById(FeedRes.taobao_xp_download(activity)).performClick();
		// The click starts an ACTION_VIEW activity, which Robolectric records instead of running.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://download/app", intent.getDataString());
	}
}
