/*
 * Stores named playlists and their songs in an SQLite database with two tables. One table holds a
 * row per playlist name with a numeric PlaylistID, and the other holds a row per song that repeats
 * that PlaylistID. Every public method that takes a playlist name first resolves it to the ID
 * through getPlaylistId, which returns -1 when the name is absent, and then reads or writes the
 * song table by that ID. Songs are matched within a playlist by their link, so adding the same
 * link again updates the stored row instead of inserting another. The writing methods close the
 * database after their change and report success as a boolean.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class PlaylistDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Stored in the database file; when this value is higher than the file's version,
	 * SQLiteOpenHelper calls onUpgrade on the next open.
	 */
	static final int DATABASE_VERSION = 1;
	static final String DATABASE_NAME = "Playlist";
	public final String logTag = "DatabaseHelper_Playlist";

	final String playlistNamesTable = "PlaylistNames";
	final String playlistDetailsTable = "PlaylistDetails";

	/**
	 * As an INTEGER PRIMARY KEY this column is filled by SQLite on insert. No method here sets or
	 * reads it, and rows are addressed by PlaylistID and SongLink instead.
	 */
	final String columnRowId = "RowID";
	final String columnPlaylistId = "PlaylistID";
	final String columnPlaylistName = "PlaylistName";

	final String columnSongId = "SongID";
	final String columnSongTitle = "SongTitle";
	final String columnSongAlbum = "SongAlbum";
	final String columnSongArtist = "SongArtist";
	final String columnSongComposer = "SongComposer";
	final String columnSongLink = "SongLink";
	/**
	 * Tables are created with this exact string, so a changed value would no longer match the
	 * column in databases already created at this version.
	 */
	final String columnSongThumbLink = "SongThumbLnik";
	final String columnSongDuration = "SongDuration";

	public PlaylistDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called once, when the database file is first created. PlaylistID carries no UNIQUE
	 * constraint and no foreign key links the two tables: createPlaylist assigns the IDs, and
	 * deletePlaylist removes a playlist's songs by ID. Durations are kept as text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String createQuery = "CREATE TABLE "
				+ playlistNamesTable
				+ "("
				+ columnRowId + " INTEGER PRIMARY KEY," + columnPlaylistId
				+ " INTEGER," + columnPlaylistName + " VARCHAR" + ")";

		db.execSQL(createQuery);

		createQuery = "CREATE TABLE "
				+ playlistDetailsTable
				+ "("
				+ columnRowId
				+ " INTEGER PRIMARY KEY,"
				+ columnPlaylistId
				+ " INTEGER,"
				+ columnSongId
				+ " INTEGER,"
				+ columnSongTitle
				+ " VARCHAR,"
				+ columnSongAlbum
				+ " VARCHAR,"
				+ columnSongArtist
				+ " VARCHAR,"
				+ columnSongComposer
				+ " VARCHAR,"
				+ columnSongLink
				+ " VARCHAR,"
				+ columnSongThumbLink
				+ " VARCHAR,"
				+ columnSongDuration + " VARCHAR)";

		db.execSQL(createQuery);

	}

	/**
	 * Discards all playlists and songs: both tables are dropped and recreated empty, whatever the
	 * old and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + playlistNamesTable);
		db.execSQL("DROP TABLE IF EXISTS " + playlistDetailsTable);
		// Create tables again
		onCreate(db);
	}

	// Get list of playlist names
	public ArrayList<String> getPlaylistNames() {
		ArrayList<String> playlistNames = new ArrayList<String>();

		// There is no ORDER BY, so names come back in whatever order SQLite returns; an empty
		// table gives an empty list.
		String selectQuery = "SELECT * FROM " + playlistNamesTable;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				playlistNames.add(cursor.getString(cursor
						.getColumnIndex(columnPlaylistName)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return playlistNames;
	}

	// Load & Get list of all songs in playlist
	public ArrayList<AudioCls> getPlaylistTracks(String playlistName) {

		ArrayList<AudioCls> songList = new ArrayList<AudioCls>();

		// An unknown name gives -1, and the query then returns only rows stored under -1, which
		// addTrack writes when given a playlist name that does not exist.
		int playlistId = getPlaylistId(playlistName);

		String selectQuery = "SELECT * FROM " + playlistDetailsTable
				+ " WHERE " + columnPlaylistId + "=" + playlistId;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				AudioCls song = new AudioCls();

				song.setiId(cursor.getInt(cursor.getColumnIndex(columnSongId)));
				song.setStrTitle(cursor.getString(cursor
						.getColumnIndex(columnSongTitle)));
				song.setStrAlbum(cursor.getString(cursor
						.getColumnIndex(columnSongAlbum)));
				song.setStrArtist(cursor.getString(cursor
						.getColumnIndex(columnSongArtist)));
				song.setStrComposer(cursor.getString(cursor
						.getColumnIndex(columnSongComposer)));
				song.setStrSLink(cursor.getString(cursor
						.getColumnIndex(columnSongLink)));
				song.setStrTlink(cursor.getString(cursor
						.getColumnIndex(columnSongThumbLink)));
				song.setStrDura(cursor.getString(cursor
						.getColumnIndex(columnSongDuration)));
				songList.add(song);
			} while (cursor.moveToNext());
		}
		return songList;
	}

	// Get playlist id by searching playlist name, -1 if not found
	public int getPlaylistId(String playlistName) {
		// The name is bound as an argument. String.valueOf turns a null name into the text "null",
		// so it matches only a playlist literally named that.
		String selectQuery = "SELECT * FROM " + playlistNamesTable + " WHERE "
				+ columnPlaylistName + "=?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(playlistName) });
		// With duplicate names, the first row returned decides the ID.
		if (cursor.moveToFirst()) {
			return cursor.getInt(cursor.getColumnIndex(columnPlaylistId));
		}
		else return -1;
	}

	// Create playlist, or update it if the name already exists
	public boolean createPlaylist(String name) {
		// An existing name takes the update path, which writes the same name back onto its ID, so
		// the call returns true without adding a row.
		int result = getPlaylistId(name);
		if (result != -1) {
			return updatePlaylistName(name, result);
		}

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The new PlaylistID is one more than the highest in use. With IDs 0 and 2 stored, the new
		// one gets ID 3.
		values.put(columnPlaylistId, DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + columnPlaylistId + "), -1) + 1 FROM " + playlistNamesTable, null));
		values.put(columnPlaylistName, name);

		// insert returns the new RowID, or -1 when the row could not be added.
		long id = db.insert(playlistNamesTable, null, values);
		db.close();
		if (id == -1)
			return false;
		else
			return true;
	}

	// To update playlist name
	private boolean updatePlaylistName(String playlistName, int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(columnPlaylistName, playlistName);
		// Matches on PlaylistID, not RowID. update returns how many rows changed, so 0 means no
		// playlist had that ID.
		int result = db.update(playlistNamesTable, values, columnPlaylistId
				+ " = ?", new String[] { String.valueOf(id) });
		if (result > 0) {
			db.close();
			return true;
		}
		db.close();
		return false;
	}

	// Add new song to a playlist
	public boolean addTrack(AudioCls song, String playlistName) {
		int playlistId = getPlaylistId(playlistName);
		// if Song is already in the playlist, then update the existing song
		AudioCls s=getSongByLink(song.getStrSLink(), playlistId);
		if (s != null) {
			return updateSongInPlaylist(song, playlistName);
		}

		// if not exist then add it to playlist
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// A name that no playlist has is not rejected: -1 is stored as this row's PlaylistID.
		values.put(columnPlaylistId, playlistId);

		values.put(columnSongId, song.getiId());
		values.put(columnSongTitle, song.getStrTitle());
		values.put(columnSongAlbum, song.getStrAlbum());
		values.put(columnSongArtist, song.getStrArtist());
		values.put(columnSongComposer, song.getStrComposer());
		values.put(columnSongLink, song.getStrSLink());
		values.put(columnSongThumbLink, song.getStrTlink());
		values.put(columnSongDuration, song.getStrDura());

		long id = db.insert(playlistDetailsTable, null, values);
		db.close();
		if (id == -1)
			return false;
		else
			return true;
	}

	// Update existing song into a playlist
	public boolean updateSongInPlaylist(AudioCls song, String playlistName) {
		int playlistId = getPlaylistId(playlistName);

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(columnSongId, song.getiId());
		values.put(columnSongTitle, song.getStrTitle());
		values.put(columnSongAlbum, song.getStrAlbum());
		values.put(columnSongArtist, song.getStrArtist());
		values.put(columnSongComposer, song.getStrComposer());
		values.put(columnSongLink, song.getStrSLink());
		values.put(columnSongThumbLink, song.getStrTlink());
		values.put(columnSongDuration, song.getStrDura());
		// Rows are matched by link and playlist ID, and the same link is written back, so a song's
		// link cannot be changed through this method. A link absent from the playlist changes 0
		// rows and gives false.
		int result = db.update(playlistDetailsTable, values, columnSongLink
				+ " = ? AND " + columnPlaylistId + " = ?", new String[] {
				String.valueOf(song.getStrSLink()),
				String.valueOf(playlistId) });
		if (result > 0) {
			db.close();
			return true;
		}
		db.close();
		return false;
	}

	// Get Song by using download link
	public AudioCls getSongByLink(String link, int playlistId) {
		AudioCls song = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(playlistDetailsTable, new String[] {
				columnPlaylistId, columnSongId, columnSongTitle,
				columnSongAlbum, columnSongArtist, columnSongComposer,
				columnSongLink, columnSongThumbLink, columnSongDuration },
				columnSongLink + "=? AND " + columnPlaylistId + " = ?",
				new String[] { String.valueOf(link),
						String.valueOf(playlistId) }, null, null, null, null);

		// Returns null when nothing matches; with several matches, only the first row is read.
		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
			song = new AudioCls();
			// SongID is fetched as text and parsed back to an int.
			song.setiId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(columnSongId))));
			song.setStrTitle(cursor.getString(cursor
					.getColumnIndex(columnSongTitle)));
			song.setStrAlbum(cursor.getString(cursor
					.getColumnIndex(columnSongAlbum)));
			song.setStrArtist(cursor.getString(cursor
					.getColumnIndex(columnSongArtist)));
			song.setStrComposer(cursor.getString(cursor
					.getColumnIndex(columnSongComposer)));
			song.setStrSLink(cursor.getString(cursor
					.getColumnIndex(columnSongLink)));
			song.setStrTlink(cursor.getString(cursor
					.getColumnIndex(columnSongThumbLink)));
			song.setStrDura(cursor.getString(cursor
					.getColumnIndex(columnSongDuration)));
		}
		return song;
	}

	// Delete all songs from a playlist
	public boolean deletePlaylistSongs(String playlistName) {
		int playlistId = getPlaylistId(playlistName);

		SQLiteDatabase db = this.getWritableDatabase();
		// Returns true only when at least one song row was removed; a playlist with no songs gives
		// false.
		int delete = db.delete(playlistDetailsTable, columnPlaylistId + " = ?",
				new String[] { String.valueOf(playlistId) });
		db.close();
		if (delete > 0)
			return true;
		return false;
	}

	// Delete particular playlist
	public boolean deletePlaylist(String playlistName) {
		int playlistId = getPlaylistId(playlistName);
		// The songs are removed first and that result is ignored, so a playlist without songs is
		// still deleted. deletePlaylistSongs closes the database, which getWritableDatabase below
		// reopens.
		deletePlaylistSongs(playlistName);

		SQLiteDatabase db = this.getWritableDatabase();
		// Every name row sharing this PlaylistID is removed.
		int delete = db.delete(playlistNamesTable, columnPlaylistId + " = ?",
				new String[] { String.valueOf(playlistId) });
		db.close();
		if (delete > 0)
			return true;
		return false;
	}

	// Remove particular song from a playlist
	public boolean removeTrack(AudioCls song, String playlistName) {
		int playlistId = getPlaylistId(playlistName);

		SQLiteDatabase db = this.getWritableDatabase();
		// Only the playlist ID and the link must match; the song's other fields are not compared.
		int delete = db.delete(playlistDetailsTable, columnPlaylistId
				+ " = ? AND " + columnSongLink + " = ? ", new String[] {
				String.valueOf(playlistId), String.valueOf(song.getStrSLink()) });
		db.close();
		if (delete > 0)
			return true;
		return false;
	}
}
