/*
 * Parses one ad server feed JSON into a style, template, data type, three promoter lists and a new
 * ExchangeEntity for the slot. Absent fields take the optX defaults, and the entity's reqid is
 * left at 0.
 */
package com.taobao.newxp.view.feed;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The data of one feed, as the ad server gives it. */
public class FeedData {
	public Feed.STYLE style;
	public int template;
	public List<Promoter> promoters, extraPromoters, templateItems;
	public ExchangeEntity entity;
	public int dataType;

	public FeedData(String slotId, JSONObject json) {
		try {
			// An absent or unknown style name makes valueOf throw, and the style falls back to
			// UNKNOW.
			style = Feed.STYLE.valueOf(json.optString("style"));
		} catch (IllegalArgumentException e) {
			style = Feed.STYLE.UNKNOW;
		}
		template = json.optInt("template");
		dataType = json.optInt("datatype");
		promoters = promoters(json.optJSONArray("promoters"));
		extraPromoters = promoters(json.optJSONArray("extra_promoters"));
		templateItems = promoters(json.optJSONArray("template_items"));
		entity = new ExchangeEntity();
		entity.slotId = slotId;
		entity.datatype = dataType;
		entity.landing_size = json.optString("landing_size");
	}

	private static List<Promoter> promoters(JSONArray array) {
		List<Promoter> list = new ArrayList<Promoter>();
		// A missing array gives an empty list, never null.
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new Promoter(array.optJSONObject(i)));
		return list;
	}
}
