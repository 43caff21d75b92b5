/*
 * Shared Activity base for the app's screens; it adds no behavior.
 */
package com.daltalin.client.android.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
