package com.pgame.sdkall.entity;

/**
 * Stand-in for the channel SDK's login result.
 */
public class CallbackInfo {
	public String userId;
	public String sign;
	public String platformId;
	public String timestamp;

	@Override
	public String toString() {
		return "userId=" + userId + ",platformId=" + platformId + ",timestamp=" + timestamp + ",sign=" + sign;
	}
}
