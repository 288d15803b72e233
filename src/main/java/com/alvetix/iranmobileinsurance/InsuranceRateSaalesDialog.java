/*
 * Shows the premium breakdown held in an IICSaalesRatePremiumResponse as a full-screen dialog with
 * no title bar and an OK button that closes it. The constructor stores the context and the
 * response. onCreate then sets up the window and layout. After that, InitializeControls binds the
 * seven text views, applies the byekan.ttf asset typeface and writes each response value as text,
 * and InitializeListeners wires the OK button.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.model.IICSaalesRatePremiumResponse;

public class InsuranceRateSaalesDialog extends Dialog {
	Typeface tf = null;
	/**
	 * context of this dialog
	 */
	Context context = null;
	
	TextView txtPayableAmount = null;
	TextView txtVatAmount = null;
	TextView txtTollAmount = null;
	TextView txtHealthTaxAmount = null;
	TextView txtDelayAmount = null;
	TextView txtNoDamageDiscountAmount = null;
	TextView txtNoDamageDiscountpercent = null;
	/**
	 * Must be non-null when the dialog is shown, because InitializeControls reads its fields
	 * without a check.
	 */
	IICSaalesRatePremiumResponse response = null;
	

	/**
	 * Ok button of this dialog
	 */
	Button btnOK = null;
	Button btnCancel = null;
	String InsuranceType = "";
	String dialogTitle = "";

	public InsuranceRateSaalesDialog(Context context, IICSaalesRatePremiumResponse r) {
		super(context);
		this.context = context;
		this.response = r;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, since Android rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_insurance_rate_saales);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before InitializeListeners, which uses the btnOK field that is assigned here.
		InitializeControls();
		InitializeListeners();
	}

	private void InitializeControls() {
		tf = Typeface.createFromAsset(context.getAssets(), "byekan.ttf");
		txtPayableAmount = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtPayableAmount);
		txtVatAmount = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtVatAmount);
		txtTollAmount = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtTollAmount);
		txtHealthTaxAmount = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtHealthTaxAmount);
		txtDelayAmount = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtDelayAmount);
		txtNoDamageDiscountAmount = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtNoDamageDiscountAmount);
		txtNoDamageDiscountpercent = (TextView) this.findViewById(R.id.dialog_insurance_rate_saales_txtNoDamageDiscountpercent);
		
		
		
		txtPayableAmount.setTypeface(tf);
		txtVatAmount.setTypeface(tf);
		txtTollAmount.setTypeface(tf);
		txtHealthTaxAmount.setTypeface(tf);
		txtDelayAmount.setTypeface(tf);
		txtNoDamageDiscountAmount.setTypeface(tf);
		txtNoDamageDiscountpercent.setTypeface(tf);
		

		// String.valueOf writes the raw value with no grouping or currency formatting.
		txtPayableAmount.setText(String.valueOf(response.payableAmount));
		txtVatAmount.setText(String.valueOf(response.vatAmount));
		txtTollAmount.setText(String.valueOf(response.tollAmount));
		txtHealthTaxAmount.setText(String.valueOf(response.healthTaxAmount));
		txtDelayAmount.setText(String.valueOf(response.delayAmount));
		txtNoDamageDiscountAmount.setText(String.valueOf(response.noDamageDiscountAmount));
		txtNoDamageDiscountpercent.setText(String.valueOf(response.noDamageDiscountpercent));
		

		// The button is looked up here, not in InitializeListeners, so the listener step depends
		// on this method having run first.
		btnOK = (Button) findViewById(R.id.dialog_insurance_rate_saales_btnOk);
		
	}

	private void InitializeListeners() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
	}

	
	
	@SuppressWarnings("UnusedDeclaration")
	public interface OnResultCallBack {
		void OnResult(String message);
	}
}
