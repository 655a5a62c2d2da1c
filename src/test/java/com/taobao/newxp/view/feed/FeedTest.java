/*
 * Exercises feed loading, caching, readiness rules, statistics, reports and image display against
 * a local HTTP server that answers from JSON files in a temporary folder. Each test starts with a
 * fresh server, a copied sample feed and a device ID set through the telephony shadow.
 * Asynchronous work is awaited by polling while idling the main looper, so callbacks posted there
 * run before assertions.
 */
package com.taobao.newxp.view.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.controller.ExchangeDataService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feeds as an app loads and uses them, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	AdServer server;
	Activity activity;
	File sample;

	@Before
	public void setUp() throws Exception {
		sample = new File(folder.getRoot(), "sample.json");
		// The sample is copied into the temporary folder so tests can rewrite or delete it without
		// touching the stub itself.
		Files.copy(new File("stubs/feeds/sample.json").toPath(), sample.toPath());
		server = new AdServer(folder.getRoot());
		// The base URL is pointed at the local server before any load, so every feed, image and
		// report request lands there.
		ExchangeConstants.BASE_URL = server.url();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The phone-state permission is granted before device sets the ID that the code under test
		// may read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		device("860000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void device(String id) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each round.
	 * The closing assert fails the test if the condition never became true.
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	Feed load(Feed feed) throws Exception {
		FeedsManager.load(activity, feed);
		idleUntil(feed::existOnlineFeed);
		return feed;
	}

	/**
	 * Builds a feed with online data set directly, with no network, so readiness can be checked
	 * from JSON alone. Unquoted keys and values are accepted by the org.json parser.
	 */
	Feed feed(String json) throws Exception {
		Feed feed = new Feed("s");
		feed.setOnlineFeed(new FeedData("s", new JSONObject(json)));
		return feed;
	}

	void assertRequests(int count, String prefix) throws Exception {
		// The list is copied before streaming because the server thread may append to it
		// meanwhile.
		Callable<Integer> counted = () -> (int) new ArrayList<>(server.requests).stream()
				.filter(r -> r.startsWith(prefix)).count();
		idleUntil(() -> counted.call() >= count);
		// After the minimum is reached, the extra wait lets late duplicates arrive, so the exact
		// count catches over-reporting.
		Thread.sleep(200);
		assertEquals(count, (int) counted.call());
	}

	@Test
	public void loadSetsOnlineDataAndKeepsItAsCache() throws Exception {
		List<Feed> received = new ArrayList<>();
		Feed feed = new Feed("sample");
		feed.setLazyDataCallback(received::add);
		load(feed);
		assertEquals(feed, received.get(0));
		assertEquals(Feed.STYLE.SINGLE_APP, feed.getStyle());
		assertEquals(1, feed.getTemplate());
		assertEquals("Weather", feed.getPromoters().get(1).title);
		assertTrue(feed.getExtraPromoters().isEmpty());

		String text = new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8);
		// Changing template to 2 on disk lets the test tell cached data from freshly fetched data.
		Files.write(sample.toPath(), text.replace("\"template\": 1", "\"template\": 2").getBytes(StandardCharsets.UTF_8));
		Feed second = new Feed("sample");
		FeedsManager.load(activity, second);
		// The second feed has the cache from the first load at once, before its own online
		// response arrives.
		assertTrue(second.existCacheFeed());
		assertFalse(second.existOnlineFeed());
		idleUntil(second::existOnlineFeed);
		assertEquals(2, second.getTemplate());

		// With the file gone the server answers 404. Clearing the log makes await match only this
		// new request.
		sample.delete();
		server.requests.clear();
		Feed failed = new Feed("sample");
		FeedsManager.load(activity, failed);
		server.await("/feed");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(failed.existOnlineFeed());
		// The failed load leaves no online data but still exposes the cached template 2.
		assertEquals(2, failed.getTemplate());
	}

	@Test
	public void isReadyFollowsTheStyle() throws Exception {
		assertFalse(feed("{style:TEXT_ICON,promoters:[{}]}").isReady());
		// The first unready feed is the one that makes the feed code send an /error report with
		// code 305.
		assertTrue(server.await("/error").startsWith("/error?code=305&message="));
		assertTrue(feed("{style:TEXT_ICON,promoters:[{}],extra_promoters:[{}]}").isReady());
		assertFalse(feed("{style:GROUP_ICON_APP,promoters:[{},{}]}").isReady());
		assertTrue(feed("{style:GROUP_ICON_APP,promoters:[{},{},{}]}").isReady());
		assertTrue(feed("{style:NEW_STYLE,template:10,template_items:[{}]}").isReady());
		assertFalse(feed("{style:NEW_STYLE,template:11,template_items:[{}]}").isReady());
		assertTrue(feed("{style:NEW_STYLE,template:12,template_items:[{}],extra_promoters:[{}]}").isReady());
		assertFalse(feed("{style:NEW_STYLE,template:1}").isReady());
		assertFalse(new Feed("s").isReady());
	}

	@Test
	public void statisticsGoOutOnceFromDevicesEndingIn038() throws Exception {
		Feed feed = load(new Feed("sample"));
		feed.getDataService(activity);
		feed.getDataService(activity);
		// The log is never cleared in this test, so counts are cumulative. Two data-service calls
		// here yield one request.
		assertRequests(1, "/statistics");

		device("860001");
		load(new Feed("sample")).getDataService(activity);
		// The total stays 1, so this device sent nothing.
		assertRequests(1, "/statistics");

		device("860008");
		Feed lazy = new Feed("sample");
		lazy.setLazyDataCallback(data -> {
		});
		assertNull(lazy.getStyle());
		load(lazy);
		lazy.getDataService(activity);
		lazy.getDataService(activity);
		assertTrue(lazy.reflushData());
		lazy.getDataService(activity);
		lazy.getDataService(activity);
		// Four in total means three more came from this device across the reflush.
		assertRequests(4, "/statistics");
	}

	@Test
	public void reportsReachTheServerAndClickOpensUrl() throws Exception {
		Feed feed = load(new Feed("sample"));
		List<Promoter> promoters = feed.getPromoters();
		feed.reportImpression(activity, promoters.get(0), promoters.get(1));
		assertTrue(server.await("/impression").matches("/impression\\?slot_id=sample&reqid=\\d+&ids=1,2"));
		feed.clickOnPromoter(activity, promoters.get(1));
		assertTrue(server.await("/click").matches("/click\\?slot_id=sample&reqid=\\d+&id=2"));
		assertEquals("http://example.com/weather.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	Bitmap image(FeedPagerSmallImgApp view) throws Exception {
		// Attaching the view starts its image load and impression report. The loop waits for the
		// drawable to be set.
		activity.setContentView(view);
		idleUntil(() -> view.coverImage.getDrawable() != null);
		return ((BitmapDrawable) view.coverImage.getDrawable()).getBitmap();
	}

	@Test
	public void attachedViewLoadsItsImage() throws Exception {
		Feed feed = load(new Feed("sample"));
		ExchangeDataService service = feed.getDataService(activity);
		Bitmap scaled = image(new FeedPagerSmallImgApp(activity, feed.getPromoters().get(0), service));
		assertEquals(120, scaled.getWidth());
		assertEquals(80, scaled.getHeight());
		assertTrue(server.await("/impression").endsWith("&ids=1"));

		// This mutates the service's shared entity, so the next view sees an empty landing_size.
		// It comes out 40 wide instead of 120.
		service.getEntity().landing_size = "";
		assertEquals(40, image(new FeedPagerSmallImgApp(activity, feed.getPromoters().get(1), service)).getWidth());
	}
}
