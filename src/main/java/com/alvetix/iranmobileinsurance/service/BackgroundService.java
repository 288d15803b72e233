/*
 * Polls the web service for version information in a loop run on a Handler. Each start command
 * cancels any pending check and runs one at once. Each completed call schedules the next one
 * mInterval later, unless the service has been destroyed. Version results go into preferences
 * through the Methods setters. When the server reports new messages, getNewMessages fetches them,
 * and each one is stored as an IICMessage, announced by a broadcast and shown as a notification.
 * The Handler, the isDestroyed flag and mStatusChecker are shared between the lifecycle methods
 * and the network callbacks.
 */
package com.alvetix.iranmobileinsurance.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvetix.iranmobileinsurance.R;
import com.alvetix.iranmobileinsurance.SplashActivity;
import com.alvetix.iranmobileinsurance.model.GeneralInfo;
import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.iranmobileinsurance.model.VersionInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.JalaliCalendar;
import com.alvetix.publics.Logger;
import com.alvetix.publics.Methods;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BackgroundService extends Service {
    /**
     * 1000 × 60 × 3 = 180,000 ms, the wait between one completed check and the next.
     */
    private int mInterval = 1000 * 60 * 3;
    private Handler mHandler;
    /**
     * Set in onDestroy and read in the callback, so a response that arrives after destruction does
     * not start the loop again.
     */
    private boolean isDestroyed = false;

    public BackgroundService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler posts its checks there; it must exist
        // before onStartCommand uses it.
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first means repeated start commands still leave a single chain of checks;
        // START_STICKY asks the system to recreate the service if it is killed.
        stopRepeatingTask();
        startRepeatingTask();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the callbacks are removed, so a response still in flight sees it
        // and does not post again.
        isDestroyed = true;
        stopRepeatingTask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // This try covers only starting the call; failures inside the callback are caught
            // there.
            try {
                // get latest version info and store it in the preferences
                ProxyWebMethods.GetLatestVersionInfo(getApplicationContext(), new ProxyWebMethods.OnServiceCallCompleted() {
                    @Override
                    public void onCompletedCallback(boolean resultStatus, Object masterObject, Object slaveObject, int resultCode, String errorMessage) {
                        // The reschedule at the end runs whatever resultStatus is, so a failed
                        // check is still retried after mInterval.
                        if (resultStatus) {
                            try {
                                VersionInfo versionInfo = (VersionInfo) masterObject;
                                if (versionInfo != null) {
                                    if (versionInfo.hasNewMessage) {
                                        getNewMessages();
                                    }

                                    // Both branches write the forced and exists flags. Only a
                                    // newer version with a non-null URL writes the URL, so an
                                    // earlier stored URL is kept otherwise.
                                    if (versionInfo.isNewer) {
                                        Methods.SetNewVersionForced(getApplicationContext(), versionInfo.isForcedToInstall);
                                        Methods.SetNewVersionExists(getApplicationContext(), versionInfo.isNewer);
                                        if (versionInfo.downloadUrl != null) {
                                            Methods.SetNewVersionUrl(getApplicationContext(), versionInfo.downloadUrl);
                                        }
                                    } else {
                                        Methods.SetNewVersionForced(getApplicationContext(), versionInfo.isForcedToInstall);
                                        Methods.SetNewVersionExists(getApplicationContext(), versionInfo.isNewer);
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.e(ex.getMessage());
                            }
                        }
                        // At most one check waits, and none once the service is destroyed.
                        mHandler.removeCallbacks(mStatusChecker);
                        if (!isDestroyed)
                            mHandler.postDelayed(mStatusChecker, mInterval);
                    }
                });
            } catch (Exception ex) {
                // Nothing is posted here, so if starting the call throws, the loop stops until the
                // next onStartCommand.
                Log.e("IIC", "Error in service");
            }
        }
    };

    void startRepeatingTask() {
        // Runs synchronously on the caller's thread rather than being posted.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    private void getNewMessages() {
        //get messages
        ProxyWebMethods.GetNewMessages(getApplicationContext(), new ProxyWebMethods.OnServiceCallCompleted() {
            @Override
            public void onCompletedCallback(boolean resultStatus, Object masterObject, Object slaveObject, int resultCode, String errorMessage) {
                if (resultStatus) {
                    try {
                        // Messages come back in slaveObject, not masterObject, so the unchecked
                        // cast is made on that argument.
                        List<GeneralInfo> infoList = (List<GeneralInfo>) slaveObject;
                        if (infoList != null) {
                            for (GeneralInfo generalInfo : infoList) {
                                // Each message is stored before its notification. All
                                // notifications share id 0, so only the last one in the list stays
                                // on screen.
                                saveMessage(generalInfo.Desc);
                                generateNotification(getApplicationContext(), generalInfo.Desc);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.e(ex.getMessage());
                    }
                }
            }
        });
    }

    private void saveMessage(String messageRaw) {
        IICMessage iicMessage = new IICMessage();

        Calendar calendar = Calendar.getInstance();
        // The first formatter gives the full Gregorian timestamp; the second gives only the time,
        // which is added after the Jalali date.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat mdformat2 = new SimpleDateFormat("HH:mm:ss");

        String curDateRec = mdformat.format(calendar.getTime());
        String curTimeRec = mdformat2.format(calendar.getTime());

        JalaliCalendar jalaliCalendar = new JalaliCalendar();
        // The +1 turns the month field into the 1–12 range that getJMonthName maps.
        int jMonth = jalaliCalendar.get(Calendar.MONTH) + 1;
        int jDay = jalaliCalendar.get(Calendar.DATE);
        String jCurDateRec = new JalaliCalendar.YearMonthDate(jalaliCalendar.get(Calendar.YEAR), jalaliCalendar.get(Calendar.MONTH) + 1, jalaliCalendar.get(Calendar.DATE)).toString();

        iicMessage.timeReceived = curDateRec;
        iicMessage.jTimeReceived = jCurDateRec + " " + curTimeRec;
        // Day and month name are joined with no separator: day 5 of month 1 gives "5" followed by
        // the month 1 name.
        iicMessage.displayDate = jDay + getJMonthName(jMonth);
        iicMessage.isUnread = true;
        iicMessage.imageLink = "";
        iicMessage.link = "";
        iicMessage.messageRaw = messageRaw;
        iicMessage.sender = "iic";
        // strip the trailing ## pattern from the message content
        String msgContent = messageRaw;
        // Text is cut at the last "##": "Hello##abc" gives "Hello", and "a##b##c" gives "a##b".
        if (messageRaw.contains("##")) {
            int endIndex = messageRaw.lastIndexOf("##");
            if (endIndex != -1) {
                msgContent = messageRaw.substring(0, endIndex);
            }
        }
        iicMessage.messageContent = msgContent;
        iicMessage.messageType = "PRIVATE";
        iicMessage.save();

        Log.e("", "SMS Saved");
        // Receivers registered for this action string learn that a stored message was added.
        sendBroadcast(new Intent("com.alvetix.iranmobileinsurance.SMSReceived"));
    }

    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.logo;
        String title = "پیام از بیمه ایران";
        // The timestamp is set 100 ms ahead of the current time.
        long when = System.currentTimeMillis() + 100;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("MESSAGE", message);
        // With CLEAR_TOP and SINGLE_TOP, a running SplashActivity is reused and gets the intent
        // through onNewIntent, and any activities above it are cleared.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT puts this message into a pending intent left from an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The second setSmallIcon overrides the first, so the icon from getNotificationIcon is the
        // one shown.
        Notification notification = mBuilder
                .setContentTitle(title)
                .setTicker(message)
                .setContentText(message)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(bm)
                .setWhen(when)
                .build();

        // Auto-cancel removes the notification when it is tapped; the defaults add the system
        // sound and vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);
    }

    private static int getNotificationIcon() {
        // From Lollipop on, the silhouette drawable is used as the small icon; older versions use
        // the launcher icon.
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.icon_silouhet : R.drawable.ic_launcher;
    }

    private String getJMonthName(int month) {
        // Maps months 1 to 12 to their names; any other value returns an empty string.
        switch (month) {
            case 1:
                return "فروردین";
            case 2:
                return "اردیبهشت";
            case 3:
                return "خرداد";
            case 4:
                return "تیر";
            case 5:
                return "مرداد";
            case 6:
                return "شهریور";
            case 7:
                return "مهر";
            case 8:
                return "آبان";
            case 9:
                return "آذر";
            case 10:
                return "دی";
            case 11:
                return "بهمن";
            case 12:
                return "اسفند";
            default:
                return "";
        }
    }
}
