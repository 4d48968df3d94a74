/*
 * Launch screen that decides how the app starts. On API 28+ it first makes the window fullscreen
 * and lets it draw into the display cutout. Half a second later mRunnable runs: below API 23 it
 * goes straight to redirectTo. On API 23+ it reads the "agree" flag; if that is unset it shows the
 * privacy dialog, whose links open the terms and privacy pages. Accepting leads through
 * requestPermission to redirectTo, and declining ends the process. redirectTo clears this window,
 * starts AppActivity and finishes this screen.
 */
package com.lorvevio.chuangqi.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fgcq.a138138.R;
import com.lorvevio.chuangqi.agreement.PrivacyDialog;
import com.lorvevio.chuangqi.agreement.PrivacyPolicyActivity;
import com.lorvevio.chuangqi.agreement.TermsActivity;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class StartActivity extends Activity {

	/**
	 * Points at the live instance from onCreate until onDestroy clears it, so outside code can
	 * reach the launch screen only while it exists.
	 */
	public static Activity mActivity;
	public static final String TAG = "Chuangqi";

	/**
	 * Created with the activity on the main thread, so the delayed mRunnable also runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This window setup comes before super.onCreate because requestWindowFeature fails once
		// content has been added. layoutInDisplayCutoutMode only exists from API 28.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// 保持屏幕常亮
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// 全屏显示
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ScreenUtils.dealActivityBarState(this);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		super.onCreate(savedInstanceState);
		// The pending post is removed in onDestroy, so a screen closed within the 500 ms never
		// reaches showGetPermission or redirectTo.
		mHandler.postDelayed(mRunnable, 500);
		mActivity = this;
		Log.e(TAG, " StartActivity111");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private List<String> getPermissionList() {
		List<String> permissionList = new ArrayList<String>();
		return permissionList;
	}

	/**
	 * An empty list goes straight to redirectTo. Otherwise the system prompt opens with request
	 * code 4100, and onRequestPermissionsResult redirects when that code comes back.
	 */
	private void requestPermission() {
		List<String> permissionList = getPermissionList();
		if (permissionList.isEmpty()) {
			redirectTo();
		} else {
			ActivityCompat.requestPermissions(StartActivity.this,
					permissionList.toArray(new String[permissionList.size()]), 4100);
		}
	}

	private void showGetPermission() {
		// With no stored "agree" value, getBoolean returns false, so isFirst stays true and the
		// privacy dialog is shown.
		SharedPreferences sp = getSharedPreferences("private_sp", Context.MODE_PRIVATE);
		boolean isFirst = true;
		if(sp != null){
			isFirst = !sp.getBoolean("agree", false);
		}
		if(isFirst){
			showPrivateView();
		}else{
			List<String> permissionList = getPermissionList();
			if (permissionList.isEmpty()) {
				redirectTo();
			} else {
				redirectTo();
			}
		}
	}

	private void showPrivateView() {
		final PrivacyDialog dialog = new PrivacyDialog(this);
		TextView tvContent = dialog.findViewById(R.id.tv_sprint_content);
		TextView tvNo = dialog.findViewById(R.id.tv_dialog_no);
		TextView tvOk = dialog.findViewById(R.id.tv_dialog_ok);
		dialog.show();
		String defaultResult = getResources().getString(R.string.privacy_tips);
		String usr_key_string = getResources().getString(R.string.privacy_tips_key1);
		String privacy_key_string = getResources().getString(R.string.privacy_tips_key2);
		// Both key strings must occur inside privacy_tips, because the indices go straight into
		// setSpan. For example, with text "Read A and B" and key1 "A", idx is 5 and the spans
		// cover 5 to 6.
		int idx = defaultResult.indexOf(usr_key_string);
		int idx2 = defaultResult.indexOf(privacy_key_string);
		SpannableString sp = new SpannableString(defaultResult);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), idx, idx + usr_key_string.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), idx2, idx2 + privacy_key_string.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		sp.setSpan(new AbsoluteSizeSpan(10, true), idx, idx + usr_key_string.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 第一个参数表示大小，第二个参数表示是否使用dip单位

		sp.setSpan(new AbsoluteSizeSpan(10, true), idx2, idx2 + privacy_key_string.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// A tap on the first key range opens TermsActivity. updateDrawState leaves the link text
		// without an underline, coloured only by the blue span above.
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				Intent webIntent = new Intent(StartActivity.this, TermsActivity.class);
				startActivity(webIntent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, idx, idx + usr_key_string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				Intent webIntent = new Intent(StartActivity.this, PrivacyPolicyActivity.class);
				startActivity(webIntent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, idx2, idx2 + privacy_key_string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
		// highlight hides the press colour on a tapped link.
		tvContent.setHighlightColor(Color.TRANSPARENT);
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());

		tvContent.setText(sp);
		// The dialog window is stretched to the full default display size and anchored to the top.
		WindowManager wm = getWindowManager();

		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		params.width = size.x;
		params.height = size.y;
		dialog.getWindow().setAttributes(params);

		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Declining ends the whole process, not just this activity.
				System.exit(0);
				try {
					finish();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// showPrivateView is reached only through mRunnable's API 23+ branch, so this
				// check passes for every dialog shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermission();
				}
			}
		});
	}

	/**
	 * Empties the decor view before AppActivity is started, so this window shows no content while
	 * it closes.
	 */
	private void removeContentViews() {
		ViewGroup root = (ViewGroup) getWindow().getDecorView();
		root.removeAllViews();
	}

	public void redirectTo() {
		removeContentViews();
		Intent startIntent = new Intent(StartActivity.this,AppActivity.class);
		startActivity(startIntent);
		DeviceUtils.trySaveDeviceIdWithRandom();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the delayed mRunnable in case the screen is destroyed before it fires.
		mHandler.removeCallbacks(mRunnable);
		mActivity = null;
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showGetPermission();
			} else {
				redirectTo();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 4100 is handled, and it redirects whatever grantResults holds. Any other code
		// does nothing.
		switch (requestCode) {
			case 4100:
				redirectTo();
				break;
			default:
				break;
		}
	}
}
