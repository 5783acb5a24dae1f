/*
 * Each test signs in a fresh user, creates a detox or daily programme on the server with
 * HttpAction.CreateActive, and writes the same Setting keys the start screens would, with every
 * date given as an offset from today. The programme screens are then built with Robolectric and
 * checked page by page: the date label, which recipe file each day shows, the text and
 * clickability of the bottom button, and the intent or server state each action leaves behind.
 * Pages are found by their day-of-month tag, because ViewPager keeps only the pages next to the
 * current one and does not order its children by position.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravorix.shineu.activity.DailyActiveMain;
import com.dravorix.shineu.activity.DailyHealthNotice;
import com.dravorix.shineu.activity.DetoxifyNotice;
import com.dravorix.shineu.activity.caculqingchangresActivity;
import com.dravorix.shineu.activity.physicalindextestActivity;
import com.dravorix.shineu.activity.purSugMainActivity;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.ActiveInfo;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.MyStyleSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Following a detox or daily programme day by day, as StartDetoxify/Startdailyhealth left it. */
@RunWith(RobolectricTestRunner.class)
public class DaysTest {
	/**
	 * Token of this test's own user, used for every direct server call.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		token = TestSupport.signIn("oWx-days-" + System.nanoTime());// a user of its own: no other test's programme open
	}

	@Test
	public void detoxPagesShowTheirDayAndMenuAndTodayMeasures() throws Exception {
		// A three-day detox starting today, so page 0 is today.
		detox(0, 3);
		// qingchang1..3 pick the recipe file for each of the three days: 5, 3 and 7.
		settings().edit().putBoolean("hasqingchanglist", true).putInt("qingchang1", 5).putInt("qingchang2", 3)
				.putInt("qingchang3", 7).commit();
		purSugMainActivity screen = Robolectric.buildActivity(purSugMainActivity.class).setup().get();
		ViewPager pager = screen.findViewById(R.id.active_content_viewpager);
		Button button = screen.findViewById(R.id.btn_get_active_result);

		assertEquals(label(0), text(screen, R.id.datetv));
		// The first day has no left arrow.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.leftbtn).getVisibility());
		assertEquals("测测我的身体指标", button.getText().toString());
		// Only today's page lets the bottom button be pressed, as the later pages show.
		assertTrue(button.isClickable());
		View page0 = page(pager, 0);
		page0.findViewById(R.id.pursugmainbtn1).performClick();
		assertTrue(text(page0, R.id.pursugzaocantv).startsWith("鸡蛋蔬菜饼"));// file 5
		assertTrue(text(page0, R.id.pursugwancantv).startsWith("凉拌苦瓜"));
		assertTrue(text(page0, R.id.pursugheshuitv).contains("2000毫升"));
		// The recipe and sport panels exclude each other: opening one sets the other's height to
		// 0.
		page0.findViewById(R.id.pursugmainbtn2).performClick();// sport opens, recipe closes
		assertTrue(page0.findViewById(R.id.pursugmainscrollView2).getLayoutParams().height > 0);
		assertEquals(0, page0.findViewById(R.id.pursugmainscrollView1).getLayoutParams().height);

		screen.findViewById(R.id.rigthtbtn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(label(1), text(screen, R.id.datetv));
		assertFalse(button.isClickable());
		View page1 = page(pager, 1);
		page1.findViewById(R.id.pursugmainbtn1).performClick();
		assertTrue(text(page1, R.id.pursugzaocantv).startsWith("全麦面包配豆浆"));// file 3

		pager.setCurrentItem(2);// swipe to the last day
		// ViewPager keeps one page on each side by default, so moving to index 2 drops page 0 and
		// leaves pages 1 and 2.
		assertEquals(2, pager.getChildCount());// the first day's page has left the pager
		assertEquals(label(2), text(screen, R.id.datetv));
		// On the last day the button becomes the finishing one and the right arrow is hidden.
		assertEquals("完成清肠", button.getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.rigthtbtn).getVisibility());
		screen.findViewById(R.id.leftbtn).performClick();
		screen.findViewById(R.id.leftbtn).performClick();
		assertEquals(label(0), text(screen, R.id.datetv));
		// Back on today's page, the press opens the measurement screen with the detox flag and
		// today's date, and this screen stays open.
		button.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(physicalindextestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("qingchang", next.getStringExtra("flag"));
		assertEquals(date(0), next.getStringExtra("meas_date"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void lastDayIsTodayFinishesTheDetox() throws Exception {
		// Started two days ago, so today is the third and last day; the screen opens on the first
		// day, whose button cannot be pressed.
		detox(-2, 3);
		purSugMainActivity screen = Robolectric.buildActivity(purSugMainActivity.class).setup().get();
		Button button = screen.findViewById(R.id.btn_get_active_result);
		assertFalse(button.isClickable());
		screen.findViewById(R.id.rigthtbtn).performClick();
		// Two steps right reach today.
		screen.findViewById(R.id.rigthtbtn).performClick();

		assertEquals(label(0), text(screen, R.id.datetv));
		assertEquals("完成清肠", button.getText().toString());
		assertTrue(button.isClickable());
		button.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(caculqingchangresActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("qingchang", next.getStringExtra("flag"));
		assertEquals(date(0), next.getStringExtra("meas_date"));
		// Finishing the detox closes this screen, unlike a measurement from the first day.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeButtonEndsTheDetoxOnTheServer() throws Exception {
		detox(0, 3);
		settings().edit().putBoolean("hasqingchanglist", true).commit();
		purSugMainActivity screen = Robolectric.buildActivity(purSugMainActivity.class).setup().get();
		// The programme must exist on the server before the change, so the final check proves the
		// change removed it.
		assertTrue(hasOpenProgramme());

		screen.findViewById(R.id.rilibtn).performClick();
		confirm("您的活动正在进行中，确定要更改活动内容吗？");
		// The change waits for a server call, so the screen finishes only after that call answers.
		TestSupport.waitFor(screen::isFinishing);

		assertEquals(DetoxifyNotice.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// A default of true makes a missing key fail these checks, so each key must be stored as
		// false; the same holds for the later reads.
		assertFalse(settings().getBoolean("hasqingchangactivity", true));
		assertFalse(settings().getBoolean("hasqingchanglist", true));
		assertFalse(hasOpenProgramme());
	}

	@Test
	public void dailyPagesShowGiTipsAndMenusAndChangeEndsIt() throws Exception {
		daily(0);
		// richang1..7 get files 7 down to 1, so day 0 shows file 7 and day 1 shows file 6.
		SharedPreferences.Editor menus = settings().edit().putBoolean("hasrichanglist", true);
		for (int i = 1; i <= 7; i++) {
			menus.putInt("richang" + i, 8 - i);
		}
		menus.commit();
		DailyActiveMain screen = Robolectric.buildActivity(DailyActiveMain.class).setup().get();
		ViewPager pager = screen.findViewById(R.id.daily_active_content_viewpager);
		Button button = screen.findViewById(R.id.purSugMain_donebtn);

		// A daily programme spans seven days, one page each.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(label(0), text(screen, R.id.datetv));
		assertEquals("测测我的身体指标", button.getText().toString());
		View page0 = page(pager, 0);
		Spanned tip = (Spanned) ((TextView) page0.findViewById(R.id.tangzhishucontext1)).getText();
		// The GI tip carries exactly one MyStyleSpan, starting at the beginning of the text and
		// covering its heading.
		MyStyleSpan[] spans = tip.getSpans(0, tip.length(), MyStyleSpan.class);
		assertEquals(1, spans.length);
		assertEquals("升糖指数(Glycemic Index, GI)", tip.subSequence(0, tip.getSpanEnd(spans[0])).toString());
		page0.findViewById(R.id.pursugmainbtn1).performClick();
		assertTrue(text(page0, R.id.richangtv).startsWith("香菇蒸鸡"));// file 7
		page0.findViewById(R.id.pursugmainbtn3).performClick();
		assertTrue(page0.findViewById(R.id.pursugmainscrollView3).getLayoutParams().height > 0);
		assertEquals(0, page0.findViewById(R.id.pursugmainscrollView1).getLayoutParams().height);

		pager.setCurrentItem(1);
		assertEquals(label(1), text(screen, R.id.datetv));
		assertFalse(button.isClickable());
		page(pager, 1).findViewById(R.id.pursugmainbtn1).performClick();
		assertTrue(text(page(pager, 1), R.id.richangtv).startsWith("冬瓜虾皮汤"));// file 6
		// Index 6 is the last day, whose button finishes the programme.
		pager.setCurrentItem(6);
		assertEquals(label(6), text(screen, R.id.datetv));
		assertEquals("完成健康管理", button.getText().toString());
		// Back to today, so the button measures again instead of finishing.
		pager.setCurrentItem(0);
		button.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(physicalindextestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("richang", next.getStringExtra("flag"));
		assertEquals(date(0), next.getStringExtra("meas_date"));

		// Changing a daily programme asks the same question as the detox and also ends it on the
		// server.
		screen.findViewById(R.id.rilibtn).performClick();
		confirm("您的活动正在进行中，确定要更改活动内容吗？");
		TestSupport.waitFor(screen::isFinishing);
		assertEquals(DailyHealthNotice.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(settings().getBoolean("hasdailyhealthactivity", true));
		assertFalse(hasOpenProgramme());
	}

	@Test
	public void expiredProgrammesShowTheExpiryDialog() throws Exception {
		// Started four days ago for three days, so it ended two days ago and opening the screen
		// raises the expiry dialog.
		detox(-4, 3);
		purSugMainActivity detox = Robolectric.buildActivity(purSugMainActivity.class).setup().get();
		confirm("活动已经过期，请您重新选择！");
		assertEquals(DetoxifyNotice.class.getName(), shadowOf(detox).getNextStartedActivity().getComponent().getClassName());
		assertFalse(settings().getBoolean("hasqingchangactivity", true));

		// Seven days starting eight days ago also ended two days ago.
		daily(-8);
		DailyActiveMain daily = Robolectric.buildActivity(DailyActiveMain.class).setup().get();
		// The daily menu flag is already cleared when the screen opens, before the dialog is
		// confirmed.
		assertFalse(settings().getBoolean("hasrichanglist", true));
		confirm("活动已经过期，请您重新选择！");
		assertEquals(DailyHealthNotice.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
		assertFalse(settings().getBoolean("hasdailyhealthactivity", true));
		assertTrue(daily.isFinishing());
	}

	@Test
	public void noProgrammeStoredSendsToTheNotice() {
		// Only the day count is stored and none of the programme keys in Setting are, so both
		// screens redirect.
		MyApplication.getInstance().setPrivateProperty("active.days", "3");
		// a screen that finishes in onCreate is never shown, so only onCreate runs
		purSugMainActivity detox = Robolectric.buildActivity(purSugMainActivity.class).create().get();
		assertEquals(DetoxifyNotice.class.getName(), shadowOf(detox).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detox.isFinishing());
		DailyActiveMain daily = Robolectric.buildActivity(DailyActiveMain.class).create().get();
		assertEquals(DailyHealthNotice.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
		assertTrue(daily.isFinishing());
	}

	/** A detox programme from today+startOffset for days days, created on the server as StartDetoxify does. */
	private void detox(int startOffset, int days) throws Exception {
		// activeId 2 is the detox and 1 the daily programme, as daily below uses.
		String id = create(2, days, startOffset);
		MyApplication.getInstance().setPrivateProperty("active.days", String.valueOf(days));
		// The end date is the last day, inclusive: three days from offset 0 end at offset 2.
		settings().edit().putString("qingchangstartday", date(startOffset)).putString("qingchangendday", date(startOffset + days - 1))
				.putString("qingchangACTIVE_ID", id).putBoolean("hasqingchangactivity", true).commit();
	}

