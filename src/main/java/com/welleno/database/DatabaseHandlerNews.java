/*
 * Caches news items in a local SQLite table. Each item keeps its own news id in the newsID column,
 * separate from the local auto-assigned id; addNews writes that value and getAllNews reads it back
 * into the News id, so the local key never reaches callers. As with the other handlers, a version
 * change drops the table and all its rows.
 */
package com.welleno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welleno.helper.News;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerNews extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "newsManager";

    // News table name
    private static final String TABLE_NEWS = "news";

    // News Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NEWSID = "newsID";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSTNAME = "post_name";
    private static final String KEY_MAIN_IMAGE = "main_image";
    private static final String KEY_DATE = "date";



    public DatabaseHandlerNews(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+KEY_NEWSID+ " TEXT,"+KEY_TITLE + " TEXT,"
                + KEY_CONTENT + " TEXT,"+KEY_POSTNAME + " TEXT,"+KEY_MAIN_IMAGE + " TEXT,"
                +KEY_DATE + " TEXT"
                + ")";
        db.execSQL(CREATE_NEWS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);

        // Create tables again
        onCreate(db);
    }    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new news item
    public void addNews(News news) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The item's own id goes into newsID, not KEY_ID, so SQLite still assigns the local
        // primary key; no uniqueness is enforced, and getNews can be checked first to avoid
        // storing a second copy.
        values.put(KEY_NEWSID, news.getID());
        values.put(KEY_TITLE, news.getTitle());
        values.put(KEY_CONTENT, news.getContent());
        values.put(KEY_POSTNAME, news.getPost_name());
        values.put(KEY_MAIN_IMAGE, news.getMain_image());
        values.put(KEY_DATE, news.getDate());

        // Inserting Row
        db.insert(TABLE_NEWS, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }
    /**
     * True when any row carries this newsID; as in the other lookups, a null argument becomes the
     * text "null".
     */
    public boolean getNews(String newsid) {
        String selectQuery = "SELECT * FROM " + TABLE_NEWS + " WHERE " + KEY_NEWSID  + "=?" ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(newsid) });
        boolean found = cursor.moveToFirst();
        cursor.close();
        if (found) {
            return true;
        }else {
            return false;
        }

    }

    // Getting all news
    public List<News> getAllNews() {
        List<News> newsList = new ArrayList<News>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS +" ORDER BY " + KEY_ID + " ASC";
        Log.d("hey", selectQuery);

        // Rows normally come back in insertion order because the local id rises with each insert.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("hey2", "hee "+DatabaseUtils.dumpCursorToString(cursor));

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                // Index 1 is newsID, so the News id is the stored news id and column 0 is skipped;
                // parseInt throws NumberFormatException if any stored newsID is not an integer
                // string. Content starts at index 3 and date at 6, following onCreate's order.
                news.setID(Integer.parseInt(cursor.getString(1)));
                news.setTitle(cursor.getString(2));
                news.setContent(cursor.getString(3));
                news.setPost_name(cursor.getString(4));
                news.setMain_image(cursor.getString(5));
                news.setDate(cursor.getString(6));

                // Adding news to list
                newsList.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return news list
        return newsList;
    }
    // Deleting all news
    public void deleteOldData() {
        // Removes every cached item but keeps the table, so addNews can refill it right away.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ TABLE_NEWS);
        db.close();
    }
    public int getNewsCount() {
        // An aggregate COUNT always returns one row, so an empty table gives 0 through getInt(0);
        // unlike the SELECT * counts in the meter handler, it does not load the rows themselves.
        String countQuery = "SELECT COUNT(" + KEY_ID + ") as cnt FROM " + TABLE_NEWS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        Log.d("getnewscount", "hee "+DatabaseUtils.dumpCursorToString(cursor));

        int count = 0;
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
