/*
 * Runs one JSON web service call on an Android background thread and delivers the parsed reply on
 * the UI thread. The constructors fix the endpoint, the method name appended to it, the Gson
 * target type and, optionally, typed key/value strings; arguments given to execute take their
 * place as the request body. doInBackground builds the body, posts it, buffers the reply and
 * returns its text, and stores any exception in a shared field. onPostExecute then dismisses the
 * dialog, converts the text with Gson for onCompleted, and finally hands a stored exception to
 * onError. Timeouts and callbacks must be set before execute, because doInBackground reads them
 * once it starts.
 */
package com.ixrono.webclient;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Each instance is an AsyncTask, so it can be executed only once. isCommunicationSucceed and
 * exception carry the outcome from the background step to onPostExecute.
 */
public class SSLWebService extends AsyncTask<Object, Integer, String> {
	private boolean isCommunicationSucceed = false;
	private HttpRequestType requestType = HttpRequestType.POST;// default
																// Request Type
	private String serviceURL = null;
	/**
	 * Milliseconds; doInBackground copies this into httpParameters as the socket read timeout.
	 */
	private Integer socketTimeOut = 20000; // default Timeout
	/**
	 * Milliseconds allowed for opening the connection; it is copied into httpParameters the same
	 * way.
	 */
	private Integer connectionTimeout = 15000;// default Timeout

	private HttpParams httpParameters = new BasicHttpParams();
	/**
	 * doInBackground replaces this with a client built from httpParameters, so this first instance
	 * never sends the request.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	private OnCompletedCallBack onCompleted = null;
	private OnErrorCallBack onError = null;
	private ProgressDialog progressDialog = null;
	private Type outputType = null;
	/**
	 * A flat list of alternating "type name" and value strings from the varargs constructor; it
	 * stays null when no strings were passed.
	 */
	private List<String> methodParams = null;

	private Exception exception = null;

	/**
	 * The request body text built in doInBackground; while it is null, the POST goes out without
	 * an entity.
	 */
	private String jsonStringer;
	private String methodName;

	public SSLWebService(OnCompletedCallBack onCompletedHandler,
			ProgressDialog dialog) {
		this.onCompleted = onCompletedHandler;
		this.progressDialog = dialog;
	}

	public SSLWebService(String serviceURL, String methodName,
			Class<?> outputType, OnCompletedCallBack onCompletedHandler,
			ProgressDialog dialog) {
		this.outputType = outputType;
		this.serviceURL = serviceURL;
		this.methodName = methodName;
		this.onCompleted = onCompletedHandler;
		this.progressDialog = dialog;
	}

	public SSLWebService(String serviceURL, String methodName, Type outputType,
			OnCompletedCallBack onCompletedHandler) {
		this.outputType = outputType;
		this.serviceURL = serviceURL;
		this.methodName = methodName;
		this.onCompleted = onCompletedHandler;
	}

