/*
 * Bridges a Cocos2d-x Lua game to the OasSDKHelper platform SDK and to a login server, keeping all
 * state in static fields shared by every call. init stores the activity and the channel, app and
 * SDK ids, and records the privacy-agree flag. It then either starts the SDK directly or first
 * fetches the channel id over HTTP, with retries driven through mHandler. Login is split into
 * steps: login() waits until initCompleted() runs, checkLogin checks the SDK's uid and token
 * against the main host and then the backup host on a worker thread, and the reply reaches Lua
 * through onLoginCallback, which holds it until a Lua handler is registered. Other methods pass
 * role, payment and lifecycle events to the SDK, skipping them while GAME_TEST is set, or open
 * URLs.
 */
package com.lorvevio.chuangqi.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApiHelper {

	private static final String TAG = "Chuanqi";

	private static boolean GAME_TEST = false;

	/**
	 * Counts channel-id callbacks. It starts at 1 and is raised before each check, so the
	 * handler's count <= 4 test allows four requests in all.
	 */
	private static int GET_CHANNEL_COUNT = 1;

	// when set, the channel id is fetched from the server instead of the SDK
	public static boolean isUseDynamicChannel = false;

	/**
	 * Lua function references retained through Cocos2dxLuaJavaBridge; 0 means no handler is
	 * registered.
	 */
	private static int mLoginCallbackHandler;
	private static int mLogoutCallbackHandler;
	private static AppActivity mActivity;
	private static boolean mInited;
	public static String mChannelId;
	private static String mSubChannelId;
	private static String mAppId;
	/**
	 * Non-null only while a login() call made before initCompleted() is waiting to be replayed.
	 */
	private static String mLoginArg;
	/**
	 * Login result held when it arrives before a Lua login handler exists; setLoginCallbackHandler
	 * delivers it and then clears it.
	 */
	private static String mretLoginStr;
	private static String TalkingDataId = "";
	private static String yijieAppId;
	private static String sdkId = "";

	public static String YSDKID = "D74620B09C2CD765";

	public static final String SERVICE_URL = "http://login-main.example/liehuo3/index.php/Home/Login/login?"
			+ "plat=%1$s&sid=%2$s&pwd=%3$s&v=%4$s&aid=%5$s&cps=%6$s&cd=%7$s&sdkid=%8$s&sdkapp=%9$s&sdk=%10$s&phone_model=%11$s&sign=%12$s";

	public static final String SERVICE_URL_IP = "http://login-backup.example/liehuo3/index.php/Home/Login/login?"
			+ "plat=%1$s&sid=%2$s&pwd=%3$s&v=%4$s&aid=%5$s&cps=%6$s&cd=%7$s&sdkid=%8$s&sdkapp=%9$s&phone_model=%11$s&sign=%12$s";

	public static final String CHANNEL_ID_URL = "http://login-main.example/liehuo3/index.php/Home/Client/pkg_info.html?";
	/**
	 * Plain text that is hashed for the sign parameter. It holds the login fields in alphabetical
	 * key order followed by a fixed suffix, so the argument order in checkLogin must match these
	 * positions.
	 */
	public static final String LOGIN_PARAM ="aid=%1$s&cd=%2$s&cps=%3$s&phone_model=%4$s&plat=%5$s&pwd=%6$s&sdk=%7$s&sdkapp=%8$s&sdkid=%9$s&sid=%10$s&v=%11$sYOUR_SIGN_SALT";

	public static void init(AppActivity activity) {
		Log.e(TAG,"GameApiHelper init");
		mActivity = activity;
		GameApiHelper.GAME_TEST = false;
		GameApiHelper.isUseDynamicChannel = false;

		mChannelId = OasSDKHelper.getInstance().getChannelId();
		mSubChannelId = OasSDKHelper.getInstance().getSubChannelId();
		mAppId = OasSDKHelper.getInstance().getAppId();
		sdkId = OasSDKHelper.getInstance().getSdkid();

		SharedPreferences sp = mActivity.getSharedPreferences("private_sp",
				Context.MODE_PRIVATE);
		// A missing preferences object counts as a first run, and in every first-run case the
		// agree flag is then written as true.
		boolean isFirstAgree = sp == null ? true : !sp.getBoolean("agree", false);
		if (isFirstAgree) {
			SharedPreferences mysp = GameApiHelper.mActivity.getSharedPreferences(
					"private_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mysp.edit();
			editor.putBoolean("agree", true);
			// commit writes synchronously, so the flag is stored before init goes on.
			editor.commit();
		}

		// With isUseDynamicChannel false, as init sets it just above, initSDK runs at once.
		// Otherwise the channel is cleared and fetched first, and initSDK later runs from the
		// handler.
		if (isUseDynamicChannel) {
			mChannelId = null;
			mChannelListener = new GetChannelNetWorkImpLister();
			getTopChannel(mChannelListener);
		} else {
			initSDK();
		}
	}

	public static void initSDK() {
		if (GAME_TEST) return;
		OasSDKHelper.getInstance().init(GameApiHelper.mActivity);
	}

	private static GetChannelNetWorkImpLister mChannelListener;

	public static class GetChannelNetWorkImpLister implements GetChannelNetWorkLister
	{
		@Override public void getNetChannelJson(String result)
		{
			// Raised before parsing, so the handler sees the number of finished attempts plus one.
			GET_CHANNEL_COUNT++;
			// "0" is what the fetch thread passes when it read nothing; the channel then stays as
			// it was and the handler decides whether to retry.
			if (!result.equals("0"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");

					// Code 0 carries the numeric channel and code 1 selects the default "0000".
					// Any other code leaves mChannelId unchanged, and while it is null that leads
					// to a retry.
					if (code == 0)
					{
						mChannelId = "" + jsonObject.getInt("channel");
					}
					else if (code == 1)
					{
						mChannelId = "0000";
					}
				}
				catch (JSONException e)
				{
					Log.e(TAG, "JSONException->解析返回异常：" + result);
				}
			}
			Log.e(TAG, "第" + (GET_CHANNEL_COUNT - 1) + "次开始请求channelId，result=" + result + " mChannelId=" + mChannelId);
			// Message 1 is sent on every outcome, a parse failure included, so the retry and the
			// SDK start always run on the handler's thread.
			mHandler.sendEmptyMessage(1);
		}
	}

	public interface GetChannelNetWorkLister
	{
		void getNetChannelJson(String result);

	}

	private static void getTopChannel(final GetChannelNetWorkLister lister) {
		final String strUrl =
				CHANNEL_ID_URL + "sdk=yijie" + "&sdkapp=" + GameApiHelper.getYijieAppId() + "&sdkid=" + GameApiHelper.getSDKId() + "&cps=" + GameApiHelper.getSubChannelId();
		Log.e(TAG + ":channel-URL:", strUrl);

		new Thread(new Runnable() {
			String result = "0";
			HttpURLConnection conn = null;
			InputStreamReader in = null;

			@Override
			public void run() {
				try {
					URL url = new URL(strUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5000);
					in = new InputStreamReader(conn.getInputStream());
					BufferedReader buffer = new BufferedReader(in);
					String inputLine = null;
					StringBuffer sb = new StringBuffer();
					while (((inputLine = buffer.readLine()) != null)) {
						sb.append(inputLine);
					}
					result = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the toast message is posted and result stays "0"; the listener
					// below still runs, so the retry path is taken as well.
					mHandler.sendEmptyMessage(0);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				lister.getNetChannelJson(result);
			}
		}).start();
	}

	/**
	 * Built without a Looper argument, so it handles messages on the looper of the thread that
	 * loads this class. The worker threads post here so that the Toasts and initSDK run off the
	 * network thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					Log.e(TAG, "网络链接异常！");
					Toast.makeText(mActivity, "获取channelId异常，网络连接出现异常！", Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:

					// Trace: the first callback raises the count to 2, and retries happen at 2, 3
					// and 4. At 5 the default "0000" is used, so at most four requests are made
					// before the SDK starts.
					if (mChannelId == null && GET_CHANNEL_COUNT <= 4)
					{
						Log.e(TAG, "mChannelId == null");
						getTopChannel(mChannelListener);
					}
					else
					{
						if (mChannelId == null)
						{
							Toast.makeText(mActivity, "error:channleId == null", Toast.LENGTH_LONG).show();
							mChannelId = "0000";
						}
						initSDK();
						Log.e(TAG, "初始化调用-initYJ():" + mChannelId);
					}
					break;
				default:
					break;
			}
		}

	};

	public static String getYijieValue(String key) {
		// Example: "{ab-12}" becomes "AB12".
		return key.replace("{", "").replace("}", "").replace("-", "").toUpperCase();
	}

	public static int isShowSelfLoginView() {
		return 0;
	}

	public static void bindingDeviceToken(String token) {
	}


	public static void setLoginCallbackHandler(int handler) {
		// The previous Lua function is released before the new one is retained, so only one
		// reference is held at a time.
		if (mLoginCallbackHandler != 0)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginCallbackHandler);
		mLoginCallbackHandler = handler;
		Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginCallbackHandler);

		// Replays a result that arrived before registration. A null result is stored as null, so
		// it is never replayed.
		if (mretLoginStr != null) {
			onLoginCallback(mretLoginStr);
			mretLoginStr = null;
		}

	}

	public static void onLoginCallback(final String result) {
		if (mLoginCallbackHandler == 0) {
			mretLoginStr = result;
			return;
		}
		// The Lua call is queued to the GL thread because checkLogin reports from its own worker
		// thread.
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginCallbackHandler, result);
			}
		});
	}

	public static void setLogoutCallbackHandler(int handler) {
		if (mLogoutCallbackHandler != 0)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutCallbackHandler);
		mLogoutCallbackHandler = handler;
		Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutCallbackHandler);
	}


	public static void onLogoutCallback() {
		// Unlike a login result, a logout with no handler is dropped, not held.
		if (mLogoutCallbackHandler == 0) {
			return;
		}

		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallbackHandler, "");
			}
		});
	}

	public static void checkLogin(final String channelId, final String uid,
	                              final String token) {
		final String uuid = DeviceUtils.getDeviceId();

		// Argument positions follow LOGIN_PARAM: aid, cd, cps, phone_model, plat, pwd, sdk,
		// sdkapp, sdkid, sid, v. Here sdk and sdkapp are empty.
		final String sign_str = String.format(LOGIN_PARAM,getAppId(),uuid,GameApiHelper.getSubChannelId(),
				DeviceUtils.getDeviceModel(),channelId,token,"","",getSDKId(),uid,GameApiHelper.getVersion());
		final String sign = DeviceUtils.stringToMD5(sign_str);
		Log.e(TAG, "checkLogin sign_str: " + sign);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String baseUrl = "";
				if (isUseDynamicChannel){
					baseUrl = String.format(SERVICE_URL, URLEncoder.encode(channelId),
							URLEncoder.encode(uid), URLEncoder.encode(token),URLEncoder.encode(getVersion()),URLEncoder.encode(getAppId()),URLEncoder.encode(getSubChannelId()),URLEncoder.encode(uuid),URLEncoder.encode(getSDKId()),URLEncoder.encode(getYijieAppId()),URLEncoder.encode("yijie"));
				}else{
					// The URL's sdk and sdkapp slots get empty strings, matching the empty values
					// hashed into sign.
					baseUrl = String.format(SERVICE_URL, URLEncoder.encode(channelId),
							URLEncoder.encode(uid), URLEncoder.encode(token),URLEncoder.encode(getVersion()),URLEncoder.encode(getAppId()),URLEncoder.encode(getSubChannelId()),URLEncoder.encode(uuid),URLEncoder.encode(getSDKId()),"","",URLEncoder.encode(DeviceUtils.getDeviceModel()),URLEncoder.encode(sign));
				}

				// executeHttpGet returns null on any failure, and that null is the only signal
				// that moves the request to the backup host below.
				String ret = executeHttpGet(baseUrl);
				Log.e(TAG, "checkLogin result: " + ret);
				// fall back to the backup login host
				if (ret == null) {
					if (isUseDynamicChannel){
						baseUrl = String.format(SERVICE_URL_IP, URLEncoder.encode(channelId),
								URLEncoder.encode(uid), URLEncoder.encode(token),URLEncoder.encode(getVersion()),URLEncoder.encode(getAppId()),URLEncoder.encode(getSubChannelId()),URLEncoder.encode(uuid),URLEncoder.encode(getSDKId()),URLEncoder.encode(getYijieAppId()),URLEncoder.encode("yijie"));
					}else{
						baseUrl = String.format(SERVICE_URL_IP, URLEncoder.encode(channelId),
								URLEncoder.encode(uid), URLEncoder.encode(token),URLEncoder.encode(getVersion()),URLEncoder.encode(getAppId()),URLEncoder.encode(getSubChannelId()),URLEncoder.encode(uuid),URLEncoder.encode(getSDKId()),"","",URLEncoder.encode(DeviceUtils.getDeviceModel()),URLEncoder.encode(sign));
					}
					ret = executeHttpGet(baseUrl);
				}

				// The backup result, possibly null, is passed on unchanged.
				onLoginCallback(ret);
			}
		}).start();

	}

	/**
	 * Returns versionName, or null if the package lookup fails; getAppVersion gives the same
	 * value.
	 */
	public static String getVersion() {
		try {
			PackageInfo packInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getAppVersion() {
		try {
			PackageInfo packInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Joins the body's lines without separators and returns null on any exception. That includes
	 * HTTP error statuses, since HttpURLConnection.getInputStream throws for them.
	 */
	private static String executeHttpGet(String strUrl) {
		String result = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			StringBuffer sb = new StringBuffer();
			while (((inputLine = buffer.readLine()) != null)) {
				sb.append(inputLine);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}


	/**
	 * Marks the SDK ready and replays one pending login, so several early login() calls collapse
	 * into this single replay.
	 */
	public static void initCompleted() {
		mInited = true;
		if (mLoginArg != null) {
			mLoginArg = null;
			login();
		}
	}

	/**
	 * This and the following role, payment and lifecycle methods pass their arguments straight to
	 * OasSDKHelper and do nothing while GAME_TEST is set.
	 */
	public static void setRoleData(String roleId, String roleName, String rolelv,
								   String serverid, String zoneName) {
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().setRoleData(roleId,roleName,rolelv,serverid,zoneName);
	}

	public static void setCreateRole(String roleId, String roleName, String serverid,
									 String zoneName, String curTime) {
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().setCreateRole(roleId,roleName,serverid,zoneName,curTime);
	}

	public static void setLevelUpgrade(String roleId, String roleName, String rolelv,
									   String serverid, String zoneName, String exstr1, String exstr2,
									   String exstr3, String createTime) {
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().setLevelUpgrade(roleId,roleName,rolelv,serverid,zoneName,exstr1,exstr2,exstr3,createTime);
	}

	public static void setEnterServerData(String roleId, String roleName, String rolelv,
										  String serverid, String zoneName, String exstr1, String exstr2,
										  String exstr3, String curTime) {
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().setEnterServerData(roleId,roleName,rolelv,serverid,zoneName,exstr1,exstr2,exstr3,curTime);
	}

	public static void pay(int itemPrice, String itemName, int productId, int count,
						   String extra, int itemType) {
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().pay(itemPrice,itemName,productId,count,extra,itemType);
	}

	public static void login() {
		// Before initCompleted the request is only recorded, and it is recorded even when
		// GAME_TEST is set.
		if (!mInited) {
			mLoginArg = "Login";
			return;
		}
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().login();
	}

	public static void logout() {
		if (GAME_TEST)
			return;
		OasSDKHelper.getInstance().logout();
	}

	public static String getYijieAppId() {
		return yijieAppId;
	}

	public static String getSDKId() {
		return sdkId;
	}

	public static String getChannelId() {
		// For this SDK id the constant itself is returned as the channel. Otherwise the method
		// returns the stored channel, or "0000" while that is still null.
		if (sdkId.equals(YSDKID)){
			Log.e(TAG,"getChannleId: "+YSDKID);
			return YSDKID;
		}
		Log.e(TAG,"getChannleId: "+mChannelId);
		return mChannelId != null ? mChannelId : "0000";
	}

	public static String getSubChannelId() {
		return mSubChannelId;
	}

	public static String getAppId() {
		return mAppId;
	}


	public static String isSpecialPhone() {
		WindowManager wm = mActivity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Example: a display 1080 wide and 1920 high gives "1080_1920".
		return size.x + "_" + size.y;
	}

	public static void loadHTML(final String url, final int width, final int height) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread, since the activity's view code is involved.
				mActivity.loadUrl(url, width, height);
			}
		});
	}

	public static void intentToQQ(String url) {
		try {
			// The URL is opened with a VIEW intent. If no app can handle it, startActivity throws,
			// and the exception is caught and logged.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openSafari(String url) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exit(final int handler) {
		// When GAME_TEST is set, the Lua handler is called at once with an empty string and is
		// retained and released around that call. Otherwise the SDK receives the handler id.
		if (GAME_TEST){
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.retainLuaFunction(handler);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, "");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
				}
			});
			return;
		}
		OasSDKHelper.getInstance().exit(handler);
	}

	public static void updateApp(final String url) {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: ".../game.apk" yields "apk" and starts UpdateManager. The check is
				// case-sensitive, and a URL with no dot is compared whole, since lastIndexOf
				// returns -1.
				int last = url.lastIndexOf(".");
				String s = url.substring(last + 1, url.length());
				if (s.equals("apk")) {
					UpdateManager.getInstance().start(mActivity, url);
				} else {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					mActivity.startActivity(it);
				}
			}
		});
	}


    public static void onRestart() {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onRestart();
    }

    public static void onStart() {
    }

    public static void onStop() {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onStop();
    }

    public static void onDestroy() {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onDestroy();
    }

	  public static void destoryLua() {
    }

    public static void onPause() {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onPause();
    }

    public static void onResume() {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onResume();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onKeyDown(int keyCode, KeyEvent event) {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onKeyDown(keyCode, event);
    }

    public static void onBackPressed() {
        if (GAME_TEST)
            return;
		OasSDKHelper.getInstance().onBackPressed();
    }
}
