package com.alvetix.iranmobileinsurance;

import android.content.Context;

import com.alvetix.publics.Constants;

/**
 * Full-screen dialog showing the insurer's Contact us page in a WebView.
 */
public class ContactUsDialog extends AboutUsDialog {

	public ContactUsDialog(Context context) {
		// Only the URL differs from AboutUsDialog.
		super(context, Constants.WebContactUsUrl);
	}
}
