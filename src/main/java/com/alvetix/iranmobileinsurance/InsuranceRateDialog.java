/*
 * Shows the figures from a successful rate response in a full-screen dialog without a title. The
 * constructor only stores the context and the response. onCreate inflates the layout, copies the
 * response fields into the text views and makes the OK button close the dialog.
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

import com.alvetix.iranmobileinsurance.model.IICCarRateResponse;

public class InsuranceRateDialog extends Dialog{

	Typeface tf=null;
 /**
  * Used to load the font from assets when the dialog is created.
  */
 Context context=null;
	TextView 
	txtTax=null,
	txtToll=null,
	txtHealthTax=null,
	txtPremium=null,
	txttotalDiscount=null,
	txttotalPayable=null,
	txtinstallPayable=null;

	/**
	 * Read in InitializeControls during onCreate, so it must be non-null before show is called.
	 */
	IICCarRateResponse response=null;
	Button 
	btnOK=null,
	btnCancel=null;
	
	String InsuranceType="";
	String dialogTitle="";
	
	public interface OnResultCallBack
	{
		public void OnResult(String result);
	}

 /**
  * Builds no views; they are created in onCreate when the dialog is first shown.
  */
 public InsuranceRateDialog(Context context,IICCarRateResponse response)
 {
	 super(context);
	 this.context=context;
	 this.response=response;

	 
 }
 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_insurance_rate);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        
        InitializeControls();
        InitializeListeners();
        
    }
	
	private void InitializeControls()
	{
		tf=Typeface.createFromAsset(context.getAssets(), "byekan.ttf");
		
		txtTax=(TextView)findViewById(R.id.dialog_insurance_rate_txtTax);
		txtToll=(TextView)findViewById(R.id.dialog_insurance_rate_txtToll);
		txtHealthTax=(TextView)findViewById(R.id.dialog_insurance_rate_txtHealthTax);
		txtPremium=(TextView)findViewById(R.id.dialog_insurance_rate_txtPremium);
		txttotalDiscount=(TextView)findViewById(R.id.dialog_insurance_rate_txttotalDiscount);
		txttotalPayable=(TextView)findViewById(R.id.dialog_insurance_rate_txttotalPayable);
		txtinstallPayable=(TextView)findViewById(R.id.dialog_insurance_rate_txtinstallPayable);
		
	
		txtTax.setTypeface(tf);
		txtToll.setTypeface(tf);
		txtHealthTax.setTypeface(tf);
		txtPremium.setTypeface(tf);
		txttotalDiscount.setTypeface(tf);
		txttotalPayable.setTypeface(tf);
		txtinstallPayable.setTypeface(tf);
		
		
		// Each text view shows the matching response field exactly as the service returned it,
		// with no formatting.
		txtTax.setText(response.tax);
		txtToll.setText(response.toll);
		txtHealthTax.setText(response.healthTax);
		txtPremium.setText(response.Premium);
		txttotalDiscount.setText(response.totalDiscount);
		txttotalPayable.setText(response.totalPayableAmount);
		txtinstallPayable.setText(response.installPayableAmount);

		btnOK=(Button)findViewById(R.id.dialog_insurance_rate_btnOk);
		
	}
	
	private void InitializeListeners()
	{
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsuranceRateDialog.this.dismiss();
			}
		});
	}
}
