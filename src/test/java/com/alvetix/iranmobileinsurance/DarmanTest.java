/*
 * Tests the health damages page that ProfileTest.OpenPage(9) opens, after SetUp activates one
 * fixed phone number. Search types a national code and birth year and taps OK. The tests then
 * follow the chain from contract list, to a persons dialog, to a damage files dialog. DialogList
 * is the shared check that waits for a dialog's list and asserts its size. The last test first
 * fills the profile page through OpenPage(5). It then shows that the health page lists, from those
 * cached policies, only the one whose policyType is "33". Each OpenPage call replaces main, so
 * views must be read from the latest one.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvetix.iranmobileinsurance.model.InsuredDamageFileInfo;
import com.alvetix.iranmobileinsurance.model.ProfileResponseInfo;
import com.alvetix.iranmobileinsurance.model.SmartHealthInsuredPersonInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Health damages (menu item 10). */
@RunWith(RobolectricTestRunner.class)
public class DarmanTest {
	/**
	 * main is the activity from the latest ProfileTest.OpenPage call. Search and the assertions
	 * look up the page's views in it.
	 */
	Activity main;

	@Before
	public void SetUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110016");
	}

	void Search(String nCode, String bYear) {
		main = ProfileTest.OpenPage(9);
		((EditText) main.findViewById(R.id.fragment_darman_txtNCode)).setText(nCode);
		((EditText) main.findViewById(R.id.fragment_darman_txtBYear)).setText(bYear);
		main.findViewById(R.id.fragment_darman_btnOk).performClick();
	}

	/**
	 * Waits for the dialog's list, then asserts that the adapter's total item count equals count.
	 * The count includes rows that are not drawn.
	 */
	static ListView DialogList(Dialog dlg, int count) {
		ListView lst = dlg.findViewById(R.id.dialog_list_select_lst);
		// The wait needs an adapter and also at least one drawn child, because the callers read
		// rows through getChildAt.
		assertTrue(StandIn.WaitFor(() -> lst.getAdapter() != null && lst.getChildCount() > 0, 20000));
		assertEquals(count, lst.getAdapter().getCount());
		return lst;
	}

	@Test
	public void ContractsPersonsDamages() {
		Search("0084575948", "1360");
		ListView contracts = main.findViewById(R.id.fragment_darman_lstIns);
		assertTrue(StandIn.WaitFor(() -> contracts.getAdapter() != null && contracts.getChildCount() == 1, 20000));
		// The single contract is checked through the adapter item's policyNumber, not through the
		// row's text.
		assertEquals("1404331003", ((ProfileResponseInfo) contracts.getAdapter().getItem(0)).policyNumber);

		// the contract's persons, the first with a photo, the second with the default picture
		contracts.performItemClick(contracts.getChildAt(0), 0, 0);
		// The contract tap opened a dialog, and getLatestDialog returns that persons dialog.
		Dialog persons = ShadowDialog.getLatestDialog();
		ListView lst = DialogList(persons, 3);
		assertEquals("0012345679", ((SmartHealthInsuredPersonInformation) lst.getAdapter().getItem(1)).nationalCode);
		ImageView photo = lst.getChildAt(0).findViewById(R.id.item_darman_persons_img);
		// The first person's row holds a BitmapDrawable with a real bitmap, meaning a photo was
		// loaded.
		assertNotEquals(null, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		ImageView noPhoto = lst.getChildAt(1).findViewById(R.id.item_darman_persons_img);
		// For a person without a photo, the drawable is the one created from R.drawable.profile.
		assertEquals(R.drawable.profile, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());

		// the second person's damage files
		lst.performItemClick(lst.getChildAt(1), 1, 0);
		// Choosing a person closes the persons dialog before the damages dialog is shown.
		assertFalse(persons.isShowing());
		Dialog damages = ShadowDialog.getLatestDialog();
		// The latest dialog must now be a different object, so the damages list is not read from
		// the persons dialog.
		assertNotEquals(persons, damages);
		ListView files = DialogList(damages, 1);
		InsuredDamageFileInfo file = (InsuredDamageFileInfo) files.getAdapter().getItem(0);
		assertEquals("آزمایشگاه نمونه", file.hcpName);
		assertEquals("0012345679", file.nationalCode);
	}

	@Test
	public void InvalidCodeOrEmptyYearGiveMessage() {
		Search("0084575948", "");
		// An empty birth year gives the same toast text as the three-digit national code does
		// below.
		assertEquals("کد ملی صحیح نیست", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the next assert cannot pass on the toast left from the first
		// search.
		ShadowToast.reset();
		((EditText) main.findViewById(R.id.fragment_darman_txtNCode)).setText("123");
		((EditText) main.findViewById(R.id.fragment_darman_txtBYear)).setText("1360");
		main.findViewById(R.id.fragment_darman_btnOk).performClick();
		assertEquals("کد ملی صحیح نیست", ShadowToast.getTextOfLatestToast());
		// After both rejected searches, the contract list still has no adapter, so nothing was
		// listed.
		assertEquals(null, ((ListView) main.findViewById(R.id.fragment_darman_lstIns)).getAdapter());
	}

	@Test
	public void CachedPoliciesShowOnlyHealthContracts() {
		// the profile page caches all three policies of this person
		main = ProfileTest.OpenPage(5);
		((EditText) main.findViewById(R.id.fragment_profile_txtNCode)).setText("0084575948");
		((EditText) main.findViewById(R.id.fragment_profile_txtBYear)).setText("1360");
		main.findViewById(R.id.fragment_profile_btnOk).performClick();
		ListView all = main.findViewById(R.id.fragment_profile_lstIns);
		// The profile list must reach all three policies before the health page is opened, so that
		// page has them to filter.
		assertTrue(StandIn.WaitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3, 20000));
		// the health page then lists only the health contract from that cache
		main = ProfileTest.OpenPage(9);
		ListView contracts = main.findViewById(R.id.fragment_darman_lstIns);
		assertTrue(StandIn.WaitFor(() -> contracts.getAdapter() != null, 20000));
		// Of the three policies, only one is listed, and its policyType is "33".
		assertEquals(1, contracts.getAdapter().getCount());
		assertEquals("33", ((ProfileResponseInfo) contracts.getAdapter().getItem(0)).policyType);
	}
}
