/*
 * Explains the daily health plan and lets the user start it. The start button opens
 * CollectBasicData with flag "dailyhealth" without finishing, so Back returns here, while the
 * header back icon opens Main and finishes this screen.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;

/**
 * 日常健康管理说明活动
 */
public class DailyHealthNotice extends BaseActivity implements View.OnClickListener {

	/**
	 * Points at the most recently created instance, set in each onCreate, so other code can reach
	 * this screen.
	 */
	public static DailyHealthNotice dailyHealthNoticeInstance = null;// 日常健康管理说明活动实例
	private TextView headTitle;// 头部标题
	private ImageView back;// 返回按钮
	private Button startDailyManager;// 开始日常健康管理按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_health_notice);
		dailyHealthNoticeInstance = this;
		initHead();
		initBtn();

	}

	/**
	 * 初始化按钮
	 */
	private void initBtn() {
		startDailyManager = (Button) findViewById(R.id.start_daily_manager);
		startDailyManager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_daily_manager:
			Intent intent = new Intent(DailyHealthNotice.this,
					CollectBasicData.class);
			intent.putExtra("flag", "dailyhealth");
			startActivity(intent);
			break;

		}
	}

	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.health_notice_title);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DailyHealthNotice.this, Main.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
