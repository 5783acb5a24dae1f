/*
 * Shows the feedback screen: onCreate inflates the layout, sets the header title and makes the
 * header back icon close the activity.
 */
package com.dravorix.shineu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;

/**
 * @Description 提交反馈信息
 */
public class FeedBackSubmit extends BaseActivity {
	
	private ImageView back;
	private TextView headTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbacksubmit);
		headTitle = (TextView) findViewById(R.id.app_head_title);
		headTitle.setText("软件反馈");
		back = (ImageView) findViewById(R.id.app_head_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Starts the given activity class from packageContext and then finishes this one, so Back does
	 * not return to the feedback screen.
	 */
	private void redirectTo(Context packageContext, Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
		finish();
	}
}
