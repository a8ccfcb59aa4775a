/*
 * Opens MainActivity through openMain() against the seeded server and checks which fragment sits
 * in R.id.frame as the "currentpage" and "mete" preferences change. Changing "currentpage" while
 * the screen is open switches the page once the looper idles. "mete" holds the open meter's
 * number, or "0" when none is open, and chooses between the meter list and that meter's readings.
 * List counts, database rows and the bill appear only after server replies, so they are waited
 * for. timers() counts Timer- threads to show that only the shown page keeps a timer.
 */
package com.welleno;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welleno.activity.ModifyActivity;
import com.welleno.activity.NewsActivity;
import com.welleno.activity.NotificationActivity;
import com.welleno.activity.RejectActivity;
import com.welleno.activity.ReportActivity;
import com.welleno.database.DatabaseHandlerMeter;
import com.welleno.database.DatabaseHandlerMeterDates;
import com.welleno.fragments.AccountFragment;
import com.welleno.fragments.AccountFragmentForDates;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, my meters, a meter's readings.
 */
public class MetersTest extends AppTest {

    @Test
    public void mainScreenShowsThePageAndItsMenuOpensTheScreens() throws Exception {
        // Counted before anything opens, so the later check expects exactly one Timer- thread
        // beyond those already running.
        long before = timers();
        pref("currentpage").edit().putInt("currentpage", 1).commit();
        pref("mete").edit().putString("mete", "1001").commit(); // a meter's readings were open before
        MainActivity main = openMain();
        // Page 1 with a meter open shows Update_Meter.
        assertTrue(shown(main) instanceof Update_Meter);
        // a reading sent, the page goes back to My meters: here the open meter's readings
        pref("currentpage").edit().putInt("currentpage", 0).commit();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown(main) instanceof AccountFragmentForDates);

        // The meters item sets the page to 2, resets "mete" to "0" and shows the meter list.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_meters));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown(main) instanceof AccountFragment);
        assertEquals(2, pref("currentpage").getInt("currentpage", 0));
        assertEquals("0", pref("mete").getString("mete", null));
        main.findViewById(R.id.hahaha).performClick(); // Reload
        shadowOf(main.getMainLooper()).idle();
        waitFor(() -> timers() == before + 1); // only the shown page's timer runs

