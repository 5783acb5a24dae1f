/*
 * Shows a web page in a WebView under a title, taking both from the launching Intent's "URL" and
 * "TITLE" extras. JavaScript is enabled before the page loads, and the back image closes the
 * activity.
 */
package com.dravorix.shineu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;

public class ViewForHtml5 extends Activity implements View.OnClickListener{
	
	/**
	 * 标题
	 */
	private TextView mTitle ;
	/**
	 * 网页控件
	 */
	private WebView webview;
	
	/**
	 * 标题文字
	 */
	private String mTitelText;
	/**
	 * 返回按钮
	 */
	private ImageView mBack;
	/**
	 * 网页地址
	 */
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewforhtml5);
		// 获取intent数据
		getIntentData();
		// 初始化控件
		initWidget();
		// 赋值
		mTitle.setText(mTitelText);
		// This is set before loadUrl, so the first page already loads with JavaScript on.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(mUrl);
		mBack.setOnClickListener(this);
	}
	/**
	 * 获取传递参数
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("URL");
		mTitelText = intent.getStringExtra("TITLE");
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		mTitle = (TextView) findViewById(R.id.app_head_title);
		webview = (WebView) findViewById(R.id.noticeweb);
		mBack = (ImageView) findViewById(R.id.app_head_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_head_back:
			finish();
			break;

		default:
			break;
		}
	}

}
