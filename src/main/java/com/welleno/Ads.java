/*
 * Shows a full-screen ad image and, when it is tapped, sends the user to a store listing for
 * another app, then reports the click to the server. The tap handler tries the market: URI first
 * and falls back to the web store page when no installed app handles that scheme. adscount then
 * posts a fixed ad id and the email saved in the "email" preferences file to AppConfig.ADS through
 * AppController's shared Volley queue. The reply is only parsed, and failures are logged.
 */
package com.welleno;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welleno.app.AppConfig;
import com.welleno.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends Activity{
    private static final String TAG = Ads.class.getSimpleName();

    private String URL_CLICK_AD = "http://service.example/web-mobile/mobile/api/click-ad";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads);
        ImageView imgads = (ImageView) findViewById(R.id.imgads);
        // If the web fallback also finds no handler, its ActivityNotFoundException escapes onClick
        // and adscount is skipped, so a click is counted only after one of the two starts
        // succeeds.
        imgads.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.faithcomesbyhearing.gideons.android.bibleis")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.faithcomesbyhearing.gideons.android.bibleis")));
                }
                adscount();
            }
        });
    }
    private void adscount() {

        // When no email was saved, the default "No name defined" is posted as the email parameter
        // instead of null.
        SharedPreferences prefs = getSharedPreferences("email", MODE_PRIVATE);
        final String email = prefs.getString("email", "No name defined");
        // Tag used to cancel the request
        String tag_string_req = "req_register";

        StringRequest strReq = new StringRequest(Request.Method.POST,

                AppConfig.ADS, new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {

                try {
                    // A reply that is not JSON, or that lacks a "status" key, throws
                    // JSONException, which is printed and otherwise ignored; the screen does not
                    // change in either case.
                    JSONObject jsonObj = new JSONObject(response);

                    String status = jsonObj.getString("status");
                    status.equals("ok");

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Ads Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to the ad click url
                Map<String, String> params = new HashMap<String, String>();
                params.put("ad_id","1");
                params.put("email",email);

                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
