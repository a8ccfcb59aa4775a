/*
 * Follows the path from launch to the main screen. Splash resets the session preferences, then
 * either waits and opens sign-in or goes at once to the permission screen.
 * MultiplePermissionsActivity keeps asking for two permissions until the camera is granted.
 * LoginActivity checks credentials against the server's seeded users. answer() feeds the system's
 * permission result back into the activity, and type() fills in and submits the sign-in form.
 */
package com.welleno;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.welleno.activity.LoginActivity;
import com.welleno.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, permissions, sign-in, first launch.
 */
public class LaunchTest extends AppTest {

    @Test
    public void launchWithCameraGoesToSignInAfterTheDelayWithStateReset() throws Exception {
        // With the camera granted, Splash skips the permission screen. Stale page and meter values
        // are stored first to show that launch resets them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pref("currentpage").edit().putInt("currentpage", 1).commit();
        pref("mete").edit().putString("mete", "1001").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(0, pref("currentpage").getInt("currentpage", -1));
        assertEquals("0", pref("mete").getString("mete", null));
        assertEquals("0", pref("notifdate").getString("notifdate", null));
        assertEquals("", pref("notifdata").getString("cost", null));
        // Nothing is started right after setup. next() then waits out the delay before sign-in
        // opens.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void launchWithoutCameraAsksForPermissionsAtOnce() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Without the camera, the permission screen starts immediately and Splash finishes.
        assertEquals(MultiplePermissionsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantingTheCameraGoesToSignInAndRefusingAsksAgain() {
        MultiplePermissionsActivity activity = Robolectric.buildActivity(MultiplePermissionsActivity.class).setup().get();
        // After a denial no screen starts, and the explanation text names the camera.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.txtPermissions.getText().toString().contains("camera"));

        // Allow asks again. Both permissions are granted this time, and the answer reports them
        // granted.
        activity.findViewById(R.id.btnAllow).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The system's answer to the screen's latest request for both permissions.
     */
    private static void answer(Activity activity, int result) {
        // Takes the request the activity started and checks it names two permissions. The reply
        // repeats those names with one result for each.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void signInStoresTheEmailAndSessionAndOpensTheMainScreen() throws Exception {
        // Clears the email AppTest stored, so sign-in is not skipped.
        pref("email").edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "ana@example.com", "pw-ana");
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ANA, pref("email").getString("email", null));
        assertTrue(new SessionManager(app).isLoggedIn());
        // signed in, the sign-in screen goes straight on
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStoresNothingAndEmptyFieldSendsNothing() throws Exception {
        pref("email").edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "ana@example.com", "wrong");
        // The server's refusal arrives later, so the test waits for its toast.
        waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pref("email").getString("email", null));
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());

        ShadowToast.reset();
        // An empty password is rejected before any request, so the toast is already there with no
        // wait.
        type(login, "ana@example.com", "");
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchHoldsUntilToldOtherwise() {
        // A fresh PrefManager on the same app reads the stored flag back, so the change survives
        // the instance.
        PrefManager prefManager = new PrefManager(app);
        assertTrue(prefManager.isFirstTimeLaunch());
        prefManager.setFirstTimeLaunch(false);
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
    }

    /**
     * Fills both fields, then taps the sign-in button.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }
}
