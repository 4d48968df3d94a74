/*
 * Hosts the Cocos2d-x game and relays lifecycle, result, intent and configuration callbacks to
 * GameApiHelper after the framework's own handling. Key presses are the exception: GameApiHelper
 * sees them before the framework does. onCreate sets up the screen, device and SDK helpers in that
 * order. The one optional WebView that loadUrl shows sits above the game and gets the Back key
 * first.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.ScreenUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: joins the screen, device and SDK helpers, and hands its lifecycle, key,
 * back, result and intent events to GameApiHelper.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Null whenever no page is shown; loadUrl sets it and onBackPressed clears it.
	 */
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.init(this);
		DeviceUtils.initActivty(this);
		GameApiHelper.init(this);
	}

	/**
	 * Shows the page in a WebView over the game, width and height; Back closes it.
	 */
	public void loadUrl(String url, int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		// A second call reuses the open WebView, only resizing it and loading the new address, so
		// pages never stack.
		if (mWebView == null) {
			mWebView = new WebView(this);
			mWebView.setWebViewClient(new WebViewClient());
			addContentView(mWebView, params);
		} else {
			mWebView.setLayoutParams(params);
		}
		mWebView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameApiHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameApiHelper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameApiHelper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameApiHelper.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameApiHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameApiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameApiHelper.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GameApiHelper.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GameApiHelper.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// 先关闭打开的网页
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
			// Returning here keeps this press from reaching GameApiHelper, whose back handling
			// ends the game.
			return;
		}
		// super.onBackPressed is never called, so without a page the effect of Back is decided by
		// GameApiHelper alone.
		GameApiHelper.onBackPressed();
	}
}
