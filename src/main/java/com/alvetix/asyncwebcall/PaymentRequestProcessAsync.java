package com.alvetix.asyncwebcall;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.model.PaymentRequestInfo;
import com.alvetix.iranmobileinsurance.model.ServiceResult;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Logger;
import com.alvetix.publics.Methods;
import com.google.gson.reflect.TypeToken;
import com.ixrono.webclient.SyncWebCall;

/**
 * Sends the mobile payment request (unless one is stored) and then asks for its state every
 * RECUURSIVE_SERVICE_CALL_INTERVAL, handing each answer to ProgressUpdate on the UI thread, until
 * the request is closed, the point is outside the served area (resultCode 2) or the task is
 * cancelled. The stored request id is cleared at the end.
 */
public class PaymentRequestProcessAsync extends AsyncTask<String, ServiceResult<PaymentRequestInfo>, Void> {

	public interface ProgressUpdateCallback {
		public void ProgressUpdate(ServiceResult<PaymentRequestInfo> result);
	}

	Context context;
	String melliCode;
	String insuranceCode;
	double lat;
	double lng;
	ProgressUpdateCallback onProgressUpdate = null;

	// txtWaiting is written by the screen's own timer, so it is not used here.
	public PaymentRequestProcessAsync(Context context, TextView txtWaiting, String melliCode, String insuranceCode, double lat, double lng) {
		// The task can outlive the screen that started it, so only the application context is
		// kept.
		this.context = context.getApplicationContext();
		this.melliCode = melliCode;
		this.insuranceCode = insuranceCode;
		this.lat = lat;
		this.lng = lng;
	}

	public void setOnProgressUpdate(ProgressUpdateCallback callback) {
		onProgressUpdate = callback;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Read once: with an id already stored, the loop only polls that request, so a reopened
		// screen follows it instead of sending a new one.
		String reqId = Methods.GetCurrentPaymentReqId(context);
		while (!isCancelled()) {
			ServiceResult<PaymentRequestInfo> result;
			// An empty id means no request has been accepted yet, so AddPaymentRequest is sent
			// again every interval until one returns resultCode 1 with an id.
			if (reqId.length() == 0) {
				result = Call("AddPaymentRequest",
						"string userNCode", melliCode,
						"string userInsuranceCode", insuranceCode,
						"string imei", Methods.GetIMEI(context),
						"double lat", String.valueOf(lat),
						"double lng", String.valueOf(lng));
				if (result != null && result.resultCode == 1 && result.Data != null && result.Data.Id != null)
					reqId = Methods.SetCurrentPaymentReqId(context, result.Data.Id);
			} else {
				result = Call("GetPaymentRequestInfo",
						"string requestId", reqId,
						"string imei", Methods.GetIMEI(context));
			}

			// A failed call (null) publishes nothing and is retried after the interval.
			if (result != null) {
				publishProgress(result);
				// resultCode 2 and a CLOSED request are final. Any other answer keeps the polling
				// going.
				if (result.resultCode == 2 || (result.resultCode == 1 && result.Data != null && "CLOSED".equals(result.Data.Status)))
					break;
			}
			try {
				Thread.sleep(Constants.RECUURSIVE_SERVICE_CALL_INTERVAL);
			} catch (InterruptedException e) {
				// cancel(true) interrupts the sleep. Breaking out still reaches the line that
				// clears the stored id.
				break;
			}
		}
		// Reached on every loop exit (final answer, cancel or interrupt), so the next task starts
		// with a new AddPaymentRequest.
		Methods.SetCurrentPaymentReqId(context, "");
		return null;
	}

	@Override
	protected void onProgressUpdate(ServiceResult<PaymentRequestInfo>... values) {
		// publishProgress is only ever given one result.
		if (onProgressUpdate != null)
			onProgressUpdate.ProgressUpdate(values[0]);
	}

	// One blocking call with the ticket fields first and appVersion last, as ProxyWebMethods sends
	// them; null when the call fails.
	@SuppressWarnings("unchecked")
	private ServiceResult<PaymentRequestInfo> Call(String method, String... pairs) {
		try {
			// Example: AddPaymentRequest passes 10 strings, so all has 16 slots: 0-3 the tickets,
			// 4-13 the pairs, 14-15 appVersion.
			String[] all = new String[pairs.length + 6];
			all[0] = "string appTicket";
			all[1] = Constants.ApplicationTicket;
			all[2] = "string userTicket";
			all[3] = Methods.GetTicket(context);
			System.arraycopy(pairs, 0, all, 4, pairs.length);
			all[all.length - 2] = "string appVersion";
			all[all.length - 1] = String.valueOf(Methods.GetAppVersionCode(context));
			SyncWebCall.SyncWebCallResult res = new SyncWebCall(Constants.WebServiceUrl, method,
					new TypeToken<ServiceResult<PaymentRequestInfo>>(){}.getType(), all).execute();
			return res.isSucceed ? (ServiceResult<PaymentRequestInfo>) res.objResult : null;
		} catch (Exception e) {
			Logger.e("PaymentRequestProcessAsync", e.getMessage());
			return null;
		}
	}
}
