/*
 * H-code task variant that queries the colorcode path with only the code parameter and labels
 * results 彩码.
 */
package com.daltalin.client.android.tasks;

import com.daltalin.client.android.scan.CaptureActivity;

/**
 * 由后台解析彩码，显示码的内容
 */
public class HandleColorCodeResultTask extends HandleHcodeResultTask {

	public HandleColorCodeResultTask(CaptureActivity activity, String code) {
		super(activity, "colorcode", "彩码", "code", code);
	}
}
