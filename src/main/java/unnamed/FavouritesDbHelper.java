/*
 * Keeps favourite songs in a SQLite table, one row per song, matched by its song link. saveSong
 * refuses songs without a link, updates the row when getSongByLink finds the link and inserts
 * otherwise; getFavourites returns all rows, updateSong and removeSong match on the link and
 * removeAllFavourites empties the table. Each method opens the database itself, and most close it
 * before returning. The database file takes the table's name, and an upgrade drops the table with
 * all its rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class FavouritesDbHelper extends SQLiteOpenHelper {

 /**
  * Raising this runs onUpgrade, which drops and recreates the table, losing saved favourites.
  */
 final static int DATABASE_VERSION = 1;
 final String logTag="DatabaseHelper_Favourites";
 static final String TABLE_NAME="Favourites";
 final String tableName="Favourites";
 final String columnRowId="RowID";
 final String columnSongId="SongID";
 final String columnTitle="SongTitle";
 final String columnAlbum="SongAlbum";
 final String columnArtist="SongArtist";
 final String columnComposer="SongComposer";
 final String columnLink="SongLink";
 final String columnThumbLink="SongThumbLnik";
 final String columnDuration="SongDuration";
 
    public FavouritesDbHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

      // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {        
        // RowID, as INTEGER PRIMARY KEY, is filled automatically on insert. getFavourites reads
        // columns by position, so the column order here must not change.
        String CREATE_FAVO_TABLE = "CREATE TABLE "+tableName+"("
        		+columnRowId+" INTEGER PRIMARY KEY,"        		
        		+columnSongId+" INTEGER,"
                + columnTitle+" VARCHAR,"
                + columnAlbum+" VARCHAR,"
                + columnArtist+" VARCHAR,"
                + columnComposer+" VARCHAR,"
                + columnLink+" VARCHAR,"
                + columnThumbLink+" VARCHAR,"
                + columnDuration+" VARCHAR"
                
                + ")"  ; 
        db.execSQL(CREATE_FAVO_TABLE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }
  
    /**
     * Adding new Song
     * */
    public boolean saveSong(AudioCls aCls) {

    	// A song without a link is not stored and false is returned, since the link is what
    	// lookups, updates and deletes match on.
    	if(null == aCls.getStrSLink() || aCls.getStrSLink()=="")
    		return false;
    	// A link already stored turns the save into an update, so saving the same song twice keeps
    	// one row.
    	if(getSongByLink(aCls.getStrSLink())!=null)
    		return updateSong(aCls);
        SQLiteDatabase db = this.getWritableDatabase();
         
        ContentValues values = new ContentValues();
       
        values.put(columnSongId, aCls.getiId());
        values.put(columnTitle, aCls.getStrTitle());
        values.put(columnAlbum, aCls.getStrAlbum());
        values.put(columnArtist, aCls.getStrArtist());
        values.put(columnComposer, aCls.getStrComposer());  
        values.put(columnLink, aCls.getStrSLink());
        // A song with no thumbnail stores "", since setStrTlink cannot read back null.
        values.put(columnThumbLink, aCls.getStrTlink() == null ? "" : aCls.getStrTlink());
        values.put(columnDuration, aCls.getStrDura());
         
        // Inserting Row
        long riN=db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
        // insert gives -1 on failure and the new RowID otherwise; RowID values start at 1, so a
        // positive result means the row was added.
        return riN>0;
    }    
 
    /**
     * Getting single Song
     * */
	public AudioCls getSongByLink(String link) {
    	if(null == link || link=="")
    		return null;
        SQLiteDatabase db = this.getReadableDatabase();
         
        // The projection leaves out RowID, so here SongID is column 0 and duration column 7.
        Cursor cursor = db.query(TABLE_NAME, new String[] { columnSongId,
                columnTitle, columnAlbum, columnArtist,columnComposer,columnLink,columnThumbLink,columnDuration }, columnLink + "=?",
                new String[] { String.valueOf(link) }, null, null, null, null); 
        if (cursor != null)            
        {
           if(cursor.moveToFirst()) 
           {
				if(cursor.getCount()>0)
				{
					AudioCls aCls = new AudioCls();
					// SongID is read as text and parsed back to an int.
					aCls.setiId((Integer.parseInt(cursor.getString(0))));
					aCls.setStrTitle(cursor.getString(1));
					aCls.setStrAlbum(cursor.getString(2));
					aCls.setStrArtist(cursor.getString(3));
					aCls.setStrComposer(cursor.getString(4));
					aCls.setStrSLink(cursor.getString(5));
					aCls.setStrTlink(cursor.getString(6));
					aCls.setStrDura(cursor.getString(7));
					cursor.close();
					return aCls;
				}
	        
           }
        }
        // No match: cursor and database are closed and null is returned.
        if(cursor!=null)
           cursor.close();
        db.close();
        
        return null;
    }
 
    /**
     * Getting All Songs
     * */
    public ArrayList<AudioCls> getFavourites() {
    	ArrayList<AudioCls> sngList = new ArrayList<AudioCls>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
 
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * puts RowID first, so the reads below start at column 1, one off from
        // getSongByLink.
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // An empty table skips the loop and an empty list is returned.
            do {
            	AudioCls aCls = new AudioCls();
            	aCls.setiId((Integer.parseInt(cursor.getString(1))));
            	aCls.setStrTitle(cursor.getString(2));
            	aCls.setStrAlbum(cursor.getString(3));
            	aCls.setStrArtist(cursor.getString(4));
            	aCls.setStrComposer(cursor.getString(5));
            	aCls.setStrSLink(cursor.getString(6));
            	aCls.setStrTlink(cursor.getString(7));
            	aCls.setStrDura(cursor.getString(8));
                //adding to song list
            	sngList.add(aCls);
            } while (cursor.moveToNext());
        }        
        db.close();
        return sngList;
    }
 
    /**
     * Getting songs Count
     * */
    public int getSongCount() {
        // Counts by fetching every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
 
    /**
     * Updating a Song
     * */
    public boolean updateSong(AudioCls aCls) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();		

		// Every column is rewritten, the link included, which is also the match key below; all
		// rows with that link are updated, and true means at least one changed.
		values.put(columnSongId, aCls.getiId());
		values.put(columnTitle, aCls.getStrTitle());
		values.put(columnAlbum, aCls.getStrAlbum());
		values.put(columnArtist, aCls.getStrArtist());
		values.put(columnComposer, aCls.getStrComposer());
		values.put(columnLink, aCls.getStrSLink());
		values.put(columnThumbLink, aCls.getStrTlink() == null ? "" : aCls.getStrTlink());
		values.put(columnDuration, aCls.getStrDura());

		// updating row
		int rowsEffectedINT = db.update(TABLE_NAME, values, columnLink
				+ " = ?",
				new String[] { String.valueOf(aCls.getStrSLink()) });

		db.close();
		return rowsEffectedINT > 0;
	}
 
    /**
     * Deleting a Song
     * */
    public boolean removeSong(AudioCls aCls) {
    	SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose link matches; true if any was removed.
        int rowsEffectedINT=db.delete(TABLE_NAME, columnLink + " = ?",
                new String[] { String.valueOf(aCls.getStrSLink()) });
        db.close();
        return rowsEffectedINT>0;
    }
    public boolean removeAllFavourites()
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// A null where clause deletes all rows; an already empty table gives 0 and so false.
    	int rowsEffectedINT=db.delete(TABLE_NAME, null,null);
        db.close();
        return rowsEffectedINT>0;
    }   
}
