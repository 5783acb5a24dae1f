/*
 * Loads a local HTML page in a WebView with JavaScript on. When the page's player asks for full
 * screen, the chrome client moves the player's view into the frame and hides the WebView. Hiding
 * reverses this. fullscreenCallback is non-null only while full screen is shown, so back leaves
 * full screen first and closes the screen only after that.
 */
package com.dravorix.shineu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dravorix.shineu.R;

/**
 * Plays the programme's rules video in a WebView; the player's full-screen view is shown in
 * fullscreen_custom_content over the page.
 */
public class Internetvideoactivity extends BaseActivity {
	private static final String VIDEO_PAGE = "file:///android_asset/www/rules_video.html";
	private WebView webView;
	private FrameLayout fullscreen;
	private WebChromeClient.CustomViewCallback fullscreenCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internetvideo);
		fullscreen = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
		webView = (WebView) findViewById(R.id.webview_player);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Kept so that hiding can tell the player full screen has ended, and so back can
				// tell full screen is on.
				fullscreenCallback = callback;
				fullscreen.addView(view);
				fullscreen.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				fullscreen.removeAllViews();
				fullscreen.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				if (fullscreenCallback != null) {
					fullscreenCallback.onCustomViewHidden();
					fullscreenCallback = null;
				}
			}
		});
		webView.loadUrl(VIDEO_PAGE);
	}

	@Override
	public void onBackPressed() {
		if (fullscreenCallback != null) {
			// Goes through the same hide method, so the frame, the visibility and the callback are
			// reset in one place.
			webView.getWebChromeClient().onHideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView when the screen closes.
		webView.destroy();
		super.onDestroy();
	}
}
