/*
 * Calls a JSON web method over HTTPS on a background thread and hands the parsed reply to a
 * callback. A caller builds the task with a base URL, a method name and a target type, may
 * register completion and error callbacks, then executes it. doInBackground sends a body taken
 * either from the execute arguments or from the "type name"/value pairs given to the constructor,
 * and returns the raw reply text. onPostExecute, on the main thread, parses that text with Gson
 * into outputType. An exception from the constructor, the request or the parsing is kept in a
 * field and given to the error callback after the completion callback.
 */
package com.ixrono.webclient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvetix.publics.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * JSON web service call.
 * pass method parameters to constructor in this pattern: "DataType1 parametername1" , "methodparameter1value" , "DataType2 parametername2" , "methodparameter2value", ...
 */

@SuppressLint("DefaultLocale")
public class NewWebService extends AsyncTask<Object, Integer, String> {

    /**
     * Set only in doInBackground, and true exactly when the response code is 200, so a 201 or 204
     * reply is reported as a failure even though the request went through.
     */
    private boolean isCommunicationSucceed = false;
    private String serviceURL = null;

    /**
     * Read timeout in milliseconds for setReadTimeout; the field below is the connect timeout for
     * setConnectTimeout.
     */
    private Integer socketTimeOut = 20000;
    private Integer connectionTimeout = 15000;

    private String methodName;
    private OnCompletedCallBack onCompleted = null;
    private OnErrorCallBack onError = null;
    private ProgressDialog progressDialog = null;
    /**
     * Target for Gson in onPostExecute; it may be a plain Class or a generic Type, so a list reply
     * can be parsed into a typed list.
     */
    private Type outputType = null;
    /**
     * Flat list alternating "type name" and value, e.g. ["string Name", "alice", "int Age", "30"];
     * it stays null when no pairs were given, and then doInBackground sends no body from it.
     */
    private List<String> methodParams = null;
    private Exception exception = null;
    /**
     * Passed straight to setRequestMethod; any value other than exactly "GET" also turns output
     * on.
     */
    private String RequestMethod = "POST";

    public NewWebService(OnCompletedCallBack onCompleted, ProgressDialog progressDialog) {
        super();
        this.onCompleted = onCompleted;
        this.progressDialog = progressDialog;
    }

    /**
     * @param serviceURL     WebService url(without method name)
     * @param methodName     Name of function to call
     * @param outputType     Type the result is parsed into
     * @param onCompleted    Function to execute after operation
     * @param progressDialog Can be NULL
     */
    public NewWebService(String serviceURL, String methodName, Class<?> outputType, OnCompletedCallBack onCompleted, ProgressDialog progressDialog) {
        super();
        this.outputType = outputType;
        this.serviceURL = serviceURL;
        this.methodName = methodName;
        this.onCompleted = onCompleted;
        this.progressDialog = progressDialog;
    }

    /**
     * This constructor and the next leave progressDialog null, so onPostExecute has nothing to
     * dismiss.
     */
    public NewWebService(String serviceURL, String methodName, String RequestMethod, Type outputType, OnCompletedCallBack onCompleted) {
        super();
        this.outputType = outputType;
        this.serviceURL = serviceURL;
        this.methodName = methodName;
        this.onCompleted = onCompleted;
        this.RequestMethod = RequestMethod;
    }


    public NewWebService(String serviceURL, String methodName, Type outputType, OnCompletedCallBack onCompleted) {
        super();
        this.outputType = outputType;
        this.serviceURL = serviceURL;
        this.methodName = methodName;
        this.onCompleted = onCompleted;
    }

    /**
     * @param serviceURL         WebService url(without method name)
     * @param methodName         Name of function to call
     * @param outputType         Type the result is parsed into
     * @param methodKeyValues    Pairs of "type name" and value sent as JSON
     * @throws Exception if methodKeyValues size is odd
     */
    public NewWebService(String serviceURL, String methodName, Type outputType, String... methodKeyValues) throws Exception {
        super();
        this.outputType = outputType;
        this.serviceURL = serviceURL;
        this.methodName = methodName;

        // With an odd count such as ("string Name") alone, the pairing loop would read past the
        // end at i + 1, so the constructor throws here and also keeps the exception in the field.
        if (methodKeyValues.length % 2 != 0) {
            exception = new Exception("methodKeyValues must be even(pair of typename values). for example: ('string Name', 'alice' )");
            throw exception;
        }

        if (methodKeyValues.length > 0) {
            methodParams = new ArrayList<String>();
            for (int i = 0; i < methodKeyValues.length; i++) {
                methodParams.add(methodKeyValues[i]);
            }
        }
    }

