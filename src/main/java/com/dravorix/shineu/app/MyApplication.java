/*
 * Stores itself in a static field at creation, so static helpers can reach the context, display
 * metrics and AppConfig from anywhere. Private properties are read and written through AppConfig's
 * private methods. Every static helper needs onCreate to have run first.
 */
package com.dravorix.shineu.app;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the app-wide context, the screen size and the signed-in user's private
 * properties (AppConfig's per-user file, which needs the global AppConfig.USER_ID).
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Calls AppConfig.getAppConfig with the application at start-up, before any screen runs.
		AppConfig.getAppConfig(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static int getScreenWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return instance.getResources().getDisplayMetrics().heightPixels;
	}

	public String getPrivateProperty(String key) {
		return AppConfig.getAppConfig(this).privateGet(key);
	}

	public void setPrivateProperty(String key, String value) {
		AppConfig.getAppConfig(this).privateSet(key, value);
	}
}
