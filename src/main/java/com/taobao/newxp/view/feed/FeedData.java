package com.taobao.newxp.view.feed;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeEntity;

import java.util.List;

/** The data of one feed, as the ad server gives it. */
public class FeedData {
	public Feed.STYLE style;
	public int template;
	public List<Promoter> promoters, extraPromoters, templateItems;
	public ExchangeEntity entity;
	public int dataType;
}
