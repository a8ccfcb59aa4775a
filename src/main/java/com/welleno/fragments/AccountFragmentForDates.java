package com.welleno.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welleno.R;
import com.welleno.WriteMessageActivity;
import com.welleno.app.AppController;
import com.welleno.database.DatabaseHandlerMeterDates;
import com.welleno.database.MeterDates;
import com.welleno.helper.ListofAccounts;
import com.welleno.helper.SwipeListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * The readings of the meter stored under "mete", and, when a notification opened it, the bill of
 * the reading dated "notifdate" once that reading is stored.
 */
public class AccountFragmentForDates extends Fragment {
    private static final String TAG = AccountFragmentForDates.class.getSimpleName();
    private static final String URL_GET_METER_DATES = "https://api.example/web-mobile/public/mobile/api/get-meter-dates?";
    private List<ListofAccounts> datesList;
    private SwipeListAdapter adapter;
    private TextView bill;
    String email2, mete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_dates, container, false);
        email2 = getActivity().getSharedPreferences("email", MODE_PRIVATE).getString("email", "No name defined");
        mete = getActivity().getSharedPreferences("mete", MODE_PRIVATE).getString("mete", "0");
        ((TextView) rootView.findViewById(R.id.metertitle)).setText(getActivity().getSharedPreferences("meterno", MODE_PRIVATE).getString("meterno", ""));

        bill = (TextView) rootView.findViewById(R.id.bill);

        ListView listView = (ListView) rootView.findViewById(R.id.listViewDates);
        datesList = new ArrayList<>();
        adapter = new SwipeListAdapter(getActivity(), datesList);
        listView.setAdapter(adapter);

        ((Button) rootView.findViewById(R.id.support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Holder_Meter_no", MODE_PRIVATE).edit();
                editor.putString("Holder_Meter_no", mete);
                editor.commit();
                startActivity(new Intent(getActivity(), WriteMessageActivity.class));
            }
        });
        ((Button) rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        fetchOnLocalDatabase();
        fetchDates();
        return rootView;
    }

    /**
     * Leaves this meter and puts AccountFragment back.
     */
    public void back() {
        leave(getActivity());
        getFragmentManager().beginTransaction().replace(R.id.frame, new AccountFragment()).commit();
    }

    /**
     * Forgets the shown meter and its notified bill.
     */
    public static void leave(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE).edit();
        editor.putInt("AccountFragmentForDates", 0);
        editor.commit();
        editor = context.getSharedPreferences("mete", MODE_PRIVATE).edit();
        editor.putString("mete", "0");
        editor.commit();
        editor = context.getSharedPreferences("meterno", MODE_PRIVATE).edit();
        editor.putString("meterno", "");
        editor.commit();
        editor = context.getSharedPreferences("notifdate", MODE_PRIVATE).edit();
        editor.putString("notifdate", "0");
        editor.commit();
    }

    /**
     * Fetches the meter's readings and stores those not stored yet.
     */
    private void fetchDates() {
        String url = URL_GET_METER_DATES + "email=" + Uri.encode(email2) + "&meterno=" + Uri.encode(mete);
        Log.d(TAG, url);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() == null) {
                            return;
                        }
                        DatabaseHandlerMeterDates db = new DatabaseHandlerMeterDates(getActivity());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject o = response.getJSONObject(i);
                                if (!db.getMeterDates(o.getString("cdate"), o.getString("meter_id"))) {
                                    db.addMeterDates(new MeterDates(0, o.getString("meterno"), o.getString("name"), o.getString("company"),
                                            o.getString("metertype"), o.getString("cdate"), o.getString("cdatefrom"), o.getString("meter_id"),
                                            o.getString("avg"), o.getString("path"), o.getString("reg"), o.getString("rate"), o.getString("diffrdg"),
                                            o.getString("avg2"), o.getString("presrdg"), o.getString("prevrdg"), o.getString("bkwh"), email2));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                            }
                        }
                        fetchOnLocalDatabase();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Server Error: " + error.getMessage());
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);
    }

    private void fetchOnLocalDatabase() {
        datesList.clear();
        for (MeterDates md : new DatabaseHandlerMeterDates(getActivity()).getAllMeterDates(email2, mete)) {
            datesList.add(new ListofAccounts(md.getID(), Integer.parseInt(md.getMeterNo()), Integer.parseInt(md.getPresrdg()),
                    Integer.parseInt(md.getPrevrdg()), Double.parseDouble(md.getDiffrdg()), Double.parseDouble(md.getReg()),
                    Double.parseDouble(md.getBKWH()), Double.parseDouble(md.getRate()), Double.parseDouble(md.getAvg()),
                    Double.parseDouble(md.getAvg2()), md.getCdate(), md.getPath(), md.getCompany()));
        }
        adapter.notifyDataSetChanged();
        showBill();
    }

    /**
     * Shows the bill of the stored reading dated "notifdate" (yyyy-MM-dd, stored as MM-dd-yyyy), if any.
     */
    @SuppressLint("SetTextI18n")
    private void showBill() {
        String notifdate = getActivity().getSharedPreferences("notifdate", MODE_PRIVATE).getString("notifdate", "0");
        if (notifdate.equals("0")) {
            return;
        }
        MeterDates md;
        try {
            md = new DatabaseHandlerMeterDates(getActivity()).getMeterDatesNotif(email2, mete,
                    new SimpleDateFormat("MM-dd-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(notifdate)));
        } catch (ParseException e) {
            return;
        }
        if (md.getCdate() != null) {
            bill.setText("Period: " + md.getCdatefrom() + " to " + md.getCdate()
                    + "\nPresent reading: " + md.getPresrdg()
                    + "\nPrevious reading: " + md.getPrevrdg()
                    + "\nConsumption: " + md.getDiffrdg()
                    + "\nCost: " + md.getBKWH());
            bill.setVisibility(View.VISIBLE);
        }
    }
}
