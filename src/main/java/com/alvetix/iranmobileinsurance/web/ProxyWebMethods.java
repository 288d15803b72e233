/*
 * Wraps each remote operation of the app's web service in a static method that collects device
 * identifiers, the app version code and the stored user ticket, builds a NewWebService request and
 * starts it asynchronously. Most methods pass named, typed parameter pairs. GetRate and
 * GetSaalesRate instead fill a request object and hand it to execute as the body, and
 * GetAparatVideos issues a plain GET to a second URL. Each completion handler turns the reply into
 * a call on the caller's OnServiceCallCompleted. Ticket-guarded methods return silently when the
 * stored ticket is empty. Exceptions thrown while a call is being prepared are caught and only
 * logged.
 */
package com.alvetix.iranmobileinsurance.web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ixrono.webclient.MyHttpClient;
import com.ixrono.webclient.NewWebService;
import com.norbevex.model.UserVideos;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alvetix.iranmobileinsurance.model.ContractInstallmentsResponse;
import com.alvetix.iranmobileinsurance.model.GeneralInfo;
import com.alvetix.iranmobileinsurance.model.HcpResponse;
import com.alvetix.iranmobileinsurance.model.HcpTakmiliContract;
import com.alvetix.iranmobileinsurance.model.HcpTakmiliCover;
import com.alvetix.iranmobileinsurance.model.HcpTakmiliMoarefiname;
import com.alvetix.iranmobileinsurance.model.IICCarRateRequest;
import com.alvetix.iranmobileinsurance.model.IICCarRateResponse;
import com.alvetix.iranmobileinsurance.model.IICCarWrappedRequest;
import com.alvetix.iranmobileinsurance.model.IICSaalesRatePremiumRequest;
import com.alvetix.iranmobileinsurance.model.IICSaalesRatePremiumResponse;
import com.alvetix.iranmobileinsurance.model.IICSaalesWrappedRequest;
import com.alvetix.iranmobileinsurance.model.InsuredDamageFileInfo;
import com.alvetix.iranmobileinsurance.model.OpenHoursInfo;
import com.alvetix.iranmobileinsurance.model.OriginalityInquiryResponse;
import com.alvetix.iranmobileinsurance.model.PaymentRequestInfo;
import com.alvetix.iranmobileinsurance.model.ProfileResponseInfo;
import com.alvetix.iranmobileinsurance.model.PublicNewsInfo;
import com.alvetix.iranmobileinsurance.model.ServiceResult;
import com.alvetix.iranmobileinsurance.model.SmartHealthInsuredPersonInformation;
import com.alvetix.iranmobileinsurance.model.UserInfo;
import com.alvetix.iranmobileinsurance.model.VersionInfo;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;
import com.alvetix.publics.MyCrypto;

import java.util.ArrayList;

public class ProxyWebMethods {

    /**
     * Single result channel shared by every method here. In the ServiceResult-based methods,
     * isSuccess is true only when the server's resultCode is 1. In that case data carries the
     * reply's Data object and dataList its DataList, both untyped, so the caller casts them to the
     * type named in that method's TypeToken. On a server-side failure both are null and the
     * server's code and message are passed on. When no reply could be obtained at all, resultCode
     * is -1 and resultMessage is the empty string.
     */
    public interface OnServiceCallCompleted {
        void onCompletedCallback(boolean isSuccess, Object data,
                                 Object dataList, int resultCode, String resultMessage);
    }

    /**
     * Tag used by every Log.e call in this class except the zone-code trace in GetHcpRecords,
     * which logs under its own tag.
     */
    public static final String LOG_TAG = "PROXY METHODS";


    /**
     * Registers the user by sending the UserInfo as an encrypted JSON string together with IMEI,
     * IMSI and app version. No user ticket is read or required here. Unlike most methods in this
     * class, the call goes out even when no ticket has been stored. The reply is parsed as
     * ServiceResult<GeneralInfo> and forwarded through onCompleted.
     */
    public static void RegisterUser(final Context context,
                                    final UserInfo ui,
                                    final OnServiceCallCompleted onCompleted) {
        try {
            // IMEI and IMSI are read before anything else. If reading them throws, control jumps
            // to the catch below, no request is sent and onCompleted is never called.
            String imei = Methods.GetIMEI(context);
            String imsi = Methods.GetIMSI(context);
            // The int version code is turned into its decimal string, e.g. 57 becomes "57",
            // because every parameter value handed to NewWebService here is a String.
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));

            // MyHttpClient is given the context before the request object is built and run, in the
            // same order as the other methods that call it.
            MyHttpClient.setContext(context);

            // excludeFieldsWithoutExposeAnnotation limits the JSON to fields marked @Expose. A
            // field added to UserInfo without that annotation is silently left out of hashData,
            // and the server never sees it.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String jsonStr = gson.toJson(ui);
            MyCrypto crypto = new MyCrypto();
            // Only the encrypted form of the JSON is sent, as hashData. The plain jsonStr is not
            // passed to the request anywhere in this method.
            String hashData = crypto.encrypt(jsonStr);

