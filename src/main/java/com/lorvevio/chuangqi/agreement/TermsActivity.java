/*
 * Sets the agreement layout, then fills its one text view with the string resource that
 * getContentText returns, so a subclass can show other text on the same screen.
 */
package com.lorvevio.chuangqi.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fgcq.a138138.R;

/**
 * Shows the user agreement.
 */
public class TermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		TextView tvContent = findViewById(R.id.tv_agreement_content);
		tvContent.setText(getContentText());
	}

	protected int getContentText() {
		return R.string.user_agreement_content;
	}
}
