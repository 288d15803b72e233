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
 * Runs one HTTP call off the UI thread and hands the body, parsed by Gson into outputType, to the
 * completion callback on the UI thread. An AsyncTask instance runs only once, so a new WebService
 * is needed for every request.
 */
public class WebService  extends AsyncTask<Object,Integer,String> {

    /**
     * Http Request Type
     */
    public enum HttpRequestType {POST, GET  }
    /**
     * Callback invoked with the parsed result when the request completes.
     */
    public interface OnCompletedCallBack {
        /**
         * isSucceed is true only for HTTP 200. result is null when the body was empty, the call
         * failed or the parse gave nothing.
         */
        void onCompletedCallBack(boolean isSucceed,Object result);
    }
    /**
     * Called from onPostExecute after the completion callback, and only when doInBackground caught
     * an exception or the reply did not parse.
     */
    public interface OnErrorCallBack {
        void onError(Exception ex);
    }

    //
    private android.app.ProgressDialog progressDialog;
    private Exception exception ;
    //
    private String methodName;
    private boolean isCommunicationSucceed = false;
    private HttpRequestType requestType = HttpRequestType.POST;
    //
    private String jsonStringer;
    private String serviceURL = null;
    private Integer socketTimeOut = 20000;//in Milliseconds
    private Integer connectionTimeout = 15000;//in Milliseconds
    private org.apache.http.params.HttpParams httpParameters = new BasicHttpParams();
    private org.apache.http.impl.client.DefaultHttpClient httpClient = new DefaultHttpClient();
    private OnCompletedCallBack onCompleted = null;
    private OnErrorCallBack onError = null;
    //
    private Type outputType = null;
    private List<String> methodParams = null;



    /**
     *
     * @param onCompleted
     * @param progressDialog
     */
    public WebService( OnCompletedCallBack onCompleted, ProgressDialog progressDialog) {
        this.onCompleted = onCompleted;
        this.progressDialog = progressDialog;
    }
    /**
     *
     * @param serviceURL
     * @param methodName
     * @param outputType Convert OutPut String to This specific class. for java.lang.reflect.Type usages.
     * @param onComplete onComplete event.
     * @param progressDialog progressDialog
     */
    public WebService( String serviceURL, String methodName,   Class<?> outputType, OnCompletedCallBack onComplete, ProgressDialog progressDialog) {
        this.outputType = outputType ;
        this.serviceURL = serviceURL ;
        this.methodName = methodName;
        this.onCompleted = onComplete;
        this.progressDialog = progressDialog;
    }
    /**
     *
     * @param serviceURL
     * @param methodName
     * @param outputType Convert OutPut String to This specific class. for java.lang.reflect.Type usages.
     * @param onCompletedCallBack onComplete event.
     */
    public WebService( String serviceURL, String methodName,   Type outputType, OnCompletedCallBack onCompletedCallBack) {
        this.outputType = outputType ;
        this.serviceURL = serviceURL ;
        this.methodName = methodName;
        this.onCompleted = onCompletedCallBack;
    }
    /**
     *
     * @param serviceURL
     * @param methodName
     * @param outputType Convert OutPut String to This specific class. for java.lang.reflect.Type usages.
     * @param methodKeyValues pairs of objs. the first must be string: typeName value (int Id ) and second one is value to pass.
     */
    public WebService(String serviceURL, String methodName, Type outputType, String... methodKeyValues )
            throws Exception {

        this.outputType = outputType ;
        this.serviceURL = serviceURL ;
        this.methodName = methodName;

        // The values come in pairs of "type name" then value, so an odd count is rejected before
        // anything is stored. For example ("int Id", "5") becomes one JSON field.
        if((methodKeyValues.length % 2) != 0){
            exception = new Exception("methodKeyValues must be even(pair of typename values). for example: ('string Name', 'sample' )");
            throw exception ;
        }

        // methodParams stays null when there are no pairs, and doInBackground checks for that.
        if(methodKeyValues.length > 0 ){
            //
            this.methodParams = new ArrayList<>();
            //
            for (int i = 0 ; i < methodKeyValues.length; i++){
                methodParams.add(methodKeyValues[i]);
            }//for
        }//if
    }





