/*
 * Binds a list of AudioCls songs to RecyclerView rows whose layout, view ids, colours, icons and
 * feature flags all come from a ListConfig. RecyclerView calls onCreateViewHolder, which inflates
 * config.itemLayoutId into a SongViewHolder, and then onBindViewHolder, which passes through
 * bindView to populateViewHolder. Each bind reads the row's download status from the
 * DownloadManager, its progress from the static BaseAct.downloadProgress map and the playback
 * state from static BaseAct fields, and sets button visibility from these. Download, cancel,
 * favourite, play and more clicks go to the RowActionListener with the position and song link.
 * Favourite clicks also write through FavouritesDbHelper and notify the FavouriteChangeListener
 * when one is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

public class FavouriteListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Applied to title and subtitle only when config.useTypeface is true and this is non-null; it
	 * is read at bind time, so rows bound before setTypeface keep their old font until rebound.
	 */
	private Typeface typeface;
	Context context;
	ListConfig config;
	/**
	 * May be null, in which case getItemCount reports zero rows and no bind takes place.
	 */
	ArrayList<AudioCls> songs;
	OnViewSelectedListener itemClickListener;
	DownloadManager downloadManager;
	FavouritesDbHelper favouriteManager;
	RowActionListener downloadActions;
	AppHelper helper;
	/**
	 * Optional; each use checks it for null first.
	 */
	FavouriteChangeListener favouriteListener;

	/**
	 * Building the AppHelper here also obtains the FirebaseAnalytics instance for this context.
	 */
	public FavouriteListAdapter(Context context, ListConfig config,
			ArrayList<AudioCls> songs, DownloadManager downloadManager,
			OnViewSelectedListener itemClickListener,
			RowActionListener downloadActions) {
		// Each adapter builds its own AppHelper and FavouritesDbHelper from the given context.
		super();
		this.context = context;
		this.config = config;
		this.songs = songs;
		this.itemClickListener = itemClickListener;
		this.downloadActions = downloadActions;
		this.downloadManager = downloadManager;
		this.helper = new AppHelper(context);
		this.favouriteManager = new FavouritesDbHelper(context);
	}

	/**
	 * Sets the Typeface used for the list's text when enabled in the config.
	 * 
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * Assigns the Listener to the Adapter which will be used when there is any
	 * change in Favourite Lists from With-In the Adapter
	 * 
	 * @param favouriteListener
	 */
	public void setFavouriteListener(FavouriteChangeListener favouriteListener) {
		this.favouriteListener = favouriteListener;
	}

	@Override
	public int getItemCount() {
		if (songs != null)
			return songs.size();
		else
			return 0;
	}

	/**
	 * Inner class, so the lookups read the adapter's config ids. findViewById yields null for an
	 * id missing from the layout, and populateViewHolder uses the title, subtitle, progress bar,
	 * cancel and download views without checks, so the item layout must contain them.
	 */
	public class SongViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView albumView;
		public ImageView playButton;
		public ProgressBar progressBar;
		public ImageView downloadButton;
		public ImageView cancelButton;
		public ImageView moreButton;
		public ImageView favouriteButton;

		public SongViewHolder(View songView) {
			super(songView);
			titleView = (TextView) itemView.findViewById(config.titleViewId);
			albumView = (TextView) itemView.findViewById(config.subtitleViewId);
			playButton = (ImageView) itemView.findViewById(config.playButtonId);
			progressBar = (ProgressBar) itemView.findViewById(config.progressBarId);
			downloadButton = (ImageView) itemView.findViewById(config.downloadButtonId);
			cancelButton = (ImageView) itemView.findViewById(config.cancelButtonId);
			moreButton = (ImageView) itemView.findViewById(config.moreButtonId);
			favouriteButton = (ImageView) itemView.findViewById(config.favouriteButtonId);
		}
	}

	/**
	 * The row click reports the position captured at bind time to the OnViewSelectedListener.
	 */
	public void bindView(final SongViewHolder holder, final int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemClickListener.onViewSelected(view, position);
			}
		});
		populateViewHolder(holder, position);
	}

	private void populateViewHolder(final SongViewHolder holder,
			final int position) {
		// The song link is the key for the download status, the progress map, the favourites
		// lookup and the play and more callbacks.
		final String strSLink = songs.get(position).getStrSLink();
		DownloadManager.Status status = downloadManager.getStatus(strSLink);
		if (config.useTypeface && typeface != null) {
			holder.titleView.setTypeface(typeface);
			holder.albumView.setTypeface(typeface);
		}
		holder.titleView.setText(songs.get(position).getStrTitle());
		// config.showAlbum picks album over artist; a null or empty value hides the subtitle with
		// GONE, so it takes no layout space.
		String description = (config.showAlbum) ? songs.get(position).getStrAlbum()
				: songs.get(position).getStrArtist();
		holder.albumView.setText(description);
		if (description == null || description.equalsIgnoreCase(""))
			holder.albumView.setVisibility(View.GONE);
		else
			holder.albumView.setVisibility(View.VISIBLE);
		// Reset on every bind because recycled holders may still carry the highlight colour from
		// another row; the highlight is reapplied further down.
		holder.titleView.setTextColor(config.textColor);
		// COMPLETE hides the progress, cancel and download views. Any other status hides play only
		// when config.playOnlyWhenDownloaded is set.
		if (status == DownloadManager.Status.COMPLETE) {
			if (config.showPlayButton)
				holder.playButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.downloadButton.setVisibility(View.INVISIBLE);
		} else {
			if (config.showPlayButton) {
				if (config.playOnlyWhenDownloaded) {
					holder.playButton.setVisibility(View.INVISIBLE);
				} else {
					holder.playButton.setVisibility(View.VISIBLE);
				}
			}
		}
		// Progress is reset to 0 so a recycled holder does not show a previous row's bar.
		if (status == DownloadManager.Status.INCOMPLETE) {
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.progressBar.setProgress(0);
			holder.downloadButton.setVisibility(View.VISIBLE);
		}
		if (status == DownloadManager.Status.IN_QUEUE && config.downloadsEnabled) {
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.downloadButton.setVisibility(View.INVISIBLE);
		}
		// Progress comes from BaseAct.downloadProgress. A value from 0 to 99, for example 42,
		// shows the bar at 42 with cancel. A value of 100 or below 0 hides the bar but keeps
		// cancel. A link missing from the map hides both.
		if (status == DownloadManager.Status.IN_PROGRESS) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			if (BaseAct.downloadProgress.containsKey(strSLink)) {
				int progress = BaseAct.downloadProgress.get(strSLink);
				if (progress >= 0 && progress < 100) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(progress);
					holder.cancelButton.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.progressBar.setProgress(0);
					holder.cancelButton.setVisibility(View.VISIBLE);
				}
				if (config.downloadsEnabled)
					holder.downloadButton.setVisibility(View.INVISIBLE);
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(0);
				holder.cancelButton.setVisibility(View.INVISIBLE);
			}
		}
		if (config.downloadsEnabled) {
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: the Android folder on external storage, the count of
					// active downloaders against SongListAct.maxDownloads, then the network. With
					// maxDownloads 3 and three downloaders, the toast reads "We cannot add more
					// than 3 files for downloading." The button is hidden and onDownloadClicked
					// fires only when all three checks pass.
					if (helper.ensureAndroidFolder()) {
						if (downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {
							// isNetworkAvailable returns false when there is no active network or
							// the lookup throws.
							if (helper.isNetworkAvailable(context)) {

								holder.downloadButton
										.setVisibility(View.INVISIBLE);
								downloadActions.onDownloadClicked(position,
										songs.get(position).getStrSLink());
							} else {
								holder.downloadButton
										.setVisibility(View.VISIBLE);
								if(helper !=null)
								helper.showToast(AppConstants.noInternetMessage);
							}
						} else {
							Toast toast = Toast.makeText(context,
									"We cannot add more than "
											+ SongListAct.maxDownloads
											+ " files for downloading.",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER, 0, 0);
							toast.show();
							holder.downloadButton.setVisibility(View.VISIBLE);
						}
					} else {
						Toast toast = Toast.makeText(context,
								AppConstants.sdCardNotMountedMessage,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});
			// The cancel button hides itself at once, before the listener handles the cancel.
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					holder.cancelButton.setVisibility(View.INVISIBLE);
					downloadActions.onCancelClicked(position,
							songs.get(position).getStrSLink());
				}
			});
		}
		if (status == DownloadManager.Status.IN_QUEUE && config.downloadsEnabled) {
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.downloadButton.setVisibility(View.INVISIBLE);
		}
		// The title gets highlightColor only when the player is playing, BaseAct.songIndex equals
		// this position, favouritesMode is 1 and BaseAct.songTitle matches this title ignoring
		// case. Every other case keeps textColor.
		if (BaseAct.mediaPlayer != null) {
			if (BaseAct.mediaPlayer.isPlaying()) {
				if (BaseAct.songIndex == position) {
					if (FavouriteListActivity.favouritesMode == 1) {
						if (BaseAct.songTitle.equalsIgnoreCase(songs.get(position)
								.getStrTitle())) {
							holder.titleView.setTextColor(config.highlightColor);
						} else {
							holder.titleView.setTextColor(config.textColor);
						}
					} else {
						holder.titleView.setTextColor(config.textColor);
					}
				} else {
					holder.titleView.setTextColor(config.textColor);
				}
			} else {
			}
		}
		// The icon comes from a database lookup by link on each bind; a non-null result means the
		// song is a favourite.
		if (config.favouritesEnabled) {
			holder.favouriteButton.setVisibility(View.VISIBLE);
			if (favouriteManager.getSongByLink(songs.get(position)
					.getStrSLink()) != null) {
				holder.favouriteButton.setImageResource(config.favouriteIcon);
			} else {
				holder.favouriteButton.setImageResource(config.notFavouriteIcon);
			}
			holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The database is queried again at click time, so the toggle follows stored
					// state rather than the icon. On success the icon swaps, a toast shows and the
					// listener is notified; on failure only a toast shows.
					AudioCls song = songs.get(position);
					if (favouriteManager.getSongByLink(song.getStrSLink()) != null) {
						if (favouriteManager.removeSong(song)) {
							holder.favouriteButton.setImageResource(config.notFavouriteIcon);
							Toast toast = Toast.makeText(context,
									"Song Removed from Favourites",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER, 0, 0);
							toast.show();
							if (favouriteListener != null) {
								favouriteListener.onFavouritesChanged();
							}
						} else {
							Toast toast = Toast.makeText(context,
									"Unable to remove Song from Favourites",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						if (favouriteManager.saveSong(song)) {
							Toast toast = Toast.makeText(context,
									"Song Added to Favourites",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER, 0, 0);
							toast.show();
							holder.favouriteButton.setImageResource(config.favouriteIcon);
							if (favouriteListener != null) {
								favouriteListener.onFavouritesChanged();
							}
						} else {
							Toast toast = Toast.makeText(context,
									"Unable to add Song to Favourites",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					// Called whether the add or remove succeeded or failed.
					downloadActions.onFavouriteClicked(position, song.getStrSLink());
				}
			});
		}
		// The play click passes the link captured at bind time, not the song at the position at
		// click time.
		if (config.showPlayButton) {
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadActions.onPlayClicked(position, strSLink);
				}
			});
			if (BaseAct.mediaPlayer != null) {
				if (BaseAct.mediaPlayer.isPlaying()) {
					if (strSLink.equalsIgnoreCase(BaseAct.mediaPlayer.getCurrentLink())) {
						holder.playButton.setImageResource(config.playIcon);
					} else {
						holder.playButton.setImageResource(config.playIcon);
					}
				} else {
					holder.playButton.setImageResource(config.playIcon);
				}
			}
		}
		// The more button is visible only for COMPLETE downloads; its click goes to
		// onRingtoneClicked.
		if (config.showMoreButton) {
			if (status == DownloadManager.Status.COMPLETE) {
				holder.moreButton.setVisibility(View.VISIBLE);
			} else {
				holder.moreButton.setVisibility(View.INVISIBLE);
			}
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadActions.onRingtoneClicked(position, strSLink);
				}
			});
		}
	}

	/**
	 * attachToRoot is false because RecyclerView attaches the row itself, while passing the parent
	 * still applies its layout params.
	 */
	public SongViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				config.itemLayoutId, parent, false);
		return new SongViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return buildViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever builds SongViewHolder, whatever the
		// viewType.
		bindView((SongViewHolder) holder, position);
	}
}
