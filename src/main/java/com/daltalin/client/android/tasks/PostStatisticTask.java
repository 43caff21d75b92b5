/*
 * Reports one statistic event to the server in the background. The type number, the name and
 * Globals.CHLID are posted to the statistic path. Failures are only logged; nothing is shown or
 * returned.
 */
package com.daltalin.client.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.utils.HttpUtils;

import java.io.IOException;

/**
 * 统计：上传统计类型、名称和渠道号
 */
public class PostStatisticTask extends AsyncTask<Void, Void, Void> {

	private int type;
	private String name;
	private Context context;

	public PostStatisticTask(int type, String name, Context context) {
		this.type = type;
		this.name = name;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// CHLID is read when the task runs, not when it is created.
			HttpUtils.post("statistic", HttpUtils.query("type", String.valueOf(type), "name", name,
					"chlid", Globals.CHLID));
		} catch (IOException e) {
			ExceptionUtils.printErrorLog(e, context, PostStatisticTask.class.getName());
		}
		return null;
	}
}
