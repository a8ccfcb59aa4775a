/*
 * Shows a user's water and electricity meters in two swipe-to-refresh lists, or hands off at once
 * to AccountFragmentForDates when a meter has already been chosen. onCreateView wires the views,
 * starts a 500 ms polling timer and a Firebase broadcast receiver, and starts fetchWaterMeters and
 * fetchElectricMeters. Both fetches call the same endpoint and each rewrites only its own kind of
 * meter in the local DatabaseHandlerMeter; then fetchOnLocalDatabase rebuilds both in-memory lists
 * from that database. Much state passes through single-key SharedPreferences files (mete, meterno,
 * ads, usageback and others) that other screens also read or write. The receiver lives from
 * onResume to onPause, and the timer lives from onCreateView to onDestroyView.
 */
package com.welleno.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welleno.Ads;
import com.welleno.R;
import com.welleno.app.AppController;
import com.welleno.database.DatabaseHandlerMeter;
import com.welleno.database.Meter;
import com.welleno.helper.ListofMeterAccounts;
import com.welleno.helper.SwipeListAdapterForAccounts;
import com.welleno.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Implements OnRefreshListener so both swipe layouts share one onRefresh, which reloads both kinds
 * of meter.
 */
public class AccountFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
/**
 * Ends in "?" so the query parameters are appended directly after it.
 */
