/*
 * Drives the sign-in and basic-information screens with Robolectric, building each next activity
 * by hand from the intent the previous one started. It checks both what the screens show and what
 * ends up in MyApplication's private properties and the Setting preferences. Every test starts
 * from TestSupport.setUp, and steps that wait on a request are awaited with TestSupport.waitFor
 * because their results arrive after the click has returned.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravorix.shineu.activity.AppLoad;
import com.dravorix.shineu.activity.GetBasicInfo;
import com.dravorix.shineu.activity.Main;
import com.dravorix.shineu.activity.MainIndex;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.dialog.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, give the basic information, and reach Main. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** Holds the age button down for about half a second, as a finger would. */
	private static void hold(Activity activity, int buttonId) throws Exception {
		// ACTION_UP ends the hold as a normal release; the age test passes ACTION_CANCEL instead
		// to end it as an interrupted touch.
		TestSupport.hold(activity.findViewById(buttonId), MotionEvent.ACTION_UP);
	}

	private static String age(Activity activity) {
		return ((TextView) activity.findViewById(R.id.age_text)).getText().toString();
	}

	@Test
	public void newUserSignsInGivesBasicInfoAndReachesMain() throws Exception {
		AppLoad appLoad = Robolectric.buildActivity(AppLoad.class).setup().get();
		appLoad.findViewById(R.id.start_use_app).performClick();
		// Robolectric never starts activities on its own, so the intent AppLoad started is taken
		// and built here.
		GetBasicInfo info = Robolectric.buildActivity(GetBasicInfo.class, shadowOf(appLoad).getNextStartedActivity())
				.setup().get();
		EditText name = (EditText) info.findViewById(R.id.user_nickname);
		assertEquals("", name.getText().toString());
		// 43 is the age shown when none has been stored yet.
		assertEquals("43", age(info));

		// The switch fills in the signed-in user's nickname and disables the field so it cannot be
		// edited.
		info.findViewById(R.id.nickname_switch).performClick();
		assertEquals("小优", name.getText().toString());
		assertFalse(name.isEnabled());
		info.findViewById(R.id.sex_female).performClick();
		hold(info, R.id.age_up);
		String shownAge = age(info);
		assertTrue(Integer.parseInt(shownAge) > 43);

		info.findViewById(R.id.basicinfo_next).performClick();
		// The progress dialog must already be up right after the click, before the request
		// answers.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The next activity is started only after the request has answered, so this wait covers
		// the whole round trip.
		TestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(MainIndex.class.getName(), next.getComponent().getClassName());
		// By the time the next screen starts, the progress dialog has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MyApplication app = MyApplication.getInstance();
		String token = app.getPrivateProperty(AppConfig.USER_TOKEN);
		assertTrue(token != null && !token.isEmpty());
		// The token is stored in two places, the private property and the user.token key of the
		// Setting preferences, and both must agree.
		assertEquals(token, app.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("user.token", ""));
		assertEquals("小优", app.getPrivateProperty(AppConfig.USER_NAME));
		// Choosing female is stored as "0".
		assertEquals("0", app.getPrivateProperty(AppConfig.USER_SEX));
		assertEquals(shownAge, app.getPrivateProperty(AppConfig.USER_AGE));

		// MainIndex's content2 entry leads to Main, which is recognised by its header title.
		MainIndex index = Robolectric.buildActivity(MainIndex.class, next).setup().get();
		index.findViewById(R.id.content2).performClick();
		Intent toMain = shadowOf(index).getNextStartedActivity();
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();
		assertEquals("健康管理", ((TextView) main.findViewById(R.id.app_head_title)).getText().toString());

		// The guide has been read: giving the information again leads straight to Main.
		GetBasicInfo again = Robolectric.buildActivity(GetBasicInfo.class).setup().get();
		assertEquals("小优", ((EditText) again.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals(shownAge, age(again));
		again.findViewById(R.id.basicinfo_next).performClick();
		TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyNicknameOnlyAsksForOne() throws Exception {
		// A user id of its own, and no nickname is typed before Next is pressed.
		TestSupport.signIn("oWx-no-name");
		GetBasicInfo info = Robolectric.buildActivity(GetBasicInfo.class).setup().get();
		info.findViewById(R.id.basicinfo_next).performClick();

		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
		assertEquals("请输入您的昵称，或者选择使用微信昵称", toast.getText().toString());
		// Validation fails before any request, so no progress dialog was ever created.
		assertNull(ShadowDialog.getLatestDialog());
		// The sleep and the idle give any delayed work time to run, so the missing activity start
		// below is a real absence and not a race.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertNull(MyApplication.getInstance().getPrivateProperty(AppConfig.USER_NAME));
	}

	@Test
	public void ageButtonsStopAtZeroAnd120FromTheAgeShown() throws Exception {
		TestSupport.signIn("oWx-age");
		MyApplication app = MyApplication.getInstance();
		// GetBasicInfo starts counting from the stored age, so 120 puts it at the upper limit at
		// once.
		app.setPrivateProperty(AppConfig.USER_AGE, "120");
		GetBasicInfo old = Robolectric.buildActivity(GetBasicInfo.class).setup().get();
		hold(old, R.id.age_up);
		assertEquals("120", age(old));
		hold(old, R.id.age_down);
		// Counting down from 120 still works, so the limit blocks upward steps only.
		assertTrue(Integer.parseInt(age(old)) < 120);

		app.setPrivateProperty(AppConfig.USER_AGE, "0");
		GetBasicInfo young = Robolectric.buildActivity(GetBasicInfo.class).setup().get();
		hold(young, R.id.age_down);
		assertEquals("0", age(young));
		// Ending the hold with ACTION_CANCEL must stop the repeating step just as a release does.
		TestSupport.hold(young.findViewById(R.id.age_up), MotionEvent.ACTION_CANCEL);
		String stopped = age(young);
		// Had the repeat kept running, another 400 ms and an idle of the main looper would have
		// changed the age.
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, age(young));
	}

	@Test
	public void refusedLoginTakesTheDialogDown() throws Exception {
		// a user id and sex but no WeChat openid: the server refuses the login
		AppConfig.getAppConfig(MyApplication.getInstance()).set(AppConfig.USER_ID, "oWx-no-openid");
		MyApplication.getInstance().setPrivateProperty(AppConfig.USER_WEIXIN_SEX, "1");
		GetBasicInfo info = Robolectric.buildActivity(GetBasicInfo.class).setup().get();
		((EditText) info.findViewById(R.id.user_nickname)).setText("小优");
		info.findViewById(R.id.basicinfo_next).performClick();
		// The dialog closing is the sign that the refused login has been handled.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
		// The toast joins a fixed prefix with the error text the server sent back.
		assertEquals("微信登陆失败:openInfo has no openid", toast.getText().toString());
		// A refused login starts no next screen.
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
