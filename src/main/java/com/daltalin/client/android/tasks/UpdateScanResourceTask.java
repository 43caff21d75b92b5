/*
 * Applies a DisplayEngineBean update in the background. It writes the regex, child regex,
 * replacement and HTML child rows through ParserTableService, saves each base display resource
 * under the files directory, then reloads the code types. The toast reports success only when
 * every display resource was both recorded and downloaded; the row writes do not affect it.
 */
package com.daltalin.client.android.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.scan.CaptureActivity;
import com.daltalin.client.android.update.bean.ChildRegexBean;
import com.daltalin.client.android.update.bean.DisplayEngineBean;
import com.daltalin.client.android.update.bean.HtmlChildBean;
import com.daltalin.client.android.update.bean.InsteadRegularBean;
import com.daltalin.client.android.update.bean.RegularContentBean;
import com.daltalin.client.android.update.bean.ResBean;
import com.daltalin.client.android.update.dbservice.ParserTableService;
import com.daltalin.client.android.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 更新扫码资源：写入解析库，下载显示资源，重新读取码类型
 */
public class UpdateScanResourceTask extends AsyncTask<Void, Void, Boolean> {

	private CaptureActivity activity;
	private DisplayEngineBean bean;

	public UpdateScanResourceTask(CaptureActivity activity, DisplayEngineBean bean) {
		this.activity = activity;
		this.bean = bean;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ParserTableService service = new ParserTableService(activity, false);
		// A missing list counts as empty.
		for (RegularContentBean rcBean : orEmpty(bean.getRegularContentList())) {
			service.updateRegularContent(rcBean, 1);
		}
		for (ChildRegexBean crBean : orEmpty(bean.getChildRegexList())) {
			service.updateChildRegex(crBean, 1);
		}
		for (InsteadRegularBean irBean : orEmpty(bean.getInsteadRegularList())) {
			service.updateInsteadRegular(irBean);
		}
		for (HtmlChildBean hcBean : orEmpty(bean.getHtmlChildList())) {
			service.updateHtmlChild(hcBean, 1);
		}
		boolean success = true;
		if (bean.getRes() != null) {
			for (ResBean rb : orEmpty(bean.getRes().getBaseResList())) {
				// &= keeps the flag false once any resource fails, while the loop still tries the
				// rest. For two resources where the second download throws, success ends false but
				// the first file stays saved.
				success &= service.updateDisplayResource(rb);
				try {
					// res_url is both the relative file path and the tail of the download address
					// baseurl + res_url. Parent folders are created first.
					File file = new File(activity.getFilesDir(), rb.getRes_url());
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(HttpUtils.request(rb.getBaseurl() + rb.getRes_url(), null, null));
					out.close();
				} catch (IOException e) {
					ExceptionUtils.printErrorLog(e, activity, UpdateScanResourceTask.class.getName());
					success = false;
				}
			}
		}
		// Re-reads the code types with the same query ChangeActivity2 runs when
		// Globals.regularContentList is null.
		service.queryRegularContent();
		return success;
	}

	private static <T> List<T> orEmpty(List<T> list) {
		return list == null ? Collections.<T> emptyList() : list;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		Toast.makeText(activity, success ? "扫码资源更新成功" : "扫码资源更新失败",
				Toast.LENGTH_SHORT).show();
	}
}
