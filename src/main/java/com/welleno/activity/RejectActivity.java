package com.welleno.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welleno.MainActivity;
import com.welleno.R;
import com.welleno.app.Config;

/**
 * Shows a rejection message and its picture, loaded from the address, both saved in shared
 * preferences. The button goes back to MainActivity.
 */
public class RejectActivity extends Activity {
    private static final String TAG = RejectActivity.class.getSimpleName();
    private TextView reject;
    private Button rej_btn;
    private ImageView imgPr;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_reject);

        reject=(TextView)findViewById(R.id.reject);
        imgPr=(ImageView)findViewById(R.id.imgPr);
        rej_btn=(Button)findViewById(R.id.rejbtn);
        rej_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RejectActivity.this,MainActivity.class);
                startActivity(intent);
                // Finishing here means Back from MainActivity does not return to this screen.
                RejectActivity.this.finish();
            }
        });

        /**
         * Broadcast receiver calls in two scenarios
         * 1. registration is completed successfully
         * 2. new push notification is received
         * */
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                }
            }
        };

        // This must run after the findViewById calls above, because it writes into reject and
        // imgPr.
        displayFirebaseRegId();

    }
    /**
     * If nothing is stored, the text shows "No name defined". The same default is then used as the
     * image address.
     */
    private void displayFirebaseRegId() {
        SharedPreferences sharedPreferences = getSharedPreferences("notif_reject", MODE_PRIVATE);
        String msg = sharedPreferences.getString("notif_reject", "No name defined");
        reject.setText(msg);
        sharedPreferences=getSharedPreferences("img", MODE_PRIVATE);
        msg = sharedPreferences.getString("img", "No name defined");
        // A picture that cannot be loaded leaves the view empty.
        Glide.with(this).load(msg).into(imgPr);
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.REGISTRATION_COMPLETE));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.PUSH_NOTIFICATION));


    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
