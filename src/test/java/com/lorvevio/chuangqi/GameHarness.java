package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fgcq.a138138.R;
import com.lorvevio.chuangqi.other.StartActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import loginserver.LoginServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the game screen started as StartActivity starts it, and what Lua receives. */
final class GameHarness {

	private GameHarness() {
	}

	private static LoginServer loginServer;

	/** The login server stand-in, for this JVM; the code's hosts reach it through the proxy setting. */
	static synchronized LoginServer loginServer() throws IOException {
		if (loginServer == null) {
			loginServer = new LoginServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(loginServer.getPort()));
		}
		return loginServer;
	}

	/** StartActivity launched as the phone launches it, with its 500 ms let pass. */
	static StartActivity launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return start;
	}

	/** A first run: StartActivity, its 500 ms, agree, then the activity that it starts. */
	static ActivityController<AppActivity> startGame() throws IOException {
		loginServer();
		StartActivity start = launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(AppActivity.class, next).setup();
	}

	/** The texts that the Lua function with this handler has received. */
	static List<String> luaCalls(int handler) {
		List<String> texts = new ArrayList<String>();
		String prefix = "call " + handler + " ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			if (item.msg.startsWith(prefix)) {
				texts.add(item.msg.substring(prefix.length()));
			}
		}
		return texts;
	}

	/** The activity's next started intent is a VIEW intent for the url. */
	static void assertOpened(Activity activity, String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the task with System.exit blocked; returns the status that it asked for, or null. */
	static Integer exitStatus(Runnable task) {
		final Integer[] status = new Integer[1];
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			task.run();
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
