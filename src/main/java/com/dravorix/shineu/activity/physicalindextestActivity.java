/*
 * Shows a screen where the user sets weight and waist on two staff views, then submits them for
 * one of two checks chosen by the "flag" intent extra. onCreate reads the intent and loads the
 * last saved values from the "Setting" preferences. It then binds the views and builds the staff
 * views from those values. The calculate button builds a HealthIndex from the text views' current
 * text and posts it through HttpAction with the activity ID stored for that flag. A success reply
 * writes the entered values back to the same preference keys, opens HealthResult with the four
 * returned figures and closes this screen.
 */
package com.dravorix.shineu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.bean.HealthIndex;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.httpaction.HttpAction.ClientCallback;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.StaffView;
import com.dravorix.shineu.tools.doubleStaffView;
import com.dravorix.shineu.tools.testintelnetconnect;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the back icon, both info links, the calculate button and the home link by
 * switching on the view ID.
 */
public class physicalindextestActivity extends BaseActivity implements OnClickListener {
	private TextView headTitle=null;
	private ImageView back=null;
	private Button caculbtn=null;
	private TextView backtoyeshoulink=null;
	
	private TextView bmilinkbtn=null;
	private TextView dxllinkbtn=null;
	private TextView tv1=null;
	private TextView tv2=null;
	private TextView waistInchTv=null;  //以英寸显示腰围
	private LinearLayout staff_linear1=null;
	private LinearLayout staff_linear2=null;
	private StaffView staff1=null;
	private doubleStaffView staff2=null;  //staff2控件换成可以显示两种刻度的View
	
