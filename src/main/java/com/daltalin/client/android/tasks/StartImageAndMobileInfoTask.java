/*
 * Posts the device model, OS release and channel id to the server. It then downloads the start
 * image into the app's files directory as start_image.png. Errors are only logged.
 */
package com.daltalin.client.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传手机信息，并下载启动封面图片到files目录
 */
public class StartImageAndMobileInfoTask extends AsyncTask<Void, Void, Void> {

	private static final String START_IMAGE_NAME = "start_image.png";

	private Activity activity;

	public StartImageAndMobileInfoTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpUtils.post("mobileinfo", HttpUtils.query("model", Build.MODEL, "version",
					Build.VERSION.RELEASE, "chlid", Globals.CHLID));
			// Shares one try block with the post above, so a failed post skips the image download.
			byte[] image = HttpUtils.request("startimage", null, null);
			// Each successful run overwrites the previous image file.
			FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), START_IMAGE_NAME));
			out.write(image);
			out.close();
		} catch (IOException e) {
			ExceptionUtils.printErrorLog(e, activity, StartImageAndMobileInfoTask.class.getName());
		}
		return null;
	}
}