        // The two arrays pair by index, each menu item with the screen it should start. Main is
        // reopened for each item.
        int[] items = {R.id.action_news, R.id.action_notifications, R.id.action_profile, R.id.action_report, R.id.action_reject};
        Class<?>[] screens = {NewsActivity.class, NotificationActivity.class, ModifyActivity.class, ReportActivity.class, RejectActivity.class};
        for (int i = 0; i < items.length; i++) {
            main = openMain();
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing()); // the screen comes back with a new MainActivity
        }
    }

    @Test
    public void myMetersListsAndCachesWaterAndElectricityAndOpensOne() throws Exception {
        MainActivity main = openMain();
        final ListView water = (ListView) main.findViewById(R.id.listView);
        final ListView electric = (ListView) main.findViewById(R.id.listView2);
        // Both lists fill from the server reply, and both of Ana's meters are also stored locally.
        waitFor(() -> water.getCount() == 1 && electric.getCount() == 1);
        assertEquals(2, new DatabaseHandlerMeter(app).getAllMeter(ANA).size());

        // Opening Water shows the usage panel. Back hides it again without leaving the list.
        main.findViewById(R.id.OpenWater).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlforusage).getVisibility());
        View row = water.getAdapter().getView(0, null, water);
        assertEquals("Meter: 1001 (Digital)", ((TextView) row.findViewById(R.id.meterno)).getText().toString());
        // Back on the list returns to the Water/Electricity choice
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.rlforusage).getVisibility() == View.GONE);

        // Tapping the row stores the meter number in "mete" and the row's label in "meterno", then
        // opens that meter's readings.
        water.performItemClick(row, 0, 0);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("1001", pref("mete").getString("mete", null));
        assertEquals("Meter: 1001 (Digital)", pref("meterno").getString("meterno", null));
        assertTrue(shown(main) instanceof AccountFragmentForDates);
    }

    @Test
    public void aRefreshKeepsEveryMeterEvenWhenItsReplyComesAfterLeaving() throws Exception {
        MainActivity main = openMain();
        final ListView water = (ListView) main.findViewById(R.id.listView);
        final ListView electric = (ListView) main.findViewById(R.id.listView2);
        waitFor(() -> water.getCount() == 1 && electric.getCount() == 1);
        AccountFragment meters = (AccountFragment) shown(main);
        // A copy of the first meter record with a new id and number. After the refresh, the water
        // list grows to 2.
        Map<String, String> added = new HashMap<>(server.meters.get(0));
        added.put("meter_id", "14");
        added.put("meterno", "4004");
        server.meters.add(added);
        meters.onRefresh();
        waitFor(() -> water.getCount() == 2 && electric.getCount() == 1);

        // This second refresh is started and the page is switched away at once. The local table
        // must still reach 4 of Ana's meters, which counts the reply that lands after leaving.
        added = new HashMap<>(server.meters.get(1));
        added.put("meter_id", "15");
        added.put("meterno", "5005");
        server.meters.add(added);
        meters.onRefresh();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // Runs the switch now, so the page is gone before the reply can arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> new DatabaseHandlerMeter(app).getAllMeter(ANA).size() == 4);
    }

    @Test
    public void readingsAreStoredAndListedAndBackLeavesTheMeter() throws Exception {
        // The readings page opens directly because "mete" names a meter and "meterno" gives its
        // title.
        pref("mete").edit().putString("mete", "1001").commit();
        pref("meterno").edit().putString("meterno", "Meter: 1001 (Digital)").commit();
        MainActivity main = openMain();
        shadowOf(main.getMainLooper()).idle();
        final ListView dates = (ListView) main.findViewById(R.id.listViewDates);
        waitFor(() -> dates.getCount() == 2);
        assertEquals(2, new DatabaseHandlerMeterDates(app).getAllMeterDates(ANA, "1001").size());
        assertEquals("Meter: 1001 (Digital)", ((TextView) main.findViewById(R.id.metertitle)).getText().toString());
        View row = dates.getAdapter().getView(1, null, dates);
        assertEquals("33", ((TextView) row.findViewById(R.id.presrdg)).getText().toString());
        // 300.0 matches the reading's 15-unit rise (33 - 18) times the seeded rate of 20.
        assertEquals("300.0", ((TextView) row.findViewById(R.id.bkwh)).getText().toString());
        // Without a notified date the bill stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bill).getVisibility());

        // Support stores the meter number under "Holder_Meter_no" and opens the message screen.
        main.findViewById(R.id.support).performClick();
        assertEquals(WriteMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", pref("Holder_Meter_no").getString("Holder_Meter_no", null));

        // Back from the readings resets "mete" and returns to the meter list.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("0", pref("mete").getString("mete", null));
        assertTrue(shown(main) instanceof AccountFragment);
    }

    @Test
    public void aNotifiedDateShowsItsBillOnceItsReadingsComeAndLeavingForgetsIt() throws Exception {
        pref("mete").edit().putString("mete", "1001").commit();
        // The notified date is notification 1's timestamp. The bill appears only once the readings
        // have arrived.
        pref("notifdate").edit().putString("notifdate", "2026-03-05 08:00:00").commit();
        MainActivity main = openMain();
        shadowOf(main.getMainLooper()).idle();
        final TextView bill = (TextView) main.findViewById(R.id.bill);
        waitFor(() -> bill.getVisibility() == View.VISIBLE);
        // The bill uses the 02-05 to 03-05 reading: 33 - 18 = 15.0, and 15 × 20 gives 300.00.
        assertEquals("Period: 02-05-2026 to 03-05-2026\nPresent reading: 33\nPrevious reading: 18\nConsumption: 15.0\nCost: 300.00",
                bill.getText().toString());
        // The back button forgets the notified date by setting it to "0".
        main.findViewById(R.id.back).performClick();
        assertEquals("0", pref("notifdate").getString("notifdate", null));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static long timers() {
        // Counts every live thread whose name starts with "Timer-", the default name of
        // java.util.Timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
