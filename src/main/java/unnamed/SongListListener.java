/*
 * Callbacks for song-list events: a message given as resource id and text, and load, add, remove,
 * move and clear events carrying an index and the songs.
 */
package unnamed;

import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public interface SongListListener
{

	void onMessage(int resId, String message);

	void onSongsLoaded(int startIndex, ArrayList<AudioCls> songs);

	void onSongsAdded(int position, ArrayList<AudioCls> songs);

	void onSongsRemoved(int position, ArrayList<AudioCls> newSongs);

	void onSongsMoved(int moveTo, ArrayList<AudioCls> newSongs);

	void onSongsCleared(int position, ArrayList<AudioCls> newSongs);
}
