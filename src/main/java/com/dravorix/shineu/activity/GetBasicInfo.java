/*
 * Collects a nickname, sex and age, keeps each choice in MyApplication private properties, and
 * submits them with stored WeChat profile fields through HttpAction.userLogin. onCreate restores
 * the saved name, sex and age into the views, and onClick handles the nickname switch, the sex
 * buttons and the next-step button. The age arrows are driven by onTouch, which starts a
 * MinusThread or PlusThread. That thread posts to myHandler every 150 ms while isOnLongClick stays
 * true, and myHandler changes the age text on the main thread. A login return code of 0 opens Main
 * or MainIndex and closes this screen.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dravorix.shineu.bean.UserWeixinInfo;
import com.dravorix.shineu.dialog.CustomProgressDialog;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.StringUtils;

/**
 * @Description Collects the user's nickname, sex and age and logs in to the server.
 */
public class GetBasicInfo extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	private TextView headTitle;
	private ImageView back, switch_background, switch_off, switch_on;
	private FrameLayout nicknameLayout;
	private Button nextStep;
	/**
	 * userAge only caches the last value read from ageTxt; every step re-parses the text first, so
	 * the text is the real source of the age.
	 */
	private int userSex, userAge = 43;
	private LinearLayout sex_male, sex_female;
	private EditText userNameTxt;
	private ImageView age_down, age_up;
	private TextView ageTxt;
	private String nickName, userAgeStr;
	/**
	 * onTouchChange sets isOnLongClick on a press and clears it on release, and the loops of both
	 * step threads read it.
	 */
	private MinusThread minusThread;
	private PlusThread plusThread;
	private boolean isOnLongClick = false;
	private UserWeixinInfo user;
	private CustomProgressDialog loadingPd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo);
		initHead();
		initBtn();
		nickName = MyApplication.getInstance().getPrivateProperty("user.name");
		if (StringUtils.notEmpty(nickName)) {
			userNameTxt.setText(nickName);
		}
		// The stored sex must be a numeric string, since parseInt throws on anything else; 0
		// lights the female button, 1 the male one, and other values leave both backgrounds as the
		// layout sets them.
		userSex = Integer.parseInt(MyApplication.getInstance().getPrivateProperty("user.weixin.sex"));
		if (userSex == 0) {
			sex_male.setBackgroundResource(R.drawable.male_off);
			sex_female.setBackgroundResource(R.drawable.female_on);
		} else if (1 == userSex) {
			sex_male.setBackgroundResource(R.drawable.male_on);
			sex_female.setBackgroundResource(R.drawable.female_off);
		}
		userAgeStr = MyApplication.getInstance().getPrivateProperty("user.age");
		if (StringUtils.notEmpty(userAgeStr)) {
			ageTxt.setText(userAgeStr);
		}
		// user is filled only when the next-step button is pressed.
		user = new UserWeixinInfo();
	}
	
	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.get_basic_info);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initBtn() {
		switch_background = (ImageView) findViewById(R.id.switch_background);
		switch_off = (ImageView) findViewById(R.id.switch_off);
		switch_on = (ImageView) findViewById(R.id.switch_on);
		nicknameLayout = (FrameLayout) findViewById(R.id.nickname_switch);
		nextStep = (Button) findViewById(R.id.basicinfo_next);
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
	}
	
	@Override
	public void onClick(View v) {
		final MyApplication instance = MyApplication.getInstance();
		int id = v.getId();
		
		switch (id) {
			case R.id.nickname_switch:
				final String userNamePer = userNameTxt.getText().toString();// 获取当前用户昵称
				String userName;
				// The switch state is read from switch_off: GONE means the box shows the WeChat
				// nickname and is disabled. Before each swap the current text is saved under the
				// key of the name being left, so toggling back restores it; for example, a typed
				// name is kept in user.name while the WeChat one is shown.
				if (switch_off.getVisibility() == View.GONE) { //关 改变到 开
					instance.setPrivateProperty("user.weixin.nickname", userNamePer);
					userNameTxt.setFocusable(true);
					userNameTxt.setEnabled(true);
					switch_off.setVisibility(View.VISIBLE);
					switch_background.setBackgroundResource(R.drawable.nickname_switch_off);
					userName = instance.getPrivateProperty("user.name");
					userNameTxt.setText(userName);
				} else { //开 改变到 关
					instance.setPrivateProperty("user.name", userNamePer);
					userNameTxt.setFocusable(true);
					userNameTxt.setEnabled(false);
					switch_off.setVisibility(View.GONE);
					switch_background.setBackgroundResource(R.drawable.nickname_switch_on);
					userName = instance.getPrivateProperty("user.weixin.nickname");
					userNameTxt.setText(userName);
				}
				
				// switch_on is flipped on each click, in step with switch_off.
				if (switch_on.getVisibility() == View.GONE) {
					switch_on.setVisibility(View.VISIBLE);
				}
				else {
					switch_on.setVisibility(View.GONE);
				}
				break;
			case R.id.sex_male:
				Logger.i("userSex:" + userSex);
				// A sex button acts only when it is not already selected; it swaps both
				// backgrounds and stores the new code, so a second press on the same button
				// changes nothing.
				if (userSex == 0) {
					sex_male.setBackgroundResource(R.drawable.male_on);
					sex_female.setBackgroundResource(R.drawable.female_off);
					userSex = 1;// 女 0,男 1
					instance.setPrivateProperty("user.weixin.sex", "1");
				}
				break;
			case R.id.sex_female:
				Logger.i("userSex:" + userSex);
				if (1 == userSex) {
					sex_female.setBackgroundResource(R.drawable.female_on);
					sex_male.setBackgroundResource(R.drawable.male_off);
					userSex = 0;
					instance.setPrivateProperty("user.weixin.sex", "0");// 女 0,男 1
				}
				break;
			case R.id.age_down:
				userAge = Integer.parseInt(ageTxt.getText().toString());
				userAge -= 1;
				ageTxt.setText(String.valueOf(userAge));
				break;
			case R.id.age_up:
				userAge = Integer.parseInt(ageTxt.getText().toString());
				userAge += 1;
				ageTxt.setText(String.valueOf(userAge));
				break;
			case R.id.basicinfo_next:
				Logger.d("user nickname:" + userNameTxt.getText());
				final String userNickName = userNameTxt.getText().toString();
				// Submission needs a non-empty nickname; the typed name is saved as user.name,
				// while the request's nickname comes from user.weixin.nickname.
				if (StringUtils.empty(userNickName)) {
					ShowToast.shortToast(getApplicationContext(), "请输入您的昵称，或者选择使用微信昵称");
				} else {
					instance.setPrivateProperty("user.name", userNickName);
					user.setPlatForm(1);
					user.setOpenId(instance.getPrivateProperty("user.weixin.openid"));
					user.setNickName(instance.getPrivateProperty("user.weixin.nickname"));
					// The sex is set on the request only when a stored value exists, and that
					// value must parse as an integer.
					String sex = instance.getPrivateProperty("user.weixin.sex");
					if (StringUtils.notEmpty(sex)) {
						user.setSex(Integer.parseInt(sex));
						instance.setPrivateProperty("user.weixin.sex", sex);
					}
					// The age shown is kept only in the user.age property.
					userAgeStr = ageTxt.getText().toString();
					if (StringUtils.notEmpty(userAgeStr)) {
						userAgeStr = ageTxt.getText().toString(); 
						instance.setPrivateProperty("user.age", userAgeStr);
					}
					// The remaining profile fields are copied from the stored WeChat properties as
					// they are.
					user.setProvince(instance.getPrivateProperty("user.weixin.province"));
					user.setCity(instance.getPrivateProperty("user.weixin.city"));
					user.setCountry(instance.getPrivateProperty("user.weixin.country"));
					user.setHeadImgUrl(instance.getPrivateProperty("user.weixin.headimgurl"));
					// The progress dialog stays up until one of the three callbacks dismisses it.
					loadingPd = CustomProgressDialog.createDialog(this, "正在提交信息，请稍后……");
					loadingPd.show();
					HttpAction.userLogin(2, "false", user, new HttpAction.ClientCallback() {
						
						@Override
						public void onSuccess(Object data) {
							// The callback data is read as an Integer return code, and only 0
							// moves on. Other codes only take the dialog down; HttpAction has
							// shown the server's message.
							final int returnCode = (Integer) data;
							if (returnCode == 0) {
								// On success the stored name and sex are refreshed, and then the
								// read_share1 flag in the Setting preferences picks the next
								// screen: true opens Main, and false or missing opens MainIndex.
								instance.setPrivateProperty("user.name", userNickName);
								instance.setPrivateProperty("user.sex", String.valueOf(userSex));
								Intent intent;
								boolean isread = getSharedPreferences("Setting", MODE_PRIVATE).getBoolean("read_share1", false);// 读取本地是否引导过
								if (isread) {
									intent = new Intent(GetBasicInfo.this, Main.class);
								} else {
									intent = new Intent(GetBasicInfo.this, MainIndex.class);
								}
								// The dialog is dismissed after the next activity starts and
								// before finish, so it does not outlive this window.
								startActivity(intent);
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
							// Failure and error both close the dialog and show a toast, leaving
							// the form as it was so the user can retry.
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							ShowToast.shortToast(GetBasicInfo.this, "登录小优服务器失败!");
						}
						@Override
						public void onError(Exception e) {
							if (loadingPd != null) {
								loadingPd.dismiss();
							}
							ShowToast.shortToast(GetBasicInfo.this, "登录小优服务器出错!");
						}
					});
				}
				break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int id = v.getId();
		switch (id) {
			case R.id.age_down:
				onTouchChange("minus", event.getAction());
				break;
			case R.id.age_up:
				onTouchChange("plus", event.getAction());
				break;

		default:
			break;
		}
		// Returning true consumes the whole gesture, so ACTION_UP and ACTION_CANCEL also reach
		// onTouchChange and stop the stepping.
		return true;
	}
	
	/**
	 * A press starts a worker thread that steps the age until release. Only the flag is cleared on
	 * ACTION_UP or ACTION_CANCEL, and the loop notices it on its next pass.
	 */
	private void onTouchChange(String methodName, int eventAction) {
		if ("minus".equals(methodName)) {
			if (eventAction == MotionEvent.ACTION_DOWN) {
				minusThread = new MinusThread();
				isOnLongClick = true;
				minusThread.start();
			} else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
				if (minusThread != null) {
					isOnLongClick = false;
				}
			}
		} else if ("plus".equals(methodName)) {
			if (eventAction == MotionEvent.ACTION_DOWN) {
				plusThread = new PlusThread();
				isOnLongClick = true;
				plusThread.start();
			} else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
				if (plusThread != null) {
					isOnLongClick = false;
				}
			}
		}
	}

	class MinusThread extends Thread {
		@Override
		public void run() {
			// Each pass sleeps 150 ms, posts message 1 and only then checks the flag again. So a
			// tap released after 100 ms still gives one step, and a 400 ms hold gives three,
			// posted at 150, 300 and 450 ms.
			while (isOnLongClick) {
				try {
					Thread.sleep(150);
					myHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}
	}
	
	class PlusThread extends Thread {
		@Override
		public void run() {
			// Same timing as MinusThread, but it posts message 2, which raises the age by one.
			while (isOnLongClick) {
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
	
	/**
	 * This Handler is created on the main thread with the field initializers, so handleMessage
	 * runs there and the worker threads never touch ageTxt themselves.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Steps stop once the age shown reaches 0 or 120.
				userAge = Integer.parseInt(ageTxt.getText().toString());
				if (userAge != 0) {
					userAge -= 1;
					ageTxt.setText(String.valueOf(userAge));
				}
				break;
			case 2:
				// At 120 the up step is skipped, so the text stays at 120 while the thread keeps
				// posting.
				userAge = Integer.parseInt(ageTxt.getText().toString());
				if (120 != userAge) {
					userAge += 1;
					ageTxt.setText(String.valueOf(userAge));
				}
				break;
			}
		}
	};

}
