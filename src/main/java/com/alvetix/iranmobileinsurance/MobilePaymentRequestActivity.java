/*
 * Lets the user place a request from a map page in a WebView and follows it on screen until it is
 * closed. The page reports a location through a JavaScript bridge into AccidentPoint. A one-second
 * timer task, started in onResume and cancelled in onPause, starts the background request task
 * once a positive latitude is known and no process is flagged as started. That task's progress
 * callback turns server status strings into CurrentStatus. Each timer tick renders CurrentStatus
 * into the waiting text, the info panel or the agent marker on the map. Cancel asks the server to
 * drop the known request and finishes once the server confirms it.
 */
package com.alvetix.iranmobileinsurance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetix.asyncwebcall.PaymentRequestProcessAsync;
import com.alvetix.iranmobileinsurance.model.PaymentRequestInfo;
import com.alvetix.iranmobileinsurance.model.ServiceResult;
import com.alvetix.iranmobileinsurance.web.JavaScriptInterface;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Methods;

import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

public class MobilePaymentRequestActivity extends Activity {
	
	/**
	 * Starting value of TryCount.
	 */
	final static int RETRY_COUNT=3;
	
	Typeface tf=null;
	/**
	 * Replaced by a new Timer on each onResume, because a cancelled java.util.Timer cannot
	 * schedule again; cancelled in onPause, on back and when the agent came.
	 */
	Timer timer=new Timer();
	
	WebView wv=null;
	LinearLayout waitingPanel=null;
	
	LinearLayout infoPanel=null;
	TextView txtAgentName=null;
	
	
	LinearLayout btnCall =null;
	TextView txtWaiting=null;
	TextView txtCall=null;
	TextView txtRefCode=null;
	
	Button btnCancel=null;
	Button btnSetPoint=null;
	Button btnCallCenter=null;
	
	boolean isLocationSetByUser=false;

	
	/**
	 * Taken from the intent extras, then replaced by each location the page reports; a latitude of
	 * 0 or less is treated as not located yet by both SetAccidentPoint and the timer.
	 */
	GeoPoint AccidentPoint = new GeoPoint( 0,  0);
	String Insurancecode="";
	String MelliCode="";
	
	/**
	 * Keeps the timer from starting a second request process while one is flagged as started.
	 */
	boolean isRequestProcessStarted=false;
	PaymentRequestProcessAsync paymentRequestProcess;
	
	int TryCount=RETRY_COUNT;
	
	int TimerCount=0;
	
	/**
	 * Holds either only the stored request id from onResume or the latest request data from the
	 * server; Cancel, CallAgent and the timer's display all read it.
	 */
	PaymentRequestInfo currentRequestInfo=null;
	
	/**
	 * Screen states rendered by StateUpdater on each tick; a state with no case in its switch
	 * leaves the display as it was.
	 */
	private enum RequestStates
	{
		OUTSIDE_VALID_LOCATION,
		WAITING_FOR_LOCATION,
		WAITING_FOR_USER_TAP,
		WAITING_FOR_REQUEST_ADD,
		WAITING_FOR_REQUEST_INFO,	   
		WAITING_FOR_REQUEST_ASSIGNED,
		WAITING_FOR_REQUEST_AGENT_COMING,
		SERVER_ERROR,
		CLIENT_ERROR,
		AGENT_CAME
	    // روند کار بدین صورت است:
	    // ابتدا موقعییت دقیق دریافت می شود
	    // سپس با استفاده از این موقعیت، درخواست در سرور به وضعیت 
	    // مورد انتظار افزوده می شود
	    // سپس با استفاده از کد درخواست، منتظر اختصاص پیدا کردن کارشناس، موقعیت 
	    // کارشناس و شماره تلفن وی استعلام می شود و در UI نمایش داده می شود 	    
	}
	
