/*
 * Shows four history bar charts for the current user (waist, weight, BMI and BMR) and lets each
 * chart scroll one day at a time with horizontal swipes. onCreate reads the token and user name,
 * then starts a GetData thread that calls instantiateData to load seven days of each measure
 * through the four Impl classes. GetDataHanlder receives the result code and, on 1, runs initData
 * to build dated MydataItem series and initChart to build the axis lists, then adds one
 * HistogramView to each of four layouts. A single onTouch handler serves all four charts, telling
 * them apart by view id and keeping one beforeDayOf counter per chart.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.MydataItem;
import com.dravorix.shineu.database.entity.BmiEntity;
import com.dravorix.shineu.database.entity.BmrEntity;
import com.dravorix.shineu.database.entity.WaistEntity;
import com.dravorix.shineu.database.entity.WeightEntity;
import com.dravorix.shineu.database.impl.BmiImpl;
import com.dravorix.shineu.database.impl.BmrImpl;
import com.dravorix.shineu.database.impl.WaistImpl;
import com.dravorix.shineu.database.impl.WeightImpl;
import com.dravorix.shineu.httpaction.HttpHelper;
import com.dravorix.shineu.tools.HistogramView;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.TouchTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人页面的图表显示,获取的数据,并更新数据等操作
 * 
 */
public class CopyOfMydataFragment extends Fragment  implements View.OnTouchListener{
	/**
	 * Used only in onCreate, to read the user's nickname property.
	 */
	private MyApplication myApplication;
	/**
	 * Raw query results, replaced by the "data" lists from instantiateData; they start empty so
	 * initData's size checks hold when a query returns null.
	 */
	private List<WaistEntity> waistEntities;
	private List<WeightEntity> weightEntities;
	private List<BmiEntity> bmiEntities;
	private List<BmrEntity> bmrEntities;

	/**
	 * Dated series handed to the charts, built by initData; BMR values go into rateDatas and are
	 * drawn on RateView.
	 */
	private  List<MydataItem> waistlineDatas;
	private  List<MydataItem> weightDatas;
	private  List<MydataItem> BMIDatas;
	private  List<MydataItem> rateDatas;

	/**
	 * X-axis tick lists, 0 to 7 for every chart, filled by initChart.
	 */
	private  List<Integer> waistlineXList;
	private  List<Integer> weightXList;
	private  List<Integer> BMIXList;
	private  List<Integer> rateXList;

	/**
	 * Y-axis tick lists with a fixed range per chart, filled by initChart.
	 */
	private  List<Integer> waistlineYList;
	private  List<Integer> weightYList;
	private  List<Integer> BMIYList;
	private  List<Integer> rateYList;

	/**
	 * Ids set on the four charts so that the shared onTouch can switch on v.getId(); they must
	 * stay distinct.
	 */
	private final int waistlineViewID = 1;
	private final int weightViewID = 2;
	private final int BMIViewID = 3;
	private final int RateViewID = 4;

	private HistogramView waistlineView;
	private HistogramView weightView;
	private HistogramView BMIView;
	private HistogramView RateView;

	private TouchTool waistTouchTool;
	private TouchTool weightTouchTool;
	private TouchTool BMITouchTool;
	private TouchTool RateTouchTool;

	/**
	 * X of the last touch event on any chart; ACTION_DOWN sets it and each ACTION_MOVE overwrites
	 * it, so swipes are measured per move event.
	 */
	private float downX = 0;
	/**
	 * Fallback width used for the swipe threshold until initChart reads the real screen width;
	 * with 720 the threshold is 720 / 70 = 10 pixels (integer division).
	 */
	private int screenWidth = 720;
	private View rootView;
	/**
	 * Shared layout params that make each chart fill its parent layout.
	 */
	private LinearLayout.LayoutParams pm;
	private Date today = null;
	private Context parentContext = null;
	//从数据库中获取的上次的几号行数据,默认为7行,即取最近的7行数据
	private int beforeDayOfweight = 7;
	private int beforeDayOfwaist = 7;
	private int beforeDayOfBmr = 7;
	private int beforeDayOfBmi = 7;
	
