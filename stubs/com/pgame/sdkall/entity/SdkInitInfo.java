package com.pgame.sdkall.entity;

import android.content.Context;

/**
 * Stand-in for the channel SDK's init parameters: only the context.
 */
public class SdkInitInfo {
	private Context mCtx;

	public void setmCtx(Context ctx) {
		mCtx = ctx;
	}
}
