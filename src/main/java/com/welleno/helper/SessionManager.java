package com.welleno.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Persists only the logged-in flag, in the "WelleNoLogin" preferences file.
 */
public class SessionManager {

    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "WelleNoLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    public SessionManager(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {

        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

        // commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        // Defaults to false when the key was never written, so a fresh install counts as logged
        // out.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

}
