/*
 * Keeps a local SQLite history of meter reading entries, one row per entry with meter identity,
 * two date columns, readings, averages, rate, a stored path and the owner email. The helper
 * creates the table on first open and drops and rebuilds it on any version change, so upgrades
 * discard all stored history. Writes map MeterDates getters to columns by name, while reads
 * rebuild objects by cursor index 0 to 17, so those indexes depend on the column order in
 * onCreate. Every value is stored as TEXT, including the readings.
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

public class DatabaseHandlerMeterDates extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "meterDatesManager";

    // Meter dates table name
    private static final String TABLE_METERDATE = "meterdates";

    // Meter dates Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_METERNO = "meterno";
    private static final String KEY_NAME = "name";
    private static final String KEY_COMPANY = "company";
    private static final String KEY_METERTYPE = "metertype";
    private static final String KEY_CDATE = "cdate";
    private static final String KEY_CDATEFROM = "cdatefrom";
    private static final String KEY_METERID = "meter_id";
    private static final String KEY_AVG = "avg";
    private static final String KEY_PATH = "path";
    private static final String KEY_REG = "reg";
    /**
     * SQLite column names are case-insensitive, so this upper-case name works alongside the
     * lower-case ones.
     */
    private static final String KEY_RATE = "RATE";
    private static final String KEY_DIFFRDG = "diffrdg";
    private static final String KEY_AVG2 = "avg2";
    private static final String KEY_PRESRDG= "presrdg";
    private static final String KEY_PREVRDG= "prevrdg";
    private static final String KEY_BKWH= "bkwh";
    private static final String KEY_EMAIL = "email";



    public DatabaseHandlerMeterDates(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Declaration order sets the cursor indexes: id 0, meterno 1, name 2, company 3, metertype
        // 4, cdate 5, cdatefrom 6, meter_id 7, avg 8, path 9, reg 10, RATE 11, diffrdg 12, avg2
        // 13, presrdg 14, prevrdg 15, bkwh 16, email 17; the two read methods depend on exactly
        // this sequence.
        String CREATE_METERDATE_TABLE = "CREATE TABLE " + TABLE_METERDATE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+KEY_METERNO+ " TEXT,"+KEY_NAME + " TEXT,"
                + KEY_COMPANY + " TEXT,"+KEY_METERTYPE + " TEXT,"+KEY_CDATE + " TEXT,"
                + KEY_CDATEFROM + " TEXT,"+KEY_METERID + " TEXT," + KEY_AVG + " TEXT," + KEY_PATH + " TEXT,"
                + KEY_REG + " TEXT,"+KEY_RATE + " TEXT,"+KEY_DIFFRDG+ " TEXT,"+KEY_AVG2+ " TEXT,"
                +KEY_PRESRDG+ " TEXT,"+KEY_PREVRDG+ " TEXT,"+KEY_BKWH+ " TEXT,"+KEY_EMAIL + " TEXT"
                + ")";
        db.execSQL(CREATE_METERDATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_METERDATE);

        // Create tables again
        onCreate(db);
    }    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new meter date
    public void addMeterDates(MeterDates meterDates) {
        // Inserts a new row on every call with an id chosen by SQLite; it performs no duplicate
        // check, so getMeterDates can be used beforehand to test whether the same cdate and
        // meter_id pair is already stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_METERNO, meterDates.getMeterNo());
        values.put(KEY_NAME, meterDates.getName());
        values.put(KEY_COMPANY, meterDates.getCompany());
        values.put(KEY_METERTYPE, meterDates.getMetertype());
        values.put(KEY_CDATE, meterDates.getCdate());
        // cdatefrom is stored beside cdate, but only cdate is used by the lookups in this class.
        values.put(KEY_CDATEFROM, meterDates.getCdatefrom());
        values.put(KEY_METERID, meterDates.getMeterID());
        values.put(KEY_AVG, meterDates.getAvg());
        values.put(KEY_PATH, meterDates.getPath());
        values.put(KEY_REG, meterDates.getReg());
        values.put(KEY_RATE, meterDates.getRate());
        values.put(KEY_DIFFRDG, meterDates.getDiffrdg());
        values.put(KEY_AVG2, meterDates.getAvg2());
        values.put(KEY_PRESRDG, meterDates.getPresrdg());
        values.put(KEY_PREVRDG, meterDates.getPrevrdg());
        values.put(KEY_BKWH, meterDates.getBKWH());
        values.put(KEY_EMAIL, meterDates.getEmail());
        Log.d("cursoooor", "addedd");

        // Inserting Row
        db.insert(TABLE_METERDATE, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }
    /**
     * True when a row exists with both this cdate and this meter_id, across all emails; the cursor
     * is closed before returning so only the boolean leaves.
     */
    public boolean getMeterDates(String cdate, String meterID) {
        String selectQuery = "SELECT * FROM " + TABLE_METERDATE + " WHERE " + KEY_CDATE  + " = ? AND " + KEY_METERID + " = ?";

        Log.d("meternaaa", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(cdate), String.valueOf(meterID) });
        boolean found = cursor.moveToFirst();
        cursor.close();
        if (found) {
            return true;
        }else {
            return false;
        }

    }
    /**
     * Matches on email, meter number and cdate, unlike getMeterDates which uses meter_id. Only the
     * first matching row is copied; with no match the default MeterDates is returned untouched.
     */
    public MeterDates getMeterDatesNotif(String email, String meterNo, String cdate) {
        MeterDates meterDates = new MeterDates();

        String selectQuery = "SELECT * FROM " + TABLE_METERDATE + " "
                + " WHERE " + KEY_EMAIL + " =?" +" AND " + KEY_METERNO + " = ?"
                +" AND " + KEY_CDATE + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(email), String.valueOf(meterNo), String.valueOf(cdate) });
        Log.d("meterdatesget", selectQuery + DatabaseUtils.dumpCursorToString(cursor));


        // False on an empty result, which skips every setter; the dump above does not stop this
        // from reading the first row because moveToFirst repositions the cursor.
        if (cursor.moveToFirst()) {
            // The id column is read as text and parsed, so a non-numeric value would throw
            // NumberFormatException; SQLite keeps INTEGER PRIMARY KEY values as integers, which
            // convert to digit strings.
            meterDates.setID(Integer.parseInt(cursor.getString(0)));
            meterDates.setMeterNo(cursor.getString(1));
            meterDates.setName(cursor.getString(2));
            meterDates.setCompany(cursor.getString(3));
            meterDates.setMetertype(cursor.getString(4));
            meterDates.setCdate(cursor.getString(5));
            meterDates.setCdatefrom(cursor.getString(6));
            meterDates.setMeterID(cursor.getString(7));
            meterDates.setAvg(cursor.getString(8));
            meterDates.setPath(cursor.getString(9));
            meterDates.setReg(cursor.getString(10));
            meterDates.setRate(cursor.getString(11));
            meterDates.setDiffrdg(cursor.getString(12));
            meterDates.setAvg2(cursor.getString(13));
            meterDates.setPresrdg(cursor.getString(14));
            meterDates.setPrevrdg(cursor.getString(15));
            meterDates.setBKWH(cursor.getString(16));
            meterDates.setEmail(cursor.getString(17));
        }
        cursor.close();

        // return the meter date, empty if no row matched
        return meterDates;
    }
    // Getting all meter dates of an email and meter number
    public List<MeterDates> getAllMeterDates(String email, String meterno) {
        List<MeterDates> meterList = new ArrayList<MeterDates>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_METERDATE +" WHERE " + KEY_EMAIL + " =? AND " + KEY_METERNO + " = ?" +
                " ORDER BY " + KEY_ID + " ASC";

        // Ascending id gives insertion order, oldest entry first, the reverse of
        // DatabaseHandlerMeter.getAllMeter; an unknown email or meter number yields an empty list
        // rather than null.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(email), String.valueOf(meterno) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Each pass builds a new MeterDates from the current row using the same index mapping
            // as getMeterDatesNotif.
            do {
                MeterDates meterDates = new MeterDates();
                meterDates.setID(Integer.parseInt(cursor.getString(0)));
                meterDates.setMeterNo(cursor.getString(1));
                meterDates.setName(cursor.getString(2));
                meterDates.setCompany(cursor.getString(3));
                meterDates.setMetertype(cursor.getString(4));
                meterDates.setCdate(cursor.getString(5));
                meterDates.setCdatefrom(cursor.getString(6));
                meterDates.setMeterID(cursor.getString(7));
                meterDates.setAvg(cursor.getString(8));
                meterDates.setPath(cursor.getString(9));
                meterDates.setReg(cursor.getString(10));
                meterDates.setRate(cursor.getString(11));
                meterDates.setDiffrdg(cursor.getString(12));
                meterDates.setAvg2(cursor.getString(13));
                meterDates.setPresrdg(cursor.getString(14));
                meterDates.setPrevrdg(cursor.getString(15));
                meterDates.setBKWH(cursor.getString(16));
                meterDates.setEmail(cursor.getString(17));
                // Adding meter date to list
                meterList.add(meterDates);
            } while (cursor.moveToNext());
        }

        // Rows are already copied into MeterDates objects before these closes.
        cursor.close();
        db.close();

        // return meter date list
        return meterList;
    }
    // Deleting all meter dates
    public void deleteOldData() {
        // Empties the table for every email and meter while keeping its schema, unlike onUpgrade
        // which drops it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ TABLE_METERDATE);
        db.close();
    }
}
