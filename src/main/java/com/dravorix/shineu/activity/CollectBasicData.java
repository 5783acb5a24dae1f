/*
 * Writes starting numbers into three text views and hangs a ruler under each; the rulers then keep
 * those texts up to date. Next parses the numbers back out of the texts and starts HealthCalendar
 * with them, the chosen length and the flag this screen was started with. This screen is not
 * finished on Next. The static instance lets later screens close it, and onDestroy clears that
 * field only while it still points here, so a newer instance is not lost.
 */
package com.dravorix.shineu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.StaffView;

/**
 * @Description Collects the user's height, weight and waist on rulers and the length of the
 *              programme, then opens HealthCalendar to pick the start day.
 */
public class CollectBasicData extends BaseActivity implements View.OnClickListener {
	/**
	 * The latest instance, so that StartDetoxify and Startdailyhealth can close it once the
	 * programme is created.
	 */
	public static CollectBasicData collectBasicDataInstance = null;
	/**
	 * Starting values on the rulers.
	 */
	private static final float INIT_HEIGHT = 165f, INIT_WEIGHT = 60f, INIT_WAIST = 80f;
	/**
	 * Programme lengths in days offered by the three radios, in their order. Programmes last up
	 * to 7 days: one menu file per day in assets/data.
	 */
	private static final int[] PERIOD_DAYS = { 3, 5, 7 };
	private TextView headTitle;
	private ImageView back;
	private TextView userHeightTxt, userWeightTxt, userWaistTxt;
	private LinearLayout userHeightRule, userWeightRule, userWaistRule;
	private RadioButton[] periodRadios;
	private Button nextBtn;
	/**
	 * "qingchang" or "dailyhealth", passed on to HealthCalendar, which picks the next screen by it.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_basic_data);
		collectBasicDataInstance = this;
		// The flag may be null when the caller gave none; it is passed on unchanged.
		flag = getIntent().getStringExtra("flag");
		Logger.i("CollectBasicData flag:" + flag);

		initHead();
		initRules();
		initBtn();
	}

	@Override
	public void initHead() {
		headTitle = (TextView) findViewById(R.id.app_head_title);
		back = (ImageView) findViewById(R.id.app_head_back);
		headTitle.setText(R.string.active_data_collect);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Puts a ruler into each container. As elsewhere, a ruler gets the starting value plus
	 * interdistant (ten intervals), and the value under its line is written to its text view.
	 */
	private void initRules() {
		userHeightTxt = (TextView) findViewById(R.id.userHeightTxt);
		userWeightTxt = (TextView) findViewById(R.id.userWeightTxt);
		userWaistTxt = (TextView) findViewById(R.id.userWaistTxt);
		userHeightRule = (LinearLayout) findViewById(R.id.userHeightRule);
		userWeightRule = (LinearLayout) findViewById(R.id.userWeightRule);
		userWaistRule = (LinearLayout) findViewById(R.id.userWaistRule);

		// Height moves in whole centimetres, so ten intervals are 10.
		userHeightTxt.setText(Float.toString(INIT_HEIGHT));
		userHeightRule.addView(new StaffView(this, 10 + INIT_HEIGHT, 1f, "cm", userHeightTxt, 10, 100, 230));
		// Weight moves in tenths of a kilogram, so ten intervals make 1 and the ruler gets 61 for
		// the starting 60.
		userWeightTxt.setText(Float.toString(INIT_WEIGHT));
		userWeightRule.addView(new StaffView(this, 1 + INIT_WEIGHT, 0.1f, "kg", userWeightTxt, 1, 10, 200));
		// Waist also moves in tenths, so the ruler gets 81 for the starting 80.
		userWaistTxt.setText(Float.toString(INIT_WAIST));
		userWaistRule.addView(new StaffView(this, 1 + INIT_WAIST, 0.1f, "cm", userWaistTxt, 1, 30, 300));
	}

	private void initBtn() {
		periodRadios = new RadioButton[] { (RadioButton) findViewById(R.id.active_period_1),
				(RadioButton) findViewById(R.id.active_period_2), (RadioButton) findViewById(R.id.active_period_3) };
		nextBtn = (Button) findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			Intent intent = new Intent(this, HealthCalendar.class);
			// Values come back from the texts, so "165.0" gives 165.0; text that is not a number
			// throws NumberFormatException.
			intent.putExtra("height", readValue(userHeightTxt));
			intent.putExtra("weight", readValue(userWeightTxt));
			intent.putExtra("waist", readValue(userWaistTxt));
			intent.putExtra("activeDays", getActiveDays());
			intent.putExtra("flag", flag);
			// This screen stays open, so back returns here; StartDetoxify or Startdailyhealth
			// close it through collectBasicDataInstance.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The number a ruler wrote to its text view.
	 */
	private double readValue(TextView textView) {
		return Double.parseDouble(textView.getText().toString());
	}

	/**
	 * The days of the checked radio; the layout checks the first one to begin with.
	 */
	private int getActiveDays() {
		// Radio order matches PERIOD_DAYS, so a checked second radio gives 5 days.
		for (int i = 0; i < periodRadios.length; i++) {
			if (periodRadios[i].isChecked()) {
				return PERIOD_DAYS[i];
			}
		}
		// With no radio checked, the length falls back to 3 days.
		return PERIOD_DAYS[0];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may have replaced the field already; clearing it here only when it
		// matches keeps that newer one reachable.
		if (collectBasicDataInstance == this) {
			collectBasicDataInstance = null;
		}
	}
}
