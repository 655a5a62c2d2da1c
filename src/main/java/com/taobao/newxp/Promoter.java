package com.taobao.newxp;

import org.json.JSONObject;

/** One promoted item of a feed. */
public class Promoter {
	public int id;
	public String title, description;
	// img: the image's URL; url: the landing or download URL
	public String img, url;

	public Promoter() {
	}

	/**
	 * Absent keys give id 0 and empty strings for the texts, not an exception.
	 */
	public Promoter(JSONObject json) {
		id = json.optInt("id");
		title = json.optString("title");
		description = json.optString("description");
		img = json.optString("img");
		url = json.optString("url");
	}
}