	private WeightImpl weightImpl;
	private WaistImpl waistImpl;
	private BmiImpl bmiImpl;
	private BmrImpl bmrImpl;
	/**
	 * Sent with the 30-record server requests made in onTouch; empty if no token was stored.
	 */
	private String token;
	/**
	 * Last result of instantiateData: 1 when all four queries finished, else 0.
	 */
	private int isGetData = 0;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentContext = getActivity();
		myApplication = MyApplication.getInstance();
		// The token must be read before GetData starts, because later requests in onTouch use it.
		SharedPreferences pref = parentContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);  
		token = pref.getString("user.token", "");
		name = myApplication.getPrivateProperty("user.weixin.nickname");
		waistEntities = new ArrayList<WaistEntity>();
		weightEntities = new ArrayList<WeightEntity>();
		bmiEntities = new ArrayList<BmiEntity>();
		bmrEntities = new ArrayList<BmrEntity>();
		// Loading runs off the main thread; the charts are drawn only after the handler gets the
		// result.
		new GetData().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is read later by the handler to find the four chart layouts.
		rootView = inflater.inflate(R.layout.fragment_mydata, container, false);
		pm= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		
		return rootView;
	}
	class GetData extends Thread{
		@Override
		public void run() {
			Message msg=new Message();
			// The thread ends after one read; a failure is told on the thread of GetDataHanlder.
			try {
				// The return value becomes msg.what, and only 1 leads to drawing.
				msg.what=instantiateData();
				GetDataHanlder.sendMessage(msg);
			} catch (Exception e) {
				GetDataHanlder.post(new Runnable() {
					public void run() {
						ShowToast.shortToast(parentContext, "获取数据失败！");
					}
				});
				e.printStackTrace();
			}
		}
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread creating the fragment, so
	 * handleMessage and posted Runnables run there rather than on GetData's thread.
	 */
	private Handler  GetDataHanlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A value of 1 means all four queries reported finish. Any other value, or a fragment
			// that has left its activity, draws nothing.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				//已经获取数据
				initData();
				// initData has filled the data series and initChart the axis lists and
				// screenWidth; the HistogramView constructors below read both, so these calls must
				// come first.
				initChart();
				LinearLayout layoutWaistline = (LinearLayout) rootView.findViewById(R.id.linear_Waistline);
				layoutWaistline.setGravity(Gravity.CENTER);
				Logger.e("waistlineView:" + waistlineDatas.toString());
				waistlineView = new HistogramView(getActivity(), waistlineXList,
						waistlineYList, waistlineDatas);
				// Each chart gets the same pm, the same touch listener and its own id, which
				// onTouch relies on.
				waistlineView.setLayoutParams(pm);
				waistlineView.setId(waistlineViewID);
				waistlineView.setOnTouchListener(CopyOfMydataFragment.this);
				layoutWaistline.addView(waistlineView);

				LinearLayout layoutWeight = (LinearLayout) rootView.findViewById(R.id.linear_weight);
				layoutWeight.setGravity(Gravity.CENTER);
				Logger.e("weightView:" + weightDatas.toString());
				weightView = new HistogramView(getActivity(), weightXList,
						weightYList, weightDatas);
				weightView.setLayoutParams(pm);
				weightView.setOnTouchListener(CopyOfMydataFragment.this);
				weightView.setId(weightViewID);
				layoutWeight.addView(weightView);

				LinearLayout layoutBMI = (LinearLayout) rootView.findViewById(R.id.linear_bmi);
				layoutBMI.setGravity(Gravity.CENTER);
				Logger.e("BMIView:" + BMIDatas.toString());
				BMIView = new HistogramView(getActivity(), BMIXList,
						BMIYList, BMIDatas);
				BMIView.setLayoutParams(pm);
				BMIView.setId(BMIViewID);
				BMIView.setOnTouchListener(CopyOfMydataFragment.this);
				layoutBMI.addView(BMIView);

				LinearLayout layoutRate = (LinearLayout) rootView.findViewById(R.id.linear_rate);
				layoutRate.setGravity(Gravity.CENTER);
				Logger.e("RateView:" + rateDatas.toString());
				RateView = new HistogramView(getActivity(), rateXList,
						rateYList, rateDatas);
				RateView.setLayoutParams(pm);
				RateView.setId(RateViewID);
				RateView.setOnTouchListener(CopyOfMydataFragment.this);
				layoutRate.addView(RateView);
				break;

			default:
				break;
			}
		}

	};
	private void initChart() {

		// Also sets the swipe threshold used in onTouch; a 1080-pixel screen gives 1080 / 70 = 15
		// pixels.
		screenWidth = MyApplication.getScreenWidth();
		waistlineXList = new ArrayList<Integer>();
		waistlineYList = new ArrayList<Integer>();

		// Eight X ticks, 0 to 7, one step per day slot in the seven-day window.
		waistlineXList.add(0);
		waistlineXList.add(1);
		waistlineXList.add(2);
		waistlineXList.add(3);
		waistlineXList.add(4);
		waistlineXList.add(5);
		waistlineXList.add(6);
		waistlineXList.add(7);

		// Waist axis from 0 to 250 in steps of 50.
		waistlineYList.add(0);
		waistlineYList.add(50);
		waistlineYList.add(100);
		waistlineYList.add(150);
		waistlineYList.add(200);
		waistlineYList.add(250);

		weightXList = new ArrayList<Integer>();
		weightYList = new ArrayList<Integer>();

		weightXList.add(0);
		weightXList.add(1);
		weightXList.add(2);
		weightXList.add(3);
		weightXList.add(4);
		weightXList.add(5);
		weightXList.add(6);
		weightXList.add(7);


		// Weight axis from 0 to 180 in steps of 30.
		weightYList.add(0);
		weightYList.add(30);
		weightYList.add(60);
		weightYList.add(90);
		weightYList.add(120);
		weightYList.add(150);
		weightYList.add(180);

		BMIXList = new ArrayList<Integer>();
		BMIYList = new ArrayList<Integer>();

		BMIXList.add(0);
		BMIXList.add(1);
		BMIXList.add(2);
		BMIXList.add(3);
		BMIXList.add(4);
		BMIXList.add(5);
		BMIXList.add(6);
		BMIXList.add(7);


		// BMI axis from 0 to 50 in steps of 10.
		BMIYList.add(0);
		BMIYList.add(10);
		BMIYList.add(20);
		BMIYList.add(30);
		BMIYList.add(40);
		BMIYList.add(50);

		rateXList = new ArrayList<Integer>();
		rateYList = new ArrayList<Integer>();

		rateXList.add(0);
		rateXList.add(1);
		rateXList.add(2);
		rateXList.add(3);
		rateXList.add(4);
		rateXList.add(5);
		rateXList.add(6);
		rateXList.add(7);


		// BMR axis from 0 to 3200 in steps of 800.
		rateYList.add(0);
		rateYList.add(800);
		rateYList.add(1600);
		rateYList.add(2400);
		rateYList.add(3200);
	}

	/**
	 * Reads the last 7 days of each measure for the user name. Returns 1 only when all four
	 * results exist and carry finish == true, and 0 otherwise. A result that cannot be read throws,
	 * so GetData tells the user.
	 */
	private int instantiateData(){
		boolean waistfinish = false;
		boolean weightfinish=false;
		boolean bmifinish=false;
		boolean bmrfinish=false;
		// The Impl objects are kept in fields because onTouch reuses them for single-day lookups.
		waistImpl = new WaistImpl(parentContext, name);
		weightImpl = new WeightImpl(parentContext, name);
		bmiImpl = new BmiImpl(parentContext, name);
		bmrImpl = new BmrImpl(parentContext, name);
		// Each query starts from the current time and asks for 7 days, matching the beforeDayOf
		// defaults of 7.
		JSONObject waistJsonObject= waistImpl.getWaists(System.currentTimeMillis(), 7);
		Logger.e("waistJsonObject:" + waistJsonObject);
		JSONObject weightJsonObject= weightImpl.getWeights(System.currentTimeMillis(), 7);
		Logger.e("weightJsonObject:" + weightJsonObject);
		JSONObject  bmiJsonObject=bmiImpl.getBmis(System.currentTimeMillis(), 7);
		JSONObject  bmrJsonObject=bmrImpl.getBmrs(System.currentTimeMillis(), 7);
		try {
			// A null result leaves the finish flag false and the entity list unchanged, so the
			// method returns 0.
			if (waistJsonObject!=null) {
				waistfinish=waistJsonObject.getBoolean("finish");
				// "data" has to hold a List rather than a JSONArray for this cast. A
				// ClassCastException here ends in GetData's catch block.
				waistEntities= (List<WaistEntity>) waistJsonObject.get("data");
				Logger.d("waistEntities size="+waistEntities.size());
				Logger.e("waistEntities: " + waistEntities);
			}
			if (weightJsonObject!=null) {
				weightfinish=weightJsonObject.getBoolean("finish");
				weightEntities=(List<WeightEntity>) weightJsonObject.get("data");
				Logger.d("weightEntities size+"+weightEntities.size());
				Logger.e("weightEntities="+weightEntities);
			}
			if (bmiJsonObject!=null) {
				bmifinish=bmiJsonObject.getBoolean("finish");
				bmiEntities= (List<BmiEntity>) bmiJsonObject.get("data");
				Logger.d("bmiEntities size="+bmiEntities.size());
				Logger.d("bmiEntities 0 value="+bmiEntities);
			}
			if (bmrJsonObject!=null) {
				bmrfinish=bmrJsonObject.getBoolean("finish");
				bmrEntities =(List<BmrEntity>) bmrJsonObject.get("data");
				Logger.d("bmrEntities size="+bmrEntities.size());
				Logger.d("bmrEntities= "+bmrEntities);
			}
		} catch (JSONException e) {
			// Turns a missing or non-boolean "finish" into an unchecked exception, which GetData's
			// catch reports as a load failure.
			throw new RuntimeException(e);
		}
		// All four flags must be true; for example, waist, weight and BMI finished with BMR not
		// finished gives 0.
		if (waistfinish&&weightfinish&&bmifinish&&bmrfinish) {
			isGetData=1;
		}else {
			isGetData=0;
		}
		return isGetData;
	}
	private void initData() {
		// Entity dates are ints in yyyyMMdd form, such as 20240105, which this pattern parses into
		// a Date.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");  
		// Shared across all four loops; if a parse fails, the item gets the last successfully
		// parsed date, or null if none has been parsed yet.
		Date date = null;
		waistlineDatas = new ArrayList<MydataItem>();
		weightDatas = new ArrayList<MydataItem>();
		BMIDatas = new ArrayList<MydataItem>();
		rateDatas = new ArrayList<MydataItem>();
		// An empty list leaves the series empty and the chart gets no bars.
		if (waistEntities.size()>0) {
			// Walks the list from its last entry to its first, so the series holds the entities in
			// reverse of their query order.
			for (int i = waistEntities.size()-1; i >=0; i--) {
				String weaistString = Integer.toString(waistEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(weaistString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				waistlineDatas.add(new MydataItem(date, waistEntities.get(i).getWaist()));
			}
		}
		if (weightEntities.size()>0) {
			for (int i =weightEntities.size()-1; i >= 0; i--) {
				String weightString = Integer.toString(weightEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(weightString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				weightDatas.add(new MydataItem(date, weightEntities.get(i).getWeight()));
			}
		}
		// BMR entities fill rateDatas, the series shown on RateView.
		if (bmrEntities.size()>0) {
			for (int i = bmrEntities.size()-1; i >= 0; i--) {
				String bmrString = Integer.toString(bmrEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(bmrString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Logger.d("bmrEntities.get(i).getBmr()="+bmrEntities.get(i).getBmr());
				rateDatas.add(new MydataItem(date, bmrEntities.get(i).getBmr()));
			}
			
		}
		if (bmiEntities.size()>0) {
			for (int i = bmiEntities.size()-1; i >=0; i--) {
				String bmiString = Integer.toString(bmiEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(bmiString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				BMIDatas.add(new MydataItem(date,bmiEntities.get(i).getBmi()));
			}	
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true below consumes ACTION_DOWN, which Android requires for this listener to
		// receive the later MOVE events of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			float lastX = event.getX();
			// A positive offset means the finger moved left since the last event; for example,
			// downX 300 and lastX 280 give 20, which is more than 10 with the default width, so
			// this counts as a left swipe.
			float offsetX = downX - lastX;
			downX = event.getX();
			// Left swipe moves the window one day toward today: with beforeDayOf at 8, beforeDayOf
			// - 7 = 1, so the day one day before now is looked up, drawn with direction 1, and the
			// counter drops back to 7.
			if (offsetX > screenWidth / 70) {
				Logger.d("view 向左滑");
				switch (v.getId()) {
				case waistlineViewID:
					// At 7 the window already reaches today, so no further left scroll happens.
					if (beforeDayOfwaist-7>0) {	
						int insertDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfwaist-7));
						WaistEntity waistEntity = waistImpl.getWaistByDate(insertDay);
						if (waistEntity!=null) {
							Logger.d("waistEntity="+waistEntity);
							Date date = HttpHelper.getFormInt(insertDay);
							Logger.d("date="+date);
							((HistogramView) v).updatedraw(new MydataItem( date, waistEntity.getWaist()), 1);
							// The counter only moves once the day is found and drawn; a missing
							// day leaves the window where it is.
							beforeDayOfwaist-=1;
						}
					}
					break;
				case weightViewID:
					// Only logs for weight on a left swipe; server requests happen only in the
					// right-swipe branch.
					if (beforeDayOfweight%30==20) {
						Logger.d("beforeDayOfweight="+beforeDayOfweight);
						Logger.d("更新体重数据");
					}
					if (beforeDayOfweight-7>0) {	
						int insertDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfweight-7));
						WeightEntity weightEntity = weightImpl.getWeightByDate(insertDay);
						if (weightEntity!=null) {
							Date date = HttpHelper.getFormInt(insertDay);
							((HistogramView) v).updatedraw(new MydataItem( date, weightEntity.getWeight()), 1);
							beforeDayOfweight-=1;
						}
					}
					break;
				case BMIViewID:
					if (beforeDayOfBmi-7>0) {	
						int insertDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfBmi-7));
						BmiEntity bmiEntity = bmiImpl.getBmiByDate(insertDay);
						if (bmiEntity!=null) {
							Date date = HttpHelper.getFormInt(insertDay);
							((HistogramView) v).updatedraw(new MydataItem( date, bmiEntity.getBmi()), 1);
							beforeDayOfBmi-=1;
						}
					}
					break;
				case RateViewID:
					if (beforeDayOfBmr-7>0) {	
						int insertDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfBmr-7));
						BmrEntity bmrEntity=bmrImpl.getBmrByDate(insertDay);
						if (bmrEntity!=null) {
							Date date = HttpHelper.getFormInt(insertDay);
							((HistogramView) v).updatedraw(new MydataItem( date, bmrEntity.getBmr()), 1);
							beforeDayOfBmr-=1;
						}
					}
					break;
				}
			}
			// Right swipe moves the window one day further into the past.
			if (offsetX < -screenWidth / 70) {
				Logger.d("view 向右滑动");
				switch (v.getId()) {
				case waistlineViewID:
					// Counts of 20, 50, 80 and so on request 30 more records from the server,
					// starting from the date beforeDayOfwaist days before today, so older data is
					// stored before the window reaches it.
					if (beforeDayOfwaist%30==20) {
						Logger.d("beforeDayOfwaist="+beforeDayOfwaist);
						Logger.d("更新腰围数据");
						Date today = new Date(System.currentTimeMillis());
						String todayString = new SimpleDateFormat("yyyy-MM-dd").format(today);
						String beforeDayString = HttpHelper.getformertime(todayString,beforeDayOfwaist);
						HttpHelper.requestWaist(parentContext,name, token, 30, beforeDayString,2);
					}
					// Looks for the day just past the oldest one shown; if it is found, the
					// counter grows by one and that day is drawn with direction -1. If it is
					// missing, the swipe does nothing.
					if (waistImpl.getWaistByDate(HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfwaist+1)))!=null) {	
						beforeDayOfwaist+=1;
						int insertWaistDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfwaist));
						WaistEntity waistEntity= waistImpl.getWaistByDate(insertWaistDay);
						if (waistEntity!=null) {
							Date date = HttpHelper.getFormInt(insertWaistDay);
							((HistogramView) v).updatedraw(new MydataItem( date, waistEntity.getWaist()), -1);
						}
					}
					break;
				case weightViewID:
					// Same scheme as waist: a 30-record weight request at counts 20, 50, 80 and so
					// on.
					if (beforeDayOfweight%30==20) {
						Logger.d("beforeDayOfweight="+beforeDayOfweight);
						Logger.d("更新体重数据");
						Date today = new Date(System.currentTimeMillis());
						String todayString = new SimpleDateFormat("yyyy-MM-dd").format(today);
						String beforeDayString = HttpHelper.getformertime(todayString,beforeDayOfweight);
						HttpHelper.requestWeight(parentContext,name, token, 30, beforeDayString,2);
					}
					// Checks the next older day before moving the counter, so the counter never
					// points at a day with no stored record.
					if (weightImpl.getWeightByDate(HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfweight+1)))!=null) {	
						beforeDayOfweight+=1;
						int insertWeightDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfweight));
						WeightEntity weightEntity= weightImpl.getWeightByDate(insertWeightDay);
						if (weightEntity!=null) {
							Date date = HttpHelper.getFormInt(insertWeightDay);
							((HistogramView) v).updatedraw(new MydataItem( date, weightEntity.getWeight()), -1);
						}
					}
					break;
				case BMIViewID:
					// BMI uses the same 30-record request at counts 20, 50, 80 and so on.
					if (beforeDayOfBmi%30==20) {
						Logger.d("beforeDayOfBmi="+beforeDayOfBmi);
						Logger.d("更新BMI数据");
						Date today = new Date(System.currentTimeMillis());
						String todayString = new SimpleDateFormat("yyyy-MM-dd").format(today);
						String beforeDayString = HttpHelper.getformertime(todayString,beforeDayOfBmi);
						HttpHelper.requestBmi(parentContext,name, token, 30, beforeDayString,2);
					}
					if (bmiImpl.getBmiByDate(HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfBmi+1)))!=null) {	
						beforeDayOfBmi+=1;
						int insertBmiDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfBmi));
						BmiEntity bmiEntity= bmiImpl.getBmiByDate(insertBmiDay);
						if (bmiEntity!=null) {
							Date date = HttpHelper.getFormInt(insertBmiDay);
							((HistogramView) v).updatedraw(new MydataItem( date, bmiEntity.getBmi()), -1);
						}
					}
					break;
				// Right swipe on the BMR chart pulls older BMR values, using the same step and
				// request scheme as the other charts.
				case RateViewID:
					if (beforeDayOfBmr%30==20) {
						Logger.i("beforeDayOfBmr="+beforeDayOfBmr);
						Logger.i("更新BMR数据");
						Date today = new Date(System.currentTimeMillis());
						String todayString = new SimpleDateFormat("yyyy-MM-dd").format(today);
						String beforeDayString = HttpHelper.getformertime(todayString,beforeDayOfBmr);
						HttpHelper.requestBmr(parentContext,name, token, 30, beforeDayString,2);

					}
					if (bmrImpl.getBmrByDate(HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfBmr+1)))!=null) {	
						beforeDayOfBmr+=1;
						int insertBmrDay=HttpHelper.getFormerNum(System.currentTimeMillis(),(beforeDayOfBmr));
						BmrEntity bmrEntity= bmrImpl.getBmrByDate(insertBmrDay);
						if (bmrEntity!=null) {
							Date date = HttpHelper.getFormInt(insertBmrDay);
							((HistogramView) v).updatedraw(new MydataItem( date, bmrEntity.getBmr()), -1);
						}
					}
					break;
				}
			}
			break;
		}
		// Consumes every event on the charts, including UP and any other action.
		return true;
	}
}
