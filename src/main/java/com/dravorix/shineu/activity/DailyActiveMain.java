/*
 * Shows a seven-day daily-health plan as a ViewPager of seven inflated pages, one per day counted
 * from the start day kept in the Setting preferences. onCreate runs in a fixed order: the buttons
 * are bound first because initData writes the date label and colours the action button, the pages
 * are built before the adapter receives them, and checkActiveState runs last and may finish the
 * screen. A swipe or an arrow tap changes the page, and onPageSelected then recomputes measDate,
 * the date label, the arrow visibility and whether the action button is live. setBtnText, reached
 * through the adapter's listener interface, sets the button caption, and that caption decides what
 * a tap opens.
 */
package com.dravorix.shineu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorix.shineu.R;
import com.dravorix.shineu.adapter.DailyActiveAdapter;
import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.testintelnetconnect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyActiveMain extends BaseActivity implements View.OnClickListener,
		DailyActiveAdapter.OnActiveClickListener {
	private Context context;
	private LinearLayout left, right;
	/**
	 * startday is the parsed plan start; measDate is the day of the page on screen and stays null
	 * if the start day does not parse; todayDate is fixed once, when initData runs.
	 */
	private Date startday = null, measDate, todayDate;
	/**
	 * Last selected page index, which measureDirection compares with each new page.
	 */
	private int mCurrentIndex = 0;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Page count, one page per day; the millisecond offset in updateActiveView stays within int
	 * range because the largest position is 6.
	 */
	private int activeDays = 7;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private Button getActiveResultBtn;
	private ImageView modActive, home;

	private ViewPager mViewPager;
	private DailyActiveAdapter mAdapter;
	private int whichday;
	private TextView datetv;
	private List<View> mList;
	private CustomProgressDialog loadingPd;// 正在加载数据提示对话框
	/**
	 * The two captions double as state: onClick compares the button's current text with them to
	 * choose where to go.
	 */
	private final String btncontext1 = "测测我的身体指标";
	private final String btncontext2 = "完成健康管理";

	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_active_content_main);
		context = this;
		initBtn();
		initData();
		initAdapterList();
		initViewPager();
		checkActiveState();
	}

	private void initBtn() {
		datetv = (TextView) findViewById(R.id.datetv);
		modActive = (ImageView) findViewById(R.id.rilibtn);
		modActive.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.pursugmainshouyebtn);
		home.setOnClickListener(this);
		left = (LinearLayout) findViewById(R.id.leftbtn);
		left.setOnClickListener(this);
		right = (LinearLayout) findViewById(R.id.rigthtbtn);
		right.setOnClickListener(this);
		getActiveResultBtn = (Button) findViewById(R.id.purSugMain_donebtn);
		getActiveResultBtn.setOnClickListener(this);
	}

	private void initData() {
		// 初始化变量
		todayDate = new Date(System.currentTimeMillis());
		MyApplication.getInstance();
		String activeStartDate = getSharedPreferences("Setting", MODE_PRIVATE)
				.getString("dailyhealthstartday", "");
		// dailyhealthstartday must be yyyy-MM-dd. measDate is set only when parsing succeeds; without
		// it btnEnable greys the button, and checkActiveState sends the user to the notice.
		try {
			startday = mDateFormat.parse(activeStartDate);
			measDate = startday;
			// Date.getMonth is zero-based, hence the + 1; the label shows month, then day.
			datetv.setText(startday.getMonth() + 1 + "月" + startday.getDate()
					+ "日");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		btnEnable();
		// The pager opens on page 0, so the left arrow stays hidden until the user moves right.
		left.setVisibility(View.INVISIBLE);
	}

	private void initAdapterList() {
		// 加载view列表
		mList = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Each page is a separate, parentless inflation of the same layout; initViewPager hands
		// this list to the adapter, so it must be filled first.
		for (int i = 0; i < activeDays; i++) {
			// 当前日历的活动内容视图
			View view = layoutInflater.inflate(
					R.layout.daily_active_content_viewpager, null);
			mList.add(view);
			Logger.i("mList size:" + mList.size());
		}
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.daily_active_content_viewpager);
		mAdapter = new DailyActiveAdapter(this, mList, this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Logger.i("position:" + position);
				// The direction is recorded before the view update, so mCurrentIndex already holds
				// the new page.
				measureDirection(position);
				updateActiveView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * A higher index than mCurrentIndex means RIGHT and a lower one LEFT; an equal index leaves
	 * mDirection as it was. The new index is then stored for the next call.
	 */
	private void measureDirection(int positon) {

		Logger.d("positon:" + positon);
		Logger.d("mCurrentIndex" + mCurrentIndex);

		if (positon > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (positon < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;

		}
		mCurrentIndex = positon;
	}

	@SuppressWarnings("deprecation")
	private void updateActiveView(int position) {
		// The edge branches change only one arrow: page 0 hides left and the last page hides
		// right, and the other arrow keeps its state from the previous call. With seven pages,
		// moving from page 5 to 6 hides right and keeps left visible from page 5.
		if (position == 0) {
			left.setVisibility(View.INVISIBLE);
		} else if (mList.size() == position + 1) {
			right.setVisibility(View.INVISIBLE);
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}
		// Day offset in milliseconds: page 3 gives 3 * 86,400,000 = 259,200,000 ms after startday.
		// startday must be non-null here, and it is set only when initData parsed the start day.
		measDate = new Date(startday.getTime() + position * 24 * 60 * 60 * 1000);
		datetv.setText(measDate.getMonth() + 1 + "月" + measDate.getDate() + "日");
		// Re-checked on every page change, so the action button is live only on the page that
		// matches today.
		btnEnable();
	}

	/**
	 * Decides whether the plan screen may stay. A missing hasdailyhealthactivity flag or an empty
	 * dailyhealthendday sends the user to DailyHealthNotice and finishes, and an end day before
	 * today opens the expiry dialog.
	 */
	private void checkActiveState() {
		// 是否已有活动
		if (!getSharedPreferences("Setting", MODE_PRIVATE).getBoolean(
				"hasdailyhealthactivity", false)) {
			Logger.d("No daily active!!!!");
			startActivity(new Intent(this, DailyHealthNotice.class));
			finish();
			return;
		} else {
			// 判断活动是否过期
			@SuppressWarnings("deprecation")
			String enddateString = getSharedPreferences("Setting", MODE_PRIVATE)
					.getString("dailyhealthendday", "");
			if (enddateString.equals("")) {
				startActivity(new Intent(this, DailyHealthNotice.class));
				finish();
				return;
			} else {
				try {
					Date curDate = new Date(System.currentTimeMillis());
					// Rebuilding today from year, month and day drops the time of day, so the
					// comparison is by calendar day; yyyy-MM-dd parsing also accepts the unpadded
					// month and day built here.
					String curDateStr = (curDate.getYear() + 1900) + "-"
							+ (curDate.getMonth() + 1) + "-" + curDate.getDate();
					Date curDate2 = mDateFormat.parse(curDateStr);
					Date activeendDate = mDateFormat.parse(enddateString);
					// compareTo is positive only when today falls after the end day, so the end
					// day itself still counts as active.
					if (curDate2.compareTo(activeendDate) > 0) {
						// 说明活动已经过期，给出提示窗，移除之前的活动
						delectrichanglist();
						new AlertDialog.Builder(this)
								.setTitle("提示")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage("活动已经过期，请您重新选择！")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 清除活动标记，跳到日常健康管理说明界面
												getSharedPreferences(
																"Setting",
																MODE_PRIVATE)
														.edit()
														.putBoolean(
																"hasdailyhealthactivity",
																false).commit();
												startActivity(new Intent(
														DailyActiveMain.this,
														DailyHealthNotice.class));
												finish();
											}
										}).show();
					}

				} catch (ParseException e) {
					// A malformed end day shows the parse message and leaves the screen open.
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Clears the hasrichanglist flag with a synchronous commit.
	 */
	private void delectrichanglist() {
		context
				.getSharedPreferences("Setting", MODE_PRIVATE).edit()
				.putBoolean("hasrichanglist", false).commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pursugmainshouyebtn:
			clickHome();
			break;
		case R.id.leftbtn:
			clickLeftBtn();
			break;
		case R.id.rigthtbtn:
			clickRightBtn();
			break;
		case R.id.rilibtn:
			clickModDate();
			break;
		case R.id.purSugMain_donebtn:
			// The caption decides the action. The completion caption opens the result calculation
			// with flag richang and the page's date, then finishes. The measuring caption opens
			// the body-index test and keeps this screen on the back stack.
			if (getActiveResultBtn.getText().equals(btncontext2)) {
				Logger.e("current date:" + mDateFormat.format(measDate));
				Intent intent = new Intent(this,
						caculqingchangresActivity.class);
				intent.putExtra("flag", "richang");
				intent.putExtra("meas_date", mDateFormat.format(measDate));
				startActivity(intent);
				finish();
			}
			if (getActiveResultBtn.getText().equals(btncontext1)) {
				Intent intent = new Intent(this,
						physicalindextestActivity.class);
				intent.putExtra("flag", "richang");
				intent.putExtra("meas_date", mDateFormat.format(measDate));
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Asks for confirmation, then asks the server to change the plan stored under
	 * dailyhealthACTIVE_ID. A reply equal to REQUEST_SUCCESS clears both local plan flags and
	 * returns the user to DailyHealthNotice; any other string is shown as an error code. Nothing
	 * is sent when no network is reported.
	 */
	public void clickModDate() {
		testintelnetconnect.noticeNetworkAvailable(context);
		if (testintelnetconnect.isNetworkAvailable(context)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("您的活动正在进行中，确定要更改活动内容吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String token = getSharedPreferences("Setting",
													MODE_PRIVATE)
											.getString("user.token", "");
									String activeId = getSharedPreferences("Setting",
													MODE_PRIVATE)
											.getString("dailyhealthACTIVE_ID",
													"");
									HttpAction.editActiveDate(token, activeId,
											new HttpAction.ClientCallback() {

												@Override
												public void onSuccess(
														Object data) {
													// This request's success data is a plain status
													// string, unlike the result request in
													// CompleteActive, which receives a JSONObject.
													String nodify = (String) data;
													if (nodify.equals(Constants.REQUEST_SUCCESS)) {
														delectrichanglist();
														getSharedPreferences(
																		"Setting",
																		MODE_PRIVATE)
																.edit()
																.putBoolean(
																		"hasdailyhealthactivity",
																		false)
																.commit();
														startActivity(new Intent(
																DailyActiveMain.this,
																DailyHealthNotice.class));
														finish();
													} else {
														Toast.makeText(
																DailyActiveMain.this,
																"出现错误，错误码为："
																		+ nodify,
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onFailure(
														String stMessage) {
													Toast.makeText(DailyActiveMain.this, stMessage,
															Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onError(Exception err) {

												}
											});

								}
							}).setNegativeButton("取消", null).show();
		}
	}

	private void delectqingchanglist() {
		context
				.getSharedPreferences("Setting", MODE_PRIVATE).edit()
				.putBoolean("hasqingchanglist", false).commit();

	}

	private void clickHome() {
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		finish();
	}

	/**
	 * setCurrentItem also fires onPageSelected, so the date label and arrows update just as they
	 * do after a swipe.
	 */
	private void clickLeftBtn() {
		int position = mViewPager.getCurrentItem();
		if (position > 0) {

			mViewPager.setCurrentItem(position - 1);
		}
	}

	private void clickRightBtn() {
		int position = mViewPager.getCurrentItem();
		// Together with the check in clickLeftBtn, this keeps the index between 0 and mList.size()
		// - 1.
		if ((mList.size() - 1) > position) {

			mViewPager.setCurrentItem(position + 1);
		}
	}

	// 按钮回调
	@Override
	public void setBtnText() {

		// On any page the button is made visible and enabled, and only the last page, index 6 of
		// seven, gets the completion caption; clickability is left to btnEnable.
		int currentPosition = mViewPager.getCurrentItem();
		if (currentPosition == (mList.size() - 1)) {
			getActiveResultBtn.setEnabled(true);
			getActiveResultBtn.setVisibility(View.VISIBLE);
			getActiveResultBtn.setText(btncontext2);
		} else {
			getActiveResultBtn.setEnabled(true);
			getActiveResultBtn.setVisibility(View.VISIBLE);
			getActiveResultBtn.setText(btncontext1);

		}
	}

	/**
	 * Only the page whose year, month and day equal today's gets an active button. The other pages,
	 * and a screen with no start day, are greyed out and made non-clickable.
	 */
	@SuppressWarnings("deprecation")
	private void btnEnable() {
		if (measDate != null && measDate.getYear() == todayDate.getYear()
				&& measDate.getMonth() == todayDate.getMonth()
				&& measDate.getDate() == todayDate.getDate()) {
			getActiveResultBtn.setTextColor(0xffffffff);
			getActiveResultBtn.setClickable(true);
		} else {
			getActiveResultBtn.setTextColor(0xcacacaca);
			getActiveResultBtn.setClickable(false);
		}
	}
}
