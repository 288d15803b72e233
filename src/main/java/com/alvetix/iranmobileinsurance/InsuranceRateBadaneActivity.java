package com.alvetix.iranmobileinsurance;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Hosts InsuranceRateBadaneFragment, the hull (badane) rate screen, without a title bar.
 */
public class InsuranceRateBadaneActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A recreated activity gets its fragment back from the saved state
		if (savedInstanceState == null) {
			// Placed in android.R.id.content, so this activity needs no layout file.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new InsuranceRateBadaneFragment()).commit();
		}
	}
}
