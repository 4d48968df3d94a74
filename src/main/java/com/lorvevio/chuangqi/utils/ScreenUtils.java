/*
 * Puts an activity window into fullscreen with the screen kept on, choosing system UI flags by API
 * level. On API 19+ it adds a translucent navigation bar and extra window parameters for two
 * manufacturer strings. init also keeps the AppActivity in a static field. StartActivity calls
 * dealActivityBarState directly on its own window.
 */
package com.lorvevio.chuangqi.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lua.AppActivity;

public class ScreenUtils {
	/**
	 * Set only by init and held statically for the life of the process.
	 */
	private static AppActivity mActivity;

	private static ScreenUtils mScreen = null;

	public synchronized static ScreenUtils getInstance()
	{
		if (null == mScreen)
		{
			mScreen = new ScreenUtils();
		}
		return mScreen;
	}

	public static void init(AppActivity activity)
	{
		mActivity = activity;
		dealActivityBarState(activity);
	}

	public static void dealActivityBarState(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// API 12 to 18 only hide the navigation and status bars. API 19+ use the immersive layout
		// flags instead.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View v = activity.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = activity.getWindow().getDecorView();
			// The layout flags let content extend under the system bars. IMMERSIVE keeps them
			// hidden until the user swipes them back.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);

			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Only the two exact spellings checked in getHuaweiDeviceType match. Any other casing
			// of the manufacturer string falls through.
			if(getHuaweiDeviceType()){
				Window window = activity.getWindow();
				android.view.WindowManager.LayoutParams params = window.getAttributes();
				params.systemUiVisibility = 0x802;
				window.setAttributes(params);
			}
			if(getOnePlusDeviceType()){
				hideNavigationBar(activity);
			}
		}
	}

	private static boolean getHuaweiDeviceType(){
		String manu = android.os.Build.MANUFACTURER;
		if(manu.equals("huawei") || manu.equals("HUAWEI"))
		{
			return true;
		}
		return false;
	}

	private static boolean getOnePlusDeviceType(){
		String manu = android.os.Build.MANUFACTURER;
		// Case-sensitive: only the exact string "OnePlus" triggers hideNavigationBar.
		if(manu.equals("OnePlus")){
			return true;
		}
		return false;
	}

	// 隐藏底部导航栏
	public static void hideNavigationBar(Activity context) {
		// Sets the window's systemUiVisibility parameter first, then the decor view flags. The
		// decor value depends on whether the device is on API 19+.
		Window window = context.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = 0x806;
		window.setAttributes(params);

		int uiOptions = 1799;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = 5894;
		} else {
			uiOptions = 1799;
		}
		context.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
}