    public String getMethodName(){
        return methodName ;
    }
    /**
     * Set the socket timeout (time to wait for data) in Milliseconds
     * @param socketTimeOut
     */
    public void SetSocketTimeout(int socketTimeOut){
        this.socketTimeOut = socketTimeOut ;
    }
    /**
     * Set the Request method type
     * @param requestType
     */
    public void SetRequestType(HttpRequestType requestType){
        this.requestType = requestType;
    }
    /**
     * Set the timeout in milliseconds until a connection is established.
     * @param connectionTimeOut
     */
    public void SetConnectionTimeout(int connectionTimeOut){
        connectionTimeout = connectionTimeOut ;
    }
    /**
     * add a CallBack handler
     * @param onCompleted
     */
    public void addOnCompletedCallBack(OnCompletedCallBack onCompleted){
        this.onCompleted = onCompleted ;
    } public void addOnErrorCallBack(OnErrorCallBack onError){
        this.onError = onError ;
    }
    /**
     *
     * @param progress
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if(progressDialog != null) {
            super.onProgressUpdate(progress);
        }
    }
    /**
     * called when task start
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute() ;
    }
    /**
     *
     * @param params
     * @return
     */
    @Override
    protected String doInBackground(Object... params) {


        try {

            // The method name is appended as a path segment. A trailing slash on serviceURL gives
            // a double slash.
            String url = serviceURL + "/" + methodName;

            // set HTTPClient parameters
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);
            // The timeouts are applied here, at execute time, so the setters only take effect if
            // they are called before execute.
            httpClient.setParams(httpParameters);


            // Check if has post parameters.
            if(params.length > 0){
                if(params[0] != null) {
                    requestType = HttpRequestType.POST;
                    jsonStringer = getJsonStringFromObject(params);
                }
            }//if
            else if (methodParams != null && methodParams.size() > 0){

                // The constructor pairs also force POST. A GET is only sent when there are no
                // arguments and no pairs.
                requestType = HttpRequestType.POST;
                JSONObject jo = new JSONObject();

                // Even numbers of methodParams. first one  is param type
                for (int i = 0; i < methodParams.size(); i+=2) {
                    //
                    String keyName = methodParams.get(i).trim().split(" ")[1];
                    String keyType = methodParams.get(i).trim().split(" ")[0];
                    String keyValue = methodParams.get(i+1);
                    //
                    if(keyType.toLowerCase().equals("boolean")){
                        jo.put( keyName, Boolean.valueOf(keyValue));
                    }
                    else if(keyType.toLowerCase().equals("int")){
                        jo.put( keyName, Integer.valueOf(keyValue));
                    }
                    else if(keyType.toLowerCase().equals("string")){
                        jo.put( keyName, keyValue);
                    }
                    else if(keyType.toLowerCase().equals("double")){
                        jo.put( keyName, Double.valueOf(keyValue));
                    }
                }//for

                // finally, construct a  json string.
                jsonStringer =  getJsonStringFromObject(jo);
            }

            // by default method type is POST
            HttpResponse httpResponse ;
            if(requestType == HttpRequestType.POST)
            {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");


                StringEntity entity ;

                if (jsonStringer != null){
                     entity = new StringEntity(jsonStringer, "UTF-8");
                }
                else{
                     entity = new StringEntity("{}");
                }

                // With no JSON the empty "{}" entity is built but never attached, so the POST goes
                // out with no body.
                if (jsonStringer != null){
                    httpPost.setEntity(entity);
                }

                entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));