	private String token=null;//身份令牌
	private String endActiveDay=null;//得到结束测量的时间
	private String measDateStr=null;//测量日期
	private String weight=null;//体重
	private String waistcm=null;//腰围
	/**
	 * Inch text has its own default ("32"), not derived from waistcm's default ("60"), so the two
	 * defaults need not match each other.
	 */
	private String waistin=null;
	HealthIndex healthIndex=null;//用户体检的指标信息
	/**
	 * The code acts on "qingchang" and "richang"; any other value, including null, makes the
	 * calculate button send nothing.
	 */
	private String flag=null;//标志是晴长体检还是日常体检
	private String psytstbmittitle=null;
	private String psytstbmicontext=null;
	private String psytstdaixielvttitle=null;
	/**
	 * Both popups are built on first tap and reused until colosePopup sets them back to null.
	 */
	private PopupWindow popupWindowBmr=null;
	private PopupWindow popupWindowBmi=null;
	private String TAG="physicalindextestActivity";
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private String psytstdaixielvcontext=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physicalindextest);
		// getIntentData must run before initData, which picks the end-day key by flag. initData must
		// run before the text views are filled and initStaffView runs, since both use the loaded
		// strings. initWidget must run before initStaffView too.
		getIntentData();
		initData();
		initWidget();
		headTitle.setText("身体指标检测");
		tv1.setText(weight);
		tv2.setText(waistcm);
		waistInchTv.setText(waistin);
		initStaffView();
		back.setOnClickListener(this);
		bmilinkbtn.setOnClickListener(this);
		dxllinkbtn.setOnClickListener(this);
		caculbtn.setOnClickListener(this);
		backtoyeshoulink.setOnClickListener(this);
	}
	private void getIntentData() {
		Intent in=getIntent();
		flag=in.getStringExtra("flag");//获取标志值
		measDateStr=in.getStringExtra("meas_date");//得到测量的时间
	}
	private void initData() {
		psytstbmittitle=getResources().getString(R.string.psytstbmittitle);
		psytstbmicontext=getResources().getString(R.string.psytstbmicontext);
		psytstdaixielvttitle=getResources().getString(R.string.psytstdaixielvttitle);
		psytstdaixielvcontext=getResources().getString(R.string.psytstdaixielvcontext);
		// "qingchang".equals(flag) is null-safe: "qingchang" reads "qingchangendday", while
		// "richang", null or anything else reads "dailyhealthendday". A missing key gives "".
		endActiveDay=getSharedPreferences("Setting", MODE_PRIVATE).getString("qingchang".equals(flag)?"qingchangendday":"dailyhealthendday", "");
		// These keys are rewritten after each successful submit, so the screen reopens with the
		// last submitted values; the literals apply only before the first success.
		weight=getSharedPreferences("Setting", MODE_PRIVATE).getString("weight", "80");
		waistcm=getSharedPreferences("Setting", MODE_PRIVATE).getString("waistcm", "60");
		waistin=getSharedPreferences("Setting", MODE_PRIVATE).getString("waistin", "32");
	}
	
	private void initWidget() {
		headTitle=(TextView) findViewById(R.id.app_head_title);
		back=(ImageView) findViewById(R.id.app_head_back);
		caculbtn=(Button) findViewById(R.id.caculbtn);
		backtoyeshoulink=(TextView) findViewById(R.id.return_firstpage);
		bmilinkbtn=(TextView) findViewById(R.id.psytstbmi);
		dxllinkbtn=(TextView) findViewById(R.id.psytstdaixielv);
		tv1=(TextView) findViewById(R.id.collectbasicdatatizhong);
		tv2=(TextView) findViewById(R.id.collectbasicdatayaowei);
		waistInchTv=(TextView) findViewById(R.id.waistinch);
		staff_linear1=(LinearLayout) findViewById(R.id.staff_linear1);
		staff_linear2=(LinearLayout) findViewById(R.id.staff_linear2);
	}

	private void initStaffView() {
		// The staff starts at one more than the stored value, e.g. "80" gives 81.0f. Text that is
		// not a number makes parseFloat throw. tv1 is handed to the view, and the submit step
		// later parses tv1's text as the weight.
		staff1=new StaffView(this, 1+Float.parseFloat(weight), 0.1f, "kg", tv1, 1, 10, 200);
		staff_linear1.addView(staff1);
		// Both tv2 and waistInchTv are passed in; after a successful submit the centimetre text is
		// read from tv2 and the inch text from waistInchTv.
		staff2=new doubleStaffView(this, 1+Float.parseFloat(waistcm), 0.1f, "cm", tv2, waistInchTv, 1, 30, 300);
		staff_linear2.addView(staff2);
	}
	
	public void showPopupBmi(View v, Context context) {  
		Log.i(TAG, "showPopup");
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    // The popup takes three quarters of the screen width, e.g. 1080 px gives 810.0, truncated
	    // to int when the window is built.
	    double width=(dm.widthPixels*3.0)/4;
		if(popupWindowBmi==null){
			LayoutInflater inflate=LayoutInflater.from(context);
			TextView tv=(TextView) inflate.inflate(R.layout.popup_win, null);
			popupWindowBmi = new PopupWindow(tv,(int)width ,  LayoutParams.WRAP_CONTENT);  
		    tv.setText(psytstbmicontext);
		    tv.setBackgroundResource(R.drawable.bg_popup_left);
		    popupWindowBmi.setFocusable(true);  
		    popupWindowBmi.setTouchable(true);
		    popupWindowBmi.setOutsideTouchable(true);
		    // A non-null background plus outside-touchable lets a touch outside close the popup;
		    // on older Android versions PopupWindow ignores outside touches without a background.
		    popupWindowBmi.setBackgroundDrawable(new BitmapDrawable());  
		}
	    int [] location=new int[2];
	    v.getLocationInWindow(location);
	    // v is the BMI link itself, so the popup's top-left sits at the link's left edge just
	    // below it, e.g. a link at (40, 500) that is 60 px tall puts the popup at (40, 560).
	    popupWindowBmi.showAtLocation(v, Gravity.NO_GRAVITY,location[0] , location[1]+bmilinkbtn.getHeight());
	    popupWindowBmi.update();
	} 
	
	
	public void showPopupBmr(View v, Context context) {  
		Log.i(TAG, "showPopup");
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    double width=(dm.widthPixels*3.0)/4;
		if(popupWindowBmr==null){
			LayoutInflater inflate=LayoutInflater.from(context);
			TextView tv=(TextView) inflate.inflate(R.layout.popup_win, null);
			popupWindowBmr = new PopupWindow(tv,(int)width ,  LayoutParams.WRAP_CONTENT);  
		    tv.setText(psytstdaixielvcontext);
		    tv.setBackgroundResource(R.drawable.bg_popup_right);
		    popupWindowBmr.setFocusable(true);  
		    popupWindowBmr.setTouchable(true);
		    popupWindowBmr.setOutsideTouchable(true);
		    popupWindowBmr.setBackgroundDrawable(new BitmapDrawable());  
		}
	    int [] location=new int[2];
	    v.getLocationInWindow(location);
	    // Shifted left by the link's own width so the popup ends near the link's right edge, e.g.
	    // a link at (700, 500), 200 wide and 60 tall, gives (500, 560).
	    popupWindowBmr.showAtLocation(v, Gravity.NO_GRAVITY,location[0]-dxllinkbtn.getWidth() , location[1]+dxllinkbtn.getHeight());
	    popupWindowBmr.update();
	} 
	
	public void colosePopup(){
		// Does nothing unless at least one popup is showing. Then both are dismissed and nulled,
		// so the next tap inflates a fresh popup.
		if((popupWindowBmi!=null&&popupWindowBmi.isShowing())||(popupWindowBmr!=null&&popupWindowBmr.isShowing())){
			Log.i(TAG, "colosePopup");
			if(popupWindowBmi!=null){
				popupWindowBmi.dismiss();
			}
			if(popupWindowBmr!=null){
				popupWindowBmr.dismiss();
			}
			popupWindowBmi=null;
			popupWindowBmr=null;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_BACK:
	    	// Popups are closed first, and the key event still goes on to the superclass.
	    	colosePopup();
	    	break;
	    }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_firstpage:
			startActivity(new Intent(physicalindextestActivity.this,Main.class));
			break;
		case R.id.psytstbmi:
			showPopupBmi(v,getApplicationContext());
			break;
		case R.id.psytstdaixielv:
			showPopupBmr(v,getApplicationContext());
			break;
		case R.id.caculbtn:
			// The notice call runs on every tap, before the availability check decides whether to
			// submit.
			testintelnetconnect.noticeNetworkAvailable(physicalindextestActivity.this);//提示用户请检查网络设置
			boolean netWorkAvaailable = testintelnetconnect.isNetworkAvailable(physicalindextestActivity.this);//检测网络状态
			if (netWorkAvaailable) {
				//1从配置文件得到用户的身份令牌
				token=getSharedPreferences("Setting", MODE_PRIVATE).getString("user.token", "");
				//2获得用户体检指标页面的数据
				healthIndex=new HealthIndex();
				healthIndex.setMeasureDate(measDateStr);
				// Values come from the text views, not the staff objects; text that is not a
				// number throws NumberFormatException, which nothing here catches.
				healthIndex.setUserWeight(Double.parseDouble(tv1.getText().toString()));
				healthIndex.setUserWaist(Double.parseDouble(tv2.getText().toString()));
				
				if("qingchang".equals(flag)){//判断是晴长体检还是日常体检
					//3获得晴长体检活动的活动ID
					submitHealthIndexqingchang();//晴长体检
				}
				if("richang".equals(flag)){
					submitHealthIndexrichang();//日常体检
				}
			}
			break;
		case R.id.app_head_back:
			// Main is opened only when the measurement date from the intent equals the stored end
			// day; either way this screen finishes.
			if (measDateStr.equals(endActiveDay)) {
				startActivity(new Intent(physicalindextestActivity.this,Main.class));
			}
			finish();
			break;
		default:
			break;
		}
	}
	//1晴长体检
	private void submitHealthIndexqingchang() {
		// Only the preference key for the activity ID differs from the daily path; a missing ID is
		// sent as "".
		String activeId = getSharedPreferences("Setting", MODE_PRIVATE).getString("qingchangACTIVE_ID", "");
		HttpAction.submitHealthIndex(token, activeId, healthIndex, this, new ClientCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				try {
					// Only JSONException is caught here.
					JSONObject jo=(JSONObject) obj;
					// returnCode is read as a string and compared with Constants.REQUEST_SUCCESS,
					// so a numeric code must match its text form exactly.
					String returncodeString = jo.getString("returnCode");
					if (returncodeString.equals(Constants.REQUEST_SUCCESS)) {
						JSONObject data=jo.getJSONObject("returnData");
						// A missing field or a non-numeric value in returnData throws
						// JSONException, which lands in the catch below, shows a toast and opens
						// nothing.
						double bmi=data.getDouble("bmi");
						int bmirate=data.getInt("bmirate");
						double bmr=data.getDouble("bmr");
						int bmrrate=data.getInt("bmrrate");
						Logger.d("bmi="+bmi+";bmirate="+bmirate+";bmr="+bmr+";bmrrate="+bmrrate);
						//将结果(体重,腰围)保存至配置文件
						//设置页面展示
						getSharedPreferences("Setting", MODE_PRIVATE).edit().putString("weight", tv1.getText().toString()).commit();
						getSharedPreferences("Setting", MODE_PRIVATE).edit().putString("waistcm", tv2.getText().toString()).commit();
						getSharedPreferences("Setting", MODE_PRIVATE).edit().putString("waistin", waistInchTv.getText().toString()).commit();
						
						// HealthResult receives the extras "bmi" and "bmr" as doubles and
						// "bmirate" and "bmrrate" as ints.
						Intent intent = new Intent(physicalindextestActivity.this, HealthResult.class);
						intent.putExtra("bmi", bmi);
						intent.putExtra("bmr", bmr);
						intent.putExtra("bmirate", bmirate);
						intent.putExtra("bmrrate", bmrrate);
						startActivity(intent);
						// Finishing here removes this screen, so backing out of the result does
						// not return to the entry form.
						physicalindextestActivity.this.finish();
					}else {
						// A reply other than success shows the code in a toast and leaves the
						// screen open for another try.
						Toast.makeText(physicalindextestActivity.this, "出现错误，错误码为："+returncodeString, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					ShowToast.shortToast(getApplicationContext(), e.getMessage());
					e.printStackTrace();
				}		
			}
			
			@Override
			public void onFailure(String errMsg) {
				// The failure text from HttpAction is shown as-is, and the screen stays open.
				Toast.makeText(physicalindextestActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(Exception ex) {
				
			}
		});
	}
	//2日常体检
	private void submitHealthIndexrichang() {
		// Uses the same flow as the qingchang path but reads the daily activity ID key; a missing
		// ID is sent as "".
		String activeId = getSharedPreferences("Setting", MODE_PRIVATE).getString("dailyhealthACTIVE_ID", "");
		HttpAction.submitHealthIndex(token, activeId, healthIndex, this, new ClientCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject jo=(JSONObject) obj;
					String returncodeString = jo.getString("returnCode");
					// Any exception is caught.
					if (returncodeString.equals(Constants.REQUEST_SUCCESS)) {
						JSONObject data=jo.getJSONObject("returnData");
						// Parse errors here, or a non-JSONObject result, fall into the broad catch
						// below and show their message in a toast.
						double bmi=data.getDouble("bmi");
						int bmirate=data.getInt("bmirate");
						double bmr=data.getDouble("bmr");
						int bmrrate=data.getInt("bmrrate");
						Logger.d("bmi="+bmi+";bmirate="+bmirate+";bmr="+bmr+";bmrrate="+bmrrate);
						//将结果(体重,腰围)保存至配置文件
						//设置页面展示
						getSharedPreferences("Setting", MODE_PRIVATE).edit().putString("weight", tv1.getText().toString()).commit();
						// As in the other path, these separate commits overwrite the keys initData
						// reads on the next visit.
						getSharedPreferences("Setting", MODE_PRIVATE).edit().putString("waistcm", tv2.getText().toString()).commit();
						getSharedPreferences("Setting", MODE_PRIVATE).edit().putString("waistin", waistInchTv.getText().toString()).commit();
						
						Intent intent = new Intent(physicalindextestActivity.this, HealthResult.class);
						intent.putExtra("bmi", bmi);
						intent.putExtra("bmr", bmr);
						intent.putExtra("bmirate", bmirate);
						intent.putExtra("bmrrate", bmrrate);
						startActivity(intent);
						// Finishing after opening the result keeps the entry form off the back
						// stack.
						physicalindextestActivity.this.finish();
					}else {
						Toast.makeText(physicalindextestActivity.this, "出现错误，错误码为："+returncodeString, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception  e) {
					ShowToast.shortToast(getApplicationContext(), e.getMessage());
					e.printStackTrace();
				}		
			}
			
			@Override
			public void onFailure(String errMsg) {
				// The daily path shows server or transport failures the same way, as a short
				// toast.
				Toast.makeText(physicalindextestActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(Exception ex) {
				
			}
		});
	}
}
