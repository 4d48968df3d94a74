package com.lorvevio.chuangqi.agreement;

import com.fgcq.a138138.R;

/**
 * Shows the privacy policy, in the user agreement's layout.
 */
public class PrivacyPolicyActivity extends TermsActivity {

	@Override
	protected int getContentText() {
		return R.string.privacy_policy_content;
	}
}
