package com.alvetix.iranmobileinsurance.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alvetix.iranmobileinsurance.MobilePaymentRequestActivity;
import com.alvetix.publics.Constants;

import org.json.JSONObject;

/**
 * The bridge the map pages (assets/map_htm) reach as "JSInterface": they read the tile server
 * address from it and report a location found on the page through it.
 */
public class JavaScriptInterface {
    MobilePaymentRequestActivity.onLocationReportInterface onLocationFoundListener = null;

    /**
     * The context is not kept.
     */
    public JavaScriptInterface(Context context) {
    }

    public void addOnlocationFoundListener(MobilePaymentRequestActivity.onLocationReportInterface listener) {
        onLocationFoundListener = listener;
    }

    // Base URL of the map tiles; the page appends z/x/y.png.
    @JavascriptInterface
    public String getMapTMSUrl() {
        // Only the first entry of MapTMSUrl is served to the page.
        return Constants.MapTMSUrl[0];
    }

    // Called by the page with the device position, or the point the user tapped.
    @JavascriptInterface
    public void onLocationFound(double lat, double lng) {
        // WebView calls this on its own bridge thread, not the UI thread, and the listener runs
        // there too.
        if (onLocationFoundListener != null)
            onLocationFoundListener.onLocationFound(lat, lng);
    }

    /**
     * Runs function(args...) in the page; strings are passed quoted, other values as their text.
     */
    public static void callJavaScript(WebView view, String function, Object... args) {
        StringBuilder script = new StringBuilder("javascript:" + function + "(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                script.append(",");
            // Example: callJavaScript(v, "setPos", 35.7, "a'b") loads
            // javascript:setPos(35.7,"a'b").
            script.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        view.loadUrl(script.append(")").toString());
    }
}
