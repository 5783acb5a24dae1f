/*
 * Receives Baidu push callbacks. Only a successful bind does real work: it caches the channel id
 * in per-user storage and sends it, with the stored user token, to the server through HttpAction.
 * The click handler parses custom content as JSON, and the remaining callbacks only log.
 */
package com.dravorix.shineu.baidupush;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceive extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		Logger.d("push onBind!");
		Logger.d("errorCode:" + errorCode);
		Logger.d("appid:" + appid);
		Logger.d("userId:" + userId);
		Logger.d("channelId:" + channelId);
		Logger.d("requestId:" + requestId);
		// Only error code 0 counts as a successful bind; any other value is logged above and
		// nothing is stored or sent.
		if (errorCode == 0) {
			Logger.i("baidu push bind success!");
			// 缓存百度推送的channelID
			MyApplication myapp = MyApplication.getInstance();
			myapp.setPrivateProperty(AppConfig.USER_BAIDU_CHANNELID, channelId);
			// 发送给服务器
			String access_token = myapp.getPrivateProperty(AppConfig.USER_TOKEN);
			// The id sent is read back through getPrivateProperty rather than taken from
			// channelId, so it is whatever that store returns after the write.
			String channel_id = myapp
					.getPrivateProperty(AppConfig.USER_BAIDU_CHANNELID);
			
			Logger.d("sent server channelid:" + channel_id);
			
			HttpAction.setBaiduInfo(access_token, channel_id,
					new HttpAction.ClientCallback() {

						@Override
						public void onSuccess(Object object) {
							// The callback result is cast to Integer, so any other type throws
							// ClassCastException; 0 is logged as success and any other state is
							// logged with its value.
							int state = (Integer) object;
							if (state == 0) {
								Logger.d("提交百度推送ID成功!");
							} else {
								Logger.e("提交百度推送ID失败:" + state);
							}
						}

						@Override
						public void onFailure(String message) {

						}

						@Override
						public void onError(Exception exception) {

						}

					});
		}
	}

	/**
	 * Tag, message, arrival and unbind callbacks only log and change no state.
	 */
	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		Logger.d("push onDelTags!");
	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {
		Logger.d("push onListTags!");
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Logger.d("push onMessage!");
		Logger.d("message:" + message);
		Logger.d("customContentString:" + customContentString);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		Logger.d("push onNotificationArrived!");
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		Logger.d("push onNotificationClicked!");
		// Only non-empty custom content is parsed; malformed JSON prints a stack trace and the
		// click is otherwise ignored.
		if (StringUtils.notEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);

				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		Logger.d("push onSetTags!");
	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {
		Logger.d("push onUnbind!");
	}

}
