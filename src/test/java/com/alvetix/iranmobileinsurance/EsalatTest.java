/*
 * Tests policy lookup by number on the page ProfileTest.OpenPage(8) opens, after SetUp activates a
 * fixed phone number. Inquire types a number and taps send. Each test then waits for a result
 * field or a toast, and compares the texts the reply fills in. The end date is shown grey,
 * "#cccccc", for 1420/05/01 and red for 1400/03/10. A reply without a type leaves the type field
 * empty. An empty number and a number the server rejects each give their own message.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Policy originality (menu item 9). */
@RunWith(RobolectricTestRunner.class)
public class EsalatTest {
	Activity main;

	@Before
	public void SetUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110015");
		main = ProfileTest.OpenPage(8);
	}

	/**
	 * Text uses findViewById's generic return, so the result is typed as TextView with no cast.
	 */
	TextView Text(int id) {
		return main.findViewById(id);
	}

	void Inquire(String number) {
		((EditText) main.findViewById(R.id.fragment_esalat_txtCode)).setText(number);
		main.findViewById(R.id.fragment_esalat_btnSend).performClick();
	}

	@Test
	public void PolicyInfoExpiredRed() {
		Button send = main.findViewById(R.id.fragment_esalat_btnSend);
		Inquire("1404421001");
		// no second lookup before the reply, which gives back the label
		assertFalse(send.isEnabled());
		// The wait is on the name field. After it, the button's label and enabled state are
		// checked again.
		assertTrue(StandIn.WaitFor(() -> Text(R.id.fragment_esalat_txtName).length() > 0, 20000));
		assertEquals("استعلام", send.getText().toString());
		assertTrue(send.isEnabled());
		assertEquals("بیمه شخص ثالث", Text(R.id.fragment_esalat_txtType).getText().toString());
		assertEquals("علی رضایی", Text(R.id.fragment_esalat_txtName).getText().toString());
		assertEquals("1404/05/01", Text(R.id.fragment_esalat_txtIssueDate).getText().toString());
		assertEquals("1420/05/01", Text(R.id.fragment_esalat_txtEnd).getText().toString());
		assertEquals(Color.parseColor("#cccccc"), Text(R.id.fragment_esalat_txtEnd).getCurrentTextColor());

		Inquire("1399422002");
		// The wait is on the new end date, not on the name, because the name field still holds the
		// first lookup's result.
		assertTrue(StandIn.WaitFor(() -> Text(R.id.fragment_esalat_txtEnd).getText().toString().equals("1400/03/10"), 20000));
		assertEquals("بیمه بدنه", Text(R.id.fragment_esalat_txtType).getText().toString());
		assertEquals(Color.RED, Text(R.id.fragment_esalat_txtEnd).getCurrentTextColor());
	}

	@Test
	public void PolicyWithoutTypeShowsTheRest() {
		Inquire("1404000005");
		assertTrue(StandIn.WaitFor(() -> Text(R.id.fragment_esalat_txtName).getText().toString().equals("سارا کاظمی"), 20000));
		// An empty type field alongside a filled name shows that the rest of the reply is still
		// displayed.
		assertEquals("", Text(R.id.fragment_esalat_txtType).getText().toString());
	}

	@Test
	public void EmptyOrUnknownNumberGivesMessage() {
		Inquire("");
		assertEquals(main.getString(R.string._errShomareBimaneRaVaredKonid), ShadowToast.getTextOfLatestToast());
		// a number the server doesn't know: the error message, fields stay empty
		Inquire("1234");
		// For an unknown number, the toast is R.string._errConnection, and the name field stays
		// empty.
		assertTrue(StandIn.WaitFor(() -> main.getString(R.string._errConnection).equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals("", Text(R.id.fragment_esalat_txtName).getText().toString());
	}
}
