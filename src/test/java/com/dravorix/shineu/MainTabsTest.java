/*
 * Drives Main and the programme screens under Robolectric, checking which screen each tap starts
 * and what Main shows on each tab. The helpers either click a view and take the intent it started,
 * or idle the main looper before reading the title, the tab icons, the label colours and the
 * fragment in R.id.content. Each test builds its own activities after setUp has run. The tile test
 * writes flags into the "Setting" preferences to change where the tiles lead. The back test
 * depends on real elapsed time, so it sleeps.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.activity.CollectBasicData;
import com.dravorix.shineu.activity.DailyActiveMain;
import com.dravorix.shineu.activity.DailyHealthNotice;
import com.dravorix.shineu.activity.DetoxifyNotice;
import com.dravorix.shineu.activity.HealthManagerFragment;
import com.dravorix.shineu.activity.Internetvideoactivity;
import com.dravorix.shineu.activity.Main;
import com.dravorix.shineu.activity.MoreFragment;
import com.dravorix.shineu.activity.MydataFragment;
import com.dravorix.shineu.activity.PurchaseGuide;
import com.dravorix.shineu.activity.ViewForHtml5;
import com.dravorix.shineu.activity.purSugMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Main's tabs, the double-back quit, the health tab's tiles and the programme notices. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/** Per tab: icon, label, icon when chosen, icon otherwise. */
	private static final int[][] TABS = {
			{ R.id.health_manager_icon, R.id.health_manager_txt, R.drawable.home_icon_click, R.drawable.health_manager_icon },
			{ R.id.mydata_icon, R.id.mydata_txt, R.drawable.mydata_icon_click, R.drawable.mydata_icon },
			{ R.id.more_icon, R.id.more_txt, R.drawable.more_icon_click, R.drawable.more_icon } };

	/**
	 * Runs before each test, so every screen built here starts after TestSupport.setUp and with a
	 * user signed in under one fixed openid.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.signIn("oWx-main");
	}

	/**
	 * getNextStartedActivity also removes the intent from the shadow's queue, so a later call sees
	 * the next started intent or null.
	 */
	private static Intent opened(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	private static void assertScreen(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Idles the main looper first, so fragment transactions posted by a tab click have run. For
	 * tab 1, column 2 is expected on the my-data icon and column 3 on the other two icons. Only
	 * the chosen tab's label is blue. Returns whatever fragment sits in R.id.content, which the
	 * caller checks by type and visibility.
	 */
	private static Fragment shown(Main main, int tab, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, ((TextView) main.findViewById(R.id.app_head_title)).getText().toString());
		for (int i = 0; i < TABS.length; i++) {
			ImageView icon = (ImageView) main.findViewById(TABS[i][0]);
			assertEquals(TABS[i][i == tab ? 2 : 3], shadowOf(icon.getDrawable()).getCreatedFromResId());
			int colour = main.getResources().getColor(i == tab ? R.color.txt_color_blue : R.color.textcolor);
			assertEquals(colour, ((TextView) main.findViewById(TABS[i][1])).getCurrentTextColor());
		}
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void tabsSwitchFragmentTitleIconsAndColours() {
		// setup() takes Main through create, start and resume, so the first tab is already showing
		// when shown reads it.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		Fragment health = shown(main, 0, "健康管理");
		assertTrue(health instanceof HealthManagerFragment && health.isVisible());

		main.findViewById(R.id.mydata_layout).performClick();
		Fragment mydata = shown(main, 1, "我的数据");
		assertTrue(mydata instanceof MydataFragment && mydata.isVisible());
		assertFalse(health.isVisible());

		main.findViewById(R.id.more_layout).performClick();
		Fragment more = shown(main, 2, "更多");
		assertTrue(more instanceof MoreFragment && more.isVisible());
		assertFalse(mydata.isVisible());

		// Coming back to the first tab shows the same HealthManagerFragment object that was hidden
		// earlier. Tab switches therefore hide and show the kept fragments rather than recreate
		// them.
		main.findViewById(R.id.health_manager_layout).performClick();
		shown(main, 0, "健康管理");
		assertTrue(health.isVisible());
		assertFalse(more.isVisible() || mydata.isVisible());

		// HealthResult's "check my data" brings the running Main back on the my-data tab.
		controller.pause().newIntent(new Intent(main, Main.class).putExtra("isFromHealthResult", true)).resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的数据", ((TextView) main.findViewById(R.id.app_head_title)).getText().toString());
		assertTrue(mydata.isVisible());
		assertFalse(health.isVisible());
	}

	@Test
	public void backTwiceWithinTwoAndAHalfSecondsClosesEveryScreen() throws Exception {
		// A second activity is left under Main so the test can check that the quit also finishes
		// screens other than Main.
		DetoxifyNotice under = Robolectric.buildActivity(DetoxifyNotice.class).setup().get();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first press is consumed and only shows the quit toast. The toast uses a custom view
		// whose R.id.TextViewInfo holds the text.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
		assertEquals(main.getString(R.string.quit), toast.getText().toString());
		// Main reads the wall clock: a press 2.6 s later only starts a new window.
		Thread.sleep(2600);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing() || under.isFinishing());

		// This press follows straight after the one at 2.6 s, inside its window, so Main and the
		// DetoxifyNotice under it both finish.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(under.isFinishing());
	}

	@Test
	public void tilesOpenTheNoticeOrTheRunningProgramme() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With neither programme flag set in "Setting", each tile leads to its notice screen.
		assertScreen(DetoxifyNotice.class, opened(main, R.id.btn_detoxify));
		assertScreen(DailyHealthNotice.class, opened(main, R.id.btn_daily_manager));

		// Once a detox programme is flagged as running, the detox tile skips its notice and opens
		// PurchaseGuide. The daily tile still opens its notice.
		main.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean("hasqingchangactivity", true).commit();
		assertScreen(PurchaseGuide.class, opened(main, R.id.btn_detoxify));
		assertScreen(DailyHealthNotice.class, opened(main, R.id.btn_daily_manager));

		// Setting the daily flag then sends the daily tile to DailyActiveMain.
		main.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean("hasdailyhealthactivity", true).commit();
		assertScreen(DailyActiveMain.class, opened(main, R.id.btn_daily_manager));
	}

	@Test
	public void noticeAndGuideButtonsOpenTheirScreens() throws Exception {
		DetoxifyNotice detox = Robolectric.buildActivity(DetoxifyNotice.class).setup().get();
		// The intent the rules button started is fed straight into Internetvideoactivity, so what
		// it carries decides the page its WebView loads.
		Intent rules = opened(detox, R.id.noticerulebtn);
		Internetvideoactivity video = Robolectric.buildActivity(Internetvideoactivity.class, rules).setup().get();
		assertEquals("file:///android_asset/www/rules_video.html",
				shadowOf((WebView) video.findViewById(R.id.webview_player)).getLastLoadedUrl());
		// Both start buttons open CollectBasicData and differ only in the "flag" extra, which
		// names the programme.
		Intent collect = opened(detox, R.id.start_detoxify);
		assertScreen(CollectBasicData.class, collect);
		assertEquals("qingchang", collect.getStringExtra("flag"));

		DailyHealthNotice daily = Robolectric.buildActivity(DailyHealthNotice.class).setup().get();
		collect = opened(daily, R.id.start_daily_manager);
		assertScreen(CollectBasicData.class, collect);
		assertEquals("dailyhealth", collect.getStringExtra("flag"));

		PurchaseGuide guide = Robolectric.buildActivity(PurchaseGuide.class).setup().get();
		// The guide's started intent is used the same way: it builds ViewForHtml5, whose title and
		// loaded asset page are checked below.
		Intent list = opened(guide, R.id.return_firstpage);
		ViewForHtml5 page = Robolectric.buildActivity(ViewForHtml5.class, list).setup().get();
		assertEquals("清肠采购清单", ((TextView) page.findViewById(R.id.app_head_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.noticeweb)).getLastLoadedUrl();
		assertEquals("file:///android_asset/www/buy_advice.html", url);
		for (String asset : new String[] { "www/buy_advice.html", "www/buy_request.html" }) {
			page.getAssets().open(asset).close();
		}
		assertScreen(purSugMainActivity.class, opened(guide, R.id.purchasedirectnext));
	}
}
