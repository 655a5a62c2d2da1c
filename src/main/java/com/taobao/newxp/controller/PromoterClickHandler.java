/*
 * Handles a promoter click: it sends a click report when asked, then opens the promoter's url with
 * an ACTION_VIEW intent.
 */
package com.taobao.newxp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.newxp.Promoter;

public class PromoterClickHandler {
	/** Reports the click where report is true, then opens the promoter's url. */
	public static void handleClick(Promoter promoter, Context context, ExchangeDataService service, boolean report) {
		if (report)
			service.report("click").param("id", promoter.id).send();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoter.url));
		// Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
