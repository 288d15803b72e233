/*
 * Tests the profile page: a national code and birth year look up the user's policies, and each
 * policy opens an installments dialog with payment buttons. OpenPage is static and shared with
 * MediaTest. It opens MainActivity, taps a menu position, and checks that the pager moved. Search
 * opens the profile page, fills both fields, presses OK, and stores the activity in main for the
 * assertions that follow. Two tests set Constants.WebServiceUrl to an unreachable local port so
 * the server call fails, and they compare what the page shows with and without an earlier cached
 * result.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile (menu item 6), policies and installments. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Replaced by every Search call, and by the second OpenPage in OfflineShowsCachedList.
	 */
	Activity main;

	@Before
	public void SetUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110012");
	}

	/** Opens MainActivity and taps the menu grid item with this position, as the user does. */
	static Activity OpenPage(int position) {
		// Builds a new activity on each call, so each call shows a fresh page and not the one from
		// an earlier call.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.fragment_main_grdMenu);
		// A null view is passed, so the grid's click listener must rely on the position alone.
		grid.performItemClick(null, position, 0);
		// the pages beside it load too
		StandIn.Settle();
		// the pager shows the page of the item's Id
		assertEquals(position + 1, ((ViewPager) activity.findViewById(R.id.activity_main_pager)).getCurrentItem());
		return activity;
	}

	/**
	 * The page is reopened on every call, so the typed values never carry over from an earlier
	 * search.
	 */
	void Search(String nCode, String bYear) {
		main = OpenPage(5);
		((EditText) main.findViewById(R.id.fragment_profile_txtNCode)).setText(nCode);
		((EditText) main.findViewById(R.id.fragment_profile_txtBYear)).setText(bYear);
		main.findViewById(R.id.fragment_profile_btnOk).performClick();
	}

	@Test
	public void PoliciesAndInstallments() {
		// a user whose stored name is empty gets it from the server
		Methods.SetName(RuntimeEnvironment.getApplication(), "");
		// This code and year pair matches three policies on the server.
		Search("0084575948", "1360");
		ListView lst = main.findViewById(R.id.fragment_profile_lstIns);
		// getChildCount counts rows that are laid out, so this also waits for layout, not only for
		// the adapter.
		assertTrue(StandIn.WaitFor(() -> lst.getAdapter() != null && lst.getChildCount() == 3, 20000));
		TextView name = main.findViewById(R.id.fragment_profile_txtName);
		// The name appears only because the stored name was emptied above, which sends the page to
		// the server for it.
		assertTrue(StandIn.WaitFor(() -> name.getText().toString().equals("علی رضایی"), 20000));
		// the expired policy (1399422002, second row) is red, the others not
		assertEquals(Color.RED, ((TextView) lst.getChildAt(1).findViewById(R.id.item_list_insurance_expireDate)).getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), ((TextView) lst.getChildAt(0).findViewById(R.id.item_list_insurance_expireDate)).getCurrentTextColor());

		// the first policy's installments (3): first paid (grey), the others unpaid (blue)
		lst.getChildAt(0).findViewById(R.id.item_list_insurance_btn).performClick();
		// The cast fails if the latest dialog is not an InstallmentsDialog.
		InstallmentsDialog dlg = (InstallmentsDialog) ShadowDialog.getLatestDialog();
		ListView inst = dlg.findViewById(R.id.dialog_installments_lst);
		// The installments load asynchronously, so this waits until more than one row is laid out.
		assertTrue(StandIn.WaitFor(() -> inst.getAdapter() != null && inst.getChildCount() > 1, 20000));
		assertEquals(3, inst.getAdapter().getCount());
		Button paid = inst.getChildAt(0).findViewById(R.id.item_list_installment_btnPay);
		Button unpaid = inst.getChildAt(1).findViewById(R.id.item_list_installment_btnPay);
		// getCreatedFromResId shows which drawable resource each background was built from: grey
		// for paid, blue for unpaid.
		assertEquals(R.drawable.buttongrey, shadowOf(paid.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.buttonblue, shadowOf(unpaid.getBackground()).getCreatedFromResId());

		// A paid installment only shows a toast and starts nothing.
		paid.performClick();
		assertEquals("قبلا پرداخت شده است", ShadowToast.getTextOfLatestToast());
		unpaid.performClick();
		// An unpaid installment opens a browser intent, recorded on the application's shadow.
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		// The payment link is the control code URL, a slash and the installment's control code.
		assertEquals(Constants.WebPaymentControlCodeUrl + "/7004421002", pay.getDataString());
	}

	@Test
	public void InvalidCodeOrEmptyYearGiveMessage() {
		// A national code that differs in its last digit is rejected before any request is made.
		Search("0084575949", "1360");
		assertEquals("کد ملی صحیح نیست", ShadowToast.getTextOfLatestToast());
		// Resetting the toast shadow means the next assertion can only see a toast from the second
		// click.
		ShadowToast.reset();
		((EditText) main.findViewById(R.id.fragment_profile_txtNCode)).setText("0084575948");
		((EditText) main.findViewById(R.id.fragment_profile_txtBYear)).setText("");
		main.findViewById(R.id.fragment_profile_btnOk).performClick();
		// An empty birth year brings up the same national code message.
		assertEquals("کد ملی صحیح نیست", ShadowToast.getTextOfLatestToast());
		// nothing was stored or asked
		assertEquals("", Methods.GetMelliCode(main));
		// The results title stays hidden, which shows no request was made.
		assertEquals(View.GONE, main.findViewById(R.id.fragment_profile_txtTitle).getVisibility());
	}

	@Test
	public void WrongBirthYearFindsNothing() {
		// The right code with a different birth year matches no policy.
		Search("0084575948", "1361");
		TextView title = main.findViewById(R.id.fragment_profile_txtTitle);
		assertTrue(StandIn.WaitFor(() -> title.getText().toString().equals(main.getString(R.string._morediyaftnashod)), 20000));
		// The adapter exists but is empty, so a failed match still sets the list.
		assertEquals(0, ((ListView) main.findViewById(R.id.fragment_profile_lstIns)).getAdapter().getCount());
	}

	@Test
	public void OfflineWithoutCacheAsksOnce() {
		// Port 1 on loopback refuses the connection, so the first server call fails with no cached
		// result behind it.
		Constants.WebServiceUrl = "https://127.0.0.1:1/PublicServices.svc";
		Search("0084575948", "1360");
		assertTrue(StandIn.WaitFor(() -> ShadowToast.shownToastCount() > 0, 20000));
		// The result is ignored. This only gives a second toast up to 3 s to appear before the
		// count is checked.
		StandIn.WaitFor(() -> ShadowToast.shownToastCount() > 1, 3000);
		assertEquals(1, ShadowToast.shownToastCount());
		// After the failure the OK button is enabled again, so the user can retry.
		assertTrue(main.findViewById(R.id.fragment_profile_btnOk).isEnabled());
	}

	@Test
	public void OfflineShowsCachedList() {
		// The first search succeeds and leaves the policy list behind for the offline visit.
		Search("0084575948", "1360");
		ListView lst = main.findViewById(R.id.fragment_profile_lstIns);
		assertTrue(StandIn.WaitFor(() -> lst.getChildCount() == 3, 20000));
		// the server is gone: the next visit shows the message and the cached list
		Constants.WebServiceUrl = "https://127.0.0.1:1/PublicServices.svc";
		// A new activity is opened, so the rows come from the saved list and not from the earlier
		// page's views.
		main = OpenPage(5);
		ListView cached = main.findViewById(R.id.fragment_profile_lstIns);
		assertTrue(StandIn.WaitFor(() -> cached.getAdapter() != null && cached.getChildCount() == 3, 20000));
		assertEquals(main.getString(R.string._ertebatbaserverbamoshkel), ShadowToast.getTextOfLatestToast());
		// The title shows the policies heading, not the not-found text, because cached rows are
		// present.
		assertEquals(main.getString(R.string._bimenamehayeshoma), ((TextView) main.findViewById(R.id.fragment_profile_txtTitle)).getText().toString());
	}
}
