/*
 * Manual test screen that wires a set of buttons to HttpAction requests, each request sending
 * fixed sample data. Most callbacks are empty, so the requests run only for their side effects.
 * The one exception is the login callback, which copies the stored token into the static Token
 * field. Every later request reads Token, so authorize has to succeed before the other buttons
 * send a usable token. Clicks reach their request helper through the single onClick dispatcher.
 */
package com.dravorix.shineu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.DeviceInfo;
import com.dravorix.shineu.bean.UserInfo;
import com.dravorix.shineu.bean.UserWeixinInfo;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.httpaction.HttpAction.ClientCallback;
import com.dravorix.shineu.tools.Logger;

public class HttpTest extends Activity implements OnClickListener {
	private Button authorize, collectMT, updateCustInfo, logout, newActive,
			queryTodoActive, activeFeedback, editActivePlan, finishActive,
			activeResult, myData, myData4bmi, myData4bmr, myData4weight,
			myData4waist, feedback;

	private UserWeixinInfo user;
	
	/**
	 * This field is static, so it outlives this activity instance and is shared by every instance.
	 * It stays null until an authorize callback sets it. Each request sends whatever value the
	 * field holds at the moment of the click.
	 */
	private static String Token;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.http_test);
		initBtn();
		// One UserWeixinInfo is reused, and each authorize tap overwrites the same fields before
		// sending.
		user = new UserWeixinInfo();
	}

	private void initBtn() {
		authorize = (Button) findViewById(R.id.authorize);
		collectMT = (Button) findViewById(R.id.collectMT);
		updateCustInfo = (Button) findViewById(R.id.updateCustInfo);
		logout = (Button) findViewById(R.id.logout);
		newActive = (Button) findViewById(R.id.newActive);
		queryTodoActive = (Button) findViewById(R.id.queryTodoActive);
		activeFeedback = (Button) findViewById(R.id.activeFeedback);
		editActivePlan = (Button) findViewById(R.id.editActivePlan);
		finishActive = (Button) findViewById(R.id.finishActive);
		activeResult = (Button) findViewById(R.id.activeResult);
		myData = (Button) findViewById(R.id.myData);
		myData4bmi = (Button) findViewById(R.id.myData4bmi);
		myData4bmr = (Button) findViewById(R.id.myData4bmr);
		myData4weight = (Button) findViewById(R.id.myData4weight);
		myData4waist = (Button) findViewById(R.id.myData4waist);
		feedback = (Button) findViewById(R.id.feedback);

		authorize.setOnClickListener(this);
		collectMT.setOnClickListener(this);
		updateCustInfo.setOnClickListener(this);
		logout.setOnClickListener(this);
		newActive.setOnClickListener(this);
		queryTodoActive.setOnClickListener(this);
		activeFeedback.setOnClickListener(this);
		editActivePlan.setOnClickListener(this);
		finishActive.setOnClickListener(this);
		activeResult.setOnClickListener(this);
		myData.setOnClickListener(this);
		myData4bmi.setOnClickListener(this);
		myData4bmr.setOnClickListener(this);
		myData4weight.setOnClickListener(this);
		myData4waist.setOnClickListener(this);
		feedback.setOnClickListener(this);
	}

	/**
	 * Fills the user with fixed sample profile values, then logs in through HttpAction. The token
	 * only becomes readable once the success callback has run.
	 */
	private void authorizeTest() {
		user.setPlatForm(1);
		user.setOpenId("o6_bmasdasdsad6_2sgVt7hMZOPfL");
		user.setNickName("小优");
		user.setSex(0);
		user.setProvince("广东省");
		user.setCity("深圳市");
		user.setCountry("CN");
		user.setHeadImgUrl("http://wx.qlogo.cn/mmopen/g3MonUZtNHkdmzicIlibx6iaFqAc56vxLSUfpb6n5WKSYVY0ChQKkiaJSgQ1dZuTOgvLLrhJbERQQ4eMsv84eavHiaiceqxibJxCfHe/0");
		HttpAction.userLogin(2,"false", user, new ClientCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					// The login result is only the return code; userLogin has stored the token.
					Token = MyApplication.getInstance().getPrivateProperty("user.token");
					Logger.i("return token:" + Token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Login failures and errors are ignored, so Token is left unchanged and later requests
			// still send the old value or null.
			@Override
			public void onFailure(String msg) {
			
			}

			@Override
			public void onError(Exception e) {
			}

		});
	}
	
	/**
	 * Sends device details with a fixed platform and system type, plus the phone's device id from
	 * TelephonyManager. On Android, getDeviceId needs the phone-state permission, and it can
	 * return null on devices without telephony.
	 */
	private void collectMTTest(){
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setPlatForm(1);
		deviceInfo.setSysType(1);
		deviceInfo.setDeviceIp("203.0.113.12");
		final TelephonyManager mTm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String mImei = mTm.getDeviceId();
		deviceInfo.setDeviceImei(mImei);
		// Token comes from a previous authorize. Before that call succeeds, null is sent.
		HttpAction.submitDeviceInfo(Token,deviceInfo,new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	/**
	 * Sends a fixed profile of nickname, age 30 and sex 1 under the current Token.
	 */
	private void updateCustInfoTest(){
		UserInfo userInfo = new UserInfo();
		userInfo.setNickName("小优");
		userInfo.setUserAge(30);
		userInfo.setUserSex(1);
		HttpAction.submitUserInfo(Token, userInfo, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void logoutTest(){
		// Passes the same "false" string argument used at login. Token is not cleared here, so
		// later taps still send the old value.
		HttpAction.userLogOut(Token, "false",new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void queryTodoActiveTest(){
		// Queries activity data for the current Token. The result is discarded by the empty
		// callback.
		HttpAction.QueryActiveInfo(Token, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	/**
	 * Uses the stored user.id property as the activity id, so this helper and finishActiveTest
	 * target the same id. The id is logged before sending.
	 */
	private void editActivePlanTest(){
		String activeId = MyApplication.getInstance().getPrivateProperty("user.id");
		Logger.i("active id:" + activeId);
		HttpAction.editActiveDate(Token, activeId, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void finishActiveTest(){
		// Reads the same user.id property as editActivePlanTest, so finishing applies to whatever
		// id was last stored there.
		String activeId = MyApplication.getInstance().getPrivateProperty("user.id");
		HttpAction.finishActive(Token, activeId, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	/**
	 * The four data queries after this one share the argument pattern Token, 7, a date string and
	 * 2. They pass these values unchanged and differ only in which HttpAction method they call.
	 */
	private void myDataTest(){
		HttpAction.queryUserData(Token, 7, "2015-08-12", 2, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void myData4bmiTest(){
		// Same arguments as myDataTest, sent to the BMI query.
		HttpAction.queryUserBmiData(Token, 7, "2015-08-12", 2, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void myData4bmrTest(){
		// Same arguments as myDataTest, sent to the bmr query.
		HttpAction.queryUserBmrData(Token, 7, "2015-08-12", 2, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void myData4weightTest(){
		// Same arguments as myDataTest, sent to the weight query.
		HttpAction.queryUserWeightData(Token, 7, "2015-08-12", 2, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void myData4waistTest(){
		// Same arguments as myDataTest, sent to the waist query.
		HttpAction.queryUserWaistData(Token, 7, "2015-08-12", 2, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void feedbackTest(){
		// Sends a fixed feedback text under the current Token.
		String feedBack = "据我观察，这是个神级APP";
		HttpAction.submitFeedback(Token, feedBack, new ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}


	@Override
	public void onClick(View v) {
		// Dispatches by view id. Each tap starts one asynchronous request through its helper, and
		// the reply arrives later in that helper's callback rather than here.
		switch (v.getId()) {
		
		case R.id.logout:
			logoutTest();
			break;
			
		case R.id.feedback:
			feedbackTest();
			break;
		case R.id.authorize:
			authorizeTest();
			break;
		case R.id.collectMT:
			collectMTTest();
			break;
		case R.id.updateCustInfo:
			updateCustInfoTest();
			break;
		case R.id.queryTodoActive:
			queryTodoActiveTest();
			break;
		case R.id.editActivePlan:
			editActivePlanTest();
			break;
		case R.id.finishActive:
			finishActiveTest();
			break;
		case R.id.myData:
			myDataTest();
			break;
		case R.id.myData4bmi:
			myData4bmiTest();
			break;	
		case R.id.myData4bmr:
			myData4bmrTest();
			break;
		case R.id.myData4weight:
			myData4weightTest();
			break;
		case R.id.myData4waist:
			myData4waistTest();
			break;
		default:
			break;
		}
	}
}
