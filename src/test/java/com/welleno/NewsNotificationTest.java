/*
 * Drives the news and notification screens under Robolectric against the test server and the app's
 * SQLite handlers. Each test builds an activity, waits for its list adapter to fill, then checks
 * the rows, the database counts, the started intents and the preferences the screen writes. The
 * news test grows the server's news list and refreshes, then stops the server to show the cached
 * rows. The notification tests seed preferences or meter rows before setup(), because what they
 * assert depends on data the screen reads when it opens.
 */
package com.welleno;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welleno.activity.NewsActivity;
import com.welleno.activity.NotificationActivity;
import com.welleno.database.DatabaseHandlerMeter;
import com.welleno.database.DatabaseHandlerMeterDates;
import com.welleno.database.DatabaseHandlerNews;
import com.welleno.database.DatabaseHandlerNotification;
import com.welleno.database.Meter;
import com.welleno.database.MeterDates;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * News, notifications.
 */
public class NewsNotificationTest extends AppTest {

    @Test
    public void newsIsCachedListedWithItsPicturesAndOpens() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ListView list = (ListView) news.findViewById(R.id.list);
        // Two rows come from the server's initial news, and the same two must be in the news
        // table. That table is what the offline screen at the end relies on.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, new DatabaseHandlerNews(app).getNewsCount());
        final ImageView picture = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.newsImage);
        // The row's picture arrives after the row is built, so its drawable is polled rather than
        // asserted at once.
        waitFor(() -> picture.getDrawable() != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New rates", ((TextView) row.findViewById(R.id.newsTitle)).getText().toString());
        // Clicking the second row must start an ACTION_VIEW intent for that post's web address
        // rather than an in-app screen.
        list.performItemClick(row, 1, 1);
        Intent post = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals("http://utility-portal.example/news/new-rates", post.getDataString());

        // The copy changes only the ID of the second post, which makes a third, distinct post for
        // the refresh to list. The server's own entry stays unchanged.
        Map<String, String> third = new LinkedHashMap<>(server.news.get(1));
        third.put("ID", "9");
        server.news.add(third);
        news.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // offline, the cached posts show when the screen opens
        server.stop();
        NewsActivity offline = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Three rather than two: the post fetched by the refresh was cached too.
        assertEquals(3, ((ListView) offline.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void notificationsAreCachedListedReadAndRejectionsApplied() throws Exception {
        // A stored value under meter 2002 in metersdata. The rejection notification for that meter
        // must clear it, as the last assertion shows.
        pref("metersdata").edit().putString("2002", "Mar 6, 2026").commit();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listviewForNotification);
        waitFor(() -> list.getAdapter().getCount() == 2);
        DatabaseHandlerNotification db = new DatabaseHandlerNotification(app);
        assertEquals(2, db.getAllNotification(ANA).size());
        assertEquals(0, db.getAllNotifStatus(ANA).size());
        TextView message = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.notifmessage);
        assertEquals("Photo unreadable. Send again.", message.getText().toString());
        // The result is empty rather than null: the rejection empties the value for meter 2002 but
        // leaves the key in place.
        assertEquals("", pref("metersdata").getString("2002", null));
    }

    @Test
    public void tappingAMeterNotificationStoresTheMeterAndBill() throws Exception {
        // Meter 1001 and its billing period must be in the local tables before the screen opens.
        // Tapping its notification copies them into the preferences checked below.
        new DatabaseHandlerMeter(app).addMeter(new Meter(0, "1001", "Water", "City Water", "Digital", "01-05-2026", "11", ANA));
        new DatabaseHandlerMeterDates(app).addMeterDates(new MeterDates(0, "1001", "Water", "City Water", "Digital",
                "03-05-2026", "02-05-2026", "11", "15", "", "28", "20", "15", "300", "33", "18", "300.00", ANA));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listviewForNotification);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The first row is the meter notification. The click must open MainActivity and write the
        // meter number, its label, the notification time and the billing fields into separate
        // preference files.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", pref("mete").getString("mete", null));
        assertEquals("Meter: 1001 (Digital)", pref("meterno").getString("meterno", null));
        assertEquals("2026-03-05 08:00:00", pref("notifdate").getString("notifdate", null));
        assertEquals("02-05-2026", pref("notifdata").getString("periodfrom", null));
        assertEquals("300.00", pref("notifdata").getString("cost", null));
    }
}
