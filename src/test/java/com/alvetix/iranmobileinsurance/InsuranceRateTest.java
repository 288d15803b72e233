/*
 * Tests both rate forms reached from menu item 8. SetUp activates a phone and runs
 * UpdaterAsyncTask to load the base data the forms' combos list. OpenForm opens the page, taps a
 * rate grid item and builds the started form into form. Pick, Type and SetDate then fill it, and
 * Calc taps the calculate button and returns the toast's dialog state or the rate dialog. The rate
 * tests check the totals in the result dialog. The check tests assert which message each
 * incomplete form gives, and that choosing a new parent entry clears the dependent combos.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.garlavia.persindatepicker.PersianDatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Insurance rates (menu item 8), hull (badane) and third party (saales). */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRateTest {
	/**
	 * form is the activity OpenForm built. Pick, Type, SetDate and Calc all read their views from
	 * it.
	 */
	Activity form;

	@Before
	public void SetUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110014");
		// the base data, as Splash loads it
		final boolean[] done = new boolean[1];
		// A one-element array is used because the lambda can only capture effectively final
		// locals, but it still needs to set the flag.
		new UpdaterAsyncTask(RuntimeEnvironment.getApplication(), () -> done[0] = true).execute();
		assertTrue(StandIn.WaitFor(() -> done[0], 20000));
	}

	/** Menu item 8, then the rate grid's item, then the form it starts. */
	void OpenForm(int position, Class<? extends Activity> cls) {
		Activity main = ProfileTest.OpenPage(7);
		GridView grid = main.findViewById(R.id.fragment_insurance_rate_grdMenu);
		grid.performItemClick(null, position, 0);
		// The intent the grid tap started is taken, checked for the expected class, and passed on
		// so the built form gets its extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		form = Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens a combo's list and picks a row; gives the number of rows offered. */
	int Pick(int comboId, int position) {
		form.findViewById(comboId).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView lst = dlg.findViewById(R.id.dialog_list_select_lst);
		// A null view is passed, and the list's item listener acts on the position alone.
		lst.performItemClick(null, position, 0);
		// The combo dialog must close once a row is picked.
		assertFalse(dlg.isShowing());
		// getCount counts every row the adapter offers, not just the drawn ones, so the callers
		// can assert the list sizes.
		return lst.getAdapter().getCount();
	}

	void Type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	static String Text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String Text(Dialog root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	void SetDate(int pickerId, int year, int month, int day) {
		// The picker's children 0, 1 and 2 are set as year, month and day, in that order.
		PersianDatePicker picker = form.findViewById(pickerId);
		((NumberPicker) picker.getChildAt(0)).setValue(year);
		((NumberPicker) picker.getChildAt(1)).setValue(month);
		((NumberPicker) picker.getChildAt(2)).setValue(day);
	}

	/** Taps Calc and gives the toast or waits for the rate dialog. */
	Dialog Calc(int btnId) {
		// The reset is needed because an older toast would otherwise end the wait at once.
		ShadowToast.reset();
		form.findViewById(btnId).performClick();
		// The wait ends on any toast or on either rate dialog, and its result is ignored, so
		// callers check the returned dialog's type.
		StandIn.WaitFor(() -> ShadowToast.getTextOfLatestToast() != null
				|| ShadowDialog.getLatestDialog() instanceof InsuranceRateDialog
				|| ShadowDialog.getLatestDialog() instanceof InsuranceRateSaalesDialog, 20000);
		// When a toast was shown instead, this may be an earlier dialog such as a combo list,
		// which is why callers test with instanceof.
		return ShadowDialog.getLatestDialog();
	}

	void FillBadaneCascade() {
		// Each Pick returns the row count of the list it opened. Here that is 4 groups, then 2 sub
		// groups, 2 vehicle types and 3 usages, each depending on the row picked before.
		assertEquals(4, Pick(R.id.fragment_insurance_rate_badane_llInsCarGroup, 0)); // سواری
		assertEquals(2, Pick(R.id.fragment_insurance_rate_badane_llInsCarSubGroup, 0));
		assertEquals(2, Pick(R.id.fragment_insurance_rate_badane_llInsCarVehicleType, 0)); // تا 4 سیلندر
		assertEquals(3, Pick(R.id.fragment_insurance_rate_badane_llInsCarUsage, 0));
		assertEquals("شخصی", Text(form, R.id.fragment_insurance_rate_badane_txtInsCarUsage));
	}

	@Test
	public void BadaneRate() {
		OpenForm(0, InsuranceRateBadaneActivity.class);
		FillBadaneCascade();
		Type(R.id.fragment_insurance_rate_badane_txtValue, "1000000000");
		Type(R.id.fragment_insurance_rate_badane_txtSaleSaakht, "1398");
		Type(R.id.fragment_insurance_rate_badane_txtDiscountYearsBadane, "2");
		Type(R.id.fragment_insurance_rate_badane_txtDiscountYearsSaales, "0");
		// two covers and the cash discount
		ListView covers = form.findViewById(R.id.fragment_insurance_rate_badane_lstCovers);
		// Each cover row's checkbox is found by its "Bind={isselected}" tag. Only the first two
		// rows are ticked.
		covers.getChildAt(0).findViewWithTag("Bind={isselected}").performClick();
		covers.getChildAt(1).findViewWithTag("Bind={isselected}").performClick();
		ListView discounts = form.findViewById(R.id.fragment_insurance_rate_badane_lstDiscounts);
		// The first discount row's checkbox is disabled, so only the second one is ticked.
		assertFalse(discounts.getChildAt(0).findViewById(R.id.item_list_getvalue_chk).isEnabled()); // agreemental
		discounts.getChildAt(1).findViewById(R.id.item_list_getvalue_chk).performClick();
		// an extra part's value
		form.findViewById(R.id.fragment_insurance_rate_badane_btnExtraParts).performClick();
		Dialog parts = ShadowDialog.getLatestDialog();
		StandIn.WaitFor(() -> true, 0);
		ListView partList = parts.findViewById(R.id.dialog_list_getvalue_lst);
		((EditText) partList.getChildAt(0).findViewById(R.id.item_list_getvalue_txt)).setText("50000000");
		parts.findViewById(R.id.dialog_list_getvalue_btnOk).performClick();

		Dialog rate = Calc(R.id.fragment_insurance_rate_badane_btnCalc);
		assertTrue(rate instanceof InsuranceRateDialog);
		// stand-in: 1e9 * (0.6% + 2 * 0.2%) + 0.8% of 5e7 = 10400000, less 5+5+20% = 7280000, plus 12% taxes
		assertEquals("10400000", Text(rate, R.id.dialog_insurance_rate_txtPremium));
		// The total discount is 10400000 - 7280000 = 3120000, which is 30% of the premium.
		assertEquals("3120000", Text(rate, R.id.dialog_insurance_rate_txttotalDiscount));
		// The payable amount is 7280000 * 1.12 = 8153600.
		assertEquals("8153600", Text(rate, R.id.dialog_insurance_rate_txttotalPayable));
	}

	@Test
	public void BadaneChecks() {
		OpenForm(0, InsuranceRateBadaneActivity.class);
		// several fields missing: the last check in order tells
		assertFalse(Calc(R.id.fragment_insurance_rate_badane_btnCalc) instanceof InsuranceRateDialog);
		assertEquals("سال ساخت خودرو را مطابق مثال وارد کنید", ShadowToast.getTextOfLatestToast());
		// Once the year is typed, the next tap reports the vehicle value as missing instead.
		Type(R.id.fragment_insurance_rate_badane_txtSaleSaakht, "1398");
		Calc(R.id.fragment_insurance_rate_badane_btnCalc);
		assertEquals("ارزش ریالی خودرو را وارد کنید", ShadowToast.getTextOfLatestToast());
		Type(R.id.fragment_insurance_rate_badane_txtValue, "1000000000");
		Type(R.id.fragment_insurance_rate_badane_txtDiscountYearsBadane, "0");
		Type(R.id.fragment_insurance_rate_badane_txtDiscountYearsSaales, "0");
		FillBadaneCascade();
		// a new group clears sub group, vehicle type and usage
		Pick(R.id.fragment_insurance_rate_badane_llInsCarGroup, 1);
		// The usage field falls back to the R.string._moredestefade label, showing that the
		// earlier choice was cleared.
		assertEquals(form.getString(R.string._moredestefade), Text(form, R.id.fragment_insurance_rate_badane_txtInsCarUsage));
		assertFalse(Calc(R.id.fragment_insurance_rate_badane_btnCalc) instanceof InsuranceRateDialog);
		assertEquals("نوع خودرو را انتخاب کنید", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void SaalesRateAndHelp() {
		OpenForm(1, InsuranceRateSaalesActivity.class);
		// These counts are 5 sub groups, 4 use types, 5 related warranties and 3 driver
		// warranties, each opened after its parent was picked.
		assertEquals(5, Pick(R.id.activity_insurance_rate_saales_CarSubGroup, 0)); // سواری
		assertEquals(4, Pick(R.id.activity_insurance_rate_saales_CarUseType, 0));
		assertEquals(5, Pick(R.id.activity_insurance_rate_saales_RelatedWaranty, 0));
		assertEquals(3, Pick(R.id.activity_insurance_rate_saales_DriverWaranty, 0));
		assertEquals("یک ساله", Text(form, R.id.activity_insurance_rate_saales_txtDurationType));
		Type(R.id.activity_insurance_rate_saales_txtModel, "1398");
		Type(R.id.activity_insurance_rate_saales_txtAdameKhesartSaales, "2");
		Type(R.id.activity_insurance_rate_saales_txtModateBimename, "12");
		// the damage counts may be left empty
		for (int id : new int[] {R.id.activity_insurance_rate_saales_txtBodyDamageCount, R.id.activity_insurance_rate_saales_txtFinancialDamageCount, R.id.activity_insurance_rate_saales_txtDriverDamageCount})
			Type(id, "");
		// a previous policy that ended ten days before the start
		form.findViewById(R.id.activity_insurance_rate_saales_chkSaaleGhablDarad).performClick();
		// Ticking the previous-policy box makes the previous policy's date row visible.
		assertEquals(View.VISIBLE, form.findViewById(R.id.activity_insurance_rate_saales_llPrePolicy).getVisibility());
		SetDate(R.id.activity_insurance_rate_saales_txtPrePolicyExpirationDate, 1404, 1, 1);
		// The start is 1404/1/11 and the previous policy ended 1404/1/1, so there are ten days
		// between them.
		SetDate(R.id.activity_insurance_rate_saales_tarikheShoroo, 1404, 1, 11);

		Dialog rate = Calc(R.id.activity_insurance_rate_saales_btnCalc);
		assertTrue(rate instanceof InsuranceRateSaalesDialog);
		// stand-in: base 13500000 for sub group 1, 10% no-damage discount, 10 days' delay, 21% taxes
		assertEquals("10", Text(rate, R.id.dialog_insurance_rate_saales_txtNoDamageDiscountpercent));
		assertEquals("369860", Text(rate, R.id.dialog_insurance_rate_saales_txtDelayAmount));
		assertEquals("15071360", Text(rate, R.id.dialog_insurance_rate_saales_txtPayableAmount));
		// The rate dialog is closed so the help label's dialog becomes the latest one.
		rate.findViewById(R.id.dialog_insurance_rate_saales_btnOk).performClick();

		form.findViewById(R.id.activity_insurance_rate_saales_lblHelp).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof InfoDialog);
		// The help dialog's title and content are the _closechist and _closedesc strings.
		assertEquals(form.getString(R.string._closechist), Text(help, R.id.dialog_info_txtTitle));
		assertEquals(form.getString(R.string._closedesc), Text(help, R.id.dialog_info_txtContent));
	}

	@Test
	public void SaalesChecks() {
		OpenForm(1, InsuranceRateSaalesActivity.class);
		// each tap names the first thing missing, in the form's order
		Runnable[] fill = {
				() -> Pick(R.id.activity_insurance_rate_saales_CarSubGroup, 1),
				() -> Pick(R.id.activity_insurance_rate_saales_CarUseType, 0),
				() -> Type(R.id.activity_insurance_rate_saales_txtModel, "1398"),
				() -> Type(R.id.activity_insurance_rate_saales_txtAdameKhesartSaales, "0"),
				() -> Pick(R.id.activity_insurance_rate_saales_RelatedWaranty, 0),
				() -> Pick(R.id.activity_insurance_rate_saales_DriverWaranty, 0),
				() -> Type(R.id.activity_insurance_rate_saales_txtModateBimename, "12")};
		String[] messages = {"گروه خودرو را وارد کنید", "مورد استفاده را وارد کنید", "سال ساخت خودرو را وارد کنید",
				"سالهای عدم خسارت را وارد کنید", "تعهدات مالی و جانی را مشخص کنید", "تعهدات راننده را مشخص کنید",
				"مدت بیمه نامه را مشخص کنید"};
		for (int i = 0; i < fill.length; i++) {
			assertFalse(Calc(R.id.activity_insurance_rate_saales_btnCalc) instanceof InsuranceRateSaalesDialog);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			fill[i].run();
		}
		// a new sub group clears the use type
		Pick(R.id.activity_insurance_rate_saales_CarSubGroup, 0);
		assertFalse(Calc(R.id.activity_insurance_rate_saales_btnCalc) instanceof InsuranceRateSaalesDialog);
		assertEquals("مورد استفاده را وارد کنید", ShadowToast.getTextOfLatestToast());
	}
}
