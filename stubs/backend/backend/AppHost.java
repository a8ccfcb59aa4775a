package backend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welleno.MainActivity;
import com.welleno.MyFirebaseMessagingService;
import com.welleno.R;
import com.welleno.Splash;
import com.welleno.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): starts the back-end stand-in, then the app from its launcher
 * with the permissions granted and a registration token handed over, signs in through the real form as a user of the seed data
 * (-Dhost.email and -Dhost.password, else the first user) and prints what each screen shows, up to
 * that user's water and electricity meters.
 */
@RunWith(HostRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        BackendStub server = BackendStub.start(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))), StandardCharsets.UTF_8));
        try {
            Map<String, String> user = server.users.values().iterator().next();
            CloseGuard.setEnabled(false); // the app leaves cursors open: keep their warnings out of what it shows
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // as Firebase does for a new install: the registration token, through the push service
            Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .putExtra("token", UUID.randomUUID().toString())).create().startCommand(0, 1);
            System.out.println("== Registration token stored: " + app.getSharedPreferences("ah_firebase", 0).getString("regId", null));

            final Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
            show("Splash", splash);
            Intent next = waitForNext(splash);

            final Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            show("Sign-in", login);
            ((EditText) login.findViewById(R.id.email)).setText(System.getProperty("host.email", user.get("email")));
            ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("host.password", user.get("password")));
            login.findViewById(R.id.btnLogin).performClick();
            next = waitForNext(login);

            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            final ListView water = (ListView) main.findViewById(R.id.listView);
            final ListView electric = (ListView) main.findViewById(R.id.listView2);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe);
            final SwipeRefreshLayout swipe2 = (SwipeRefreshLayout) main.findViewById(R.id.swipe2);
            shadowOf(Looper.getMainLooper()).idle();
            HostRunner.waitFor(() -> !swipe.isRefreshing() && !swipe2.isRefreshing());
            show("Main", main);
            main.findViewById(R.id.OpenWater).performClick();
            HostRunner.waitFor(() -> water.getChildCount() == water.getCount());
            show("Main: water meters", main);
            main.onBackPressed();
            HostRunner.waitFor(() -> main.findViewById(R.id.rlforusage).getVisibility() != View.VISIBLE);
            main.findViewById(R.id.OpenElectric).performClick();
            HostRunner.waitFor(() -> electric.getChildCount() == electric.getCount());
            show("Main: electricity meters", main);
        } finally {
            server.stop();
        }
    }

    private static Intent waitForNext(final Activity activity) throws Exception {
        HostRunner.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("-> " + next.getComponent().getShortClassName());
        return next;
    }

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) {
                System.out.println("   " + shown.replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
