package com.dravorix.shineu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravorix.shineu.activity.AppLoad;
import com.dravorix.shineu.activity.GetBasicInfo;
import com.dravorix.shineu.activity.Main;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void startButtonSignsInWithWeixinAndOpensBasicInfo() {
		AppLoad appLoad = Robolectric.buildActivity(AppLoad.class).setup().get();
		appLoad.findViewById(R.id.start_use_app).performClick();

		Intent next = shadowOf(appLoad).getNextStartedActivity();
		assertEquals(GetBasicInfo.class.getName(), next.getComponent().getClassName());
		MyApplication app = MyApplication.getInstance();
		assertEquals("oWx-local-0001", AppConfig.getAppConfig(app).get(AppConfig.USER_ID));
		assertEquals("小优", app.getPrivateProperty(AppConfig.USER_WEIXIN_NICKNAME));
		assertEquals("1", app.getPrivateProperty(AppConfig.USER_WEIXIN_SEX));
		assertEquals("1", app.getPrivateProperty(AppConfig.ISLOGIN));
	}

	@Test
	public void signedInUserStartsOnMain() throws Exception {
		TestSupport.signIn("oWx-signed-in");
		AppLoad appLoad = Robolectric.buildActivity(AppLoad.class).setup().get();

		assertEquals(Main.class.getName(), shadowOf(appLoad).getNextStartedActivity().getComponent().getClassName());
	}
}
