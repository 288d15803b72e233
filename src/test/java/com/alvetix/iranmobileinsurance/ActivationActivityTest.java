/*
 * Drives the activation screen through its views. setUp calls StandIn.Start and builds the
 * activity. Register types a name and the random phone number, taps register and waits for the
 * code panel. The tests then either type the code StandIn.SmsCode gives for that same phone, or
 * check the toasts for empty fields and for a wrong code. The phone field is read by both Register
 * and the code lookup, so both always use one number within a test.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.alvetix.publics.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register and activate. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
	ActivationActivity activity;
	/**
	 * The random part is 1000000 + (int)(r * 8999999), which lies in 1000000..9999998, so the
	 * number always has eleven digits. For example, r = 0.5 adds 4499999 and gives "09125499999".
	 */
	String phone = "0912" + (1000000 + (int) (Math.random() * 8999999));

	@Before
	public void setUp() {
		StandIn.Start();
		activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
	}

	void Type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// Registers through the screen; the code panel shows once the server answered
	void Register() {
		Type(R.id.activity_activation_txtName, "رضا");
		Type(R.id.activity_activation_txtPhone, phone);
		activity.findViewById(R.id.activity_activation_btnRegister).performClick();
		View panel = activity.findViewById(R.id.activity_activation_panelCode);
		// The panel is read once and then polled, and the assert needs it visible within WaitFor's
		// 20000 ms limit.
		assertTrue(StandIn.WaitFor(() -> panel.getVisibility() == View.VISIBLE, 20000));
	}

	@Test
	public void registerAndActivateOpensMain() throws Exception {
		Register();
		// The code comes from StandIn for the phone typed in Register, so it matches what the
		// activity was sent.
		Type(R.id.activity_activation_txtCode, StandIn.SmsCode(phone));
		activity.findViewById(R.id.activity_activation_btnActivate).performClick();
		assertTrue(StandIn.WaitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000));
		// peekNextStartedActivity only looks at the intent, while getNextStartedActivity takes it.
		// So the wait above leaves it in place for this check.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After a successful activation, Methods reads back an active flag, the typed name and a
		// non-empty ticket from the activity's context.
		assertTrue(Methods.GetIsActive(activity));
		assertEquals("رضا", Methods.GetName(activity));
		assertTrue(Methods.GetTicket(activity).length() > 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyFieldsAndWrongCodeGiveMessages() throws Exception {
		// Register is tapped before anything is typed, so the first toast is the empty-fields
		// message.
		activity.findViewById(R.id.activity_activation_btnRegister).performClick();
		assertEquals("نام و شماره موبایل را وارد کنید", ShadowToast.getTextOfLatestToast());
		Register();
		activity.findViewById(R.id.activity_activation_btnActivate).performClick();
		assertEquals("کد فعالسازی را وارد کنید", ShadowToast.getTextOfLatestToast());
		String code = StandIn.SmsCode(phone);
		// Types a code that surely differs from the real one: "00000", or "11111" when the real
		// code is "00000".
		Type(R.id.activity_activation_txtCode, code.equals("00000") ? "11111" : "00000");
		activity.findViewById(R.id.activity_activation_btnActivate).performClick();
		assertTrue(StandIn.WaitFor(() -> "کد فعالسازی نادرست است".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A wrong code starts no activity and leaves the account inactive.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(Methods.GetIsActive(activity));
	}
}
