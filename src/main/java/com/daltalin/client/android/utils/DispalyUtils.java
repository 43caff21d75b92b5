/*
 * Converts pixels to density-independent units, rounding half up: 45 px at density 2.0 gives 45 /
 * 2 + 0.5 = 23.
 */
package com.daltalin.client.android.utils;

import android.content.Context;

public class DispalyUtils {

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
