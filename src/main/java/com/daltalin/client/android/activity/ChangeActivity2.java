/*
 * Shows a scan result in BrowserActivity under a code-type title. The title comes from the first
 * regex in Globals.regularContentList that matches the whole result, or else from the caller's
 * format name. A web address opens as it is. Any other text is HTML-escaped into a small page in
 * the cache directory, which is then opened through its file URI.
 */
package com.daltalin.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.daltalin.client.android.activity.more.BrowserActivity;
import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.update.bean.RegularContentBean;
import com.daltalin.client.android.update.dbservice.ParserTableService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 根据解析库中的码类型显示扫码结果
 */
public class ChangeActivity2 {

	private Context context;
	private String result;
	private String formatName;

	public ChangeActivity2(Context context, String result, String source, String formatName) {
		this.context = context;
		this.result = result;
		this.formatName = formatName;
	}

	public void change() {
		String type = getCodeType();
		String url = result;
		if (!result.toLowerCase().startsWith("http://")
				&& !result.toLowerCase().startsWith("https://")) {
			String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>"
					+ TextUtils.htmlEncode(type) + "</h3><p>"
					+ TextUtils.htmlEncode(result) + "</p></body></html>";
			// The file name is fixed, so each non-web result overwrites the previous page.
			File file = new File(context.getCacheDir(), "scan_result.html");
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(html.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				ExceptionUtils.printErrorLog(e, context, ChangeActivity2.class.getName());
				// If the write fails, the error is logged and no browser is started.
				return;
			}
			url = Uri.fromFile(file).toString();
		}
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title_text", type);
		context.startActivity(intent);
	}

	private String getCodeType() {
		// Loads the list on first use; the loop below needs it to be non-null afterwards.
		if (Globals.regularContentList == null) {
			new ParserTableService(context, false).queryRegularContent();
		}
		for (RegularContentBean bean : Globals.regularContentList) {
			if (bean.getRegex() != null && Pattern.compile(bean.getRegex()).matcher(result).matches()) {
				return bean.getType_ch();
			}
		}
		return formatName;
	}
}
