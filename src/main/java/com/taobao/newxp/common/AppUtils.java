package com.taobao.newxp.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AppUtils {
	/** The device id, or null where the app may not read it. */
	public String getDeviceId() {
		try {
			// Needs AlimmContext.init first; only a SecurityException becomes null.
			return ((TelephonyManager) AlimmContext.getAliContext().getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
