/*
 * Receives incoming SMS broadcasts, joins the parts of each SMS into one text, and acts only when
 * the sender matches one of five configured numbers. For a match, onReceive stores mContext first,
 * because saveMessage needs it. saveMessage then stores the text as an unread record with
 * Gregorian and Jalali timestamps and broadcasts an app-wide action so listeners can reload.
 * Finally generateNotification posts a notification that opens SplashActivity with the text. Any
 * exception along this path is caught and only logged.
 */
package com.alvetix.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.alvetix.iranmobileinsurance.R;
import com.alvetix.iranmobileinsurance.SplashActivity;
import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.publics.Constants;
import com.alvetix.publics.JalaliCalendar;
import com.garralia.ormdroid.ORMDroidApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BroadcastReceiverSMSReceived extends BroadcastReceiver {
    final SmsManager sms=SmsManager.getDefault();

    String senderFilter = "";

    /**
     * Set in onReceive just before saveMessage, which uses it to send its broadcast; calling
     * saveMessage while it is still null would throw.
     */
    Context mContext=null;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();

        try {
            Log.w("IIC", "SMS RECEIVED...");
            if (bundle != null) {
                // The ORM has to be initialized here, before msg.save() in saveMessage runs inside
                // this receiver.
                ORMDroidApplication.initialize(context);
                // One raw PDU per part of a multipart SMS; if the extra is missing, pdusObj is
                // null and the exception is caught below.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                String sender = "";
                String message = "";

                // Bodies are appended in PDU order, so a two-part SMS "AB" + "CD" yields "ABCD";
                // sender is overwritten on each pass and ends as the last part's address.
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    sender = currentMessage.getDisplayOriginatingAddress();
                    String messageBody = currentMessage.getDisplayMessageBody();
                    message += messageBody;
                }

                Log.w("IIC", "SENDER :" + sender);
                // Exact string equality, so an address formatted differently from the constants
                // does not match, and the SMS is silently ignored.
                if (sender.equals(Constants.IIC_SMSCENTER) || sender.equals(Constants.IIC_SMSCENTER2) || sender.equals(Constants.IIC_SMSCENTER3) || sender.equals(Constants.IIC_SMSCENTER4) || sender.equals(Constants.IIC_SMSCENTER5)) {
                    mContext = context;
                    saveMessage(message);
                    generateNotification(context,message);
                }

            }
        } catch (Exception e) {
            // Swallowing every exception keeps a malformed broadcast from crashing the receiver;
            // the SMS is then neither saved nor notified.
            Log.e("SmsReceiver", "Exception smsReceiver" +e);
        }
    }

    private void saveMessage(String message){

        IICMessage msg = new IICMessage();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(calendar.getTime());

        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
        String time = simpleTimeFormat.format(calendar.getTime());

        JalaliCalendar jalaliCalendar = new JalaliCalendar();
        // Adds one to the MONTH field, so a field value of 0 becomes 1, the first number
        // getJMonthName maps to a name.
        int month =jalaliCalendar.get(Calendar.MONTH)+1;
        int day =jalaliCalendar.get(Calendar.DAY_OF_MONTH);
        JalaliCalendar.YearMonthDate yearMonthDate = new JalaliCalendar.YearMonthDate(jalaliCalendar.get(Calendar.YEAR), jalaliCalendar.get(Calendar.MONTH)+1, jalaliCalendar.get(Calendar.DAY_OF_MONTH));

        msg.timeReceived = date;
        msg.jTimeReceived = yearMonthDate.toString()+" "+time;
        // Day number and month name are joined with no space, e.g. day 5 of month 1 gives "5"
        // followed directly by the first month's name.
        msg.displayDate = day+getJMonthName(month);
        msg.isUnread = true;
        msg.imageLink = "";
        msg.link = "";

        msg.messageRaw = message;
        msg.sender = "iic";

        // Cuts from the last "##" onward, e.g. "Hi##a##b" becomes "Hi##a"; messageRaw keeps the
        // full text.
        if(message.contains("##"))
            msg.messageContent = message.substring(0,message.lastIndexOf("##"));
        else
            msg.messageContent = message ;

        msg.messageType = "PRIVATE";
        msg.save();
        Log.e("", "SMS Saved");
        // Sent only after save() so any screen listening for this action reloads with the new
        // record already stored.
        Intent notificationIntent = new Intent("com.alvetix.iranmobileinsurance.SMSReceived");
        mContext.sendBroadcast(notificationIntent);
    }

    private static int getNotificationIcon() {
        // API 21 and later get the silhouette drawable, earlier versions the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_silouhet : R.drawable.ic_launcher;
    }

    private static void generateNotification(Context context, String message) {
        long when = System.currentTimeMillis()+100;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("MESSAGE",message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UPDATE_CURRENT puts this message into a pending intent left from an earlier one.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setSmallIcon is called twice; the later getNotificationIcon() value is the one kept.
        Notification notification = builder.setContentTitle("پیام از بیمه ایران").setTicker(message)
                .setContentText(message).setSmallIcon(R.drawable.logo).setContentIntent(intent).setSmallIcon(getNotificationIcon()).setLargeIcon(largeIcon)
                .setWhen(when).build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id 0 makes each new SMS replace the previous notification instead of adding
        // another.
        notificationManager.notify(0, notification);
    }

    /**
     * Maps months 1 to 12 to their Jalali names; any other value falls through the switch and
     * returns the empty string.
     */
    private static String getJMonthName(int month){
        String JmonthName="";

        switch (month){
            case 1: JmonthName = "فروردین";
                break;
            case 2: JmonthName = "اردیبهشت";
                break;
            case 3: JmonthName = "خرداد";
                break;
            case 4: JmonthName = "تیر";
                break;
            case 5: JmonthName = "مرداد";
                break;
            case 6: JmonthName = "شهریور";
                break;
            case 7: JmonthName = "مهر";
                break;
            case 8: JmonthName = "آبان";
                break;
            case 9: JmonthName = "آذر";
                break;
            case 10: JmonthName = "دی";
                break;
            case 11: JmonthName = "بهمن";
                break;
            case 12: JmonthName = "اسفند";
                break;
        }

        return JmonthName;
    }
}
