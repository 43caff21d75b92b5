/*
 * Constructing one builds and shows an alert dialog at once, with the given title and message and
 * confirm and cancel buttons. The confirm listener is passed through as it is. The cancel button
 * calls its listener only when that listener is not null, then dismisses the dialog.
 */
package com.daltalin.client.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class DialogController {

	public DialogController(Context context, String title, String message,
			OnClickListener ok, final OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", ok)
				.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cancel != null) {
							cancel.onClick(dialog, which);
						}
						dialog.dismiss();
					}
				}).show();
	}
}
