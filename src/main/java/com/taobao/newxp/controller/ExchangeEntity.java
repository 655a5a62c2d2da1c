package com.taobao.newxp.controller;

/** What a feed request is about. */
public class ExchangeEntity {
	/**
	 * Sent as slot_id with each report of ExchangeDataService.
	 */
	public String slotId;
	public int datatype;
	public long reqid;
	// "<width>x<height>" of the ad image, or empty
	public String landing_size = "";
}
