/*
 * Makes one blocking JSON call over HttpsURLConnection on the calling thread and returns a
 * SyncWebCallResult holding the Gson-parsed reply. The constructor checks and stores alternating
 * "type name"/value strings. execute turns them into a JSON object, posts it to
 * serviceURL/methodName, reads a 200 reply line by line and converts it to outputType. Exceptions
 * raised during the call are caught and logged, and they show up only as isSucceed false with a
 * null objResult.
 */
package com.ixrono.webclient;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * execute does network I/O synchronously, so it must not be called on the Android main thread.
 */
public class SyncWebCall{
	private Type outputType = null;
	String serviceURL = "";
	String methodName = "";
	
	private HttpParams httpParameters = new BasicHttpParams();
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	/**
	 * Milliseconds allowed for connecting; socketTimeOut is used as the read timeout.
	 */
	private int connectionTimeout = 15000;// default Timeout
	private Integer socketTimeOut = 20000; // default Timeout
	private Exception exception = null; 
	/**
	 * Alternating "type name" and value strings; this stays null when the constructor gets none.
	 */
	private List<String> methodParams = null;
	private String jsonStringer;
	

	public SyncWebCall(String serviceURL, String methodName, Type outputType,
			String... methodKeyValues) throws Exception {

		this.serviceURL = serviceURL;
		this.methodName = methodName;
		this.outputType = outputType;

		// An odd count would leave the last "type name" without the value that execute reads at
		// index i + 1.
		if (methodKeyValues.length % 2 != 0) {
			this.exception = new Exception(
					"methodKeyValues must be even(pair of typename values). for example: ('string Name', 'robin' )");
			throw exception;
		}

		if (methodKeyValues.length > 0) {
			methodParams = new ArrayList<String>();
			for (int i = 0; i < methodKeyValues.length; i++)
				methodParams.add(methodKeyValues[i]);
		}
	}

