/*
 * Holds up to two sets of parsed ad data for one slot, an online set and a cached set. The first
 * data getter to run picks one as active, preferring the online set. The active set backs an
 * ExchangeDataService that reports impressions and clicks, while FeedStatistics records show and
 * refresh times and decides when statistics are sent. reflushData clears the active set so the
 * next getter picks again, and isReady checks that a set has enough items for its style.
 */
package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.munion.base.Log;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.net.FeedStatisticsRequest;
import com.taobao.newxp.net.ErrorReporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * feed广告包装类.用于管理服务器加载下来的数据,解析，和激活feed广告
 * 
 */
public class Feed {
	// feed样式
	public static enum STYLE {
		SINGLE_BIGIMG, SINGLE_APP, SINGLE_TUAN, GROUP_ICON_APP, GROUP_ICON_TB, TEXT_ICON, TEXT_BANNER, CUSTOM_STYLE_APP, CUSTOM_STYLE_TB, NEW_STYLE, UNKNOW
	};

	// 惰性赋值的feed数据包装类
	private FeedData cacheFeed, onlineFeed;
	// 激活的feed数据包装类
	private FeedData activeFeed;
	// feed对应的数据服务
	private ExchangeDataService dataService;

	// 标示.需要使用inflate前设置tag标示样式
	private Object tag;

	public Object obj;

	// 属于那个广告位的feed,这个可以关联statistics.
	private String slotId = "";
	// 存储已经报告势力的推广项ID.用于防止重复展示点击
	protected Set<Integer> reportedPromoterIds = new HashSet<Integer>();

	/**
	 * 
	 * @param slotId
	 *            广告位.
	 */
	public Feed(String slotId) {
		this.slotId = slotId;
		stats.slotId = slotId;
		// reqId is stamped with the creation time and later copied onto the entity of each data
		// service built in getDataService.
		reqId = System.currentTimeMillis();
	}

	// 统计数据.
	protected FeedStatistics stats = new FeedStatistics();

	/**
	 * Only empties the set of promoter ids already reported.
	 */
	public void cleanReportFlag() {
		reportedPromoterIds.clear();
	}

	/**
	 * Returns null when neither data set exists.
	 */
	public STYLE getStyle() {
		resolveFeed();
		return activeFeed == null ? null : activeFeed.style;
	}

	/**
	 * Returns 0 when neither data set exists.
	 */
	public int getTemplate() {
		resolveFeed();
		return activeFeed == null ? 0 : activeFeed.template;
	}

	/**
	 * The active data is chosen once: online data if set, otherwise cache data, which may also be
	 * null. loadCount grows only when data is chosen, so it counts activations, not calls.
	 * Because every getter calls this, the first read of any property stamps firstShowTime.
	 */
	private void resolveFeed() {
		// 进行惰性处理
		if (activeFeed == null) {
			if (onlineFeed != null) {
				// online feed 优先
				activeFeed = onlineFeed;
				Log.i("正在使用Online Feed.");
			} else {
				// 否则使用缓存
				activeFeed = cacheFeed;
				Log.i("正在使用Cache Feed.");
			}
			if (activeFeed != null)
				loadCount++;
		}
		if (stats.firstShowTime == 0) {
			stats.firstShowTime = System.currentTimeMillis();
		}
	}

	/** 是否底层加载请求,并且等待被set */
	public boolean existOnlineFeed() {
		return onlineFeed != null;
	}

