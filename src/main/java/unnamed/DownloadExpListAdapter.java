/*
 * Renders songs as an expandable list in which each song is one group row (title, subtitle, chart
 * positions, progress bar, indicator) with exactly one child row of action buttons. Both bind
 * methods read a song's state by its link from two sources: the DownloadManager's status and the
 * static SongExpListAct.downloadProgress map. Download, pause, play, share and delete clicks go to
 * the RowActionListener. Favourite clicks write to FavouritesDbHelper directly and then ask the
 * activity to refresh its favourites playlist.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SongExpListAct;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class DownloadExpListAdapter extends BaseExpandableListAdapter {

	/**
	 * Set through setListener; the click handlers call it with no null check, so it must be set
	 * before any row is tapped.
	 */
	private RowActionListener listener;
	private Context context;
	private AppHelper connection;
	/**
	 * Indexed by group position; the list object is kept as passed in, so changes made by the
	 * caller show on the next bind.
	 */
	ArrayList<AudioCls> songs;
	ListStyleConfig config;
	FavouritesDbHelper favourites;
	DownloadManager downloadManager;
	SongExpListAct activity;

	public DownloadExpListAdapter(Context context, ArrayList<AudioCls> data,
							ListStyleConfig config, DownloadManager downloadManager, SongExpListAct activity) {
		super();
		this.context = context;
		songs = data;
		this.config = config;
		this.downloadManager = downloadManager;
		this.activity = activity;
		// Used by the download click for the storage-folder check, the network check and the
		// no-internet dialog.
		connection = new AppHelper(context);
		favourites = new FavouritesDbHelper(context);
	}

	public void setListener(RowActionListener l) {
		listener = l;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group has a single child, so childPosition is ignored and the song's artist is
		// returned.
		return songs.get(groupPosition).getStrArtist();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View vi, ViewGroup parent) {
		ChildViewHolder holder;
		// A new row is inflated and its views are looked up once by the config ids; a recycled row
		// reuses the holder stored in its tag.
		if (vi == null) {
			holder = new ChildViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(config.childLayoutId, parent, false);
			holder.titleView = (TextView) vi.findViewById(config.childTitleId);
			holder.downloadButton = (TextView) vi.findViewById(config.downloadButtonId);
			holder.pauseButton = (TextView) vi.findViewById(config.pauseButtonId);
			holder.deleteButton = (TextView) vi.findViewById(config.deleteButtonId);
			holder.favouriteButton = (TextView) vi.findViewById(config.favouriteButtonId);
			holder.shareButton = (TextView) vi.findViewById(config.shareButtonId);
			vi.setTag(holder);
		} else {
			holder = (ChildViewHolder) vi.getTag();
		}
		// A failure while binding is only printed, and the row is still returned, possibly with
		// values left from its previous song.
		try {
			bindChild(holder, groupPosition, vi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	private void bindChild(final ChildViewHolder holder, final int position,
						   View vi) {
		// The group position is passed in, so the child binds the same song as its group; the link
		// is the key for every status, progress and favourite lookup.
		final String link = songs.get(position).getStrSLink();
		DownloadManager.Status status = downloadManager.getStatus(link);
		if(config.useCustomTypeface && config.customTypeface != null) {
			holder.titleView.setTypeface(config.customTypeface);
			holder.downloadButton.setTypeface(config.customTypeface);
			holder.pauseButton.setTypeface(config.customTypeface);
			holder.deleteButton.setTypeface(config.customTypeface);
			holder.favouriteButton.setTypeface(config.customTypeface);
			holder.shareButton.setTypeface(config.customTypeface);
		}
		
		boolean downloadComplete = status == DownloadManager.Status.COMPLETE;
		// The checks run in order and later ones overwrite earlier ones: a paused link first shows
		// pause, then its manager status resets the buttons, then the progress map below overrides
		// them again.
		if(downloadManager.getDownloadStatus(link) == Downloader.DownloadStatus.PAUSED) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.pauseButton.setVisibility(View.VISIBLE);
		}
		if(status == DownloadManager.Status.INCOMPLETE) {
			holder.pauseButton.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.downloadButton.setVisibility(View.VISIBLE);
		}
		if(status == DownloadManager.Status.IN_PROGRESS) {
			holder.pauseButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.downloadButton.setVisibility(View.INVISIBLE);
		}
		if(status == DownloadManager.Status.COMPLETE) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.pauseButton.setVisibility(View.INVISIBLE);
		}
		// Tapping the title plays the song through the listener.
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPlayClicked(position, link);
			}
		});
		
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download starts only if the storage folder check passes, fewer downloaders
				// than SongListAct.maxDownloads are active, and the network is available, checked
				// in that order.
				if (!connection.ensureAndroidFolder()) {
					Toast toast = Toast.makeText(context,
							AppConstants.sdCardNotMountedMessage,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					
					// With maxDownloads of 3 and three downloaders active, the count check fails
					// and the limit toast is shown instead.
					if (downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {
						if (connection.isNetworkAvailable(context)) {
							// Buttons are swapped before onDownloadClicked so the row shows pause at
							// once. The next bind recomputes them from the manager's status.
							holder.downloadButton.setVisibility(View.INVISIBLE);
							holder.pauseButton.setVisibility(View.VISIBLE);
							listener.onDownloadClicked(position, songs.get(position).getStrSLink());
						} else {
							holder.downloadButton.setVisibility(View.VISIBLE);
							if (connection != null)
								connection
										.showAlertDialog(
												AppConstants.noInternetMessage,
												context);

						}
					} else {
						Toast toast = Toast.makeText(context,
								"We can not add more than " + SongListAct.maxDownloads
										+ " files for downloading.",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						holder.downloadButton.setVisibility(View.VISIBLE);
					}

				}

			}
		});
		
		// Pause is hidden at once and the listener is told to cancel; the next bind restores
		// buttons from the manager's status.
		holder.pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.pauseButton.setVisibility(View.INVISIBLE);
				listener.onCancelClicked(position, link);
			}
		});
		// For a song that has not finished, a progress entry wins over the status: INCOMPLETE with
		// progress 40 first shows download, then ends with pause visible and download hidden. A
		// value of 100 or more, or below 0, hides pause.
		if (!downloadComplete) {
			if (SongExpListAct.downloadProgress
					.containsKey(link)) {
				int progress = SongExpListAct.downloadProgress.get(link);
				if (progress >= 0 && progress < 100) {
					holder.pauseButton.setVisibility(View.VISIBLE);
				} else {
					holder.pauseButton.setVisibility(View.INVISIBLE);
				}
				holder.downloadButton.setVisibility(View.INVISIBLE);
			} else {
				holder.pauseButton.setVisibility(View.INVISIBLE);
			}
		}
		// The favourite look is read from the database on every bind, so it also stays right on
		// recycled rows.
		if (favourites.getSongByLink(link) != null) {
			holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(
					config.favouriteOnDrawable, 0, 0, 0);
			holder.favouriteButton.setTextColor(config.favouriteOnTextColor);
		} else {
			holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(
					config.favouriteOffDrawable, 0, 0, 0);
			holder.favouriteButton.setTextColor(config.favouriteOffTextColor);

		}
		holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioCls song = songs.get(position);

				// Membership is checked again at tap time rather than trusting the look set at
				// bind, and the look changes only when the database call reports success.
				if (favourites.getSongByLink(song.getStrSLink()) != null) {
					
					boolean removed = favourites.removeSong(song);
					if (removed) {
						holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(
								config.favouriteOffDrawable, 0, 0, 0);
						holder.favouriteButton.setTextColor(config.favouriteOffTextColor);
						Toast toast = Toast.makeText(context,
								"Song Removed from Favourites",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						activity.refreshFavouritesPlaylist();
					} else
						Toast.makeText(context,
								"Unable to remove Song from Favourites",
								Toast.LENGTH_SHORT).show();

				} else {
					boolean saved = favourites.saveSong(song);

					if (saved) {
						Toast toast = Toast.makeText(context,
								"Song Added to Favourites", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(
								config.favouriteOnDrawable, 0, 0, 0);
						holder.favouriteButton.setTextColor(config.favouriteOnTextColor);
						activity.refreshFavouritesPlaylist();
					}

					else {
						Toast toast = Toast.makeText(context,
								"Unable to add Song to Favourites",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}

			}
		});
		// The share view forwards to onCallerTuneClicked and the delete view to onRingtoneClicked,
		// both with the group position and link.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCallerTuneClicked(position, link);
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRingtoneClicked(position, link);
			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each song has exactly one child row holding its buttons.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return songs.get(groupPosition).getStrTitle();
	}

	@Override
	public int getGroupCount() {
		// A null list is shown as an empty list rather than failing.
		if (songs == null) {
			return 0;

		} else {
			return songs.size();
		}

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View vi, ViewGroup parent) {
		GroupViewHolder holder;
		if (vi == null) {
			holder = new GroupViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(config.groupLayoutId, parent, false);
			holder.titleView = (TextView) vi.findViewById(config.groupTitleId);
			holder.subtitleView = (TextView) vi.findViewById(config.subtitleId);
			// Chart-position and indicator views are looked up only when their config flags are
			// set, so those holder fields stay null otherwise and bindGroup checks the same flags.
			if (config.showThisWeekPosition) {
				holder.positionThisWeek = (TextView) vi
						.findViewById(config.thisWeekPositionId);
			}
			if (config.showLastWeekPosition) {
				holder.positionLastWeek = (TextView) vi
						.findViewById(config.lastWeekPositionId);
			}
			holder.progressBar = (ProgressBar) vi
					.findViewById(config.progressBarId);
			if (config.showIndicator) {
				holder.indicatorIcon = (ImageView) vi.findViewById(config.indicatorId);
			}
			vi.setTag(holder);
		} else {
			holder = (GroupViewHolder) vi.getTag();
		}
		try {
			bindGroup(holder, groupPosition, isExpanded, vi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	private void bindGroup(final GroupViewHolder holder,
						   final int groupPosition, final boolean isExpanded, View vi) {
		// The progress bar follows the same status, paused and progress-map order as the child's
		// buttons.
		String url = songs.get(groupPosition).getStrSLink();
		DownloadManager.Status status = downloadManager.getStatus(url);
		String title = songs.get(groupPosition).getStrTitle();
		holder.titleView.setText(title);
		String album = "";
		// The subtitle shows the album when config.showAlbum is set, otherwise the artist; a null
		// or empty value hides it.
		if (config.showAlbum) {
			album = songs.get(groupPosition).getStrAlbum();
		} else {
			album = songs.get(groupPosition).getStrArtist();
		}
		holder.subtitleView.setText(album);
		if (album == null || album.equals("")) { // if no artist name is
																// available
			holder.subtitleView.setVisibility(View.GONE);
		} else {
			holder.subtitleView.setVisibility(View.VISIBLE);
		}
		// Upper-casing runs after the plain text is set and replaces it; a null subtitle is
		// skipped so it is not upper-cased.
		if (config.upperCaseText) {
			if (album != null)
				holder.subtitleView.setText(album
						.toUpperCase());
			holder.titleView.setText(songs.get(groupPosition).getStrTitle()
					.toUpperCase());
		}
		// The int positions are turned into text by concatenating them with an empty string.
		if (config.showThisWeekPosition) {

			holder.positionThisWeek.setText(""
					+ songs.get(groupPosition).getiPosThisWeek());
		}
		if (config.showLastWeekPosition) {

			holder.positionLastWeek.setText(""
					+ songs.get(groupPosition).getiPosLastWeek());
		}
		// On a freshly inflated row that is not yet laid out, getHeight is 0, so the minimum
		// height is 0 on that first bind.
		holder.progressBar
				.setMinimumHeight((vi.getHeight()));
		boolean downloadComplete = status == DownloadManager.Status.COMPLETE;
		if(status == DownloadManager.Status.COMPLETE) {
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		if(status == DownloadManager.Status.IN_PROGRESS) {
			holder.progressBar.setVisibility(View.VISIBLE);
		}
		if(status == DownloadManager.Status.INCOMPLETE) {
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		// Paused hides the bar, but the progress-map block below can show it again: a paused link
		// with progress 55 ends visible at 55.
		if(downloadManager.getDownloadStatus(url) == Downloader.DownloadStatus.PAUSED) {
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		if (config.showIndicator) {
			if (isExpanded) {
				holder.indicatorIcon
						.setImageResource(config.expandedIndicatorDrawable);
			} else {
				holder.indicatorIcon
						.setImageResource(config.collapsedIndicatorDrawable);

			}
		}
		if (!downloadComplete) {
			if (SongExpListAct.downloadProgress.containsKey(url)) {
				int progress = SongExpListAct.downloadProgress.get(url);
				if (progress >= 0 && progress < 100) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(progress);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
		}

		// The normal colour is set first, so a recycled row keeps no highlight while nothing plays.
		holder.titleView.setTextColor(config.normalTextColor);
		if (BaseActivity.mediaPlayer != null) {
			if (BaseActivity.mediaPlayer.isPlaying()) {
				// currentSongIndex is compared with the group position, so the highlight also
				// needs the list ids to match and favouritesMode not to be 1.
				if (BaseActivity.currentSongIndex == groupPosition) {
					if (BaseActivity.baseArtistId == BaseActivity.listArtistId
							&& FavouriteListActivity.favouritesMode != 1) {
						// The title must also match the playing title, ignoring case, before the
						// playing colour is used.
						if (title.equalsIgnoreCase(BaseActivity.currentSongTitle)) {
							holder.titleView
									.setTextColor(config.playingTextColor);
						} else {
							holder.titleView
									.setTextColor(config.normalTextColor);
						}

					} else {
						holder.titleView
								.setTextColor(config.normalTextColor);
					}

				} else {
					holder.titleView.setTextColor(config.normalTextColor);
				}
			}

			else if (BaseActivity.songPaused) {

			}

		}
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow a song when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected as list items; their buttons handle their own clicks.
		return false;
	}

	/**
	 * Caches a group row's views in the row tag; the position and indicator fields stay null when
	 * their config flags are off.
	 */
	public class GroupViewHolder {
		public TextView titleView;
        public TextView subtitleView;
        public TextView positionThisWeek;
        public TextView positionLastWeek;
        public ProgressBar progressBar;
		public ImageView indicatorIcon;
	}

	/**
	 * Caches the child row's title and the five action views used by bindChild.
	 */
	public class ChildViewHolder {
		public TextView titleView;
        public TextView downloadButton;
        public TextView pauseButton;
        public TextView deleteButton;
        public TextView favouriteButton;
		public TextView shareButton;
	}
}
