/*
 * Receives push messages from Firebase Cloud Messaging and turns them into in-app broadcasts,
 * sounds and tray notifications, updating local meter state in shared preferences.
 * onMessageReceived splits each message into two parts. The notification part is acted on only
 * while the app is in the foreground. The data part is parsed as JSON and passed to
 * handleDataMessage, which branches on whether the app is in the foreground and on the payload's
 * is_reject flag. Rejected items reset the saved count for a new meter or blank the stored entry
 * for an existing one. Each of the four data branches ends in showNotificationMessage, whose
 * notification opens NotificationActivity. onNewToken saves the registration token and announces
 * it with a local broadcast.
 */
package com.welleno;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welleno.activity.NotificationActivity;
import com.welleno.app.Config;
import com.welleno.utils.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Holds the helper from the latest showNotificationMessage call; the foreground branches also
     * create their own local instances just to play the sound.
     */
    private NotificationUtils notificationUtils;
    /**
     * Meter details of the last rejected item; they are filled only when is_reject is 1 and are
     * kept on this service instance between messages.
     */
    int is_new;
    String meter_num,meter_type;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map's string form is parsed as JSON; a parse failure is only logged and
                // the data part is dropped.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Stores the registration token that uploads send as "regId", and tells the open screens.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE).edit();
        editor.putString("regId", token);
        // commit writes synchronously, so receivers of REGISTRATION_COMPLETE can already read the
        // new regId.
        editor.commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Config.REGISTRATION_COMPLETE));
    }

    private void handleNotification(String message) {
        // In the background this method does nothing; only foreground messages are rebroadcast as
        // "pushNotification" and followed by a sound.
        if (!NotificationUtils.isAppIsInBackground(this)) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(this);
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Handling data message
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // Every key read below must be present in "payload" with a usable type, or getString,
            // getInt or getBoolean throws JSONException and no notification is shown.
            JSONObject data = json.getJSONObject("payload");
            String title = data.getString("title");
            String message = data.getString("message");
            String message_to = data.getString("message_to");
            Boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            int is_reject = data.getInt("is_reject");
            int meter_type_id = data.getInt("meter_type_id");
            // The meter fields are refreshed only for rejected items; the else branches below run
            // for any is_reject other than 0 and read whatever these fields hold.
            if (is_reject == 1){
                meter_type = data.getString("meter_type");
                is_new = data.getInt("is_new");
                meter_num = data.getString("meter_num");
            }

            String timestamp = data.getString("timestamp");


            Log.e(TAG, "title: " + data.getString("title"));
            Log.e(TAG, "message: " + data.getString("message"));
            Log.e(TAG, "is_background: " + data.getBoolean("is_background"));
            Log.e(TAG, "imageUrl: " + data.getString("image"));
            Log.e(TAG, "timestamp: " + data.getString("timestamp"));
            Log.e(TAG, "meter_type_id: " + data.getString("meter_type_id"));
            // In the foreground the message is broadcast to open screens and a sound plays, and a
            // tray notification is posted as well.
            if (!NotificationUtils.isAppIsInBackground(this)) {
                if (is_reject == 0) {
                    //app is opened
                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("img", imageUrl);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(this);
                    notificationUtils.playNotificationSound();
                    Intent resultIntent = new Intent(this, NotificationActivity.class);
                    resultIntent.putExtra("message", message);
                    resultIntent.putExtra("img", imageUrl);
                    resultIntent.putExtra("EXTRA_PAGE", "0");
                    resultIntent.putExtra("message_to", message_to);
                    showNotificationMessage(this, title, message, message_to, timestamp, resultIntent);
                }
                else{
                    // For a new meter, the saved count under the matching type is reset to 0; for
                    // example, meter_type "water" writes 0 to "water" in the "water" file, and any
                    // other type changes nothing. For an existing meter, its entry in "metersdata"
                    // keyed by meter_num is set to an empty string.
                    if(is_new==1){
                        if (meter_type.equals("electric")){
                            SharedPreferences electricmeter = getSharedPreferences("electric", MODE_PRIVATE);
                            SharedPreferences.Editor electricmetereditor = electricmeter.edit();
                            electricmetereditor.putInt("electric",0);
                            electricmetereditor.commit();
                        }

                        if (meter_type.equals("water")){
                            SharedPreferences watermeter = getSharedPreferences("water", MODE_PRIVATE);
                            SharedPreferences.Editor water = watermeter.edit();
                            water.putInt("water",0);
                            water.commit();
                        }




                    }
                    else {
                        SharedPreferences.Editor editor = getSharedPreferences("metersdata", MODE_PRIVATE).edit();
                        editor.putString(meter_num, "");
                        editor.commit();
                    }
                    // Unlike the is_reject 0 branch, this broadcast carries only the message text,
                    // without the image URL.
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("message", message);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    NotificationUtils notificationUtils = new NotificationUtils(this);
                    notificationUtils.playNotificationSound();
                    Intent resultIntent = new Intent(this, NotificationActivity.class);
                    resultIntent.putExtra("message", message);
                    resultIntent.putExtra("img", imageUrl);
                    resultIntent.putExtra("EXTRA_PAGE", "0");
                    resultIntent.putExtra("message_to", message_to);
                    showNotificationMessage(this, title, message, message_to, timestamp, resultIntent);
                }

            } else {
                // In the background there is no broadcast or sound; the tray notification is the
                // only signal, and the onemeter flag is set to 2 before it is posted.
                if(is_reject == 0) {
                    // app is in background, show the notification in notification tray
                    Intent resultIntent = new Intent(this, NotificationActivity.class);
                    resultIntent.putExtra("message", message);
                    resultIntent.putExtra("img", imageUrl);
                    resultIntent.putExtra("EXTRA_PAGE", "0");
                    SharedPreferences onemeter = getSharedPreferences("onemeter", MODE_PRIVATE);
                    SharedPreferences.Editor onemetereditor = onemeter.edit();
                    onemetereditor.putInt("onemeter", 2);
                    onemetereditor.commit();
                    resultIntent.putExtra("message_to", message_to);
                    showNotificationMessage(this, title, message, message_to, timestamp, resultIntent);

                }
                else{
                    Intent resultIntent = new Intent(this, NotificationActivity.class);
                    resultIntent.putExtra("message", message);
                    resultIntent.putExtra("img", imageUrl);
                    resultIntent.putExtra("EXTRA_PAGE", "0");
                    // This is the same meter reset as in the foreground branch; a null meter_type
                    // would throw a NullPointerException here, be caught by the generic handler
                    // below, and skip the notification.
                    if(is_new==1){
                        if (meter_type.equals("electric")){
                            SharedPreferences electricmeter = getSharedPreferences("electric", MODE_PRIVATE);
                            SharedPreferences.Editor electricmetereditor = electricmeter.edit();
                            electricmetereditor.putInt("electric",0);
                            electricmetereditor.commit();
                        }

                        if (meter_type.equals("water")){
                            SharedPreferences watermeter = getSharedPreferences("water", MODE_PRIVATE);
                            SharedPreferences.Editor water = watermeter.edit();
                            water.putInt("water",0);
                            water.commit();
                        }




                    }
                    else {
                        SharedPreferences.Editor editor = getSharedPreferences("metersdata", MODE_PRIVATE).edit();
                        editor.putString(meter_num, "");
                        editor.commit();
                    }

                    // The rejection text and image URL are also saved, each in its own preferences
                    // file under a key of the same name, so they remain after the notification; a
                    // later rejection overwrites both.
                    SharedPreferences.Editor editor = getSharedPreferences("notif_reject", MODE_PRIVATE).edit();
                    editor.putString("notif_reject",message);
                    editor.commit();

                    editor = getSharedPreferences("img", MODE_PRIVATE).edit();
                    editor.putString("img",imageUrl);
                    editor.commit();




                    resultIntent.putExtra("message_to", message_to);
                    showNotificationMessage(this, title, message, message_to, timestamp, resultIntent);

                }


            }
        } catch (JSONException e) {
            // Missing or mistyped payload keys end here, and any other runtime failure, such as a
            // null meter_type, lands in the next catch; both only log.
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification in the notification tray
     */
    private void showNotificationMessage(Context context, String title, String message, String message_to, String timeStamp, Intent intent) {
        // A new helper is created on every call and kept in the field, replacing the previous one.
        notificationUtils = new NotificationUtils(context);
        // These flags make the notification start NotificationActivity in a new task and clear any
        // task it would join, so it opens as the only activity of that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message,message_to, timeStamp, intent);
    }

}
