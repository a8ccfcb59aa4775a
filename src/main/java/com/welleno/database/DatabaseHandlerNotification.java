/*
 * Stores notification records in a local SQLite table and reads them back as NotificationMeters
 * objects. SQLiteOpenHelper runs onCreate on first open, and runs onUpgrade, which drops the table
 * and rebuilds it empty, when DATABASE_VERSION is raised above the stored version. Writers copy
 * the seven text fields of a NotificationMeters into ContentValues. Readers filter by email and
 * map each row back by column position, so the column order in onCreate is shared by both sides.
 * SQLite assigns each row's integer id on insert, and updateNotifStatus later uses that id to find
 * the row.
 */
package com.welleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerNotification extends SQLiteOpenHelper {
	
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;
 
    // Database Name
    private static final String DATABASE_NAME = "notificationManager";
 
    // Notifications table name
    private static final String TABLE_NOTIFICATION = "notifications";
 
    // Notifications table column names
    private static final String KEY_ID = "id";
    /**
     * notif_id has no UNIQUE constraint, so the same value can be stored several times; getNotif
     * only reports whether any copy exists.
     */
    private static final String KEY_NOTIFID = "notif_id";
    private static final String KEY_METERNO = "meterno";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CDATE = "cdate";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_STATUS = "status";
    private static final String KEY_METER_TYPE = "meter_type";
    
    public DatabaseHandlerNotification(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes positions 0 to 7 read in getAllNotification and
        // getAllNotifStatus, so adding or reordering columns means changing those index reads too.
        // Because id is INTEGER PRIMARY KEY it is the rowid, and SQLite fills it when an insert
        // leaves it out.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+ KEY_NOTIFID + " TEXT,"
                + KEY_METERNO + " TEXT," + KEY_MESSAGE + " TEXT," + KEY_CDATE + " TEXT,"+ KEY_EMAIL + " TEXT,"
                + KEY_STATUS + " TEXT,"+ KEY_METER_TYPE + " TEXT" + ")";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
 
        // Create tables again
        onCreate(db);
    }
 
    // Adding new notification
    public void addNotif(NotificationMeters notif) {
        // id is left out so SQLite assigns the next rowid; the value returned by insert is not
        // kept, so the caller does not learn the new id here.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFID, notif.getNotifID()); 
        values.put(KEY_METERNO, notif.getMeterNo()); 
        values.put(KEY_MESSAGE, notif.getMessage()); 
        values.put(KEY_CDATE, notif.getCdate());
        values.put(KEY_EMAIL, notif.getEmail());
        values.put(KEY_STATUS, notif.getStatus());
        values.put(KEY_METER_TYPE, notif.getMeter_type());
        
        // Inserting Row
        db.insert(TABLE_NOTIFICATION, null, values);
        // Closing ends the helper's shared connection; the next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close(); // Closing database connection
    }
    
    // Whether a notification with the given notif_id is stored
    public boolean getNotif(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM notifications WHERE notif_id=?";
        Log.d("notifname",selectQuery);
        // String.valueOf on a String returns it unchanged, or the text "null" when id is null,
        // which then matches only rows holding that literal text.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
        // moveToFirst is true exactly when at least one row matched, so one match and several
        // duplicates both give true.
        boolean c=cursor.moveToFirst();
        cursor.close();
        return c;
    }
    
    
    /**
     * Returns all rows whose email equals the argument, lowest id first, as new objects; an email
     * with no rows gives an empty list, not null.
     */
    public List<NotificationMeters> getAllNotification(String email) {
        List<NotificationMeters> notificationMetersList = new ArrayList<NotificationMeters>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION +" WHERE email "+"="+"? ORDER BY id "+"ASC";
 
        Log.d("hey",selectQuery);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(email) });
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	NotificationMeters notif = new NotificationMeters();
                // Index 0 is the rowid, which is never null, so parsing its text form succeeds;
                // indexes 1 to 7 follow the column order from onCreate.
                notif.setID(Integer.parseInt(cursor.getString(0)));
                notif.setNotifID(cursor.getString(1));
                notif.setMeterNo(cursor.getString(2));
                notif.setMessage(cursor.getString(3));
                notif.setCdate(cursor.getString(4));
                notif.setEmail(cursor.getString(5));
                notif.setStatus(cursor.getString(6));
                notif.setMeter_type(cursor.getString(7));
                // Adding notification to list
               notificationMetersList.add(notif);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return notification list
        return notificationMetersList;
    }
    
    
    /**
     * Same row mapping as getAllNotification, but keeps only rows whose status is exactly the text
     * '0'; with no ORDER BY, row order is left to SQLite.
     */
    public List<NotificationMeters> getAllNotifStatus(String email) {
        List<NotificationMeters> notificationMetersList = new ArrayList<NotificationMeters>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION +" WHERE email = ? AND status ='0'";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(email) });
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	NotificationMeters notif = new NotificationMeters();
                notif.setID(Integer.parseInt(cursor.getString(0)));
                notif.setNotifID(cursor.getString(1));
                notif.setMeterNo(cursor.getString(2));
                notif.setMessage(cursor.getString(3));
                notif.setCdate(cursor.getString(4));
                notif.setEmail(cursor.getString(5));
                notif.setStatus(cursor.getString(6));
                notif.setMeter_type(cursor.getString(7));
                // Adding notification to list
               notificationMetersList.add(notif);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return notification list
        return notificationMetersList;
    }

 
    /**
     * Counts every row in the table for all emails, by reading the row count of a full SELECT.
     */
    public int getContactsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
 
    // Updating single notification
    public int updateNotifStatus(NotificationMeters notif) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        // All seven text columns are overwritten from the object, not only status, and a null
        // getter value writes NULL. The result is the number of changed rows: 1 when the id
        // exists, 0 when it does not, since id is the primary key.
        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFID, notif.getNotifID()); 
        values.put(KEY_METERNO, notif.getMeterNo()); 
        values.put(KEY_MESSAGE, notif.getMessage()); 
        values.put(KEY_CDATE, notif.getCdate());
        values.put(KEY_EMAIL, notif.getEmail());
        values.put(KEY_STATUS, notif.getStatus());
        values.put(KEY_METER_TYPE, notif.getMeter_type());
        
        // updating row
        return db.update(TABLE_NOTIFICATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(notif.getID()) });
    }
    
   // Deleting all notification
    public void deleteOldData() {
        // Empties the table for every email but keeps the table itself; without AUTOINCREMENT,
        // SQLite gives the next insert one more than the largest rowid, so on an empty table ids
        // start again at 1.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NOTIFICATION);
        db.close();
    }
    

}
