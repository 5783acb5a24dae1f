/*
 * Starts a daily health activity; the screen follows the same steps as the detox start screen but
 * with the other activity id. onCreate reads the token from the "Setting" preferences and the body
 * measures, cycle length and dates from the Intent, then routes the back arrow and the start
 * button to onClick. A tap on start queries the current activity with QueryActiveInfo. An activeid
 * of "2" brings up hadDetoxify, which ends that activity through editActiveDate before startActive
 * runs; any other result calls startActive directly. startActive sends CreateActive with id 1 and,
 * on success, saves the dates, the new custactiveid and a flag, opens DailyActiveMain and finishes
 * the earlier screens.
 */
package com.dravorix.shineu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.ActiveInfo;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.testintelnetconnect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Startdailyhealth extends BaseActivity implements View.OnClickListener {

	/**
	 * 页面标题
	 */
	private TextView headTitle;

	/**
	 * 顶部返回按钮
	 */
	private ImageView back;

	/**
	 * 开始管理按钮
	 */
	private Button startActive;

	/**
	 * 用户体重
	 */
	private double userWeight;

	/**
	 * 用户腰围
	 */
	private double userWaist;

	/**
	 * 用户身高
	 */
	private double userHeight;

	/**
	 * 开始锻炼的开始时间和结束时间
	 */
	private String activeStartDate, activeEndDate;

	/**
	 * 保存的用户token值，查询日常管理的时候需要使用
	 */
	private String token;

	/**
	 * 活动周期
	 */
	private int activeDays;

	/**
	 * 时间转换的格式
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 正在加载提示框
	 */
	private CustomProgressDialog loadingPd;

	/**
	 * intent对象，用于activity之间的传值
	 */
	private Intent mIntent;

	/**
	 * 已存在活动的id
	 */
	private String custactiveid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startdailyhealthlayout);

		// The token is read first so the click handlers can send it with the query and the end
		// request; an empty string is used when none was saved.
		token = getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("user.token", "");
		getIntentData();
		// 初始化页面布局
		initWidget();
		// The back arrow and the start button share this activity's onClick, which tells them
		// apart by view id.
		headTitle.setText("日常健康管理");
		back.setOnClickListener(this);
		startActive.setOnClickListener(this);
	}

	/**
	 * 获取从上一个页面传递过来的值
	 */
	private void getIntentData() {
		mIntent = getIntent();
		// Missing extras fall back to 0 for weight, waist and height and to 3 for activeDays;
		// absent dates stay null, which makes startActive skip the request.
		userWeight = mIntent.getDoubleExtra("weight", 0);
		userWaist = mIntent.getDoubleExtra("waist", 0);
		userHeight = mIntent.getDoubleExtra("height", 0);
		activeDays = mIntent.getIntExtra("activeDays", 3);

		Logger.i("userHeight:" + userHeight);
		Logger.i("userWeight:" + userWeight);
		Logger.i("userWaist:" + userWaist);

		activeStartDate = mIntent.getStringExtra("activeStartDate");
		activeEndDate = mIntent.getStringExtra("activeEndDate");

		Logger.i("activeStartDate:" + activeStartDate);
		Logger.i("activeEndDate:" + activeEndDate);
	}

	/**
	 * 初始化页面布局
	 */
	private void initWidget() {
		// findViewById needs the layout set by setContentView, so initWidget has to run after it
		// in onCreate.
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		startActive = (Button) findViewById(R.id.start_daily_heath);
	}

	/**
	 * 发送开始锻炼请求，把开始时间和结束时间以及活动id发送给服务器
	 */
	private void startActive() {
		// Skipped entirely when no start date came in the Intent; no request and no message
		// follow.
		ActiveInfo activeInfo = new ActiveInfo();
		activeInfo.setUserHeight(userHeight);
		activeInfo.setUserWeight(userWeight);
		activeInfo.setUserWaist(userWaist);

		Logger.i("userHeight:" + userHeight);
		Logger.i("userWeight:" + userWeight);
		Logger.i("userWaist:" + userWaist);

		Logger.i("activeStartDate:" + activeStartDate);
		if (activeStartDate != null) {
			// 判断当前网络情况
			testintelnetconnect.noticeNetworkAvailable(this);

			// The token is read again into a local variable, and this local value, not the field,
			// is the one passed to CreateActive.
			String token = getSharedPreferences("Setting", Context.MODE_PRIVATE).getString(
					"user.token", "");

			// Parsing and re-formatting with yyyy-MM-dd brings both dates into one form; a
			// one-digit month or day is sent with a leading zero.
			Date activeStart = null, activeEnd = null;
			try {
				activeStart = mDateFormat.parse(activeStartDate);
				activeEnd = mDateFormat.parse(activeEndDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			activeInfo.setActiveDays(activeDays);
			activeInfo.setStartDate(mDateFormat.format(activeStart));
			activeInfo.setEndDate(mDateFormat.format(activeEnd));
			// Id 1 marks a daily health activity; the detox screen looks for activeid "1" before
			// asking the user to end a running one.
			activeInfo.setActiveId(1);
			// When the network check fails, the method ends here without a request or a toast of
			// its own.
			if (testintelnetconnect.isNetworkAvailable(this)) {
				// Kept in a field so each callback can dismiss it once the reply arrives.
				loadingPd = CustomProgressDialog.createDialog(this,
						"正在创建活动，请稍后……");
				loadingPd.show();
				// 向服务器请求创建活动
				HttpAction.CreateActive(token, activeInfo, new HttpAction.ClientCallback() {

					@Override
					public void onSuccess(Object data) {
						try {
							// The dialog is closed before the reply is examined, so it goes away
							// whatever the outcome.
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							if (((JSONObject) data).getString("returnCode")
									.equals(Constants.REQUEST_SUCCESS)) {
								Logger.d("Create daily active success!!!!!!!!!!");
								JSONObject activeDataJson = new JSONObject(
										((JSONObject) data)
												.getString("returnData"));

								// Each commit writes one key synchronously: the dates as received,
								// the server's custactiveid for the new activity, and a flag
								// recording that a daily health activity exists.
								getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
										.putString("dailyhealthstartday", activeStartDate)
										.commit();
								getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
										.putString("dailyhealthendday", activeEndDate)
										.commit();
								getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit()
										.putString(
												"dailyhealthACTIVE_ID",
												activeDataJson
														.getString("custactiveid"))
										.commit();
								getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
										.putBoolean("hasdailyhealthactivity", true)
										.commit();

								// 创建活动成功，跳转页面
								Intent intent = new Intent(
										Startdailyhealth.this,
										DailyActiveMain.class);

								// After DailyActiveMain is started, this screen and every earlier
								// setup screen held in a static field, including the detox notice,
								// are finished when still set.
								startActivity(intent);
								// 创建完后关闭本页面
								finish();
								if (HealthCalendar.healthCalendarInstance != null) {
									HealthCalendar.healthCalendarInstance
											.finish();
								}
								if (CollectBasicData.collectBasicDataInstance != null) {
									CollectBasicData.collectBasicDataInstance
											.finish();
								}
								if (DailyHealthNotice.dailyHealthNoticeInstance != null) {
									DailyHealthNotice.dailyHealthNoticeInstance
											.finish();
								}
								if (CollectBasicData.collectBasicDataInstance != null) {
									CollectBasicData.collectBasicDataInstance
											.finish();
								}
								if (DetoxifyNotice.detoxifyNoticeInstance != null) {
									DetoxifyNotice.detoxifyNoticeInstance
											.finish();
								}
							} else {
								// A non-success returnCode is shown in the toast and nothing is
								// saved.
								if (loadingPd != null) {
									loadingPd.dismiss();
								}
								ShowToast.shortToast(MyApplication.getContext(),
										"服务器连接失败！错误码："
												+ ((JSONObject) data)
														.getString("returnCode"));
							}
						} catch (JSONException e) {
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message) {
						// Transport failures and exceptions both close the dialog and show their
						// message; no preference is written.
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(MyApplication.getContext(),
								message);

					}

					@Override
					public void onError(Exception e) {
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(MyApplication.getContext(),
								e.getMessage());
					}
				});

			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.start_daily_heath:
				// Before creating anything, the server is asked for the user's current activity to
				// see whether a detox activity must be ended first.
				HttpAction.QueryActiveInfo(token, new HttpAction.ClientCallback() {

					@Override
					public void onSuccess(Object data) {

						try {
							JSONObject resultJson = (JSONObject) data;
							// Only REQUEST_SUCCESS counts as success; any other code shows
							// returnMsg and the tap ends there.
							if (resultJson.getString("returnCode").equals(Constants.REQUEST_SUCCESS)) {
								if (resultJson.has("returnData")) {
									JSONObject activeDataJson = new JSONObject(
											resultJson.getString("returnData"));
									// 判断是否已经开始了其他的活动
									String activeId = activeDataJson.getString(
											"activeid");
									// Kept in a field so hadDetoxify can pass it to editActiveDate
									// if the user confirms.
									custactiveid = activeDataJson
											.getString("custactiveid");
									// 如果已存在清肠活动，询问之后再开始
									if (activeDataJson != null
											&& activeId.equals("2")) {
										// Only an activeid of "2", the id the detox screen sends,
										// leads to the dialog; any other id, including this
										// screen's own 1, goes straight to startActive.
										hadDetoxify();
									} else {
										// 没有清肠活动，直接开始健康管理活动
										startActive();
									}
								} else {
									startActive();
								}
							} else {
								ShowToast.shortToast(Startdailyhealth.this,
										"出现错误，错误码为："
												+ ((JSONObject) data).getString(
												"returnMsg"));
							}

						} catch (JSONException e) {
							// A reply missing activeid or custactiveid lands here and shows the
							// parser's message; nothing is created.
							ShowToast.shortToast(
									MyApplication.getContext(),
									e.getMessage());

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String message) {
						ShowToast.shortToast(Startdailyhealth.this, message);
					}

					@Override
					public void onError(Exception e) {
						ShowToast.shortToast(Startdailyhealth.this,
								e.getMessage());
					}
				});


				break;
			case R.id.app_head_back:
				// Back opens Main as a new screen and closes this one, rather than only returning
				// to the previous screen.
				startActivity(new Intent(Startdailyhealth.this, Main.class));
				finish();
				break;

		}
	}

	/**
	 * 已经添加了其他活动
	 */
	private void hadDetoxify() {
		// 询问修改
		AlertDialog.Builder accountErrorDialog = new AlertDialog.Builder(this)
				.setTitle("提示").setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("目前您还有清肠管理活动，是否确定终止清肠管理活动？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling sends nothing and leaves the detox activity running; no daily
						// activity is created.
						dialog.dismiss();
						Logger.d("取消终止清肠管理活动");
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// Confirming asks the server to end the activity identified by custactiveid,
					// which onClick stored from the query reply.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 终止清肠活动后新建日常活动
						HttpAction.editActiveDate(token, custactiveid,
								new HttpAction.ClientCallback() {
									@Override
									public void onSuccess(Object data) {
										// This callback's data is a plain String code; only a
										// value equal to REQUEST_SUCCESS counts as the detox
										// activity being ended.
										if (((String) data).equals(Constants.REQUEST_SUCCESS)) {

											// The detox flags are cleared before the daily
											// activity is created, so they stay cleared even if
											// creation then fails.
											getSharedPreferences("Setting", Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasqingchanglist",
															false).commit();
											getSharedPreferences("Setting", Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasqingchangactivity",
															false).commit();

											// Creation reuses the same path as the direct case,
											// with its null-date and network checks.
											startActive();

											Logger.d("终止清肠管理活动，新建日常活动");
										} else {
											// Any other code is shown with the failure text, and
											// no daily activity is created.
											ShowToast
													.shortToast(
															Startdailyhealth.this,
															"出现错误，错误码为："
																	+ data.toString()
																	+ ".\n结束清肠活动失败，请联系示例团队。");
										}
									}

									@Override
									public void onFailure(String message) {
										ShowToast.shortToast(
												Startdailyhealth.this,
												"出现错误，错误码为：" + message);
									}

									@Override
									public void onError(Exception e) {
										ShowToast
												.shortToast(
														Startdailyhealth.this,
														"出现错误，错误码为："
																+ e.getMessage());
									}
								});

					}
				});
		accountErrorDialog.show();
	}
}
