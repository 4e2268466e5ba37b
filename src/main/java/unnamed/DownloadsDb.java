/*
 * Keeps one row of download state per URL in a single SQLite table, with every value stored as
 * text. Each public method is synchronized and opens the database, runs one insert, delete or
 * query, then closes it, so calls on one helper run one at a time. Reads go through query, which
 * copies each cursor row into a ContentValues before closing the cursor and database, so callers
 * get plain maps.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of the download manager's downloads, one row per URL. Sizes are in KB. Complete is
 * "1" once the whole file is at Path; Resume is "1" while resumeAll should continue an unfinished
 * download and "0" after the user cancelled it.
 */
public class DownloadsDb extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run, which drops the table along with every stored
     * download.
     */
    final static int DATABASE_VERSION = 1;
    static final String TABLE_NAME = "Downloads";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_URL = "Url";
    public static final String COLUMN_TOTAL_KB = "TotalKB";
    public static final String COLUMN_DOWNLOADED_KB = "DownloadedKB";
    public static final String COLUMN_COMPLETE = "Complete";
    public static final String COLUMN_RESUME = "Resume";
    public static final String COLUMN_PATH = "Path";

    public DownloadsDb(Context context) {
        // The database file takes the table's name.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_NAME + " VARCHAR,"
                + COLUMN_URL + " VARCHAR UNIQUE,"
                + COLUMN_TOTAL_KB + " VARCHAR,"
                + COLUMN_DOWNLOADED_KB + " VARCHAR,"
                + COLUMN_COMPLETE + " VARCHAR,"
                + COLUMN_RESUME + " VARCHAR,"
                + COLUMN_PATH + " VARCHAR"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration, so every existing row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Adds the download, or replaces the row already held for that URL.
     */
    public synchronized boolean insertDownload(String name, String url, String totalKb, String downloadedKb,
                                               String complete, String resume, String localPath) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_URL, url);
        values.put(COLUMN_TOTAL_KB, totalKb);
        values.put(COLUMN_DOWNLOADED_KB, downloadedKb);
        values.put(COLUMN_COMPLETE, complete);
        values.put(COLUMN_RESUME, resume);
        values.put(COLUMN_PATH, localPath);
        // CONFLICT_REPLACE deletes the old row for the URL and inserts a new one, so every column
        // must be passed again. Any column given as null is stored as null. A failed insert
        // returns -1 and row ids start at 1, so the check gives false only on failure.
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId > 0;
    }

    /**
     * The row of that URL, or null when none is stored.
     */
    public synchronized ContentValues getDownload(String url) {
        // The URL is bound as an argument rather than spliced into the SQL. Because Url is unique,
        // at most one row can match.
        ArrayList<ContentValues> rows = query(COLUMN_URL + "=?", new String[]{url});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized ArrayList<ContentValues> getAllDownloads() {
        // With no selection every row is returned, in no set order; an empty table gives an empty
        // list, not null.
        return query(null, null);
    }

    public synchronized boolean removeDownload(String url) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns false when no row had that URL.
        int rows = db.delete(TABLE_NAME, COLUMN_URL + "=?", new String[]{url});
        db.close();
        return rows > 0;
    }

    private ArrayList<ContentValues> query(String selection, String[] selectionArgs) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            // Copies each column of the current row by name into the map.
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            rows.add(values);
        }
        // Both are closed before returning, which is why rows are copied out rather than handing
        // back the cursor.
        cursor.close();
        db.close();
        return rows;
    }
}
