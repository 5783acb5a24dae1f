/*
 * Drives the daily screen of a running colon-cleanse activity: a ViewPager with one inflated page
 * per activity day, plus arrows and a date label that follow the selected page, and one action
 * button. onCreate sets things up in a fixed order: views first, then the start date and day count
 * from storage, then the pages and pager, and last a check of the "Setting" preferences that may
 * send the user to DetoxifyNotice. Each page change runs measureDirection and updateActiveView,
 * which set the shown date to the start day plus the page index and let btnEnable allow the action
 * button only on today's page. The button's text, set in setBtnText, decides whether it opens a
 * body-test screen or a result screen. The calendar icon asks the server to change the activity
 * and, on success, clears the stored activity flags.
 */
package com.dravorix.shineu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorix.shineu.R;
import com.dravorix.shineu.adapter.ActiveContentAdapter;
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

//清肠活动主体
public class purSugMainActivity extends BaseActivity implements View.OnClickListener,ActiveContentAdapter.OnActiveClickListener {
	
	private ImageView home;	
	private Button getActiveResultbtn;
	private ImageView rili;
	private purSugMainActivity context;
	private ViewPager mViewPager;
	private TextView datetv;
	private LinearLayout  right;
	private	LinearLayout  left;
	/**
	 * Both are parsed with mDateFormat, so they hold midnight of their day; startday stays null if
	 * the stored start date fails to parse.
	 */
	private  Date startday=null,curDate=null;//清肠开始日期、当前日期
	private TextView detoxityDemand;//清肠具体要求
	private final String  btncontext1 = "测测我的身体指标";
	private final String btncontext2 = "完成清肠";
	private final String flag = "qingchang" ;
	//当前显示页对应的日期
	private Date measDate;
	//今天的日期
	private Date todayDate;
	//清肠的天数
	private int activeDays;
	//格式化时间
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ActiveContentAdapter mAdapter;
	private List<View> mList;
	/**
	 * Index of the last selected page, which measureDirection compares against the new position.
	 */
	private int mCurrentIndex = 0;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private CustomProgressDialog loadingPd;
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls depend on each other's order: initData writes to datetv and left and
		// calls btnEnable, so the views must be bound first, and the pager needs mList from
		// initAdapterList. checkActiveState runs last because it may finish the activity.
		super.onCreate(savedInstanceState);
		Logger.d("purSugMainActivity onCreate...");
		setContentView(R.layout.activity_pursugmainlayout);
		context = this;
		initBtn();
		initData();
		initAdapterList();
		initViewPager();
		checkActiveState();
	}
	/*
	 * 初始化生成按钮
	 */
	private void initBtn()
	{
	
		datetv = (TextView)this.findViewById(R.id.datetv);
		rili =(ImageView) this.findViewById(R.id.rilibtn);
		rili.setOnClickListener( this);
		
		home =(ImageView) this.findViewById(R.id.pursugmainshouyebtn);
		home.setOnClickListener( this);
		

		left =(LinearLayout) this.findViewById(R.id.leftbtn);
		left.setOnClickListener(this);
		
		right = (LinearLayout)this.findViewById(R.id.rigthtbtn);
		right.setOnClickListener(this);
	
		getActiveResultbtn = (Button)this.findViewById(R.id.btn_get_active_result);
		getActiveResultbtn.setOnClickListener(this);
	
		detoxityDemand = (TextView)this.findViewById(R.id.detoxity_demand);
		detoxityDemand.setOnClickListener(this);
	}
	
	//初始化数据
	private void initData(){
		// Taken once at creation and never refreshed, so btnEnable keeps comparing against this
		// day for the activity's lifetime.
		todayDate = new Date(System.currentTimeMillis());
		// A missing or non-numeric "active.days" property makes parseInt throw
		// NumberFormatException out of onCreate.
		activeDays = Integer.parseInt(MyApplication.getInstance().getPrivateProperty("active.days"));
		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE); 
		String activeStartDate = settings.getString("qingchangstartday", "");
		try {
			// Parsing must succeed, because the day arithmetic reads startday; the empty default makes
			// parse throw and leaves both unset, and btnEnable then greys the button.
			startday = mDateFormat.parse(activeStartDate);
			measDate = startday;
			// getMonth is zero-based, so a start day in March (month 2) shows as "3月".
			datetv.setText((startday.getMonth()+1) + "月" + startday.getDate()+ "日");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		btnEnable();
		// The pager opens on page 0, so the back arrow starts hidden.
		left.setVisibility(View.INVISIBLE);
	}
	
	private void initAdapterList() {
		Logger.e("activeDays:" + activeDays) ;
		mList = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// One page per activity day, so activeDays of 7 gives pages 0 to 6. Each page is inflated
		// with no parent, and the adapter takes ownership of it.
		for(int i = 0; i < activeDays; i++) {
			View view = layoutInflater.inflate(R.layout.detoxify_active_content, null);
			mList.add(view);
			Logger.i("mList size:" + mList.size());
		}
	}
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.active_content_viewpager);	
		mAdapter = new ActiveContentAdapter( this, mList, this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				@Override
				public void onPageSelected(int position) {
					Logger.i("position:" + position);
					// Direction is measured first, because measureDirection updates mCurrentIndex
					// before the view refresh.
					measureDirection(position);
					updateActiveView(position);
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
		});
	}
	
	private void measureDirection(int positon) {
		Logger.d("positon:" + positon);
		Logger.d("mCurrentIndex"+ mCurrentIndex);
		// When the position is the same as before, mDirection keeps its old value and only the
		// index is stored.
		if(positon > mCurrentIndex)
		{
			mDirection = SildeDirection.RIGHT;
		}	
		else if(positon < mCurrentIndex)
		{
			mDirection = SildeDirection.LEFT;
		}
		
		mCurrentIndex = positon;
	}
	
	private void updateActiveView(int position) {
		// Arrows hide at the ends: with 7 pages, page 0 hides left and page 6 hides right.
		if(position == 0) {
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.VISIBLE);
		}else if(mList.size() == position + 1) {
			right.setVisibility(View.INVISIBLE);
			left.setVisibility(View.VISIBLE);
		}else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}

		// Page index counts days from the start day, so page 3 shows startday plus 3*86,400,000 =
		// 259,200,000 ms, the fourth day of the activity. The product is a long, so any length fits.
		measDate = new Date(startday.getTime() + (long) position*24*60*60*1000);
	
		datetv.setText((measDate.getMonth()+1) + "月" + measDate.getDate()+ "日");
		btnEnable();
		
	}
	
	private void checkActiveState(){
		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// Without the activity flag, or without a stored end day, the user goes to DetoxifyNotice
		// and this screen finishes.
		boolean hasQingchangActivity = settings.getBoolean("hasqingchangactivity", false);	
		//如果目前没有参加清肠活动，跳转
	
		if (!hasQingchangActivity) {
			Intent intent1 = new Intent(this, DetoxifyNotice.class);
			startActivity(intent1);
			finish();
		} else {
			//目前正在参与活动
			String enddateString =settings.getString("qingchangendday", "");
			Log.i("qingchangendday", enddateString);
			if(enddateString.equals("")){
				//说明清肠活动未生成
				Intent intent1 = new Intent(this, DetoxifyNotice.class);
				startActivity(intent1);	
				finish();
			}else{
			
				try {
					//获取当前时间
					Date curDate2 = new Date( System.currentTimeMillis());
					// Rebuilding today as year-month-day and parsing it again drops the time of
					// day, so the comparison below is by calendar day.
					String curDateStr = (curDate2.getYear()+1900) + "-" + (curDate2.getMonth()+ 1) + "-" +curDate2.getDate();
					curDate = mDateFormat.parse(curDateStr);
					
					//获取清肠活动结束时间
					Date activeendDate = mDateFormat.parse(enddateString);
					Logger.d("current date:" + curDate);
					Logger.d("active end date:" + activeendDate);
				
					//目前时间是否大于清肠活动结束时间
					if( curDate.compareTo(activeendDate) > 0 ){
						Logger.e("active is over!");
						delectqingchanglist();
						new AlertDialog.Builder( this )
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("活动已经过期，请您重新选择！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE); 
								settings.edit().putBoolean("hasqingchangactivity", false).commit();  
								Intent intent = new Intent( purSugMainActivity.this, DetoxifyNotice.class );
								startActivity(intent);								
							}
						})
						.show();
						
					}
				} catch (ParseException e) {
					Toast.makeText( this, e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}	
		}
	}
	
	private void delectqingchanglist(){
		SharedPreferences settings = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// Clears "hasqingchanglist", a key separate from "hasqingchangactivity", which the dialog
		// buttons reset.
		settings.edit().putBoolean("hasqingchanglist", false).commit();  
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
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
		case R.id.btn_get_active_result:
			CharSequence btntextString = getActiveResultbtn.getText();
			// The two texts differ, so at most one branch runs. The last page's text opens the
			// result screen and closes this one; any other page opens the body test and keeps this
			// screen on the back stack.
			if(btntextString.equals(btncontext2))
			{
				Logger.e("current date:" + mDateFormat.format(measDate));
				Intent intent = new Intent(this, caculqingchangresActivity.class);
				intent.putExtra("flag", flag);
				// Sent as yyyy-MM-dd, the same format used to parse the stored start and end days.
				intent.putExtra("meas_date", mDateFormat.format(measDate));
				startActivity(intent);
				finish();
			}
			if(btntextString.equals(btncontext1))
			{
				Logger.e("current date:" + mDateFormat.format(measDate));
				Intent intent = new Intent(this, physicalindextestActivity.class);
				intent.putExtra("flag", flag);
				intent.putExtra("meas_date", mDateFormat.format(measDate));
				startActivity(intent);
			}	
			break;
		case R.id.detoxity_demand:
			Intent intent2 = new Intent( this, ViewForHtml5.class );
			intent2.putExtra("URL", "file:///android_asset/www/buy_request.html");
			intent2.putExtra("TITLE", "清肠具体要求");
			startActivity( intent2 );
			break;
		default:
			break;
		}
	}

	//修改清肠日期
	public void clickModDate(){
		//检查当前网络状态，有网则返回TRUE，无网则返回FALSE
		testintelnetconnect.noticeNetworkAvailable(context);
		// The confirm dialog appears only when the network check returns true; otherwise nothing
		// more happens here.
		if(testintelnetconnect.isNetworkAvailable(context)){
			
			new AlertDialog.Builder( this )
			.setTitle("提示")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("您的活动正在进行中，确定要更改活动内容吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String token = getSharedPreferences("Setting",Context.MODE_PRIVATE).getString( "user.token" , "" );
					String activeId = getSharedPreferences("Setting",Context.MODE_PRIVATE).getString( "qingchangACTIVE_ID" , "" ); 
					// Token and activity id come from "Setting", and either one falls back to an
					// empty string if it is not stored.
					HttpAction.editActiveDate(token, activeId, new HttpAction.ClientCallback() {
						
						@Override
						public void onSuccess(Object message) {
							// The cast assumes the callback hands back a String. Only an exact
							// match with Constants.REQUEST_SUCCESS counts as success; any other
							// value is shown as an error code.
							if (((String) message).equals(Constants.REQUEST_SUCCESS)) {
								delectqingchanglist();
								
								//然后要更改用户已经选择了清肠活动的这一事实
								SharedPreferences settings = getSharedPreferences("Setting",
										0);
								settings.edit()
										.putBoolean("hasqingchangactivity",
												false).commit();

								// 跳回页面
								Intent intent = new Intent(
										purSugMainActivity.this,
										DetoxifyNotice.class);
								startActivity(intent);
								// Closes a PurchaseGuide screen still held in its static field, so
								// going back does not return to it.
								if (PurchaseGuide.purchaseGuideInstance != null) {
									PurchaseGuide.purchaseGuideInstance.finish();
								}
								finish();
							} else {
								Toast.makeText(
										purSugMainActivity.this,
										"出现错误，错误码为：" + (String) message, Toast.LENGTH_SHORT)
								.show();
							}
						}
						
						@Override
						public void onFailure(String message) {
							Toast.makeText(purSugMainActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onError(Exception ex) {

						}
					});				
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}	
	}
	
	private void clickHome() {
		Intent intent = new Intent( this,Main.class );
		startActivity( intent );
		finish();	
	}
	
	private void clickLeftBtn() {
		int position = mViewPager.getCurrentItem();
		// Guards the lower bound; moving the pager still fires onPageSelected, which updates the
		// date and arrows.
		if(position > 0) {
			mViewPager.setCurrentItem(position - 1);
		}
	}
	
	private void clickRightBtn() {
		int position = mViewPager.getCurrentItem();
		// With 7 pages the last index is 6, so a press on page 6 does nothing.
		if(mList.size() - 1 > position) {
			mViewPager.setCurrentItem(position + 1);
		}
	}
	@Override
	public void setBtnText() {
		int currentPosition = mViewPager.getCurrentItem();
		// Both branches show and enable the button; only the text differs, and it marks the last
		// page as the finishing day. Whether it can be clicked stays up to btnEnable.
		if(currentPosition == mList.size() - 1) {
			getActiveResultbtn.setEnabled(true);
			getActiveResultbtn.setVisibility(View.VISIBLE);
			getActiveResultbtn.setText(btncontext2);
		}else {
			getActiveResultbtn.setEnabled(true);
			getActiveResultbtn.setVisibility(View.VISIBLE);
			getActiveResultbtn.setText(btncontext1);
		}
	}
	
	private void btnEnable() {
		// The button only responds when the shown page's date is today, matched by year, month and
		// day; every other day, or no start day, gets a dimmed colour and no clicks.
		if(measDate != null && measDate.getYear() == todayDate.getYear() && measDate.getMonth() == todayDate.getMonth() && measDate.getDate() == todayDate.getDate()) {
			getActiveResultbtn.setTextColor(Color.WHITE);
			getActiveResultbtn.setClickable(true);		
		}else {
			getActiveResultbtn.setTextColor(0xcacacaca);
			getActiveResultbtn.setClickable(false);
		}
		
	}
}
