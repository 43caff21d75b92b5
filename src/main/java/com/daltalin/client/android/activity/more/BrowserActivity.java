/*
 * Shows one page full-screen in a WebView. The intent's "url" extra is loaded, and its
 * "title_text" extra becomes the window title.
 */
package com.daltalin.client.android.activity.more;

import android.os.Bundle;
import android.webkit.WebView;

import com.daltalin.client.android.activity.BaseActivity;

/**
 * 显示网页：extra url为地址，title_text为标题
 */
public class BrowserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title_text"));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
