/*
 * Lists songs with title, artist, cover and an optional favourite toggle, using layout and view
 * ids from PlayerSettings. Rows are recycled through a ViewHolder stored in each view's tag. When
 * the player is playing, bindView highlights the playing row using static state in BaseActivity
 * and FavouriteListActivity. Tapping the favourite icon adds the song to or removes it from
 * FavouritesDbHelper and asks MusicPlayerAct to refresh its favourites playlist.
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
import com.brabelor.musiclib.MusicPlayerAct;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Static, so it is shared by every adapter, and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	PlayerSettings rowIds;
	ArrayList<AudioCls> songs, pendingSongs;
	AppHelper networkHelper;
	private Typeface typeface;
	private MusicPlayerAct player;
	Typeface primaryTypeface, secondaryTypeface;
	FavouritesDbHelper favourites;

	public SongAdapter(ArrayList<AudioCls> songs,
			Context context, PlayerSettings ids, MusicPlayerAct player)
	{
		this.context = context;
		this.songs = songs;
		rowIds = ids;
		pendingSongs = new ArrayList<AudioCls>();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		networkHelper = new AppHelper(context);
		this.player = player;
		favourites = new FavouritesDbHelper(this.context);
	}

	public void setTypeface(Typeface typeface)
	{
		this.typeface = typeface;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public boolean isEmpty()
	{
		// Empty when there are no songs, so a list can show its empty view.
		return getCount() == 0;
	}

	@Override
	public int getCount()
	{
		if (songs != null)
			return songs.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return songs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The song's own id is used, not its position.
		return songs.get(position).getiId();
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// The rowIds fields serve as resource ids: rowLayoutId is the row layout, and
			// titleViewId, artistViewId and coverViewId locate the title, artist and cover.
			convertView = inflater.inflate(this.rowIds.rowLayoutId, parent,
					false);
			holder.title = (TextView) convertView
					.findViewById(this.rowIds.titleViewId);
			holder.artist = (TextView) convertView
					.findViewById(this.rowIds.artistViewId);
			holder.cover = (ImageView) convertView
					.findViewById(this.rowIds.coverViewId);
			// favouriteIcon exists only when showFavouriteIcon is set; bindView touches it under the same
			// flag.
			if (this.rowIds.showFavouriteIcon)
				holder.favouriteIcon = (ImageView) convertView
						.findViewById(this.rowIds.favouriteIconId);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		try
		{
			bindView(holder, position, convertView);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Recycled rows keep their old state, so every attribute is set on each bind. The title colour
	 * is first reset to textColor, so only the playing row keeps the highlight.
	 */
	private void bindView(final ViewHolder holder, final int position, View convertView)
	{
		if (typeface != null)
		{
			holder.title.setTypeface(typeface);
			holder.artist.setTypeface(typeface);
		}

		holder.title.setText(songs.get(position).getStrTitle());
		holder.artist.setText(songs.get(position).getStrArtist());
		holder.title.setTextColor(rowIds.textColor);

		// A null or empty artist hides the artist line, so the title stands alone.
		if (songs.get(position).getStrArtist() == null)
			holder.artist.setVisibility(View.GONE);
		else if (songs.get(position).getStrArtist().equalsIgnoreCase(""))
			holder.artist.setVisibility(View.GONE);
		else
			holder.artist.setVisibility(View.VISIBLE);

		holder.cover.setVisibility(View.VISIBLE);

		// Highlight the row of the song that is currently playing
		if (BaseActivity.mediaPlayer != null)
			if (BaseActivity.mediaPlayer.isPlaying())
			{
				// Highlights only when this index is playing, the list belongs to the artist being
				// played, and favouritesMode is not 1. If the player is paused or stopped, the
				// title keeps the textColor set above.
				if (BaseActivity.currentSongIndex == position)
				{
					if (BaseActivity.baseArtistId == BaseActivity.listArtistId && FavouriteListActivity.favouritesMode != 1)
					{
						holder.title.setTextColor(rowIds.playingTextColor);
					} else
					{
						holder.title.setTextColor(rowIds.textColor);
					}

				} else
				{
					holder.title.setTextColor(rowIds.textColor);
				}
			} else if (BaseActivity.songPaused)
			{
			}

		if (this.rowIds.showFavouriteIcon)
		{

			holder.favouriteIcon.setVisibility(View.VISIBLE);

			// The icon shows the database state at bind time, looked up by the song's link.
			if (favourites.getSongByLink(songs.get(position).getStrSLink()) != null)
			{
				holder.favouriteIcon.setImageResource(rowIds.favouriteIconRes);
			} else
			{
				holder.favouriteIcon.setImageResource(rowIds.notFavouriteIconRes);
			}

			// setOnClickListener replaces the listener from any earlier bind, so a recycled row
			// always acts on its current position and holder.
			holder.favouriteIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AudioCls song = songs.get(position);

					// The database is re-read on each click instead of trusting the icon, so
					// repeated taps alternate between remove and add.
					if (favourites.getSongByLink(song
							.getStrSLink()) != null)
					{
						holder.favouriteIcon
								.setImageResource(rowIds.notFavouriteIconRes);
						favourites.removeSong(song);
						Toast.makeText(context,
								"Song Removed from Favourites",
								Toast.LENGTH_LONG).show();
						player.refreshFavouritesPlaylist();
					} else
					{
						holder.favouriteIcon
								.setImageResource(rowIds.favouriteIconRes);
						favourites.saveSong(song);
						Toast.makeText(context, "Song Added to Favourites",
								Toast.LENGTH_LONG).show();
						player.refreshFavouritesPlaylist();
					}
				}
			});
		}
	}

	public class ViewHolder
	{

		public TextView title;
		public ImageView favouriteIcon;
		public ImageView cover;
		public TextView artist;
	}

}
