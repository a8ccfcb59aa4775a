/*
 * Lists push notifications for the stored email, cached in a local notification table and
 * refreshed from a remote JSON array. On creation it resets the shared meter-selection
 * preferences, shows the cached rows at once, then fetches from the server. Each fetch inserts
 * only notifications whose ID is not yet stored and may reset per-meter-type flags, and every
 * local reload writes status "1" to the loaded rows. Tapping a row writes preferences that tell
 * MainActivity which meter, date and reading period to show, looking the period up in the meter
 * dates table, and then returns to MainActivity.
 */
package com.welleno.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welleno.MainActivity;
import com.welleno.R;
import com.welleno.app.AppController;
import com.welleno.database.DatabaseHandlerMeter;
import com.welleno.database.DatabaseHandlerMeterDates;
import com.welleno.database.DatabaseHandlerNotification;
import com.welleno.database.MeterDates;
import com.welleno.database.NotificationMeters;
import com.welleno.helper.ListofNotification;
import com.welleno.helper.SwipeListAdapterForNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = NotificationActivity.class.getSimpleName();
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private SwipeListAdapterForNotification adapter;
	/**
	 * Shared with the adapter; fetchOnLocalDatabase clears and refills it in place.
	 */
	private List<ListofNotification> notificationList;
	private String URL_GET_NOTIFICATIONS = "https://utility-portal.example/web-mobile/public/mobile/api/get-push-notifications?";
	/**
	 * Holds the highest notification id seen across fetches; the request URL sends offset=0
	 * regardless.
	 */
	private int offSet = 0;
	/**
	 * Read once in onCreate and used to filter local queries and meter lookups.
	 */
	String email2;
	boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// Same neutral reset as in NewsActivity, so a stale meter selection is cleared before a
		// row is chosen.
		SharedPreferences afp = getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE);
		SharedPreferences.Editor edit = afp.edit();
		edit.putInt("AccountFragmentForDates",0);
		edit.commit();

		SharedPreferences mnap = getSharedPreferences("meterno", MODE_PRIVATE);
		SharedPreferences.Editor meteredit = mnap.edit();
		meteredit.putString("meterno","");
		meteredit.commit();
		SharedPreferences meterap = getSharedPreferences("mete", MODE_PRIVATE);
		SharedPreferences.Editor meterno = meterap.edit();
		meterno.putString("mete", "0");
		meterno.commit();
		//ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF' ><strong>NOTIFICATION</strong></font>"));

		//VARIABLES
		SharedPreferences sp = getSharedPreferences("email", MODE_PRIVATE);
		// When no email is stored, the literal default "No name defined" becomes the filter value.
		email2 = sp.getString("email", "No name defined");

		listView = (ListView) findViewById(R.id.listviewForNotification);
		notificationList = new ArrayList<ListofNotification>();
		adapter = new SwipeListAdapterForNotification(this, notificationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final String notifhidden = ((TextView) view.findViewById(R.id.notifhidden)) .getText().toString();
				final String notifmetertype = ((TextView) view.findViewById(R.id.notifmetertype)) .getText().toString();
				final String notifdate = ((TextView) view.findViewById(R.id.notifdate)) .getText().toString();
				Log.d("notifhidden", "" + notifhidden);
				// A hidden value of "0" selects no meter: the account flag is set to 1 with an
				// empty meter, "mete" is set to "0", and MainActivity opens on page 0.
				if(notifhidden.equals("0")){
					SharedPreferences afp = getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE);
					SharedPreferences.Editor edit = afp.edit();
					edit.putInt("AccountFragmentForDates",1);
					edit.commit();

					SharedPreferences mnap = getSharedPreferences("meterno", MODE_PRIVATE);
					SharedPreferences.Editor meteredit = mnap.edit();
					meteredit.putString("meterno","");
					meteredit.commit();

					SharedPreferences meterap = getSharedPreferences("mete", MODE_PRIVATE);
					SharedPreferences.Editor meterno = meterap.edit();
					meterno.putString("mete", "0");
					meterno.commit();

					SharedPreferences pageno = getSharedPreferences("currentpage", MODE_PRIVATE);
					SharedPreferences.Editor pno = pageno.edit();
					pno.putInt("currentpage",0);
					pno.commit();
					Intent a = new Intent(NotificationActivity.this, MainActivity.class);
					startActivity(a);
					finish();
				}else {
					DatabaseHandlerMeter db = new DatabaseHandlerMeter(getApplicationContext());
					String metertype="";
					// Only "electricity", "electric" and "water" trigger a lookup. Any other type
					// leaves metertype as "", which is not null, so the meter branch still runs
					// with an empty type in the parentheses.
					if(notifmetertype.equals("electricity") || notifmetertype.equals("electric")){
						metertype=db.getMeterNumber(notifhidden, "Electricity",email2).getMetertype();
					}
					if(notifmetertype.equals("water")){
						metertype=db.getMeterNumber(notifhidden, "Water",email2).getMetertype();
					}
					if(metertype != null){
						// For example, meter 1002 of type "Prepaid" gives "Meter: 1002 (Prepaid)".
						String meterno = "Meter: " + notifhidden + " (" + metertype + ")";
						SharedPreferences afp = getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE);
						SharedPreferences.Editor edit = afp.edit();
						edit.putInt("AccountFragmentForDates",1);
						edit.commit();

						SharedPreferences mnap = getSharedPreferences("meterno", MODE_PRIVATE);
						SharedPreferences.Editor meteredit = mnap.edit();
						meteredit.putString("meterno",meterno);
						meteredit.commit();

						SharedPreferences meterap = getSharedPreferences("mete", MODE_PRIVATE);
						SharedPreferences.Editor meteEditor = meterap.edit();
						meteEditor.putString("mete", notifhidden);
						meteEditor.commit();

						SharedPreferences notifdatep = getSharedPreferences("notifdate", MODE_PRIVATE);
						SharedPreferences.Editor notifdateedit = notifdatep.edit();
						notifdateedit.putString("notifdate",notifdate);
						notifdateedit.commit();
						// Requires notifdate in yyyy-MM-dd form; see getDBforDates.
						getDBforDates(notifdate, notifhidden);
					}else{
						// When the stored meter has no type, only currentpage is set to 1. The
						// meter keys keep the values written in onCreate.
						SharedPreferences dp = getSharedPreferences("currentpage", MODE_PRIVATE);
						SharedPreferences.Editor pageEditor = dp.edit();
						pageEditor.putInt("currentpage", 1);
						pageEditor.commit();
					}
					Intent a = new Intent(NotificationActivity.this, MainActivity.class);
					startActivity(a);
					finish();
				}
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_notif);
		// Replaces the list and adapter created above. The click listener reads views from
		// whichever adapter is attached, so it still applies.
		notificationList = new ArrayList<ListofNotification>();
		adapter = new SwipeListAdapterForNotification(this, notificationList);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Posted so the spinner starts after layout. The fetchOnLocalDatabase call below runs
		// first, synchronously, so cached rows appear before the network result.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				fetchNotification();
			}
		});
		fetchOnLocalDatabase();

	}
	/**
	 * Loads the reading period for a meter on a notification's date and copies it into the
	 * notifdata preferences, the keys that NewsActivity resets to empty.
	 */
	public void getDBforDates(String notifdate,String notifhidden){
		DatabaseHandlerMeterDates meterDatesDb = new DatabaseHandlerMeterDates(this);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = fmt.parse(notifdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The meter dates table is queried by month-day-year, so a yyyy-MM-dd date is reordered to
		// MM-dd-yyyy with two-digit month and day kept.
		SimpleDateFormat fmtOut = new SimpleDateFormat("MM-dd-yyyy");
		MeterDates md = meterDatesDb.getMeterDatesNotif(email2, notifhidden, fmtOut.format(date) );
		Log.d("hahahahaha", ""+md.getCdate());
		SharedPreferences ap = getSharedPreferences("notifdata", MODE_PRIVATE);
		SharedPreferences.Editor edit = ap.edit();
		edit.putString("periodto",md.getCdate());
		edit.putString("periodfrom",md.getCdatefrom());
		edit.putString("presreading", md.getPresrdg());
		edit.putString("prevreading",md.getPrevrdg());
		edit.putString("consumption",md.getDiffrdg());
		edit.putString("cost",md.getBKWH());
		edit.commit();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			Intent a = new Intent(this, MainActivity.class);
			startActivity(a);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onRefresh() {
		fetchNotification();
	}
	/**
	 * Requests the full notification list for the current email and stores new entries locally. It
	 * then reloads the list from the table and stops the spinner whether the request succeeds or
	 * fails.
	 */
	private void fetchNotification() {
		final DatabaseHandlerNotification db = new DatabaseHandlerNotification(this);
		swipeRefreshLayout.setRefreshing(true);
		SharedPreferences sp = getSharedPreferences("email", MODE_PRIVATE);
		final String email = sp.getString("email", "No name defined");

		// The email is URI-encoded so characters like "@" and "+" survive in the query string; the
		// offset is always 0, so the whole list is requested each time.
		String url = URL_GET_NOTIFICATIONS + "email="+Uri.encode(email)+"&offset=0";
		Log.d(TAG, url);
		/** Request is done by volley **/
		JsonArrayRequest req = new JsonArrayRequest(url,new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, response.toString());
				// An empty array skips the loop but still reloads from the local table.
				if (response.length() > 0) {
					for (int i = 0; i < response.length(); i++) {
						try {
							JSONObject notifObj = response.getJSONObject(i);
							int id = notifObj.getInt("id");
							// The id is read both as an int (row ID and offSet) and as a string
							// (duplicate check and notification ID).
							String notifId = notifObj.getString("id");
							String meterno = notifObj.getString("meter_number");
							String title = notifObj.getString("title");
							String is_reject = notifObj.getString("is_reject");
							String meter_type = notifObj.getString("meter_type");
							int is_new = notifObj.getInt("is_new");
							String message,timestamp;
							// Rejected notifications ("1") use message plus message_to, and the
							// rest use title plus message_to. Only the rejected path touches meter
							// preferences, and only when the row was newly inserted.
							if (is_reject.equals("1")){
								message = notifObj.getString("message");
								message += notifObj.getString("message_to");
								timestamp = notifObj.getString("timestamp");
								if(!db.getNotif(String.valueOf(notifId))){
									db.addNotif(new NotificationMeters(id,notifId,meterno,message,timestamp,email,"0",meter_type));
									// A new notification resets the "electric" or "water" int to 0
									// according to its meter type. Otherwise that meter number's
									// entry in "metersdata" is set to empty.
									if(is_new==1){
										if(meter_type.equals("electric")){
											final SharedPreferences electricmeter = getSharedPreferences("electric", MODE_PRIVATE);
											final SharedPreferences.Editor electricmetereditor = electricmeter.edit();
											electricmetereditor.putInt("electric",0);
											electricmetereditor.commit();
										}
										if(meter_type.equals("water")){
											final SharedPreferences watermeter = getSharedPreferences("water", MODE_PRIVATE);
											final SharedPreferences.Editor watermeteredit = watermeter.edit();
											watermeteredit.putInt("water", 0);
											watermeteredit.commit();
										}
									}else{
										final SharedPreferences mtrup = getSharedPreferences("metersdata", MODE_PRIVATE);
										final SharedPreferences.Editor metereditup = mtrup.edit();
										metereditup.putString(meterno, "");
										metereditup.commit();
									}
								}
							}
							else{
								message= title;
								message += notifObj.getString("message_to");
								timestamp = notifObj.getString("timestamp");
								if(!db.getNotif(String.valueOf(notifId))){
									db.addNotif(new NotificationMeters(id,notifId,meterno,message,timestamp,email,"0",meter_type));
								}
							}

							// Keeps the maximum id: ids 3, 9, 5 leave offSet at 9.
							if(id>=offSet){
								offSet=id;
							}
						} catch (JSONException e) {
							// A missing or mistyped field skips only that notification.
							Log.e(TAG, "JSON Parsing error: " + e.getMessage());
						}
					}
				}
				fetchOnLocalDatabase();
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Server Error: " + error.getMessage());
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		// Adding request to request queue
		req.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(req);
	}
	/**
	 * Each list item keeps the status read from the table, and then the stored row is rewritten
	 * with status "1". A row inserted as "0" therefore shows its original status on this load and
	 * "1" on every later one.
	 */
	public void fetchOnLocalDatabase(){
		DatabaseHandlerNotification db = new DatabaseHandlerNotification(getApplicationContext());
		List<NotificationMeters> notif = db.getAllNotification(email2);
		notificationList.clear();
		adapter.notifyDataSetChanged();
		for (NotificationMeters nm : notif) {
			ListofNotification n = new ListofNotification(nm.getID(), nm.getMeterNo(), nm.getMessage(), nm.getCdate(), nm.getEmail(),nm.getStatus(),nm.getMeter_type());
			db.updateNotifStatus(new NotificationMeters(nm.getID(),nm.getNotifID(),nm.getMeterNo(),nm.getMessage(),nm.getCdate(), nm.getEmail(),"1",nm.getMeter_type()));
			notificationList.add(n);
		}
	}
	@Override
	public void onBackPressed() {
		// The first press returns to MainActivity and finishes this activity, arming the flag for
		// 2000 ms. Only a press while the flag is set uses the default back behaviour.
		if(doubleBackToExitPressedOnce){
			super.onBackPressed();
		}else{
			Intent a = new Intent(this, MainActivity.class);
			startActivity(a);
			finish();
			this.doubleBackToExitPressedOnce = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce=false;
				}
			}, 2000);
		}
	}
}
