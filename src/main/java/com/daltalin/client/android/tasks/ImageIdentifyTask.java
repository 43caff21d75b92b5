/*
 * Uploads a captured picture for image identification. The answer is shown through ChangeActivity2
 * under the type name 图像识别, or a retry toast appears if the request fails. In the background, the
 * bitmap is JPEG-compressed at quality 90 and sent as image/jpeg to the identify path.
 */
package com.daltalin.client.android.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.daltalin.client.android.activity.ChangeActivity2;
import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.scan.CaptureActivity;
import com.daltalin.client.android.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图像识别：上传图片，显示识别结果
 */
public class ImageIdentifyTask extends AsyncTask<Void, Void, String> {

	private CaptureActivity activity;
	private Bitmap image;

	public ImageIdentifyTask(CaptureActivity activity, Bitmap image) {
		this.activity = activity;
		this.image = image;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			// The response bytes are read as UTF-8 text.
			return new String(HttpUtils.request("identify", "image/jpeg", jpeg.toByteArray()), "UTF-8");
		} catch (IOException e) {
			ExceptionUtils.printErrorLog(e, activity, ImageIdentifyTask.class.getName());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String answer) {
		// The image-scanning flag is cleared on both success and failure.
		Globals.isScanningImage = false;
		if (answer == null) {
			Toast.makeText(activity, "图像识别失败，请重试", Toast.LENGTH_SHORT).show();
		} else {
			new ChangeActivity2(activity, answer, "", "图像识别").change();
		}
	}
}
