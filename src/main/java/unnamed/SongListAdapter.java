/*
 * Fills each list row with a song's title plus its album or artist, and shows play, download,
 * cancel, info and favourite controls as a ListLayoutConfig enables them. A row's state is worked
 * out afresh on every bind from three sources: the DownloadManager status for the song's link, the
 * progress map kept on FavouriteListActivity, and the playback fields on BaseActivity. Taps on
 * play, cancel and info go to a RowActionListener, and so do download taps that pass the storage,
 * slot and network checks. Favourite taps are handled here against FavouritesDbHelper. Rows are
 * reused through a ViewHolder kept as each view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter {

    Context context;
    ArrayList<AudioCls> songs;
    /**
     * Static, so each new adapter replaces the inflater for all instances with one from its own
     * context.
     */
    private static LayoutInflater inflater = null;
    private DownloadManager downloadManager;
    private RowActionListener actionListener;
    private FavouriteListActivity activity;
    /**
     * Queried on every bind to pick the favourite icon, and written when the favourite button is
     * tapped.
     */
    private FavouritesDbHelper favouritesStore;

    Typeface titleTypeface;
    Typeface subtitleTypeface;

    /**
     * When set, used for both the title and the subtitle on each bind; null leaves the layout's
     * font.
     */
    private Typeface customTypeface;
    /**
     * Decides the row layout, the view IDs, colours and icons, and which optional controls exist.
     */
    ListLayoutConfig config;

    // Check if Internet Connection is available
    AppHelper connectionChecker;

    public ArrayList<ImageView> imageViews;

    public SongListAdapter(ArrayList<AudioCls> songs, Context ctx,
                           ListLayoutConfig conf, DownloadManager downloadManager,
                           FavouriteListActivity activity) {
        super();
        this.context = ctx;
        // The list is held by reference, not copied, so changes the caller makes appear once the
        // list is redrawn.
        this.songs = songs;
        this.config = conf;
        imageViews = new ArrayList<ImageView>();

        // Get the layout inflater for the song-item views
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // bindView asks this DownloadManager for each row's status, and the download tap compares
        // its downloader count with maxDownloads.
        this.downloadManager = downloadManager;

        // Get connection helper class instance
        connectionChecker = new AppHelper(ctx);

        this.activity = activity;
        this.favouritesStore = new FavouritesDbHelper(ctx);
    }

    public void setTypeface(Typeface tf) {
        customTypeface = tf;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (songs != null)
            return songs.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The song's own ID serves as the item ID; hasStableIds returns false, so the list does
        // not rely on it staying fixed.
        return songs.get(position).getiId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Inflation and lookups happen only when no view is offered for reuse. Optional views are
        // looked up only when the config enables them, so their holder fields stay null otherwise,
        // and bindView checks the same flags before touching them.
        if (convertView == null) {
            // Holder pattern

            holder = new ViewHolder();
            // Inflate the layout for the song-item view
            vi = inflater.inflate(config.rowLayoutId, parent, false);

            holder.titleView = (TextView) vi
                    .findViewById(config.titleViewId);
            holder.albumView = (TextView) vi
                    .findViewById(config.subtitleViewId);
            holder.progressBar = (ProgressBar) vi
                    .findViewById(config.progressBarId);
            if (config.showPlayButton)
                holder.playButton = (ImageView) vi
                        .findViewById(config.playButtonId);
            if (config.showInfoButton)
                holder.infoButton = (ImageView) vi
                        .findViewById(config.infoButtonId);
            if (config.showFavouriteButton)
                holder.favouriteButton = (ImageView) vi
                        .findViewById(config.favouriteButtonId);
            if (config.showDownloadButtons) {
                holder.downloadButton = (ImageView) vi
                        .findViewById(config.downloadButtonId);
                holder.cancelButton = (ImageView) vi
                        .findViewById(config.cancelButtonId);
            }

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // An exception while binding is printed, and the row is still returned, possibly half
        // filled.
        try {
            bindView(holder, position, vi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    // Bind required views & values
    private void bindView(final ViewHolder holder, final int position,
                          final View vi) {
        // The link is the key for everything in a row: download status, buffered progress,
        // favourites, and the play and info callbacks.
        final String strSLink = songs.get(position).getStrSLink();
        String strTitle = songs.get(position).getStrTitle();
        DownloadManager.Status status = downloadManager.getStatus(strSLink);

        if (customTypeface != null) {
            holder.titleView.setTypeface(customTypeface);
            holder.albumView.setTypeface(customTypeface);
        }
        holder.titleView.setText(songs.get(position).getStrTitle());

        // config.showAlbum picks album or artist for the second line. A null or empty value hides
        // that line with GONE, so it takes no space.
        String albumText = "";
        if (config.showAlbum) {
            albumText = songs.get(position).getStrAlbum();
        } else {
            albumText = songs.get(position).getStrArtist();
        }
        holder.albumView.setText(albumText);
        holder.titleView.setTextColor(config.textColor);
        if (albumText == null || albumText.equals(""))
            holder.albumView.setVisibility(View.GONE);
        else
            holder.albumView.setVisibility(View.VISIBLE);

        // getHeight is 0 for a view not yet laid out, so a new row gets no minimum height from
        // this.
        holder.progressBar.setMinimumHeight(vi.getHeight());

        // Download complete
        boolean downloaded = status == Status.COMPLETE;

        // Case: Download complete
        if (downloaded) {
            if (config.showPlayButton)
                holder.playButton.setVisibility(View.VISIBLE);

            holder.progressBar.setVisibility(View.INVISIBLE);
            if (config.showDownloadButtons)
                holder.cancelButton.setVisibility(View.INVISIBLE);
        } else {// Download incomplete
            // The play button is shown whatever the status, including on rows not downloaded yet.
            if (config.showPlayButton) {
                holder.playButton.setVisibility(View.VISIBLE);
            }

            // Only IN_PROGRESS shows the bar and the cancel button; every other status hides them.
            if (status == Status.IN_PROGRESS) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (config.showDownloadButtons)
                    holder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                if (config.showDownloadButtons)
                    holder.cancelButton.setVisibility(View.INVISIBLE);
            }

            if (status == Status.INCOMPLETE) {
                if (config.showDownloadButtons)
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

        }

        if (config.showDownloadButtons) {
            // Hidden here only for completed downloads; the buffered-progress check below can hide
            // it as well.
            if (downloaded) {
                holder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind, so a reused row's buttons act on the position
            // it now shows.
            holder.downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the AppHelper check fails, only the storage toast appears and no button
                    // changes.
                    if (!connectionChecker
                            .ensureAndroidFolder()) {
                        Toast toast = Toast
                                .makeText(
                                        context,
                                        AppConstants.sdCardNotMountedMessage,
                                        Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Caps concurrent downloads: with maxDownloads at 3 and 3 active, a tap
                        // only shows the toast and keeps the download button visible.
                        if (downloadManager.getDownloaders().size() < FavouriteListActivity.maxDownloads) {

                            // Get Internet status
                            if (connectionChecker
                                    .isNetworkAvailable(context)) {
                                // The download button is hidden before handing off to
                                // actionListener.onDownloadClicked and shown again on every branch that does
                                // not start a download. actionListener must be set through
                                // setActionListener before any tap.
                                holder.downloadButton
                                        .setVisibility(View.INVISIBLE);
                                actionListener.onDownloadClicked(position,
                                        songs.get(position).getStrSLink());
                            } else {
                                // No Internet: show an alert
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                if (connectionChecker != null)
                                    connectionChecker
                                            .showAlertDialog(
                                                    AppConstants.noInternetMessage,
                                                    activity);
                            }

                        } else {
                            // With maxDownloads at 3, the text reads "We can not add more than 3
                            // files for downloading."
                            CharSequence text = "We can not add more than "
                                    + FavouriteListActivity.maxDownloads
                                    + " files for downloading.";
                            Toast.makeText(context, text, Toast.LENGTH_SHORT)
                                    .show();
                            holder.downloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // The cancel button is hidden at once; a later bind shows it again only while the
            // buffered progress for the link is between 0 and 99.
            holder.cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disable the download cancel button
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    actionListener.onCancelClicked(position, songs.get(position)
                            .getStrSLink());
                }
            });

        }

        // Show buffered download progress
        if (!downloaded) {
            // Progress buffered in FavouriteListActivity.downloadProgress, keyed by link,
            // overrides the status-based visibility above. Values 0 to 99 show the bar, while 100
            // or a negative value hides it. Any entry at all hides the download button.
            if (FavouriteListActivity.downloadProgress.containsKey(strSLink)) {
                // Unboxing the stored Integer to an int needs the entry to hold a non-null value.
                int bufferedProgress = FavouriteListActivity.downloadProgress.get(strSLink);
                // For example, 45 shows the bar at 45 along with the cancel button, while 100
                // hides both; either way the download button stays hidden.
                if (bufferedProgress >= 0 && bufferedProgress < 100) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(bufferedProgress);
                    if (config.showDownloadButtons)
                        holder.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    if (config.showDownloadButtons)
                        holder.cancelButton.setVisibility(View.INVISIBLE);
                }
                if (config.showDownloadButtons) {
                    holder.downloadButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without an entry, the bar and the cancel button are hidden even when the status
                // above is IN_PROGRESS.
                holder.progressBar.setVisibility(View.INVISIBLE);
                if (config.showDownloadButtons)
                    holder.cancelButton.setVisibility(View.INVISIBLE);
            }
        }

        // The title was already set to textColor above, so this only adds the highlight. It
        // applies when a song is playing, this row's position equals currentSongIndex,
        // favouritesMode is 1, and the titles match ignoring case.
        if (BaseActivity.mediaPlayer != null) {
            if (BaseActivity.mediaPlayer.isPlaying()) {
                if (BaseActivity.currentSongIndex == position) {
                    if (FavouriteListActivity.favouritesMode == 1
                            && BaseActivity.currentSongTitle
                            .equalsIgnoreCase(strTitle)) {
                        holder.titleView.setTextColor(config.highlightColor);
                    }
                } else {
                    holder.titleView.setTextColor(config.textColor);
                }
            } else {// Song is Not Playing (Stopped)
                if (BaseActivity.songPaused) {
                }
            }
        }

        if (config.showFavouriteButton) {
            // Show button at first-load
            holder.favouriteButton.setVisibility(View.VISIBLE);
            // A non-null result from getSongByLink marks the song as a favourite and selects
            // favouriteIconRes.
            if (favouritesStore.getSongByLink(songs.get(position)
                    .getStrSLink()) != null) {
                holder.favouriteButton.setImageResource(config.favouriteIconRes);
            } else {
                holder.favouriteButton.setImageResource(config.notFavouriteIconRes);
            }
            holder.favouriteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The song is fetched at tap time by the position captured at bind, and the
                    // store is asked again, so the toggle follows the store's current state rather
                    // than the icon shown.
                    AudioCls song = songs.get(position);

                    if (favouritesStore.getSongByLink(song.getStrSLink()) != null) {
                        // If the song is already a favourite then remove the
                        // song
                        if (favouritesStore.removeSong(song)) {
                            holder.favouriteButton
                                    .setImageResource(config.notFavouriteIconRes);
                            Toast.makeText(context,
                                    "Song Removed from Favourites",
                                    Toast.LENGTH_SHORT).show();
                            // Removing a favourite also tells the activity to reload its list.
                            activity.onFavouritesChanged();
                        } else {
                            Toast.makeText(context,
                                    "Unable to remove Song from Favourites",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Add the song to database if it is not in the
                        // favourite
                        // list
                        if (favouritesStore.saveSong(song)) {
                            Toast.makeText(context,
                                    "Song Added to Favourites",
                                    Toast.LENGTH_SHORT).show();
                            holder.favouriteButton
                                    .setImageResource(config.favouriteIconRes);
                        } else {
                            Toast.makeText(context,
                                    "Unable to add Song to Favourites",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        if (config.showPlayButton) {
            holder.playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the link captured at bind.
                    actionListener.onPlayClicked(position,
                            strSLink);
                }
            });

            // Every branch sets playIconRes, so the icon does not depend on whether this row's
            // link is the one playing. With no mediaPlayer, the icon is left as the layout or an
            // earlier bind set it.
            if (BaseActivity.mediaPlayer != null) {
                if (BaseActivity.mediaPlayer.isPlaying()) {
                    // Check if Same Song or not
                    if (strSLink
                            .equalsIgnoreCase(BaseActivity.mediaPlayer
                                    .getCurrentLink()))
                        holder.playButton.setImageResource(config.playIconRes);
                    else
                        holder.playButton.setImageResource(config.playIconRes);
                } else {
                    holder.playButton.setImageResource(config.playIconRes);
                }
            }

        }

        if (config.showInfoButton) {
            // The info button is shown only for completed downloads, and its tap passes the link
            // to onRingtoneClicked.
            if (downloaded) {
                holder.infoButton.setVisibility(View.VISIBLE);
            } else {
                holder.infoButton.setVisibility(View.INVISIBLE);
            }

            holder.infoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onRingtoneClicked(position, strSLink);
                }
            });
        }

    }

    /**
     * Caches a row's views so that reuse skips findViewById; fields for controls the config
     * disables stay null.
     */
    public class ViewHolder {
        public int position;
        public ImageView playButton;
        public TextView titleView;
        public TextView albumView;
        public ProgressBar progressBar;
        public ImageView downloadButton;
        public ImageView cancelButton;
        public ImageView infoButton;
        public ImageView favouriteButton;
    }

    /**
     * The listeners read actionListener at tap time, so it must be set before the first tap, and a
     * replacement also applies to rows already bound.
     */
    public void setActionListener(RowActionListener l) {
        actionListener = l;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // One row layout serves every position, so any recycled view fits any row.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Item IDs are not promised to stay with the same song across data changes.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Empty when there are no songs, so an AdapterView can switch to its empty view.
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list delivers no item clicks or selection for
        // it; only the buttons' own listeners respond.
        return false;
    }

}
