/*
 * Generic web page screen. The caller supplies both the title text and the address as intent
 * extras, and the title bar's left button closes the page.
 */
package com.pelvafen.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.view.PublicTitleView;

/**
 * 网页：标题取extra "title"，加载extra "url"
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		PublicTitleView ptv_title = (PublicTitleView) findViewById(R.id.ptv_web_view);
		ptv_title.setTitleTxt(getIntent().getStringExtra("title"));
		ptv_title.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wv_content = (WebView) findViewById(R.id.wv_content);
		// Pages that depend on scripts need this; without it they load but their scripts do not
		// run.
		wv_content.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开，不跳到浏览器
		wv_content.setWebViewClient(new WebViewClient());
		// Loading starts only after the client is set, so even the first page and its links stay
		// inside this view.
		wv_content.loadUrl(getIntent().getStringExtra("url"));
	}
}
