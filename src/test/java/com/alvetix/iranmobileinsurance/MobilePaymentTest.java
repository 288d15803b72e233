/*
 * Drives the accident request flow from MainActivity's mobile payment page (menu position 2)
 * through the accident button's code dialog, and then into MobilePaymentRequestActivity, which is
 * built from the intent the dialog starts. A location is reported through the WebView's
 * "JSInterface" bridge, as the map page would report it. From that point the screen's
 * paymentRequestProcess task polls the server, and the text views move through waiting, assigned
 * and closed states. The fields are shared state: setUp fills main, OpenScreen fills controller
 * and screen, and tearDown uses them to pause the screen and cancel the task. Other tests cover
 * the out-of-area message, cancelling, the call buttons and the dialog's code checks.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alvetix.asyncwebcall.PaymentRequestProcessAsync;
import com.alvetix.iranmobileinsurance.model.PaymentRequestInfo;
import com.alvetix.iranmobileinsurance.web.JavaScriptInterface;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mobile expert request after an accident (menu item 3). */
@RunWith(RobolectricTestRunner.class)
public class MobilePaymentTest {
	/**
	 * Opened in setUp with the mobile payment page selected. The code dialog and the intent it
	 * starts both come from this activity.
	 */
	MainActivity main;
	/**
	 * Stays null in tests that never call OpenScreen. tearDown only touches it after checking
	 * screen for null.
	 */
	ActivityController<MobilePaymentRequestActivity> controller;
	/**
	 * Null until OpenScreen runs, so codeDialogChecksNationalAndInsuranceCodes skips all of
	 * tearDown.
	 */
	MobilePaymentRequestActivity screen;

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110009");
		// The page switch needs a fully set-up activity, because the menu grid and the payment
		// page's button are looked up on it.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.fragment_main_grdMenu)).performItemClick(null, 2, 0);
	}

	@After
	public void tearDown() {
		// Stops the screen's timer and the polling task, which nothing stops while the screen stays open
		if (screen != null && !screen.isFinishing())
			controller.pause();
		if (screen != null && screen.paymentRequestProcess != null)
			screen.paymentRequestProcess.cancel(true);
	}

	// The accident button's code dialog, filled and confirmed; returns the screen it starts, or null
	Intent SubmitCodes(String melliCode, String... parts) {
		// Each click shows a new dialog, and getLatestDialog returns the one shown most recently.
		main.findViewById(R.id.fragment_mobile_payment_btnAccident).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_add_txtCodeMelli)).setText(melliCode);
		// parts[i] fills ids[i], so parts must hold at least four values in this order. Fewer
		// throw ArrayIndexOutOfBoundsException, and extra values are ignored.
		int[] ids = { R.id.dialog_add_txtCodeSaal, R.id.dialog_add_txtCodeShobe, R.id.dialog_add_txtVahedeSodure, R.id.dialog_add_txtShomare };
		for (int i = 0; i < ids.length; i++)
			((EditText) dialog.findViewById(ids[i])).setText(parts[i]);
		TextView ok = dialog.findViewById(R.id.dialog_add_btnSend);
		// The label is saved before the click so the wait below can tell when it has returned to
		// its normal text.
		String label = ok.getText().toString();
		ok.performClick();
		// The label shows the wait text until the open-hours answer
		StandIn.WaitFor(() -> ok.getText().toString().equals(label), 20000);
		// Returns null when the dialog started nothing, as with rejected codes. A non-null intent
		// is removed from the shadow's queue.
		return shadowOf(main).getNextStartedActivity();
	}

	// Opens the request screen with valid codes and reports a location as the map page does
	void OpenScreen(double lat, double lng) {
		// These are the codes the dialog accepts. The screen later exposes them as the
		// INSURANCECODE and MELLICODE extras checked in the first test.
		Intent intent = SubmitCodes("0084575948", "1404", "21", "1", "001");
		// The screen is built from the captured intent so that it receives the extras the dialog
		// set.
		controller = Robolectric.buildActivity(MobilePaymentRequestActivity.class, intent).setup();
		screen = controller.get();
		WebView wv = screen.findViewById(R.id.activity_request_payment_webView);
		// The request screen uses the accident page, not the index page that the map menu item
		// loads.
		assertEquals("file:///android_asset/map_htm/accident.html", shadowOf(wv).getLastLoadedUrl());
		// Before a location is found, "set point" sends nothing
		screen.findViewById(R.id.activity_request_mobile_payment_btnSetPoint).performClick();
		// Clicking "set point" with no location found must leave the task unset, which proves no
		// request went out.
		assertNull(screen.paymentRequestProcess);
		((JavaScriptInterface) shadowOf(wv).getJavascriptInterface("JSInterface")).onLocationFound(lat, lng);
	}

	/**
	 * Reads the text of a TextView on the request screen. It throws ClassCastException for any
	 * other view type.
	 */
	String Text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void requestFollowsWaitingAssignedAndClosed() {
		OpenScreen(35.72, 51.39);
		assertEquals("1404.5.21.1.001", screen.getIntent().getStringExtra("INSURANCECODE"));
		assertEquals("0084575948", screen.getIntent().getStringExtra("MELLICODE"));
		// Waiting: the request code is shown
		assertTrue(StandIn.WaitFor(() -> Text(R.id.activity_request_mobile_payment_txtWaiting).equals(screen.getString(R.string._msgdarentezaretakhsis)), 15000));
		// The request code is read only after the waiting text shows, because both come from the
		// same answer.
		String refCode = Text(R.id.activity_request_mobile_payment_txtRefCode);
		// The expected form is the request-code label, one space, and exactly six digits, for
		// example the label followed by " 123456".
		assertTrue(refCode, refCode.matches(screen.getString(R.string._codedarkhast) + " \\d{6}"));
		// The screen stores the current request id. The cancel test expects it to be empty again
		// once the request closes.
		assertTrue(Methods.GetCurrentPaymentReqId(screen).length() > 0);

		// Assigned at the next poll: agent name, request code, the agent on the map; call agent dials
		View info = screen.findViewById(R.id.activity_request_mobile_payment_infoPanel);
		// Assignment comes at a later poll than the first answer, so this allows up to 30 s.
		assertTrue(StandIn.WaitFor(() -> info.getVisibility() == View.VISIBLE, 30000));
		// Strips everything but the digits from the reference and tests their parity. For example,
		// 123456 is even, so the first agent's name and number are expected; an odd code expects
		// the second agent.
		boolean first = Integer.parseInt(refCode.replaceAll("\\D", "")) % 2 == 0;
		assertEquals(screen.getString(R.string._karshenaseezaami) + " " + (first ? "حسین کریمی" : "مهدی نوری"), Text(R.id.activity_request_mobile_payment_txtAgentName));
		// The reference code shown while waiting must stay the same after assignment.
		assertEquals(refCode, Text(R.id.activity_request_mobile_payment_txtRefCode));
		WebView wv = screen.findViewById(R.id.activity_request_payment_webView);
		// The screen moves the agent on the map by loading a javascript: URL that calls
		// UpdateAgentLocation. Only the start of the latitude is checked.
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:UpdateAgentLocation(35.7"));
		screen.findViewById(R.id.activity_request_mobile_payment_btnCall).performClick();
		// The dial intent is started from the request screen, so it is read from that activity's
		// shadow.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + (first ? "09120000101" : "09120000102"), dial.getDataString());

		// Closed at the poll after: a thank-you message and the screen closes
		assertTrue(StandIn.WaitFor(screen::isFinishing, 30000));
		// The toast is checked after the screen finishes, so the last toast shown must be the
		// thank-you text.
		assertEquals("درخواست انجام شد. از تماس شما متشکریم", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outsideTheServedAreaItSaysSo() {
		// These coordinates lie outside the area served, so the waiting label must show the
		// service-area message instead of the waiting text.
		OpenScreen(32.65, 51.67);
		assertTrue(StandIn.WaitFor(() -> Text(R.id.activity_request_mobile_payment_txtWaiting).equals(screen.getString(R.string._service_tanha_dar_tehran)), 15000));
	}

	@Test
	public void cancelCancelsOnTheServerAndCallCentreDials() {
		OpenScreen(35.72, 51.39);
		// The reference code becomes visible once the server has registered the request.
		assertTrue(StandIn.WaitFor(() -> screen.findViewById(R.id.activity_request_mobile_payment_txtRefCode).getVisibility() == View.VISIBLE, 15000));
		String id = Methods.GetCurrentPaymentReqId(screen);
		// Neither coming back to the screen nor "set point" starts a second request while one runs
		PaymentRequestProcessAsync task = screen.paymentRequestProcess;
		// Pausing and resuming runs the screen's resume path again, which must not replace the
		// running task.
		controller.pause().resume();
		screen.findViewById(R.id.activity_request_mobile_payment_btnSetPoint).performClick();
		// A wait whose condition is never true acts as a fixed 1.5 s pause, which gives any second
		// task time to appear.
		StandIn.WaitFor(() -> false, 1500);
		// assertSame compares object identity, so even an equal new task would fail.
		assertSame(task, screen.paymentRequestProcess);

		screen.findViewById(R.id.activity_request_mobile_payment_btnCallCenter).performClick();
		// The call centre number is a fixed value, unlike the agent's number, which comes from the
		// assignment.
		assertEquals("tel:5550100", shadowOf(screen).getNextStartedActivity().getDataString());

		screen.findViewById(R.id.activity_request_mobile_payment_btnCancel).performClick();
		// Cancelling finishes the screen once the server has answered.
		assertTrue(StandIn.WaitFor(screen::isFinishing, 15000));
		assertEquals("", Methods.GetCurrentPaymentReqId(screen));
		PaymentRequestInfo[] info = new PaymentRequestInfo[1];
		// The server is asked directly with the saved id. The callback writes into a one-element
		// array, because a lambda can only capture effectively final locals.
		ProxyWebMethods.GetPaymentRequestInfo(screen, id, (ok, data, list, code, msg) -> info[0] = (PaymentRequestInfo) data);
		assertTrue(StandIn.WaitFor(() -> info[0] != null, 10000));
		// A cancelled request ends as CLOSED, with its own status text, not the text of a
		// completed request.
		assertEquals("CLOSED", info[0].Status);
		assertEquals("لغو شد", info[0].StatusDesc);
	}

	@Test
	public void codeDialogChecksNationalAndInsuranceCodes() {
		// The national code differs from the accepted one only in its last digit. The dialog
		// starts nothing and shows the invalid national code toast.
		assertNull(SubmitCodes("0084575949", "1404", "21", "1", "001"));
		assertEquals(main.getString(R.string._msgInvalidMelliCode), ShadowToast.getTextOfLatestToast());
		// A valid national code with an empty last insurance part is rejected with the insurance
		// code message.
		assertNull(SubmitCodes("0084575948", "1404", "21", "1", ""));
		assertEquals(main.getString(R.string._msgInvalidInsuranceCode), ShadowToast.getTextOfLatestToast());

		// Accepted codes are kept and fill the dialog next time
		SubmitCodes("0084575948", "1404", "21", "1", "001");
		// Reopening the dialog after an accepted submit shows the stored codes, as the next two
		// assertions check.
		main.findViewById(R.id.fragment_mobile_payment_btnAccident).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("0084575948", ((EditText) dialog.findViewById(R.id.dialog_add_txtCodeMelli)).getText().toString());
		assertEquals("001", ((EditText) dialog.findViewById(R.id.dialog_add_txtShomare)).getText().toString());
	}
}
