/*
 * Exercises the four SQLite handlers directly on the Robolectric application, with no server,
 * seeded preferences or base class. Each test inserts its own rows for Ana and Ben and reads them
 * back through the handler's lookups. The expected counts and orders follow only from those
 * inserts. The assertions pin down which columns each lookup matches and what a lookup returns
 * when nothing matches.
 */
package com.welleno;

import com.welleno.database.DatabaseHandlerMeter;
import com.welleno.database.DatabaseHandlerMeterDates;
import com.welleno.database.DatabaseHandlerNews;
import com.welleno.database.DatabaseHandlerNotification;
import com.welleno.database.Meter;
import com.welleno.database.MeterDates;
import com.welleno.database.NotificationMeters;
import com.welleno.helper.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The queries of the four database handlers that the screens rest on.
 */
@RunWith(HostRunner.class)
public class DatabaseTest {
    private static final String ANA = "ana@example.com";
    private static final String BEN = "ben@example.com";

    @Test
    public void meterLookupsMatchNumberNameAndEmail() {
        DatabaseHandlerMeter db = new DatabaseHandlerMeter(RuntimeEnvironment.getApplication());
        // The local ID is 0. The meter_id values are "11", "12" and "21", separate from the meter
        // numbers.
        db.addMeter(new Meter(0, "1001", "Water", "City Water", "Digital", "01-05-2026", "11", ANA));
        db.addMeter(new Meter(0, "2002", "Electricity", "Metro Power", "Analog", "01-05-2026", "12", ANA));
        db.addMeter(new Meter(0, "3003", "Water", "City Water", "Digital", "01-05-2026", "21", BEN));

        // A match needs the number, name and email together. A miss returns an object with null
        // fields, not null.
        assertEquals("Digital", db.getMeterNumber("1001", "Water", ANA).getMetertype());
        assertNull(db.getMeterNumber("1001", "Electricity", ANA).getMetertype());
        assertNull(db.getMeterNumber("1001", "Water", BEN).getMeterNo());
        // getMeter looks up by meter_id: "21" exists, but "1001" is only a meter number.
        assertTrue(db.getMeter("21"));
        assertFalse(db.getMeter("1001"));

        List<Meter> anas = db.getAllMeter(ANA);
        assertEquals(2, anas.size());
        // Ana's list comes back with 2002 first, the reverse of the order her meters were
        // inserted.
        assertEquals("2002", anas.get(0).getMeterNo());
        assertEquals(1, db.getWaterMeterCount(ANA));
        assertEquals(1, db.getElectricMeterCount(ANA));

        // No email is given, yet Ben's only meter (Water) also goes, and Ana keeps her Electricity
        // meter.
        db.deleteWaterMeter();
        assertEquals(1, db.getAllMeter(ANA).size());
        assertEquals(0, db.getAllMeter(BEN).size());
    }

    @Test
    public void readingLookupsByMeterIdAndByNotifiedDate() {
        DatabaseHandlerMeterDates db = new DatabaseHandlerMeterDates(RuntimeEnvironment.getApplication());
        // All three rows belong to meter 1001 with meter_id "11". Only the date, present reading
        // and email differ.
        db.addMeterDates(reading("03-05-2026", "33", ANA));
        db.addMeterDates(reading("02-05-2026", "18", ANA));
        db.addMeterDates(reading("03-05-2026", "40", BEN));

        // The date is matched together with the meter id, so meter id "12" finds nothing.
        assertTrue(db.getMeterDates("02-05-2026", "11"));
        assertFalse(db.getMeterDates("02-05-2026", "12"));
        // The same meter and date give 33 for Ana and 40 for Ben, so email is part of the match. A
        // date with no row gives an object whose date is null.
        assertEquals("33", db.getMeterDatesNotif(ANA, "1001", "03-05-2026").getPresrdg());
        assertEquals("40", db.getMeterDatesNotif(BEN, "1001", "03-05-2026").getPresrdg());
        assertNull(db.getMeterDatesNotif(ANA, "1001", "04-05-2026").getCdate());

        List<MeterDates> anas = db.getAllMeterDates(ANA, "1001");
        assertEquals(2, anas.size());
        // Ana's two rows come back in insertion order, 03-05 before 02-05, and Ben's row is left
        // out.
        assertEquals("03-05-2026", anas.get(0).getCdate());
        assertEquals(ANA, anas.get(1).getEmail());
    }

    @Test
    public void notificationStatusAndEmailFilters() {
        DatabaseHandlerNotification db = new DatabaseHandlerNotification(RuntimeEnvironment.getApplication());
        db.addNotif(new NotificationMeters(0, "1", "1001", "bill", "2026-03-05 08:00:00", ANA, "0", "water"));
        db.addNotif(new NotificationMeters(0, "2", "2002", "rejected", "2026-03-06 09:30:00", ANA, "0", "electric"));
        db.addNotif(new NotificationMeters(0, "3", "3003", "bill", "2026-03-07 08:00:00", BEN, "0", "water"));

        // getNotif matches the notification id (the second constructor argument), not the row id.
        assertTrue(db.getNotif("2"));
        assertFalse(db.getNotif("4"));
        assertEquals(2, db.getAllNotification(ANA).size());
        NotificationMeters first = db.getAllNotification(ANA).get(0);
        assertEquals("1", first.getNotifID());
        // The update targets the row ID read back from the table and reports one changed row. The
        // status value "1" takes the notification out of the status list below.
        assertEquals(1, db.updateNotifStatus(new NotificationMeters(first.getID(), "1", "1001", "bill",
                "2026-03-05 08:00:00", ANA, "1", "water")));
        // Only rows still at status "0" are listed: notification 2 for Ana and Ben's single one.
        List<NotificationMeters> unread = db.getAllNotifStatus(ANA);
        assertEquals(1, unread.size());
        assertEquals("2", unread.get(0).getNotifID());
        assertEquals(1, db.getAllNotifStatus(BEN).size());
    }

    @Test
    public void newsKeepsThePostIdAndIsCleared() {
        DatabaseHandlerNews db = new DatabaseHandlerNews(RuntimeEnvironment.getApplication());
        // The post ids 70 and 80 are kept as the rows' IDs, and getNews("80") finds the second
        // post by that id.
        db.addNews(new News(70, "Water interruption", "<p>Saturday</p>", "water-interruption", "", "2026-03-01"));
        db.addNews(new News(80, "New rates", "<p>April</p>", "new-rates", "", "2026-03-02"));
        assertTrue(db.getNews("80"));
        assertFalse(db.getNews("2"));
        assertEquals(2, db.getNewsCount());
        assertEquals(70, db.getAllNews().get(0).getID());
        assertEquals("new-rates", db.getAllNews().get(1).getPost_name());
        // Afterwards the count is 0, so every news row is removed.
        db.deleteOldData();
        assertEquals(0, db.getNewsCount());
    }

    /**
     * Every field apart from the date, present reading and email is fixed, so each assertion
     * depends only on those three.
     */
    private static MeterDates reading(String cdate, String pres, String email) {
        return new MeterDates(0, "1001", "Water", "City Water", "Digital", cdate, "", "11", "15", "", "1", "20", "15",
                "300", pres, "18", "300.00", email);
    }
}
