/*
 * Adapts the QYManager channel SDK to SdkInterFace, so the Cocos2d-x game can log in, pay, report
 * role data and exit through one shared instance. init stores the activity and registers
 * mListener. The listener's callbacks set isInited, pass login data to GameApiHelper.checkLogin,
 * and shut the process down on exit. A login requested before initialisation finishes is
 * remembered in islogin and replayed from onInit. The role setters keep the latest role in the G_
 * fields, and pay later reads the role name from them.
 */
package com.lorvevio.chuangqi.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;

import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;
import com.pgame.sdkall.utils.LogUtil;
import com.lorvevio.chuangqi.utils.DeviceUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class OasSDKHelper implements SdkInterFace{
	private final static String TAG = "SDKHelper";
	public static String YSDKID = "YOUR_YSDK_ID";
	public static  String sdkId = "";
	/**
	 * Shared instance, created on the first call to getInstance.
	 */
	private static OasSDKHelper mOppoSDKHelper = null;
	/**
	 * Static, but it is set through the instance in init. Lifecycle forwarding, UI-thread posting
	 * and the exit path all read it, so init must run first.
	 */
	private static Cocos2dxActivity mActivity = null;

	private final String APPID = "YOUR_APP_ID";
	private final String APPKEY = "YOUR_APP_KEY";

	/**
	 * Latest role reported by the game. Every role setter overwrites it, and pay reads the role
	 * name from it.
	 */
	private String G_roleId = "";
	private String G_roleName = "";
	private String G_roleLv = "";
	private String G_roleServerid = "";
	private String G_zoneName = "";
	private String extra_param;

	/**
	 * Only the init callback sets isInited. islogin records a login that was asked for before that
	 * callback arrived.
	 */
	boolean isInited = false;	
	boolean islogin = false;
	public static OasSDKHelper getInstance() {
		if (mOppoSDKHelper == null) {
			mOppoSDKHelper = new OasSDKHelper();
		}
		return mOppoSDKHelper;
	}

	/**
	 * Callbacks from the SDK. In each of them, a code of 0 is the success branch.
	 */
	SDKListener mListener = new SDKListener() {// 平台SDK回调监听

		@Override
		public void onInit(int code) {
			if (code == 0) {
				isInited = true;
				// Replays a login that was requested while the SDK was still initialising.
				if(islogin){
					// 登陆
					QYManager.getInstace().login();
				}
				Log.i(TAG, "初始化成功");
			} else {
				isInited = false;
				Log.i(TAG, "初始化失败");
			}

		}

		@Override
		public void onLogin(Object data, int code) {
			if (code == 0) {
				
					// On success the data is a CallbackInfo. Its fields are packed into JSON and
					// passed, with the channel id, to GameApiHelper.checkLogin.
					CallbackInfo info = (CallbackInfo) data;
					
					String userId = info.userId;
					String sign = info.sign;
					String platformId = info.platformId;// 平台id
					String timestamp = info.timestamp;
					try {
						JSONObject object = new JSONObject();
						object.put("userId", userId);
						object.put("platformId", platformId);
						object.put("timestamp", timestamp);
						object.put("sign", sign);
						GameApiHelper.checkLogin(getChannelId(),
								userId, object.toString());

						LogUtil.log("callbackInfo==>>" + info.toString());
					} catch (JSONException e) {

						// A JSON failure is rethrown unchecked instead of being swallowed.
						throw new RuntimeException(e);
					}

					

			} else {
				LogUtil.log("callbackInfo==>>" + data.toString());
			}
		}

		@Override
		public void onLogout(int code) {
			if (code == 0) {
				GameApiHelper.onLogoutCallback();// 向cocos2dx层注销回调
				Log.i(TAG, "注销成功");
			}
		}

		@Override
		public void onPay(int code) {
			if (code == 0) {
				Log.i(TAG, "支付流程完成");
			} else {
				Log.i(TAG, "支付失败或者退出支付页面");
			}
		}

		@Override
		public void onExit(int code) {
			LogUtil.log("exitcode:" + code);
			if (code == 0) {
				// Releases the SDK, closes the activity and kills the process, so nothing runs
				// after a confirmed exit.
				QYManager.getInstace().sdkDestroy();
				mActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
	};

	@Override
	public void init(Cocos2dxActivity activity) {

		// 渠道SDK信息
		this.mActivity = activity;
		SdkInitInfo info = new SdkInitInfo();
		info.setmCtx(mActivity);


		// The SDK reports its result through mListener.onInit. initCompleted is sent right after
		// this call returns, whatever onInit reports.
		QYManager.getInstace().init(info, mListener);// 初始化
		DeviceUtils.setZwCrashInfoLogIsOpen(true);
        DeviceUtils.postGameStartStep();
		GameApiHelper.initCompleted();
	}
	

	@Override
	public void login() {
		// Before init succeeds, the request is only flagged and onInit performs it later.
		// Otherwise the SDK login is posted to the UI thread.
		if (isInited) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 登陆
					QYManager.getInstace().login();
				}
			});

		} else {
			// 初始化完成后再登陆
			islogin = true;
		}
	}

	@Override
	public void logout() {
		// The game layer is told of the logout before the SDK logout starts.
		GameApiHelper.onLogoutCallback();// 向cocos2dx层注销回调
		QYManager.getInstace().logout();
	}

	public String getSdkid(){
		return sdkId;
	}

	//保存当前角色信息
	@Override
	public void setRoleData(String roleId, String roleName, String rolelv, String serverid, String zoneName) {
		// Only stores the role. Unlike the other role setters, it sends nothing to the SDK.
		G_roleId = roleId;
		G_roleName = roleName;
		G_roleServerid = serverid;
		G_roleLv = rolelv;
		G_zoneName = zoneName;
	}

	//创建新角色并保存角色信息
	@Override
	public void setCreateRole(String roleId, String roleName, String serverid, String zoneName, String curTime) {
		G_roleId = roleId;
		G_roleName = roleName;
		G_roleServerid = serverid; 
		// A new role is recorded at level "1" and sent as info type 0. Entering a server uses type
		// 1, and a level-up uses type 2.
		G_roleLv = "1";
		G_zoneName = zoneName;

		RoleInfos infos = new RoleInfos();
		infos.setInfoType(0);
		infos.setRoleId(G_roleId);
		infos.setRoleLevel(G_roleLv);
		infos.setServerId(G_roleServerid);
		infos.setRoleName(G_roleName);
		infos.setServerName(G_zoneName);
		infos.setCreateRoleTime(curTime);
		// Every role report sends a fixed balance and party name.
		infos.setBalance("0");// 帐号余额
		infos.setPartyName("无帮派");// 角色所在的帮派名

		infos.setRoleUpLevelTime(curTime);// 角色升级时间
		//调用SDK接口保存数据
		QYManager.getInstace().sdkRoleInfo(infos);

	}

	@Override
	public void setLevelUpgrade(String roleId,String roleName,String rolelv,String serverid,String zoneName,String exstr1,String exstr2, String exstr3, String createTime) {
		G_roleId = roleId;
		G_roleName = roleName;
		G_roleServerid = serverid;
		G_roleLv = rolelv;
		G_zoneName = zoneName;

		//角色信息接口 角色升级
		RoleInfos infos = new RoleInfos();
		infos.setInfoType(2);
		infos.setRoleId(G_roleId);
		infos.setRoleLevel(G_roleLv);
		infos.setServerId(G_roleServerid);
		infos.setRoleName(G_roleName);
		infos.setServerName(G_zoneName);
		infos.setCreateRoleTime(createTime);
		infos.setBalance("0");// 帐号余额
		infos.setPartyName("无帮派");// 角色所在的帮派名

		infos.setRoleUpLevelTime(createTime);// 角色升级时间
		//调用SDK接口保存数据
		QYManager.getInstace().sdkRoleInfo(infos);
	}

	@Override
	public void setEnterServerData(String roleId, String roleName, String rolelv, String serverid, String zoneName, String exstr1, String exstr2, String exstr3, String curTime) {
		G_roleId = roleId;
		G_roleName = roleName;
		G_roleServerid = serverid;
		G_roleLv = rolelv;
		G_zoneName = zoneName;

		//角色信息接口 进入服务器
		RoleInfos infos = new RoleInfos();
		infos.setInfoType(1);
		infos.setRoleId(G_roleId);
		infos.setRoleLevel(G_roleLv);
		infos.setServerId(G_roleServerid);
		infos.setRoleName(G_roleName);
		infos.setServerName(G_zoneName);
		infos.setCreateRoleTime(curTime);
		infos.setBalance("0");// 帐号余额
		infos.setPartyName("无帮派");// 角色所在的帮派名

		infos.setRoleUpLevelTime(curTime);
		//调用SDK接口保存数据
		QYManager.getInstace().sdkRoleInfo(infos);
	}

	@Override
	public void pay(int itemPrice, String itemName, int productId, int count, String extra, int itemType) {
		Log.e("Chuanqi pay:",extra+","+getChannelId());
		// The price arrives in hundredths, and integer division keeps whole units: 600 gives 6,
		// and any remainder under 100 is dropped.
		int money = itemPrice/100;
		String orderData = "";
		// extra must hold at least three comma-separated parts, or the indexing below throws. The
		// first three are echoed back as the callback string, and the third becomes the role id.
		// For example, "a,b,c,d" gives "a,b,c" and role id "c".
		String[]roleInfo =extra.split(",");
		orderData = roleInfo[0] + "," + roleInfo[1] + "," + roleInfo[2];

		QYPayInfo info = new QYPayInfo();
		// The current time in milliseconds serves as the game-side order id.
		info.setCpOrderId(String.valueOf(System.currentTimeMillis()));
		info.setRoleId(roleInfo[2]);
		info.setRoleName(G_roleName);
		info.setCallBackStr(orderData);
		info.setProductId(""+productId);

		info.setMoney(money);
		info.setPayType(1);
		info.setMoreCharge(0);
		info.setProductName(itemName);
		info.setRate(10);
		info.setGameGold("钻石");
		info.setExStr("ext");

		QYManager.getInstace().pay(info);
	}

	@Override
	public void exit(int type) {
		// The SDK exit is started on the UI thread. Shutdown happens in mListener.onExit once it
		// reports code 0.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QYManager.getInstace().sdkExit();//sdk退出
			}
		});
	}

	
	@Override
	public void onStart() {
		QYManager.getInstace().onStart(mActivity);
	}

	@Override
	public void onRestart() {
		QYManager.getInstace().onReStart(mActivity);
	}

	@Override
	public void onStop() {
		QYManager.getInstace().onStop(mActivity);
	}

	@Override
	public void onDestroy() {
		QYManager.getInstace().sdkDestroy();
	}

	@Override
	public void onPause() {
		QYManager.getInstace().onPause(mActivity);
	}

	@Override
	public void onResume() {
		QYManager.getInstace().onResume(mActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		QYManager.getInstace().onActivityResult(mActivity, requestCode,
				resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		QYManager.getInstace().onNewIntent(mActivity, intent);
	}

	@Override
	public void onBackPressed() {
		// Enters the same SDK exit flow as exit, but on the calling thread.
		QYManager.getInstace().sdkExit();//sdk退出
	}

	@Override
	public String getAppId() {
		return "YOUR_APP_ID";
	}

	@Override
	public String getSubChannelId() {
		return "0";
	}

	@Override
	public String getChannelId() {
		// Sent with every login check and logged with each payment.
		return "7119";
	}

	@Override
	public String getChannelIdForVal() {
		return "";
	}

	@Override
	public String getTalkingDataId() {
		return "YOUR_TALKINGDATA_APP_ID";
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return null;
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return null;
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public String getPackageCodePath() {
		return null;
	}

	@Override
	public String getPackageResourcePath() {
		return null;
	}

	@Override
	public ClassLoader getClassLoader() {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
		return false;
	}

	@Override
	public Resources.Theme getTheme() {
		return null;
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		return ;
	}

}
