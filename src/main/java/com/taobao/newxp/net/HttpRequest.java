package com.taobao.newxp.net;

import com.taobao.munion.base.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** One HTTP GET, its values as query parameters: the library's shared sender. */
public class HttpRequest {
	private final StringBuilder url;
	/**
	 * '?' goes before the first parameter and '&' before each later one: "x", then a=1, then b=2,
	 * gives x?a=1&b=2.
	 */
	private char separator = '?';

	public HttpRequest(String url) {
		this.url = new StringBuilder(url);
	}

	public HttpRequest param(String name, Object value) {
		try {
			// The value is URL-encoded but the name is not; a null value is sent as "null".
			url.append(separator).append(name).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (IOException e) {
			// UTF-8 is always supported, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		separator = '&';
		return this;
	}

	/** Sends the request on the calling thread and gives the body. */
	public byte[] get() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			// Any status but 200 fails without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read gives -1 at the end of the body; buf is never empty, so it never gives 0 here.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** Sends the request on a background thread; a failure is logged and dropped. */
	public void send() {
		// One new thread per request, and nothing waits for it or retries it.
		new Thread() {
			@Override
			public void run() {
				try {
					get();
				} catch (IOException e) {
					Log.w("send failed: " + e);
				}
			}
		}.start();
	}
}
