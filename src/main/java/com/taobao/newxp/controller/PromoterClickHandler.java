package com.taobao.newxp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.net.HttpRequest;

public class PromoterClickHandler {
	/** Reports the click where report is true, then opens the promoter's url. */
	public static void handleClick(Promoter promoter, Context context, ExchangeDataService service, boolean report) {
		if (report) {
			ExchangeEntity entity = service.getEntity();
			new HttpRequest(ExchangeConstants.BASE_URL + "click").param("slot_id", entity.slotId)
					.param("reqid", entity.reqid).param("id", promoter.id).send();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoter.url));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
