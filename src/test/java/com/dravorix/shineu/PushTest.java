/*
 * Robolectric tests of the backend as the app's HttpAction calls reach it: sign-in, creating,
 * querying and ending an activity, measurement submits with their BMI rate, refusal codes, the
 * push bind report, and the HttpTest screen. TestSupport.call runs an HttpAction with a callback
 * and returns what the callback received. query and newActive wrap the two calls used most. As the
 * assertions show, return code "000" marks success, "202" an unknown token and "203" a missing
 * field.
 */
package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dravorix.shineu.activity.HttpTest;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.bean.ActiveInfo;
import com.dravorix.shineu.bean.HealthIndex;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.stubs.Backend;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backend replacement as the app's HttpAction calls read it, the push channel report and HttpTest. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Kept to read the channel id the backend received for a token.
	 */
	private Backend backend;
	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		app = MyApplication.getInstance();
	}


	private static JSONObject query(String token) throws Exception {
		return (JSONObject) TestSupport.call(cb -> HttpAction.QueryActiveInfo(token, cb));
	}

	/**
	 * Weight, waist, three days and the end date are fixed. Height and start date vary, so tests
	 * can reach chosen BMI values or leave the start date out.
	 */
	private static JSONObject newActive(String token, double height, String startDate) throws Exception {
		ActiveInfo info = new ActiveInfo();
		info.setActiveId(2);
		info.setUserHeight(height);
		info.setUserWeight(70);
		info.setUserWaist(80);
		info.setActiveDays(3);
		info.setStartDate(startDate);
		info.setEndDate("2015-08-14");
		return (JSONObject) TestSupport.call(cb -> HttpAction.CreateActive(token, info, cb));
	}

	@Test
	public void loginThenActivityCallsRoundTrip() throws Exception {
		String token = TestSupport.signIn("oWx-backend");

		// Before any activity exists the query succeeds but carries no returnData.
		JSONObject none = query(token);
		assertEquals("000", none.getString("returnCode"));
		assertFalse(none.has("returnData"));

		String id = newActive(token, 170, "2015-08-12").getJSONObject("returnData").getString("custactiveid");
		JSONObject open = query(token).getJSONObject("returnData");
		assertEquals(id, open.getString("custactiveid"));
		assertEquals("2", open.getString("activeid"));
		assertEquals("2015-08-12", open.getString("start_date"));
		JSONObject result = (JSONObject) TestSupport.call(cb -> HttpAction.getactivityresult(token, id, cb));
		// No measurements have been submitted yet, so the loss is 0.
		assertEquals(0, result.getJSONObject("returnData").getInt("weight_loss"));

		// Ending the activity returns "000", and the next query finds none open.
		assertEquals("000", TestSupport.call(cb -> HttpAction.editActiveDate(token, id, cb)));
		assertFalse(query(token).has("returnData"));
	}

	@Test
	public void unknownTokenAndMissingFieldAreRefused() throws Exception {
		assertEquals("202", query("no-such-token").getString("returnCode"));
		String token = TestSupport.signIn("oWx-refused");
		// A null start date is refused with 203 and creates nothing.
		assertEquals("203", newActive(token, 170, null).getString("returnCode"));
		assertFalse(query(token).has("returnData"));
	}

	@Test
	public void bmiRateBounds() throws Exception {
		String token = TestSupport.signIn("oWx-bmi");
		// At 100 cm the BMI equals the weight.
		String id = newActive(token, 100, "2015-08-12").getJSONObject("returnData").getString("custactiveid");
		double[] weights = {18.4, 18.5, 23.9, 24, 27.9, 28, 31.9, 32};
		// The rate rises at 18.5, 24, 28 and 32; each pair of weights checks just below a bound
		// and at it.
		int[] rates = {1, 2, 2, 3, 3, 4, 4, 5};
		for (int i = 0; i < weights.length; i++) {
			HealthIndex index = new HealthIndex();
			index.setUserWeight(weights[i]);
			index.setUserWaist(70);
			index.setMeasureDate("2015-08-13");
			JSONObject answer = (JSONObject) TestSupport.call(cb -> HttpAction.submitHealthIndex(token, id, index, app, cb));
			assertEquals("BMI " + weights[i], rates[i], answer.getJSONObject("returnData").getInt("bmirate"));
		}
	}

	@Test
	public void bindBroadcastStoresChannelAndReportsItWithToken() throws Exception {
		Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "bind")
				.putExtra("errorCode", 0).putExtra("channelId", "channel-42");
		// The bind is sent before any sign-in, so no channel is stored.
		app.sendBroadcast(bind);// before any sign-in: nowhere to keep it
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getPrivateProperty(AppConfig.USER_BAIDU_CHANNELID));

		String token = TestSupport.signIn("oWx-push");
		app.sendBroadcast(bind);

		// After sign-in the channel is stored locally and also reported to the backend under the
		// new token.
		TestSupport.waitFor(() -> "channel-42".equals(backend.channelId(token)));
		assertEquals("channel-42", app.getPrivateProperty(AppConfig.USER_BAIDU_CHANNELID));
	}

	@Test
	public void httpTestAuthorizesThenSendsCallsWithItsToken() throws Exception {
		String signedIn = TestSupport.signIn("oWx-developer");
		// The phone-state permission is granted before the screen is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HttpTest screen = Robolectric.buildActivity(HttpTest.class).setup().get();

		screen.findViewById(R.id.authorize).performClick();
		// Authorize signs in again; the stored token moving away from the first sign-in shows it
		// finished.
		TestSupport.waitFor(() -> !signedIn.equals(app.getPrivateProperty(AppConfig.USER_TOKEN)));
		String token = app.getPrivateProperty(AppConfig.USER_TOKEN);
		screen.findViewById(R.id.collectMT).performClick();
		String id = newActive(token, 170, "2015-08-12").getJSONObject("returnData").getString("custactiveid");
		// Stored under "user.id" before editActivePlan is clicked; the wait below passes once the
		// server has no open activity.
		app.setPrivateProperty("user.id", id);

		screen.findViewById(R.id.editActivePlan).performClick();
		TestSupport.waitFor(() -> !query(token).has("returnData"));
	}
}
