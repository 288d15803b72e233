/*
 * Activation takes two server calls. Register sends the typed name and phone along with device
 * details and, on success, keeps the ticket and reveals the code panel. Activate then sends that
 * ticket with the typed code. Only a successful activation saves the ticket, code, name and active
 * flag through Methods and starts MainActivity, which gets the ACCIDENT flag this screen received.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvetix.iranmobileinsurance.model.GeneralInfo;
import com.alvetix.iranmobileinsurance.model.UserInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Methods;

/**
 * First-run screen: registers the user's name and mobile number, then activates the app with the
 * code the server sends by SMS and opens MainActivity.
 */
public class ActivationActivity extends Activity {

	/* Font */
	Typeface tf = null;

	/* Defining Fields */
	EditText txtName = null;
	EditText txtPhone = null;
	EditText txtCode = null;
	Button btnRegister = null;
	Button btnActivate = null;
	LinearLayout panelCode = null;

	/* Defining Variables */
	boolean isAccident = false;
	// Ticket the server gave on registration; activation sends it back with the code
	String ticket = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activation);

		// getExtras is null when the starting intent carries no extras, so the check keeps the
		// flag at false instead of failing.
		if (getIntent().getExtras() != null) {
			isAccident = getIntent().getExtras().getBoolean("ACCIDENT", false);
		}

		InitializeControls();
		InitializeListeners();
	}

	private void InitializeControls() {
		tf = Typeface.createFromAsset(getAssets(), "byekan.ttf");

		txtName = (EditText) findViewById(R.id.activity_activation_txtName);
		txtPhone = (EditText) findViewById(R.id.activity_activation_txtPhone);
		txtCode = (EditText) findViewById(R.id.activity_activation_txtCode);
		btnRegister = (Button) findViewById(R.id.activity_activation_btnRegister);
		btnActivate = (Button) findViewById(R.id.activity_activation_btnActivate);
		panelCode = (LinearLayout) findViewById(R.id.activity_activation_panelCode);

		txtName.setTypeface(tf);
		txtPhone.setTypeface(tf);
		txtCode.setTypeface(tf);
		btnRegister.setTypeface(tf);
		btnActivate.setTypeface(tf);

		// The code field shows once the server has registered the user
		panelCode.setVisibility(View.GONE);
	}

	private void InitializeListeners() {
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = txtName.getText().toString();
				String phone = txtPhone.getText().toString();
				// Both fields must be non-empty; otherwise only a toast is shown and no request is
				// sent.
				if (name.length() == 0 || phone.length() == 0) {
					Toast.makeText(ActivationActivity.this, "نام و شماره موبایل را وارد کنید", Toast.LENGTH_LONG).show();
					return;
				}
				Register(name, phone);
			}
		});

		btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = txtCode.getText().toString();
				// An empty code is refused with a toast before any server call.
				if (code.length() == 0) {
					Toast.makeText(ActivationActivity.this, "کد فعالسازی را وارد کنید", Toast.LENGTH_LONG).show();
					return;
				}
				Activate(code);
			}
		});
	}

	/**
	 * Sends the user's details; the server answers with the ticket and sends the code by SMS.
	 */
	private void Register(String name, String phone) {
		UserInfo ui = new UserInfo();
		ui.Name = name;
		ui.Phone = phone;
		ui.Imei = Methods.GetIMEI(this);
		ui.AppVersion = String.valueOf(Methods.GetAppVersionCode(this));
		ui.OSVersion = Methods.GetOSVersion();
		ui.PhoneModel = Build.BRAND + " " + Build.MODEL;

		// The label is kept so the callback can restore it, and the button stays disabled until
		// the callback runs, so repeated taps cannot send a second registration meanwhile.
		final String oldSave = btnRegister.getText().toString();
		btnRegister.setText("...");
		btnRegister.setEnabled(false);
		ProxyWebMethods.RegisterUser(getApplicationContext(), ui, new ProxyWebMethods.OnServiceCallCompleted() {
			@Override
			public void onCompletedCallback(boolean success, Object data, Object dataList, int resultCode, String resultMessage) {
				btnRegister.setText(oldSave);
				btnRegister.setEnabled(true);
				// A success without data is handled as a failure, since the ticket is read from
				// it; any failure keeps the code panel hidden.
				if (success && data != null) {
					ticket = ((GeneralInfo) data).Id;
					panelCode.setVisibility(View.VISIBLE);
					Toast.makeText(ActivationActivity.this, "کد فعالسازی برای شما پیامک شد", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivationActivity.this, "ثبت نام انجام نشد، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Checks the SMS code; on success stores the user and opens the main screen.
	 */
	private void Activate(final String code) {
		final String oldSave = btnActivate.getText().toString();
		btnActivate.setText("...");
		btnActivate.setEnabled(false);
		// ticket holds what the last successful registration set and stays empty if none
		// succeeded.
		ProxyWebMethods.ActivateUser(getApplicationContext(), ticket, code, new ProxyWebMethods.OnServiceCallCompleted() {
			@Override
			public void onCompletedCallback(boolean success, Object data, Object dataList, int resultCode, String resultMessage) {
				btnActivate.setText(oldSave);
				btnActivate.setEnabled(true);
				if (success) {
					Methods.SetTicket(ActivationActivity.this, ticket);
					Methods.SetActivationCode(ActivationActivity.this, code);
					// The name is read from the field at this moment, so an edit made after
					// registering is the value that gets stored.
					Methods.SetName(ActivationActivity.this, txtName.getText().toString());
					Methods.SetIsActive(ActivationActivity.this, true);

					Intent intent = new Intent(ActivationActivity.this, MainActivity.class);
					if (isAccident) {
						intent.putExtra("ACCIDENT", true);
					}
					startActivity(intent);
					// Finishing removes this screen from the back stack, so Back from MainActivity
					// does not return to activation.
					ActivationActivity.this.finish();
				} else if (resultCode == -1) {
					Toast.makeText(ActivationActivity.this, "ارتباط با سرور برقرار نشد", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivationActivity.this, "کد فعالسازی نادرست است", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
