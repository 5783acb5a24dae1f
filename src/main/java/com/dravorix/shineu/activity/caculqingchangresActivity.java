/*
 * Collects the user's end-of-challenge weight and waist, pre-filled from the "Setting"
 * preferences, through two scale widgets. On submit it closes the active challenge on the server
 * and then uploads the measurements. The intent extra "flag" picks the challenge: "qingchang" or
 * "richang". That choice sets which preference keys hold the active id and end day, and which
 * flags get cleared. The two calls are chained: submitHealthIndex runs only after finishActive
 * returns REQUEST_SUCCESS, and the new values are saved and the next screen opened only after both
 * succeed. The progress dialog shown on submit is dismissed in the callback branches, and the back
 * button goes to Main only when the measurement date equals the stored end day.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.bean.HealthIndex;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.StaffView;
import com.dravorix.shineu.tools.doubleStaffView;
import com.dravorix.shineu.tools.testintelnetconnect;

import org.json.JSONException;
import org.json.JSONObject;

public class caculqingchangresActivity extends BaseActivity implements
		View.OnClickListener {
	private Button caculbtn;
	private TextView headTitle;
	private ImageView back;
	/**
	 * Last saved weight and waist values as strings, read from preferences in onCreate to seed the
	 * text views and the scale widgets.
	 */
	private String weight;
	private String waistcm;
	private String waistin;
	/**
	 * Created fresh on each submit click; every callback checks it for null before dismissing.
	 */
	private CustomProgressDialog loadingPd;
	/**
	 * Challenge kind from the launching intent; the click handler acts only on "qingchang" and
	 * "richang".
	 */
	private String flag;
	/**
	 * Stored last day of the selected challenge, compared with measDateStr by the back button.
	 */
	private String endActiveDay;
	/**
	 * Measurement date from the intent extra "meas_date", sent as the HealthIndex measure date.
	 */
	private String measDateStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caculqingchanglayout);
		// Must run before the end-day lookup below, because the key chosen there depends on flag;
		// called later, flag would still be null and "qingchangendday" would be read.
		GetIntentData();
		caculbtn = (Button) findViewById(R.id.caculqingchangbtn);
		tvtizhong = (TextView) findViewById(R.id.collectbasicdatatizhong);
		tvyaowei = (TextView) findViewById(R.id.collectbasicdatayaowei);
		waistInchTv = (TextView) findViewById(R.id.waistinch);
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		caculbtn.setOnClickListener(this);
		back.setOnClickListener(this);

		// The defaults "80", "60" and "32" apply when nothing is saved yet; they must stay numeric
		// because weight and waistcm are passed to Float.parseFloat below.
		weight = getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getString("weight", "80");
		waistcm = getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getString("waistcm", "60");
		waistin = getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getString("waistin", "32");

		// Key choice example: flag "richang" reads "dailyhealthendday"; any other value, null
		// included, reads "qingchangendday", with "" when unset.
		endActiveDay = getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getString("richang".equals(flag) ? "dailyhealthendday" : "qingchangendday", "");
		headTitle.setText("完成健康管理挑战");

		// These text views are handed to the scale widgets and read back at submit time, so they
		// carry the value the user picks.
		tvtizhong.setText(weight);
		tvyaowei.setText(waistcm);
		waistInchTv.setText(waistin);

		staff_linear1 = (LinearLayout) findViewById(R.id.staff_linear1);
		// The start value passed is one more than the saved weight, for example "80" gives 81.0f;
		// the other arguments go to StaffView unchanged.
		staff1 = new StaffView(this, 1 + Float.parseFloat(weight), (float) 0.1,
				"kg", tvtizhong, 1, 10, 300);
		staff_linear1.addView(staff1);

		staff_linear2 = (LinearLayout) findViewById(R.id.staff_linear2);
		// Gets both the centimetre and inch views, so one widget feeds two displays; a saved "60"
		// gives a start value of 61.0f.
		staff2 = new doubleStaffView(this, 1 + Float.parseFloat(waistcm),
				(float) 0.1, "cm", tvyaowei, waistInchTv, 1, 30, 300);
		staff_linear2.addView(staff2);
	}

	/**
	 * getStringExtra returns null for an extra the caller did not put, so either field can end up
	 * null.
	 */
	private void GetIntentData() {
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		measDateStr = intent.getStringExtra("meas_date");
	}

	/**
	 * Declared here but assigned in onCreate before any click can arrive.
	 */
	private StaffView staff1;
	private doubleStaffView staff2;
	private LinearLayout staff_linear1, staff_linear2;
	private TextView tvtizhong, tvyaowei, waistInchTv;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caculqingchangbtn:
			// The notice call comes first, then the availability check gates the whole submission;
			// without network nothing else in this case runs.
			testintelnetconnect.noticeNetworkAvailable(caculqingchangresActivity.this);
			if(testintelnetconnect.isNetworkAvailable(caculqingchangresActivity.this)){
				loadingPd = CustomProgressDialog.createDialog(
						caculqingchangresActivity.this, "正在提交信息，请稍后……");
				loadingPd.show();
	
				// Empty string when no token is stored; it is passed unchanged to both server
				// calls.
				String token = getSharedPreferences("Setting",
						Context.MODE_PRIVATE).getString("user.token", "");
	
				// Final so the nested callbacks can capture it; weight and waist are parsed from
				// the text views at click time, so the values sent are those on screen at that
				// moment.
				final HealthIndex healthIndex = new HealthIndex();
				healthIndex.setMeasureDate(measDateStr);
				healthIndex.setUserWeight(Double.parseDouble(tvtizhong.getText()
						.toString()));
				healthIndex.setUserWaist(Double.parseDouble(tvyaowei.getText()
						.toString()));
	
				if (flag.equals("qingchang")) {
	
					// Read once and reused for finishActive and submitHealthIndex, so both calls
					// target the same challenge id.
					final String activeId = getSharedPreferences("Setting",
							Context.MODE_PRIVATE).getString("qingchangACTIVE_ID",
							"");
					HttpAction.finishActive(token, activeId,
							new HttpAction.ClientCallback() {
								@Override
								public void onSuccess(Object result) {
									JSONObject jsonObject = (JSONObject) result;
									try {
										// Only a returnCode equal to REQUEST_SUCCESS goes on; the
										// two flags are cleared before the upload, so they stay
										// cleared even if the upload later fails.
										if (jsonObject.getString("returnCode")
												.equals(Constants.REQUEST_SUCCESS)) {
											getSharedPreferences("Setting",
													Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasqingchanglist",
															false).commit();
											getSharedPreferences("Setting",
													Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasqingchangactivity",
															false).commit();
											// Nested in the success branch so measurements are
											// uploaded only after the challenge has been closed.
											HttpAction
													.submitHealthIndex(
															token,
															activeId,
															healthIndex,
															caculqingchangresActivity.this,
															new HttpAction.ClientCallback() {
	
																@Override
																public void onSuccess(
																		Object object) {
																	try {
																		JSONObject obj = (JSONObject) object;
																		String returncodeString = obj
																				.getString("returnCode");
																		if (returncodeString
																				.equals(Constants.REQUEST_SUCCESS)) {
																			if (loadingPd != null) {
																				loadingPd
																						.dismiss();
																			}
																			ShowToast
																					.shortToast(
																							caculqingchangresActivity.this,
																							"恭喜您，成功完成清肠挑战！");
																			// Three separate commits save the on-screen values,
																			// so the next launch of this screen starts its
																			// widgets from them instead of the defaults.
																			getSharedPreferences(
																					"Setting",
																					Context.MODE_PRIVATE)
																					.edit()
																					.putString(
																							"weight",
																							tvtizhong
																									.getText()
																									.toString())
																					.commit();
																			getSharedPreferences(
																					"Setting",
																					Context.MODE_PRIVATE)
																					.edit()
																					.putString(
																							"waistcm",
																							tvyaowei
																									.getText()
																									.toString())
																					.commit();
																			getSharedPreferences(
																					"Setting",
																					Context.MODE_PRIVATE)
																					.edit()
																					.putString(
																							"waistin",
																							waistInchTv
																									.getText()
																									.toString())
																					.commit();
																			// finish after starting CompleteActive removes this
																			// screen, so back from the next screen does not
																			// return here.
																			startActivity(new Intent(
																					caculqingchangresActivity.this,
																					CompleteActive.class));
																			finish();
																		} else {
																			// A non-success code leaves the user on this screen
																			// with the code shown, so they can try again.
																			if (loadingPd != null) {
																				loadingPd
																						.dismiss();
																			}
																			Toast.makeText(
																					caculqingchangresActivity.this,
																					"出现错误，错误码为："
																							+ returncodeString,
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	} catch (JSONException e) {
																		// Reached when the response lacks a "returnCode"
																		// string.
																		if (loadingPd != null) {
																			loadingPd
																					.dismiss();
																		}
																		ShowToast
																				.shortToast(
																						getApplicationContext(),
																						e.getMessage());
																		e.printStackTrace();
																	}
	
																}
	
																@Override
																public void onFailure(
																		String error) {
																	if (loadingPd != null) {
																		loadingPd
																				.dismiss();
																	}
																	Toast
																			.makeText(
																					caculqingchangresActivity.this,
																					error,
																					Toast.LENGTH_SHORT)
																			.show();
																}
	
																@Override
																public void onError(
																		Exception e) {
																	// Dismisses the dialog only; no message is shown for
																	// this outcome.
																	if (loadingPd != null) {
																		loadingPd
																				.dismiss();
																	}
	
																}
	
															});
										} else {
											// Shows the server's "returnMsg"; if that key is
											// missing, getString throws and the catch below
											// handles it.
											if (loadingPd != null) {
												loadingPd.dismiss();
											}
											ShowToast
													.shortToast(
															caculqingchangresActivity.this,
															"清肠活动结束失败，请联系小优健康。\n错误信息："
																	+ jsonObject
																			.getString("returnMsg"));
										}
	
									} catch (Exception e) {
										// Covers the JSON lookups in this callback and any
										// exception thrown while starting submitHealthIndex.
										if (loadingPd != null) {
											loadingPd.dismiss();
										}
										ShowToast.shortToast(
												caculqingchangresActivity.this,
												e.getMessage());
									}
								}
	
								@Override
								public void onFailure(String error) {
									// Transport-level failure of finishActive: the dialog is
									// dismissed and the error text is appended to the message.
									if (loadingPd != null) {
										loadingPd.dismiss();
									}
									ShowToast.shortToast(
											caculqingchangresActivity.this, "清肠活动结束失败，请联系小优健康。\n失败信息："
													+ error);
								}
	
								@Override
								public void onError(Exception e) {
									if (loadingPd != null) {
										loadingPd.dismiss();
									}
									ShowToast.shortToast(
											caculqingchangresActivity.this,
											"清肠活动结束失败，请联系小优健康。\n错误信息："
													+ e.getMessage());
								}
	
							});
				}
				// A separate if rather than else-if; since flag cannot equal both strings, at most
				// one branch runs per click.
				if (flag.equals("richang")) {
					// Same flow as the qingchang branch but keyed by "dailyhealthACTIVE_ID".
					final String activeId = getSharedPreferences("Setting",
							Context.MODE_PRIVATE).getString("dailyhealthACTIVE_ID",
							"");
					HttpAction.finishActive(token, activeId,
							new HttpAction.ClientCallback() {
								@Override
								public void onSuccess(Object result) {
									JSONObject jsonObject = (JSONObject) result;
									try {
										if (jsonObject.getString("returnCode")
												.equals(Constants.REQUEST_SUCCESS)) {
											// Clears this challenge's own pair of flags,
											// "hasdailyhealthactivity" and "hasrichanglist",
											// before uploading.
											getSharedPreferences("Setting",
													Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasdailyhealthactivity",
															false).commit();
											getSharedPreferences("Setting",
													Context.MODE_PRIVATE)
													.edit()
													.putBoolean(
															"hasrichanglist",
															false).commit();
											HttpAction
													.submitHealthIndex(
															token,
															activeId,
															healthIndex,
															caculqingchangresActivity.this,
															new HttpAction.ClientCallback() {
	
																@Override
																public void onSuccess(
																		Object object) {
																	try {
																		JSONObject obj = (JSONObject) object;
																		String returncodeString = obj
																				.getString("returnCode");
	
																		if (returncodeString
																				.equals(Constants.REQUEST_SUCCESS)) {
																			if (loadingPd != null) {
																				loadingPd
																						.dismiss();
																			}
																			ShowToast
																					.shortToast(
																							caculqingchangresActivity.this,
																							"恭喜您，成功完成日常管理！");
																			// Saves the same three values as the qingchang
																			// branch, so both challenges share one stored weight
																			// and waist.
																			getSharedPreferences(
																					"Setting",
																					Context.MODE_PRIVATE)
																					.edit()
																					.putString(
																							"weight",
																							tvtizhong
																									.getText()
																									.toString())
																					.commit();
																			getSharedPreferences(
																					"Setting",
																					Context.MODE_PRIVATE)
																					.edit()
																					.putString(
																							"waistcm",
																							tvyaowei
																									.getText()
																									.toString())
																					.commit();
																			getSharedPreferences(
																					"Setting",
																					Context.MODE_PRIVATE)
																					.edit()
																					.putString(
																							"waistin",
																							waistInchTv
																									.getText()
																									.toString())
																					.commit();
	
																			// Differs from the qingchang branch only in the next
																			// screen, MyDataResultAty.
																			startActivity(new Intent(
																					caculqingchangresActivity.this,
																					MyDataResultAty.class));
																			finish();
																		} else {
																			if (loadingPd != null) {
																				loadingPd
																						.dismiss();
																			}
																			Toast.makeText(
																					caculqingchangresActivity.this,
																					"出现错误，错误码为："
																							+ returncodeString,
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	} catch (JSONException e) {
																		// Same handling as the qingchang branch when
																		// "returnCode" is missing.
																		if (loadingPd != null) {
																			loadingPd
																					.dismiss();
																		}
																		ShowToast
																				.shortToast(
																						getApplicationContext(),
																						e.getMessage());
																		e.printStackTrace();
																	}
	
																}
	
																@Override
																public void onFailure(
																		String error) {
																	if (loadingPd != null) {
																		loadingPd
																				.dismiss();
																	}
																	Toast
																			.makeText(
																					caculqingchangresActivity.this,
																					error,
																					Toast.LENGTH_SHORT)
																			.show();
																}
	
																@Override
																public void onError(
																		Exception e) {
																	if (loadingPd != null) {
																		loadingPd
																				.dismiss();
																	}
																}
	
															});
										} else {
											if (loadingPd != null) {
												loadingPd.dismiss();
											}
											ShowToast
													.shortToast(
															caculqingchangresActivity.this,
															"日常管理结束失败，请联系小优健康。\n错误信息："
																	+ jsonObject
																			.getString("returnMsg"));
										}
	
									} catch (Exception e) {
										if (loadingPd != null) {
											loadingPd.dismiss();
										}
										ShowToast.shortToast(
												caculqingchangresActivity.this,
												e.getMessage());
									}
								}
	
								@Override
								public void onFailure(String error) {
									// Failure and error handling of finishActive mirror the
									// qingchang branch, including the message text.
									if (loadingPd != null) {
										loadingPd.dismiss();
									}
									ShowToast.shortToast(
											caculqingchangresActivity.this, "清肠活动结束失败，请联系小优健康。\n失败信息："
													+ error);
								}
	
								@Override
								public void onError(Exception e) {
									if (loadingPd != null) {
										loadingPd.dismiss();
									}
									ShowToast.shortToast(
											caculqingchangresActivity.this,
											"清肠活动结束失败，请联系小优健康。\n错误信息："
													+ e.getMessage());
								}
	
							});
				}
			}
			break;
		case R.id.app_head_back:
			// Example: measDateStr and endActiveDay holding the same date string opens Main first;
			// otherwise finish alone returns to the previous screen.
			if (measDateStr.equals(endActiveDay)) {
				startActivity(new Intent(caculqingchangresActivity.this,
						Main.class));
			}
			// Runs in both cases, so this screen always closes on back.
			finish();
			break;
		default:
			break;
		}
	}
}
