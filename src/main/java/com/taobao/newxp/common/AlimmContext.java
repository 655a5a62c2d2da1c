/*
 * Holds one process-wide application context and one AppUtils behind a static singleton. init must
 * run before getAppContext returns anything but null, and AppUtils.getDeviceId needs that context.
 */
package com.taobao.newxp.common;

import android.content.Context;

/** The library's one shared context. */
public class AlimmContext {
	private static final AlimmContext INSTANCE = new AlimmContext();

	private Context appContext;
	private final AppUtils appUtils = new AppUtils();

	public static AlimmContext getAliContext() {
		return INSTANCE;
	}

	public void init(Context appContext) {
		this.appContext = appContext;
	}

	public Context getAppContext() {
		return appContext;
	}

	public AppUtils getAppUtils() {
		return appUtils;
	}
}