                httpResponse = httpClient.execute(httpPost);
            }
            else  {
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);

            }

            int responseCode = httpResponse.getStatusLine().getStatusCode();

            // Only exactly 200 counts as success. Other 2xx codes, such as 204, are treated as
            // failure.
            isCommunicationSucceed = (responseCode == 200);

            // If code == 200 there is a resbonse form server side
            // Buffered, chunked or unknown-length bodies report the length read, not -1.
            HttpEntity httpEntity = new BufferedHttpEntity(httpResponse.getEntity());
            int len = (int) httpEntity.getContentLength();

            String sJson  = "";
            //
            if(responseCode == 200 ){
                if (len > 0){
                    //
                    char[] buffer = new char[len];
                    InputStream in = httpEntity.getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    int read = 0;
                    while (read < len) {
                        int readBytes = inputStreamReader.read(buffer, read, len - read);
                        if (readBytes == -1) {
                            break;
                        }
                        read += readBytes;
                    }
                    in.close();
                    // The stream is closed only on this path.
                    return  new String(buffer).toString().trim();
                }//if
                else{
                    Log.e(this.getClass().getName(),"Empty Result in WebService: "+  serviceURL + "/" + methodName);
                }//else
            }//if http connection successfully completed
            else
            {
                Log.e(this.getClass().getName(),"Connection or Server Error in WebService: "+  serviceURL + "/" + methodName + ". Result Code:"+ responseCode);
            }//elese
            // Reached on a non-200 code or an empty body. It returns "" rather than null, so the
            // error callback is not triggered.
            return  sJson ;
        }//try
        catch (Exception e) {
            Log.e("WebService", "Exception in WebService: "+  serviceURL + "/" + methodName);


            if(e != null && e.getMessage() != null )
                Log.e("WebService",  e.getMessage());
            //

            exception = e ;

            // Exception Result
            return null ;
         }
    }
    /**
     *
     * @param objs
     * @return
     */
    private String getJsonStringFromObject(Object... objs ){
        // Convert Java Object to JSON string.
        Gson gs = new Gson();

        // in this case we have constructed a jsonStringer.
        if(objs.length==1 && objs[0] instanceof JSONStringer){
            return ((JSONStringer)objs[0]).toString();
        }//if
        else if(objs.length==1 && objs[0] instanceof JSONObject){
            return ((JSONObject)objs[0]).toString();
        }
         else if(objs.length==1 ){
             return gs.toJson(objs[0]).toString();
        }//if
         // if the json contains more than one object
         else{
            for (int i = 0 ; i < objs.length ; i++){

                if(objs[i].getClass().equals(String.class)){
                    try {
                        // Because this assignment replaces objs[i] with an encoded String, the
                        // field loop below then runs on a String, which has no public String
                        // fields.
                        objs[i] = Base64.encodeToString(EncodingUtils.getString(String.valueOf(objs[i]).getBytes(), "utf-8").getBytes(), Base64.DEFAULT);
                    }
                    catch (Exception ex){
                        Log.e(this.getClass().getName(),"Exception in WebService: Convert to base64 exception.");
                        Log.e(this.getClass().getName(),ex.getMessage());
                    }
                }

                // Only public fields are seen. A null field stays null.
                for (Field field :objs[i].getClass().getFields()) {
                    if (field.getType().equals(String.class)){
                        // encode to base64 string.
                        try {
                            if (field.get(objs[i]) == null)
                                continue;
                            //
                            String sNewValue = Base64.encodeToString(String.valueOf(field.get(objs[i])).getBytes(), Base64.DEFAULT);
                            //
                            field.set(objs[i],sNewValue);
                        }
                        catch (Exception ex){
                            Log.e(this.getClass().getName(),"Exception in WebService: Convert to base64 exception.");
                            Log.e(this.getClass().getName(),ex.getMessage());
                        }
                    }
                }//for field
            }//for

            return gs.toJson(objs).toString();
        }

    }
     /**
      * called when background service completed and result ready.
      * @param s : string of json
      */
    @Override
    protected void onPostExecute(String s) {

        //
        if(progressDialog != null)
            progressDialog.dismiss() ;


        if( onCompleted != null){
            // Convert Json String to Java Object through Gson library.


            Gson gson = new Gson();
            Object obj = null ;


            try {

                // fill object with string
                obj = gson.fromJson(s, outputType);
                // Check if we have error
                if (s != null) {
                    onCompleted.onCompletedCallBack(isCommunicationSucceed, obj);
                }//if
                else{
                    onCompleted.onCompletedCallBack(isCommunicationSucceed, obj);
                }//else
            }
            catch (Exception ex){

                if(ex.getMessage() != null )
                    Log.e(this.getClass().getName(),  ex.getMessage());

                Log.e(this.getClass().getName(), "Parsing json result from WebService(" +  serviceURL + "/" + methodName + ") was not successfull. Result string : "+ s);
                // a reply that does not parse ends the call as failed
                if (ex instanceof JsonParseException) {
                    exception = ex;
                    onCompleted.onCompletedCallBack(false, null);
                }
            }

        }//if


        // handle exception
         if(exception!= null && onError != null){
            onError.onError(exception);
        }

        return;
    }
}
