/*
 * Asks the server to decode an H code, or another special code through the subclass. The returned
 * text is shown with ChangeActivity2, labelled by typeName. The request runs in the background,
 * and the result is handled on the UI thread.
 */
package com.daltalin.client.android.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.daltalin.client.android.activity.ChangeActivity2;
import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.scan.CaptureActivity;
import com.daltalin.client.android.utils.HttpUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 由后台解析H码，显示码的内容
 */
public class HandleHcodeResultTask extends AsyncTask<Void, Void, String> {

	private CaptureActivity activity;
	private String path;
	private String typeName;
	private String[] params;
	private boolean unknown;

	public HandleHcodeResultTask(CaptureActivity activity, String code, boolean isScan,
			boolean isShare) {
		this(activity, "hcode", "H码", "code", code, "scan", String.valueOf(isScan), "share",
				String.valueOf(isShare));
	}

	/**
	 * params are name/value pairs, such as "code", code, "scan", "true". They are passed to
	 * HttpUtils.query to build the text after path and "?".
	 */
	HandleHcodeResultTask(CaptureActivity activity, String path, String typeName, String... params) {
		this.activity = activity;
		this.path = path;
		this.typeName = typeName;
		this.params = params;
	}

	@Override
	protected String doInBackground(Void... unused) {
		try {
			return new String(HttpUtils.request(path + "?" + HttpUtils.query(params), null, null), "UTF-8");
		} catch (FileNotFoundException e) {
			// A FileNotFoundException marks the code as not recognised, and onPostExecute then
			// shows a toast. Other I/O errors are only logged and show nothing.
			unknown = true;
		} catch (IOException e) {
			ExceptionUtils.printErrorLog(e, activity, getClass().getName());
		}
		return null;
	}

	@Override
	protected void onPostExecute(String content) {
		if (content != null) {
			new ChangeActivity2(activity, content, "", typeName).change();
		} else if (unknown) {
			Toast.makeText(activity, "未能识别该" + typeName, Toast.LENGTH_SHORT).show();
		}
	}
}