	private void daily(int startOffset) throws Exception {
		String id = create(1, 7, startOffset);
		// Also marks the daily menu list as present, which the expiry test expects to be cleared.
		settings().edit().putString("dailyhealthstartday", date(startOffset)).putString("dailyhealthendday", date(startOffset + 6))
				.putString("dailyhealthACTIVE_ID", id).putBoolean("hasdailyhealthactivity", true).putBoolean("hasrichanglist", true).commit();
	}

	/**
	 * The body measures are fixed; only the programme type, its length and its dates vary.
	 */
	private String create(int activeId, int days, int startOffset) throws Exception {
		ActiveInfo info = new ActiveInfo();
		info.setActiveId(activeId);
		info.setUserHeight(170);
		info.setUserWeight(70);
		info.setUserWaist(80);
		info.setActiveDays(days);
		info.setStartDate(date(startOffset));
		info.setEndDate(date(startOffset + days - 1));
		// The server's answer carries the new programme's id as custactiveid inside returnData.
		JSONObject answer = (JSONObject) TestSupport.call(c -> HttpAction.CreateActive(token, info, c));
		return answer.getJSONObject("returnData").getString("custactiveid");
	}

	private boolean hasOpenProgramme() throws Exception {
		// A programme counts as open when the query's answer has a returnData field.
		return ((JSONObject) TestSupport.call(c -> HttpAction.QueryActiveInfo(token, c))).has("returnData");
	}


	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Presses the positive button, then idles the main looper so the work it posted runs
		// before the test goes on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pager's page for today+offset: the one whose recipe tag names that day of the month. */
	private static View page(ViewPager pager, int offset) {
		// The tag uses the unpadded day of the month, for example 5日食谱建议 for the 5th.
		String tag = day(offset) + "日食谱建议";
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (tag.equals(text(pager.getChildAt(i), R.id.tangtag))) {
				return pager.getChildAt(i);
			}
		}
		// Fails when the page is not among the pager's current children, for example one more than
		// a page away from the current item.
		throw new AssertionError("no page " + tag);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static SharedPreferences settings() {
		return MyApplication.getInstance().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	/**
	 * Calendar.add rolls over month and year ends, so offset -2 on the 1st of a month gives a day
	 * in the month before.
	 */
	private static Calendar today(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static String date(int offset) {
		// Zero-padded, in the same form as the dates stored in Setting and sent to the server.
		return new SimpleDateFormat("yyyy-MM-dd").format(today(offset).getTime());
	}

	private static String label(int offset) {
		// Unpadded month and day, matching the date label the screens show.
		return new SimpleDateFormat("M月d日").format(today(offset).getTime());
	}

	private static int day(int offset) {
		return today(offset).get(Calendar.DAY_OF_MONTH);
	}
}
