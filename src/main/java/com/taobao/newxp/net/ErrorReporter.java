/*
 * Turns an error code and message into a GET to BASE_URL plus "error", with both as query
 * parameters. build only prepares the request; the caller sends it.
 */
package com.taobao.newxp.net;

import com.taobao.newxp.common.ExchangeConstants;

/** Reports an error to the ad server. */
public class ErrorReporter {
	public static class ErrorDetail {
		final int code;
		final String message;

		public ErrorDetail(int code, String message) {
			this.code = code;
			this.message = message;
		}
	}

	private final ErrorDetail detail;

	public ErrorReporter(ErrorDetail detail) {
		this.detail = detail;
	}

	public HttpRequest build() {
		return new HttpRequest(ExchangeConstants.BASE_URL + "error").param("code", detail.code).param("message",
				detail.message);
	}
}
