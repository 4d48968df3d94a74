package com.pgame.sdkall.sdk.activity;

import android.app.Application;

import com.pgame.sdkall.utils.LogUtil;

/**
 * Stand-in for the channel SDK's request entry: it only keeps the application it is given.
 */
public class RequestInctence {
	private static RequestInctence mInstance;
	private Application mApplication;

	public static synchronized RequestInctence getInstance() {
		if (mInstance == null) {
			mInstance = new RequestInctence();
		}
		return mInstance;
	}

	public void initApp(Application application) {
		mApplication = application;
		LogUtil.log("initApp " + application.getPackageName());
	}
}
