/*
 * Process-wide mutable settings and state kept in static fields. regularContentList stays null
 * until it is first loaded, and ImageIdentifyTask clears isScanningImage when its upload finishes.
 */
package com.daltalin.client.android.config;

import com.daltalin.client.android.update.bean.RegularContentBean;

import java.util.List;

public class Globals {

	public static boolean isAppFirstStart = true;

	public static boolean isOneCode = false;

	public static boolean isFlashlightUsed = true;

	// 渠道号
	public static String CHLID = "";

	public static boolean isScanningImage = false;

	public static boolean showUpdateResource = true;

	// 解析库中的码类型，按codeorder排序
	public static List<RegularContentBean> regularContentList;

	// 后台服务地址
	public static String BASE_URL = "http://localhost:8090/";
}
