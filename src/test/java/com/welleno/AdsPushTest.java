/*
 * Drives the ad screen and the Firebase messaging service under Robolectric and checks broadcasts,
 * posted notifications, preferences and server hits. Before each test, listen() registers a local
 * receiver that collects "pushNotification" intents into a shared list. push() wraps a JSON
 * payload from payload() in a messaging intent and starts the service with it. foreground() sets
 * the single running process's importance, so the service sees the app either in front or not. The
 * tests idle the main looper before reading the collected broadcasts.
 */
package com.welleno;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welleno.activity.RejectActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The last rejection, the ad, push messages.
 */
public class AdsPushTest extends AppTest {
    /**
     * Receivers append to this list as local broadcasts are delivered. JUnit builds a new test
     * instance per test, so the list starts empty each time.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        // Only "pushNotification" intents land here. The token test registers a second receiver
        // for "registrationComplete".
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("pushNotification"));
    }

    @Test
    public void adTapOpensTheStoreAndCountsTheClick() throws Exception {
        // setup() takes the activity through create and resume, so the ad image's click listener
        // is in place.
        Ads ads = Robolectric.buildActivity(Ads.class).setup().get();
        ads.findViewById(R.id.imgads).performClick();
        // The tap must start a market: intent whose data string matches exactly.
        assertEquals("market://details?id=com.faithcomesbyhearing.gideons.android.bibleis",
                shadowOf(ads).getNextStartedActivity().getDataString());
        // The click is reported to the server later: one record with Ana's email and ad id "1".
        waitFor(() -> server.adClicks.size() == 1);
        assertEquals(ANA, server.adClicks.get(0).get("email"));
        assertEquals("1", server.adClicks.get(0).get("ad_id"));
    }

    @Test
    public void dataMessageInTheForegroundIsBroadcastAndPosted() throws Exception {
        foreground(true);
        push(payload(0, 0, "1001"));
        // Idling delivers the local broadcast and posts the notification before the checks.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("Reading received", broadcasts.get(0).getStringExtra("message"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled with the payload's title, "Meter 1001".
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Meter 1001", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void rejectionInTheBackgroundResetsTheMeterAndIsShownWithItsPicture() throws Exception {
        // A 64×64 picture is first uploaded through send-report, so the server holds an image the
        // rejection can name. BackendStub.address gives the address that image is served from.
        File photo = new File(app.getCacheDir(), "rejected.jpg");
        ProfileReportTest.writePicture(photo, 64, 64);
        HttpPost sent = new HttpPost("https://service.example/web-mobile/public/mobile/api/send-report");
        sent.setEntity(MultipartEntityBuilder.create().addTextBody("email", ANA).addBinaryBody("image", photo).build());
        HttpClients.createDefault().execute(sent);
        String address = BackendStub.address(server.reports.get(0).get("image"));

        // In the background, with a reading date stored for meter 1001.
        foreground(false);
        pref("metersdata").edit().putString("1001", "Mar 6, 2026").commit();
        push(payload(1, 0, "1001").put("image", address));
        shadowOf(app.getMainLooper()).idle();
        // A rejection clears that meter's stored date to "" and sends no broadcast while in the
        // background.
        assertEquals("", pref("metersdata").getString("1001", null));
        assertEquals(0, broadcasts.size());
        // The reject screen shows the last rejection's message and loads its picture from the
        // server. The wait covers both the drawable and the request.
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class).setup().get();
        assertEquals("Reading received", ((TextView) reject.findViewById(R.id.reject)).getText().toString());
        final ImageView picture = (ImageView) reject.findViewById(R.id.imgPr);
        waitFor(() -> picture.getDrawable() != null && server.paths.contains(URI.create(address).getPath()));
        // The button opens MainActivity and closes the reject screen.
        reject.findViewById(R.id.rejbtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(reject).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reject.isFinishing());
        // a rejected new meter resets its type's count instead
        pref("water").edit().putInt("water", 1).commit();
        // With is_new set to 1 and meter_type "water", the stored "water" count goes from 1 to 0.
        push(payload(1, 1, "1001"));
        assertEquals(0, pref("water").getInt("water", -1));
    }

    @Test
    public void notificationPayloadInTheForegroundIsBroadcastOnly() throws Exception {
        foreground(true);
        // A message with only a notification body and no "payload" extra.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("from", "/topics/global");
        message.putExtra("gcm.notification.body", "Rates change in April");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        shadowOf(app.getMainLooper()).idle();
        assertEquals("Rates change in April", broadcasts.get(0).getStringExtra("message"));
        // In the background, the same message adds no broadcast (the count stays at 1) and writes
        // no reject preference.
        foreground(false);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertNull(pref("notif_reject").getString("notif_reject", null));
    }

    @Test
    public void newTokenIsStoredAndAnnounced() throws Exception {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
        // The intent the service gets when a new token is issued, carrying the token as an extra.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-9");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        shadowOf(app.getMainLooper()).idle();
        // The token is kept under "regId" in "ah_firebase", and the registration is announced.
        assertEquals("token-9", pref("ah_firebase").getString("regId", null));
        assertEquals("registrationComplete", broadcasts.get(0).getAction());
    }

    /**
     * Does not idle the looper; callers idle it before checking broadcasts or notifications.
     */
    private void push(JSONObject payload) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("from", "/topics/global");
        message.putExtra("payload", payload.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /**
     * is_reject and is_new are 0/1 flags, and the title is built from the meter, e.g. "Meter
     * 1001". The image is a device path unless a test replaces it.
     */
    private static JSONObject payload(int isReject, int isNew, String meter) throws Exception {
        return new JSONObject().put("title", "Meter " + meter).put("message", "Reading received").put("message_to", " today")
                .put("is_background", false).put("image", "/sdcard/meter.jpg").put("is_reject", isReject)
                .put("meter_type_id", 1).put("meter_type", "water").put("is_new", isNew).put("meter_num", meter)
                .put("timestamp", "2026-03-06 09:30:00");
    }

    /**
     * The shadow ActivityManager then lists only this process. IMPORTANCE_FOREGROUND counts as in
     * front, IMPORTANCE_CACHED as in the background.
     */
    private void foreground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
