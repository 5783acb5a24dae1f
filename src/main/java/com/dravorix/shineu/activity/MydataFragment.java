/*
 * Shows four bar charts, for waist, weight, BMI and BMR, of the user's last seven days and lets
 * each be swiped to move through older records. onCreate reads the login token and nickname and
 * starts GetDataTask, which shows a progress dialog, waits the given delay, then queries the four
 * local tables off the UI thread through instantiateData. When all four queries report finished,
 * onPostExecute turns the entities into chart items (initData), builds the axis scales (initChart)
 * and adds one HistogramView per metric into the inflated layout. onTouch then uses the view id
 * and a per-metric day counter to pull single days from the tables and push them into the touched
 * chart, and asks the server for another 30 records at fixed counter values.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.dravorix.shineu.dialog.CustomProgressDialog;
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

import org.json.JSONObject;

public class MydataFragment extends Fragment implements View.OnTouchListener {
	private CustomProgressDialog loadingPd;//等待对话框

	/*
	 *
	 * 给VIEW添加ID,根绝滑动控件的ID区分更新哪一个控件的数据
	 */
	private final int waistlineViewID= 1;
	/**
	 * These ids are constant variables, so onTouch can use them as case labels; they only need to
	 * differ from each other among the four charts.
	 */
	private final int weightViewID = 2;
	private final int BMIViewID = 3;
	private final int RateViewID = 4;

	/**
	 * Overwritten on every move event as well as on down, so onTouch measures the movement since
	 * the previous event, not since the finger went down.
	 */
	private float downX = 0;//起始位置X坐标
	private  HistogramView waistlineView;//自定义腰围柱状图控件
	private  HistogramView weightView;//自定义体重柱状图控件
	private HistogramView BMIView;//自定义BMI柱状图控件
	private HistogramView RateView;//自定义BMR柱状图控件

	private List<MydataItem> waistlineDatas;//数据实体
	private List<MydataItem> weightDatas;//数据实体
	private List<MydataItem> BMIDatas;//数据实体
	private List<MydataItem> rateDatas;//数据实体

	private List<Integer> waistlineXList;//X坐标
	private List<Integer> weightXList;//X坐标
	private List<Integer> BMIXList;//X坐标
	private List<Integer> rateXList;//X坐标

	private List<Integer> waistlineYList;//Y坐标
	private List<Integer> weightYList;//Y坐标
	private List<Integer> BMIYList;//Y坐标
	private List<Integer> rateYList;//Y坐标

	private TouchTool waistTouchTool;
	private TouchTool weightTouchTool;
	private TouchTool BMITouchTool;
	private TouchTool RateTouchTool;

	/**
	 * Keeps the 720 default until initChart reads the real width; no listener exists before then,
	 * so the swipe threshold always uses the real width.
	 */
	private int screenWidth = 720;
	private View rootView;

	/**
	 * One MATCH_PARENT params object is given to all four charts.
	 */
	private LinearLayout.LayoutParams pm;

	private Date today = null;
	private Context parentContext = null;
	/**
	 * Start as empty lists in onCreate so initData can read their size even when a query returned
	 * null; instantiateData replaces them with the "data" lists.
	 */
	private List<WaistEntity> waistEntities;
	private List<WeightEntity> weightEntities;
	private List<BmiEntity> bmiEntities;
	private List<BmrEntity> bmrEntities;
	
	/**
	 * Each counter is the day offset from today of the oldest day shown in its chart; all four
	 * start at 7 to match the 7-day initial query, and onTouch moves them one day per accepted
	 * swipe step.
	 */
	private int beforeDayOfweight = 7;
	private int beforeDayOfwaist = 7;
	private int beforeDayOfBmr = 7;
	private int beforeDayOfBmi = 7;
	
	private WaistImpl waistImpl;
	private	WeightImpl weightImpl;
	private BmiImpl bmiImpl;
	private BmrImpl bmrImpl;
	private MyApplication myApplication;
	private String name;
	private String token;
	/**
	 * 1 only when all four queries reported finished; GetDataTask hands it to onPostExecute, which
	 * builds the charts only for 1.
	 */
	private int isGetData = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates; the charts are added into this view later, from onPostExecute, which
		// reads rootView.
		rootView = inflater.inflate(R.layout.fragment_mydata, container, false);
		pm = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is taken here and kept for the database helpers and HTTP requests, since
		// instantiateData and onTouch run without calling getActivity.
		parentContext = getActivity();
		myApplication = MyApplication.getInstance();
		// An empty token is used when none was ever saved.
		token = parentContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("user.token", "");
		name = myApplication.getPrivateProperty("user.weixin.nickname");
		waistEntities = new ArrayList<WaistEntity>();
		weightEntities = new ArrayList<WeightEntity>();
		bmiEntities = new ArrayList<BmiEntity>();
		bmrEntities = new ArrayList<BmrEntity>();
		// Started in onCreate, before onCreateView sets rootView; the 3000 ms passed to execute is
		// slept in doInBackground before any result reaches onPostExecute, which reads rootView.
		GetDataTask task = new GetDataTask();
		task.execute(3000);
	}
	/** The loading dialog goes with the screen when it is left within the task's delay. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingPd != null) {
			loadingPd.dismiss();
		}
	}

	/*
	 * 报表基础数据实现
	 */
	private void initChart() {

		// Replaces the default width used for the swipe threshold in onTouch.
		screenWidth = MyApplication.getScreenWidth();

		waistlineXList = new ArrayList<Integer>();// X轴
		waistlineYList = new ArrayList<Integer>();// Y轴

		// Every chart gets the same eight X ticks, 0 to 7, one per day of the seven-day window
		// plus the origin.
		waistlineXList.add(0);
		waistlineXList.add(1);
		waistlineXList.add(2);
		waistlineXList.add(3);
		waistlineXList.add(4);
		waistlineXList.add(5);
		waistlineXList.add(6);
		waistlineXList.add(7);

		// Y scales differ per metric: waist 0–250 in steps of 50, weight 0–180 in steps of 30, BMI
		// 0–50 in steps of 10 and BMR 0–3200 in steps of 800.
		waistlineYList.add(0);
		waistlineYList.add(50);
		waistlineYList.add(100);
		waistlineYList.add(150);
		waistlineYList.add(200);
		waistlineYList.add(250);

		weightXList = new ArrayList<Integer>();// X轴
		weightYList = new ArrayList<Integer>();// Y轴

		weightXList.add(0);
		weightXList.add(1);
		weightXList.add(2);
		weightXList.add(3);
		weightXList.add(4);
		weightXList.add(5);
		weightXList.add(6);
		weightXList.add(7);

		weightYList.add(0);
		weightYList.add(30);
		weightYList.add(60);
		weightYList.add(90);
		weightYList.add(120);
		weightYList.add(150);
		weightYList.add(180);

		// BMI 报表数据
		BMIXList = new ArrayList<Integer>();// BMIX轴
		BMIYList = new ArrayList<Integer>();// BMIY轴

		BMIXList.add(0);
		BMIXList.add(1);
		BMIXList.add(2);
		BMIXList.add(3);
		BMIXList.add(4);
		BMIXList.add(5);
		BMIXList.add(6);
		BMIXList.add(7);

		BMIYList.add(0);
		BMIYList.add(10);
		BMIYList.add(20);
		BMIYList.add(30);
		BMIYList.add(40);
		BMIYList.add(50);
		
		// rate 报表数据
		rateXList = new ArrayList<Integer>();// rateX轴
		rateYList = new ArrayList<Integer>();// rateY轴

		rateXList.add(0);
		rateXList.add(1);
		rateXList.add(2);
		rateXList.add(3);
		rateXList.add(4);
		rateXList.add(5);
		rateXList.add(6);
		rateXList.add(7);

		rateYList.add(0);
		rateYList.add(800);
		rateYList.add(1600);
		rateYList.add(2400);
		rateYList.add(3200);
	}
	/*
	 * 获取数据库中的数据
	 */
	
	private int instantiateData(){
		// Runs on the AsyncTask worker thread, so UI work inside it goes through runOnUiThread.
		JSONObject waistJsonObject;
		JSONObject weightJsonObject;
		JSONObject bmiJsonObject;
		JSONObject bmrJsonObject;
		boolean waistfinish = false;
		boolean weightfinish = false;
		boolean bmifinish = false;
		boolean bmrfinish = false;
		// The helpers are kept in fields because onTouch uses them for single-day lookups; it can
		// only run after this method has set them, since the listeners are attached later in
		// onPostExecute.
		waistImpl = new WaistImpl(parentContext, name);
		weightImpl = new WeightImpl(parentContext, name);
		bmiImpl = new BmiImpl(parentContext, name);
		bmrImpl = new BmrImpl(parentContext, name);
		// Each query asks for 7 days counted from the current time and returns a JSON object
		// holding a "finish" flag and a "data" list of entities.
		waistJsonObject =  waistImpl.getWaists(System.currentTimeMillis(), 7);
		Logger.e("waistJsonObject:" + waistJsonObject);
		weightJsonObject = weightImpl.getWeights(System.currentTimeMillis(), 7);
		
		Logger.e("weightJsonObject:" + weightJsonObject);
		bmiJsonObject = bmiImpl.getBmis(System.currentTimeMillis(), 7);
		bmrJsonObject = bmrImpl.getBmrs(System.currentTimeMillis(), 7);
		try {
			if(waistJsonObject != null){
				waistfinish = waistJsonObject.getBoolean("finish");
				// The "data" value is stored as a Java List object inside the JSON and is cast
				// back unchecked; a different type raises ClassCastException and lands in the
				// catch below.
				waistEntities = (List<WaistEntity>) waistJsonObject.get("data");
				Logger.d("waistEntities size=" + waistEntities.size());
				Logger.e("waistEntities: " + waistEntities);
			}
			if(weightJsonObject != null){
				weightfinish = weightJsonObject.getBoolean("finish");
				weightEntities = (List<WeightEntity>) weightJsonObject.get("data");
				Logger.d("weightEntities size+" + weightEntities.size());
				Logger.e("weightEntities=" + weightEntities);
			}
			if(bmiJsonObject != null){
				bmifinish = bmiJsonObject.getBoolean("finish");
				bmiEntities = (List<BmiEntity>) bmiJsonObject.get("data");
				Logger.d("bmiEntities size=" + bmiEntities.size());
				Logger.d("bmiEntities 0 value=" + bmiEntities);
			}
			if(bmrJsonObject != null){
				bmrfinish = bmrJsonObject.getBoolean("finish");
				bmrEntities = (List<BmrEntity>) bmrJsonObject.get("data");
				Logger.d("bmrEntities size=" + bmrEntities.size());
				Logger.d("bmrEntities= " + bmrEntities);
			}
			
		} catch (final Exception e) {
			// Any failure in the four reads is shown as a toast; the flags read before the failure
			// keep their values and the rest stay false.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					ShowToast.shortToast(getActivity(), e.getMessage());
				}
			});
		}
		// A null object or any false flag gives 0, so all four metrics must load for any chart to
		// appear.
		if(waistfinish&&weightfinish&&bmifinish&&bmrfinish){
			isGetData = 1;
		}else{
			isGetData = 0;
		}
		return isGetData;
	}
	
	/**
	 * Converts the four entity lists into MydataItem lists, one item per entity, pairing the
	 * parsed date with the metric value. An empty entity list leaves its chart list empty.
	 */
	private void initData() {
		 // Entity dates are ints such as 20240115, which Integer.toString turns into "20240115"
		 // for this pattern.
		 SimpleDateFormat mDateFormat = new SimpleDateFormat ("yyyyMMdd");
		 String waistString;
		 String weightString;
		 String bmrString;
		 String bmiString;
		 // Shared by all four loops: when a parse fails the item gets the last date that parsed,
		 // possibly from an earlier metric, or null if none has yet.
		 Date date = null;
		waistlineDatas = new ArrayList<MydataItem>();// 数据实体
		weightDatas = new ArrayList<MydataItem>();// 数据实体
		BMIDatas = new ArrayList<MydataItem>();// 数据实体
		rateDatas = new ArrayList<MydataItem>();// 数据实体

		if(waistEntities.size()>0){
			// Walks the entities from last to first, so each chart list holds them in the reverse
			// of the query's order.
			for(int i = waistEntities.size()-1;i>=0;i--){
				waistString = Integer.toString(waistEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(waistString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				waistlineDatas.add(new MydataItem(date, waistEntities.get(i).getWaist()));
			}
		}
		if(weightEntities.size()>0){
			for(int i = weightEntities.size()-1;i>=0;i--){
				weightString = Integer.toString(weightEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(weightString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				weightDatas.add(new MydataItem(date, weightEntities.get(i).getWeight()));
			}
		}
		if(bmrEntities.size()>0){
			for(int i = bmrEntities.size()-1;i>=0;i--){
				bmrString = Integer.toString(bmrEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(bmrString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Logger.d("bmrEntities.get(i).getBmr()=" + bmrEntities.get(i).getBmr());
				rateDatas.add(new MydataItem(date, bmrEntities.get(i).getBmr()));
			}
		}
		if(bmiEntities.size()>0){
			for(int i = bmiEntities.size()-1;i>=0;i--){
				bmiString = Integer.toString(bmiEntities.get(i).getDate());
				try {
					date = mDateFormat.parse(bmiString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				BMIDatas.add(new MydataItem(date, bmiEntities.get(i).getBmi()));
			}
		}
	}

	/*
	 * onTouch(View v, MotionEvent event) 当受监听的view有所响应时把view当作参数传递进来
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Each holds the day number that HttpHelper.getFormerNum derives from the current time and
		// an offset in days, used for single-day lookups.
		int insertWeightDay;
		int insertWaistDay;
		int insertBmiDay;
		int insertBmrDay;
		
		// Always returns true below, so the chart keeps receiving the move events that drive the
		// swipe.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX = event.getX();// 触屏开始位置
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			// Positive when the finger moved left since the last event; for example a move from
			// x=300 to x=285 gives 15.
			float offsetX = downX - x;
			downX = event.getX();
			// Integer division: with a 720-pixel screen the threshold is 720 / 70 = 10, so the
			// 15-pixel move above counts as a left swipe.
			if (offsetX > screenWidth / 70) {
				// view 向左滑动
				Logger.d("view 向左滑");
				int id = v.getId();
				switch (id) {
				case waistlineViewID:
					// A left swipe brings in the newer day at offset counter − 7. With the counter
					// at 9 it loads offset 2, passes it with 1 to updatedraw and lowers the
					// counter to 8; at 7 the difference is 0 and nothing moves, so the window
					// never passes today.
					if(beforeDayOfwaist - 7>0){
						//更新腰围显示的第一个值
						insertWaistDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfwaist - 7);
						WaistEntity waistEntity = waistImpl.getWaistByDate(insertWaistDay);
						if(waistEntity!= null){
							Logger.d("waistEntity=" + waistEntity);
							Date date = HttpHelper.getFormInt(insertWaistDay);
							Logger.d("date=" + date);
							((HistogramView) v).updatedraw(new MydataItem(date, waistEntity.getWaist()), 1);//用新的记录取代首记录移出dataList
							// Decremented only when a record exists for that day; a missing day
							// leaves the counter unchanged and the chart still.
							beforeDayOfwaist--;
						}
					}
					break;
				case weightViewID:
					// Only logs here; the server request at these counter values is made on right
					// swipes.
					if( beforeDayOfweight % 30 == 20){
						Logger.d("beforeDayOfweight=" + beforeDayOfweight);
						Logger.d("更新体重数据");
					}
					if(beforeDayOfweight - 7>0){
						insertWeightDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfweight - 7);
						WeightEntity weightEntity = weightImpl.getWeightByDate(insertWeightDay);
						if(weightEntity!= null){
							Date date = HttpHelper.getFormInt(insertWeightDay);
							((HistogramView) v).updatedraw(new MydataItem(date, weightEntity.getWeight()), 1);//用新的记录取代首记录移出dataList
							beforeDayOfweight--;
						}
					}
					break;
				case BMIViewID:
					if(beforeDayOfBmi - 7>0){
						insertBmiDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfBmi - 7);
						BmiEntity bmiEntity = bmiImpl.getBmiByDate(insertBmiDay);
						if(bmiEntity != null){
							Date date = HttpHelper.getFormInt(insertBmiDay);
							((HistogramView) v).updatedraw(new MydataItem(date, bmiEntity.getBmi()), 1);//用新的记录取代首记录移出dataList
							beforeDayOfBmi--;
						}
					}
					break;
				case RateViewID:
					if(beforeDayOfBmr - 7>0){
						insertBmrDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfBmr - 7);
						BmrEntity bmrEntity = bmrImpl.getBmrByDate(insertBmrDay);
						if(bmrEntity!= null){
							Date date = HttpHelper.getFormInt(insertBmrDay);
							((HistogramView) v).updatedraw(new MydataItem(date, bmrEntity.getBmr()), 1);//用新的记录取代首记录移出dataList
							beforeDayOfBmr--;
						}
					}
					break;
				default:
					break;
				}
			}
			// A right swipe goes back in time; both branches can't fire on one event because the
			// offset can't be above and below the threshold together.
			if (offsetX < -screenWidth / 70) {
				// view 向右滑动
				Logger.d("view 向右滑动");
				int id = v.getId();
				switch (id) {
				case waistlineViewID:
					// At counters 20, 50, 80 and so on, 30 more records are requested from the
					// server starting at the day counter days back, so older data is requested
					// before the swipe reaches the end of what is stored.
					if( beforeDayOfwaist % 30 == 20 ){
						Logger.d("beforeDayOfwaist=" + beforeDayOfwaist);
						Logger.d("更新腰围数据");
						Date today = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String todayString = sdf.format(today);
						String beforeDayString = HttpHelper.getformertime(todayString, beforeDayOfwaist);
						// The date string for the request is today in yyyy-MM-dd form moved back
						// by the counter via HttpHelper.getformertime.
						HttpHelper.requestWaist(parentContext, name, token, 30, beforeDayString, 2);
					}
					// Checks first that the day one offset older exists in the table; if it
					// doesn't, the counter stays and the chart doesn't move, so swiping stops at
					// the oldest stored day.
					if(waistImpl.getWaistByDate(HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfwaist + 1))!=null){
						beforeDayOfwaist += 1 ;
						//更新腰围显示的最后一个值
						insertWaistDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfwaist);
						WaistEntity waistEntity = waistImpl.getWaistByDate(insertWaistDay);
						if(waistEntity != null){
							// Passes -1 so updatedraw takes the older day, the opposite of the 1
							// used for newer days on a left swipe.
							Date date = HttpHelper.getFormInt(insertWaistDay);
							((HistogramView) v).updatedraw(new MydataItem(date, waistEntity.getWaist()), -1);//插入相应的记录
						}
					}
					break;
				case weightViewID:
					if( beforeDayOfweight % 30 == 20){
						Logger.d("beforeDayOfweight=" + beforeDayOfweight);
						Logger.d("更新体重数据");
						Date today = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String todayString = sdf.format(today);
						String beforeDayString = HttpHelper.getformertime(todayString, beforeDayOfweight);
						HttpHelper.requestWeight(parentContext, name, token, 30, beforeDayString, 2);
					}
					if(weightImpl.getWeightByDate(HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfweight + 1)) != null){
						beforeDayOfweight += 1 ;
						insertWeightDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfweight);
						WeightEntity weightEntity = weightImpl.getWeightByDate(insertWeightDay);
						if(weightEntity != null){
							Date date = HttpHelper.getFormInt(insertWeightDay);
							((HistogramView) v).updatedraw(new MydataItem(date, weightEntity.getWeight()), -1);//用新的记录取代首记录移出dataList
						}
					}
					break;
				case BMIViewID:
					if( beforeDayOfBmi % 30 == 20 ){
						Logger.d("beforeDayOfBmi=" + beforeDayOfBmi);
						Logger.d("更新BMI数据");
						Date today = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String todayString = sdf.format(today);
						String beforeDayString = HttpHelper.getformertime(todayString, beforeDayOfBmi);
						HttpHelper.requestBmi(parentContext, name, token, 30, beforeDayString, 2);
					}
					if(bmiImpl.getBmiByDate(HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfBmi + 1)) != null){
						beforeDayOfBmi += 1;
						insertBmiDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfBmi);
						BmiEntity bmiEntity = bmiImpl.getBmiByDate(insertBmiDay);
						if(bmiEntity != null){
							Date date = HttpHelper.getFormInt(insertBmiDay);
							((HistogramView) v).updatedraw(new MydataItem(date, bmiEntity.getBmi()), -1);//用新的记录取代首记录移出dataList
						}
					}
					break;
				case RateViewID:
					if( beforeDayOfBmr % 30 == 20 ){
						Logger.i("beforeDayOfBmr=" + beforeDayOfBmr);
						Logger.i("更新BMR数据");
						Date today = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String todayString = sdf.format(today);
						String beforeDayString = HttpHelper.getformertime(todayString, beforeDayOfBmr);
						HttpHelper.requestBmr(parentContext, name, token, 30, beforeDayString, 2);
					}
					if(bmrImpl.getBmrByDate(HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfBmr + 1)) != null){
						beforeDayOfBmr += 1;
						insertBmrDay = HttpHelper.getFormerNum(System.currentTimeMillis(), beforeDayOfBmr);
						BmrEntity bmrEntity = bmrImpl.getBmrByDate(insertBmrDay);
						if(bmrEntity != null){
							Date date = HttpHelper.getFormInt(insertBmrDay);
							((HistogramView) v).updatedraw(new MydataItem(date, bmrEntity.getBmr()), -1);//用新的记录取代首记录移出dataList
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}

		return true;
	}
	  /**
	   * Integer parameter is the delay in milliseconds; the Integer result is the 1 or 0 from
	   * instantiateData.
	   */
	  class GetDataTask extends AsyncTask<Integer, Integer, Integer> {// 获取数据库数据
	        @Override
	        protected Integer doInBackground(Integer... params) {

	            try {
	                // An interrupt only ends the delay early; the data is still queried.
	                Thread.sleep(params[0]);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	           // The database and JSON work runs here, off the UI thread.
	           return instantiateData();

	        }

	        @Override
	        protected void onPreExecute() {
	            // Runs on the UI thread before the delay; the dialog is kept in a field so
	            // onPostExecute and onDestroy can dismiss it.
	            loadingPd = CustomProgressDialog.createDialog(getActivity(), "正在查询信息，请稍后……");
	            loadingPd.show();
	        }

	        @Override
	        protected void onPostExecute(Integer result ) {
	        	// If the result is not 1, or the fragment has left its activity, only the dialog
	        	// is dismissed and the four containers stay empty. No retry follows.
	        	if(result == 1 && getActivity() != null){
	        		 // initData must run first: initChart only builds axes, and the HistogramView
	        		 // constructors below need both the item lists and the axis lists.
	        		 initData();
		        	 initChart ();
		             //create 腰围
			         LinearLayout layoutWaistline = (LinearLayout) rootView.findViewById(R.id.linear_Waistline);
			 		// Each metric follows the same steps: find its container, build the chart from
			 		// its three lists, give it the shared params, set the id that onTouch switches
			 		// on, attach this fragment as touch listener and add it.
			 		layoutWaistline.setGravity(Gravity.CENTER);
			 		Logger.e("waistlineView:" + waistlineDatas.toString());
			 		waistlineView = new HistogramView(getActivity(),
			 				waistlineXList, waistlineYList, waistlineDatas);
			 		waistlineView.setLayoutParams(pm);
			 		waistlineView.setId(waistlineViewID);
			 		waistlineView.setOnTouchListener(MydataFragment.this);
			 		layoutWaistline.addView(waistlineView);
			 		
			 		//create weight
			 		LinearLayout layoutWeight = (LinearLayout) rootView.findViewById(R.id.linear_weight);
			 		layoutWeight.setGravity(Gravity.CENTER);
			 		Logger.e("weightView:" + weightDatas.toString());
			 		weightView = new HistogramView(getActivity(),
			 				weightXList, weightYList, weightDatas);
			 		weightView.setLayoutParams(pm);
			 		weightView.setOnTouchListener(MydataFragment.this);
			 		weightView.setId(weightViewID);
			 		layoutWeight.addView(weightView);
			 		
			 		LinearLayout layoutBMI = (LinearLayout) rootView.findViewById(R.id.linear_bmi);
			 		layoutBMI.setGravity(Gravity.CENTER);
			 		Logger.e("BMIView:" + BMIDatas.toString());
			 		BMIView = new HistogramView(getActivity(),
			 				BMIXList, BMIYList, BMIDatas);
			 		BMIView.setLayoutParams(pm);
			 		BMIView.setId(BMIViewID);
			 		BMIView.setOnTouchListener(MydataFragment.this);
					layoutBMI.addView(BMIView);
					
					
			 		LinearLayout layoutRate = (LinearLayout) rootView.findViewById(R.id.linear_rate);
			 		layoutRate.setGravity(Gravity.CENTER);
			 		Logger.e("RateView:" + rateDatas.toString());
			 		RateView = new HistogramView(getActivity(),
			 				rateXList, rateYList, rateDatas);
			 		RateView.setLayoutParams(pm);
			 		RateView.setId(RateViewID);
			 		RateView.setOnTouchListener(MydataFragment.this);
			 		layoutRate.addView(RateView);
	        	}
	            // Dismissed whatever the result, so the dialog never outlives the query.
	            if (loadingPd != null) {
	                loadingPd.dismiss();
	            }
	        }
	    }
}
