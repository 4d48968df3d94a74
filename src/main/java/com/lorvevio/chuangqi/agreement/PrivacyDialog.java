package com.lorvevio.chuangqi.agreement;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.fgcq.a138138.R;

/**
 * The privacy agreement dialog. Back and taps outside do not close it: only its two buttons lead
 * on.
 */
public class PrivacyDialog extends Dialog {

	public PrivacyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_privacy);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
