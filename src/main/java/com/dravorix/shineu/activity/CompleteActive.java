/*
 * Shows the outcome of the activity whose id is stored under qingchangACTIVE_ID: it reads the user
 * name, the token and that id, asks the server for the result, and fills the screen from the
 * reply. onCreate binds the text views before the request starts, because the asynchronous reply
 * writes straight into them. A reported weight loss of zero or less hides the figures and shows an
 * encouragement line instead; a positive one shows days, weight, waist and heart rate. Both
 * buttons and the back icon call finish, opening either the daily-management notice or the main
 * screen.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.testintelnetconnect;

import org.json.JSONObject;

public class CompleteActive extends BaseActivity implements View.OnClickListener {

	private TextView headTitle;// 头部标题
	private ImageView back;// 返回按钮
	private Button startDailyManage;// 开始日常管理
	private TextView returnHomePage;// 再看看
	private String userName;
	private TextView userNameTv;
	private String token;
	/**
	 * Parsed from the string preference qingchangACTIVE_ID just before the request; it is only
	 * sent to the server, never shown.
	 */
	private int custActiveId;
	private TextView activeDays; // 活动时间
	private int activeday; // 化建表活动持续天数
	private int score; // 效果评分
	private CustomProgressDialog loadingPd;// 正在加载数据提示对话框

	private TextView weightLoss;// 化间表体重数值
	/**
	 * The loss figures stay strings, so the server's text is shown as given; only weight_loss is
	 * also parsed, to choose the layout.
	 */
	private String weight_loss; // 化间表减重
	private TextView waistLoss;// 化间表腰围数值
	private String waist_loss; // 化间表腰围
	private TextView rate;// 化间表心率
	private String beat_rate; // 化间表心率
	private TextView tv1;// 输出首参数位置
	private TextView tv2;// 输出减重位置
	private TextView tv3;// 输出体重单位位置
	private TextView tv4;// 输出心率位置
	private TextView tv5;// 输出心率单位位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_active);
		userNameTv = (TextView) findViewById(R.id.userName);
		activeDays = (TextView) findViewById(R.id.activeDays);
		weightLoss = (TextView) findViewById(R.id.weightLoss);
		waistLoss = (TextView) findViewById(R.id.waistLoss);
		rate = (TextView) findViewById(R.id.rate);
		tv1 = (TextView) findViewById(R.id.text1);
		tv2 = (TextView) findViewById(R.id.text2);
		tv3 = (TextView) findViewById(R.id.text3);
		tv4 = (TextView) findViewById(R.id.text4);
		tv5 = (TextView) findViewById(R.id.text5);

		// getUserActiveInfo only starts the request; the views it fills are already bound above,
		// so the reply can arrive at any time.
		initHead();
		getUserActiveInfo();
		initBtn();
	}

	/**
	 * 获取用户相应的化间表信息
	 */
	private void getUserActiveInfo() {
		// noticeNetworkAvailable runs before the check; when no network is reported, nothing is
		// requested and the views keep their layout defaults.
		testintelnetconnect.noticeNetworkAvailable(CompleteActive.this);
		if (testintelnetconnect.isNetworkAvailable(CompleteActive.this)) {
			loadingPd = CustomProgressDialog.createDialog(CompleteActive.this,
					"正在查询信息，请稍后……");
			loadingPd.show();
			userName = MyApplication.getInstance().getPrivateProperty(
					"user.name");
			token = getSharedPreferences("Setting", MODE_PRIVATE).getString(
					"user.token", "");
			// The stored id must be a decimal integer string; an empty or non-numeric value makes
			// parseInt throw NumberFormatException here, outside the callback's try block.
			custActiveId = Integer
					.parseInt(getSharedPreferences("Setting", MODE_PRIVATE)
							.getString("qingchangACTIVE_ID", ""));
			HttpAction.activeResult(token, custActiveId,
					new HttpAction.ClientCallback() {

						@Override
						public void onSuccess(Object data) {
							try {
								JSONObject json = (JSONObject) data;
								// returnData is read before returnCode is tested, so a reply
								// without that object goes to the catch block and the toast shows
								// the JSON exception text rather than returnMsg.
								JSONObject returnData = json
										.getJSONObject("returnData");
								if (json.getString("returnCode").equals(Constants.REQUEST_SUCCESS)) {
									activeday = returnData.getInt("activeday");
									score = returnData.getInt("score");
									weight_loss = returnData
											.getString("weight_loss");
									waist_loss = returnData
											.getString("waist_loss");
									beat_rate = returnData
											.getString("beat_rate");
									// weight_loss picks the layout: "0" or "-1.5" hides every
									// figure and its unit labels, leaving tv1 centred under the
									// name, while "2.3" shows them all. A non-numeric string
									// throws NumberFormatException, which the catch below turns
									// into a toast.
									if (Double.parseDouble(weight_loss)<=0) {
										activeDays.setVisibility(View.GONE);
										weightLoss.setVisibility(View.GONE);
										waistLoss.setVisibility(View.GONE);
										rate.setVisibility(View.GONE);
										tv2.setVisibility(View.GONE);
										tv3.setVisibility(View.GONE);
										tv4.setVisibility(View.GONE);
										tv5.setVisibility(View.GONE);
										userNameTv.setText(userName.toString());
										tv1.setText("您还需要继续努力哦!");
										tv1.setGravity(Gravity.CENTER);
									}else{
										activeDays.setVisibility(View.VISIBLE);
										weightLoss.setVisibility(View.VISIBLE);
										waistLoss.setVisibility(View.VISIBLE);
										rate.setVisibility(View.VISIBLE);
										tv2.setVisibility(View.VISIBLE);
										tv3.setVisibility(View.VISIBLE);
										tv4.setVisibility(View.VISIBLE);
										tv5.setVisibility(View.VISIBLE);
										userNameTv
										.setText(userName.toString()
												+ getString(R.string.active_result));
								activeDays.setText(String.valueOf(activeday));
								weightLoss.setText(weight_loss);
								waistLoss.setText(waist_loss);
								rate.setText(beat_rate);
									}
								} else {
									ShowToast.shortToast(CompleteActive.this,
											"服务器返回错误，错误信息："
													+ json.getString("returnMsg"));
								}
								// The dialog is dismissed on every callback path: here after
								// success or a server error, in the catch block, and in onFailure
								// and onError.
								if (loadingPd != null) {
									loadingPd.dismiss();
								}
							} catch (Exception e) {
								if (loadingPd != null) {
									loadingPd.dismiss();
								}
								ShowToast.shortToast(CompleteActive.this,
										e.getMessage());
							}
						}

						@Override
						public void onFailure(String stMessage) {
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							ShowToast.shortToast(CompleteActive.this, stMessage);
						}

						@Override
						public void onError(Exception err) {
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							ShowToast.shortToast(CompleteActive.this,
									err.getMessage());
						}
					});
		}
	}

	private void initBtn() {
		startDailyManage = (Button) findViewById(R.id.start_daily_manage);
		returnHomePage = (TextView) findViewById(R.id.return_homepage);
		startDailyManage.setOnClickListener(this);
		returnHomePage.setOnClickListener(this);
	}

	/**
	 * All three destinations call finish, so Back never returns to this result once the user
	 * leaves it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.start_daily_manage:// 开始日常管理
			intent = new Intent(CompleteActive.this, DailyHealthNotice.class);
			startActivity(intent);
			finish();
			break;
		case R.id.return_homepage:// 再看看
			intent = new Intent(CompleteActive.this, Main.class);
			startActivity(intent);
			finish();
			break;
		// initHead routes the header back icon here, and it opens Main just like the return link.
		case R.id.app_head_back:
			intent = new Intent(CompleteActive.this, Main.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * Registers this activity as the back icon's listener, so taps land in onClick's app_head_back
	 * case.
	 */
	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.complete_detoxify_title);
		back.setOnClickListener(this);
	}

}
