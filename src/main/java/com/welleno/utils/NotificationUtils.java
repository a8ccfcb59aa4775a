package com.welleno.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welleno.R;
import com.welleno.app.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Posts push messages to the notification tray and tells whether the app is in the foreground.
 */
public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();

    private static final String CHANNEL_ID = "pushNotification";

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String message_to, String timeStamp, Intent intent) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The timestamp comes as yyyy-MM-dd HH:mm:ss; one that does not parse shows as now.
        long when = System.currentTimeMillis();
        try {
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "Timestamp: " + e.getMessage());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.pulplogo)
                .setContentTitle(title)
                .setContentText(message + message_to)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message + message_to))
                .setWhen(when)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
        notificationManager.notify(Config.NOTIFICATION_ID, builder.build());
    }

    public void playNotificationSound() {
        try {
            Ringtone r = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            r.play();
        } catch (Exception e) {
            Log.e(TAG, "Sound: " + e.getMessage());
        }
    }

    /**
     * True unless this app's process runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
