/*
 * A settings screen with buttons for editing personal info, checking for an app update and
 * toggling push notifications. The toggle is two image pairs, on and off, and its state is read
 * from whether switch_off is visible. Each flip swaps the visibility of both pairs and stores "0"
 * or "1" under AppConfig.pushSwitchFlag through MyApplication. The starting look comes from the
 * layout, as the stored flag is not read here.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.tools.UpdateManager;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends BaseActivity {
	private ImageView back;
	private Button personCenter;
	private Button update;
	private TextView headTitle;
	private FrameLayout swithly;
	private ImageView switch_on;
	private ImageView switch_off;
	private ImageView switch_on_background;
	private ImageView switch_off_background;
	private MyApplication instance;

	/**
	 * A single listener for every clickable view, switching on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personcenter:
				intent = new Intent(SettingActivity.this, UpdateCustInfo.class);
				startActivity(intent);
				break;
			case R.id.app_head_back:
				finish();
				break;
			case R.id.checkVersion:
				// A new UpdateManager is made on each click.
				UpdateManager manager = new UpdateManager(SettingActivity.this);
				manager.checkUpdate();
				break;
			// No break here: a click on the frame makes it focusable, then falls through to the
			// same toggle as a click on either image.
			case R.id.pushswitch:
				swithly.setFocusable(true);// 设置获取焦点
			case R.id.switch_off:
			case R.id.switch_on:
				// A hidden off image means the switch is on, so this branch turns it off and
				// stores "0"; the else branch turns it on and stores "1".
				if (switch_off.getVisibility() == View.GONE) {
					switch_on.setVisibility(View.GONE);
					switch_off.setVisibility(View.VISIBLE);
					switch_on_background.setVisibility(View.GONE);
					switch_off_background.setVisibility(View.VISIBLE);
					instance.setPrivateProperty(AppConfig.pushSwitchFlag, "0");
				} else {
					switch_on.setVisibility(View.VISIBLE);
					switch_off.setVisibility(View.GONE);
					switch_on_background.setVisibility(View.VISIBLE);
					switch_off_background.setVisibility(View.GONE);
					instance.setPrivateProperty(AppConfig.pushSwitchFlag, "1");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingpage);
		personCenter = (Button) findViewById(R.id.personcenter);
		update = (Button) findViewById(R.id.checkVersion);
		back = (ImageView) findViewById(R.id.app_head_back);
		swithly = (FrameLayout) findViewById(R.id.pushswitch);
		switch_on = (ImageView) findViewById(R.id.switch_on);
		switch_off = (ImageView) findViewById(R.id.switch_off);
		switch_on_background = (ImageView) findViewById(R.id.switch_on_background);
		switch_off_background = (ImageView) findViewById(R.id.switch_off_background);

		personCenter.setOnClickListener(listener);
		back.setOnClickListener(listener);
		update.setOnClickListener(listener);
		swithly.setOnClickListener(listener);
		switch_on.setOnClickListener(listener);
		switch_off.setOnClickListener(listener);

		headTitle = (TextView) findViewById(R.id.app_head_title);
		headTitle.setText("设置");
		// Set after the listeners are registered, but clicks only arrive after onCreate returns,
		// so the toggle always finds it set.
		instance = MyApplication.getInstance();
	}

	/**
	 * 跳转到指定页面
	 */
	private void redirectTo(Context packageContext, Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}

}