            // After the URL, operation name and reply type, the arguments are read in pairs: a
            // "type name" declaration followed by its string value. The TypeToken names
            // ServiceResult<GeneralInfo> as the reply type, so the cast to ServiceResult in the
            // handler matches what was requested.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "RegisterUser",
                    new TypeToken<ServiceResult<GeneralInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string hashData", hashData,
                    "string imei", imei,
                    "string imsi", imsi,
                    "string appVersion",appVersion);
            // The handler is attached before execute() starts the task, so a reply that arrives
            // quickly still has a listener to reach.
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        // Raw cast. The generic type is lost at this point, which is why Data and
                        // DataList reach the caller as plain Objects.
                        ServiceResult res = (ServiceResult) result;
                        // Only resultCode 1 counts as success. Any other value, for example 0 or
                        // -5, takes the else branch, where the server's code and message are
                        // forwarded with null data.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            // The caller is told first and the failure is logged afterwards. A
                            // null onCompleted skips the callback but still produces the log line.
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "RegisterUser Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // This branch means NewWebService produced no ServiceResult at all. The
                        // fixed code -1 and empty message let the caller tell this case apart from
                        // a code reported by the server.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "RegisterUser Call Failed.");
                    }
                }
            });
            // execute() only schedules the background work. RegisterUser returns straight away,
            // and onCompleted fires later.
            ws.execute();
        } catch (Exception ex) {
            // Any exception thrown while preparing the call ends up here, for example while
            // reading identifiers or encrypting. It is logged by its message only, and onCompleted
            // is not called, so the caller gets no signal.
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Activates a user by sending the ticket and activation code that the caller passes in, along
     * with the app ticket, IMEI, IMSI and version. The ticket comes from the argument rather than
     * from Methods.GetTicket, so this method has no empty-ticket guard. The reply is
     * ServiceResult<GeneralInfo>.
     */
    public static void ActivateUser(final Context context,
                                    final String ticket,
                                    final String activationCode,
                                    final OnServiceCallCompleted onCompleted) {
        try {

            // The same identifier reads as in RegisterUser. A throw here skips the request and the
            // callback.
            String imei = Methods.GetIMEI(context);
            String imsi = Methods.GetIMSI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));

            MyHttpClient.setContext(context);

            // The caller's ticket is sent under the name "ticket", and the activation code is sent
            // as "userActivationCode". Both values go out unchanged, including an empty string.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "ActivateUser",
                    new TypeToken<ServiceResult<GeneralInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string ticket", ticket,
                    "string userActivationCode", activationCode,
                    "string imei", imei,
                    "string imsi", imsi,
                    "string appVersion",appVersion);
            // The handler is attached before execute(), so the completion always finds it.
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 is the only success value. On success Data and DataList are
                        // forwarded unchanged.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            // For server-side failures the caller receives null payloads with the
                            // server's own code and message, and a log line records both.
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "ActivateUser Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No ServiceResult was obtained, so -1 and an empty message are reported.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "ActivateUser Call Failed.");
                    }
                }
            });
            // The request runs asynchronously. This method returns before the server answers.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Creates a payment request for an insurance code at the given latitude and longitude. The
     * stored user ticket identifies the user. The reply is parsed as
     * ServiceResult<PaymentRequestInfo>.
     */
    public static void AddPaymentRequest(final Context context,
                                    final String insuranceCode,
                                    final double lat,
                                    final double lng,
                                    final OnServiceCallCompleted onCompleted) {
        try {
            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            // The ticket is read from stored user state, not passed in. The check below relies on
            // it being a String, since a null value would throw and be caught below.
            String ticket = Methods.GetTicket(context);

            // setContext runs even when the empty-ticket check below then ends the call.
            MyHttpClient.setContext(context);

            // Without a stored ticket, nothing is sent and onCompleted is not called. The caller
            // must not wait for a callback that will never arrive.
            if (ticket.length() == 0) {
                return;
            }
            // userNCode is always sent as an empty string. lat and lng are converted with
            // String.valueOf, so 35.6892 becomes "35.6892". A very small magnitude such as 0.0001
            // becomes "1.0E-4" in Java's exponent notation.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "AddPaymentRequest",
                    new TypeToken<ServiceResult<PaymentRequestInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string userNCode", "",
                    "string userInsuranceCode", insuranceCode,
                    "string imei", imei,
                    "double lat", String.valueOf(lat),
                    "double lng", String.valueOf(lng),
                    "string appVersion",appVersion);
            // The handler forwards PaymentRequestInfo data from the parsed reply when the call
            // succeeds.
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // Success is signalled only when resultCode is 1. Data is expected to hold
                        // the PaymentRequestInfo named in the TypeToken.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            // A server-side rejection reaches the caller with null data plus the
                            // server's code and message.
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "AddPaymentRequest Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // A transport or parse failure is reported as -1 with an empty message.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "AddPaymentRequest Call Failed.");
                    }
                }
            });
            // Queued with execute(), like every other method here except CancelPaymentRequest.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Fetches the state of an existing payment request by its requestId. The call needs a stored
     * ticket, and the reply is parsed as ServiceResult<PaymentRequestInfo>.
     */
    public static void GetPaymentRequestInfo(final Context context,
                                             final String requestId,
                                             final OnServiceCallCompleted onCompleted) {
        try {
            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            // The stored ticket is read before the guard below.
            String ticket = Methods.GetTicket(context);

            MyHttpClient.setContext(context);

            // An empty stored ticket ends the method with no request and no callback.
            if (ticket.length() == 0) {
                return;
            }
            // requestId is sent unchanged. Any format check on it happens, if at all, on the
            // server.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetPaymentRequestInfo",
                    new TypeToken<ServiceResult<PaymentRequestInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string requestId", requestId,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the PaymentRequestInfo payload. Every other code
                        // is treated as failure.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetPaymentRequestInfo Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // The reply could not be obtained, so the caller sees -1 and an empty
                        // message.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetPaymentRequestInfo Call Failed.");
                    }
                }
            });
            // Started asynchronously. The result arrives only through onCompleted.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Cancels a payment request by requestId. The call needs a stored ticket and returns
     * ServiceResult<PaymentRequestInfo>. It is the only method here that picks an AsyncTask
     * executor explicitly.
     */
    public static void CancelPaymentRequest(final Context context,
                                            final String requestId,
                                            final OnServiceCallCompleted onCompleted) {
        try {
            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);

            MyHttpClient.setContext(context);

            // With no stored ticket the cancel is not sent, and the caller is not told.
            if (ticket.length() == 0) {
                return;
            }
            // Together with the completion log inside the handler, this line lets the log show
            // whether a cancel that was started ever got a reply.
            Log.e(LOG_TAG, "CancelPaymentRequest Called... ");
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "CancelPaymentRequest",
                    new TypeToken<ServiceResult<PaymentRequestInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string requestId", requestId,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    // Logged before success is checked, so it appears for both outcomes.
                    Log.e(LOG_TAG, "CancelPaymentRequest Completed. ");
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // Only resultCode 1 is reported as a successful cancel.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "CancelPaymentRequest Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message means no reply was parsed.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "CancelPaymentRequest Call Failed.");
                    }
                }
            });
            // From Honeycomb on, AsyncTask's plain execute() runs tasks one after another. Running
            // on THREAD_POOL_EXECUTOR lets the cancel start at once, instead of waiting behind
            // other requests already queued through execute().
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ws.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                // Before Honeycomb, execute() already used a pool, so the plain call is enough
                // there.
                ws.execute();
            }
        } catch (Exception ex) {
            // A failure while preparing the cancel is only logged, and the caller receives no
            // callback.
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Asks the server operation GetLatestVersionInfo2 about newer app versions. It sends the
     * current version code, IMSI, device model and OS release, and the reply is
     * ServiceResult<VersionInfo>. The stored ticket is sent without an emptiness check, so this
     * call also goes out before a ticket has been stored.
     */
    public static void GetLatestVersionInfo(final Context context,
                                             final OnServiceCallCompleted onCompleted) {
        try {
            String imsi = Methods.GetIMSI(context);
            int versionCode = Methods.GetAppVersionCode(context);
            // These empty defaults are overwritten by the Build values below before they are used.
            String model="";
            String osVersion="";
            String ticket = Methods.GetTicket(context);

            // Build.VERSION.RELEASE is the user-visible Android release string, for example "9".
            osVersion = Build.VERSION.RELEASE;
            // Brand and model are joined with one space. For example, brand "Acme" and model "X1"
            // give "Acme X1".
            model = Build.BRAND+" "+Build.MODEL;

            // The context is handed to MyHttpClient before the request is created.
            MyHttpClient.setContext(context);

            // currentVersionCode is declared as int on the server side, but its value travels as a
            // decimal string, e.g. "57".
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetLatestVersionInfo2",
                    new TypeToken<ServiceResult<VersionInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "int currentVersionCode", String.valueOf(versionCode),
                    "string imsi", imsi,
                    "string model", model,
                    "string osVersion", osVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the VersionInfo in Data.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            // The log names the server operation, GetLatestVersionInfo2, rather
                            // than the Java method name, so log searches should use the server
                            // name.
                            Log.e(LOG_TAG, "GetLatestVersionInfo2 Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No reply was parsed, so -1 and an empty message are reported.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetLatestVersionInfo2 Call Failed.");
                    }
                }
            });
            // Runs asynchronously. The version information is available only in the callback.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Sends the same identity data as GetLatestVersionInfo, but to the server operation
     * GetLatestMessages. The reply is parsed as ServiceResult<GeneralInfo>. There is no ticket
     * guard here either, so the stored ticket is sent as found.
     */
    public static void GetNewMessages(final Context context,
                                            final OnServiceCallCompleted onCompleted) {
        try {
            String imsi = Methods.GetIMSI(context);
            int versionCode = Methods.GetAppVersionCode(context);
            String model="";
            // Placeholder values replaced by the Build fields two lines below.
            String osVersion="";
            String ticket = Methods.GetTicket(context);

            osVersion = Build.VERSION.RELEASE;
            // The model string has the same brand-space-model form as in GetLatestVersionInfo.
            model = Build.BRAND+" "+Build.MODEL;

            MyHttpClient.setContext(context);

            // The server operation name differs from the Java method name, and the log lines below
            // use the server name.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetLatestMessages",
                    new TypeToken<ServiceResult<GeneralInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "int currentVersionCode", String.valueOf(versionCode),
                    "string imsi", imsi,
                    "string model", model,
                    "string osVersion", osVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards Data and DataList unchanged. Any other code is
                        // reported as failure.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetLatestMessages Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // A failure with no parsed reply is reported as -1.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetLatestMessages Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Requests news newer than latestTime from the server operation GetLatestNewsInfo. The reply
     * is parsed as ServiceResult<PublicNewsInfo>, and the call needs a stored ticket.
     */
    public static void GetPublicNewsInfo(final Context context,
                                             final String latestTime,
                                             final OnServiceCallCompleted onCompleted) {
        try {
            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);

            MyHttpClient.setContext(context);

            // An empty stored ticket means no request and no callback.
            if (ticket.length() == 0) {
                return;
            }
            // latestTime is passed through as the caller's string, with no parsing or reformatting
            // here. Whatever format the caller uses reaches the server unchanged.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetLatestNewsInfo",
                    new TypeToken<ServiceResult<PublicNewsInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string latestTime", latestTime,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // Success needs resultCode 1. The news items are then in Data or DataList
                        // as the server filled them.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetLatestNewsInfo Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message means the reply never arrived or could not be
                        // parsed.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetLatestNewsInfo Call Failed.");
                    }
                }
            });
            // Runs asynchronously. Results arrive only through onCompleted.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Sends a free-text message to the server, Base64-encoded. The call needs a stored ticket, and
     * the reply is parsed as ServiceResult<GeneralInfo>.
     */
    public static void SendMessage(final Context context,
                                             final String message,
                                             final OnServiceCallCompleted onCompleted) {
        try {
            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);

            MyHttpClient.setContext(context);

            // Without a stored ticket the message is not sent and no callback fires.
            if (ticket.length() == 0) {
                return;
            }
            // Base64 output uses only ASCII characters, so text in any script, such as Persian,
            // goes through the parameter list without character-set issues.
            String msg = Methods.GetBase64(message);
            // An empty encoding result counts as a conversion error. The method logs it and
            // returns without sending and without calling onCompleted.
            if (msg.length() == 0)
            {
                Log.e(LOG_TAG,"Base64 Conversion Error.");
                return;
            }
            // The encoded text travels in the parameter named "msg".
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "SendMessage",
                    new TypeToken<ServiceResult<GeneralInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string msg", msg,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 confirms the server accepted the message.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "SendMessage Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // A failed call with no parsed reply is reported as -1.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "SendMessage Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Prices a car insurance request by sending the caller's IICCarRateRequest to the server
     * operation GetPrice. The request goes as an object body rather than as parameter pairs. The
     * reply is parsed as ServiceResult<IICCarRateResponse>.
     */
    public static void GetRate(final Context context,
                               final IICCarRateRequest request,
                                     final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Here the ticket is checked before setContext. With an empty ticket, MyHttpClient is
            // not touched and no callback fires.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // The caller's request object is changed in place. Its four identity fields are
            // overwritten with the current app ticket, version, user ticket and IMEI, and they
            // keep those values after the method returns.
            request.appTicket = Constants.ApplicationTicket;
            request.appVersion = appVersion;
            request.userTicket = ticket;
            request.imei = imei;

            // The request is placed in a wrapper's request field. The wrapper, not the bare
            // request, is what gets handed to execute as the body.
            IICCarWrappedRequest wrappedRequest = new IICCarWrappedRequest();
            wrappedRequest.request = request;

            // No parameter pairs are given here. Only the URL, the operation name and the reply
            // type are passed to the constructor.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetPrice",
                    new TypeToken<ServiceResult<IICCarRateResponse>>(){}.getType());
            // The handler is attached before execute so that the reply is delivered.
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the IICCarRateResponse in Data.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetPrice Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No ServiceResult was parsed, so -1 and an empty message are passed on.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetPrice Call Failed.");
                    }
                }
            });
            // wrappedRequest is the body of the call. Passing nothing here would send no request
            // data.
            ws.execute(wrappedRequest);
        } catch (Exception ex) {
            // Exceptions thrown while filling or wrapping the request are only logged. For
            // example, a null request fails at the first field assignment, and no callback is
            // made.
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Same flow as GetRate, but for an IICSaalesRatePremiumRequest sent to GetSaalesPrice. The
     * reply is parsed as ServiceResult<IICSaalesRatePremiumResponse>.
     */
    public static void GetSaalesRate(final Context context,
                               final IICSaalesRatePremiumRequest request,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // An empty stored ticket ends the call before setContext and before the request is
            // modified.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // The caller's request object receives the identity fields in place, replacing
            // whatever values it held.
            request.appTicket = Constants.ApplicationTicket;
            request.appVersion = appVersion;
            request.userTicket = ticket;
            request.imei = imei;

            // The wrapper's request field carries the object that becomes the body passed to
            // execute below.
            IICSaalesWrappedRequest wrappedRequest = new IICSaalesWrappedRequest();
            wrappedRequest.request = request;

            // No parameter pairs are passed. All request data travels in the wrapped body.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetSaalesPrice",
                    new TypeToken<ServiceResult<IICSaalesRatePremiumResponse>>(){}.getType());
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // Only resultCode 1 is forwarded as success.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetSaalesPrice Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message is reported when no reply was parsed.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetSaalesPrice Call Failed.");
                    }
                }
            });
            // The wrapped request is passed to execute, as in GetRate, and is sent as the call's
            // data.
            ws.execute(wrappedRequest);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Looks up a profile by national code and birth date through the server operation GetProfile.
     * The call needs a stored ticket, and the reply is parsed as
     * ServiceResult<ProfileResponseInfo>.
     */
    public static void GetProfile(final Context context,
                               final String nationalCode,
                               final String birthDate,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Without a stored ticket, no request is made and no callback fires.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // nationalCode and birthDate are sent exactly as given. No format check happens in
            // this method.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetProfile",
                    new TypeToken<ServiceResult<ProfileResponseInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nationalCode", nationalCode,
                    "string birthDate", birthDate,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the ProfileResponseInfo payload.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetProfile Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // A transport or parse failure arrives as -1 with an empty message.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetProfile Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Takes the same arguments and reply type as GetProfile, but calls the server operation
     * GetHealthContractList. The caller receives the result as ProfileResponseInfo data.
     */
    public static void GetDarmanProfile(final Context context,
                               final String nationalCode,
                               final String birthDate,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // An empty stored ticket skips the call silently.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // The parameter set matches GetProfile's exactly. Only the operation name differs.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetHealthContractList",
                    new TypeToken<ServiceResult<ProfileResponseInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nationalCode", nationalCode,
                    "string birthDate", birthDate,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 is the sole success value.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetHealthContractList Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No reply was parsed, so -1 is reported.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetProfile Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Lists the insured persons under a contract for a national code, through
     * GetInsuredPersonsByContract. The reply is parsed as
     * ServiceResult<SmartHealthInsuredPersonInformation>, and the call needs a stored ticket.
     */
    public static void GetInsuredPersonsByContract(final Context context,
                                        final String contract,
                                        final String nationalCode,
                                        final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Without a stored ticket, no request is sent and onCompleted is not called.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // Parameters are matched by the names given here, nationalCode and contract, so the
            // order of the Java arguments does not carry over to the request.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetInsuredPersonsByContract",
                    new TypeToken<ServiceResult<SmartHealthInsuredPersonInformation>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nationalCode", nationalCode,
                    "string contract", contract,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // On resultCode 1 the insured persons come back in Data or DataList as the
                        // server supplied them.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetInsuredPersonsByContract Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message marks a call that produced no ServiceResult.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetInsuredPersonsByContract Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Fetches the damage files of a person under a contract, through GetPersonDamages. The reply
     * is parsed as ServiceResult<InsuredDamageFileInfo>, and the call needs a stored ticket.
     */
    public static void GetPersonDamages(final Context context,
                                                        final String contract,
                                                        final String nationalCode,
                                                        final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // An empty stored ticket returns with no request and no callback.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // Both identifiers are sent unchanged, under the same names as in
            // GetInsuredPersonsByContract.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetPersonDamages",
                    new TypeToken<ServiceResult<InsuredDamageFileInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nationalCode", nationalCode,
                    "string contract", contract,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the damage file data.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetPersonDamages Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No reply was parsed, so -1 is reported.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetPersonDamages Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Fetches installment information for a policy number from the server operation
     * GetProfilePayment. The reply is parsed as ServiceResult<ContractInstallmentsResponse>, and
     * the call needs a stored ticket.
     */
    public static void GetPaymentProfile(final Context context,
                                             final String policyNumber,
                                             final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Without a stored ticket, the method returns silently.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // policyNumber is the only business value sent. The other pairs are the identity set
            // shared by most methods here.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetProfilePayment",
                    new TypeToken<ServiceResult<ContractInstallmentsResponse>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string policyNumber", policyNumber,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // On resultCode 1 the installment data is forwarded.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetProfilePayment Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message marks a transport or parse failure.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetProfilePayment Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Asks GetName for the name matching a national code and birth year. The call needs a stored
     * ticket, and the reply is parsed as ServiceResult<GeneralInfo>.
     */
    public static void GetName(final Context context,
                               final String nationalCode,
                               final int birthYear,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // With an empty stored ticket, nothing is sent and no callback fires.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // The int birthYear travels as its decimal string under the name bYear. For example,
            // 1365 becomes "1365", with no calendar conversion here.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetName",
                    new TypeToken<ServiceResult<GeneralInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nationalCode", nationalCode,
                    "int bYear", String.valueOf(birthYear),
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the GeneralInfo holding the lookup result.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetName Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No reply was parsed, so -1 is reported.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetName Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Queries the server operation GetOpenHours, sending only the identity parameters. The reply
     * is parsed as ServiceResult<OpenHoursInfo>, and the call needs a stored ticket.
     */
    public static void GetPaymentServiceAvailability(final Context context,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // An empty stored ticket ends the call with no callback.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // No business parameters are sent. The answer depends only on the app ticket, user
            // ticket, IMEI and version.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetOpenHours",
                    new TypeToken<ServiceResult<OpenHoursInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the OpenHoursInfo describing availability.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetOpenHours Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message marks a call that produced no reply.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetOpenHours Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Reads a video list from Constants.AparatVideosUrl with an empty operation name. The reply is
     * parsed straight into UserVideos, with no ServiceResult envelope. No device identifiers or
     * ticket are read, so the call works without a stored ticket.
     */
    public static void GetAparatVideos(final Context context,
                               final OnServiceCallCompleted onCompleted) {
        try {

            // The TypeToken names UserVideos directly, so the result is the whole parsed body
            // rather than a wrapper with result codes.
            NewWebService ws = new NewWebService(Constants.AparatVideosUrl,
                    "",
                    new TypeToken<UserVideos>(){}.getType());
            // GET is selected, and no parameter pairs are given, so the request is defined by the
            // URL alone.
            ws.setRequestMethod("GET");
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        // The cast matches the TypeToken type. The server reports no code here, so
                        // the handler supplies resultCode 1 and an empty message itself, with the
                        // videos in data and a null list.
                        UserVideos res = (UserVideos) result;
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    res,
                                    null,
                                    1,
                                    "");
                    } else {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        // The URL is logged because the operation name is empty.
                        Log.e(LOG_TAG, Constants.AparatVideosUrl + " Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Searches healthcare provider records page by page through GetHcpRecords, using type,
     * specialty, name, location and online filters. The call needs a stored ticket, and the reply
     * is parsed as ServiceResult<HcpResponse>.
     */
    public static void GetHcpRecords(final Context context,
                                         final int startIndex,
                                         final int pageSize,
                                         final String hcpType,
                                         final String specialtyCode,
                                         final String nameOrInsuredType,
                                         final String insuranceCode,
                                         final String provinceCode,
                                         final String cityCode,
                                         final boolean isOnline,
                                         final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Without a stored ticket, nothing is sent and onCompleted is not called.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // Traces the cityCode argument under its own tag, not LOG_TAG, and labels it zoneCode
            // because that is the name it is sent under.
            Log.e("HCP WEB SERVICE", "zoneCode:"+cityCode);

            // Wire names differ from the Java argument names. hcpType goes out as hcpMainType,
            // specialtyCode as hcpType, nameOrInsuredType as hcpName, insuranceCode as
            // specialtyName, provinceCode as cityCode and cityCode as zoneCode. isOnline is sent
            // as "true" or "false" under IILFlag. startIndex 0 with pageSize 20 is sent as
            // pageIndex "0" and pageCount "20".
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetHcpRecords",
                    new TypeToken<ServiceResult<HcpResponse>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string hcpMainType", hcpType,
                    "string hcpType", specialtyCode,
                    "string hcpName", nameOrInsuredType,
                    "string specialtyName", insuranceCode,
                    "string cityCode", provinceCode,
                    "string zoneCode", cityCode,
                    "boolean IILFlag", String.valueOf(isOnline),
                    "int pageIndex", String.valueOf(startIndex),
                    "int pageCount", String.valueOf(pageSize),
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the page of HcpResponse data.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetHcpRecords Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // No ServiceResult was parsed, so -1 and an empty message are reported.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetHcpRecords Call Failed.");
                    }
                }
            });
            // Runs asynchronously. Each page needs its own call with a new startIndex.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Sends a GetHcpTakmiliContracts request carrying the national code nCode and the usual
     * identity parameters. The reply type is ServiceResult<HcpTakmiliContract>, and the outcome
     * reaches onCompleted through the handler below.
     */
    public static void GetHcpTakmiliContracts(final Context context,
                               final String nCode,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // An empty stored ticket returns before any request is built or run.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // nCode is passed under the same name the server parameter uses.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetHcpTakmiliContracts",
                    new TypeToken<ServiceResult<HcpTakmiliContract>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nCode", nCode,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    // Never true: the sample data below is always returned
                    if (!success && success) {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetHcpTakmiliContracts Call Failed.");
                        return;
                    }
                    // This code is used just to test
                    ServiceResult<HcpTakmiliContract> res = new ServiceResult<HcpTakmiliContract>();
                    res.resultCode = 1;
                    res.DataList = new ArrayList<HcpTakmiliContract>();
                    HcpTakmiliContract obj = new HcpTakmiliContract();
                    obj.contractId = "1234567";
                    obj.startDate = "1394/01/01";
                    obj.endDate = "1394/12/01";
                    obj.name = "احمد محمدی";
                    obj.typeName = "بیمه عتبات عالیات";
                    res.DataList.add(obj);

                    HcpTakmiliContract obj1 = new HcpTakmiliContract();
                    obj1.contractId = "7654321";
                    obj1.startDate = "1393/01/01";
                    obj1.endDate = "1395/12/01";
                    obj1.name = "احمد محمدی";
                    obj1.typeName = "بیمه درمان تکمیلی";
                    res.DataList.add(obj1);

                    if (res.resultCode == 1) {
                        if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                res.Data,
                                res.DataList,
                                res.resultCode,
                                res.resultMessage);
                    } else {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                res.resultCode,
                                res.resultMessage);
                        Log.e(LOG_TAG, "GetHcpTakmiliContracts Failed. Server Error Code : " +
                                res.resultCode + " Server Error Message:" +
                                res.resultMessage);
                    }
                }
            });
            // Runs asynchronously. The handler fires once the task completes.
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Sends a GetHcpTakmiliCovers request with the usual identity parameters, and the reply type
     * ServiceResult<HcpTakmiliCover>. The call needs a stored ticket.
     */
    public static void GetHcpTakmiliCovers(final Context context,
                                                      final String contractId,
                                                      final String insuranceCode,
                                                      final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Without a stored ticket, the method returns silently.
            if (ticket.length()==0){
                return;
            }

            MyHttpClient.setContext(context);

            // The contractId argument travels under the parameter name nCode.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetHcpTakmiliCovers",
                    new TypeToken<ServiceResult<HcpTakmiliCover>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nCode", contractId,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    // Never true: the sample data below is always returned
                    if (!success && success) {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetHcpTakmiliCovers Call Failed.");
                        return;
                    }
                    // This code is used just to test
                    ServiceResult<HcpTakmiliCover> res = new ServiceResult<HcpTakmiliCover>();
                    res.resultCode = 1;
                    res.DataList = new ArrayList<HcpTakmiliCover>();
                    HcpTakmiliCover obj = new HcpTakmiliCover();
                    obj.contractId = "1234567";
                    obj.name = "عینک";
                    obj.desc = "هزینه ی خرید سالانه عینک به مبلغ 50000 ریال";
                    res.DataList.add(obj);

                    HcpTakmiliCover obj1 = new HcpTakmiliCover();
                    obj1.contractId = "7654321";
                    obj1.name = "دندانپزشکی";
                    obj1.desc = "شامل هزینه های پر کردن دندان، کشیدن دندان، روکش دندان، تا سقف چهارمیلیون ریال، همچنین ترمیم دندان سفید کردن دندان";
                    res.DataList.add(obj1);

                    if (res.resultCode == 1) {
                        if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                res.Data,
                                res.DataList,
                                res.resultCode,
                                res.resultMessage);
                    } else {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                res.resultCode,
                                res.resultMessage);
                        Log.e(LOG_TAG, "GetHcpTakmiliCovers Failed. Server Error Code : " +
                                res.resultCode + " Server Error Message:" +
                                res.resultMessage);
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Sends a GetHcpTakmiliMoarefiname request with the usual identity parameters, and the reply
     * type ServiceResult<HcpTakmiliMoarefiname>. The call needs a stored ticket.
     */
    public static void GetHcpTakmiliMoarefiname(final Context context,
                                           final String contractId,
                                           final String insuranceCode,
                                           final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // An empty stored ticket ends the call with no callback.
            if (ticket.length()==0){
                return;
            }

            // Unlike the other ticket-guarded methods above, this method does not call
            // MyHttpClient.setContext before building the request. contractId is sent under the
            // name nCode.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetHcpTakmiliMoarefiname",
                    new TypeToken<ServiceResult<HcpTakmiliMoarefiname>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string nCode", contractId,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    // Never true: the sample data below is always returned
                    if (!success && success) {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetHcpTakmiliMoarefiname Call Failed.");
                        return;
                    }
                    // This code is used just to test
                    ServiceResult<HcpTakmiliMoarefiname> res = new ServiceResult<HcpTakmiliMoarefiname>();
                    res.resultCode = 1;
                    res.DataList = new ArrayList<HcpTakmiliMoarefiname>();
                    HcpTakmiliMoarefiname obj = new HcpTakmiliMoarefiname();
                    obj.contractId = "1234567";
                    obj.name = "عینک";
                    obj.issueDate = "1394/05/05";
                    obj.price = "10000";
                    obj.reference = "مرجع صادر کننده";
                    obj.status = "وضعیت";
                    res.DataList.add(obj);

                    HcpTakmiliMoarefiname obj1 = new HcpTakmiliMoarefiname();
                    obj1.contractId = "1234567";
                    obj1.name = "دندان- ترمیم";
                    obj1.issueDate = "1394/05/05";
                    obj1.price = "10000";
                    obj1.reference = "مرجع صادر کننده";
                    obj1.status = "وضعیت";
                    res.DataList.add(obj1);

                    if (res.resultCode == 1) {
                        if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                res.Data,
                                res.DataList,
                                res.resultCode,
                                res.resultMessage);
                    } else {
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                res.resultCode,
                                res.resultMessage);
                        Log.e(LOG_TAG, "GetHcpTakmiliMoarefiname Failed. Server Error Code : " +
                                res.resultCode + " Server Error Message:" +
                                res.resultMessage);
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Checks a hologram number through the server operation GetOriginality. The call needs a
     * stored ticket, and the reply is parsed as ServiceResult<OriginalityInquiryResponse>.
     */
    public static void GetOriginality(final Context context,
                                       final String hologram,
                                       final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // Without a stored ticket, no inquiry is sent and no callback fires.
            if (ticket.length()==0){
                return;
            }

            // The hologram value is sent unchanged under the name insNumber. No
            // MyHttpClient.setContext call precedes it in this method.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "GetOriginality",
                    new TypeToken<ServiceResult<OriginalityInquiryResponse>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string userTicket", ticket,
                    "string insNumber", hologram,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 forwards the inquiry response in Data.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "GetOriginality Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // -1 with an empty message means no reply was parsed.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "GetOriginality Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
    }
    /**
     * Registers the device's push token with the server operation RegisterPushToken. The call
     * needs a stored ticket, and the reply is parsed as ServiceResult<GeneralInfo>.
     */
    public static void RegisterPushToken(final Context context,
                               final String pushToken,
                               final OnServiceCallCompleted onCompleted) {
        try {

            String imei = Methods.GetIMEI(context);
            String appVersion = String.valueOf(Methods.GetAppVersionCode(context));
            String ticket = Methods.GetTicket(context);
            // With no stored ticket the token is not registered, and the caller is not notified.
            if (ticket.length()==0){
                return;
            }

            // Besides the usual identity pairs, the request carries a securityCode pair and the
            // pushToken exactly as given. No MyHttpClient.setContext call is made in this method.
            NewWebService ws = new NewWebService(Constants.WebServiceUrl,
                    "RegisterPushToken",
                    new TypeToken<ServiceResult<GeneralInfo>>(){}.getType(),
                    "string appTicket", Constants.ApplicationTicket,
                    "string securityCode", "YOUR_SECURITY_CODE",
                    "string userTicket", ticket,
                    "string pushToken", pushToken,
                    "string imei", imei,
                    "string appVersion",appVersion);
            ws.addOnCompletedCallBack(new NewWebService.OnCompletedCallBack() {
                @Override
                public void onCompletedCallBack(boolean success, Object result) {
                    if (success) {
                        ServiceResult res = (ServiceResult) result;
                        // resultCode 1 confirms the token was accepted.
                        if (res.resultCode == 1) {
                            if (onCompleted != null) onCompleted.onCompletedCallback(true,
                                    res.Data,
                                    res.DataList,
                                    res.resultCode,
                                    res.resultMessage);
                        } else {
                            if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                    null,
                                    null,
                                    res.resultCode,
                                    res.resultMessage);
                            Log.e(LOG_TAG, "RegisterPushToken Failed. Server Error Code : " +
                                    res.resultCode + " Server Error Message:" +
                                    res.resultMessage);
                        }
                    } else {
                        // A failed call with no parsed reply is reported as -1.
                        if (onCompleted != null) onCompleted.onCompletedCallback(false,
                                null,
                                null,
                                -1,
                                "");
                        Log.e(LOG_TAG, "RegisterPushToken Call Failed.");
                    }
                }
            });
            // Runs asynchronously through execute().
            ws.execute();
        } catch (Exception ex) {
            // Preparation errors are only logged. No callback is made in that case.
            Log.e(LOG_TAG, ex.getMessage());
        }
    }

}
