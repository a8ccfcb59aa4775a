package com.welleno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welleno.activity.ModifyActivity;
import com.welleno.activity.NewsActivity;
import com.welleno.activity.NotificationActivity;
import com.welleno.activity.RejectActivity;
import com.welleno.activity.ReportActivity;
import com.welleno.fragments.AccountFragment;
import com.welleno.fragments.AccountFragmentForDates;

/**
 * Hosts Update_Meter (while "currentpage" is 1) or AccountFragment in its frame, and leads to the
 * other screens through its options menu. While it shows, "currentpage" set to 0 takes the frame
 * from Update_Meter back to AccountFragment.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private final SharedPreferences.OnSharedPreferenceChangeListener pageRequests = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (prefs.getInt("currentpage", 0) == 0 && getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Update_Meter) {
                displayPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        displayPage();
    }

    private void displayPage() {
        int currentpage = getSharedPreferences("currentpage", MODE_PRIVATE).getInt("currentpage", 0);
        Fragment fragment;
        if (currentpage == 1) {
            // the new Update_Meter's meter chooser is empty until it fetches the meters again
            SharedPreferences.Editor editor = getSharedPreferences("fetch", MODE_PRIVATE).edit();
            editor.putInt("fetch", 0);
            editor.commit();
            fragment = new Update_Meter();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("currentpage", MODE_PRIVATE).edit();
            editor.putInt("currentpage", 2);
            editor.commit();
            fragment = new AccountFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSharedPreferences("currentpage", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(pageRequests);
    }

    @Override
    protected void onPause() {
        getSharedPreferences("currentpage", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(pageRequests);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_meters:
                AccountFragmentForDates.leave(this);
                // falls through
            case R.id.action_update: {
                SharedPreferences.Editor editor = getSharedPreferences("currentpage", MODE_PRIVATE).edit();
                editor.putInt("currentpage", item.getItemId() == R.id.action_update ? 1 : 2);
                editor.commit();
                displayPage();
                return true;
            }
            case R.id.action_news:
                startActivity(new Intent(this, NewsActivity.class));
                finish();
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationActivity.class));
                finish();
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, ModifyActivity.class));
                finish();
                return true;
            case R.id.action_report:
                startActivity(new Intent(this, ReportActivity.class));
                finish();
                return true;
            case R.id.action_reject:
                startActivity(new Intent(this, RejectActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        View list = findViewById(R.id.rlforusage);
        if (fragment instanceof AccountFragmentForDates) {
            ((AccountFragmentForDates) fragment).back();
        } else if (fragment instanceof AccountFragment && list != null && list.getVisibility() == View.VISIBLE) {
            // AccountFragment's timer takes this back to the Water/Electricity choice
            SharedPreferences.Editor editor = getSharedPreferences("usageback", MODE_PRIVATE).edit();
            editor.putInt("usageback", 1);
            editor.commit();
        } else {
            super.onBackPressed();
        }
    }
}
