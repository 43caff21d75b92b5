/*
 * Screen class that inherits BaseActivity and adds no behavior.
 */
package com.daltalin.client.android.activity;

public class MainCenterActivity extends BaseActivity {
}
