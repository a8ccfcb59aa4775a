/*
 * Stores a user's meters in a local SQLite table, one row per meter with its number, name,
 * company, type, date, server meter id and owner email. SQLiteOpenHelper creates the table on
 * first open and, when the version changes, drops and recreates it, losing all rows. Inserts and
 * updates map Meter getters to columns by name, while reads rebuild Meter objects by column index,
 * so the order in onCreate must match the indexes used in getMeterNumber and getAllMeter. Most
 * queries filter by email, so one device can hold meters for several accounts side by side.
 */
package com.welleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerMeter extends SQLiteOpenHelper {
    /**
     * Static, so it is shared by every instance; each constructor call overwrites it with the
     * latest context.
     */
    private static Context context = null;
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "meterManager";

    // Meter table name
    private static final String TABLE_METER = "meters";

    // Meter Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_METERNO = "meterno";
    private static final String KEY_NAME = "name";
    private static final String KEY_COMPANY = "company";
    private static final String KEY_METERTYPE = "metertype";
    private static final String KEY_CDATE = "cdate";
    private static final String KEY_METERID = "meter_id";
    private static final String KEY_EMAIL = "email";



    public DatabaseHandlerMeter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order here fixes the cursor indexes 0 to 7 that the read methods use; adding a
        // column anywhere but the end means renumbering those getString calls, and any schema
        // change also needs DATABASE_VERSION raised so onUpgrade rebuilds the table.
        String CREATE_METER_TABLE = "CREATE TABLE " + TABLE_METER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+KEY_METERNO+ " TEXT,"+KEY_NAME + " TEXT,"
                + KEY_COMPANY + " TEXT,"+KEY_METERTYPE + " TEXT,"+KEY_CDATE + " TEXT,"
                +KEY_METERID + " TEXT,"+KEY_EMAIL + " TEXT"
                + ")";
        db.execSQL(CREATE_METER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_METER);

        // Create tables again
        onCreate(db);
    }    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new meter
    public void addMeter(Meter meter) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // KEY_ID is left out, so SQLite fills the INTEGER PRIMARY KEY with the next rowid; nothing
        // here checks for an existing row with the same meter_id, so repeated calls add
        // duplicates.
        values.put(KEY_METERNO, meter.getMeterNo());
        values.put(KEY_NAME, meter.getName());
        values.put(KEY_COMPANY, meter.getCompany());
        values.put(KEY_METERTYPE, meter.getMetertype());
        values.put(KEY_CDATE, meter.getCdate());
        values.put(KEY_METERID, meter.getMeterID());
        values.put(KEY_EMAIL, meter.getEmail());


        // Inserting Row
        db.insert(TABLE_METER, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }
    /**
     * Returns whether any row has the given meter_id, regardless of email. String.valueOf turns a
     * null argument into the text "null", which matches only rows storing that literal text, not
     * SQL NULL.
     */
    public boolean getMeter(String mtrid) {
        String selectQuery = "SELECT * FROM " + TABLE_METER + " WHERE " + KEY_METERID  + "=?" ;

        Log.d("meternaaa", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(mtrid) });
        boolean found = cursor.moveToFirst();
        cursor.close();
        if (found) {
            return true;
        }else {
            return false;
        }

    }
    /**
     * Looks up the first row matching number, name and email together. When nothing matches, the
     * freshly constructed Meter is returned unchanged, so callers must tell a miss apart by its
     * default field values.
     */
    public Meter getMeterNumber(String num, String name, String email) {
        Meter meter = new Meter();
        String selectQuery = "SELECT * FROM " + TABLE_METER + " WHERE " + KEY_METERNO + " = ?"
        + " AND " + KEY_NAME + " = ?" + " AND " + KEY_EMAIL + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(num), String.valueOf(name), String.valueOf(email) });
        Log.d("getMeterNumber", selectQuery + DatabaseUtils.dumpCursorToString(cursor));

        // moveToFirst repositions the cursor after the dump has walked it and is false on an empty
        // result. The id column is read as text and parsed back to an int.
        if (cursor.moveToFirst()) {
            meter.setID(Integer.parseInt(cursor.getString(0)));
            meter.setMeterNo(cursor.getString(1));
            meter.setName(cursor.getString(2));
            meter.setCompany(cursor.getString(3));
            meter.setMetertype(cursor.getString(4));
            meter.setCdate(cursor.getString(5));
            meter.setMeterID(cursor.getString(6));
            meter.setEmail(cursor.getString(7));
        }
        cursor.close();

        // return the meter, empty if no row matched
        return meter;
    }

    // Getting all meters of an email, newest first
    public List<Meter> getAllMeter(String email) {
        List<Meter> meterList = new ArrayList<Meter>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_METER + " WHERE " + KEY_EMAIL + " =?" + " ORDER BY "
                + KEY_ID + " DESC";

        // Ordering by id descending normally returns the most recently inserted meters first,
        // since each insert takes a higher rowid. A writable handle is opened here only to read.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(email) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Meter meter = new Meter();
                meter.setID(Integer.parseInt(cursor.getString(0)));
                meter.setMeterNo(cursor.getString(1));
                meter.setName(cursor.getString(2));
                meter.setCompany(cursor.getString(3));
                meter.setMetertype(cursor.getString(4));
                meter.setCdate(cursor.getString(5));
                meter.setMeterID(cursor.getString(6));
                meter.setEmail(cursor.getString(7));
                // Adding meter to list
                meterList.add(meter);
            } while (cursor.moveToNext());
        }

        // Rows are already copied into Meter objects before these closes.
        cursor.close();
        db.close();

        // return meter list
        return meterList;
    }

    // Getting meter count
    public int getContactsCount() {
        // Counts every row across all emails by loading the full result set and reading its size.
        String countQuery = "SELECT  * FROM " + TABLE_METER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single meter
    public int updateMeter(Meter meter) {
        // Rewrites every column of the row whose id equals meter.getID() and returns how many rows
        // changed, 0 when no row has that id. Unlike the insert and delete methods, it leaves the
        // database open.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_METERNO, meter.getMeterNo());
        values.put(KEY_NAME, meter.getName());
        values.put(KEY_COMPANY, meter.getCompany());
        values.put(KEY_METERTYPE, meter.getMetertype());
        values.put(KEY_CDATE, meter.getCdate());
        values.put(KEY_METERID, meter.getMeterID());
        values.put(KEY_EMAIL, meter.getEmail());

        // updating row
        return db.update(TABLE_METER, values, KEY_ID + " = ?",
                new String[] { String.valueOf(meter.getID()) });
    }
    // Deleting all electricity meters
    public void deleteElectricMeter() {
        // Removes Electricity rows for every email, not just the current account.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ TABLE_METER+" WHERE "+KEY_NAME+" = 'Electricity'");
        db.close();
    }
    public void deleteWaterMeter() {
        // Same as deleteElectricMeter but for rows named Water, again across all emails.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ TABLE_METER+" WHERE "+KEY_NAME+" = 'Water'");
        db.close();
    }
    /**
     * Counts Water rows owned by the given email; getCount on the query cursor gives the number of
     * matching rows, 0 when none.
     */
    public int getWaterMeterCount(String email) {
        String countQuery = "SELECT  * FROM " + TABLE_METER + " WHERE " + KEY_NAME + " = 'Water' AND " + KEY_EMAIL  + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(email) });

        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }public int getElectricMeterCount(String email) {
        String countQuery = "SELECT  * FROM " + TABLE_METER + " WHERE " + KEY_NAME + " = 'Electricity' AND " + KEY_EMAIL   + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(email) });
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }
}
