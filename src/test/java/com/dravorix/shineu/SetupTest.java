/*
 * Robolectric tests of the programme set-up flow: basic data, then the calendar, then a start
 * screen that creates the activity on the server. runFlow walks the whole chain, building each
 * screen from the intent the previous one started. It then checks both the "Setting" shared
 * preferences the flow writes and what QueryActiveInfo returns. tapDay and touch send raw touch
 * events at computed positions, so the calendar and ruler views handle them as real taps and
 * drags. HealthCalendar.mViewPager is static, so tapDay acts on the calendar built most recently.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravorix.shineu.activity.CollectBasicData;
import com.dravorix.shineu.activity.DailyActiveMain;
import com.dravorix.shineu.activity.HealthCalendar;
import com.dravorix.shineu.activity.PurchaseGuide;
import com.dravorix.shineu.activity.StartDetoxify;
import com.dravorix.shineu.activity.Startdailyhealth;
import com.dravorix.shineu.adapter.CalendarViewAdapter;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.CalendarCard;
import com.dravorix.shineu.tools.CustomDate;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	private String token;
	private SharedPreferences setting;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// nanoTime gives each test a new user, so no activity left open by another test is found.
		token = TestSupport.signIn("oWx-setup-" + System.nanoTime());
		// The preferences the flow writes, with keys built from the flag's prefix.
		setting = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	@Test
	public void detoxSetUpCreatesProgrammeAndOpensPurchaseGuide() throws Exception {
		// Detox: the first period radio with 3 days; the server records activeid "2".
		runFlow("qingchang", R.id.active_period_1, 3, StartDetoxify.class, R.id.start_daily_detoxity1, PurchaseGuide.class,
				"qingchang", "2");
	}

	@Test
	public void dailySetUpCreatesProgrammeAndOpensDailyActiveMain() throws Exception {
		runFlow("dailyhealth", R.id.active_period_3, 7, Startdailyhealth.class, R.id.start_daily_heath,
				DailyActiveMain.class, "dailyhealth", "1");
	}

	/** CollectBasicData (height ruler dragged up 2 cm) -> HealthCalendar (a day 3 days ahead) -> start screen. */
	private void runFlow(String flag, int radio, int days, Class<? extends Activity> startScreen, int startBtn, Class<?> target,
			String prefix, String activeid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CollectBasicData.class).putExtra("flag", flag);
		CollectBasicData collect = Robolectric.buildActivity(CollectBasicData.class, in).setup().get();
		View heightRuler = ((ViewGroup) collect.findViewById(R.id.userHeightRule)).getChildAt(0);
		// A 30 px drag to the left on the height ruler; the weight and waist rulers keep their
		// starting values.
		touch(heightRuler, MotionEvent.ACTION_DOWN, 100, 20);
		touch(heightRuler, MotionEvent.ACTION_MOVE, 85, 20);
		touch(heightRuler, MotionEvent.ACTION_MOVE, 70, 20);
		touch(heightRuler, MotionEvent.ACTION_UP, 70, 20);
		assertEquals("167.0", text(collect, R.id.userHeightTxt));
		assertEquals("60.0", text(collect, R.id.userWeightTxt));
		assertEquals("80.0", text(collect, R.id.userWaistTxt));
		// The radio picks the period; the days argument must match it, because the end day and
		// cleanNum are checked against it.
		collect.findViewById(radio).performClick();
		collect.findViewById(R.id.btn_next).performClick();

		Intent toCalendar = shadowOf(collect).getNextStartedActivity();
		assertEquals(HealthCalendar.class.getName(), toCalendar.getComponent().getClassName());
		HealthCalendar calendar = Robolectric.buildActivity(HealthCalendar.class, toCalendar).setup().get();
		// Three days ahead clears the two-day preparation rule the calendar keeps.
		LocalDate start = LocalDate.now().plusDays(3);
		tapDay(start);
		calendar.findViewById(R.id.calendar_next_step).performClick();

		Intent toStart = shadowOf(calendar).getNextStartedActivity();
		assertEquals(startScreen.getName(), toStart.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(startScreen, toStart).setup().get();
		screen.findViewById(startBtn).performClick();
		Intent[] next = new Intent[1];
		// Assigning inside the lambda keeps the intent, since getNextStartedActivity removes it
		// from the queue.
		TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(target.getName(), next[0].getComponent().getClassName());
		// All three screens finish once the start screen succeeds.
		assertTrue(screen.isFinishing() && calendar.isFinishing() && collect.isFinishing());

		// The end day counts the start day: 3 days starting on day D end on D+2.
		String end = start.plusDays(days - 1).toString();
		assertEquals(end, setting.getString(prefix + "endday", null));
		assertTrue(setting.getBoolean("has" + prefix + "activity", false));
		// getString returns returnData as JSON text, which is parsed again.
		JSONObject open = new JSONObject(query().getString("returnData"));
		assertEquals(activeid, open.getString("activeid"));
		// The activity id saved locally must match the one the server reports.
		assertEquals(setting.getString(prefix + "ACTIVE_ID", null), open.getString("custactiveid"));
		assertEquals(start.toString(), open.getString("start_date"));
		assertEquals(end, open.getString("end_date"));
		assertEquals(String.valueOf(days), open.getString("cleanNum"));
	}

	@Test
	public void calendarAcceptsOnlyDaysTwoDaysAheadOverThisMonthAndTheNext() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HealthCalendar.class).putExtra("flag", "qingchang")
				.putExtra("activeDays", 5);
		HealthCalendar calendar = Robolectric.buildActivity(HealthCalendar.class, in).setup().get();
		ViewPager pager = HealthCalendar.mViewPager;
		LocalDate today = LocalDate.now();
		String thisMonth = new CustomDate().toString();
		String nextMonth = new CustomDate(today.getYear(), today.getMonthValue() + 1, 1).toString();
		assertEquals(thisMonth, text(calendar, R.id.calendar_date));

		// clickDate is called directly with yesterday's day, bypassing the touch path.
		calendar.clickDate(pager, null, new CustomDate(today.getYear(), today.getMonthValue(), today.getDayOfMonth() - 1));
		assertEquals("您选择的时间已经是过去的时间了！", toast());
		tapDay(today);
		assertEquals("请预留两天准备时间！", toast());
		tapDay(today.plusDays(1));
		assertEquals("请预留两天准备时间！", toast());
		calendar.findViewById(R.id.calendar_next_step).performClick();
		// With no day chosen, next step is refused with a toast.
		assertEquals("请选择活动日期!", toast());

		pager.setCurrentItem(0);
		assertEquals(thisMonth, text(calendar, R.id.calendar_date));
		calendar.findViewById(R.id.right_click).performClick();
		assertEquals(nextMonth, text(calendar, R.id.calendar_date));
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.left_click).getVisibility());
		assertEquals(View.GONE, calendar.findViewById(R.id.right_click).getVisibility());
		// Only this month and the next exist as pages, so asking for page 2 stays on page 1.
		pager.setCurrentItem(2); // no month after the next
		assertEquals(1, pager.getCurrentItem());
		calendar.findViewById(R.id.left_click).performClick();
		assertEquals(thisMonth, text(calendar, R.id.calendar_date));
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.right_click).getVisibility());
		pager.setCurrentItem(1); // a swipe to the next month
		assertEquals(nextMonth, text(calendar, R.id.calendar_date));

		// The 15th of next month.
		LocalDate day = today.withDayOfMonth(1).plusMonths(1).plusDays(14);
		tapDay(day);
		assertEquals(String.valueOf(day.getMonthValue()), MyApplication.getInstance().getPrivateProperty("calendar.click.month"));
		calendar.findViewById(R.id.calendar_next_step).performClick();
		Intent toStart = shadowOf(calendar).getNextStartedActivity();
		// The start extra has no zero padding while the end extra is ISO text. For month 3, the
		// start reads year-3-15 and the end is the ISO text of the 19th, five days in all with
		// activeDays 5.
		assertEquals(day.getYear() + "-" + day.getMonthValue() + "-15", toStart.getStringExtra("activeStartDate"));
		assertEquals(day.plusDays(4).toString(), toStart.getStringExtra("activeEndDate"));
	}

	@Test
	public void detoxStartEndsRunningDailyProgrammeAfterConfirm() throws Exception {
		// The same extras serve both start screens: three days starting two days from now.
		Intent in = new Intent().putExtra("height", 170.0).putExtra("weight", 65.0).putExtra("waist", 82.0)
				.putExtra("activeDays", 3).putExtra("activeStartDate", LocalDate.now().plusDays(2).toString())
				.putExtra("activeEndDate", LocalDate.now().plusDays(4).toString());
		Startdailyhealth daily = Robolectric.buildActivity(Startdailyhealth.class, in).setup().get();
		// A daily programme is started first, and its next screen awaited, so that one is running.
		daily.findViewById(R.id.start_daily_heath).performClick();
		TestSupport.waitFor(() -> shadowOf(daily).getNextStartedActivity() != null);

		StartDetoxify detox = Robolectric.buildActivity(StartDetoxify.class, in).setup().get();
		detox.findViewById(R.id.start_daily_detoxity1).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Starting detox while a daily programme runs asks for confirmation first.
		assertEquals("目前您还有日常管理活动，是否确定终止日常管理活动？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(detox).getNextStartedActivity()) != null);
		assertEquals(PurchaseGuide.class.getName(), next[0].getComponent().getClassName());
		// Confirming clears the daily flag in the preferences.
		assertFalse(setting.getBoolean("hasdailyhealthactivity", true));

		JSONObject open = new JSONObject(query().getString("returnData"));
		assertEquals("2", open.getString("activeid"));
		String detoxId = setting.getString("qingchangACTIVE_ID", null);
		assertEquals(detoxId, open.getString("custactiveid"));
		// The daily programme was ended: with the detox one ended too, nothing is left open.
		TestSupport.call(c -> HttpAction.editActiveDate(token, detoxId, c));
		assertFalse(query().has("returnData"));
	}

	private JSONObject query() throws Exception {
		// Every query must succeed with "000"; callers check returnData themselves.
		JSONObject answer = (JSONObject) TestSupport.call(c -> HttpAction.QueryActiveInfo(token, c));
		assertEquals("000", answer.getString("returnCode"));
		return answer;
	}

	/** Taps the day on the calendar card of its month, turning the pager there first as a swipe does. */
	@SuppressWarnings("unchecked")
	private static void tapDay(LocalDate day) {
		ViewPager pager = HealthCalendar.mViewPager;
		// Page 0 is this month and page 1 the next; only the month number is compared.
		int page = day.getMonthValue() == LocalDate.now().getMonthValue() ? 0 : 1;
		if (pager.getCurrentItem() != page) {
			pager.setCurrentItem(page);
		}
		CalendarCard card = ((CalendarViewAdapter<CalendarCard>) pager.getAdapter()).getAllItems()[page];
		// getDayOfWeek gives 1 for Monday through 7 for Sunday, and % 7 puts Sunday at 0, so weeks
		// start on Sunday. For example, a month starting on a Wednesday has offset 3, and its 15th
		// is cell 3 + 14 = 17: column 3, week row 2.
		int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		// The card is split into seven equal columns and seven equal rows. y aims at the centre of
		// row cell/7 + 1, so the top row is never tapped; for cell 17 both x and y sit at 3.5/7 of
		// the card's width and height.
		float x = (cell % 7 + 0.5f) * card.getWidth() / 7, y = (cell / 7 + 1.5f) * card.getHeight() / 7;
		touch(card, MotionEvent.ACTION_DOWN, x, y);
		touch(card, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}
}
