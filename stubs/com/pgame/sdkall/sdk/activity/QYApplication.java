package com.pgame.sdkall.sdk.activity;

import android.app.Application;

/**
 * Stand-in for the channel SDK's application class (sign-in and billing are not rebuilt). It is a
 * plain Application.
 */
public class QYApplication extends Application {
}
