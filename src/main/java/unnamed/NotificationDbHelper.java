/*
 * Stores notification id and text pairs in a SQLite table and reads them back as KeyValuePair
 * objects. getAllNotifications and insertNotification catch SQL and other exceptions, print them
 * and close cursor and database in finally, so a failed read returns whatever rows were collected
 * before the failure. getNotificationCount counts by fetching every row. An upgrade drops the
 * table and its rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NotificationDbHelper extends SQLiteOpenHelper
{
    final static int DATABASE_VERSION = 1;
    public final String logTag="DatabaseHelper_Notification";
    private static final String TABLE_NAME="Notifications";
    final String tableName="Notifications";
    final String columnRowId="RowID";
    final String columnNotificationId="NotificationID";
    final String columnText="NotificationText";
    
    
    public NotificationDbHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
        String CREATE_NOTIFY_TABLE = "CREATE TABLE "+tableName+"("
        		+columnRowId+" INTEGER PRIMARY KEY,"
                +columnNotificationId+" INTEGER NOT NULL  DEFAULT (0),"
                + columnText+" TEXT"
                  
                + ")";
        db.execSQL(CREATE_NOTIFY_TABLE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }	
    
    public ArrayList<KeyValuePair> getAllNotifications()
    {
    	ArrayList<KeyValuePair> notifyList=new ArrayList<KeyValuePair>();
    	SQLiteDatabase db=null;
    	Cursor cursor=null;
    	try{
    		db=getReadableDatabase();
    		cursor=db.rawQuery("SELECT * FROM "+TABLE_NAME,null);
            // An empty table skips the loop, so the list comes back empty.
            if(cursor.getCount()>0)
            {
       		 // getCount above proved a row exists, so moveToFirst succeeds and the do-while reads
       		 // it.
       		 cursor.moveToFirst();   		
       		 do {
       			KeyValuePair tagC=new KeyValuePair();
       			// Columns are found by name, so their order in the table does not matter here.
       			tagC.key = cursor.getString(cursor.getColumnIndex(columnNotificationId));
       			tagC.value = cursor.getInt(cursor.getColumnIndex(columnText));
       			notifyList.add(tagC);
				} while (cursor.moveToNext());
            }
    	}
    	catch(SQLException sqlEx)
    	{
    		sqlEx.printStackTrace();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
		finally
		{
			// Runs on success and after a caught exception alike, so neither cursor nor database
			// stays open.
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		} 	
    	return notifyList;
    }
    
    public boolean insertNotification(String notificationMessage,int id)
    {
    	SQLiteDatabase db=null;
    	try{
    		db=getWritableDatabase(); 
	   	    ContentValues values = new ContentValues();
	   	     
	        // Inserting Row
	        values.put(columnNotificationId, id);
	        values.put(columnText, notificationMessage);
	        db.insert(TABLE_NAME, null, values);
	        db.close(); // Closing database connection
	    } 
	    catch(SQLException sqlEx)
	    {
	        sqlEx.printStackTrace();
	    }
	    catch(Exception ex)
	    {
	        ex.printStackTrace();
	    }
	    finally
	    {    
	        if(db!=null)
	        	db.close();
	    }
	    return false;
    }
    public int getNotificationCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
}
