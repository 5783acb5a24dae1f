/*
 * Registers each screen with ActivityCollector for its lifetime and gives an empty initHead hook
 * for screens with a title bar.
 */
package com.dravorix.shineu.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each one is kept in ActivityCollector while it lives.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding here and removing in onDestroy keep ActivityCollector.finishAll limited to
		// screens still alive.
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * Sets up the title bar; screens with one override it.
	 */
	public void initHead() {
	}
}