private static final String URL_GET_METERS = "https://api.example/web-mobile/public/mobile/api/get-meters?";
    /**
     * Shared by both fetches: reset to 0 before every request and raised to the highest rank seen
     * while a reply is parsed.
     */
    private int offSet = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout2;
    private SwipeListAdapterForAccounts adapter;
    private SwipeListAdapterForAccounts adapter2;
    /**
     * Created once per view in onCreateView and handed to the water adapter; fetchOnLocalDatabase
     * clears and refills this same object instead of replacing it.
     */
    private List<ListofMeterAccounts> waterMeterList;
    /**
     * Same arrangement as waterMeterList, but for the second adapter and the electricity entries.
     */
    private List<ListofMeterAccounts> electricMeterList;
    /**
     * One receiver handles both the registrationComplete and pushNotification actions; it is
     * registered in onResume and removed in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private static final String TAG = AccountFragment.class.getSimpleName();
    Button OpenElectric;
    Button OpenWater;
    /**
     * Set to 0 by the electricity button and to 1 by the water button.
     */
    int meters = 0;
    int ads;
    Button reload;
    RelativeLayout rlforusage;
    RelativeLayout rlforads;
    RelativeLayout rlforusage2;
    /**
     * Used three ways: as the query parameter, as the filter for reading local meters and as the
     * owner stored on each new Meter.
     */
    String email2;
    /**
     * Created by callAsynchronousTask and cancelled in onDestroyView.
     */
    private Timer timer;

    public AccountFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Only a stored value of exactly "0" keeps this screen; a missing key yields the default
        // text, which also redirects. The item clicks below store the row's hidden number here, so
        // once a meter is chosen, later visits go straight to the dates screen.
        String mete = getActivity().getSharedPreferences("mete", MODE_PRIVATE).getString("mete", "No name defined");
        if(!mete.equals("0")){
            // Sets the same flag the item clicks set before they hand off, so
            // AccountFragmentForDates sees the same state either way.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE).edit();
            editor.putInt("AccountFragmentForDates", 1);
            editor.commit();
            Fragment fragment = new AccountFragmentForDates();
            getFragmentManager().beginTransaction().replace(R.id.frame,fragment).commit();
            return rootView; // this screen gives way at once, so nothing of it is started
        }

        // A value of 10 is rewritten to 5; any other value is left as it is.
        int s = getActivity().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getInt("first", 0);

        offSet = 0;
        if (s == 10) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putInt("first", 5);
        editor.commit();
    }

        rlforusage = (RelativeLayout)rootView.findViewById(R.id.rlforusage);
        rlforads = (RelativeLayout)rootView.findViewById(R.id.rlforads);
        rlforusage2 = (RelativeLayout)rootView.findViewById(R.id.rlforusage2);

        // The usage area stays hidden until one of the two meter-kind buttons is pressed.
        rlforusage.setVisibility(View.GONE);
        // Runs on every view creation. A reload destroys the old view first, and onDestroyView
        // cancels the previous timer, so only one timer polls at a time.
        callAsynchronousTask();

        OpenElectric = (Button)rootView.findViewById(R.id.OpenElectric);
        OpenWater = (Button)rootView.findViewById(R.id.OpenWater);
        reload = (Button)rootView.findViewById(R.id.hahaha);

        // Hides swipeRefreshLayout, which holds the water list, so only the electricity list stays
        // visible in the usage area.
        OpenElectric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountFragment.this.openAds();
                rlforusage2.setVisibility(View.GONE);
                rlforusage.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    meters = 0;
            }
        });

        // Mirror of the electricity button: hides swipeRefreshLayout2, which holds the electricity
        // list, and records 1 in meters.
        OpenWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  AccountFragment.this.openAds();
                  rlforusage2.setVisibility(View.GONE);
                  rlforusage.setVisibility(View.VISIBLE);
                  meters = 1;
                swipeRefreshLayout2.setVisibility(View.GONE);

            }
        });

        // Detaching and reattaching the same instance runs onDestroyView and then onCreateView
        // again, so the lists, timer, requests and the redirect check all start over.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload this fragment
                getFragmentManager().beginTransaction().detach(AccountFragment.this).attach(AccountFragment.this).commit();

            }
        });

        // Falls back to "No name defined" when no email was saved, and that text is then sent as
        // the query value.
        email2 = getActivity().getSharedPreferences("email", MODE_PRIVATE).getString("email", "No name defined");

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

        ListView listView2 = (ListView) rootView.findViewById(R.id.listView2);
        swipeRefreshLayout2 = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe2);

        waterMeterList = new ArrayList<>();
        adapter = new SwipeListAdapterForAccounts(getActivity(), waterMeterList);
        listView.setAdapter(adapter);

        // FragmentTransaction.commit only schedules the replacement on the main thread, so the
        // preference writes below finish before the new fragment builds its view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE).edit();
                editor.putInt("AccountFragmentForDates",1);
                editor.commit();
                Fragment fragment = new AccountFragmentForDates();
                getFragmentManager().beginTransaction().replace(R.id.frame,fragment).commit();
                // The row's own TextViews are read rather than waterMeterList by position. The
                // hidden number goes into "mete", so the check at the top of onCreateView
                // redirects later visits unless the text is "0".
                String s = ((TextView)view.findViewById(R.id.meterno)).getText().toString();
                String s2 = ((TextView)view.findViewById(R.id.hiddennumber)).getText().toString();
                editor = getActivity().getSharedPreferences("meterno", MODE_PRIVATE).edit();
                editor.putString("meterno", s);
                editor.commit();
                editor = getActivity().getSharedPreferences("mete", MODE_PRIVATE).edit();
                editor.putString("mete", s2);
                editor.commit();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.gree);
        // Posting defers the spinner and the first fetch until the view is attached, so they run
        // after onCreateView returns.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchWaterMeters();
            }
        });
        electricMeterList = new ArrayList<>();
        adapter2 = new SwipeListAdapterForAccounts(getActivity(), electricMeterList);
        listView2.setAdapter(adapter2);

        // Same handoff as the water list: it sets the flag, replaces the frame and stores the
        // row's meter number and hidden number.
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE).edit();
                editor.putInt("AccountFragmentForDates",1);
                editor.commit();
                Fragment fragment = new AccountFragmentForDates();
                getFragmentManager().beginTransaction().replace(R.id.frame,fragment).commit();
                String s = ((TextView)view.findViewById(R.id.meterno)).getText().toString();
                String s2 = ((TextView)view.findViewById(R.id.hiddennumber)).getText().toString();
                editor = getActivity().getSharedPreferences("meterno", MODE_PRIVATE).edit();
                editor.putString("meterno", s);
                editor.commit();
                editor = getActivity().getSharedPreferences("mete", MODE_PRIVATE).edit();
                editor.putString("mete", s2);
                editor.commit();
            }
        });

        swipeRefreshLayout2.setOnRefreshListener(this);
        swipeRefreshLayout2.setColorSchemeResources(R.color.gree);
        swipeRefreshLayout2.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout2.setRefreshing(true);
                fetchElectricMeters();
            }
        });
        // Subscribes again on every view creation, including each reload.
        FirebaseMessaging.getInstance().subscribeToTopic("pulpmeternews");
        // Both actions refresh only the water meters, but the fetch ends in fetchOnLocalDatabase,
        // so both lists are rebuilt from the database.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();
                    fetchWaterMeters();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");

                    // A missing "message" extra is shown as the text "null" by the string
                    // concatenation.
                    Toast.makeText(getActivity(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                    displayFirebaseRegId();
                    fetchWaterMeters();
                }
            }
        };
        displayFirebaseRegId();

        // The dialog only warns. Execution continues, the posted fetches still run, and their
        // error listeners just stop the spinners.
        boolean isOnline = isConnectingToInternet(getActivity());
        if (!isOnline) {
            //Alert user that Internet Connection is not available
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("Connect to the Internet");
            builder.setMessage("It seems you are not online. Utility Tracker requires an internet connection.");
            builder.setNeutralButton("CLOSE", null);
            builder.create().show();
        }

                // Fills both lists from the local database at once, so stored meters appear before
                // any reply arrives and also when offline.
                fetchOnLocalDatabase();

        return rootView;
    }

    /**
     * Premium users get "ads" forced to 1 first, so the check below never starts the ad for them.
     * Otherwise, the first call with "ads" at 0 sets it to 1 and starts Ads. For example, with
     * prem 0 and ads 0, the first button press opens Ads and a second press does nothing while the
     * flag stays 1.
     */
    void openAds(){
        int premium = getActivity().getSharedPreferences("prem", MODE_PRIVATE).getInt("prem", 0);
        if (premium == 1) {
            SharedPreferences.Editor editor55 = getActivity().getSharedPreferences("ads", MODE_PRIVATE).edit();
            editor55.putInt("ads", 1);
            editor55.commit();
        }
        int adsShown = getActivity().getSharedPreferences("ads", MODE_PRIVATE).getInt("ads", 0);
        if(adsShown == 0){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("ads", MODE_PRIVATE).edit();
        editor.putInt("ads", 1);
        editor.commit();
        Intent intent3 = new Intent(getContext(), Ads.class);
        startActivity(intent3);
    }
    }

    /**
     * Each fetch turns on its own layout's spinner and turns it off in its own listener, so both
     * indicators are handled no matter which layout was pulled.
     */
    @Override
    public void onRefresh() {
        fetchWaterMeters();
        fetchElectricMeters();
    }


    /**
     * Fetches the meters (as json) from the server and stores the water meters locally
     */
    private void fetchWaterMeters() {

        // A new database handler for every request; the listeners below capture it through the
        // final variable.
        final DatabaseHandlerMeter db = new DatabaseHandlerMeter(getActivity());
        swipeRefreshLayout.setRefreshing(true);
        // The reply replaces every stored meter of its kind, so it must hold them all
        offSet = 0;
        // The offset here is always 0. The email is escaped by Uri.encode, so "a b@x" becomes
        // "a%20b%40x".
        String url = URL_GET_METERS+"email="+Uri.encode(email2)+"&offset="+offSet;
        Log.d(TAG, url);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        // An empty reply leaves the stored water meters untouched. A non-empty
                        // reply deletes them all first, so a reply holding only electricity
                        // entries leaves no water meters.
                        if (response.length() > 0) {
                            db.deleteWaterMeter();
                            // The try sits inside the loop, so an element with a missing or
                            // mistyped key is logged and skipped while the rest are still stored;
                            // the deletion above has already happened either way.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject meterObj = response.getJSONObject(i);
                                    int rank = meterObj.getInt("rank");
                                    String meterno = meterObj.getString("meterno");
                                    String name = meterObj.getString("name");
                                    String metercompany = meterObj.getString("company");
                                    String cdate = meterObj.getString("cdate");
                                    String metertype = meterObj.getString("metertype");
                                    String meter_id = meterObj.getString("meter_id");
                                    // Only entries named exactly "Water" are kept here;
                                    // electricity entries are stored by fetchElectricMeters from
                                    // its own copy of the same reply.
                                    if(name.equals("Water")) {
                                        // A meter is added only when db.getMeter(meter_id) returns
                                        // false for that id.
                                        if(!db.getMeter(meter_id)) {
                                            db.addMeter(new Meter(rank, meterno, name, metercompany, metertype, cdate, meter_id, email2));
                                        }
                                    }

                                    // Tracks the highest rank, for example ranks 3, 7 and 5 move
                                    // offSet from 0 to 3 to 7 and leave it at 7.
                                    if (rank >= offSet) {
                                        offSet = rank;
                                    }

                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                                }
                            }
                        }
                        // Refresh the lists from the local database
                        fetchOnLocalDatabase();
                        adapter.notifyDataSetChanged();
                        // stopping swipe refresh
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner stops, and the database and lists keep their
                // previous contents.
                Log.e(TAG, "Server Error: " + error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request asynchronously, so this method returns, and the log line below
        // runs, before any reply is handled.
        AppController.getInstance().addToRequestQueue(req);

        displayFirebaseRegId();
    }


    /**
     * Fetches the meters (as json) from the server and stores the electricity meters locally
     */
    private void fetchElectricMeters() {

        // Same flow as fetchWaterMeters against the same URL, but it keeps and replaces only
        // electricity meters.
        final DatabaseHandlerMeter db = new DatabaseHandlerMeter(getActivity());
        swipeRefreshLayout2.setRefreshing(true);
        // The reply replaces every stored meter of its kind, so it must hold them all
        offSet = 0;
        String url = URL_GET_METERS+"email="+Uri.encode(email2)+"&offset="+offSet;
        Log.d(TAG, url);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        if (response.length() > 0) {
                            // Clears only stored electricity meters; water meters from the same
                            // reply were handled by the other fetch.
                            db.deleteElectricMeter();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject meterObj = response.getJSONObject(i);
                                    int rank = meterObj.getInt("rank");
                                    String meter_id = meterObj.getString("meter_id");
                                    String meterno = meterObj.getString("meterno");
                                    String name = meterObj.getString("name");
                                    String metercompany = meterObj.getString("company");
                                    String cdate = meterObj.getString("cdate");
                                    String metertype = meterObj.getString("metertype");
                                    // Only entries named exactly "Electricity" are stored;
                                    // anything else in the reply is skipped here.
                                    if(name.equals("Electricity")) {
                                        if(!db.getMeter(meter_id)) {
                                            db.addMeter(new Meter(rank, meterno, name, metercompany, metertype, cdate, meter_id, email2));
                                        }
                                    }
                                    // Both fetches write the same offSet field; each resets it
                                    // before its request, so neither depends on the other's value.
                                    if (rank >= offSet) {
                                        offSet = rank;
                                    }

                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                                }
                            }
                        }
                        // Refresh the lists from the local database
                        fetchOnLocalDatabase();
                        adapter2.notifyDataSetChanged();
                        // stopping swipe refresh
                        swipeRefreshLayout2.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Server Error: " + error.getMessage());
                // As with water, a failed request leaves the database and the electricity list
                // unchanged.
                swipeRefreshLayout2.setRefreshing(false);
            }
        });

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);

        displayFirebaseRegId();
    }

    // Fetching the firebase registration id from shared preferences
    // and logging whether it has been received
    private void displayFirebaseRegId() {
        // Only whether an id is stored under "regId" is logged, never the id itself.
        SharedPreferences pref = getActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + (regId != null ? "received" : "not received"));
    }

    @Override
    public void onResume() {
        // The same receiver is registered under two filters, and the single unregisterReceiver
        // call in onPause removes both.
        super.onResume();

        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getActivity());
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops broadcasts from reaching the fragment while it
        // is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The timer started with this view stops with it
        if (timer != null) {
            // Without this cancel, each reload would leave an older timer posting work against
            // views that no longer exist.
            timer.cancel();
        }
        super.onDestroyView();
    }
    /**
     * Static and usable from any context. A null active network gives false, and a connection
     * still being set up counts as online.
     */
    public static boolean isConnectingToInternet(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connection
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The Handler is created on the thread that calls this method, the main thread when called
     * from onCreateView, so the posted runnables change views on the UI thread while the Timer
     * thread only schedules them.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                            try {
                                        // Acts only when "currentpage" is 2 and "usageback" is 1;
                                        // any other pair of values leaves the views alone.
                                        int currentpage = getActivity().getSharedPreferences("currentpage", MODE_PRIVATE).getInt("currentpage", 0);
                                        if(currentpage == 2){
                                        int usageback = getActivity().getSharedPreferences("usageback", MODE_PRIVATE).getInt("usageback", 0);
                                        if(usageback == 1){
                                            // Undoes a button press: it hides the usage area and
                                            // shows the chooser and both list layouts again.
                                            rlforusage.setVisibility(View.GONE);
                                            rlforusage2.setVisibility(View.VISIBLE);
                                            swipeRefreshLayout2.setVisibility(View.VISIBLE);
                                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                                            // Resetting "usageback" to 0 makes the restore run
                                            // once each time another screen sets the flag to 1,
                                            // instead of on every 500 ms tick.
                                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("usageback", MODE_PRIVATE).edit();
                                            editor.putInt("usageback", 0);
                                            editor.commit();
                                            Log.e(TAG, "usageback " + usageback);
                                        }
                                    }
                            } catch (Exception e) {
                                // ignored, e.g. when the fragment is no longer attached
                            }
                        }
                });
            }
        };
        // A delay of 0 runs the first check at once, then every 500 ms until onDestroyView cancels
        // the timer.
        timer.schedule(doAsynchronousTask, 0, 500); //execute in every 500 ms
    }

    public void fetchOnLocalDatabase() {
        if (getActivity() == null) {
            return; // a reply that came after this screen was left
        }
        DatabaseHandlerMeter db = new DatabaseHandlerMeter(getActivity());
        // Only meters stored for the current email2 are loaded, so entries saved for another email
        // are not shown.
        List<Meter> meter = db.getAllMeter(email2);

        // Both lists are cleared and refilled on every call, so a fetch of one kind still rebuilds
        // the other list from stored rows.
        waterMeterList.clear();
        electricMeterList.clear();
        int cnt = 0;
        for (Meter cn : meter) {
           Log.d("Metername", "" + cnt);
            cnt++;
            // Written as 1 for every meter. Nothing here sets it back, so with zero meters it
            // keeps whatever value it had before.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("numberofmeters", MODE_PRIVATE).edit();
            editor.putInt("numberofmeters", 1);
            editor.commit();

            // Names are matched exactly. A meter named anything other than "Water" or
            // "Electricity" goes into neither list.
            if(cn.getName().equals("Water")) {
                ListofMeterAccounts m = new ListofMeterAccounts(cn.getID(),cn.getMeterNo(), cn.getName(), cn.getCompany(), cn.getMetertype(), cn.getCdate(), cn.getMeterID(), cn.getEmail());
                waterMeterList.add(m);
                // Like "electric" below, this flag is only ever set to 1 here and stays set after
                // the meters of that kind are gone.
                editor = getActivity().getSharedPreferences("water", MODE_PRIVATE).edit();
                editor.putInt("water", 1);
                editor.commit();
            }

            if(cn.getName().equals("Electricity")) {
            ListofMeterAccounts m = new ListofMeterAccounts(cn.getID(),cn.getMeterNo(), cn.getName(), cn.getCompany(), cn.getMetertype(), cn.getCdate(), cn.getMeterID(), cn.getEmail());
            electricMeterList.add(m);
            editor = getActivity().getSharedPreferences("electric", MODE_PRIVATE).edit();
            editor.putInt("electric", 1);
            editor.commit();
        }
        Log.e(TAG, "CNNAME: " + cn.getName() + cn.getEmail() + cn.getMeterNo() + cn.getMeterID());
    }
        // Both adapters are notified because both lists were rebuilt above.
        adapter.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
}
}
