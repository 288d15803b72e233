/*
 * Runs as an Android service that watches the first accelerometer and opens SplashActivity with
 * the "ACCIDENT" extra when the total acceleration, in g, passes both the value from
 * Methods.GetSensibility and 1.5. onCreate registers the sensor listener, takes a partial wake
 * lock and registers a screen-off receiver, and onDestroy releases all three. On each screen-off
 * broadcast the receiver calls refreshListener, which unregisters the listener and registers it
 * again. The sensor manager sits in a static field that each instance overwrites in onCreate.
 */
package com.alvetix.iranmobileinsurance.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.alvetix.iranmobileinsurance.SplashActivity;
import com.alvetix.publics.Methods;

import java.util.List;

public class AccidentSensor extends Service implements SensorEventListener {
    List<Sensor> mySensors;
    private static SensorManager mySensorManager;
    private PowerManager.WakeLock mWakeLock;
    Context context;

    @Override
    public void onCreate() {
        Log.e("IIC", "Create Accident sensor..");
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only the first listed accelerometer is used; when the list is empty nothing is
        // registered and onSensorChanged never runs.
        mySensors = mySensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (mySensors.size() > 0) {
            mySensorManager.registerListener(this, mySensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }

        context = getApplicationContext();
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor events keep
        // arriving; onDestroy must release it.
        mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wakelock Acquired.");
        mWakeLock.acquire();
        mReceiver = new ScreenReceiver();
        // mReceiver is declared below but assigned here, and onDestroy unregisters it, so onCreate
        // must have run first.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        super.onCreate();
    }

    BroadcastReceiver mReceiver;

    /**
     * Re-registers the listener when the screen turns off.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                refreshListener();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mWakeLock.release();
        unregisterReceiver(mReceiver);
        mySensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Accelerometer values 0 to 2 are the x, y and z axes in m/s².
        float x_acceleration = event.values[0];
        float y_acceleration = event.values[1];
        float z_acceleration = event.values[2];

        // acceleration magnitude in g, using 9.8 m/s^2 as one g
        double Gforce = Math.sqrt(((x_acceleration / 9.8F) * (x_acceleration / 9.8F)) +
                ((y_acceleration / 9.8F) * (y_acceleration / 9.8F)) +
                ((z_acceleration / 9.8F) * (z_acceleration / 9.8F)));

        // At rest, gravity alone gives about 9.8 on one axis, so Gforce is about 1.0 and never
        // fires; a reading of (12, 9.8, 0) gives sqrt(1.50 + 1.0) ≈ 1.58, which fires only if the
        // sensitivity value is also below 1.58. Each event above both thresholds starts the
        // activity again.
        if (Gforce > Methods.GetSensibility(context) && Gforce > 1.5) {
            Log.e("IIC", "Shaked.." + Gforce + ")");
            // A Service has no activity task, so NEW_TASK is required to start an activity from
            // it.
            Intent dialogIntent = new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("ACCIDENT", true);
            startActivity(dialogIntent);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Registers again only when onCreate found a sensor, as onCreate does.
     */
    public void refreshListener() {
        // Unregistering first keeps the listener from being registered twice.
        mySensorManager.unregisterListener(this);
        if (mySensors.size() > 0)
            mySensorManager.registerListener(this, mySensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
    }
}
