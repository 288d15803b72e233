/*
 * Static helpers for an Android app. They read device and OS identifiers, report network and
 * location provider state, hash and Base64-encode strings, check a ten-digit code's checksum,
 * build a fixed grid menu, and store user and app state. All stored values live in one
 * SharedPreferences file named after the package, opened with MODE_PRIVATE on every call, so the
 * class keeps no state of its own. Insurance codes are kept as one string of entries joined by
 * ";", each entry split into fields by dots. AddInsuranceCode writes that string, and
 * GetInsuranceCodes, GetInsuranceCode and GetInsuranceList parse it.
 */
package com.alvetix.publics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.alvetix.iranmobileinsurance.model.GridMenuItem;
import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.iranmobileinsurance.model.InsuranceCode;
import com.garralia.ormdroid.Entity;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Methods {

	 /**
	  * Keys into the shared preferences file. The package-private ones can be read directly by
	  * other classes in this package. The private ones are reached only through the getters and
	  * setters below.
	  */
	 static final String TICKET = "TICKET";
	 static final String ACTIVATIONCODE = "ACTIVATIONCODE";
	private static final String PAYMENTREQID = "PAYMENTREQID";
	private static final String MELLICODE = "MELLICODE";
	private static final String BYEAR = "BYEAR";
	private static final String INSURANCES = "INSURANCES";
	static final String INSURANCECODES = "INSURANCECODES";
	private static final String SENSIBILITY = "SENSIBILITY";
	static final String ISACTIVE = "ISACTIVE";
	static final String NEWVERSIONEXIST = "NEWVERSIONEXIST";
	static final String ISFORCED = "ISFORCED";
	static final String NEWVERSIONURL = "NEWVERSIONURL";
	private static final String NAME = "NAME";

	/**
	 * Returns the subscriber ID, or the Settings.Secure ANDROID_ID when the telephony service
	 * gives null. Any exception is logged, and the method returns whatever imsi held at that
	 * point, which is the empty string if the first call threw.
	 */
	public static String GetIMSI(Context context) {
		String imsi = "";
		try{
			TelephonyManager telephonyManager = ((TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
			imsi = telephonyManager.getSubscriberId();
			if (imsi == null)
				imsi = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception ex) {
			Log.e(context.getPackageName() + "." + context.getClass().getName(), ex.getMessage());
		}
		return imsi;
	}

	/**
	 * Unlike GetIMSI there is no fallback, so a null from getDeviceId is returned as is. Only an
	 * exception leaves the empty-string default.
	 */
	public static String GetIMEI(Context context) {
		String imei = "";
		try {
			TelephonyManager telephonyManager = ((TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
			imei = telephonyManager.getDeviceId();
		}
		catch (Exception ex) {
			Log.e(context.getPackageName() + "." + context.getClass().getName(), ex.getMessage());
		}
		return imei;
	}

	/**
	 * Gives only the language part of the default locale, such as "en", with no country or
	 * variant.
	 */
	public static String GetOSLocale() {
		return Locale.getDefault().getLanguage();
	}

	public static String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Reads versionCode of this app's own package. If the package lookup fails, it returns 1
	 * instead of throwing.
	 */
	public static int GetAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return  packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 1;
	}


	/**
	 * Also counts a network that is still connecting as online, so true does not promise traffic
	 * can flow yet. Compare IsConnectedToInternet, which needs a CONNECTED state.
	 */
	public static boolean IsOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Checks the GPS provider only; IsLocationAvailable also accepts the network provider.
	 */
	public static boolean IsGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ? true : false;
	}

    /**
     * Hashes the bytes of text in the platform default charset and returns the digest as lowercase
     * hex.
     */
    public static String GetMD5Hash(String text) {
    	MessageDigest digest = null;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	    	
    	// Length is text.length() in chars, which matches the byte count only when every character
    	// encodes as one byte.
    	digest.update(text.getBytes(), 0, text.length());
    	    	
        // BigInteger with signum 1 reads the digest as a positive number, and toString(16) writes
        // no leading zeros. A digest whose first byte is 0x0f therefore yields 31 characters, not
        // 32.
        return new BigInteger(1, digest.digest()).toString(16);
    }
	
	public static boolean GetIsActive(Context context) {
		// All getters here read the same file, so key names must stay
		// unique across it.
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getBoolean(ISACTIVE, false);
	}
	
	/**
	 * This and the other boolean setters return the result of commit(), which writes synchronously
	 * and reports whether the value reached storage.
	 */
	public static boolean SetIsActive(Context context, boolean isActive) {
		boolean result = false;
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		sPrefs.getBoolean(ISACTIVE, false);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putBoolean(ISACTIVE, isActive);
		result = editor.commit();
		return result;
	}
	
	public static boolean GetNewVersionExists(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getBoolean(NEWVERSIONEXIST, false);
	}
	
	public static boolean SetNewVersionExists(Context context, boolean newVersionExists) {
		boolean result = false;
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		sPrefs.getBoolean(NEWVERSIONEXIST, false);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putBoolean(NEWVERSIONEXIST, newVersionExists);
		result = editor.commit();
		return result;
	}
	
	public static boolean GetIsNewVersionForced(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getBoolean(ISFORCED, false);
	}
	
	public static boolean SetNewVersionForced(Context context, boolean isForced) {
		boolean result = false;
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		sPrefs.getBoolean(ISFORCED, false);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putBoolean(ISFORCED, isForced);
		result = editor.commit();
		return result;
	}
	
	/**
	 * The value-returning string setters that keep the previous value give back the new URL when
	 * commit succeeds and the previously stored one (empty if none) when it fails. Callers can
	 * compare the result with the argument to detect a failed write.
	 */
	public static String SetNewVersionUrl(Context context, String newVersionUrl) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String currentNewVersionUrl = sPrefs.getString(NEWVERSIONURL, "");
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(NEWVERSIONURL, newVersionUrl);
		if (editor.commit())
			return newVersionUrl;
		else
			return currentNewVersionUrl;
	}
	
	public static String GetNewVersionUrl(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(NEWVERSIONURL, "");
	}

	public static String GetTicket(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(TICKET, "");
	}

	public static String SetTicket(Context context, String ticket) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String currentTicket = sPrefs.getString(TICKET, "");
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(TICKET, ticket);
		if (editor.commit())
			return ticket;
		else
			return currentTicket;
	}
	
	/**
	 * The table name itself is the preference key, sharing the file with the fixed keys above. On
	 * a failed commit this returns 0, not the previously stored version.
	 */
	public static int SetTableVersion(Context context, String tableName, int tableVersion) {
		boolean result = false;
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int currentTableVersion = 0;
		SharedPreferences.Editor editor = sPrefs.edit();
		Log.e("", "TABLE VERSION " + tableName + " : " + tableVersion );
		editor.putInt(tableName, tableVersion);
		result = editor.commit();
		if (result)
			return tableVersion;
		else
			return currentTableVersion;
	}
	
	/**
	 * Tables never recorded read as version 0.
	 */
	public static int GetTableVersion(Context context, String tableName) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getInt(tableName, 0);
	}

	public static String SetActivationCode(Context context, String activationCode) {
		
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String currentActivationCode = sPrefs.getString(ACTIVATIONCODE, "");
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(ACTIVATIONCODE, activationCode);
		if (editor.commit())
			return activationCode;
		else
			return currentActivationCode;
	}
	
	public static String GetActivationCode(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(ACTIVATIONCODE, "");
	}
	
	/**
	 * Appends the string form of insCode to the ";"-joined list and returns that string whether or
	 * not anything was written. The result of commit is not checked, so a failed write still
	 * returns the code.
	 */
	public static String AddInsuranceCode(Context context,  InsuranceCode insCode) {
		
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		String insuranceCode = insCode.getString();
		
		String currentInsuranceCodes = sPrefs.getString(INSURANCECODES, "");
		// If the stored list already contains the code's string, nothing is written, which keeps
		// repeated calls from adding the same entry twice.
		if (currentInsuranceCodes.contains(insuranceCode))
			return insuranceCode;
		// The separator goes only between entries. Adding "a" then "b" stores "a;b", not ";a;b".
		if (currentInsuranceCodes.length() == 0)
			currentInsuranceCodes += insuranceCode;
		else
			currentInsuranceCodes += ";" + insuranceCode;
			
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(INSURANCECODES, currentInsuranceCodes);
		editor.commit();
		return insuranceCode;
	}

	/**
	 * An empty store yields a one-element array holding the empty string, not an empty array,
	 * because String.split on "" returns [""].
	 */
	public static String[] GetInsuranceCodes(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String insurances = sPrefs.getString(INSURANCECODES, "");
		
		return insurances.split(";");
	}

	public static String GetCurrentPaymentReqId(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(PAYMENTREQID, "");
	}
	
	/**
	 * This setter, like SetMelliCode, SetBirthYear, SetInsurances, SetName and SetSensibility,
	 * returns its argument on both branches. The return value therefore never shows whether commit
	 * succeeded.
	 */
	public static String SetCurrentPaymentReqId(Context context, String reqId) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(PAYMENTREQID, reqId);
		if (editor.commit())
			return reqId;
		return reqId;
	}

	public static String GetMelliCode(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(MELLICODE, "");
	}
	
	public static String SetMelliCode(Context context, String melliCode) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(MELLICODE, melliCode);
		if (editor.commit())
			return melliCode;
		return melliCode;
	}

	public static String GetBirthYear(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(BYEAR, "");
	}
	
	public static String SetBirthYear(Context context, String birthYear) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(BYEAR, birthYear);
		if (editor.commit())
			return birthYear;
		return birthYear;
	}
	
	public static String GetInsurances(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(INSURANCES, "");
	}
	
	public static String SetInsurances(Context context, String insurances) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(INSURANCES, insurances);
		if (editor.commit())
			return insurances;
		return insurances;
	}
	
	public static String GetName(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getString(NAME, "");
	}
	
	public static String SetName(Context context, String name) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString(NAME, name);
		if (editor.commit())
			return name;
		return name;
	}

	/**
	 * With nothing stored, the sensibility reads as 3.5.
	 */
	public static float GetSensibility(Context context) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sPrefs.getFloat(SENSIBILITY, 3.5f);
	}
	
	public static float SetSensibility(Context context, float sensibility) {
		SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putFloat(SENSIBILITY, sensibility);
		if (editor.commit())
			return sensibility;
		return sensibility;
	}

	/**
	 * Scans the stored entries in order and returns the first whose second dot-separated field
	 * equals insuranceType. Entries with fewer than five fields are skipped.
	 */
	public static InsuranceCode GetInsuranceCode(Context context, String insuranceType) {
		
		String packageName = context.getPackageName();
		SharedPreferences sPrefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		String insurances =  sPrefs.getString(INSURANCECODES, "");
		String[] arr = insurances.split(";");
		for (String insStr : arr) {
			// split takes a regular expression, so the dot is escaped. A bare "." would match
			// every character and leave no fields. String.split also drops trailing empty fields,
			// so an entry ending in empty fields may count fewer than five.
			String[] tmp = insStr.split("\\.");
			if (tmp.length > 4) {
				if (tmp[1].equals(insuranceType))
					return new InsuranceCode(insStr);
			}
		}
		// When nothing matches, the caller still gets an object, built from a string of only four
		// dots, rather than null.
		return new InsuranceCode("....");
	}
	
	/**
	 * Same parsing rules as GetInsuranceCode, but it collects every match in stored order instead
	 * of stopping at the first.
	 */
	public static List<InsuranceCode> GetInsuranceList(Context context, String insuranceType) {

		String packageName = context.getPackageName();
		SharedPreferences sPrefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		String insurances =  sPrefs.getString(INSURANCECODES, "");
		String[] arr = insurances.split(";");
		List<InsuranceCode> lst = new ArrayList<InsuranceCode>();
		for (String insStr : arr) {
			String[] tmp = insStr.split("\\.");
			if (tmp.length > 4) {
				// An empty insuranceType acts as "no filter": every entry with at least five
				// fields is returned.
				if (insuranceType.length() > 0) {
					if (tmp[1].equals(insuranceType))
						lst.add(new InsuranceCode(insStr));
				}
				else
					lst.add(new InsuranceCode(insStr));
			}
		}
		return lst;
	}

	/**
	 * Returns true as soon as any known network reports CONNECTED. It is false when the
	 * connectivity service or its network list is null, or when nothing is connected.
	 */
	public static boolean IsConnectedToInternet(Context context){

		ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) 
        {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null) 
                  for (int i = 0; i < info.length; i++) 
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }

        }
        return false;    
	}
	
	/**
	 * Location counts as available when either the GPS or the network provider is enabled. Only
	 * when both are off is the result false.
	 */
	public static boolean IsLocationAvailable(Context context){
		
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		boolean isGPSEnabled = false;
		
		// getting network status
		boolean isNetworkEnabled = false;
		
		// An exception from either provider check is swallowed, so that provider simply counts as
		// disabled and the other check still runs.
		try {
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		if(!isGPSEnabled && !isNetworkEnabled){			
			return false;
		}
		else
			return true;		
	}
	
	/**
	 * Builds ten menu items with Ids 1 to 10. Each has a fixed title, an image resource name and a
	 * background color string. The item variable is reassigned to a new instance before each add,
	 * so every list entry is a distinct object.
	 */
	public static List<GridMenuItem> GetMenuItems() {
		List<GridMenuItem> items = new ArrayList<GridMenuItem>();
		GridMenuItem item = new GridMenuItem();
		item.Id = 1;
		item.Title = "\u0627\u0637\u0644\u0627\u0639 \u0631\u0633\u0627\u0646\u06cc \u0639\u0645\u0648\u0645\u06cc";
		item.ImageResourceName = "news";
		item.BackgroundColorHexStr = "#005dfd";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 2;
		item.Title = "\u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0642\u0633\u0627\u0637";
		item.ImageResourceName = "installment";
		item.BackgroundColorHexStr = "#fa0085";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 3;
		item.Title = "\u062e\u0633\u0627\u0631\u062a \u0633\u06cc\u0627\u0631";
		item.ImageResourceName = "accident";
		item.BackgroundColorHexStr = "#6fc41b";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 4;
		item.Title = "\u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0646\u0642\u0634\u0647";
		item.ImageResourceName = "map";
		item.BackgroundColorHexStr = "#7b00ff";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 5;
		item.Title = "\u067e\u06cc\u0627\u0645 \u0647\u0627\u06cc \u0634\u0645\u0627 ";
		// Runs a database query on every call. The count of IICMessage rows with isUnread = 1
		// becomes the badge text, for example "3", and the ordering does not change the count.
		int unreadMessages = Entity.query(IICMessage.class).where("isUnread = 1").orderBy("timeReceived").executeMulti().size();
		if (unreadMessages > 0)
			item.NotifyString =  unreadMessages + "";
		item.ImageResourceName = "inbox2";
		item.BackgroundColorHexStr = "#1fbbff";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 6;
		item.Title = "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644";
		item.ImageResourceName = "profile";		
		item.BackgroundColorHexStr = "#ff1700";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 7;
		item.Title = "\u0631\u0633\u0627\u0646\u0647";
		item.ImageResourceName = "media";		
		item.BackgroundColorHexStr = "#ff7900";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 8;
		item.Title = "\u0646\u0631\u062e \u062f\u0647\u06cc";
		item.ImageResourceName = "rate";		
		item.BackgroundColorHexStr = "#74899c";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 9;
		item.Title = "\u0627\u0635\u0627\u0644\u062a \u0628\u06cc\u0645\u0647 \u0646\u0627\u0645\u0647";
		item.ImageResourceName = "questionmark";		
		item.BackgroundColorHexStr = "#0c77ac";
		items.add(item);
		item = new GridMenuItem();
		item.Id = 10;
		item.Title = "\u062e\u0633\u0627\u0631\u062a \u062f\u0631\u0645\u0627\u0646";
		item.ImageResourceName = "darman1";		
		item.BackgroundColorHexStr = "#ff0000";
		items.add(item);
		return items;
	}
	
	/**
	 * Accepts exactly ten characters and checks the last digit against a weighted sum of the first
	 * nine. A null value throws on length(), and any non-digit character throws
	 * NumberFormatException from Integer.valueOf.
	 */
	public static boolean IsMelliCodeValid(String value) {
		if (value.length() == 10){
			// Strings of one repeated digit are rejected before the checksum, since some of them
			// pass it. For "0000000000" the sum and remainder are 0 with check digit 0. For
			// "1111111111" the sum is 54, the remainder 10, and 11 - 10 = 1 matches the check
			// digit.
			if (value.equals("1111111111") || value.equals("0000000000") || value.equals("2222222222") || 
					value.equals("3333333333") || value.equals("4444444444") || value.equals("5555555555") ||
					value.equals("6666666666") || value.equals("7777777777") || value.equals("8888888888") ||
					value.equals("9999999999")	)
				return false;
			else{

				// The tenth character is the check digit; the first nine are weighted 10 down to
				// 2.
				int controlDigit = Integer.valueOf(value.substring(9));
				int sumDigits = 0;
				
				sumDigits =	Integer.valueOf(value.substring(0, 1)) * 10 +
							Integer.valueOf(value.substring(1, 2)) * 9 +	
							Integer.valueOf(value.substring(2, 3)) * 8 +
							Integer.valueOf(value.substring(3, 4)) * 7 +
							Integer.valueOf(value.substring(4, 5)) * 6 +
							Integer.valueOf(value.substring(5, 6)) * 5 +
							Integer.valueOf(value.substring(6, 7)) * 4 +
							Integer.valueOf(value.substring(7, 8)) * 3 +
							Integer.valueOf(value.substring(8, 9)) * 2; 
				
				// This equals sumDigits % 11. For "123456789" the sum is
				// 10+18+24+28+30+30+28+24+18 = 210, and 210 - 19 * 11 = 1.
				int remindNum = (sumDigits - (Integer.valueOf(sumDigits/11) * 11));
				// Remainder 0 needs check digit 0, remainder 1 needs 1, and a larger remainder
				// needs 11 minus it. So "1234567891" passes with remainder 1, and "0000000019"
				// passes because its sum 2 gives 11 - 2 = 9.
				if ((remindNum == 0 && remindNum == controlDigit) || (remindNum == 1 && controlDigit == 1) || (remindNum > 1 && controlDigit == (11 - remindNum)))
					return true;
				else
					return false;
			}
			
		}
		else
			return false;
	}

	/**
	 * Base64.DEFAULT wraps long output and ends it with a newline, so "abc" becomes "YWJj\n".
	 * Strip or change flags if the value must fit on one line. On an encoding exception the empty
	 * string is returned.
	 */
	public static String GetBase64(String rawStr) {
		String base64String = "";
		try {
			base64String = android.util.Base64.encodeToString(rawStr.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64String;
	}

	/**
	 * Expects year/month/day separated by "/". An empty string or one with fewer than three parts
	 * is treated as not expired. Non-numeric parts throw NumberFormatException.
	 */
	public static boolean IsExpired(String date) {
		if (date.length() > 0){
			String[] tmp = date.split("/");
			if (tmp.length > 2){
				int year = Integer.valueOf(tmp[0]);
				int month = Integer.valueOf(tmp[1]);
				int day = Integer.valueOf(tmp[2]);
				// The parsed date goes to JalaliConverter through setIranianDate. A second
				// converter, on which no date is set, supplies the string compared against.
				JalaliConverter con = new JalaliConverter();
				con.setIranianDate(year, month, day);
				String gregDate = con.getGregorianDate();
				JalaliConverter con2 = new JalaliConverter();
				String currGregDate = con2.getGregorianDate();
				
				Log.e("", "COMPARE " + currGregDate + ", " + gregDate +"  :" + currGregDate.compareTo(gregDate));

				// String.compareTo compares the two strings character by character, not as dates.
				// The result is true only when the second converter's string sorts strictly after
				// the given one; equal strings count as not expired.
				if (currGregDate.compareTo(gregDate) > 0)
					return true;
				else
					return false;
					
			}
			else
				return false;
		}
		else
			return false;
	}
}
