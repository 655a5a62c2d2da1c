package com.taobao.newxp.common;

public class ExchangeConstants {
	/**
	 * Reported as sdkver in the browser bridge's device info.
	 */
	public static final String sdk_version = "1.0.0";

	/** The ad server's base address, ending in "/"; the app sets it. */
	public static String BASE_URL = "";
}
