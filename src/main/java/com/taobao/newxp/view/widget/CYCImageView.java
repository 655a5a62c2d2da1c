/*
 * An ImageView with only the constructor that layout inflation calls, adding no behaviour of its
 * own.
 */
package com.taobao.newxp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CYCImageView extends ImageView {
	public CYCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
