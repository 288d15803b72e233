package com.ixrono.webclient;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client SSLWebService uses. Certificates are checked against the JVM's default trust
 * store; setContext only keeps the application context.
 */
public class MyHttpClient extends DefaultHttpClient {
    static Context context = null;

    public MyHttpClient(HttpParams params) {
        super(params);
    }

    public static void setContext(Context ctx) {
        // Keeps only the application context, as the field is static. ctx must not be null.
        context = ctx.getApplicationContext();
    }
}
