/*
 * Builds, without sending, a GET to BASE_URL plus "statistics". It carries the slot id from the
 * statistics, the request id from the entity, and the first-show and refresh times.
 */
package com.taobao.newxp.net;

import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.controller.ExchangeEntity;
import com.taobao.newxp.view.feed.FeedStatistics;

/** Reports when a feed was first shown and refreshed. */
public class FeedStatisticsRequest {
	private final ExchangeEntity entity;
	private final FeedStatistics stats;

	public FeedStatisticsRequest(ExchangeEntity entity, FeedStatistics stats) {
		this.entity = entity;
		this.stats = stats;
	}

	public HttpRequest build() {
		return new HttpRequest(ExchangeConstants.BASE_URL + "statistics").param("slot_id", stats.slotId)
				.param("reqid", entity.reqid).param("first_show_time", stats.firstShowTime)
				.param("refresh_time", stats.refreshTime);
	}
}
