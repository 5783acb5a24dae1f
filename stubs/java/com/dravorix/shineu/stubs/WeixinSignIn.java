/*
 * Stand-in for WeChat sign-in, whose SDK and servers cannot be had here. It makes no network call:
 * the signed-in user's profile is read from a small JSON file that the run names with the system
 * property weixin.user (default stubs/weixin-user.json).
 */
package com.dravorix.shineu.stubs;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WeixinSignIn {
	/**
	 * The profile of the user who signs in: openid, nickname, sex (1 male, 0 female), province,
	 * city, country and headimgurl.
	 */
	public static JSONObject signIn() throws Exception {
		File file = new File(System.getProperty("weixin.user", "stubs/weixin-user.json"));
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
