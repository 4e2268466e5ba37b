/*
 * Lists playlist names, and each row shows a name and that playlist's track count. Row layout and
 * view ids come from PlaylistSettings. Rows are recycled through a ViewHolder stored in each
 * view's tag, and the count is read from PlaylistDatabaseHelper each time a row is bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabelor.musiclib.PlaylistAct;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Static, so every adapter shares one inflater, and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	PlaylistSettings rowIds;
	ArrayList<String> playlistNames;
	PlaylistDatabaseHelper playlistStore;
	private Typeface typeface;
	private PlaylistAct activity;

	public PlaylistAdapter(ArrayList<String> playlistNames, Context context,
			PlaylistSettings ids, PlaylistAct activity)
	{
		this.context = context;
		rowIds = ids;
		inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.playlistNames = playlistNames;
		playlistStore = new PlaylistDatabaseHelper(context);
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
		return false;
	}

	@Override
	public int getCount()
	{
		if (playlistNames != null)
			return playlistNames.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return playlistNames.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions and hasStableIds reports false, so ids change whenever the list order
		// changes.
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only new rows are inflated and have their views looked up; reused rows take their holder
		// from the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			// The rowIds fields serve as resource ids: rowLayoutId is the row layout, and nameViewId
			// and countViewId locate the name and count views.
			convertView = inflater.inflate(this.rowIds.rowLayoutId, parent, false);
			holder.name = (TextView) convertView.findViewById(
					this.rowIds.nameViewId);
			holder.count = (TextView) convertView.findViewById(
					this.rowIds.countViewId);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A binding failure is printed and the row is still returned, possibly showing stale text.
		try
		{
			bindView(holder, position, convertView);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return convertView;
	}

	private void bindView(ViewHolder holder, int position, View convertView)
	{
		if (typeface != null)
		{
			holder.name.setTypeface(typeface);
			holder.count.setTypeface(typeface);
		}
		holder.name.setText(playlistNames.get(position));
		// Concatenating with "" turns the count into text; setText with a bare int would treat it
		// as a resource id. Each bind runs a database query.
		holder.count.setText("" + playlistStore.getPlaylistTracks(
				playlistNames.get(position)).size());
	}

	public class ViewHolder
	{
		public TextView name;
		public TextView count;
	}

}
