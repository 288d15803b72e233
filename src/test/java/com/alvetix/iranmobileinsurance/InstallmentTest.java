/*
 * Tests the installments page. setUp activates a fixed phone, builds MainActivity and taps
 * position 1 of the home grid. ChooseMethod opens the methods combo and picks a row of its dialog.
 * Pay taps one of the three type buttons and returns the intent it started, or null. Tapping a
 * button before choosing a method gives a toast and no intent. Method 0 dials a USSD code per
 * button, while method 1 opens Constants.WebPaymentUrl for all three buttons.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetix.publics.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Installments by USSD or web (menu item 2). */
@RunWith(RobolectricTestRunner.class)
public class InstallmentTest {
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110008");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) activity.findViewById(R.id.fragment_main_grdMenu)).performItemClick(null, 1, 0);
	}

	// Picks a payment method through the combo dialog, as the user does
	void ChooseMethod(int position) {
		activity.findViewById(R.id.fragment_installments_Methods).performClick();
		ListView lst = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_select_lst);
		// The shadow's performItemClick takes only a position, so no drawn row view is needed.
		shadowOf(lst).performItemClick(position);
	}

	Intent Pay(int buttonId) {
		activity.findViewById(buttonId).performClick();
		// getNextStartedActivity returns null when the tap started nothing, which the first assert
		// in the test relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachTypeDialsItsUssdCodeOrOpensThePaymentSite() {
		// No method chosen: a message and nothing opens
		assertNull(Pay(R.id.fragment_installment_btnSaales));
		assertEquals("روش پرداخت را انتخاب کنید", ShadowToast.getTextOfLatestToast());

		ChooseMethod(0);
		assertEquals("پرداخت از طریق USSD", ((TextView) activity.findViewById(R.id.fragment_installment_txtMethod)).getText().toString());
		Intent omr = Pay(R.id.fragment_installment_btnOmr);
		assertEquals(Intent.ACTION_DIAL, omr.getAction());
		// "%23" is the URI-encoded "#" that ends the USSD string. The three buttons' codes differ
		// only in the digit before it: 1, 2 and 3.
		assertEquals("tel:*770*9668*1%23", omr.getDataString());
		assertEquals("tel:*770*9668*2%23", Pay(R.id.fragment_installment_btnBadane).getDataString());
		assertEquals("tel:*770*9668*3%23", Pay(R.id.fragment_installment_btnSaales).getDataString());

		ChooseMethod(1);
		for (int button : new int[] { R.id.fragment_installment_btnOmr, R.id.fragment_installment_btnBadane, R.id.fragment_installment_btnSaales }) {
			Intent web = Pay(button);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals(Constants.WebPaymentUrl, web.getDataString());
		}
	}
}
