package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

/**
 * Lists the music tracks on the device's external storage from the MediaStore.
 */
public class MusicRetriever {
    ContentResolver resolver;

    public MusicRetriever(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public ArrayList<AudioCls> getTracks() {
        ArrayList<AudioCls> tracks = new ArrayList<AudioCls>();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null)
            return tracks;
        while (cursor.moveToNext()) {
            AudioCls song = new AudioCls();
            song.setiId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
            song.setStrTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            song.setStrAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
            song.setStrArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
            song.setStrComposer(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER)));
            // The player is given the file path as the song's link.
            song.setStrSLink(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            // The thumb is the album's art, so a track saved to a playlist reads back with a thumb link.
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            song.setStrTlink(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());
            // Duration in milliseconds, shown as mm:ss like the content's durations, e.g. 151000 is "02:31".
            long seconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000;
            song.setStrDura(String.format("%02d:%02d", seconds / 60, seconds % 60));
            tracks.add(song);
        }
        cursor.close();
        return tracks;
    }
}