	RequestStates CurrentStatus=RequestStates.WAITING_FOR_LOCATION;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_request_mobile_payment);

		// Missing extras default to 0, so no request starts until the page reports a location.
		double lat=getIntent().getDoubleExtra("LAT", 0);
		double lng=getIntent().getDoubleExtra("LNG", 0);
		AccidentPoint=new GeoPoint(lat, lng);
		Insurancecode=getIntent().getStringExtra("INSURANCECODE");		
		MelliCode=getIntent().getStringExtra("MELLICODE");
		
		InitializeControls();
		InitializeListeners();
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Insurancecode not passed!
		if (Insurancecode==null || Insurancecode.length()==0)
		{
			Toast.makeText(this, R.string._msgInvalidInsuranceCode, Toast.LENGTH_LONG).show();
			// Returns before the timer is scheduled, so nothing is sent and the screen stays in
			// its initial state.
			return;
		}
		
		// استعلام آخرین درخواست پرداخت کارشناسی تلفنی
		String reqId=Methods.GetCurrentPaymentReqId(this);
		// A stored id lets Cancel reach the server for a request from an earlier visit before the
		// new process reports anything.
		if (reqId.length()>0) {
			currentRequestInfo=new PaymentRequestInfo();
			currentRequestInfo.Id=reqId;
		}   
		
		
		
		// Cleared on resume unless the request task still runs (onPause stops only the timer), so
		// coming back to the screen starts a fresh request process only when none is running.
		isRequestProcessStarted=IsRequestProcessRunning();
	    timer=new Timer();
		// First tick runs at once, then every 1000 ms.
		timer.schedule(new StateUpdater(), 0,1000);
		
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void InitializeControls()
	{
		
		tf=Typeface.createFromAsset(getAssets(),"byekan.ttf");

		
		waitingPanel=(LinearLayout)findViewById(R.id.activity_request_mobile_payment_waiting);
		infoPanel=(LinearLayout)findViewById(R.id.activity_request_mobile_payment_infoPanel);
		
		txtAgentName=(TextView)findViewById(R.id.activity_request_mobile_payment_txtAgentName);
		
		txtWaiting=(TextView)findViewById(R.id.activity_request_mobile_payment_txtWaiting);
		
		txtCall=(TextView)findViewById(R.id.activity_request_mobile_payment_txtCall);
		txtRefCode=(TextView)findViewById(R.id.activity_request_mobile_payment_txtRefCode);
		btnCall=(LinearLayout)findViewById(R.id.activity_request_mobile_payment_btnCall);
		
		btnCancel=(Button)findViewById(R.id.activity_request_mobile_payment_btnCancel);
		btnSetPoint=(Button)findViewById(R.id.activity_request_mobile_payment_btnSetPoint);
		
		btnCallCenter=(Button)findViewById(R.id.activity_request_mobile_payment_btnCallCenter);
		btnCallCenter.setTypeface(tf);
		
		wv=(WebView)findViewById(R.id.activity_request_payment_webView);
		
		txtWaiting.setTypeface(tf);
		txtAgentName.setTypeface(tf);
		txtCall.setTypeface(tf);
		
		btnCancel.setTypeface(tf);
		btnSetPoint.setTypeface(tf);
		
		wv.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to the page's origin without asking, and the third argument
				// makes Android remember that grant.
				callback.invoke(origin, true, true);
			}
		});
		
		wv.clearFormData();
		wv.clearHistory();
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setGeolocationEnabled(true);
        // Location reports from this asset page arrive through the interface registered below
        // under the name JSInterface.
        wv 
        .loadUrl("file:///android_asset/map_htm/accident.html");
        
        JavaScriptInterface jsi=new JavaScriptInterface(this);
        jsi.addOnlocationFoundListener(new onLocationReportInterface() {
			@Override
			public void onLocationFound(double lat, double lng) {
				// Only stores the point; the next timer tick sees the positive latitude and starts
				// the request.
				AccidentPoint=new GeoPoint(lat, lng);
				Log.e("IIC", "Location Found.");
			}
		});
		
        wv.addJavascriptInterface(jsi, "JSInterface");
	
		
		UpdateStatus(RequestStates.WAITING_FOR_LOCATION);
		
	}


	
	private void InitializeListeners()
	{
		
		btnCall.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				CallAgent();	
			}
		});
		
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				CancelRequest();	
			}
		});
		
		
		btnSetPoint.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				SetAccidentPoint();	
			}
		});
		
		
		btnCallCenter.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				CallCenter();	
			}
		});		
		
	}

	@Override
	public void onBackPressed() {
		Log.i("IIC","Back Pressed.");
		// Replaces the map page so its scripts stop before the screen closes.
		wv.loadUrl("about:blank");
		timer.cancel();
		finish();
	  
	}
	
	@Override
	protected void onPause() {
		// Stops the ticks so no view is updated while paused; the request task keeps running, and
		// onResume schedules a new timer.
		timer.cancel();
		
		super.onPause();
	}
	
	private boolean IsRequestProcessRunning()
	{
		// Null before the first start; true from the start until the task reaches FINISHED.
		return paymentRequestProcess!=null && paymentRequestProcess.getStatus()!=AsyncTask.Status.FINISHED;
	}
	
	private void SetAccidentPoint()
	{
		// Only for a found location, and not while a request task still runs
		if (AccidentPoint.getLatitude()>0 && !IsRequestProcessRunning())
			StartRequestProcess();
		
		
		
	}
	
	
	private void UpdateStatus(RequestStates st)	{
		
		CurrentStatus=st;
	}	
	
	
	private void CancelRequest()
	{
		// Kept so the label can be restored when the server answers.
		final String buttonText=btnCancel.getText().toString();
		// With no known request there is nothing to cancel on the server, so the screen just
		// closes.
		if (currentRequestInfo==null)
		{
			MobilePaymentRequestActivity.this.finish();
			return;
		}
		
		if (currentRequestInfo.Id==null)
		{
			MobilePaymentRequestActivity.this.finish();
			return;
		}
		btnCancel.setText("...");
		
		ProxyWebMethods.CancelPaymentRequest(this, currentRequestInfo.Id, new ProxyWebMethods.OnServiceCallCompleted() {
			@Override
			public void onCompletedCallback(boolean isOK, Object data,
					Object dataList, int resultCode, String message) {
				btnCancel.setText(buttonText);
				
				Log.e("IIC", "Cancel Request Completed.");
				
				// On any other outcome the screen stays open and the stored id is kept, so the
				// user can try again.
				if (isOK && resultCode==1)
				{
					// Clears the stored id so the next onResume does not pick this request up
					// again.
					Methods.SetCurrentPaymentReqId(MobilePaymentRequestActivity.this, "");
					MobilePaymentRequestActivity.this.finish();
				}
			}
		});
		
	}
	
	private void CallAgent()
	{
		// Dials only when the latest request data carries an agent phone.
		if (currentRequestInfo.AgentPhone!=null && currentRequestInfo.AgentPhone.length()>0)				
		{
			CallPhone(currentRequestInfo.AgentPhone);
		}
	}
	
	private void CallCenter()
	{
		CallPhone("5550100");
	}
	
	private void CallPhone(String number)
	{
		// Adds the scheme only when missing, e.g. "123" becomes "tel:123" and "tel:123" stays as
		// is.
		String tel = number.startsWith("tel:")?number:"tel:"+number; 
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel)); 

		phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(phoneIntent);
	}
	
	
	
	

	
	
	
	
	
	
	// Sends the request for the accident point to the server
	// and follows its status until an agent is assigned and arrives
	private void StartRequestProcess()
	{
		// Set before the task runs so the next tick does not start another one.
		isRequestProcessStarted=true;
		CurrentStatus=RequestStates.WAITING_FOR_REQUEST_ADD;		
		
		Log.e("IIC", "StartRequestProcess");
		
		// The point is read once here, so later location reports do not change this request.
		paymentRequestProcess=new PaymentRequestProcessAsync(this, txtWaiting, MelliCode, Insurancecode, AccidentPoint.getLatitude(), AccidentPoint.getLongitude());
		paymentRequestProcess.setOnProgressUpdate(new PaymentRequestProcessAsync.ProgressUpdateCallback() {
					
			@Override
			public void ProgressUpdate(ServiceResult<PaymentRequestInfo>  result) {
				// data received...
				if (result==null)
					return;
				
				// Code 1 with data updates the request and the state, code 2 marks the point as
				// outside the valid area, and any other code is ignored.
				if (result.resultCode==1)
				{
					if (result.Data!=null)
					{
						// Assigned  ,  WaitToAssign, CLOSED
						Log.i("IIC", "Latest Status:"+result.Data.Status);
						
						// update current data
						currentRequestInfo=result.Data;
						
						// An unknown status string still replaces currentRequestInfo but leaves
						// CurrentStatus unchanged.
						switch (result.Data.Status)
						{
						case "WAITTOASSIGN":
							CurrentStatus=RequestStates.WAITING_FOR_REQUEST_ASSIGNED;
							break;
						case "CLOSED":
							CurrentStatus=RequestStates.AGENT_CAME;
							break;
						case "ASSIGNED":
							CurrentStatus=RequestStates.WAITING_FOR_REQUEST_AGENT_COMING;
							break;
							
						}
						
						
					}			        
				}
				else if (result.resultCode==2)
				{
					CurrentStatus=RequestStates.OUTSIDE_VALID_LOCATION;		
				}
							
			}
		});
				
		// Uses the thread pool so this long-running task is not queued behind other AsyncTasks on
		// the serial default executor of newer Android versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)		
		{
			paymentRequestProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});		
		}			
		else
		{
			paymentRequestProcess.execute(new String[]{});
		}
				
	                
		    
	}
	
	
	
	
	
	
	
	/**
	 * Runs on the timer thread and moves its work to the UI thread with runOnUiThread, since it
	 * touches views and the shared fields set by the task callback.
	 */
	class StateUpdater extends TimerTask
	{
		@Override
		public void run() {
		
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					TimerCount++;
					
					
					// start the request process
					// send request to server and get received request id
					// then start locking agent location					
					if (AccidentPoint.getLatitude()>0 && isRequestProcessStarted==false)
					{
						// Besides a press on the set-point button, this is how the request starts,
						// right after the first positive latitude arrives.
						StartRequestProcess();
					}
					
					
					switch (CurrentStatus) 
					{
						case WAITING_FOR_LOCATION:
							txtWaiting.setText(R.string._msgtaeenemogheiyat);
						break;
						
						case OUTSIDE_VALID_LOCATION:
							txtWaiting.setText(R.string._service_tanha_dar_tehran);
							break;
						
						case WAITING_FOR_USER_TAP:
							txtWaiting.setText(R.string._msgrooyenaghsheclickkonid );
							break;
						case WAITING_FOR_REQUEST_ADD:
							txtRefCode.setVisibility(View.GONE);
							txtWaiting.setText(R.string._msgertebatbaserver);
							break;
						
						case WAITING_FOR_REQUEST_INFO:
							txtWaiting.setText(R.string._msgdaryaftetelaat );
							break;
						case WAITING_FOR_REQUEST_ASSIGNED:
							txtWaiting.setText(R.string._msgdarentezaretakhsis);							
							txtRefCode.setVisibility(View.VISIBLE);
							txtRefCode.setText(R.string._codedarkhast);
							// Appends the reference code after the label, e.g. the label text, a
							// space, then RefCode.
							txtRefCode.setText(txtRefCode.getText().toString()+" "+currentRequestInfo.RefCode );														
							break;
					
					case WAITING_FOR_REQUEST_AGENT_COMING:
						
						// به روزرسانی موقعیت کارشناس
						
												
						waitingPanel.setVisibility(View.GONE);
						// From here on the info panel with the agent name replaces the waiting
						// panel.
						infoPanel.setVisibility(View.VISIBLE);
						txtAgentName.setText(getResources().getString(R.string._karshenaseezaami)+" "+currentRequestInfo.Name);
						txtRefCode.setVisibility(View.VISIBLE);
						txtRefCode.setText(getResources().getString(R.string._codedarkhast)+" "+currentRequestInfo.RefCode);						
						
						// Zero or negative coordinates are taken as not reported yet and are not
						// sent to the map.
						if (currentRequestInfo.AgentLat>0 && currentRequestInfo.AgentLng>0)
						{
							Log.i("IIC", "Update Agent Location...");
							// Calls the page's UpdateAgentLocation on every tick while this state
							// holds.
							JavaScriptInterface.callJavaScript(wv, "UpdateAgentLocation",currentRequestInfo.AgentLat,currentRequestInfo.AgentLng);
						}
						
						break;
					
					case AGENT_CAME:
						
						Log.i("IIC", "AGENT_CAME");
						
						infoPanel.setVisibility(View.GONE);
						Toast.makeText(MobilePaymentRequestActivity.this, "درخواست انجام شد. از تماس شما متشکریم", Toast.LENGTH_LONG).show();
						// The timer stops before finishing so the toast and finish do not run
						// again on the next tick.
						timer.cancel();
						wv.loadUrl("about:blank");
						finish();
						
						break;
						
					}					
				}
							
			});			
		
		}
	}
	
	
	
	public interface onLocationReportInterface
	{
		public void onLocationFound(double lat,double lng);
	}
	
	

}
