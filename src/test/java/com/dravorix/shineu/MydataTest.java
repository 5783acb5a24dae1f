/*
 * Robolectric tests for the My Data tab: its waist, weight, BMI and BMR charts and the local waist
 * and weight stores behind them. serverHistory creates an activity and posts measurements through
 * HttpAction, keeping each server answer in answers. openTab then asks HttpHelper to copy the last
 * 30 days into the stores and waits until they hold them, and showTab hosts MydataFragment and
 * waits for its first chart. values draws a chart onto a canvas and reads back the labels drawn at
 * text size 20, which the legacy graphics mode records. The stores are named after the nickname
 * property of the signed-in user.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravorix.shineu.activity.MydataFragment;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.ActiveInfo;
import com.dravorix.shineu.bean.HealthIndex;
import com.dravorix.shineu.database.entity.WaistEntity;
import com.dravorix.shineu.database.impl.WaistImpl;
import com.dravorix.shineu.database.impl.WeightImpl;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.httpaction.HttpHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MydataTest {
	/**
	 * One timestamp for the whole test, so every day number HttpHelper derives from it agrees
	 * across the test's steps.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void storeRoundTrip() {
		WaistImpl waists = new WaistImpl(RuntimeEnvironment.getApplication(), "store");
		// d1 and d7 are the day numbers for one and seven days before now.
		int d1 = HttpHelper.getFormerNum(now, 1), d7 = HttpHelper.getFormerNum(now, 7);
		// the key given is left out: SQLite numbers the rows
		waists.insert(new WaistEntity(99, HttpHelper.forrmatTimeToInt(now), 70.5));
		// After the insert (key 1) this list adds keys 2 to 4. The second entry for d1 adds no row
		// and leaves 80.5 in place, as the next asserts show.
		waists.insertOrUpdateWaistList(Arrays.asList(new WaistEntity(d1, 80.5),
				new WaistEntity(d1, 60), new WaistEntity(d7, 81), new WaistEntity(HttpHelper.getFormerNum(now, 8), 82)));
		WaistEntity first = waists.getWaistByDate(d1);
		assertEquals(2, first.getWaist_key());
		assertEquals(80.5, first.getWaist(), 0);
		// Ordered by date descending the rows are today, d1, d7 and eight days back, which are
		// keys 1 to 4.
		assertEquals(Arrays.asList(1, 2, 3, 4), keys(waists.rawQuery("select * from table_waist order by date desc", null)));
		// columns typed from the annotations: int INTEGER, double REAL
		assertEquals("[{typeof(date)=integer, typeof(waist)=real}]", waists.query2MapList(
				"select typeof(date), typeof(waist) from table_waist where date = ?", new String[] { "" + d7 }).toString());
		// the 7 days before today, newest first
		assertEquals(Arrays.asList(2, 3), keys(waists.getWaists(now, 7).opt("data")));
	}

	@Test
	public void tabShowsTheServersValues() throws Exception {
		// Triples of days back, weight and waist: 3 days back with 73 and 82, then 1 day back with
		// 72.5 and 80.5.
		String token = serverHistory("oWx-mydata-tab", 3, 73, 82, 1, 72.5, 80.5);
		ViewGroup[] charts = openTab(token);

		// Each chart shows seven days, oldest first, from 7 days back to yesterday. Index 4 is 3
		// days back and index 6 is 1 day back; days without a measurement show 0.0.
		assertEquals(Arrays.asList("0.0", "0.0", "0.0", "0.0", "82.0", "0.0", "80.5"), values(charts[0]));
		assertEquals(Arrays.asList("0.0", "0.0", "0.0", "0.0", "73.0", "0.0", "72.5"), values(charts[1]));
		// BMI and BMR are whatever the server answered, formatted as the bars show them, with
		// answers in submission order.
		assertEquals(Arrays.asList("0.0", "0.0", "0.0", "0.0", shown(answers.get(0), "bmi"), "0.0",
				shown(answers.get(1), "bmi")), values(charts[2]));
		assertEquals(Arrays.asList("0.0", "0.0", "0.0", "0.0", shown(answers.get(0), "bmr"), "0.0",
				shown(answers.get(1), "bmr")), values(charts[3]));
	}

	@Test
	public void dragRightWalksBackAndFetchesOlderDays() throws Exception {
		// One measurement 40 days back (weight 75, waist 90), outside the 30 days openTab fetches.
		String token = serverHistory("oWx-mydata-drag", 40, 75, 90);
		View waist = openTab(token)[0].getChildAt(0);
		WaistImpl waists = new WaistImpl(RuntimeEnvironment.getApplication(), nickname());

		drag(waist, 24); // from 7 days back to 30, the last stored day; the move at 20 asked for 21..50
		// The wait ends when the older fetch has stored day 50, the far end of the range it asked
		// for.
		TestSupport.waitFor(() -> waists.getWaistByDate(HttpHelper.getFormerNum(now, 50)) != null);
		drag(waist, 10);
		// Ten more moves put the oldest shown day at 40 back, the only measured one, so only the
		// first label is 90.0.
		assertEquals(Arrays.asList("90.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"), values(waist));
		// The fetched day is in the store as well as on the chart.
		assertEquals(90, waists.getWaistByDate(HttpHelper.getFormerNum(now, 40)).getWaist(), 0);
	}

	@Test
	public void oneStoredDayIsCharted() throws Exception {
		TestSupport.signIn("oWx-mydata-one");
		// The store is written directly, with no server history, so the tab builds from this one
		// row.
		new WaistImpl(RuntimeEnvironment.getApplication(), nickname()).insert(
				new WaistEntity(HttpHelper.getFormerNum(now, 2), 81));
		// With a single stored day the waist chart draws one label, not seven.
		assertEquals(Arrays.asList("81.0"), values(showTab()[0]));
	}

	@Test
	public void leavingWithinTheDelayBuildsNothing() throws Exception {
		TestSupport.signIn("oWx-mydata-leave");
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MydataFragment()).commit();
		// Idling once lets the fragment start before the host is paused, stopped and destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		host.pause().stop().destroy();
		// Sleeping 3.5 s and then idling lets delayed main-looper work fall due and run after the
		// destroy. getLatestDialog must be non-null here, so a dialog was shown during start-up,
		// and it must no longer be showing.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Server answers to each submitted measurement, in submission order; tabShowsTheServersValues
	 * reads bmi and bmr from them.
	 */
	private final List<JSONObject> answers = new ArrayList<JSONObject>();

	/** A user whose activity has measurements (days back, weight, waist) on the server. */
	private String serverHistory(String openid, double... days) throws Exception {
		final String token = TestSupport.signIn(openid);
		ActiveInfo active = new ActiveInfo();
		active.setActiveId(1);
		active.setUserHeight(170);
		active.setUserWeight(76);
		active.setUserWaist(92);
		active.setActiveDays(7);
		// The activity spans the 60 days up to today, so measurements up to 40 days back fall
		// inside it.
		active.setStartDate(LocalDate.now().minusDays(60).toString());
		active.setEndDate(LocalDate.now().toString());
		String id = ((JSONObject) TestSupport.call(c -> HttpAction.CreateActive(token, active, c)))
				.getJSONObject("returnData").getString("custactiveid");
		// days is read in groups of three starting at index 0.
		for (int i = 0; i < days.length; i += 3) {
			HealthIndex index = new HealthIndex();
			index.setUserWeight(days[i + 1]);
			index.setUserWaist(days[i + 2]);
			index.setMeasureDate(LocalDate.now().minusDays((long) days[i]).toString());
			answers.add(((JSONObject) TestSupport.call(c -> HttpAction.submitHealthIndex(token, id, index,
					MyApplication.getInstance(), c))).getJSONObject("returnData"));
		}
		return token;
	}

	/** Main's request of the last 30 days, then the tab in an activity: its four chart boxes. */
	private ViewGroup[] openTab(String token) throws Exception {
		final WeightImpl weights = new WeightImpl(MyApplication.getInstance(), nickname());
		HttpHelper.requestAllMyData(MyApplication.getInstance(), nickname(), token, 30,
				HttpHelper.formatTimeToDate(now), 2);
		// Waiting for the weight of the day 30 back, the oldest day of the range asked for.
		TestSupport.waitFor(() -> weights.getWeightByDate(HttpHelper.getFormerNum(now, 30)) != null);
		return showTab();
	}

	/** The tab in an activity, on what the store holds: its four chart boxes. */
	private static ViewGroup[] showTab() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MydataFragment()).commit();
		final ViewGroup[] charts = new ViewGroup[4];
		// The box is looked up again on each check because the fragment fills it later; one child
		// means its chart view is in place.
		TestSupport.waitFor(() -> {
			charts[0] = (ViewGroup) activity.findViewById(R.id.linear_Waistline);
			return charts[0] != null && charts[0].getChildCount() == 1;
		});
		charts[1] = (ViewGroup) activity.findViewById(R.id.linear_weight);
		charts[2] = (ViewGroup) activity.findViewById(R.id.linear_bmi);
		charts[3] = (ViewGroup) activity.findViewById(R.id.linear_rate);
		return charts;
	}

	private static String nickname() {
		return MyApplication.getInstance().getPrivateProperty(AppConfig.USER_WEIXIN_NICKNAME);
	}

	/** Right drags: each move of the finger to the right walks the chart back a day. */
	private static void drag(View chart, int moves) {
		// The down is at x 0 and each move is 100 px further right; the up ends where the last
		// move was.
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 50, 0));
		for (int i = 1; i <= moves; i++) {
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100 * i, 50, 0));
		}
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + moves + 1, MotionEvent.ACTION_UP, 100 * moves, 50, 0));
	}

	/** The value labels that the chart draws over its bars, oldest day first. */
	private static List<String> values(View chart) {
		// Accepts either the chart box or the chart view itself.
		View view = chart instanceof ViewGroup ? ((ViewGroup) chart).getChildAt(0) : chart;
		// The bitmap only gives the chart somewhere to draw; what counts is the text the shadow
		// canvas records.
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = Shadow.extract(canvas);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			// Only text drawn at size 20 is kept, which separates the bar labels from other text
			// the chart draws.
			if (shadow.getDrawnTextEvent(i).paint.getTextSize() == 20) {
				values.add(shadow.getDrawnTextEvent(i).text);
			}
		}
		return values;
	}

	/** A value as a bar shows it: whole above 180, else the float's text. */
	private static String shown(JSONObject answer, String key) {
		// For example, a BMR of 1475.25 becomes "1475" and a BMI of 25.1 its float text "25.1".
		float value = (float) answer.optDouble(key);
		return value > 180 ? Integer.toString((int) value) : Float.toString(value);
	}

	private static List<Integer> keys(Object entities) {
		List<Integer> keys = new ArrayList<Integer>();
		// Each element is cast to WaistEntity; any other type throws ClassCastException.
		for (Object entity : (List<?>) entities) {
			keys.add(((WaistEntity) entity).getWaist_key());
		}
		return keys;
	}
}
