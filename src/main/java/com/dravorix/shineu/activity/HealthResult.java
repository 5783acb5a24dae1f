/*
 * Displays a BMI value and a bmr value passed in by the launching Intent, each next to a rating
 * label looked up in a fixed table. onCreate binds the views first, then reads the extras, then
 * fills the four text views, so getIntentData must run before the setText calls. Both buttons
 * reopen Main and finish this screen; only one adds a marker extra.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.R;

public class HealthResult extends BaseActivity implements OnClickListener {

	private double bmi;
	private double bmr;
	private int bmirate;
	private int bmrrate;

	/**
	 * Indexed directly by bmrrate, so the valid values are 0 to 2.
	 */
	private final String[] bmrratetag = { "偏高 ", "正常", "偏低" };
	/**
	 * Indexed by bmirate - 1, so bmirate is one-based: 1 picks the first label and 5 picks the
	 * last.
	 */
	private final String[] bmiratetag = { "过轻", "正常", "过重", "肥胖", "过度肥胖" };

	private TextView userBmiData;
	private TextView userBmiResult;
	private TextView userMetabolizeData;
	private TextView userMetabolizeResult;

	private Button checkMyData;
	private TextView returnFirstPage;

	private TextView headTitle; // 标题
	private ImageView back; // 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_result);
		initHead();
		initContent();
		initBtn();
		getIntentData();
		// Double.toString prints the value unrounded; for example 22.5 shows as "22.5".
		userBmiData.setText(Double.toString(bmi));
		// Precondition: the launching Intent carries bmirate between 1 and 5. For example, bmirate
		// 3 reads bmiratetag[2].
		userBmiResult.setText(bmiratetag[bmirate - 1]);
		userMetabolizeData.setText(Double.toString(bmr));
		userMetabolizeResult.setText(bmrratetag[bmrrate]);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		bmi = intent.getDoubleExtra("bmi", 0);
		bmirate = intent.getIntExtra("bmirate", 0);
		bmr = intent.getDoubleExtra("bmr", 0);
		bmrrate = intent.getIntExtra("bmrrate", 0);
	}

	private void initContent() {
		userBmiData = (TextView) findViewById(R.id.user_bmi_data);
		userBmiResult = (TextView) findViewById(R.id.user_bmi_result);
		userMetabolizeData = (TextView) findViewById(R.id.user_metabolize_data);
		userMetabolizeResult = (TextView) findViewById(R.id.user_metabolize_result);
	}

	private void initBtn() {
		checkMyData = (Button) findViewById(R.id.check_my_data);
		returnFirstPage = (TextView) findViewById(R.id.return_firstpage);
		checkMyData.setOnClickListener(this);
		returnFirstPage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.check_my_data:
			intent = new Intent(HealthResult.this, Main.class);
			// Only this button adds isFromHealthResult; return_firstpage opens Main without it.
			intent.putExtra("isFromHealthResult", true);
			startActivity(intent);
			// Finishing removes this result screen from the back stack, so pressing back from Main
			// does not come back here.
			finish();
			break;
		case R.id.return_firstpage:
			intent = new Intent(HealthResult.this, Main.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.health_result_title);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