	/**
	 * Each call opens a new connection and leaves methodParams untouched, so one instance can run
	 * execute repeatedly with the same parameters.
	 */
	public SyncWebCallResult execute() {

		SyncWebCallResult result = new SyncWebCallResult();
		result.objResult = null;
		result.isSucceed = false;
		
		try {
			String url = this.serviceURL + "/" + this.methodName;
			URL obj = new URL(url);
			Log.w("IICLOG", "METHOD:" + this.methodName);
			// The cast requires an https URL. For an http URL it throws, and the outer catch
			// returns the failed result.
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

			if(methodName.equals("AddPaymentRequest")) {
				Log.w("IICLOG", "METHOD:" + this.methodName);

			}
			con.setConnectTimeout(connectionTimeout);
			con.setReadTimeout(socketTimeOut);

			// add request header
			con.setUseCaches(false);
			// The method is POST even when no pairs were given; in that case no body is written.
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json");

			con.setDoOutput(true);
			if (methodParams != null && methodParams.size() > 0) {
				JSONObject jObject = new JSONObject();
				// Each step reads one pair, so "boolean Active" and "true" give key "Active" with
				// true. Unsupported types are skipped, and the type and name must be separated by
				// exactly one space.
				for (int i = 0; i < methodParams.size(); i = i + 2) {
					String key = methodParams.get(i).trim().split(" ")[1];
					String type = methodParams.get(i).trim().split(" ")[0];
					String value = methodParams.get(i + 1);

					if (type.toLowerCase().equals("boolean"))
						jObject.put(key, Boolean.valueOf(value));
					else if (type.toLowerCase().equals("int"))
						jObject.put(key, Integer.valueOf(value));
					else if (type.toLowerCase().equals("string"))
						jObject.put(key, value);
					else if (type.toLowerCase().equals("double"))
						jObject.put(key, Double.valueOf(value));
				}
				Log.w("IICLOG", "METHOD:" + url + " - " + jObject.toString());
				DataOutputStream wr = new DataOutputStream(
						con.getOutputStream());
				// The body bytes are UTF-8, and the reply is decoded the same way below.
				wr.write(jObject.toString().getBytes("utf-8"));
				wr.flush();
				wr.close();
			}

			int responseCode = con.getResponseCode();

			// isSucceed reflects only the status code until parsing; when Gson throws, it turns
			// false with a null objResult.
			result.isSucceed = (responseCode == 200);

			if (responseCode == 200) {
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream(),"utf-8"));
				String inputLine;
				StringBuilder response = new StringBuilder();

				// readLine drops line breaks, so a multi-line reply is joined into a single line
				// before parsing.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				String strResult = response.toString();
				
				Gson gsonBuilder = new Gson();
				try {
					result.objResult = gsonBuilder.fromJson(strResult, outputType);
					result.isSucceed = true;

			} catch (Exception e) {
				// A reply that Gson cannot convert marks the call failed and keeps objResult null.
				result.isSucceed = false;
				if (e.getMessage() != null)
					Log.e(getClass().getName(), e.getMessage());
				Log.e(getClass().getName(),
						"Parsing json result from WebService(" + serviceURL
								+ "/" + methodName
								+ ") was not successfull. Result string : "
								+ strResult);

			}
				return result;
			} else {
				Log.e(getClass().getName(),
						"Connection or Server Error in WebService: "
								+ serviceURL + "/" + methodName
								+ ". Result Code:" + responseCode);
				// A non-200 reply returns isSucceed false with objResult still null.
				return result;
			}
		} catch (Exception e) {

			Log.e("WebService",
					"Exception in WebService: " + serviceURL + "/" + methodName);
			if (e != null && e.getMessage() != null)
				Log.e("WebService", e.getMessage());
			// The stored exception is not passed back in the result; callers see only isSucceed
			// false.
			exception = e;
			return result;
		}
	}

	/**
	 * An inner, non-static class, so each instance is tied to a SyncWebCall. execute sets only
	 * objResult and isSucceed.
	 */
	public class SyncWebCallResult {
		public  Object objResult;
		public String strResult;
		public boolean isSucceed;
		
	}
	
	/**
	 * Encodes like the SSLWebService version, except that a single plain object also goes through
	 * the loop. It is Base64-altered in place and sent as a one-element JSON array.
	 */
	private String getJsonStringFromObject(Object... jsonValues) {
		String result = "";
		Gson gsonBuilder = new Gson();

		if (jsonValues.length == 1 && jsonValues[0] instanceof JSONStringer) {
			result = ((JSONStringer) jsonValues[0]).toString();
		} else if (jsonValues.length == 1
				&& jsonValues[0] instanceof JSONObject) {
			result = ((JSONObject) jsonValues[0]).toString();
		} else {
			for (int i = 0; i < jsonValues.length; i++) {
				if (jsonValues[i].getClass().equals(String.class)) {
					try {
						jsonValues[i] = Base64.encodeToString(EncodingUtils
								.getString(
										String.valueOf(jsonValues[i]).getBytes(),
										"utf-8").getBytes(), Base64.DEFAULT);
					} catch (Exception e) {
						Log.e(getClass().getName(),
								"Exception in WebService: Convert to base64 exception.");
						Log.e(getClass().getName(), e.getMessage());
					}
				}
				Field[] ff = jsonValues[i].getClass().getFields();
				for (Field f : ff) {
					if (f.getType().equals(String.class)) {
						try {
							if (f.get(jsonValues[i]) == null)
								continue;
							String baseVal = String.valueOf(f.get(jsonValues[i]));
							baseVal = Base64.encodeToString(
									baseVal.getBytes(), Base64.DEFAULT);

							f.set(jsonValues[i], baseVal.toString());
						} catch (Exception e) {
							Log.e(getClass().getName(),
									"Exception in WebService: Convert to base64 exception.");
							Log.e(getClass().getName(), e.getMessage());
						}
					}
				}
			}

			result = gsonBuilder.toJson(jsonValues).toString();
		}
		return result;
	}
	
}
