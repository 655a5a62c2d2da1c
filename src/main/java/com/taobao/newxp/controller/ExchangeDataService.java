/*
 * Sends impression and click reports for one feed request. Each report is an HttpRequest to
 * BASE_URL plus a path, tagged with the entity's slot id and request id, so setEntity must come
 * before any report or click.
 */
package com.taobao.newxp.controller;

import android.app.Activity;
import android.content.Context;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.net.HttpRequest;

/** Reports what is shown and clicked of one feed request. */
public class ExchangeDataService {
	public Context mContext;
	private ExchangeEntity entity;

	public void setEntity(ExchangeEntity entity) {
		this.entity = entity;
	}

	public ExchangeEntity getEntity() {
		return entity;
	}

	public void reportImpression(Promoter... promoters) {
		// Joins the ids with commas and puts no comma before the first, so promoters 3 and 7 give
		// "3,7"; with no promoters, ids is sent empty.
		StringBuilder ids = new StringBuilder();
		for (Promoter promoter : promoters)
			ids.append(ids.length() == 0 ? "" : ",").append(promoter.id);
		report("impression").param("ids", ids).send();
	}

	/** A report to the ad server about this feed request. */
	HttpRequest report(String path) {
		return new HttpRequest(ExchangeConstants.BASE_URL + path).param("slot_id", entity.slotId).param("reqid",
				entity.reqid);
	}

	public void clickOnPromoter(Activity activity, Promoter promoter) {
		PromoterClickHandler.handleClick(promoter, activity, this, true);
	}
}
