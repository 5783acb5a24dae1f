/*
 * Robolectric tests for the More tab and the screens it opens: about, feedback, settings with the
 * push switch and version check, and personal-info editing. Each test starts from
 * TestSupport.setUp, which returns the Backend the app talks to, plus a fresh sign-in. The tests
 * also send that sign-in's token directly through post, to check what the server now holds.
 * Screens are built with Robolectric activity controllers, started screens are read from the
 * shadow's intent queue, and toasts and dialogs from the latest shadow toast or dialog. Results
 * that may arrive after a click are awaited with TestSupport.waitFor on a condition rather than
 * read at once.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorix.shineu.activity.AboutShineU;
import com.dravorix.shineu.activity.AppLoad;
import com.dravorix.shineu.activity.FeedBackSubmit;
import com.dravorix.shineu.activity.MoreFragment;
import com.dravorix.shineu.activity.SettingActivity;
import com.dravorix.shineu.activity.SoftFeedBack;
import com.dravorix.shineu.activity.UpdateCustInfo;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.stubs.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Server handle from TestSupport.setUp, used only for its baseUrl in post.
	 */
	private Backend backend;
	private String token;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		// Token of the user signed in for every test; post sends it to act as that user, and after
		// logout the server answers it with 202.
		token = TestSupport.signIn("oWx-more");
	}

	@Test
	public void moreTabOpensItsScreensAndLogsOut() throws Exception {
		FragmentActivity host = showMoreTab();

		// no cached picture and no headimgurl: the launcher icon
		assertNotNull(((ImageView) host.findViewById(R.id.touxiang)).getDrawable());
		// assertStarts consumes each started intent, so these three checks each see only the
		// screen their own click opened.
		assertStarts(host, R.id.aboutxu, AboutShineU.class);
		assertStarts(host, R.id.feedback, SoftFeedBack.class);
		assertStarts(host, R.id.setting, SettingActivity.class);

		host.findViewById(R.id.logout).performClick();
		// Logout asks for confirmation; only the positive button of the latest alert dialog
		// carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waited for rather than read at once, so a start that comes after the click has returned
		// still counts.
		TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(AppLoad.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.isFinishing());
		// The login flag stored as "0", together with the 202 answer to the old token, shows
		// logout reached both the local properties and the server session.
		assertEquals("0", MyApplication.getInstance().getPrivateProperty(AppConfig.ISLOGIN));
		assertEquals("202", post("feedback", "token=" + token + "&content=x").getString("returnCode"));
	}

	@Test
	public void avatarThatCannotBeFetchedIsToldOnTheScreen() throws Exception {
		// A head image URL that nothing answers makes the avatar fetch fail, and the tab must
		// report that with a toast.
		MyApplication.getInstance().setPrivateProperty(AppConfig.USER_WEIXIN_HEADIMGURL, "http://127.0.0.1:1/head.jpg");
		showMoreTab();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("图像获取失败！", toast());
	}

	@Test
	public void aboutPageShowsTitleAndContact() {
		AboutShineU about = Robolectric.buildActivity(AboutShineU.class).setup().get();
		assertEquals("关于小优", ((TextView) about.findViewById(R.id.app_head_title)).getText().toString());
		about.findViewById(R.id.app_head_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsText() throws Exception {
		SoftFeedBack form = Robolectric.buildActivity(SoftFeedBack.class).setup().get();
		// With the content left empty, submit must only toast; the check after it shows no
		// activity was started.
		form.findViewById(R.id.tijiao).performClick();
		assertEquals("您好，反馈意见不能空白，请填写反馈意见。", toast());
		assertEquals(null, shadowOf(form).peekNextStartedActivity());

		((EditText) form.findViewById(R.id.feedbackcontent)).setText("计划很好用");
		form.findViewById(R.id.tijiao).performClick();
		TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(FeedBackSubmit.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		// Setting up FeedBackSubmit after the hand-over must not throw.
		Robolectric.buildActivity(FeedBackSubmit.class).setup();

		// With the stored token replaced by one the server does not know, the submit is refused:
		// the progress dialog is taken down and no screen starts.
		MyApplication.getInstance().setPrivateProperty(AppConfig.USER_TOKEN, "expired");
		SoftFeedBack refused = Robolectric.buildActivity(SoftFeedBack.class).setup().get();
		((EditText) refused.findViewById(R.id.feedbackcontent)).setText("计划很好用");
		refused.findViewById(R.id.tijiao).performClick();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(refused).peekNextStartedActivity());
	}

	@Test
	public void personalInfoReachesServerAndAgeStopsAt120() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.setPrivateProperty(AppConfig.USER_NAME, "小优");
		app.setPrivateProperty(AppConfig.USER_SEX, "1");
		// 120 is the top of the age range, so holding the up button below leaves the text at 120.
		app.setPrivateProperty(AppConfig.USER_AGE, "120");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertStarts(settings, R.id.personcenter, UpdateCustInfo.class);
		UpdateCustInfo info = Robolectric.buildActivity(UpdateCustInfo.class).setup().get();
		// TestSupport.hold presses the view and ends the press with the given action.
		TestSupport.hold(info.findViewById(R.id.age_up), MotionEvent.ACTION_UP);
		assertEquals("120", ((TextView) info.findViewById(R.id.age_text)).getText().toString());
		// a press that ends in a cancel stops the steps too
		TestSupport.hold(info.findViewById(R.id.age_down), MotionEvent.ACTION_CANCEL);
		String stopped = ((TextView) info.findViewById(R.id.age_text)).getText().toString();
		// 400 ms after the cancel, with the main looper idled, the age must be unchanged, so the
		// repeating steps stopped when the press was cancelled.
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, ((TextView) info.findViewById(R.id.age_text)).getText().toString());

		EditText name = (EditText) info.findViewById(R.id.user_nickname);
		// a name typed, then the WeChat nickname chosen, is not stored before a submit
		name.setText("未提交");
		// Two clicks switch to the WeChat nickname and back, leaving the typed text in the field.
		info.findViewById(R.id.nickname_switch).performClick();
		info.findViewById(R.id.nickname_switch).performClick();
		assertEquals("未提交", name.getText().toString());
		assertEquals("小优", app.getPrivateProperty(AppConfig.USER_NAME));
		// An empty nickname with the switch off makes the submit refuse with a toast and send
		// nothing.
		name.setText("");
		info.findViewById(R.id.basicinfo_next).performClick();
		assertEquals("请输入您的昵称，或者选择使用微信昵称", toast());
		name.setText("新名字");
		// Choosing female stores sex "0", replacing the "1" set above once the submit succeeds.
		info.findViewById(R.id.sex_female).performClick();
		info.findViewById(R.id.basicinfo_next).performClick();
		TestSupport.waitFor(info::isFinishing);
		assertEquals("新名字", app.getPrivateProperty(AppConfig.USER_NAME));
		assertEquals("0", app.getPrivateProperty(AppConfig.USER_SEX));

		// the server's BMR now uses the age and sex sent: 10*70 + 6.25*170 - 5*age - 161
		String active = post("newActive", "token=" + token + "&activeid=1&height=170&weight=70&waist=80&cleanNum=7"
				+ "&start_date=2026-01-01&end_date=2026-01-07").getJSONObject("returnData").getString("custactiveid");
		// A measurement on the new activity (height 170, weight 70) returns the BMR the server
		// computes from the age and sex just submitted.
		JSONObject measured = post("activeFeedback", "token=" + token + "&custactiveid=" + active
				+ "&weight=70&waist=80&meas_date=2026-01-02").getJSONObject("returnData");
		// Worked through: 10*70 + 6.25*170 - 161 = 700 + 1062.5 - 161 = 1601.5, less 5 per year of
		// age; had the age stopped at 118, bmr would be 1011.5.
		assertEquals(1601.5 - 5 * Integer.parseInt(stopped), measured.getDouble("bmr"), 0.01);

		// a refused submit takes the dialog down and keeps the screen and the stored name
		app.setPrivateProperty(AppConfig.USER_TOKEN, "expired");
		UpdateCustInfo refused = Robolectric.buildActivity(UpdateCustInfo.class).setup().get();
		((EditText) refused.findViewById(R.id.user_nickname)).setText("又一个名字");
		refused.findViewById(R.id.basicinfo_next).performClick();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The refusal toast carries the server's return code 202 after its fixed prefix, the
		// screen stays open and the stored name keeps the last accepted value.
		assertTrue(toast().startsWith("服务器返回错误:202"));
		assertFalse(refused.isFinishing());
		assertEquals("新名字", app.getPrivateProperty(AppConfig.USER_NAME));
	}

	@Test
	public void pushSwitchToggles() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View off = settings.findViewById(R.id.switch_off);
		// The switch starts on. One click shows the off image, hides the on image and stores flag
		// "0"; clicking the off image turns it back on and stores "1".
		settings.findViewById(R.id.pushswitch).performClick();
		assertEquals(View.VISIBLE, off.getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.switch_on).getVisibility());
		assertEquals("0", MyApplication.getInstance().getPrivateProperty(AppConfig.pushSwitchFlag));
		settings.findViewById(R.id.switch_off).performClick();
		assertEquals(View.GONE, off.getVisibility());
		assertEquals("1", MyApplication.getInstance().getPrivateProperty(AppConfig.pushSwitchFlag));
	}

	@Test
	public void checkVersionWithoutNewerVersionSaysSo() throws Exception {
		// The property is set before the activity is built; at "1" the test expects the check to
		// find nothing newer.
		System.setProperty("shineu.versionCode", "1");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.checkVersion).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(settings.getString(R.string.soft_update_no), toast());
		// No alert dialog at all, so no download was offered.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkVersionDownloadsNewerVersionAndStartsInstaller() throws Exception {
		// At "2" the check offers an update; the property is cleared in finally so later tests
		// start without it.
		System.setProperty("shineu.versionCode", "2");
		try {
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			settings.findViewById(R.id.checkVersion).performClick();
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(settings.getString(R.string.soft_update_title), shadowOf(notice).getTitle().toString());
			// Accepting the notice puts up another dialog, checked by identity after the main
			// looper has run the queued work.
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() != notice);

			TestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
			// The installer intent is a VIEW of the APK MIME type whose data path names the
			// downloaded file. Its content matching the server's body shows the download finished
			// before the installer was started.
			Intent install = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("ShineU stand-in update, versionCode 2\n",
					new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
			// The dialog shown during the download is dismissed by then.
			assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			System.clearProperty("shineu.versionCode");
		}
	}

	/**
	 * Hosts MoreFragment in a bare FragmentActivity; executePendingTransactions runs the commit
	 * now, so its views can be found as soon as this returns.
	 */
	private static FragmentActivity showMoreTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks only the start
	 * this click caused; a click that starts nothing yields null and fails with a
	 * NullPointerException.
	 */
	private static void assertStarts(Activity host, int button, Class<?> screen) {
		host.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The app's toasts carry a custom view; the text is read from its TextViewInfo child on the
	 * latest toast.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	/** A form post straight to the backend, as the app sends it. */
	private JSONObject post(String action, String form) throws Exception {
		// The response body is read whole and parsed as JSON; an HTTP error status makes
		// getInputStream throw an IOException, failing the test.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// try-with-resources closes the request body before the response is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
