/*
 * Notice screen shown before the activity that starts with flag "qingchang". It offers a rules
 * link that opens Internetvideoactivity and a start button that opens CollectBasicData with that
 * flag. Neither tap finishes this screen, so Back returns to it, while the header back icon just
 * finishes.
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
 * 清肠活动说明页
 * 
 */
public class DetoxifyNotice extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to the newest instance in onCreate, so other code can reach this screen.
	 */
	public static DetoxifyNotice detoxifyNoticeInstance = null;
	private Button StartDetoxify;
	private TextView headTitle;
	private ImageView back;
	private TextView noticerulebtn;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detoxify_notice);
		detoxifyNoticeInstance = this;
		initHead();
		initBtn();
	}

	/**
	 * 初始化头部组件
	 */
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.detoxify_notice_title);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike DailyHealthNotice, back here only finishes and opens no other screen.
				finish();
			}
		});
	}

	private void initBtn() {
		StartDetoxify = (Button) findViewById(R.id.start_detoxify);
		noticerulebtn = (TextView)findViewById(R.id.noticerulebtn);
		StartDetoxify.setOnClickListener(this);
		noticerulebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.noticerulebtn:
			intent = new Intent(this, Internetvideoactivity.class);
			startActivity(intent);
			break;
		case R.id.start_detoxify:
			intent = new Intent(DetoxifyNotice.this, CollectBasicData.class);
			// Both notice screens open the same CollectBasicData screen and differ only in this
			// flag value.
			intent.putExtra("flag", "qingchang");
			startActivity(intent);
			break;
		}
	}
}
