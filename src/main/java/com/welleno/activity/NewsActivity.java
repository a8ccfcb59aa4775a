/*
 * Shows a news feed that is read from a local news table and refreshed from a remote JSON
 * endpoint. On creation it resets several shared preference files that other screens use to pass a
 * selected meter and notification period. It then fills the list from the local table and starts a
 * refresh. Each refresh downloads the post list and rewrites the local table when the post count
 * differs from the last count seen. When parsing succeeds it reloads the list from that table, so
 * the list shows the database rather than the raw response. Tapping a row or the see-more text
 * opens the site in a browser.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welleno.MainActivity;
import com.welleno.R;
import com.welleno.app.AppController;
import com.welleno.database.DatabaseHandlerNews;
import com.welleno.helper.News;
import com.welleno.helper.NewsArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
	
	public static String TAG = "News";
	private ListView listView2;
	public View vs;
	/**
	 * Rebuilt in loadNews whenever newsList is replaced, so the attached adapter wraps the current
	 * list object.
	 */
	NewsArrayAdapter newsAdapter;
	private SwipeRefreshLayout srl;
	/**
	 * Shared with the adapter: fetchOnLocalDatabase clears and refills it in place, while two
	 * branches of loadNews swap in a new list together with a new adapter.
	 */
	public ArrayList<News> newsList;
    public String url = "http://www.utility-portal.example/wp-admin/admin-ajax.php?action=get_news";
    Timer tm;
    /**
     * Size of the last response that caused a table rewrite. It starts at 0, so the first
     * non-empty response takes the first-load branch, and it is compared with each later
     * response's size to decide whether to write at all.
     */
    public int newsLength=0;
	/**
	 * Set on the first back press and cleared by a Handler 2000 ms later; see onBackPressed.
	 */
	boolean doubleBackToExitPressedOnce = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		//ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF' ><strong>NEWS FEED</strong></font>"));
		// These resets put the meter selection, notification date and reading period back to
		// neutral values (0, empty or "0"). They are the same keys NotificationActivity fills in
		// when a notification row is tapped, so opening the news screen drops any meter chosen
		// from a notification.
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

		SharedPreferences notifdate = getSharedPreferences("notifdate", MODE_PRIVATE);
		SharedPreferences.Editor notifdateedit = notifdate.edit();
		notifdateedit.putString("notifdate","0");
		notifdateedit.commit();

		SharedPreferences notifdata = getSharedPreferences("notifdata", MODE_PRIVATE);
		SharedPreferences.Editor notifdataedit = notifdata.edit();
		notifdataedit.putString("periodto","");
		notifdataedit.putString("periodfrom", "");
		notifdataedit.putString("presreading", "");
		notifdataedit.putString("prevreading","");
		notifdataedit.putString("consumption","");
		notifdataedit.putString("cost","");
		notifdataedit.commit();
		
		listView2 = (ListView) findViewById(R.id.list);
		TextView seemore = (TextView)findViewById(R.id.seemore);
		seemore.setOnClickListener(new View.OnClickListener() {         
		    @Override
		    public void onClick(View arg0) {
		      // Opens the site's news index in whatever app handles VIEW intents for http links.
		      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://utility-portal.example/news")));
		    }
		  });
		newsList = new ArrayList<News>();
		newsAdapter = new NewsArrayAdapter(this, newsList);
		// Fills newsList before the adapter is attached, so cached posts are visible before the
		// network request returns.
		fetchOnLocalDatabase();
		listView2.setAdapter(newsAdapter);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The row's post-name view supplies the slug appended to the news URL; a post_name
				// of "water-advisory" opens .../news/water-advisory.
				final String post_name = ((TextView) view.findViewById(R.id.newsPostname)) .getText().toString();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://utility-portal.example/news/"+post_name)));
			}
		});
		srl = (SwipeRefreshLayout) findViewById(R.id.swipeNews);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNews();
			}
		});
		// SwipeRefreshLayout holds a single listener, so this replaces the anonymous one above and
		// the activity's own onRefresh handles swipes; both paths end in loadNews.
		srl.setOnRefreshListener(this);
		srl.setColorSchemeResources(R.color.gree);
		// Posted so setRefreshing runs once the layout is attached, showing the spinner for the
		// first load.
		srl.post(new Runnable() {
			@Override
			public void run() {
				srl.setRefreshing(true);
				loadNews();
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow starts MainActivity explicitly and finishes this screen, the same as a
		// first back press.
		if(item.getItemId() == android.R.id.home) {
			Intent a = new Intent(this, MainActivity.class);
			startActivity(a);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onRefresh() {
		loadNews();
	}
    /**
     * Fires a GET for the post list. The response's "results" count is compared with newsLength to
     * choose between first load, growth, shrink or no write. The list is then reloaded from the
     * local table, and the spinner is stopped on success, parse failure or network error.
     */
    private void loadNews(){
        srl.setRefreshing(true);
        Log.d(TAG, url);
        final DatabaseHandlerNews newsDb = new DatabaseHandlerNews(this);

        final StringRequest strReq = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject obj= new JSONObject(response);
                    JSONArray joa = obj.getJSONArray("results");
                    // Trace: newsLength 0 and 5 results gives the first-load branch, 5 inserts and
                    // newsLength 5. A later 7 takes the growth branch and sets 7. Another 7 writes
                    // nothing and only reloads. A drop to 4 takes the shrink branch with a fresh
                    // list and adapter.
                    if(joa.length()>newsLength){
                        if(newsLength==0){
                            newsDb.deleteOldData();
                            newsList = new ArrayList<News>();
                            for(int x = 0;x<joa.length();x++){
                                JSONObject jss = null;
                                try {
                                    jss = joa.getJSONObject(x);
                                    // A row is inserted only when getNews returns false for its ID
                                    // as a string. A row missing any of the six fields throws
                                    // JSONException, is logged and skipped, and the loop continues
                                    // with the next row.
                                    if(!newsDb.getNews(String.valueOf(jss.getInt("ID")))){
                                        newsDb.addNews(new News(jss.getInt("ID"), jss.getString("post_title"), jss.getString("post_content"), jss.getString("post_name"), jss.getString("main_image"), jss.getString("post_date")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The new adapter wraps the freshly created, still empty list;
                            // fetchOnLocalDatabase below fills it.
                            newsAdapter = new NewsArrayAdapter(getApplicationContext(), newsList);
                            listView2.setAdapter(newsAdapter);
                            newsLength = joa.length();
                        }else{
                            newsDb.deleteOldData();
                            for(int x = 0;x<joa.length();x++){
                                JSONObject jss = null;
                                try {
                                    jss = joa.getJSONObject(x);
                                    if(!newsDb.getNews(String.valueOf(jss.getInt("ID")))){
                                        newsDb.addNews(new News(jss.getInt("ID"), jss.getString("post_title"), jss.getString("post_content"), jss.getString("post_name"), jss.getString("main_image"), jss.getString("post_date")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            newsLength = joa.length();
                            // In the growth branch the existing list and adapter are kept. This
                            // notify runs before the refill, so it is the notify after
                            // fetchOnLocalDatabase that shows the new rows.
                            newsAdapter.notifyDataSetChanged();
                        }
                    }else if(joa.length()<newsLength){
                        newsDb.deleteOldData();
                        newsList = new ArrayList<News>();
                        for(int x = 0;x<joa.length();x++){
                            JSONObject jss = null;
                            try {
                                jss = joa.getJSONObject(x);
                                if(!newsDb.getNews(String.valueOf(jss.getInt("ID")))){
                                    newsDb.addNews(new News(jss.getInt("ID"), jss.getString("post_title"), jss.getString("post_content"), jss.getString("post_name"), jss.getString("main_image"), jss.getString("post_date")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        newsAdapter = new NewsArrayAdapter(getApplicationContext(), newsList);
                        listView2.setAdapter(newsAdapter);
                        newsLength=joa.length();
                    }
                    // Runs after every parsed response, including equal counts, so the list
                    // mirrors the table.
                    fetchOnLocalDatabase();
                    newsAdapter.notifyDataSetChanged();
                    srl.setRefreshing(false);
                }catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not JSON or lacks a "results" array only stops the
                    // spinner; the list and newsLength stay as they were.
                    srl.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Server Error: " + error.getMessage());
                srl.setRefreshing(false);
            }
        });
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);

    }
	/**
	 * Clears newsList and copies each stored News into a new News object. The notify here runs
	 * before the refill, so callers must notify again afterwards, as loadNews does.
	 */
	public void fetchOnLocalDatabase(){
		DatabaseHandlerNews db = new DatabaseHandlerNews(this);
		List<News> news = db.getAllNews();
		newsList.clear();
		newsAdapter.notifyDataSetChanged();
		for (News cn : news) {
			News m = new News(cn.getID(),cn.getTitle(),cn.getContent(),cn.getPost_name(),cn.getMain_image(), cn.getDate());
			newsList.add(m);
		}
	}
	@Override
	public void onBackPressed() {
		// The first press starts MainActivity, finishes this activity and arms the flag for 2000
		// ms. Only a press while the flag is set falls through to the default back behaviour.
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