    public void setRequestMethod(String requestMethod) {
        this.RequestMethod = requestMethod;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Milliseconds; doInBackground reads both timeouts, so they take effect only when set before
     * execute.
     */
    public void SetSocketTimeout(int timeout) {
        this.socketTimeOut = timeout;
    }

    public void SetConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /**
     * Replaces any callback given to a constructor.
     */
    public void addOnCompletedCallBack(OnCompletedCallBack onCompleted) {
        this.onCompleted = onCompleted;
    }

    public void addOnErrorCallBack(OnErrorCallBack onError) {
        this.onError = onError;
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
    @SuppressLint("DefaultLocale")
    protected String doInBackground(Object... params) {
        try {
            // url is serviceURL followed by the method name
            String url = serviceURL + "/" + methodName;
            URL mUrl = new URL(url);
            Logger.Log("IICLOG METHOD:" + methodName);
            //Get the HTTPURLConnection
            String value;
            HttpsURLConnection urlConnection = null;
            urlConnection = (HttpsURLConnection) mUrl.openConnection();

            if (methodName.equals("AddPaymentRequest")) {
            }
            // set timeouts
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(socketTimeOut);
            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod(RequestMethod);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // a body would turn GET into POST
            urlConnection.setDoOutput(!RequestMethod.equals("GET"));

            String data = "";
            DataOutputStream out;
            // check for param list first....

            if (params.length > 0) {
                // A leading null argument, as in execute((Object) null), sends no body and also
                // skips the constructor pairs, since the else-if below is not reached.
                if (params[0] == null) {
                    //do nothing
                } else {
                    // With two or more arguments this rewrites String arguments and String fields
                    // of the passed objects in place.
                    data = getJsonStringFromObject(params);

                    out = new DataOutputStream(urlConnection.getOutputStream());
                    out.write(data.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                }
            } else if (methodParams != null && methodParams.size() > 0) {
                // add keys values
                JSONObject jObject = new JSONObject();
                String _keyName = "";
                String _keyType = "";
                String _keyValue = "";
                for (int i = 0; i < methodParams.size(); i += 2) {

                    // Splitting on single spaces turns "int Age" into type "int" and name "Age";
                    // "int  Age" with two spaces gives an empty name, and a key with no space
                    // throws ArrayIndexOutOfBoundsException, caught below.
                    _keyName = methodParams.get(i).trim().split(" ")[1];
                    _keyType = methodParams.get(i).trim().split(" ")[0];
                    _keyValue = methodParams.get(i + 1);

                    // Type names compare case-insensitively; a type other than boolean, int,
                    // string or double is left out of the body silently. Boolean.valueOf yields
                    // false for anything but "true", while "abc" as an int throws
                    // NumberFormatException and ends the call with a null result.
                    if (_keyType.toLowerCase().equals("boolean")) {
                        jObject.put(_keyName, Boolean.valueOf(_keyValue));
                    } else if (_keyType.toLowerCase().equals("int")) {
                        jObject.put(_keyName, Integer.valueOf(_keyValue));
                    } else if (_keyType.toLowerCase().equals("string")) {
                        jObject.put(_keyName, _keyValue);
                    } else if (_keyType.toLowerCase().equals("double")) {
                        jObject.put(_keyName, Double.valueOf(_keyValue));
                    }

                }

                // write out the post
                out = new DataOutputStream(urlConnection.getOutputStream());
                out.write(jObject.toString().getBytes("UTF-8"));
                out.flush();
                out.close();

            }

            // now grab the urlinput stream

            int responseCode = urlConnection.getResponseCode();
            isCommunicationSucceed = (responseCode == HttpURLConnection.HTTP_OK) ? true : false;
            // On a non-200 reply the result is the empty string, not null; null is returned only
            // after an exception.
            value = "";
            if (isCommunicationSucceed) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line;
                // readLine drops the line breaks, so the JSON reaches Gson as one line.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                value = sb.toString();
            }
            return value;
        } catch (Exception e) {
            Logger.Log("WebService Exception in WebService: " + serviceURL + "/" + methodName);
            if (e != null && e.getMessage() != null)
                Logger.Log("WebService " + e.getMessage());
            // The null return below makes onPostExecute pass a null output to onCompleted, then
            // this exception to onError.
            exception = e;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private String getJsonStringFromObject(Object... objects) {
        Gson gson = new Gson();
        if (objects.length == 1 && objects[0] instanceof JSONStringer)
            return ((JSONStringer) objects[0]).toString();

        if (objects.length == 1 && objects[0] instanceof JSONObject)
            return ((JSONObject) objects[0]).toString();

        if (objects.length == 1)
            return gson.toJson(objects[0]).toString();

        // convert all strings to base64

        Class<?> cls;
        Field[] fields;
        Object tmpString;
        String tmpStringBase64;

        // Each String argument is replaced by its Base64 text, and each public String field of the
        // other arguments is overwritten with its Base64 form; Base64.DEFAULT wraps long output
        // and ends with a newline, so ("ab", obj) becomes ["YWI=\n", {...}].
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].getClass().equals(String.class))
                try {
                    tmpString = objects[i];
                    tmpStringBase64 = Base64.encodeToString(new String(tmpString.toString().getBytes(), "UTF-8").getBytes(), Base64.DEFAULT);
                    objects[i] = tmpStringBase64;

                    tmpString = null;
                    tmpStringBase64 = null;
                } catch (Exception ex) {
                    Logger.Log(getClass().getName() + " Exception in WebService: Convert to base64 exception.");
                    Logger.Log(getClass().getName() + " " + ex.getMessage());
                }

            // Once a String argument has been replaced, cls is String, whose public fields hold no
            // String, so this loop changes nothing for it.
            cls = objects[i].getClass();
            fields = cls.getFields();
            for (Field field : fields) {
                if (field.getType().equals(String.class))
                    try {
                        tmpString = field.get(objects[i]);
                        // Null fields stay null and are not encoded.
                        if (tmpString == null)
                            continue;
                        tmpStringBase64 = Base64.encodeToString(String.valueOf(tmpString).getBytes(), Base64.DEFAULT);
                        field.set(objects[i], tmpStringBase64);
                    } catch (Exception ex) {
                        Logger.Log(getClass().getName() + " Exception in WebService: Convert to base64 exception.");
                        Logger.Log(getClass().getName() + " " + ex.getMessage());
                    }
            }
        }
        // The array keeps the order of the execute arguments.
        return gson.toJson(objects);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (onCompleted != null) {

            Gson gson = new Gson();
            try {
                // Gson returns null for null or empty input, so both a thrown exception and a
                // non-200 reply reach onCompleted as a null output rather than a parse failure.
                Object output = gson.fromJson(result, outputType);
                if (result != null)
                    onCompleted.onCompletedCallBack(isCommunicationSucceed, output);
                else
                    onCompleted.onCompletedCallBack(isCommunicationSucceed, output);
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Logger.Log(getClass().getName() + " " + ex.getMessage());
                Logger.Log(getClass().getName() + " Parsing json result from WebService(" + serviceURL + "/" + methodName + ") was not successfull. Result string : " + result);
                // a reply that does not parse ends the call as failed
                if (ex instanceof JsonParseException) {
                    // Other exceptions, such as one thrown by the callback itself, are only
                    // logged: onCompleted is not called again and onError does not receive them.
                    exception = ex;
                    onCompleted.onCompletedCallBack(false, null);
                }
            }
        }
        // Runs after onCompleted, so a failed call reaches the completion callback first and the
        // error callback second.
        if (exception != null && onError != null) {
            onError.onError(exception);
        }
    }

    // Interface----------------------------------------------------------
    public enum HttpRequestType {POST, GET}

    public interface OnCompletedCallBack {
        public void onCompletedCallBack(boolean requestSucceeded, Object result);
    }

    public interface OnErrorCallBack {
        public void onError(Exception ex);
    }
}
