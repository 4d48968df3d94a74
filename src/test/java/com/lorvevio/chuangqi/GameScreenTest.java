/*
 * Robolectric tests for the game activity once it is started through the agreement. They cover SDK
 * start-up and window flags, the ids and versions that GameApiHelper returns, the WebView overlay
 * and Back, link intents, and the relaying of lifecycle events. What the SDK receives is read from
 * its LogUtil log lines, and private state is read through ReflectionHelpers.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.api.OasSDKHelper;
import com.pgame.sdkall.utils.LogUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5, 11, 12 and 13: the game screen, ids and version, web page, links. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Test
	public void gameScreenStartsTheSdk() throws Exception {
		AppActivity activity = GameHarness.startGame().get();
		// Agreeing in the dialog must store the agree flag in private_sp.
		assertTrue(activity.getSharedPreferences("private_sp", Context.MODE_PRIVATE).getBoolean("agree", false));
		assertTrue((Boolean) ReflectionHelpers.getField(OasSDKHelper.getInstance(), "isInited"));
		// Both the OasSDKHelper flag and GameApiHelper's mInited must be set, and the SDK must log
		// init, so the whole start-up chain has run.
		assertTrue(GameHarness.logged(LogUtil.TAG, "init"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The game window keeps the screen on and runs in immersive mode.
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);
		assertTrue((Boolean) ReflectionHelpers.getStaticField(GameApiHelper.class, "mInited"));
	}

	@Test
	public void idsAndVersion() throws Exception {
		AppActivity activity = GameHarness.startGame().get();
		assertEquals("1.0.0", GameApiHelper.getVersion());
		assertEquals("1.0.0", GameApiHelper.getAppVersion());
		assertEquals("7119", GameApiHelper.getChannelId());
		assertEquals("0", GameApiHelper.getSubChannelId());
		assertEquals("YOUR_APP_ID", GameApiHelper.getAppId());
		assertEquals("", GameApiHelper.getSDKId());
		assertNull(GameApiHelper.getYijieAppId());
		// Braces and hyphens are dropped and letters are upper-cased: {ab-cd-12} becomes ABCD12.
		assertEquals("ABCD12", GameApiHelper.getYijieValue("{ab-cd-12}"));
		assertEquals(0, GameApiHelper.isShowSelfLoginView());
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// isSpecialPhone returns the screen size as width_height, not a yes or no.
		assertEquals(size.x + "_" + size.y, GameApiHelper.isSpecialPhone());
	}

	@Test
	public void webPageShowsOverTheGameAndBackClosesIt() throws Exception {
		AppActivity activity = GameHarness.startGame().get();
		GameApiHelper.loadHTML("http://notice.example/news.html", 600, 400);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// addContentView places the WebView last among the content children, so the last child is
		// the page.
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://notice.example/news.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(600, web.getLayoutParams().width);
		assertEquals(400, web.getLayoutParams().height);

		GameApiHelper.loadHTML("http://notice.example/b.html", 400, 300);
		// The second call must reuse the same WebView, so it is still the last child, now with the
		// new address and size.
		assertEquals(web, content.getChildAt(content.getChildCount() - 1));
		assertEquals("http://notice.example/b.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(400, web.getLayoutParams().width);
		assertEquals(300, web.getLayoutParams().height);

		activity.onBackPressed();
		assertFalse(content.getChildCount() > 0 && content.getChildAt(content.getChildCount() - 1) instanceof WebView);
		// Back only closed the page; the SDK exit was not reached.
		assertFalse(GameHarness.logged(LogUtil.TAG, "sdkExit"));
	}

	@Test
	public void linksOpenAViewIntent() throws Exception {
		AppActivity activity = GameHarness.startGame().get();
		// Both a QQ chat link and a web address open through the same kind of VIEW intent.
		GameApiHelper.intentToQQ("mqqwpa://im/chat?uin=10001");
		GameHarness.assertOpened(activity, "mqqwpa://im/chat?uin=10001");
		GameApiHelper.openSafari("https://www.example.com/");
		GameHarness.assertOpened(activity, "https://www.example.com/");
	}

	@Test
	public void lifecycleEventsReachTheSdk() throws Exception {
		ActivityController<AppActivity> controller = GameHarness.startGame();
		controller.pause().stop().restart().start().resume();
		controller.newIntent(new Intent("push"));
		shadowOf(controller.get()).callOnActivityResult(7, 0, new Intent());
		// Each event must be logged by the SDK; onReStart is spelled as the SDK logs it, and the
		// activity result carries its request code.
		for (String call : new String[] {"onPause", "onStop", "onReStart", "onResume", "onNewIntent", "onActivityResult 7"}) {
			assertTrue(call, GameHarness.logged(LogUtil.TAG, call));
		}
		controller.pause().stop().destroy();
		// Destroying the activity must reach the SDK as sdkDestroy.
		assertTrue(GameHarness.logged(LogUtil.TAG, "sdkDestroy"));
	}
}
