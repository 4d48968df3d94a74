package com.pgame.sdkall;

import android.app.Activity;
import android.content.Intent;

import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;
import com.pgame.sdkall.utils.LogUtil;

import java.util.UUID;

/**
 * Stand-in for the channel SDK (sign-in and billing are not rebuilt). It answers at once: init,
 * logout and exit with code 0, login with a guest account made once and kept, pay with a failure
 * code (unpaid). Role reports and orders are kept; every call is logged through LogUtil.
 */
public class QYManager {
	private static QYManager mInstance;
	private SdkInitInfo mInitInfo;
	private SDKListener mListener;
	private String mGuestId;
	private RoleInfos mRoleInfos;
	private QYPayInfo mPayInfo;
	// Only a test's own call sets it; the SDK never pays by itself.
	private boolean mPaid = false;

	public static synchronized QYManager getInstace() {
		if (mInstance == null) {
			mInstance = new QYManager();
		}
		return mInstance;
	}

	public void init(SdkInitInfo info, SDKListener listener) {
		LogUtil.log("init");
		mInitInfo = info;
		mListener = listener;
		mListener.onInit(0);
	}

	public void login() {
		LogUtil.log("login");
		if (mGuestId == null) {
			mGuestId = UUID.randomUUID().toString().replace("-", "");
		}
		CallbackInfo info = new CallbackInfo();
		info.userId = mGuestId;
		info.platformId = "guest";
		info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		info.sign = UUID.nameUUIDFromBytes((info.userId + info.timestamp).getBytes()).toString().replace("-", "");
		mListener.onLogin(info, 0);
	}

	public void logout() {
		LogUtil.log("logout");
		mListener.onLogout(0);
	}

	public void sdkRoleInfo(RoleInfos infos) {
		LogUtil.log("sdkRoleInfo");
		mRoleInfos = infos;
	}

	public void pay(QYPayInfo info) {
		LogUtil.log("pay");
		mPayInfo = info;
		mListener.onPay(mPaid ? 0 : 1);
	}

	public void sdkExit() {
		LogUtil.log("sdkExit");
		mListener.onExit(0);
	}

	public void sdkDestroy() {
		LogUtil.log("sdkDestroy");
	}

	public void onStart(Activity activity) {
		LogUtil.log("onStart");
	}

	public void onReStart(Activity activity) {
		LogUtil.log("onReStart");
	}

	public void onStop(Activity activity) {
		LogUtil.log("onStop");
	}

	public void onPause(Activity activity) {
		LogUtil.log("onPause");
	}

	public void onResume(Activity activity) {
		LogUtil.log("onResume");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LogUtil.log("onActivityResult " + requestCode);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		LogUtil.log("onNewIntent");
	}
}
