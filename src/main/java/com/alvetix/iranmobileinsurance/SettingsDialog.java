/*
 * A dialog for editing the stored national code, birth year and shake sensitivity, which also
 * shows the app's version name. onCreate removes the title, sets the layout, goes fullscreen, then
 * fills the views from Methods before wiring the save button. Saving writes the sensitivity first.
 * It stores the code and year and closes only when the code passes Methods.IsMelliCodeValid. An
 * invalid code keeps the dialog open with a toast, but the sensitivity has already been saved by
 * then.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetix.publics.Methods;

public class SettingsDialog extends Dialog
{
	Typeface tf=null;
	Context context=null;
	EditText txtNCode=null,txtBYear=null;
	SeekBar seekSensor=null;
	Button btnSave=null;
	TextView txtVersion=null;
	
	
	public SettingsDialog(Context context){
		super(context);
		this.context=context;
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. Requesting one afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		InitializeControls();
		InitializeListeners();
	}
	
	private void InitializeControls(){
		tf=Typeface.createFromAsset(context.getAssets(), "byekan.ttf");
		txtNCode=(EditText)findViewById(R.id.dialog_settings_txtNCode);
		txtBYear=(EditText)findViewById(R.id.dialog_settings_txtBYear);
		seekSensor=(SeekBar)findViewById(R.id.dialog_settings_seekBarShakeSense);
		txtVersion=(TextView)findViewById(R.id.dialog_settings_txtVersion);
		btnSave=(Button)findViewById(R.id.dialog_settings_btnSave);
		
		 // If the package lookup fails, the version label keeps its layout text.
		 try {
		     String versionName = context.getPackageManager()
		         .getPackageInfo(context.getPackageName(), 0).versionName;
		     txtVersion.setText(context.getResources().getString(R.string._noskheyebarname)+" "+versionName);
		 } catch (PackageManager.NameNotFoundException e) {
		     e.printStackTrace();
		 }
		
		
		// Seek bar position is stored inverted: a higher position means a lower sensibility value
		float s=Methods.GetSensibility(context);
		// The cast truncates the value. For example, a stored 3 gives position 8, and saving gives
		// 11 − 8 = 3 back. A stored 2.5 gives 8.5, which becomes 8 and is saved as 3.
		seekSensor.setProgress((int)(11-s));
		
		txtVersion.setTypeface(tf);
		txtNCode.setTypeface(tf);
		txtBYear.setTypeface(tf);
	
		String ncode=Methods.GetMelliCode(context);
		txtNCode.setText(ncode);
		
		String byear=Methods.GetBirthYear(context);
		txtBYear.setText(byear);
	}
	
	private void InitializeListeners(){
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int res=11-seekSensor.getProgress();
				// A position of 11 or more gives 0 or less, which is not saved, so the stored
				// sensitivity stays unchanged.
				if(res>0)
					Methods.SetSensibility(context, res);
				if(Methods.IsMelliCodeValid(txtNCode.getText().toString())==false){
					Toast.makeText(context, "کد ملی نادرست است", Toast.LENGTH_LONG).show();
				}
				else
				{
					Methods.SetMelliCode(context, txtNCode.getText().toString());
					// An empty year leaves the previously stored year in place.
					if(txtBYear.getText().toString().length() > 0)
						Methods.SetBirthYear(context, txtBYear.getText().toString());
					SettingsDialog.this.dismiss();
				}
			}
		});
	}
	

}
