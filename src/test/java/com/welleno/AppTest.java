/*
 * Base for the screen tests. Before each test it starts a BackendStub seeded from seed(), takes
 * the Robolectric application, and stores Ana's email and a "mete" of "0" in preferences. After
 * each test it stops the server and fails if any request carried the email without TLS. Subclasses
 * use the package-private server and app fields and may override seed(). openMain() and next()
 * enforce the order needed to see the main screen's first fragment and the next started screen.
 */
package com.welleno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendStub;
import backend.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test under the app's host with the back-end stand-in serving the test's data, signed
 * in as ana@example.com.
 */
@RunWith(HostRunner.class)
public abstract class AppTest {
    static final String ANA = "ana@example.com";
    /**
     * Each line is a record kind followed by tab-separated key=value fields. Meters point to users
     * by email, readings and notifications point to meters by number. Ana has meters 1001 and
     * 2002, Ben has 3003. Meter 1001 has two readings, 0 to 18 and 18 to 33.
     */
    static final String SEED = String.join("\n",
            "user\temail=ana@example.com\tpassword=pw-ana\tname=Ana\tcontact=111",
            "user\temail=ben@example.com\tpassword=pw-ben\tname=Ben\tcontact=222",
            "meter\temail=ana@example.com\tmeter_id=11\tmeterno=1001\tname=Water\tcompany=City Water\tmetertype=Digital\tcdate=01-05-2026\trate=20",
            "meter\temail=ana@example.com\tmeter_id=12\tmeterno=2002\tname=Electricity\tcompany=Metro Power\tmetertype=Analog\tcdate=01-05-2026\trate=10",
            "meter\temail=ben@example.com\tmeter_id=21\tmeterno=3003\tname=Water\tcompany=City Water\tmetertype=Digital\tcdate=01-05-2026\trate=20",
            "reading\tmeterno=1001\tcdatefrom=01-05-2026\tcdate=02-05-2026\tprevrdg=0\tpresrdg=18\tpath=",
            "reading\tmeterno=1001\tcdatefrom=02-05-2026\tcdate=03-05-2026\tprevrdg=18\tpresrdg=33\tpath=",
            "notification\temail=ana@example.com\tid=1\tmeter_number=1001\ttitle=Water bill\tis_reject=0\tmeter_type=water\tis_new=0\tmessage=m\tmessage_to= for March\ttimestamp=2026-03-05 08:00:00",
            "notification\temail=ana@example.com\tid=2\tmeter_number=2002\ttitle=Rejected\tis_reject=1\tmeter_type=electric\tis_new=0\tmessage=Photo unreadable.\tmessage_to= Send again.\ttimestamp=2026-03-06 09:30:00",
            "news\tID=7\tpost_title=Water interruption\tpost_content=<p>Saturday 8 to 12.</p>\tpost_name=water-interruption\tmain_image=http://utility-portal.example/up/cut-150x150.png\tpost_date=2026-03-01",
            "news\tID=8\tpost_title=New rates\tpost_content=<p>From April.</p>\tpost_name=new-rates\tmain_image=\tpost_date=2026-03-02");

    BackendStub server;
    Application app;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so records a test adds (such as server.meters.add) don't carry
        // over.
        server = BackendStub.start(seed());
        app = RuntimeEnvironment.getApplication();
        pref("email").edit().putString("email", ANA).commit();
        pref("mete").edit().putString("mete", "0").commit(); // as Splash leaves it
    }

    String seed() {
        return SEED;
    }

    @After
    public void stopServer() {
        server.stop();
        // Checked after stopping, so a cleartext request fails the test even when its own
        // assertions passed.
        assertEquals("requests that sent the email without TLS", new ArrayList<String>(), server.cleartext);
    }

    /**
     * Most preference files here use the same string as both file name and key.
     */
    SharedPreferences pref(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        HostRunner.waitFor(condition);
    }

    /**
     * The main screen, its first fragment transactions run before its window shows, as on a device.
     */
    static MainActivity openMain() {
        // Idling between start and resume runs the fragment transactions committed so far before
        // the window becomes visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.resume().visible().get();
    }

    /**
     * The next screen the activity starts, once it has started one.
     */
    static Intent next(final Activity activity) throws Exception {
        // Some screens start the next one only after a delay or a server reply, so this polls
        // first and then takes the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
