/*
 * Starts the AccidentSensor service on every broadcast it receives, without checking the intent's
 * action.
 */
package com.alvetix.iranmobileinsurance.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent accidentService = new Intent(context, AccidentSensor.class);
        context.startService(accidentService);
    }
}
