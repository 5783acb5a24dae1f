/*
 * A feedback form. On submit it reads the text and rejects an empty entry. It then shows a
 * progress dialog and checks the network. If a network is available, it sends the text with the
 * user token through HttpAction.submitFeedback. Every callback dismisses the dialog. A return code
 * of 0 opens FeedBackSubmit and closes this screen, while a failure or error shows a toast and
 * keeps the form.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.testintelnetconnect;

public class SoftFeedBack extends BaseActivity {
	private ImageView back;
	private Button tijiao;
	private TextView headTitle;
	/**
	 * Holds the EditText found in onCreate, accessed only through the TextView API.
	 */
	private TextView contentSubmit;
	private String feedBackSubmit;
	private CustomProgressDialog loadingPd;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tijiao:

				// Only an exactly empty string is rejected; text made only of spaces is sent.
				feedBackSubmit = contentSubmit.getText().toString();
				if (feedBackSubmit == "" || feedBackSubmit.equals("")) {
					ShowToast.shortToast(SoftFeedBack.this, "您好，反馈意见不能空白，请填写反馈意见。");
					break;
				} else {
					loadingPd = CustomProgressDialog.createDialog(
							SoftFeedBack.this, "正在提交信息，请稍后……");
					loadingPd.show();
					testintelnetconnect.noticeNetworkAvailable(SoftFeedBack.this);
					// Without a network, the dialog is dismissed and a toast is shown, and no
					// request is made.
					if (testintelnetconnect.isNetworkAvailable(SoftFeedBack.this)) {
						// The token comes from MyApplication's private property "user.token".
						String token= MyApplication.getInstance().getPrivateProperty("user.token").toString();
						HttpAction.submitFeedback(
								token, feedBackSubmit,
								new HttpAction.ClientCallback() {

									@Override
									public void onSuccess(Object data) {
										// data must be an Integer, or the cast throws. Only 0 leads
										// to the confirmation screen; HttpAction has shown the
										// message of any other code.
										int returnCode = (Integer) data;
										Logger.d("feedBack return:"
												+ returnCode);

										if (loadingPd != null) {
											loadingPd.dismiss();
										}
										if (returnCode == 0) {
											redirectTo(SoftFeedBack.this,
													FeedBackSubmit.class);
										}
									}

									@Override
									public void onFailure(String message) {
										// Failure and error use the same cleanup and differ only
										// in the toast text.
										if (loadingPd != null) {
											loadingPd.dismiss();
										}
										ShowToast
												.shortToast(SoftFeedBack.this,
														"连接小优服务器失败!");
									}

									@Override
									public void onError(Exception e) {
										if (loadingPd != null) {
											loadingPd.dismiss();
										}
										ShowToast
												.shortToast(SoftFeedBack.this,
														"连接小优服务器出错!");
									}

						});

						// Returns right after starting the request; the dialog stays up until a
						// callback dismisses it.
						break;
					}else{
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(SoftFeedBack.this, "网络连接异常!");
						break;
					}
				}

			// Reached only from the back image, because every path in the submit case ends in a
			// break.
			case R.id.app_head_back:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softfeedback);

		headTitle = (TextView) findViewById(R.id.app_head_title);
		headTitle.setText("软件反馈");
		contentSubmit = (EditText) findViewById(R.id.feedbackcontent);
		tijiao = (Button) findViewById(R.id.tijiao);
		back = (ImageView) findViewById(R.id.app_head_back);
		tijiao.setOnClickListener(listener);
		back.setOnClickListener(listener);

	}

	/**
	 * 跳转到指定页面并关闭当前页面
	 */
	private void redirectTo(Context packageContext, Class<?> cls) {
		// Finishes after starting the target, so Back from the confirmation screen does not return
		// to the filled form.
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
		finish();
	}

}
