/*
 * Decides where a launch goes. When the private properties hold ISLOGIN "1" and a non-empty token,
 * it starts Main and closes at once. Otherwise it shows the start button, and a tap runs signIn.
 * signIn takes the WeChat profile, sets the global USER_ID, stores the profile fields, marks
 * ISLOGIN and moves on to GetBasicInfo.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.stubs.WeixinSignIn;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.StringUtils;

import org.json.JSONObject;

/**
 * The launcher. A signed-in user goes straight on to Main; anyone else signs in with WeChat here
 * and then gives the basic information.
 */
public class AppLoad extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication instance = MyApplication.getInstance();
		// Both checks must pass; ISLOGIN without a stored token leads back to sign-in, and
		// "1".equals also copes with a missing value.
		if ("1".equals(instance.getPrivateProperty(AppConfig.ISLOGIN))
				&& StringUtils.notEmpty(instance.getPrivateProperty(AppConfig.USER_TOKEN))) {
			startActivity(new Intent(this, Main.class));
			finish();
			// Returning before setContentView means a signed-in user never sees this layout.
			return;
		}
		setContentView(R.layout.app_load);
		findViewById(R.id.start_use_app).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	/**
	 * Takes the WeChat profile, makes its openid the global user id and keeps the profile in that
	 * user's private properties.
	 */
	private void signIn() {
		JSONObject profile;
		try {
			profile = WeixinSignIn.signIn();
		} catch (Exception e) {
			Logger.e("微信登录失败:" + e.getMessage());
			ShowToast.shortToast(this, "微信登录失败");
			return;
		}
		// USER_ID is set first because the private properties below go to the file of the user it
		// names; a missing openid gives an empty string.
		AppConfig.getAppConfig(this).set(AppConfig.USER_ID, profile.optString("openid"));
		MyApplication instance = MyApplication.getInstance();
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_OPENID, profile.optString("openid"));
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_NICKNAME, profile.optString("nickname"));
		// Sex is stored as text; optInt gives 0 when the field is missing.
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_SEX, String.valueOf(profile.optInt("sex")));
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_PROVINCE, profile.optString("province"));
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_CITY, profile.optString("city"));
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_COUNTRY, profile.optString("country"));
		instance.setPrivateProperty(AppConfig.USER_WEIXIN_HEADIMGURL, profile.optString("headimgurl"));
		// No token is stored here, so the next launch still signs in until something else saves
		// USER_TOKEN.
		instance.setPrivateProperty(AppConfig.ISLOGIN, "1");
		startActivity(new Intent(this, GetBasicInfo.class));
		// Finishing means back from GetBasicInfo does not return to the sign-in screen.
		finish();
	}
}
