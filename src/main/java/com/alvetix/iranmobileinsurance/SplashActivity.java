package com.alvetix.iranmobileinsurance;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrono.webclient.DownloadFile;
import com.alvetix.iranmobileinsurance.model.VersionInfo;
import com.alvetix.iranmobileinsurance.service.AccidentSensor;
import com.alvetix.iranmobileinsurance.service.BackgroundService;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;
import com.garralia.ormdroid.ORMDroidApplication;

import java.util.Calendar;

/**
 * SplashActivity Class 
 * this activity used for showing application Splash Screen
 */
public class SplashActivity extends Activity {
	
	/* Log Tag */
	private final String LOG_TAG = "Splash Activity";
	
	/* Font */
	Typeface tf = null;
	
	/* Defining Text Views */
	TextView txtBimeIran = null;
	TextView txtProgress = null;
	TextView txtVersion  = null;
	
	/* Defining Button */
	Button btnUpdate = null;
	Button btnContinue = null;
	
	/* Defining Varialbes */
	boolean isAccident = false;
	boolean isLaunching = false;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_splash);
		
		// Must run before onResume, whose UpdaterAsyncTask queries ORMDroid entities right away.
		ORMDroidApplication.initialize(getApplicationContext());
		if(getIntent().getExtras() != null){
			 // A launch without extras, or without this flag, counts as a normal start.
			 this.isAccident = getIntent().getExtras().getBoolean("ACCIDENT", false);
		}
		
		/* Making Fonts */
		tf = Typeface.createFromAsset(getAssets(), "byekan.ttf");
		
		/* Fetching Fields */
		
		// TextView
		txtBimeIran = (TextView)findViewById(R.id.activity_splash_lblBimeIran);
		txtProgress = (TextView)findViewById(R.id.activity_splash_txtProgress);
		txtVersion  = (TextView)findViewById(R.id.activity_splash_txtVersion);
		txtVersion.setTypeface(tf);
		
		// Button
		btnUpdate   = (Button)findViewById(R.id.activity_splash_btnUpdate);
		btnContinue = (Button)findViewById(R.id.activity_splash_btnContinue);
		
		
		/* Assigning Values */
		txtBimeIran.setTypeface(tf);
		btnUpdate.setTypeface(tf);
		btnContinue.setTypeface(tf);
		txtProgress.setTypeface(tf);
		
		
		/* Setting Events */
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The button stays disabled while the download runs, so repeated taps cannot start
				// parallel downloads.
				btnUpdate.setText("...");
				btnUpdate.setEnabled(false);
				DownloadFile df = new DownloadFile(txtProgress, getApplicationContext(),Methods.GetNewVersionUrl(SplashActivity.this), "IranMobileInsurance.apk", true);
				df.SetRunAskAPK(true);
				df.addOnCompletedCallBack(new DownloadFile.OnCompletedCallBack() {
					
					@Override
					public void onCompletedCallBack(boolean isSuccesed, long dataLength) {
						// The button is restored whether or not the download succeeded, so a
						// failed download can be retried.
						btnUpdate.setText(R.string._beruzresani);
						btnUpdate.setEnabled(true);
					}
				});
				df.execute();
			}
		});
		
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoToNextActivity(false);
			}
		});
		
		/* Getting version name */
		try {
			 // If the package lookup fails, the version label keeps its layout text.
			 String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			 txtVersion.setText(
					 this.getResources().getString(R.string._noskheyebarname)
					 + " "
					 + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CheckNewVersion();
	}
	 /**
     * Checks the flag to see if there's a new version of the application
     * and sets the text to the text view
     */
	private void CheckNewVersion(){
		Log.e("",  "CheckNewVersion");
		// Reads the stored flag and only ever shows views, never hides them. It runs on create,
		// after the table update, and after the web check, so a flag stored by an earlier run
		// shows the buttons at once.
		if(Methods.GetNewVersionExists(this)){
			Log.e("", "TRUE");
			 btnUpdate.setVisibility(Button.VISIBLE);
			 //if new version is not forced show continue button
			 if(!Methods.GetIsNewVersionForced(this)){
				 btnContinue.setVisibility(Button.VISIBLE);
			 }
			 txtProgress.setText("برنامه نیاز به بروزرسانی دارد");
			 txtProgress.setVisibility(TextView.VISIBLE);
		 }
	}
	
	 /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
	@Override
	protected void onResume() {
		super.onResume();
		// An accident launch skips the base-data update and the splash delay and forwards the flag
		// to the next screen.
		if(isAccident){
			GoToNextActivity(true);
		}else{
			/* Updating Database */	   
		    txtProgress.setText(".لطفا صبر کنید...بروزرسانی اطلاعات پایه");
		    txtProgress.setVisibility(TextView.VISIBLE);
			new UpdaterAsyncTask(getApplicationContext(), new UpdaterAsyncTask.onCompletedCallback() {
				
				@Override
				public void onCompleted() {	
					try
			        {
						// Runs on the UI thread after seeding. A failure here is only logged and
						// the splash still moves on.
						ORMDroidApplication.getDefaultDatabase().close();
						ORMDroidApplication.getDefaultDatabase().releaseReference();
					}catch(Exception ex){
						Log.e("", ex.getMessage());
					}
					txtProgress.setText("");
					txtProgress.setVisibility(TextView.GONE);
					
					// onResume runs on every return to this screen, for example after the
					// installer prompt, so the launcher thread must start only once.
					if(!isLaunching)
					{
						new IntentLauncher().start();
						isLaunching = true;
						//shows the update buttons if a new version exists
						CheckNewVersion();
					}
								
				}
			}).execute();
		}
		// Runs on every resume, in both branches.
		CheckVersionInfo();
				
		//creating Intent Object for BackgroundService of type AlarmManager
		Calendar cal = Calendar.getInstance();
		// The same request code and intent give the same PendingIntent, so setRepeating replaces
		// the earlier alarm instead of adding one. The first run is due immediately.
		PendingIntent pending = PendingIntent.getService(this, 0, new Intent(this,BackgroundService.class), 0);
		AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), Constants.BACKGROUND_SERVICE_INTERVAL, pending);
		
		//starts AccidentSensor Service.
		Intent accidentSensor = new Intent(getApplicationContext(),AccidentSensor.class);
		// Repeated calls on a running service only deliver another start command.
		startService(accidentSensor);
	}
	 /**
     * This method gets latest version information from web service
     * and stores whether a newer (possibly mandatory) version exists
     * and where to download it.
     */
	private  void CheckVersionInfo()
	{
		try{
			Log.i("IIC","Get Version Info.");
			ProxyWebMethods.GetLatestVersionInfo(getApplicationContext(), new ProxyWebMethods.OnServiceCallCompleted(){

				@Override
				public void onCompletedCallback(boolean result, Object data,
						Object extradata, int resultCode,
						String resultMessage) {
					if(result)
					{
						VersionInfo info = (VersionInfo)data;
						if(info != null)
						{
							if(info.isNewer)
							{
								//There's New Version
								if(info.isForcedToInstall )	//If force to Install
								{
									Log.i("Iran Mobile Insurance","Update is neccesary.");
								}
								// The URL is stored only when one is sent, so a null URL keeps the
								// earlier one.
								Methods.SetNewVersionForced(getApplicationContext(),info.isForcedToInstall);
								Methods.SetNewVersionExists(getApplicationContext(), info.isNewer);
								if(info.downloadUrl != null)
								{
									Methods.SetNewVersionUrl(getApplicationContext(),info.downloadUrl);
								}
							}
							else
							{
								// This clears the stored flag, but buttons already shown on this
								// screen stay visible.
								Methods.SetNewVersionForced(getApplicationContext(),info.isForcedToInstall);
								Methods.SetNewVersionExists(getApplicationContext(), info.isNewer);
							}
						}						
						CheckNewVersion();
					}					
				}				
			});
		}
		catch(Exception ex){
			// Only a failure to start the call lands here. The splash continues without fresh
			// version data.
			Log.e("IIC","Error in Check Version Info");
		}
	}
	 /**
     * Checks if the user has been activated in app or not
     * and shows activation activity or main activity
     */
	private void GoToNextActivity(boolean isAccident)
	{
		Intent tmpIntent = null;
		if(Methods.GetIsActive(SplashActivity.this))
        {	
			tmpIntent = new Intent(SplashActivity.this,MainActivity.class);
        }
        else
        {
        	tmpIntent = new Intent(SplashActivity.this,ActivationActivity.class);
        }
		
		if(tmpIntent != null){
			if(isAccident){
				tmpIntent.putExtra("ACCIDENT", true);
			}
			// Finishing removes the splash from the back stack, so Back does not return here.
			startActivity(tmpIntent);
			//Destroy Splash Activity
	        SplashActivity.this.finish();
		}
	}
	 /**
     * Keeps the splash screen shown for a while and then
     * moves on to the next activity.
     */
	private class IntentLauncher extends Thread {
			/**
	         * Sleep for some time and then start new activity
	         * unless a new version is available.
	         */
	        @Override
	        public void run() {
	            try {
	                 //Sleeping for 2 seconds
	            	Thread.sleep(Constants.SPLASH_SLEEP_TIME);
	            	Log.e("", "INTENT LAUNCHER");	  
	            	// The flag is read after the sleep, so a version check that finishes during
	            	// the delay keeps the user here and leaves btnContinue as the way out.
	            	if(!Methods.GetNewVersionExists(SplashActivity.this))
            		{
	            		GoToNextActivity(false);
            		}	  	            	
	            	
	           } catch (Exception e) {
	            	// If the sleep is interrupted, this thread does not navigate and the splash
	            	// stays shown.
	            	Log.e("Splash Activity", e.getMessage());
	           }
	        }
	 }
	
	
	 /**
     * Checks if the given Service is stopped or running
     * @param cls service class
     * @return true if service is running otherwise false
     */
	private boolean isBackgroundServiceRunning(Class<?> cls) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
