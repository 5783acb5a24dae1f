/*
 * Starts a detox activity for the signed-in user, using values handed over by the previous screen.
 * onCreate reads the body measures, the cycle length and the start and end dates from the Intent,
 * and reads the token from the "Setting" preferences. Tapping the start button first asks the
 * server for the user's current activity through QueryActiveInfo. If the reply shows an activity
 * with id "1", hadDailyActive asks the user to end it through editActiveDate before startActive
 * runs; otherwise startActive runs at once. startActive sends CreateActive with id 2 and, on
 * success, saves the new activity's dates and id to preferences, opens PurchaseGuide and finishes
 * this screen along with earlier screens of the flow.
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

public class StartDetoxify extends BaseActivity implements View.OnClickListener {
	/**
	 * 开始清肠锻炼的按钮
	 */
	private Button startActive;

	/**
	 * 页面标题
	 */
	private TextView headTitle;

	/**
	 * 顶部返回按钮
	 */
	private ImageView back;

	/**
	 * intent对象，用于activity之间的传值
	 */
	private Intent mIntent;

	/**
	 * 开始锻炼的开始时间和结束时间
	 */
	private String activeStartDate, activeEndDate;

	/**
	 * 查看清肠的具体要求，跳转到web页面
	 */
	private TextView detoxityDemand;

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
	 * 保存的用户token值，查询日常管理的时候需要使用
	 */
	private String token;

	/**
	 * 已存在活动的id
	 */
	private String custactiveid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_detoxify);
		// 获取从上一个页面传递过来的值
		getIntentData();
		// 初始化头部布局
		initHead();
		// 初始化按钮布局
		initBtn();

		// The token is read after the views are wired but still before any click can be handled,
		// so onClick and the requests it starts get it; an empty string is used when no token was
		// saved.
		token = getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("user.token", "");
	}

	/**
	 * 初始化按钮布局
	 */
	private void initBtn() {
		startActive = (Button) findViewById(R.id.start_daily_detoxity1);
		detoxityDemand = (TextView) findViewById(R.id.return_firstpage);
		startActive.setOnClickListener(this);
		detoxityDemand.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.start_daily_detoxity1:
			// Before anything is created, the server is asked for the user's current activity, and
			// its answer decides between asking to end that activity and creating the detox
			// activity straight away.
			HttpAction.QueryActiveInfo(token, new HttpAction.ClientCallback() {

				@Override
				public void onSuccess(Object data) {

					try {
						JSONObject resultJson = (JSONObject) data;
						// Only a returnCode equal to Constants.REQUEST_SUCCESS counts as success;
						// any other code shows returnMsg in a toast and the tap ends there.
						if (resultJson.getString("returnCode").equals(Constants.REQUEST_SUCCESS)) {
							// A success reply without returnData means the user has no running
							// activity, so creation goes ahead directly.
							if (resultJson.has("returnData")) {
								JSONObject activeDataJson = new JSONObject(
										resultJson.getString("returnData"));
								// 判断是否已经开始了其他的活动
								String activeId = activeDataJson
										.getString("activeid");
								// Kept in a field so hadDailyActive can pass it to editActiveDate
								// if the user agrees to end the running activity.
								custactiveid = activeDataJson
										.getString("custactiveid");
								// 如果已存在其他的活动，询问之后再开始
								if (activeDataJson != null
										&& activeId.equals("1")) {
									// Only an activeid of "1" leads to the confirmation dialog;
									// any other id, including the 2 this screen sends itself, goes
									// straight to startActive.
									hadDailyActive();
								} else {
									startActive();
								}
							} else {
								// 当前没有活动，直接开始清肠活动
								startActive();
							}
						} else {
							ShowToast.shortToast(StartDetoxify.this,
									"出现错误，错误码为："
											+ ((JSONObject) data)
													.getString("returnMsg"));
						}

					} catch (JSONException e) {
						// A reply that cannot be read, such as one lacking activeid or
						// custactiveid, lands here and shows the parser's message; no activity is
						// created.
						ShowToast.shortToast(
								MyApplication.getContext(),
								e.getMessage());

						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					ShowToast.shortToast(StartDetoxify.this, message);
				}

				@Override
				public void onError(Exception e) {

				}
			});

			break;
		// 监听具体要求的点击事件，调转到具体要求的页面
		case R.id.return_firstpage:
			// The requirements page is a local asset shown by ViewForHtml5, which receives the
			// address and the page title under the keys "URL" and "TITLE".
			Intent intent = new Intent(this, ViewForHtml5.class);
			intent.putExtra("URL",
					"file:///android_asset/www/buy_request.html");
			intent.putExtra("TITLE", "清肠具体要求");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText("清肠日程管理");
		// 监听顶部返回键的点击事件
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow only finishes this screen, returning to whatever is below it in
				// the task.
				finish();
			}
		});
	}

	/**
	 * 获取上一个页面的传递过来的值
	 */
	private void getIntentData() {
		mIntent = getIntent();
		// Missing extras fall back to 0 for weight, waist and height and to 3 for activeDays; the
		// dates stay null when absent, and a null start date later makes startActive do nothing.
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
	 * 发送开始锻炼请求，把开始时间和结束时间以及活动id发送给服务器
	 */
	private void startActive() {
		// The request body is built from the values read in getIntentData; the whole request is
		// skipped, with no message, when no start date was handed over.
		ActiveInfo activeInfo = new ActiveInfo();
		activeInfo.setUserHeight(userHeight);
		activeInfo.setUserWeight(userWeight);
		activeInfo.setUserWaist(userWaist);

		if (activeStartDate != null) {
			// 判断当前网络情况
			testintelnetconnect.noticeNetworkAvailable(this);

			// Parsing and then re-formatting with the yyyy-MM-dd pattern brings both dates into
			// one form, so a month or day written with one digit is sent with a leading zero.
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
			// Activity id 2 marks this as the detox activity; the daily health screen checks for
			// this value before deciding to ask the user to end a running one.
			activeInfo.setActiveId(2);
			if (testintelnetconnect.isNetworkAvailable(this))

			{
				// The dialog is kept in a field so every callback, and a later attempt that finds
				// no network, can dismiss it.
				loadingPd = CustomProgressDialog.createDialog(this,
						"正在创建活动，请稍后……");
				loadingPd.show();
				// 向服务器请求创建活动
				HttpAction.CreateActive(token, activeInfo, new HttpAction.ClientCallback() {

					@Override
					public void onSuccess(Object data) {
						try {
							// The dialog is closed first so it goes away whatever the reply holds.
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							if (((JSONObject) data).getString("returnCode")
									.equals(Constants.REQUEST_SUCCESS)) {
								JSONObject activeDataJson = new JSONObject(
										((JSONObject) data)
												.getString("returnData"));
								// Each commit writes one key synchronously: the start and end
								// dates as received, the server's custactiveid for the new
								// activity, and a flag recording that a detox activity exists.
								getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
										.putString("qingchangstartday", activeStartDate)
										.commit();
								getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
										.putString("qingchangendday", activeEndDate)
										.commit();
								getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit()
										.putString(
												"qingchangACTIVE_ID",
												activeDataJson
														.getString("custactiveid"))
										.commit();
								getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
										.putBoolean("hasqingchangactivity", true)
										.commit();
								// 创建活动成功，跳转页面
								Intent intent = new Intent(
										StartDetoxify.this,
										PurchaseGuide.class);

								// After PurchaseGuide is started, this screen and the earlier
								// setup screens held in static fields are finished when still set,
								// so none of them stays behind the new screen.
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
								if (DetoxifyNotice.detoxifyNoticeInstance != null) {
									DetoxifyNotice.detoxifyNoticeInstance
											.finish();
								}
							} else {
								if (loadingPd != null) {
									loadingPd.dismiss();
								}
								// A non-success returnCode is shown in the toast and nothing is
								// saved to preferences.
								ShowToast.shortToast(
										MyApplication.getContext(),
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
						// message; no preference is written in either case.
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(
								MyApplication.getContext(),
								message);

					}

					@Override
					public void onError(Exception e) {
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(
								MyApplication.getContext(),
								e.getMessage());
					}
				});

			}
			else {
				// Without a network, a dialog left over from an earlier attempt is closed and the
				// user is told about the connection; no request is sent.
				if (loadingPd != null) {
					loadingPd.dismiss();
				}
				
				ShowToast.shortToast(StartDetoxify.this, "本地网络连接有问题!");
			}
		}
	}

	/**
	 * 已经添加了其他活动
	 */
	private void hadDailyActive() {
		// 询问修改
		AlertDialog.Builder accountErrorDialog = new AlertDialog.Builder(this)
				.setTitle("提示").setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("目前您还有日常管理活动，是否确定终止日常管理活动？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling sends nothing and leaves the running activity as it is; no
						// detox activity is created.
						dialog.dismiss();
						Logger.d("取消终止日常管理活动");

					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// Confirming asks the server to end the running activity identified by
					// custactiveid, which onClick stored from the query reply.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 终止日常活动后新建清肠活动
						HttpAction.editActiveDate(token, custactiveid,
								new HttpAction.ClientCallback() {
									@Override
									public void onSuccess(Object data) {
										// This callback's data is a plain String code rather than
										// a JSON object; only a value equal to REQUEST_SUCCESS
										// counts as the activity being ended.
										if (((String) data).equals(Constants.REQUEST_SUCCESS)) {

											// The daily activity flags are cleared before the
											// detox activity is created, so they stay cleared even
											// if the creation request then fails.
											getSharedPreferences("Setting", Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasrichanglist",
															false).commit();
											getSharedPreferences("Setting", Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasdailyhealthactivity",
															false).commit();

											// Creation goes through the same path as the direct
											// case, with the same null-date and network checks.
											startActive();

											Logger.d("终止日常管理活动，新建清肠活动");
										} else {
											// Any other code is shown together with the failure
											// text, and no detox activity is created.
											ShowToast
													.shortToast(
															StartDetoxify.this,
															"出现错误，错误码为："
																	+ data.toString()
																	+ ".\n结束日常活动失败，请联系示例团队。");
										}
									}

									@Override
									public void onFailure(String message) {
										ShowToast.shortToast(
												StartDetoxify.this,
												"出现错误，错误码为：" + message);
									}

									@Override
									public void onError(Exception e) {
										ShowToast
												.shortToast(
														StartDetoxify.this,
														"出现错误，错误码为："
																+ e.getMessage());
									}
								});

					}
				});
		accountErrorDialog.show();
	}
}
