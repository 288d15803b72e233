/*
 * Each test starts PaymentRequestProcessAsync on the thread pool executor after StandIn.Start and
 * StandIn.Activate, collects every published result through the progress callback, and polls with
 * StandIn.WaitFor under a timeout in milliseconds. One point is expected to end the task after a
 * single resultCode 2 answer. The other is expected to store a request id, clear it on cancel, and
 * resume the same request once the id is stored again.
 */
package com.alvetix.asyncwebcall;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.AsyncTask;

import com.alvetix.iranmobileinsurance.StandIn;
import com.alvetix.iranmobileinsurance.model.PaymentRequestInfo;
import com.alvetix.iranmobileinsurance.model.ServiceResult;
import com.alvetix.publics.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestProcessTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(ctx, "09120000777");
	}

	PaymentRequestProcessAsync Start(double lat, double lng, List<ServiceResult<PaymentRequestInfo>> results) {
		// The constructor ignores its TextView argument, so null is passed.
		PaymentRequestProcessAsync task = new PaymentRequestProcessAsync(ctx, null, "0084575948", "1404.5.12.3.456", lat, lng);
		task.setOnProgressUpdate(results::add);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	@Test
	public void OutsideTehranEnds() {
		List<ServiceResult<PaymentRequestInfo>> results = new ArrayList<ServiceResult<PaymentRequestInfo>>();
		PaymentRequestProcessAsync task = Start(32.65, 51.67, results);
		assertTrue(StandIn.WaitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, 15000));
		// There is a single result because doInBackground leaves the loop on resultCode 2 before
		// sleeping, and then clears the stored id.
		assertEquals(1, results.size());
		assertEquals(2, results.get(0).resultCode);
		assertEquals("", Methods.GetCurrentPaymentReqId(ctx));
	}

	@Test
	public void InsideTehranStoresAndResumesRequest() {
		List<ServiceResult<PaymentRequestInfo>> results = new ArrayList<ServiceResult<PaymentRequestInfo>>();
		PaymentRequestProcessAsync task = Start(35.70, 51.40, results);
		assertTrue(StandIn.WaitFor(() -> !results.isEmpty(), 15000));
		PaymentRequestInfo info = results.get(0).Data;
		assertEquals("WAITTOASSIGN", info.Status);
		assertEquals(info.Id, Methods.GetCurrentPaymentReqId(ctx));
		// cancelling stops the polling and clears the stored id
		task.cancel(true);
		// cancel(true) ends the loop either at the isCancelled check or by interrupting the sleep,
		// and both paths reach the clearing of the stored id.
		assertTrue(StandIn.WaitFor(() -> Methods.GetCurrentPaymentReqId(ctx).isEmpty(), 5000));

		// with an id stored (the screen opened again), the same request is followed, not a new one sent
		Methods.SetCurrentPaymentReqId(ctx, info.Id);
		results.clear();
		PaymentRequestProcessAsync again = Start(35.70, 51.40, results);
		assertTrue(StandIn.WaitFor(() -> !results.isEmpty(), 15000));
		// A matching Id and RefCode show that GetPaymentRequestInfo followed the stored request
		// instead of AddPaymentRequest creating a new one.
		assertEquals(info.Id, results.get(0).Data.Id);
		assertEquals(info.RefCode, results.get(0).Data.RefCode);
		again.cancel(true);
		assertTrue(StandIn.WaitFor(() -> again.getStatus() == AsyncTask.Status.FINISHED, 5000));
	}
}
