/*
 * Shows a user's BMI and metabolic-rate values as two HistogramView charts over a seven-day
 * window. onCreate reads the stored end day and moves it one day forward. It sends that day to
 * HttpHelper.requestAllMyData, then starts GetDataAsyncTask. The task waits, then calls
 * instantiateData on a worker thread, which queries BmiImpl and BmrImpl for seven days ending at
 * that day. Back on the UI thread, onPostExecute runs initData and initChart and adds both charts,
 * but only if both queries reported finish. The Calendar c is set in onCreate and reused by
 * instantiateData, so onCreate must run first.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.MydataItem;
import com.dravorix.shineu.database.entity.BmiEntity;
import com.dravorix.shineu.database.entity.BmrEntity;
import com.dravorix.shineu.database.impl.BmiImpl;
import com.dravorix.shineu.database.impl.BmrImpl;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpHelper;
import com.dravorix.shineu.tools.HistogramView;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyDataResultAty extends BaseActivity {
	private Button continuteButton;
	private Context thisContext;
	private HistogramView BMIView;
	private HistogramView RateView;
	private List<MydataItem> BMIDatas, rateDatas;
	private List<Integer> BMIXList, BMIYList, rateXList, rateYList;
	/**
	 * Ids given to the two charts with setId when they are added in onPostExecute.
	 */
	private final int BMIViewID = 3;
	private final int RateViewID = 4;
	private float downX = 0;
	/**
	 * Default only; initChart replaces it with MyApplication.getScreenWidth().
	 */
	private int screenWidth = 720; // 屏幕宽度
	private String name;
	private BmiImpl bmiImpl;
	private BmrImpl bmrImpl;
	private List<BmiEntity> bmiEntities;
	private List<BmrEntity> bmrEntities;
	private ImageView head_back_btn;
	private TextView headTitle;
	private MyApplication myApplication;
	private CustomProgressDialog loadingPd;
	private long endActivieSecond;
	private String endActiveDay;
	/**
	 * 1 when both the BMI and BMR results report finish, otherwise 0; onPostExecute draws charts
	 * only on 1.
	 */
	private int isGetData;
	private Date today = null;
	private Context parentContext = null;
	private int beforeDayOfBmr = 7;
	private int beforeDayOfBmi = 7;
	/**
	 * Parses entity dates, which are stored as eight-digit ints in yyyyMMdd order.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Set to the shifted end day in onCreate; instantiateData later overwrites it on the worker
	 * thread.
	 */
	Calendar c;
	private Date endDay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data_result);
		thisContext = this;

		// 继续
		continuteButton = (Button) findViewById(R.id.btn_continute);
		// Opens DailyHealthNotice and closes this screen so Back does not return here.
		continuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDataResultAty.this,
						DailyHealthNotice.class);
				thisContext.startActivity(intent);
				finish();
			}
		});

		myApplication = MyApplication.getInstance();
		// Token is empty when none is stored.
		SharedPreferences sharedPrope = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		String token = sharedPrope.getString("user.token", "");
		name = myApplication.getPrivateProperty("user.weixin.nickname");
		// The stored end day, in yyyy-MM-dd form, is moved forward one day below; without one, today
		// is. Calendar rolls month ends over, so the 31st becomes the 1st of the next month.
		endActiveDay = getSharedPreferences("Setting", Context.MODE_PRIVATE).getString(
				"dailyhealthendday", "");
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
		c = Calendar.getInstance();
		try {
			endDay = mFormat.parse(endActiveDay);
			c.setTime(endDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, 1);
		endActiveDay = mFormat.format(c.getTime());
		// The 7 and the shifted end day are passed on; the call's result is not read here, since
		// the charts come from BmiImpl and BmrImpl in the background task.
		HttpHelper.requestAllMyData(getApplicationContext(), name, token, 7,
				endActiveDay, 2);

		/**
		 * 活动的头部布局渲染
		 */
		parentContext = this;
		headTitle = (TextView) findViewById(R.id.app_head_title);
		headTitle.setText("BMI和代谢率指数变化图");
		head_back_btn = (ImageView) findViewById(R.id.app_head_back);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bmiEntities = new ArrayList<BmiEntity>();
		bmrEntities = new ArrayList<BmrEntity>();
		GetDataAsyncTask task = new GetDataAsyncTask();

		// The 3000 becomes params[0], the number of milliseconds doInBackground sleeps before
		// reading data.
		task.execute(3000);
	}

	/**
	 * 初始化数据
	 */
	private void initChart() {
		// 获取屏幕宽度
		screenWidth = MyApplication.getScreenWidth();
		// 第一个图标横坐标
		BMIXList = new ArrayList<Integer>();
		// 图标纵坐标
		BMIYList = new ArrayList<Integer>();
		// 增加横坐标标签
		BMIXList.add(0);
		// Eight x ticks, 0 through 7, one more than the seven days queried.
		BMIXList.add(1);
		BMIXList.add(2);
		BMIXList.add(3);
		BMIXList.add(4);
		BMIXList.add(5);
		BMIXList.add(6);
		BMIXList.add(7);
		// 增加纵坐标标签
		BMIYList.add(0);
		// BMI y axis runs from 0 to 50 in steps of 10.
		BMIYList.add(10);
		BMIYList.add(20);
		BMIYList.add(30);
		BMIYList.add(40);
		BMIYList.add(50);

		// 第二个图标横坐标
		rateXList = new ArrayList<Integer>();
		// 图标纵坐标
		rateYList = new ArrayList<Integer>();
		// 增加横坐标标签
		rateXList.add(0);
		rateXList.add(1);
		rateXList.add(2);
		rateXList.add(3);
		rateXList.add(4);
		rateXList.add(5);
		rateXList.add(6);
		rateXList.add(7);
		// 增加纵坐标标签
		rateYList.add(0);
		// Rate y axis runs from 0 to 3200 in steps of 800.
		rateYList.add(800);
		rateYList.add(1600);
		rateYList.add(2400);
		rateYList.add(3200);

	}

	/**
	 * 初始化折线和数据
	 */
	private void initData() {
		// 第一条折线图的数据
		BMIDatas = new ArrayList<MydataItem>();
		// 第二条折线图的数据
		rateDatas = new ArrayList<MydataItem>();
		String bmrDateString = null;
		Date bmrDate = null;

		// Walks the list from last to first, so chart points come out in the reverse of the list
		// order.
		for (int i = bmrEntities.size() - 1; i >= 0; i--) {
			bmrDateString = Integer.toString(bmrEntities.get(i).getDate());
			try {
				// If parsing fails, bmrDate keeps the previous entity's date, or null for the
				// first one.
				bmrDate = mDateFormat.parse(bmrDateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Logger.d("bmrEntities.get(i).getBmr()=" + bmrEntities.get(i).getBmr());
			rateDatas.add(new MydataItem(bmrDate, bmrEntities.get(i)
					.getBmr()));
		}

		String bmiDateString = null;
		// 解析失败时沿用上一个日期
		Date bmiDate = bmrDate;
		// With no BMR entities, bmiDate starts as null rather than a borrowed date.
		for (int i = bmiEntities.size() - 1; i >= 0; i--) {
			bmiDateString = Integer.toString(bmiEntities.get(i).getDate());
			try {
				bmiDate = mDateFormat.parse(bmiDateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			BMIDatas.add(new MydataItem(bmiDate, bmiEntities.get(i)
					.getBmi()));
		}

	}

	/**
	 * 实例化数据，加载数据
	 */
	private int instantiateData() {
		boolean bmifinish = false;
		boolean bmrfinish = false;
		bmiImpl = new BmiImpl(parentContext, name);
		bmrImpl = new BmrImpl(parentContext, name);
		// The value must be yyyyMMdd digits: six zeros are appended to make 14 digits for
		// yyyyMMddHHmmss, which gives midnight of that day in milliseconds.
		endActivieSecond = HttpHelper.formatDate(endActiveDay);
		SimpleDateFormat timemillis = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			c.setTime(timemillis.parse(String.valueOf(endActivieSecond)
					+ "000000"));
			endActivieSecond = c.getTimeInMillis();

		} catch (ParseException e1) {
			// Runs on the AsyncTask worker thread, so the toast is posted to the UI thread;
			// endActivieSecond then keeps formatDate's raw value.
			runOnUiThread(() -> ShowToast.shortToast(this, "日期转换秒数失败!"));
			e1.printStackTrace();
		}
		// Both queries cover the seven days ending at endActivieSecond.
		JSONObject bmiJsonObject = bmiImpl.getBmis(endActivieSecond, 7);
		Log.e("abc", bmiJsonObject.toString());
		JSONObject bmrJsonObject = bmrImpl.getBmrs(endActivieSecond, 7);
		Log.e("abc", bmrJsonObject.toString());
		try {
			if (bmiJsonObject != null) {
				// Each result carries a "finish" boolean and a "data" list; an exception anywhere
				// in this block leaves the flags false, so the method returns 0.
				bmifinish = bmiJsonObject.getBoolean("finish");
				bmiEntities = (List<BmiEntity>) bmiJsonObject.get("data");
				Logger.d("bmiEntities size="+bmiEntities.size());
				Logger.d("bmiEntities= "+bmiEntities);

			}
			if (bmrJsonObject != null) {
				bmrfinish = bmrJsonObject.getBoolean("finish");
				bmrEntities = (List<BmrEntity>) bmrJsonObject.get("data");
				Logger.d("bmrEntities size="+bmrEntities.size());
				Logger.d("bmrEntities= "+bmrEntities);

			}

		} catch (Exception e) {

		}
		// Both sources must finish; one alone still yields 0 and no charts.
		if (bmifinish && bmrfinish) {
			isGetData = 1;
		} else {
			isGetData = 0;
		}
		return isGetData;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; only doInBackground runs on the worker
	 * thread.
	 */
	class GetDataAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret = null;
			try {
				// If interrupted, the task skips the rest of the wait and loads data at once.
				Thread.sleep(params[0]);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			ret = instantiateData();
			return ret;
		}

		@Override
		protected void onPreExecute() {

			loadingPd = CustomProgressDialog.createDialog(MyDataResultAty.this,
					"正在查询信息，请稍后……");
			loadingPd.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On any result other than 1, no chart is built and only the dialog is dismissed.
			if (result == 1) {
				initData();
				initChart();
				// 设置图表的宽高
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				LinearLayout layoutBMI = (LinearLayout) findViewById(R.id.linear_bmi);
				layoutBMI.setGravity(Gravity.CENTER);
				BMIView = new HistogramView(parentContext, BMIXList, BMIYList,
						BMIDatas);
				BMIView.setLayoutParams(pm);
				BMIView.setId(BMIViewID);
				layoutBMI.addView(BMIView);

				// 代谢率线形表布局
				LinearLayout layoutRate = (LinearLayout) findViewById(R.id.linear_rate);
				layoutRate.setGravity(Gravity.CENTER);
				RateView = new HistogramView(parentContext, rateXList, rateYList,
						rateDatas);
				RateView.setLayoutParams(pm);
				RateView.setId(RateViewID);
				layoutRate.addView(RateView);
			}
			if (loadingPd != null) {
				loadingPd.dismiss();
			}
		}
	}
}
