package com.pgame.sdkall.utils;

import android.util.Log;

/**
 * Stand-in for the channel SDK's logger: writes to android.util.Log under the tag "QYSDK".
 */
public class LogUtil {
	public static final String TAG = "QYSDK";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}
