/*
 * Shows a playlist through an order array that maps each displayed position to an index into the
 * song list, so drag-and-drop only permutes that array and leaves the list untouched. getItem,
 * getItemId and getView all translate through the array, and bindRow works with the real index.
 * Each row shows the title and artist, highlights the playing song, and can toggle favourites,
 * writing to FavouritesDbHelper and then refreshing the activity's favourites playlist.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.PlaylistPlayerAct;
import com.brabelor.musiclib.dragndroplist.DragNDropListView;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class PlaylistSongAdapter extends BaseAdapter implements ReorderableAdapter {

	Typeface primaryTypeface, secondaryTypeface;

	private Typeface customTypeface;

	public void setTypeface(Typeface customTypeface) {
		this.customTypeface = customTypeface;
	}

	ArrayList<AudioCls> songs;
	/**
	 * Static, so every instance shares one inflater and each new adapter replaces it.
	 */
	private static LayoutInflater inflater;
	PlaylistPlayerSettings style;
	AppHelper connection;
	int dragHandleId;
	FavouritesDbHelper favourites;
	ArrayList<AudioCls> selectedSongs;
	Context context;

	public PlaylistSongAdapter(ArrayList<AudioCls> songs, Context context,
							PlaylistPlayerSettings style, PlaylistPlayerAct activity) {
		super();

		this.context = context;
		this.songs = songs;
		this.style = style;
		selectedSongs = new ArrayList<AudioCls>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		connection = new AppHelper(context);
		this.activity = activity;
		favourites = new FavouritesDbHelper(context);
		dragHandleId = style.dragHandleId;
		// The order array is built once here with the list's size at construction; getCount reads
		// songs.size(), so the two lengths must stay equal for order[position] to be valid.
		resetOrder(songs.size());

	}

	/**
	 * Identity order: slot i shows song i until a drop rotates it.
	 */
	private void resetOrder(int size) {
		order = new int[size];
		for (int i = 0; i < size; ++i)
			order[i] = i;
	}

	@Override
	public int getCount() {
		if (songs != null)
			return songs.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Displayed positions are translated, so callers get the song that is shown at that slot
		// after any reordering.
		return songs.get(order[position]);
	}

	@Override
	public long getItemId(int position) {
		// The id is the song's own id, not its position, taken through the order mapping.
		return songs.get(order[position]).getiId();
	}

	int[] order;
	private PlaylistPlayerAct activity;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// After a drop, displayed row 1 may hold song 3; every bind uses this real index.
		final int realPosition = order[position];

		ViewHolder holder = null;
		View vi = convertView;
		if (convertView == null) {
			holder = new ViewHolder();

			vi = inflater.inflate(style.rowLayoutId, parent, false);

			holder.titleView = (TextView) vi.findViewById(style.titleViewId);

			holder.artistView = (TextView) vi.findViewById(style.artistViewId);

			holder.playingIcon = (ImageView) vi.findViewById(style.playingIconId);

			// favouriteIcon is looked up only when style.showFavouriteIcon is set, and bindRow uses it only
			// under the same flag. Both checks must stay in step.
			if (style.showFavouriteIcon)
				holder.favouriteIcon = (ImageView) vi
						.findViewById(style.favouriteIconId);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		/************ Bind the row data to the holder ************/
		try {
			bindRow(holder, realPosition, vi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vi;
	}

	/**
	 * position here is the real index into songs, not the displayed row.
	 */
	private void bindRow(ViewHolder holder, final int position, View vi) {

		if (customTypeface != null) {

			holder.titleView.setTypeface(customTypeface);

			holder.artistView.setTypeface(customTypeface);
		}
		// Typeface is applied only when one has been set; otherwise recycled rows keep the
		// typeface they already had.
		holder.titleView.setText(songs.get(position).getStrTitle());

		holder.artistView.setText(songs.get(position).getStrArtist());

		holder.titleView.setTextColor(style.textColor);

		// A null or empty artist hides the artist line so the title stands alone.
		if (songs.get(position).getStrArtist() == null) {
			holder.artistView.setVisibility(View.GONE);// if no artist name is
														// available
		} else if (songs.get(position).getStrArtist().equalsIgnoreCase("")) {
			holder.artistView.setVisibility(View.GONE);
		} else {
			holder.artistView.setVisibility(View.VISIBLE);
		}

		holder.playingIcon.setVisibility(View.VISIBLE);

		// A title gets style.playingTextColor only when the player is playing, the index matches, the list
		// ids match and favouritesMode is not 1. In every other case it keeps style.textColor, set
		// above.
		if (BaseActivity.mediaPlayer != null) {
			if (BaseActivity.mediaPlayer.isPlaying()) {
				// The comparison uses the real index, so the highlight follows the song after it
				// has been dragged.
				if (BaseActivity.currentSongIndex == position) {
					if (BaseActivity.baseArtistId == BaseActivity.listArtistId
							&& FavouriteListActivity.favouritesMode != 1) {
						holder.titleView.setTextColor(style.playingTextColor);
					} else {
						holder.titleView.setTextColor(style.textColor);
					}

				} else {
					holder.titleView.setTextColor(style.textColor);
				}
			}

			else if (BaseActivity.songPaused) {

			}

		}

		if (style.showFavouriteIcon) {
			holder.favouriteIcon.setVisibility(View.VISIBLE);
			if (favourites.getSongByLink(songs.get(position).getStrSLink()) != null) {

				holder.favouriteIcon.setImageResource(style.favouriteIconRes);

			} else {
				holder.favouriteIcon.setImageResource(style.notFavouriteIconRes);

			}
			// The click re-reads the database instead of using the state from bind time. It
			// switches the icon first, then saves or removes the song, shows a toast and refreshes
			// the activity's playlist.
			holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AudioCls song = songs.get(position);
					if (favourites.getSongByLink(song.getStrSLink()) != null) {

						holder.favouriteIcon.setImageResource(style.notFavouriteIconRes);
						favourites.removeSong(song);

						Toast.makeText(context, "Song Removed from Favourites",
								Toast.LENGTH_LONG).show();
						activity.refreshFavouritesPlaylist();
					} else {

						holder.favouriteIcon.setImageResource(style.favouriteIconRes);
						favourites.saveSong(song);

						Toast.makeText(context, "Song Added to Favourites",
								Toast.LENGTH_LONG).show();
						activity.refreshFavouritesPlaylist();
					}

				}
			});
		}

	}

	/*********** Create a holder Class to contain inflated xml file elements ***********/
	public class ViewHolder {

		public TextView titleView;

		public TextView artistView;

		public ImageView playingIcon;
		public ImageView favouriteIcon;

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getDragHandleId() {
		// Returned as the drag-handle view id; its value comes from style.dragHandleId in the
		// constructor.
		return dragHandleId;
	}
	
	/**
	 * Returns the live array itself, so callers see later drops and any change they make alters
	 * the display mapping.
	 */
	public int[] getOrder() {
		
		return order;
	}

	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition,
			int endPosition, long id) {
		Logger.debug("playlistlistadapter",
				"DND onItemDrop: startPosition=" + startPosition
						+ "; endPosition" + endPosition + "; id=" + id);
		// Drops rotate the slice between the two positions: with {0,1,2,3} and a drop from 3 to 1,
		// slots 3 and 2 shift right and slot 1 takes 3, giving {0,3,1,2}.
		int moved = order[startPosition];
		if (startPosition < endPosition) {
			for (int i = startPosition; i < endPosition; ++i)
				order[i] = order[i + 1];
		} else if (endPosition < startPosition) {
			for (int i = startPosition; i > endPosition; --i)
				order[i] = order[i - 1];
		}
		order[endPosition] = moved;
	}

	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position,
			long id) {
	}

	/**
	 * A single row layout, so every recycled view carries a ViewHolder tag.
	 */
	@Override
	public int getItemViewType(int arg0) {

		return 0;
	}

	@Override
	public int getViewTypeCount() {

		return 1;

	}

	/**
	 * Reports non-empty even when getCount is 0.
	 */
	@Override
	public boolean isEmpty() {

		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
