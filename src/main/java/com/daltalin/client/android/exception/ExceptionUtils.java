/*
 * Logs an exception at error level, tagged with the given class name.
 */
package com.daltalin.client.android.exception;

import android.content.Context;
import android.util.Log;

public class ExceptionUtils {

	public static void printErrorLog(Exception e, Context context, String className) {
		Log.e(className, String.valueOf(e), e);
	}
}
