package com.taobao.newxp;

/** One promoted item of a feed. */
public class Promoter {
	public int id;
	public String title, description;
	// img: the image's URL; url: the landing or download URL
	public String img, url;
}