	/**
	 * Creates a call whose JSON body is built from pairs of "type name" and
	 * value strings.
	 * 
	 * @param serviceURL
	 * @param methodName
	 * @param outputType
	 * @param methodKeyValues
	 * @throws Exception
	 *             if the number of key/value strings is odd
	 */
	public SSLWebService(String serviceURL, String methodName, Type outputType,
			String... methodKeyValues) throws Exception {

		this.outputType = outputType;
		this.serviceURL = serviceURL;
		this.methodName = methodName;

		// With an odd count, the last "type name" would have no value, and the pair loop in
		// doInBackground reads index i + 1.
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

	public String getMethodName() {
		return methodName;
	}

	public void SetSocketTimeout(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public void SetConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Sets the callback that receives the parsed result after execution.
	 * 
	 * @param callback
	 *            : a OnCompletedCallBack connected to a method. This method is
	 *            for post processing with result of execution.
	 */
	public void addOnCompletedCallBack(OnCompletedCallBack callback) {
		onCompleted = callback;
	}

	public void addOnErrorCallBack(OnErrorCallBack callback) {
		onError = callback;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressDialog != null)
			super.onProgressUpdate(progress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... jsonValues) {

		try {
			// The method name becomes the last path segment: serviceURL "base" and method
			// "GetUser" give "base/GetUser".
			String url = this.serviceURL + "/" + this.methodName;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);

			// The timeouts must already be in httpParameters when this client is built from them.
			httpClient = new MyHttpClient(httpParameters);

			HttpResponse httpResponse = null;
			// Execute arguments win over constructor pairs. When the first argument is null,
			// neither source is used and the POST has no body, because the else-if belongs to the
			// outer length check.
			if (jsonValues.length > 0) {
				if (jsonValues[0] != null) {
					this.requestType = HttpRequestType.POST;
					this.jsonStringer = getJsonStringFromObject(jsonValues);
				}
			}
			else if (methodParams != null && methodParams.size() > 0) {
				this.requestType = HttpRequestType.POST;

				JSONObject jObject = new JSONObject();
				// Each step consumes one pair. "int Age" and "30" give key "Age" with the int 30,
				// and a type other than boolean, int, string or double is left out. The name must
				// follow the type after exactly one space, since split(" ")[1] takes the second
				// token. A value that does not parse throws, and the catch below turns that into a
				// null result.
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
				this.jsonStringer = getJsonStringFromObject(jObject);
			}

			if (this.requestType == HttpRequestType.POST) {
				HttpPost request = new HttpPost(url);

				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");

				StringEntity se = null;

				// The body is encoded as UTF-8 so that non-ASCII characters in the JSON arrive
				// intact.
				if (jsonStringer != null) {
					se = new StringEntity(jsonStringer, "UTF-8");
				} else {
					se = new StringEntity("{}");
				}

				if (jsonStringer != null)
					request.setEntity(se);

				se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));

				httpResponse = httpClient.execute(request);

			} else {
				HttpGet request = new HttpGet(url);
				httpResponse = httpClient.execute(request);
			}

			int httpResultCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200, other 2xx codes included, counts as failure.
			this.isCommunicationSucceed = (httpResultCode == 200);
			// Buffered, a chunked or length-less reply reports the length it read. The long
			// length is cast to int.
			HttpEntity entity = new BufferedHttpEntity(httpResponse.getEntity());

			int contentLength = (int) entity.getContentLength();
			String result = "";
			if (httpResultCode == 200) {
				if (contentLength > 0) {
					int sumOfBytes = 0;
					char[] data = new char[contentLength];
					InputStream is = entity.getContent();
					InputStreamReader isr = new InputStreamReader(is);
					// read may return fewer chars than requested, so the loop continues until the
					// buffer is full or the stream ends.
					while (sumOfBytes < contentLength) {
						int b = isr.read(data, sumOfBytes, contentLength
								- sumOfBytes);
						if (b == -1)
							break;
						else
							sumOfBytes += b;
					}
					is.close();
					result = new String(data).toString();
					return result.trim();
				} else {
					Log.e(getClass().getName(), "Empty Result in WebService: "
							+ serviceURL + "/" + methodName);
					// An empty 200 reply returns "" rather than null, so no exception is stored
					// for onError.
					return result;
				}
			} else {

				Log.e(getClass().getName(),
						"Connection or Server Error in WebService: "
								+ serviceURL + "/" + methodName
								+ ". Result Code:" + httpResultCode);
				// A non-200 reply also returns "", with isCommunicationSucceed false.
				return result;
			}
		} catch (Exception e) {

			Log.e("WebService",
					"Exception in WebService: " + serviceURL + "/" + methodName);
			if (e != null && e.getMessage() != null)
				Log.e("WebService", e.getMessage());
			// Returning null while keeping the exception lets onPostExecute pass it to onError
			// after onCompleted has run.
			exception = e;
			return null;
		}
	}

	/**
	 * One JSONStringer or JSONObject is sent as is and any other single object goes through Gson.
	 * Several arguments are sent as a JSON array after Base64-encoding each String argument and
	 * each non-null public String field.
	 */
	private String getJsonStringFromObject(Object... jsonValues) {
		String result = "";
		Gson gsonBuilder = new Gson();

		if (jsonValues.length == 1 && jsonValues[0] instanceof JSONStringer) {
			result = ((JSONStringer) jsonValues[0]).toString();
		} else if (jsonValues.length == 1 && jsonValues[0] instanceof JSONObject) {
			result = ((JSONObject) jsonValues[0]).toString();
		} else if (jsonValues.length == 1) {
			result = gsonBuilder.toJson(jsonValues[0]).toString();
		} else {
			// Each argument is changed in place. A String element is replaced by its Base64 form,
			// and the public String fields of any other object are overwritten on that object, so
			// callers see their objects altered. A null element throws on getClass(), and
			// doInBackground catches that.
			for (int i = 0; i < jsonValues.length; i++) {
				if (jsonValues[i].getClass().equals(String.class)) {
					try {
						// Base64.DEFAULT wraps long output and ends it with a newline, so the
						// encoded text carries line breaks.
						jsonValues[i] = Base64.encodeToString(
								EncodingUtils.getString(String.valueOf(
										jsonValues[i]).getBytes(), "utf-8")
										.getBytes(), Base64.DEFAULT);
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
							// A null field stays null and is left out of the JSON.
							if (f.get(jsonValues[i]) == null)
								continue;
							String baseVal = String.valueOf(f.get(jsonValues[i]));
							baseVal = Base64.encodeToString(baseVal.getBytes(),
									Base64.DEFAULT);

							f.set(jsonValues[i], baseVal.toString());
						} catch (Exception e) {
							Log.e(getClass().getName(),
									"Exception in WebService: Convert to base64 exception.");
							Log.e(getClass().getName(), e.getMessage());
						}
					}
				}
			}

			// Gson serializes the whole array, so several arguments go out as one JSON array in
			// argument order.
			result = gsonBuilder.toJson(jsonValues).toString();
		}
		return result;
	}

	@SuppressWarnings("null")
	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null)
			progressDialog.dismiss();

		if (onCompleted != null) {
			Gson gsonBuilder = new Gson();
			Object objResult = null;
			try {

				// A null result from a failed background step also passes through fromJson. Gson
				// returns null for null input, so onCompleted receives the stored success flag
				// with a null object.
				objResult = gsonBuilder.fromJson(result, outputType);

				if (result != null)
					onCompleted.onCompletedCallBack(isCommunicationSucceed,
							objResult);
				else
					onCompleted.onCompletedCallBack(isCommunicationSucceed,
							objResult); // empty result

			} catch (Exception e) {
				// Only a JsonParseException reaches onCompleted from here; any other failure is
				// logged and onCompleted is not called.
				if (e.getMessage() != null)
					Log.e(getClass().getName(), e.getMessage());
				Log.e(getClass().getName(),
						"Parsing json result from WebService(" + serviceURL
								+ "/" + methodName
								+ ") was not successfull. Result string : "
								+ result);
				// a reply that does not parse ends the call as failed
				if (e instanceof JsonParseException) {
					exception = e;
					onCompleted.onCompletedCallBack(false, null);
				}
			}
		}
		// The error callback runs after onCompleted, and only when doInBackground or the parse
		// stored an exception.
		if (exception != null && this.onError != null) {
			this.onError.onError(exception);
		}
	}

	public static interface OnCompletedCallBack {
		public void onCompletedCallBack(boolean isSucceed, Object result);
	}

	public static interface OnErrorCallBack {
		public void onError(Exception e);
	}

	public enum HttpRequestType {
		POST, GET
	};

}
