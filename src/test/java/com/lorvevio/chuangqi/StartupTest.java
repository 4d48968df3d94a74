/*
 * Robolectric tests for app start and the agreement gate in front of the game: application wiring,
 * StartActivity's delayed privacy dialog, the coloured clickable phrases that open the agreement
 * pages, and the agree, decline and agreed-before paths. Each test builds its own application and
 * activity, and finds the dialog through ShadowDialog.getLatestDialog. Tests that depend on
 * earlier choices write shared preferences with commit() before launching, so the values are
 * stored when StartActivity reads them.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.fgcq.a138138.R;
import com.lorvevio.chuangqi.agreement.PrivacyPolicyActivity;
import com.lorvevio.chuangqi.agreement.TermsActivity;
import com.lorvevio.chuangqi.other.GameApplication;
import com.lorvevio.chuangqi.other.StartActivity;
import com.lorvevio.chuangqi.utils.ZwCrashHandler;
import com.pgame.sdkall.sdk.activity.RequestInctence;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 4: app start, launch screen, agreement pages, agree and decline. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Robolectric builds the manifest's application for each test; the tests read strings, colours
	 * and preferences from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appStartSetsUpSdkCrashHandlerAndDeviceUtils() {
		assertTrue(app instanceof GameApplication);
		// The field is read by reflection because RequestInctence keeps the application without a
		// getter; this proves initApp received this application.
		assertSame(app, ReflectionHelpers.getField(RequestInctence.getInstance(), "mApplication"));
		assertSame(ZwCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertSame(app, ReflectionHelpers.getStaticField(com.lorvevio.chuangqi.utils.DeviceUtils.class, "mContext"));
	}

	@Test
	public void firstRunShowsPrivacyDialogAfter500ms() {
		// Taken before setup() so the 500 ms wait is measured from creation, not from when setup()
		// returns.
		long created = SystemClock.uptimeMillis();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Idles to 499 ms after creation: if setup() took 3 ms, this waits 496 ms, so the dialog
		// must not be up yet.
		ShadowLooper.idleMainLooper(created + 499 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue((start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The single extra millisecond reaches 500 ms, pinning the delay exactly.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A non-cancelable dialog cannot be dismissed with back, so the user must pick one of the
		// two buttons.
		assertTrue(!shadowOf(dialog).isCancelable());

		Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_sprint_content)).getText();
		assertEquals(app.getString(R.string.privacy_tips), text.toString());
		// For each key phrase, exactly one ClickableSpan must cover its first character, and its
		// colour span must be colorBlue.
		for (int key : new int[] {R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
			int at = text.toString().indexOf(app.getString(key));
			assertEquals(1, text.getSpans(at, at + 1, ClickableSpan.class).length);
			ForegroundColorSpan color = text.getSpans(at, at + 1, ForegroundColorSpan.class)[0];
			assertEquals(app.getColor(R.color.colorBlue), color.getForegroundColor());
		}
		assertEquals("同意", ((TextView) dialog.findViewById(R.id.tv_dialog_ok)).getText().toString());
		assertEquals("不同意", ((TextView) dialog.findViewById(R.id.tv_dialog_no)).getText().toString());
		// Nothing is launched while the dialog waits for a choice.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void keyPhrasesOpenTheirPages() {
		StartActivity start = GameHarness.launch();
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_sprint_content);
		Spanned text = (Spanned) content.getText();
		// Each row pairs a phrase in the dialog with the content string its page must show.
		int[][] pages = {{R.string.privacy_tips_key1, R.string.user_agreement_content},
				{R.string.privacy_tips_key2, R.string.privacy_policy_content}};
		@SuppressWarnings("unchecked")
		Class<? extends TermsActivity>[] activities = new Class[] {TermsActivity.class, PrivacyPolicyActivity.class};
		for (int i = 0; i < 2; i++) {
			int at = text.toString().indexOf(app.getString(pages[i][0]));
			// The span's onClick is called directly rather than through a simulated touch on the
			// text.
			text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
			// getNextStartedActivity removes the intent it returns, so the second pass sees only
			// the privacy policy intent.
			Intent intent = shadowOf(start).getNextStartedActivity();
			assertEquals(activities[i].getName(), intent.getComponent().getClassName());
			// Built from the captured intent, so the page gets whatever extras StartActivity put
			// there.
			TermsActivity page = Robolectric.buildActivity(activities[i], intent).setup().get();
			TextView shown = page.findViewById(R.id.tv_agreement_content);
			assertEquals(app.getString(pages[i][1]), shown.getText().toString());
		}
	}

	@Test
	public void agreeOpensGameAndSavesDeviceId() throws Exception {
		// Seeds the device id before launch; agreeing must copy it into the file checked below.
		app.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE).edit()
				.putString("deviceIdWithRandom", "ABC123").commit();
		StartActivity start = GameHarness.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_dialog_ok).performClick();
		assertTrue(!dialog.isShowing());
		assertEquals(AppActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/.random.sign");
		assertEquals("ABC123", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void declineEndsTheProcess() {
		GameHarness.launch();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The decline click runs inside GameHarness.exitStatus, whose result must be 0.
		Integer status = GameHarness.exitStatus(new Runnable() {
			@Override
			public void run() {
				dialog.findViewById(R.id.tv_dialog_no).performClick();
			}
		});
		assertEquals(Integer.valueOf(0), status);
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void agreedBeforeGoesStraightToGame() {
		// With agree already true in private_sp, no dialog appears and the game starts at once.
		app.getSharedPreferences("private_sp", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
		StartActivity start = GameHarness.launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(AppActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
