/*
 * Lets the user edit their nickname, sex and age and submit them to the server through HttpAction.
 * onCreate fills the widgets from MyApplication private properties. Clicks switch between the
 * user's own nickname and the WeChat nickname, and pick a sex. Holding an age arrow starts a
 * background thread that posts a step to myHandler every 150 ms until the release clears
 * isOnLongClick. Submitting filters emoji from the nickname, sends a UserInfo, and on return code
 * 0 writes the values back to the properties and closes the screen.
 */
package com.dravorix.shineu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.UserInfo;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.EmojiFilter;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.StringUtils;

public class UpdateCustInfo extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	//head
	private TextView headTitle;	
	private ImageView back;
	private CustomProgressDialog loadingPd;
	private String token;
	private int userSex;
	/**
	 * The start value 43 is overwritten from the shown age text before every change, so the text
	 * in ageTxt is what actually counts.
	 */
	private int userAge = 43;
	private UserInfo userInfo;
	EmojiFilter emojiFilter;
	private String userAgeStr;
	private String nickName;
	MyApplication instance;
	private LinearLayout sex_female;
	private LinearLayout sex_male ;
	private ImageView age_down;
	private ImageView age_up;
	private TextView ageTxt;
	private ImageView switch_off;//微信关闭标志
	private ImageView switch_on;//微信开启标志
	private ImageView switch_background;//背景
	private FrameLayout nicknameLayout;//微信昵称布局
	private Button nextStep;//提交
	private EditText userNameTxt;//昵称
	/**
	 * The main thread sets this on press and clears it on release, while MinusThread and
	 * PlusThread read it to decide whether to keep posting steps.
	 */
	private boolean isOnLongClick = false;//是否长按
	private MinusThread minusThread;//减线程
	private PlusThread plusThread;//加线程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo);
		//获取头布局
		initHead();
		//初始化控件
		initBtn();
		//初始化数据
		instance = MyApplication.getInstance();
		// The token is kept here and passed to HttpAction.submitUserInfo on submit.
		token = instance.getPrivateProperty("user.token");
		nickName = instance.getPrivateProperty("user.name"); //用户昵称
		if(StringUtils.notEmpty(nickName)){
			userNameTxt.setText(nickName);
		}
		// "user.sex" must hold an integer string, because Integer.parseInt throws
		// NumberFormatException on null or non-numeric text. Values other than 0 and 1 leave both
		// sex backgrounds as the layout set them.
		userSex = Integer.parseInt(instance.getPrivateProperty("user.sex"));//用户性别
		if(userSex == 0){//女
			sex_male.setBackgroundResource(R.drawable.male_off);
			sex_female.setBackgroundResource(R.drawable.female_on);
		}else if(1 == userSex){//男
			sex_male.setBackgroundResource(R.drawable.male_on);
			sex_female.setBackgroundResource(R.drawable.female_off);
		}
		userAgeStr = instance.getPrivateProperty("user.age");//用户年龄
		// If no age is stored, ageTxt keeps the layout's text, and every later age step parses
		// that text as an integer.
		if(StringUtils.notEmpty(userAgeStr)){
			ageTxt.setText(userAgeStr);
		}
		// A single UserInfo is reused and overwritten on each submit.
		userInfo = new UserInfo();
		emojiFilter = new EmojiFilter();
	}

	
	@Override
	public void initHead() {		
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText("个人信息");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateCustInfo.this.finish();
			}
		});
	}
	/**
	 * 初始化按钮.
	 */
	private void initBtn(){
		switch_background=(ImageView) findViewById(R.id.switch_background);
		switch_off=(ImageView) findViewById(R.id.switch_off);
		switch_on=(ImageView) findViewById(R.id.switch_on); 
		 nicknameLayout=(FrameLayout) findViewById(R.id.nickname_switch);
		nextStep = (Button) findViewById(R.id.basicinfo_next);
		nextStep.setText("提交");
		sex_male = (LinearLayout) findViewById(R.id.sex_male);
		sex_female = (LinearLayout) findViewById(R.id.sex_female);
		 age_down = (ImageView) findViewById(R.id.age_down);
		 age_up = (ImageView) findViewById(R.id.age_up);
		 ageTxt = (TextView) findViewById(R.id.age_text);
		 userNameTxt = (EditText) findViewById(R.id.user_nickname);
		 nicknameLayout.setOnClickListener(this);
	  	 nextStep.setOnClickListener(this);
		 sex_male.setOnClickListener(this);
		 sex_female.setOnClickListener(this);
		 age_down.setOnTouchListener(this);
		 age_up.setOnTouchListener(this);
		 userNameTxt.addTextChangedListener(watcher);
	}


	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * 按钮点击事件.
	 */
	@Override
	public void onClick(View v) {
		MyApplication instance=MyApplication.getInstance();
		switch (v.getId()) {
		/**
		 * 微信按钮点击事件.
		 */
		 case R.id.nickname_switch:
			// The current text, with emoji removed, is what gets saved for the state being left.
			String userNamePer = EmojiFilter.emojiFilter(userNameTxt
									.getText().toString());
			String userName;
			// switch_off being GONE means the WeChat nickname is showing. Each toggle keeps the
			// current text for the state being left, then loads the text for the new state. The
			// own nickname is kept in nickName and stored only when the server accepts it.
			if (switch_off.getVisibility() == View.GONE) {
				// 关闭状态 存储关闭状态的昵称
				instance.setPrivateProperty("user.weixin.nickname",
						userNamePer);
				userNameTxt.setFocusable(true);
				userNameTxt.setEnabled(true);
				switch_off.setVisibility(View.VISIBLE);
				switch_background
						.setBackgroundResource(R.drawable.nickname_switch_off);
				userName = nickName;
				userNameTxt.setText(userName);
			} else {
				// 打开状态,存储打开状态的昵称
				nickName = userNamePer;
				userNameTxt.setFocusable(true);
				// In the WeChat state the field is disabled, so the loaded WeChat nickname cannot
				// be edited.
				userNameTxt.setEnabled(false);
				switch_off.setVisibility(View.GONE);
				switch_background
						.setBackgroundResource(R.drawable.nickname_switch_on);
				userName = instance
						.getPrivateProperty("user.weixin.nickname");
				userNameTxt.setText(userName);
			}
			// switch_on flips on every click, so it stays the opposite of switch_off only if the
			// layout starts them opposite.
			if (switch_on.getVisibility() == View.GONE) {
				switch_on.setVisibility(View.VISIBLE);
			} else {
				switch_on.setVisibility(View.GONE);
			}
			break;
			/**
			 * 性别选择男.
			 */
		case R.id.sex_male:
			Logger.i("userSex:"+userSex);
			// This only acts when the current value is 0, so tapping male again changes nothing.
			if(userSex == 0){
				sex_male.setBackgroundResource(R.drawable.male_on);
				sex_female.setBackgroundResource(R.drawable.female_off);
				userSex = 1;
			}
			break;
			/**
			 * 性别选择女.
			 */
		case R.id.sex_female:
			Logger.i("userSex:"+userSex);
			// This only acts when the current value is 1, so tapping female again changes nothing.
			if(1 == userSex){
				
				sex_female.setBackgroundResource(R.drawable.female_on);
				sex_male.setBackgroundResource(R.drawable.male_off);
				userSex = 0;
			}
			break;
			/**
			 * 年龄下调.
			 */
		case R.id.age_down:
			// A single step here has no 0 to 120 limit, unlike the steps applied by myHandler.
			userAge = Integer.parseInt(ageTxt.getText().toString());
			userAge--;
			ageTxt.setText(String.valueOf(userAge));
			break;
			/**
			 * 年龄上调.
			 */
		case R.id.age_up:
			userAge = Integer.parseInt(ageTxt.getText().toString());
			userAge++;
			ageTxt.setText(String.valueOf(userAge));
			break;
			/**
			 * 提交事件.
			 */
		case R.id.basicinfo_next:
			Logger.d("user nickname:" + userNameTxt.getText());
			// The submitted nickname is whatever the field shows, own or WeChat, whichever switch
			// state is active.
			nickName = userNameTxt.getText().toString();
			nickName = EmojiFilter.emojiFilter(nickName);
			// An empty nickname after emoji filtering shows a toast instead of sending anything.
			if(!nickName.equals("") && nickName != null){
				userAgeStr = ageTxt.getText().toString();
				userInfo.setNickName(nickName);
				userInfo.setUserSex(userSex);
				// The age text must parse as an integer; a NumberFormatException here would stop
				// the submit before the dialog is shown.
				userInfo.setUserAge(Integer.parseInt(userAgeStr));
				loadingPd = CustomProgressDialog.createDialog(this,
						"正在提交信息，请稍后……");
				loadingPd.show();
				HttpAction.submitUserInfo(token,userInfo,new HttpAction.ClientCallback() {
					
					@Override
					public void onSuccess(Object data) {
						// Only return code 0 saves the values and closes the screen. Other codes
						// only take the dialog down; HttpAction has shown the server's message.
						int returnCode = ((Integer)data);
						if(returnCode == 0){
							// The callback reads the fields as they are when the response arrives,
							// not copies taken at submit time.
							instance.setPrivateProperty("user.name",nickName);
							instance.setPrivateProperty("user.sex", String.valueOf(userSex));
							instance.setPrivateProperty("user.age", userAgeStr);
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							finish();
						} else if (loadingPd != null) {
							loadingPd.dismiss();
						}
					}
					
					@Override
					public void onFailure(String message) {
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(UpdateCustInfo.this, "登录小优服务器失败!");
					}
					
					@Override
					public void onError(Exception e) {
						if (loadingPd != null) {
							loadingPd.dismiss();
						}
						ShowToast.shortToast(UpdateCustInfo.this, "登录小优服务器出错!");
					}
				});
			}else{
				ShowToast.shortToast(getApplicationContext(), "请输入您的昵称，或者选择使用微信昵称");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread and applies the steps posted by the long-press threads: what 1
	 * lowers the age and what 2 raises it. The shown age is read before the check, so the age
	 * stops at 0 and 120. For example, 119 becomes 120, and a further 2 does nothing.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				userAge = Integer.parseInt(ageTxt.getText().toString());
				if(userAge != 0){
					userAge--;
					ageTxt.setText(String.valueOf(userAge));
				}
				break;
			case 2:
				userAge = Integer.parseInt(ageTxt.getText().toString());
				if(120 != userAge){
					userAge++;
					ageTxt.setText(String.valueOf(userAge));
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes the touch, so the arrow keeps receiving the gesture, including
		// the ACTION_UP or ACTION_CANCEL that stops the thread.
		switch (view.getId()) {
		case R.id.age_down:
			 onTouchChange("minus", event.getAction());
			break;
		case R.id.age_up:
			 onTouchChange("plus", event.getAction());
		break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * ACTION_DOWN creates and starts a new thread and sets the flag. ACTION_UP or ACTION_CANCEL
	 * clears the flag, and the running thread ends at its next loop check.
	 */
	private void onTouchChange(String methodName, int eventAction){
		if("minus".equals(methodName)){
			if(eventAction == MotionEvent.ACTION_DOWN){
				minusThread = new MinusThread();
				isOnLongClick = true;
				minusThread.start();
			}else if(eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL){
				if(minusThread != null){
					isOnLongClick = false;
				}
			}
		}else if("plus".equals(methodName)){
			if(eventAction == MotionEvent.ACTION_DOWN){
				plusThread = new PlusThread();
				isOnLongClick = true;
				plusThread.start();
			}else if(eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL){
				if(plusThread != null){
					isOnLongClick = false;
				}
			}
		}
	}
	
	/**
	 * Each pass checks the flag, sleeps 150 ms, then posts what 1 without checking again, so even
	 * a short tap gives one step. Holding for about 600 ms gives about four steps.
	 */
	class MinusThread extends Thread{
		@Override
		public void run() {
			while(isOnLongClick){
				try {
					// An interrupt is only printed; the loop continues for as long as the flag
					// stays true.
					Thread.sleep(150);
					myHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			super.run();
			}
		}
	}
	
	/**
	 * Works like MinusThread, but posts what 2 so that myHandler raises the age.
	 */
	class PlusThread extends Thread{
		@Override
		public void run() {
			while(isOnLongClick){
				try {
					Thread.sleep(150);
					myHandler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			super.run();
			}
		}
	}
	
}
