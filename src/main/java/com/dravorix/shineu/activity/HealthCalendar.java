/*
 * Lets the user choose the start day of a health program and passes it on with the body measures
 * the screen was given. GetIntentData reads height, weight, waist, flag and activeDays from the
 * launching intent. setViewPager puts two CalendarCard views in a ViewPager, and the arrow icons
 * and page swipes call leftSlide or rightSlide on the card at mCurrentIndex % 2. clickDate accepts
 * a date only if it is at least two days ahead, and it computes the end date from activeDays. The
 * next-step button sends the measures and both date strings to StartDetoxify or Startdailyhealth,
 * depending on flag.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.adapter.CalendarViewAdapter;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.tools.CalendarCard;
import com.dravorix.shineu.tools.CustomDate;
import com.dravorix.shineu.tools.DateTool;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description Lets the user pick the start date of a health program on a calendar
 */
public class HealthCalendar extends BaseActivity implements View.OnClickListener, CalendarCard.OnCellClickListener {
	private TextView headTitle;
	/**
	 * These static references let other classes reach the live pager and activity; onDestroy
	 * clears them.
	 */
	public static ViewPager mViewPager;
	private ImageView back, clickLeft, clickRight;// 左右点击图标
	private Button nextStepBtn;
	/**
	 * mCurrentIndex follows the pager position, and index % 2 picks which of the two cards to
	 * slide.
	 */
	private int mCurrentIndex = 0;
	private Date activeStartDate = null, activeEndDate = null;
	private String activeStartDateStr = null, activeEndDateStr = null;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private CustomDate clickDate;
	public static HealthCalendar healthCalendarInstance = null;
	private CalendarViewAdapter<CalendarCard> adapter;// 适配器
	private CalendarCard[] mShowViews;
	private TextView calendarDate;
	private int activeDays;
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private Intent intent;
	private String StartDate, EndDate;
	private String flag = null;
	private double userHeight, userWeight, userWaist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_calendar);
		healthCalendarInstance = this;
		
		initHead();
		initCalendarTitle();
		nextStepBtn = (Button) findViewById(R.id.calendar_next_step);
		nextStepBtn.setOnClickListener(this);
		
		GetIntentData();
		
		setViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that is still registered clears the statics, so destroying an older
		// screen does not wipe a newer screen's references.
		if (healthCalendarInstance == this) {
			healthCalendarInstance = null;
			mViewPager = null;
		}
	}
	
	private void GetIntentData() {
		intent = this.getIntent();
		if (StringUtils.empty(intent)) {
			Logger.e("HealthCalendar intent is null!" + intent.toString());
		}
		// Missing numeric extras default to 0, and a missing flag is null.
		userWeight = intent.getDoubleExtra("weight", 0);
		userWaist = intent.getDoubleExtra("waist", 0);
		userHeight = intent.getDoubleExtra("height", 0);
		Logger.i("userHeight:" + userHeight);
		Logger.i("userWeight:" + userWeight);
		Logger.i("userWaist:" + userWaist);
		flag = intent.getStringExtra("flag");
		activeDays = intent.getIntExtra("activeDays", 0);
		Logger.i("activeDays:" + activeDays);
	}
	
	/**
	 * @Description ViewPager change
	 */
	private void setViewPager() {
		// Only two CalendarCard views exist; code here reaches them by position % 2.
		CalendarCard[] views = new CalendarCard[2];
		for (int i = 0; i < 2; i++) {
			views[i] = new CalendarCard(this, this);
		}

		adapter = new CalendarViewAdapter<CalendarCard>(views);
		mViewPager = (ViewPager) findViewById(R.id.custom_calendar);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mCurrentIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 覆写该方法实现滑动要执行的操作
			 */
			@Override
			public void onPageSelected(int position) {
				Logger.i("position:" + position);
				measureDirection(position);
				updateCalendarView(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.health_calendar);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initCalendarTitle() {
		calendarDate = (TextView) findViewById(R.id.calendar_date);
		CustomDate date = new CustomDate();
		calendarDate.setText(date.toString());
		clickLeft = (ImageView) findViewById(R.id.left_click);
		clickRight = (ImageView) findViewById(R.id.right_click);
		clickLeft.setOnClickListener(this);
		clickRight.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		mShowViews = adapter.getAllItems();
		CustomDate date = new CustomDate();
		switch (v.getId()) {
			case R.id.left_click: // left click image
				// The title is compared with a fresh CustomDate's text: left acts only while
				// another month is shown, and right only while the current one is.
				if (!calendarDate.getText().equals(date.toString())) {
					Logger.i("view length:" + mShowViews.length);
					// mCurrentIndex is changed before setCurrentItem, so onPageSelected sees no
					// change of position, leaves the direction at NO_SILDE and does not slide the
					// card a second time. Example: from index 1, a left click slides card 0 and
					// moves the pager to 0.
					mCurrentIndex--;
					mShowViews[mCurrentIndex % mShowViews.length].leftSlide();
					clickLeft.setVisibility(View.GONE);
					clickRight.setVisibility(View.VISIBLE);
					mViewPager.setCurrentItem(mCurrentIndex);
				}
				break;
			case R.id.right_click: // right click image
				if (calendarDate.getText().equals(date.toString())) {
					mCurrentIndex++;
					mShowViews[mCurrentIndex % mShowViews.length].rightSlide();
					clickLeft.setVisibility(View.VISIBLE);
					clickRight.setVisibility(View.GONE);
					mViewPager.setCurrentItem(mCurrentIndex);
				}
				break;
			case R.id.calendar_next_step: // calendar next step
				// StartDate is set only after a date passes clickDate and parses, so it guards the
				// next step.
				if (StringUtils.empty(StartDate)) {
					ShowToast.shortToast(getApplicationContext(), "请选择活动日期!");
				} else {
					Intent intent2 = null;
					// flag has to be "qingchang" or "dailyhealth" here, since intent2 is filled
					// only in those two branches.
					if (flag.equals("qingchang")) {
						intent2 = new Intent(MyApplication.getContext(), StartDetoxify.class);
					} else if (flag.equals("dailyhealth")) {
						intent2 = new Intent(MyApplication.getContext(), Startdailyhealth.class);
					}
					intent2.putExtra("height", userHeight);
					Logger.i("userHeight:" + userHeight);
					intent2.putExtra("weight", userWeight);
					Logger.i("userWeight:" + userWeight);
					intent2.putExtra("waist", userWaist);
					Logger.i("userWaist:" + userWaist);
					intent2.putExtra("activeDays", activeDays);
					intent2.putExtra("activeStartDate", activeStartDateStr);
					intent2.putExtra("activeEndDate", activeEndDateStr);
					startActivity(intent2);
				}
				break;
		default:
			break;
		}
	}
	
	@Override
	public void clickDate(View view, CalendarCard.Cell cell, CustomDate date) {
		// Past days, today and tomorrow are refused with a toast, which leaves any earlier
		// selection in place.
		if (DateTool.isBeforeDay(date)) {
			ShowToast.shortToast(MyApplication.getContext(), "您选择的时间已经是过去的时间了！");
		} else if(DateTool.isToday(date) || DateTool.isNextday(date)) {
			ShowToast.shortToast(MyApplication.getContext(), "请预留两天准备时间！");
		} else {
			Logger.d("click day is week:" + date.getWeek());
			cell.setDate(date);
			MyApplication.getInstance().setPrivateProperty("calendar.click.month", String.valueOf(date.getMonth()));
			MyApplication.getInstance().setPrivateProperty("calendar.click.day", String.valueOf(date.getDay()));
			Logger.e("click date:" + date.getMonth() + date.getDay());
			Logger.d("mCurrentIndex:" + mCurrentIndex);
			// setIsCurrentPage gets 0 on the first page and 1 on any other.
			if (mCurrentIndex == 0) { //first page
				cell.setIsCurrentPage(0);
			} else {
				cell.setIsCurrentPage(1);
			}
			MyApplication.getInstance().setPrivateProperty("active.days", String.valueOf(activeDays));
			view.invalidate();
			// The start string is built without zero padding (month 3 and day 5 end in -3-5),
			// which the yyyy-MM-dd parser still reads; the end string returned by format is
			// padded.
			activeStartDateStr = new StringBuilder().append(date.getYear()).append("-")
					.append(date.getMonth()).append("-").append(date.getDay())
					.toString();
			SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				activeStartDate = mDateFormat.parse(activeStartDateStr);
				// The end is the start plus activeDays - 1 whole days, so both ends count:
				// activeDays 7 gives a date six days later. The 24L makes the product long; in int
				// math a span of 25 days, 2,160,000,000 ms, would already overflow.
				activeEndDate = new Date(
						(activeStartDate.getTime() + (activeDays - 1) * 24L * 60 * 60 * 1000));
				activeEndDateStr = mDateFormat.format(activeEndDate);
				Logger.i("active start:" + activeStartDateStr);
				Logger.i("active end:" + activeEndDateStr);
				StartDate = activeStartDateStr;
				EndDate = activeEndDateStr;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void changeDate(CustomDate date) {
		// The card calls this back with the month it now shows; the title text set here is what
		// the arrow and swipe checks compare against.
		calendarDate.setText(date.toString());
	}
	private void measureDirection(int position) {
		Logger.d("arg0:" + position);
		Logger.d("mCurrentIndex" + mCurrentIndex);
		// An equal position leaves mDirection unchanged, so updateCalendarView slides a card only
		// after a real swipe.
		if (position > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;
		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;
	}
	private void updateCalendarView(int position) {
		Logger.i("arg0:" + position);
		mShowViews = adapter.getAllItems();
		CustomDate date = new CustomDate();
		// A swipe repeats the arrow logic: right slides only from the current month, left only
		// from another month, and the arrows swap visibility the same way.
		if (mDirection == SildeDirection.RIGHT) {
			if (calendarDate.getText().equals(date.toString())) {
				mShowViews[position % mShowViews.length].rightSlide();
				clickLeft.setVisibility(View.VISIBLE);
				clickRight.setVisibility(View.GONE);
			}
		} else if (mDirection == SildeDirection.LEFT) {
			if (!calendarDate.getText().equals(date.toString())) {
				mShowViews[position % mShowViews.length].leftSlide();
				clickLeft.setVisibility(View.GONE);
				clickRight.setVisibility(View.VISIBLE);
			}
		}
		// Resetting to NO_SILDE keeps a later onPageSelected with the same position from sliding
		// again.
		mDirection = SildeDirection.NO_SILDE;
	}
	
}
