/*
 * Builds rows straight from the news and notification adapters with hand-made items and checks
 * what each row view shows. The news test checks how the preview is trimmed and, through the
 * server's request log, which image address gets fetched. The notification test checks the meter
 * label, the hidden meter field and the unread background, including when a view is reused for
 * another row.
 */
package com.welleno;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welleno.helper.ListofNotification;
import com.welleno.helper.News;
import com.welleno.helper.NewsArrayAdapter;
import com.welleno.helper.SwipeListAdapterForNotification;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rows of the news and notification lists.
 */
public class AdapterTest extends AppTest {

    @Test
    public void newsPreviewIsCutAndImageAddressIsTheFullSizeJpg() throws Exception {
        // The text starts with an img tag and is padded past 260 characters, so it must be cut,
        // and the tag must not survive into the preview.
        StringBuilder longText = new StringBuilder("<img src=\"a.png\">");
        while (longText.length() < 260) {
            longText.append("word ");
        }
        NewsArrayAdapter adapter = new NewsArrayAdapter(app, new ArrayList<>(Arrays.asList(
                new News(1, "Long", longText.toString(), "long", "http://utility-portal.example/up/long-150x150.png", ""),
                new News(2, "Short", "line one\nline two", "short", "none", ""),
                new News(3, "Odd", "x", "odd", "img-123.png", ""))));
        FrameLayout parent = new FrameLayout(app);
        String preview = ((TextView) adapter.getView(0, null, parent).findViewById(R.id.newsContent)).getText().toString();
        assertTrue(preview.endsWith("..."));
        assertFalse(preview.contains("img"));
        // The sum works out to 200 - 4 + 1 + 3 = 200, so the cut text plus its three dots is
        // exactly 200 characters long.
        assertEquals(200 - "<br>".length() + 1 + "...".length(), preview.length());
        // A short text keeps its line breaks and gets no dots.
        assertEquals("line one\nline two", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.newsContent)).getText().toString());
        adapter.getView(2, null, parent); // too short to hold an address and its size suffix: the logo
        // The first item's "-150x150.png" thumbnail must lead to a request for "/up/long.jpg",
        // with the size suffix dropped and the extension changed. The load completes later, so the
        // test polls the server's path log.
        waitFor(() -> server.paths.contains("/up/long.jpg"));
    }

    @Test
    public void notificationRowsShowTheMeterAndMarkUnread() {
        // The adapter gets an activity that is built but not started. The first item has status
        // "0" and meter "1001", the second status "1" and meter "0".
        SwipeListAdapterForNotification adapter = new SwipeListAdapterForNotification(Robolectric.buildActivity(MainActivity.class).get(),
                Arrays.asList(new ListofNotification(1, "1001", "bill", "2026-03-05", ANA, "0", "water"),
                        new ListofNotification(2, "0", "news", "2026-03-06", ANA, "1", "")));
        FrameLayout parent = new FrameLayout(app);
        View unread = adapter.getView(0, null, parent);
        assertEquals("Meter Number: 1001", ((TextView) unread.findViewById(R.id.notifmeterno)).getText().toString());
        assertEquals("1001", ((TextView) unread.findViewById(R.id.notifhidden)).getText().toString());
        // An unread row gets this fixed background color.
        assertEquals(Color.parseColor("#ebf0f9"), ((ColorDrawable) unread.findViewById(R.id.rlfornotif).getBackground()).getColor());
        View read = adapter.getView(1, unread, parent); // the unread row's view, scrolled into a read row
        // After reuse, a read row must drop the old label and background. Meter "0" shows an empty
        // label, while the hidden field still holds "0".
        assertEquals("", ((TextView) read.findViewById(R.id.notifmeterno)).getText().toString());
        assertEquals("0", ((TextView) read.findViewById(R.id.notifhidden)).getText().toString());
        assertNull(read.findViewById(R.id.rlfornotif).getBackground());
    }
}
