/*
 * Screen with two actions and two status icons for a mobile payment request. btnAccident opens the
 * insurance code dialog when there is internet and otherwise opens the dialer with a fixed number;
 * btnComplete opens the dialog directly. The dialog is pre-filled with the stored Melli code and
 * the stored code parts. On OK it asks the server whether the service is available today, checks
 * the input, saves both codes and starts MobilePaymentRequestActivity with coordinates and codes
 * as extras. The GPS and Wifi icons open system settings, and onResume changes their backgrounds
 * when location or internet is found.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetix.iranmobileinsurance.model.InsuranceCode;
import com.alvetix.iranmobileinsurance.model.OpenHoursInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;

public class MobilePaymentFragment extends Fragment {

	View rootView = null;
	TextView btnAccident = null;
	TextView btnComplete = null;

	Typeface yekanFont = null;

	ImageView btnGPS = null;
	ImageView btnWifi = null;

	/**
	 * Both start at 0; this class sends them as the LAT and LNG extras without ever assigning
	 * them.
	 */
	double LatestLat = 0;
	double LatestLng = 0;

	String Insurancecode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mobile_payment, container, false);

		InitializeControls();
		InitializeListeneres();

		return rootView;
	}

	private void InitializeControls() {
		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		btnAccident = (TextView) rootView.findViewById(R.id.fragment_mobile_payment_btnAccident);
		btnComplete = (TextView) rootView.findViewById(R.id.fragment_mobile_payment_btnComplete);

		btnGPS = (ImageView) rootView.findViewById(R.id.fragment_mobile_payment_btnGps);
		btnWifi = (ImageView) rootView.findViewById(R.id.fragment_mobile_payment_btnWifi);

		btnAccident.setTypeface(yekanFont);
		btnComplete.setTypeface(yekanFont);

	}

	private void InitializeListeneres() {

		btnAccident.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestMobilePayment();
			}

		});

		btnComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddOrGetInsuranceCode();
			}
		});

		btnGPS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowGpsSetting();

			}
		});

		btnWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowWifiSetting();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Each background is changed only when its check passes; otherwise the view keeps the
		// background it already has.
		if (Methods.IsConnectedToInternet(getActivity()))
			btnWifi.setBackgroundResource(R.drawable.wifi);

		if (Methods.IsLocationAvailable(getActivity()))
			btnGPS.setBackgroundResource(R.drawable.gps);

	}

	private void ShowGpsSetting() {
		// Opens the system location settings; onResume runs on return and checks the icons again.
		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	private void ShowWifiSetting() {
		startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}

	private void RequestMobilePayment() {

		// Without internet the dialog is skipped; ACTION_DIAL only opens the dialer with the
		// number filled in and does not place the call.
		if (Methods.IsConnectedToInternet(getActivity())) {

			AddOrGetInsuranceCode();

		} else {
			CallNumber("09668");
		}

	}

	private void CallNumber(String number) {
		String url = "tel:" + number;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		getActivity().startActivity(intent);
	}

	private void AddOrGetInsuranceCode() {

		// A new dialog is built on every call; it is final so the OK callback can dismiss it.
		final Dialog addInsuranceDialog = new Dialog(getActivity());
		addInsuranceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addInsuranceDialog.setContentView(R.layout.dialog_add_insurance);

		final EditText txtCodeMelli = (EditText) addInsuranceDialog.findViewById(R.id.dialog_add_txtCodeMelli);
		final EditText txtCodeSaal = (EditText) addInsuranceDialog.findViewById(R.id.dialog_add_txtCodeSaal);
		final EditText txtCodeReshte = (EditText) addInsuranceDialog.findViewById(R.id.dialog_add_txtCodeReshte);
		final EditText txtCodeVahedeSodure = (EditText) addInsuranceDialog.findViewById(R.id.dialog_add_txtVahedeSodure);
		final EditText txtCodeShomare = (EditText) addInsuranceDialog.findViewById(R.id.dialog_add_txtShomare);
		final EditText txtCodeShobe = (EditText) addInsuranceDialog.findViewById(R.id.dialog_add_txtCodeShobe);

		// The Reshte part is locked and preset to INSURANCE_TYPE_SAALES, but a stored code
		// overwrites its text below.
		txtCodeReshte.setEnabled(false);
		txtCodeReshte.setText(Constants.INSURANCE_TYPE_SAALES);

		TextView title = (TextView) addInsuranceDialog.findViewById(R.id.dialog_add_txtTitle);
		final Button btnOK = (Button) addInsuranceDialog.findViewById(R.id.dialog_add_btnSend);
		Button btnNew = (Button) addInsuranceDialog.findViewById(R.id.dialog_add_btnNew);

		final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		// A null _1Saal on the stored code means no code was saved, and the part fields stay empty
		// apart from the preset Reshte.
		InsuranceCode ins = Methods.GetInsuranceCode(getActivity(), Constants.INSURANCE_TYPE_SAALES);

		txtCodeMelli.setText(Methods.GetMelliCode(getActivity()));

		if (ins._1Saal != null) {
			txtCodeSaal.setText(ins._1Saal);
			txtCodeReshte.setText(ins._2Reshte);
			txtCodeShobe.setText(ins._3Shobe);
			txtCodeVahedeSodure.setText(ins._4Sodoor);
			txtCodeShomare.setText(ins._5Shomare);
		}

		title.setTypeface(typeface);
		btnOK.setTypeface(typeface);

		btnOK.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button shows a progress label while the server call runs; the callback
				// restores the label first, on every outcome.
				btnOK.setText(R.string._senoghte);

				ProxyWebMethods.GetPaymentServiceAvailability(getActivity(), new ProxyWebMethods.OnServiceCallCompleted() {

					@Override
					public void onCompletedCallback(boolean isSuccess, Object result, Object dataList, int resultCode, String resultMessage) {

						btnOK.setText(R.string._taeed);

						// A failed call and a null result show the same connection error toast.
						if (isSuccess) {

							OpenHoursInfo openHoursInfo = (OpenHoursInfo) result;

							if (openHoursInfo != null) {

								// Only the value 1 counts as available today; any other value
								// shows the service-unavailable toast.
								if (openHoursInfo.IsAvailableToday == 1) {

									String Shomare1 = txtCodeSaal.getText().toString();
									String Shomare2 = txtCodeReshte.getText().toString();
									String Shomare3 = txtCodeShobe.getText().toString();
									String Shomare4 = txtCodeVahedeSodure.getText().toString();
									String Shomare5 = txtCodeShomare.getText().toString();
									String strCodeMelli = txtCodeMelli.getText().toString();

									// The Melli code is checked before the parts, and each early
									// return leaves the dialog open for correction.
									if (!Methods.IsMelliCodeValid(strCodeMelli)) {
										Toast.makeText(getActivity(), R.string._msgInvalidMelliCode, Toast.LENGTH_LONG).show();
										return;
									}

									// Each of the five parts must be non-empty, so a cleared part
									// blocks sending.
									if (Shomare1.length() == 0 || Shomare2.length() == 0 || Shomare3.length() == 0 || Shomare4.length() == 0 || Shomare5.length() == 0) {
										Toast.makeText(getActivity(), R.string._msgInvalidInsuranceCode, Toast.LENGTH_LONG).show();
										return;
									}

									// The parts are joined in the order Saal, Reshte, Shobe,
									// VahedeSodure, Shomare; for parts "12", "3", "45", "6" and
									// "789" the result is "12.3.45.6.789".
									String strInCode = Shomare1 + "." + Shomare2 + "." + Shomare3 + "." + Shomare4 + "." + Shomare5;

									// This local ins hides the stored one above; it is built from
									// the joined string, and its getString value is what the next
									// screen receives.
									InsuranceCode ins = new InsuranceCode(strInCode);
									// The code and the Melli code are saved before the activity
									// starts, so the next dialog is pre-filled with them.
									Methods.AddInsuranceCode(getActivity(), ins);
									Methods.SetMelliCode(getActivity(), strCodeMelli);

									Intent goToMPRActivity = new Intent(getActivity(), MobilePaymentRequestActivity.class);

									goToMPRActivity.putExtra("LAT", LatestLat);
									goToMPRActivity.putExtra("LNG", LatestLng);
									goToMPRActivity.putExtra("MELLICODE", strCodeMelli);
									goToMPRActivity.putExtra("INSURANCECODE", ins.getString());

									startActivity(goToMPRActivity);

									// The dialog closes only on this success path.
									addInsuranceDialog.dismiss();

								} else {
									Toast.makeText(getActivity(), R.string._service_darhale_hazer_dar_dastras_nist, Toast.LENGTH_LONG).show();
								}

							} else {
								Toast.makeText(getActivity(), R.string._ertebatbaserverbamoshkel, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), R.string._ertebatbaserverbamoshkel, Toast.LENGTH_LONG).show();
						}

					}

				});
			}
		}));

		// Clears four parts for a new entry but keeps the Melli code and the locked Reshte value.
		btnNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtCodeSaal.setText("");
				txtCodeShobe.setText("");
				txtCodeVahedeSodure.setText("");
				txtCodeShomare.setText("");
			}
		});

		addInsuranceDialog.show();

	}

	private void Goto() {

	}
}
