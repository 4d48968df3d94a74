/*
 * Runs app-wide setup on each process start: the base class setup first, then the SDK request
 * singleton, the crash handler and the device helpers, all given this application.
 */
package com.lorvevio.chuangqi.other;

import android.util.Log;

import com.pgame.sdkall.sdk.activity.QYApplication;
import com.pgame.sdkall.sdk.activity.RequestInctence;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.ZwCrashHandler;

public class GameApplication extends QYApplication{

	@Override
	public void onCreate() {
		super.onCreate();
		RequestInctence.getInstance().initApp(this);
		ZwCrashHandler.getInstance().init(getApplicationContext());
		DeviceUtils.init(this);
		Log.e("MyApplication", "=========>>onCreate()");
	}

}
