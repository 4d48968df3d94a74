package com.lorvevio.chuangqi;

import android.app.Dialog;
import android.widget.TextView;

import com.fgcq.a138138.R;
import com.lorvevio.chuangqi.other.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays the phone's part. It creates the manifest's application, the
 * launcher starts StartActivity, lets its 500 ms pass and prints what the screen then shows.
 * Not a test of the suite: run it with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		System.out.println("应用: " + RuntimeEnvironment.getApplication().getClass().getName());
		StartActivity start = GameHarness.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			System.out.println("界面: " + (start.isFinishing() ? "已进入游戏" : start.getClass().getName()));
			return;
		}
		System.out.println("隐私协议弹窗:");
		System.out.println(((TextView) dialog.findViewById(R.id.tv_sprint_content)).getText());
		System.out.println("[" + ((TextView) dialog.findViewById(R.id.tv_dialog_no)).getText() + "]  ["
				+ ((TextView) dialog.findViewById(R.id.tv_dialog_ok)).getText() + "]");
	}
}
