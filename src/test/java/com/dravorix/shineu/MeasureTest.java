/*
 * Runs the measurement screens against the backend replacement and checks the numbers they send
 * and show. programme creates a seven-day programme on the server and writes the "Setting" keys
 * the screens read. open starts a screen with a programme flag and a measurement date, drag moves
 * a ruler view with touch events, and next waits for the screen started once the server answers.
 * Result screens are then built from those intents or from stored state, and their texts or chart
 * data are compared with values worked out from the class comment's formulas.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravorix.shineu.activity.CompleteActive;
import com.dravorix.shineu.activity.HealthResult;
import com.dravorix.shineu.activity.Main;
import com.dravorix.shineu.activity.MyDataResultAty;
import com.dravorix.shineu.activity.caculqingchangresActivity;
import com.dravorix.shineu.activity.physicalindextestActivity;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.ActiveInfo;
import com.dravorix.shineu.bean.HealthIndex;
import com.dravorix.shineu.bean.MydataItem;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.HistogramView;
import com.dravorix.shineu.tools.StaffView;
import com.dravorix.shineu.tools.doubleStaffView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Measurement days, their result screen and the end of a programme, against the backend
 * replacement. Every programme: height 170 cm, baseline 82 kg and 65.5 cm, seven days from today;
 * the server's BMI is weight / 1.7², its BMR 10 weight + 6.25 height - 5 age + 5 (male, age 30).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	/**
	 * end is six days after start and both days count, so the programme covers seven dates,
	 * matching setActiveDays(7) and the seven chart entries.
	 */
	private final LocalDate start = LocalDate.now(), end = start.plusDays(6);

	/**
	 * Only resets through TestSupport; tests that need a user sign in themselves, each under its
	 * own openid.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void detoxMeasureDayThenLastDayEndsOnCompleteActive() throws Exception {
		programme("measure-detox", 2, "qingchang", "qingchanglist");
		// These stored values seed the form: the screen first shows them as text, and the rulers
		// start from them.
		prefs().edit().putString("weight", "78.0").putString("waistcm", "63.0").putString("waistin", "25.0").commit();

		physicalindextestActivity test = open(physicalindextestActivity.class, "qingchang", start);
		assertEquals("78.0", text(test, R.id.collectbasicdatatizhong));
		assertEquals("63.0", text(test, R.id.collectbasicdatayaowei));
		assertEquals("25.0", text(test, R.id.waistinch));
		assertTrue(ruler(test, R.id.staff_linear1) instanceof StaffView);
		assertTrue(ruler(test, R.id.staff_linear2) instanceof doubleStaffView);
		// Each info button opens its own PopupWindow; both stay open until the back key closes
		// them together.
		test.findViewById(R.id.psytstbmi).performClick();
		PopupWindow bmi = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(test.getString(R.string.psytstbmicontext), ((TextView) bmi.getContentView()).getText().toString());
		test.findViewById(R.id.psytstdaixielv).performClick();
		PopupWindow bmr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(test.getString(R.string.psytstdaixielvcontext), ((TextView) bmr.getContentView()).getText().toString());
		assertTrue(bmi.isShowing() && bmr.isShowing());
		test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(bmi.isShowing() || bmr.isShowing());

		// 78.0 less two 0.1 kg steps gives 77.8, the value later read back from the text field and
		// from the preferences.
		drag(ruler(test, R.id.staff_linear1), 2); // two steps down: 77.8 kg
		doubleStaffView waist = (doubleStaffView) ruler(test, R.id.staff_linear2);
		draw(waist);
		drag(waist, 1); // one step down from 64.0, the ruler's value for 63.0 cm
		draw(waist);
		draw(waist); // a redraw without a move keeps the value
		assertEquals(63.9f, waist.getResult(), 0.001f);
		assertEquals("77.8", text(test, R.id.collectbasicdatatizhong));
		// The calculation answers asynchronously, so next polls until HealthResult has been
		// started.
		test.findViewById(R.id.caculbtn).performClick();
		Intent result = next(test);
		assertEquals(HealthResult.class.getName(), result.getComponent().getClassName());
		assertEquals("77.8", prefs().getString("weight", ""));
		HealthResult shown = Robolectric.buildActivity(HealthResult.class, result).setup().get();
		assertEquals("26.9", text(shown, R.id.user_bmi_data)); // 77.8 / 2.89
		assertEquals("过重", text(shown, R.id.user_bmi_result));
		// 10 × 77.8 + 6.25 × 170 − 5 × 30 + 5 = 778 + 1062.5 − 150 + 5 = 1695.5.
		assertEquals("1695.5", text(shown, R.id.user_metabolize_data));
		assertEquals("正常", text(shown, R.id.user_metabolize_result));
		// The button reopens Main with isFromHealthResult, the extra the tab test uses to land on
		// the my-data tab.
		shown.findViewById(R.id.check_my_data).performClick();
		Intent myData = shadowOf(shown).getNextStartedActivity();
		assertEquals(Main.class.getName(), myData.getComponent().getClassName());
		assertTrue(myData.getBooleanExtra("isFromHealthResult", false));

		// The last-day screen on the end date shows 77.8, the weight stored after the first day.
		caculqingchangresActivity last = open(caculqingchangresActivity.class, "qingchang", end);
		assertEquals("77.8", text(last, R.id.collectbasicdatatizhong));
		last.findViewById(R.id.caculqingchangbtn).performClick();
		assertEquals(CompleteActive.class.getName(), next(last).getComponent().getClassName());
		// Ending the programme clears both its running flag and its list flag; passing true as the
		// default makes a missing key fail the check as well.
		assertFalse(prefs().getBoolean("hasqingchangactivity", true));
		assertFalse(prefs().getBoolean("hasqingchanglist", true));

		CompleteActive complete = Robolectric.buildActivity(CompleteActive.class).setup().get();
		// CompleteActive fills its fields after an asynchronous fetch, so nothing is read until
		// the day count has text.
		TestSupport.waitFor(() -> text(complete, R.id.activeDays).length() > 0);
		assertEquals("小优活动结果", text(complete, R.id.userName));
		assertEquals("7", text(complete, R.id.activeDays));
		// Losses against the baseline: 82 − 77.8 = 4.2 kg, and 65.5 − 63.0 = 2.5 cm for the waist.
		assertEquals("4.2", text(complete, R.id.weightLoss));
		assertEquals("2.5", text(complete, R.id.waistLoss));
		assertTrue(text(complete, R.id.rate).matches("\\d+"));
		assertEquals(View.VISIBLE, complete.findViewById(R.id.rate).getVisibility());
	}

	@Test
	public void dailyLastDayShowsTheSevenDaysOnMyDataResult() throws Exception {
		programme("measure-daily", 1, "dailyhealth", "richanglist");

		physicalindextestActivity test = open(physicalindextestActivity.class, "richang", start);
		test.findViewById(R.id.caculbtn).performClick(); // the stored default, 80 kg
		assertEquals(HealthResult.class.getName(), next(test).getComponent().getClassName());

		caculqingchangresActivity last = open(caculqingchangresActivity.class, "richang", end);
		// Five 0.1 kg steps down from 80 give 79.5 on the end date.
		drag(ruler(last, R.id.staff_linear1), 5); // 79.5 kg
		last.findViewById(R.id.caculqingchangbtn).performClick();
		// A daily programme ends on MyDataResultAty instead of CompleteActive. It clears its flags
		// under the dailyhealth and richanglist keys, although the screens' flag is "richang".
		assertEquals(MyDataResultAty.class.getName(), next(last).getComponent().getClassName());
		assertFalse(prefs().getBoolean("hasdailyhealthactivity", true));
		assertFalse(prefs().getBoolean("hasrichanglist", true));

		MyDataResultAty charts = Robolectric.buildActivity(MyDataResultAty.class).setup().get();
		TestSupport.waitFor(() -> ((LinearLayout) charts.findViewById(R.id.linear_rate)).getChildCount() > 0);
		// BMI: 80 / 2.89 = 27.68 → 27.7 and 79.5 / 2.89 = 27.51 → 27.5. Rate: 800 + 1062.5 − 150 +
		// 5 = 1717.5 and 795 + 1062.5 − 150 + 5 = 1712.5.
		assertChart(chart(charts, R.id.linear_bmi), 27.7f, 27.5f);
		assertChart(chart(charts, R.id.linear_rate), 1717.5f, 1712.5f);
	}

	@Test
	public void resultChartsOpenWithoutAStoredEndDay() throws Exception {
		// The user signs in without calling programme, so no end day is stored, and the chart
		// screen must still build and set its title.
		TestSupport.signIn("measure-no-end");
		MyDataResultAty charts = Robolectric.buildActivity(MyDataResultAty.class).setup().get();
		assertEquals("BMI和代谢率指数变化图", text(charts, R.id.app_head_title));
	}

	@Test
	public void serverErrorCodeIsShown() throws Exception {
		// An unknown token makes the backend answer with error code 202, which the screen shows in
		// a toast while starting nothing.
		prefs().edit().putString("user.token", "no-such-token").commit();
		physicalindextestActivity test = open(physicalindextestActivity.class, "qingchang", start);
		test.findViewById(R.id.caculbtn).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("出现错误，错误码为：202", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(test).getNextStartedActivity());
	}

	@Test
	public void noLossShowsOnlyEncouragement() throws Exception {
		String token = programme("measure-noloss", 2, "qingchang", "qingchanglist");
		// Both values are above the baseline of 82 kg and 65.5 cm, so the programme ends with no
		// loss at all.
		HealthIndex heavier = new HealthIndex();
		heavier.setUserWeight(82.5);
		heavier.setUserWaist(66);
		heavier.setMeasureDate(end.toString());
		// The end-date index is submitted through TestSupport.call before CompleteActive is built,
		// so its fetch includes it.
		TestSupport.call(c -> HttpAction.submitHealthIndex(token, prefs().getString("qingchangACTIVE_ID", ""), heavier,
				RuntimeEnvironment.getApplication(), c));

		CompleteActive complete = Robolectric.buildActivity(CompleteActive.class).setup().get();
		// The test waits for the encouragement text; the user name then has no suffix, unlike in
		// the detox test.
		TestSupport.waitFor(() -> text(complete, R.id.text1).startsWith("您还"));
		assertEquals("您还需要继续努力哦!", text(complete, R.id.text1));
		assertEquals("小优", text(complete, R.id.userName));
		for (int id : new int[] { R.id.activeDays, R.id.weightLoss, R.id.waistLoss, R.id.rate, R.id.text2,
				R.id.text3, R.id.text4, R.id.text5 }) {
			assertEquals(View.GONE, complete.findViewById(id).getVisibility());
		}
	}

	@Test
	public void backOnTheLastDayOfEitherFlowGoesToMain() throws Exception {
		// The two end days differ so each flow is seen to read its own key: "qingchang" compares
		// with qingchangendday, and "richang" with dailyhealthendday.
		prefs().edit().putString("qingchangendday", "2015-03-10").putString("dailyhealthendday", "2015-04-20").commit();
		// Back on the stored end day starts Main; on any other day the screen only finishes.
		assertBack(open(physicalindextestActivity.class, "qingchang", LocalDate.parse("2015-03-10")), true);
		assertBack(open(physicalindextestActivity.class, "qingchang", LocalDate.parse("2015-04-20")), false);
		assertBack(open(caculqingchangresActivity.class, "richang", LocalDate.parse("2015-04-20")), true);
		assertBack(open(caculqingchangresActivity.class, "richang", LocalDate.parse("2015-03-10")), false);
	}

	/** A signed-in user with a real programme on the server, stored as StartDetoxify/Startdailyhealth do. */
	private String programme(String openid, int activeid, String key, String listFlag) throws Exception {
		// The token is returned for tests that post more data as this user.
		String token = TestSupport.signIn(openid);
		MyApplication.getInstance().setPrivateProperty("user.name", "小优");
		ActiveInfo info = new ActiveInfo();
		info.setActiveId(activeid);
		info.setUserHeight(170);
		info.setUserWeight(82);
		info.setUserWaist(65.5);
		info.setActiveDays(7);
		info.setStartDate(start.toString());
		info.setEndDate(end.toString());
		// CreateActive's reply holds the new programme's id at returnData.custactiveid, and it is
		// stored as a string.
		String id = ((JSONObject) TestSupport.call(c -> HttpAction.CreateActive(token, info, c)))
				.getJSONObject("returnData").getString("custactiveid");
		// The keys are built from key and listFlag: "qingchang" with "qingchanglist" gives
		// qingchangstartday, qingchangendday, qingchangACTIVE_ID, hasqingchangactivity and
		// hasqingchanglist.
		prefs().edit().putString(key + "startday", start.toString()).putString(key + "endday", end.toString())
				.putString(key + "ACTIVE_ID", id).putBoolean("has" + key + "activity", true)
				.putBoolean("has" + listFlag, true).commit();
		return token;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	/**
	 * meas_date is the ISO yyyy-MM-dd form given by LocalDate.toString, the same form programme
	 * stores for start and end days.
	 */
	private static <T extends Activity> T open(Class<T> screen, String flag, LocalDate day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("flag", flag);
		intent.putExtra("meas_date", day.toString());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Rulers and charts sit as the first child of a LinearLayout holder, so index 0 is the custom
	 * view.
	 */
	private static View ruler(Activity screen, int id) {
		return ((LinearLayout) screen.findViewById(id)).getChildAt(0);
	}

	/** Drags the ruler to the right, one 13 px move per step down. */
	private static void drag(View ruler, int steps) {
		// All event times are 0 and y stays at 10, so only x changes, starting from the down event
		// at x 100.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= steps; i++) {
			ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + 13 * i, 10, 0));
		}
	}

	private static void draw(View view) {
		// Drawing into an offscreen 720 × 200 bitmap runs the view's drawing code without a
		// window.
		view.draw(new Canvas(Bitmap.createBitmap(720, 200, Bitmap.Config.ARGB_8888)));
	}

	private static Intent next(Activity screen) throws Exception {
		// The one-element array lets the lambda keep the intent it found, since a captured local
		// must be effectively final. getNextStartedActivity consumes the intent, so it could not
		// be fetched again after the wait.
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void assertBack(Activity screen, boolean toMain) {
		// Clicks the header's back view, then checks whether Main was started and that the screen
		// finishes either way.
		screen.findViewById(R.id.app_head_back).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(toMain ? Main.class.getName() : null, next == null ? null : next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static List<MydataItem> chart(Activity screen, int id) throws Exception {
		// Reads HistogramView's private "params" field by reflection to get the MydataItem list
		// that assertChart checks.
		Field params = HistogramView.class.getDeclaredField("params");
		params.setAccessible(true);
		return (List<MydataItem>) params.get(ruler(screen, id));
	}

	/** Seven days in date order: the first and the last measured, the days between filled with 0. */
	private void assertChart(List<MydataItem> days, float first, float last) {
		assertEquals(7, days.size());
		for (int i = 0; i < 7; i++) {
			// java.sql.Date.valueOf gives local midnight of the date, so each item's date must
			// fall exactly at the start of its day.
			assertEquals(java.sql.Date.valueOf(start.plusDays(i)).getTime(), days.get(i).getDate().getTime());
			assertEquals(i == 0 ? first : i == 6 ? last : 0f, days.get(i).getValue(), 0.001f);
		}
	}
}
