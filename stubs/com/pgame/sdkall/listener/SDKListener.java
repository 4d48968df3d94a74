package com.pgame.sdkall.listener;

/**
 * Stand-in for the channel SDK's callback listener. A code of 0 means success.
 */
public interface SDKListener {
	void onInit(int code);

	void onLogin(Object data, int code);

	void onLogout(int code);

	void onPay(int code);

	void onExit(int code);
}