	/** 是否缓存中,等被读取 */
	public boolean existCacheFeed() {
		return cacheFeed != null;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public List<Promoter> getPromoters() {
		resolveFeed();
		return activeFeed == null ? null : activeFeed.promoters;
	}

	public List<Promoter> getExtraPromoters() {
		resolveFeed();
		return activeFeed == null ? null : activeFeed.extraPromoters;
	}

	// 是否为可滚动样式.用于指示FeedViewFactory创建下部处于滚动的可滚动区域.
	private boolean scrollable = true;

	public boolean isScrollAble() {
		return this.scrollable;
	}

	public void setScrollAble(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public String getSlotId() {
		return slotId;
	}

	/** feed在显示过程中,确定数据的时候被赋值 */
	protected void setCacheFeed(FeedData cacheFeed) {
		this.cacheFeed = cacheFeed;
	}

	/**
	 * Setting online data after activation does not change activeFeed until reflushData clears it.
	 */
	protected void setOnlineFeed(FeedData onlineFeed) {
		this.onlineFeed = onlineFeed;
	}

	public interface LazyDataCallback {
		/**
		 * 进入Feed的可视区域,网络请求最优获取数据.
		 */
		public void onReviced(Feed data);
	}

	// 惰性加载监听器.配在数据惰性加载上
	private LazyDataCallback lazyDataCallback;
	// 惰性加载记录加载次数
	private int loadCount = 0;
	// 请求的唯一标识符
	private long reqId = 0;

	public LazyDataCallback getLazyDataCallback() {
		return lazyDataCallback;
	}

	public void setLazyDataCallback(LazyDataCallback lazyDataCallback) {
		this.lazyDataCallback = lazyDataCallback;
	}

	// 重新再次进入可视区域.用于第一次请求惰性数据,获取到队列,进入可视区域一次.
	public boolean reflushData() {
		// Succeeds only after data was activated, a lazy callback is set and online data exists.
		// Clearing activeFeed makes the next getter reselect and increment loadCount, and clearing
		// dataService forces a new service with the fresh entity. The callback itself is not
		// called here.
		if (isConfirm() && lazyDataCallback != null && onlineFeed != null) {
			// 之激活被使用过的,才能进行最新数据的激活
			activeFeed = null;
			dataService = null;
			stats.refreshTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public ExchangeDataService getDataService(Context mContext) {
		resolveFeed();
		// Builds the service once from the active entity, copying dataType and reqId onto it;
		// later calls only swap the context. With no data set at all, activeFeed is null and this
		// first build throws a NullPointerException.
		if (dataService == null) {
			dataService = new ExchangeDataService();
			dataService.mContext = mContext;
			dataService.setEntity(activeFeed.entity);
			dataService.getEntity().datatype = activeFeed.dataType;
			dataService.getEntity().reqid = reqId;
		} else {
			dataService.mContext = mContext;
		}
		// prepareDataService may replace the service just built with one bound to the application
		// context, and that replacement is what gets returned.
		if (prepareDataService())
			Log.i("send feed statistcs on Feed.getDataService.");
		return dataService;
	}

	public void reportImpression(Activity mContext, Promoter... promoters) {
		getDataService(mContext).reportImpression(promoters);
	}

	public void clickOnPromoter(Activity mContext, Promoter promoter) {
		getDataService(mContext).clickOnPromoter(mContext, promoter);
	}

	// 上层逻辑绑定数据之后,根据情况上报统计信息.
	protected synchronized boolean prepareDataService() {
		// Runs only when the statistics report themselves reportable and data is active.
		if (stats.isReportable() && isConfirm()) {
			dataService = new ExchangeDataService();
			dataService.mContext = AlimmContext.getAliContext().getAppContext();
			dataService.setEntity(activeFeed.entity);
			// statistics send
			String imei = AlimmContext.getAliContext().getAppUtils().getDeviceId();
			if (!TextUtils.isEmpty(imei)
					&& (imei.endsWith("0") || imei.endsWith("3") || imei
							.endsWith("8"))) {
				new FeedStatisticsRequest(activeFeed.entity, stats).build().send();
			}
			// markSent runs for non-lazy feeds, or for lazy ones once data has been activated more
			// than once; e.g. after one reflushData and a later getter, loadCount is 2.
			if (lazyDataCallback == null || loadCount > 1) {
				// 上一此缓存的数据如果存在会话完成条件,或者非惰性赋值情况,此时可以记录数据上次数的情况,并计数.
				stats.markSent();
			}
			return true;
		}
		return false;
	}

	// 用于判断Feed的数据是否满足其样式
	public boolean isReady() {
		// Judges the same set resolveFeed would pick, online first, without activating it or
		// touching loadCount.
		if (cacheFeed == null && onlineFeed == null)
			return false;
		boolean isReady = false;
		if (onlineFeed != null) {
			isReady = checkFeedReady(onlineFeed);
		} else if (cacheFeed != null) {
			isReady = checkFeedReady(cacheFeed);
		}
		return isReady;
	}

	private boolean checkFeedReady(FeedData data) {
		// TEXT_BANNER and TEXT_ICON need both promoter lists non-empty, GROUP_ICON_APP needs at
		// least three promoters, and failures are reported with code 305. NEW_STYLE with template
		// 10, 11 or 12 is judged by templateItems; any other template, like every other style,
		// falls through and needs one promoter.
		switch (data.style) {
		// 无图标app类型容错
		case TEXT_BANNER:
		case TEXT_ICON: {
			if (data.promoters == null || data.promoters.isEmpty() || data.extraPromoters == null
					|| data.extraPromoters.isEmpty()) {
				new ErrorReporter(
						new ErrorReporter.ErrorDetail(
								305,
								String.format(
										"01:slotid[%s] style[%s] 模板素材不匹配,无extra pomoters",
										data.entity.slotId, data.style))).build().send();
				return false;
			}
			break;
		}
		case GROUP_ICON_APP: {
			if (data.promoters == null || data.promoters.size() < 3) {
				Log.w("广告不足，无法展示小图应用模板样式。");
				new ErrorReporter(
						new ErrorReporter.ErrorDetail(
								305,
								String.format(
										"02:slotid[%s] style[%s] 模板素材不匹配,广告数量不足.",
										data.entity.slotId, data.style)))
						.build().send();
				return false;
			}
			break;
		}
		case NEW_STYLE: {
			if (11 == data.template || 12 == data.template) {
				return data.templateItems != null && !data.templateItems.isEmpty() && data.extraPromoters != null
						&& !data.extraPromoters.isEmpty();
			} else if (10 == data.template) {
				return data.templateItems != null && !data.templateItems.isEmpty();
			}
		}
		}
		return data.promoters != null && !data.promoters.isEmpty();
	}

	/**
	 * True once a getter has activated a set, until reflushData clears it.
	 */
	public boolean isConfirm() {
		return activeFeed != null;
	}

}
