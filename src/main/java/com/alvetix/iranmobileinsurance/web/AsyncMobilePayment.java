/*
 * An AsyncTask whose background step does no work and returns null.
 */
package com.alvetix.iranmobileinsurance.web;

import android.os.AsyncTask;

public class AsyncMobilePayment extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
