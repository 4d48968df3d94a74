/*
 * Contract the game calls to drive a channel SDK. It covers setup with the Cocos2d-x activity,
 * login, logout, payment and exit, role reports, activity lifecycle forwarding, fixed channel
 * identifiers, and Context-style accessors. OasSDKHelper is the implementation shown.
 */
package com.lorvevio.chuangqi.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

public interface SdkInterFace {
	public abstract void init(Cocos2dxActivity activity);

	public abstract String getSdkid();

	/**
	 * In OasSDKHelper, setRoleData only records the role. The create, level-up and enter-server
	 * methods also report it to the SDK.
	 */
	public abstract void setRoleData(String roleId, String roleName,
			String rolelv, String serverid, String zoneName);

	public abstract void setCreateRole(String roleId, String roleName,
			String serverid, String zoneName, String createTime);

	/**
	 * The first argument is named userId here, but OasSDKHelper stores it as the role id.
	 */
	public abstract void setLevelUpgrade(String userId, String roleName,
			String rolelv, String serverId, String zoneName, String profession,
			String friendlist, String vipLevel, String upLevelTime);

	public abstract void setEnterServerData(String userId, String roleName,
			String rolelv, String serverId, String zoneName, String profession,
			String friendlist, String vipLevel, String createTime);

	public abstract void login();

	public abstract void logout();
	public abstract void exit(int type);

	/**
	 * OasSDKHelper divides itemPriceCents by 100 and requires extra to carry at least three
	 * comma-separated fields.
	 */
	public abstract void pay(int itemPriceCents, String itemName, int itemId,
			int count, String extra, int itemParam);

	/**
	 * OasSDKHelper passes each lifecycle method on to QYManager with the activity given to init.
	 */
	public abstract void onStart();

	public abstract void onRestart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	public abstract void onNewIntent(Intent intent);

	public abstract void onBackPressed();

	public abstract String getAppId();

	public abstract String getSubChannelId();

	public abstract String getChannelId();

	public abstract String getChannelIdForVal();

	public abstract String getTalkingDataId();

	public abstract ApplicationInfo getApplicationInfo();

	public abstract SharedPreferences getSharedPreferences(String name, int mode);

	public abstract String getPackageName();

	public abstract String getPackageCodePath();

	public abstract String getPackageResourcePath();

	public abstract ClassLoader getClassLoader();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract boolean moveSharedPreferencesFrom(Context sourceContext, String name);

	public abstract Resources.Theme getTheme();

	public abstract void onKeyDown(int keyCode, KeyEvent event);
	
}
