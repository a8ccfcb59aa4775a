/*
 * Shows the splash screen, resets a fixed set of preference values to their starting state, and
 * then moves on after a short delay. Most values live in their own preferences file under a key of
 * the same name, and every write is committed synchronously before any navigation. On API 23 and
 * above, a missing camera permission sends the user straight to MultiplePermissionsActivity.
 * Otherwise, and on older versions, LoginActivity starts after SPLASH_TIME_OUT. onDestroy cancels
 * the pending start, so leaving the splash early does not launch the login screen.
 */
package com.welleno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.welleno.activity.LoginActivity;
import com.welleno.helper.SessionManager;

public class Splash extends Activity{

    /**
     * Delay in milliseconds before LoginActivity opens; 3000 gives a three-second splash.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * The handler is created during construction on the main thread, so it posts to the main
     * looper; onDestroy relies on this same instance to cancel the delayed start.
     */
    private final Handler handler = new Handler();
    private static final String TAG = Splash.class.getSimpleName();
    private SessionManager session;
    /**
     * Only index 0, CAMERA, is checked before navigation; WRITE_EXTERNAL_STORAGE is not checked
     * here.
     */
    String [] permissionsRequired = new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // These resets run every time the splash is created, so screens opened afterwards start
        // from the same defaults: counters at 0, image and file-path flags at "0", and text fields
        // empty.
        SharedPreferences.Editor editor = getSharedPreferences("currentpage", MODE_PRIVATE).edit();
        editor.putInt("currentpage",0);
        editor.commit();

        SharedPreferences.Editor notifeditor = getSharedPreferences("notif", MODE_PRIVATE).edit();
        notifeditor.putInt("notif",0);
        notifeditor.commit();

        SharedPreferences.Editor flagfornewditor = getSharedPreferences("flagfornew", MODE_PRIVATE).edit();
        flagfornewditor.putString("flagfornew","2");
        flagfornewditor.commit();

        SharedPreferences.Editor splasheditor = getSharedPreferences("splash", MODE_PRIVATE).edit();
        splasheditor.putInt("splash",1);
        splasheditor.commit();
        SharedPreferences.Editor adseditor = getSharedPreferences("ads", MODE_PRIVATE).edit();
        adseditor.putInt("ads",0);
        adseditor.commit();
        SharedPreferences.Editor meterseditor = getSharedPreferences("meters", MODE_PRIVATE).edit();
        meterseditor.putInt("meters",0);
        meterseditor.commit();
        // The electric and water counts, which rejected new-meter pushes also set to 0, start at 0
        // on every launch.
        SharedPreferences electricmeter = getSharedPreferences("electric", MODE_PRIVATE);
        SharedPreferences.Editor electricmetereditor = electricmeter.edit();
        electricmetereditor.putInt("electric",0);
        electricmetereditor.commit();
        SharedPreferences watermeter = getSharedPreferences("water", MODE_PRIVATE);
        SharedPreferences.Editor water = watermeter.edit();
        water.putInt("water",0);
        water.commit();
        SharedPreferences fetch = getSharedPreferences("fetch", MODE_PRIVATE);
        SharedPreferences.Editor fetchme = fetch.edit();
        fetchme.putInt("fetch",0);
        fetchme.commit();
        SharedPreferences.Editor editor2 = getSharedPreferences("image2", MODE_PRIVATE).edit();
        editor2.putString("image2","");
        editor2.commit();
        SharedPreferences.Editor editor3 = getSharedPreferences("loadimage", MODE_PRIVATE).edit();
        editor3.putString("loadimage","0");
        editor3.commit();
        SharedPreferences.Editor editor4 = getSharedPreferences("loadimage2", MODE_PRIVATE).edit();
        editor4.putString("loadimage2","0");
        editor4.commit();
        SharedPreferences.Editor editor5 = getSharedPreferences("filePath2", MODE_PRIVATE).edit();
        editor5.putString("filePath2","0");
        editor5.commit();
        SharedPreferences.Editor editor6 = getSharedPreferences("filePath", MODE_PRIVATE).edit();
        editor6.putString("filePath","0");
        editor6.commit();
        SharedPreferences flagforregister = getSharedPreferences("flagforregister", MODE_PRIVATE);
        SharedPreferences.Editor flagforregistereditor = flagforregister.edit();
        flagforregistereditor.putInt("flagforregister",0);
        flagforregistereditor.commit();
        flagforregistereditor.commit();

        SharedPreferences filePathForUpdate = getSharedPreferences("filePathForUpdate", MODE_PRIVATE);
        SharedPreferences.Editor filePathForUpdateditor = filePathForUpdate.edit();
        filePathForUpdateditor.putString("filePathForUpdate","");
        filePathForUpdateditor.commit();

        SharedPreferences.Editor flagfornew333 = getSharedPreferences("flagfornew", MODE_PRIVATE).edit();
        flagfornew333.putString("flagfornew","2");
        flagfornew333.commit();

        SharedPreferences loadimageForUpdate = getSharedPreferences("loadimageForUpdate", MODE_PRIVATE);
        SharedPreferences.Editor loadimageForUpdateditor = loadimageForUpdate.edit();
        loadimageForUpdateditor.putString("loadimageForUpdate","0");
        loadimageForUpdateditor.commit();

        SharedPreferences AccountFragmentForDates = getSharedPreferences("AccountFragmentForDates", MODE_PRIVATE);
        SharedPreferences.Editor AccountFragmentForDatesditor = AccountFragmentForDates.edit();
        AccountFragmentForDatesditor.putInt("AccountFragmentForDates",0);
        AccountFragmentForDatesditor.commit();


        SharedPreferences.Editor metern = getSharedPreferences("meterno",MODE_PRIVATE).edit();
        metern.putString("meterno","");
        metern.commit();

        SharedPreferences.Editor mete2 = getSharedPreferences("mete", MODE_PRIVATE).edit();
        mete2.putString("mete","0");
        mete2.commit();

        SharedPreferences notifdate = getSharedPreferences("notifdate", MODE_PRIVATE);
        SharedPreferences.Editor editornotifdate = notifdate.edit();
        editornotifdate.putString("notifdate","0");
        editornotifdate.commit();

        // The six notifdata fields share one file and one editor, so a single commit clears them
        // together.
        SharedPreferences prefs = getSharedPreferences("notifdata", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("periodto","");
        edit.putString("periodfrom","");
        edit.putString("presreading","");
        edit.putString("prevreading","");
        edit.putString("consumption","");
        edit.putString("cost","");
        edit.commit();

        // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and later, where permissions are
        // granted at runtime; older versions grant them at install and skip the check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
                // The permission screen is started with no delay and the splash finishes, so no
                // timer is posted on this path and LoginActivity is not reached from here.
                Intent i = new Intent(Splash.this, MultiplePermissionsActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
            else{
                // Posts to this thread's looper and runs once after SPLASH_TIME_OUT, unless the
                // splash is left before.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        // Start the login screen
                        Intent i = new Intent(Splash.this, LoginActivity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }
        else {

            // Before API 23 no permission check is made, so the login screen always follows after
            // the delay.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    // Start the login screen
                    Intent i = new Intent(Splash.this, LoginActivity.class);
                    startActivity(i);

                    // close this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, so a splash
        // closed within the 3000 ms never starts LoginActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
