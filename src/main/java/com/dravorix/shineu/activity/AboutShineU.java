/*
 * Shows the about layout under a title bar whose back arrow only closes this screen;
 * BaseActivity's onCreate registers it with ActivityCollector.
 */
package com.dravorix.shineu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;

/**
 * The about page: what the app is, and how to reach its makers.
 */
public class AboutShineU extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_shineu);
		// Runs after setContentView because initHead looks up the title bar views in the layout
		// just inflated.
		initHead();
	}

	@Override
	public void initHead() {
		TextView headTitle = (TextView) findViewById(R.id.app_head_title);
		ImageView back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.aboutshineu);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
