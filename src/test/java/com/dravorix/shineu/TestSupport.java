package com.dravorix.shineu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.UserWeixinInfo;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.stubs.Backend;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Shared test set-up: one backend replacement for the whole run, a fresh AppConfig for each test's
 * application, and a bounded wait for answers that loopj posts to the main looper.
 */
public final class TestSupport {
	private static Backend backend;

	/** Starts the backend once, points the app at it and forgets the previous test's AppConfig. */
	public static Backend setUp() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
		}
		System.setProperty("shineu.server", backend.baseUrl());
		Field field = AppConfig.class.getDeclaredField("appConfig");
		field.setAccessible(true);
		field.set(null, null);
		AppConfig.getAppConfig(org.robolectric.RuntimeEnvironment.getApplication());
		return backend;
	}

	/**
	 * A signed-in user as AppLoad and GetBasicInfo leave one: the global user id, the WeChat
	 * profile, islogin "1" and a token from the backend in both places. Returns the token.
	 */
	public static String signIn(String openid) throws Exception {
		MyApplication app = MyApplication.getInstance();
		AppConfig.getAppConfig(app).set(AppConfig.USER_ID, openid);
		app.setPrivateProperty(AppConfig.USER_WEIXIN_OPENID, openid);
		app.setPrivateProperty(AppConfig.USER_WEIXIN_NICKNAME, "测试用户");
		app.setPrivateProperty(AppConfig.USER_WEIXIN_SEX, "1");
		app.setPrivateProperty(AppConfig.ISLOGIN, "1");
		UserWeixinInfo user = new UserWeixinInfo();
		user.setPlatForm(1);
		user.setOpenId(openid);
		user.setNickName("测试用户");
		user.setSex(1);
		call(c -> HttpAction.userLogin(2, "false", user, c));
		return app.getPrivateProperty(AppConfig.USER_TOKEN);
	}

	/** Runs one HttpAction call and returns what it hands to its callback. */
	public static Object call(Consumer<HttpAction.ClientCallback> action) throws Exception {
		final Object[] out = new Object[1];
		action.accept(new HttpAction.ClientCallback() {
			public void onSuccess(Object data) {
				out[0] = data;
			}

			public void onFailure(String error) {
				out[0] = error;
			}

			public void onError(Exception e) {
				out[0] = e;
			}
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}

	/** Holds a button down for about half a second, as a finger would, ended by the given action. */
	public static void hold(View button, int end) throws Exception {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(500);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, end, 0, 0, 0));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}
}
