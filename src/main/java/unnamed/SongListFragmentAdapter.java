/*
 * Binds a list of AudioCls songs to rows whose layout, view ids, colours, icons and show flags all
 * come from a ViewStyle. Each row's controls are shown or hidden from the song's DownloadManager
 * status, looked up by its link. Progress comes from the shared BaseAct.downloadProgress map, and
 * the title highlight from BaseAct's player state. Row taps go to OnViewSelectedListener.
 * Download, cancel, play, remove and share taps go to RowActionListener, with download capped by
 * SongListAct.maxDownloads. The favourite button toggles the song in FavouritesDbHelper and
 * notifies the optional FavouriteChangeListener. setTypeface and setListener affect only rows
 * bound or tapped after they are called.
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
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

public class SongListFragmentAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, not copied. Each callback reads the song at its
     * bind-time position from this list.
     */
    ArrayList<AudioCls> songs;
    DownloadManager downloadManager;
    Context context;
    OnViewSelectedListener itemClickListener;
    RowActionListener downloadActions;
    protected AppHelper connectivity;
    ViewStyle settings;
    /**
     * Null until setTypeface is called.
     */
    private Typeface typeface;
    FavouritesDbHelper favouriteManager;
    /**
     * Optional. Both favourite paths check it for null before calling onFavouritesChanged.
     */
    FavouriteChangeListener listener;

    /**
     * The favourites helper is built here from the context. Each bind with the favourite button
     * shown queries it again rather than caching favourite state in the adapter.
     */
    public SongListFragmentAdapter(Context context, ViewStyle style, ArrayList<AudioCls> songs, DownloadManager downloadManager, RowActionListener downloadActions, OnViewSelectedListener itemClickListener) {
        this.context = context;
        this.settings = style;
        this.songs = songs;
        this.downloadManager = downloadManager;
        this.downloadActions = downloadActions;
        this.itemClickListener = itemClickListener;
        connectivity = new AppHelper(context);
        favouriteManager = new FavouritesDbHelper(context);
    }

    /**
     * Rows that toggle a favourite before this call notify no one.
     */
    public void setListener(FavouriteChangeListener listener)
    {
        this.listener=listener;
    }

    /**
     * A null list reports zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (songs != null) {
            size = songs.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSongViewHolder is the only place this adapter creates
        // holders.
        bindItem((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    public void bindItem(final SongViewHolder holder, final int position) {
        // The listener keeps the position from bind time, so a tap reports that index even if the
        // list has changed without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onViewSelected(v, position);
            }
        });
        updateRow(holder, position);
    }

    /**
     * Takes effect only on rows bound after this call, and only when settings.useTypeface is set.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Sets every part of one row in a fixed order: text and colour, then status-driven visibility,
     * download listeners, highlight, favourite, play, remove and share. The colour reset has to
     * come before the highlight check so that a row reused from the playing song returns to
     * normal.
     */
    private void updateRow(final SongViewHolder holder, final int position) {
        // This link is the key for the download status, the progress map and the favourite lookup.
        // The play, download, cancel and remove callbacks also receive it.
        final String strSLink = songs.get(position).getStrSLink();
        Status status = downloadManager.getStatus(strSLink);

        // The typeface is applied only when settings.useTypeface is set and setTypeface got a
        // non-null typeface. Otherwise the reused holder keeps its previous font.
        if (settings.useTypeface && typeface != null) {
            holder.titleView.setTypeface(typeface);
            holder.subtitleView.setTypeface(typeface);
        }
        holder.titleView.setText(songs.get(position).getStrTitle());
        String subTitle;
        // settings.showAlbum picks the album over the artist for the second line.
        if (settings.showAlbum)
            subTitle = songs.get(position).getStrAlbum();
        else
            subTitle = songs.get(position).getStrArtist();
        holder.subtitleView.setText(subTitle);

        // GONE rather than INVISIBLE, so a missing second line takes no space in the row.
        if (subTitle == null || subTitle.equalsIgnoreCase("")) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
        }
        // Reset before the highlight check below, so a reused row that was highlighted loses the
        // colour unless it still qualifies.
        holder.titleView.setTextColor(settings.normalTextColor);
        // A finished download hides progress, start and cancel. This branch only ever makes play
        // visible, and only when showPlayButton is set.
        if (status == Status.COMPLETE) {
            if (settings.showPlayButton)
                holder.playButton.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.startButton.setVisibility(View.INVISIBLE);
        } else {
            if (settings.showPlayButton) {
                // For an unfinished song, playOnlyWhenDownloaded hides play. Without that flag,
                // play stays available while the song is queued, downloading or not yet started.
                if (settings.playOnlyWhenDownloaded)
                    holder.playButton.setVisibility(View.INVISIBLE);
                else
                    holder.playButton.setVisibility(View.VISIBLE);
            }
        }

        // Progress is reset to 0 as well as hidden, so a reused row does not carry an old fill
        // into a later download.
        if (status == Status.INCOMPLETE) {
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setProgress(0);
            holder.startButton.setVisibility(View.VISIBLE);
        }

        // Queued rows change their buttons only when settings.showDownloadButtons is set.
        if (status == Status.IN_QUEUE) {
            if (settings.showDownloadButtons) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.startButton.setVisibility(View.INVISIBLE);
            }
        }
        // The bar shows only for a stored value from 0 to 99. A value of 37 shows as 37, while
        // 100, -1 or no entry hides the bar and resets it to 0.
        if (status == Status.IN_PROGRESS) {
            holder.startButton.setVisibility(View.INVISIBLE);
            if (BaseAct.downloadProgress.containsKey(strSLink)) {
                int progress = BaseAct.downloadProgress.get(strSLink);
                if (progress >= 0 && progress < 100) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setProgress(progress);
                } else {
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setProgress(0);
                }
                if (settings.showDownloadButtons)
                    holder.startButton.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadProgress.setVisibility(View.INVISIBLE);
                holder.downloadProgress.setProgress(0);
            }
            // Cancel is shown for every in-progress row, whatever settings.showDownloadButtons is.
            holder.cancelButton.setVisibility(View.VISIBLE);
        }

        // The start and cancel listeners are attached only when settings.showDownloadButtons is set.
        if (settings.showDownloadButtons) {
            holder.startButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checked first. When ensureAndroidFolder returns false, a toast shows and the
                    // tap ends with the button unchanged.
                    if (!connectivity.ensureAndroidFolder()) {
                        Toast toast = Toast.makeText(context, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // Compares the current downloader count with SongListAct.maxDownloads. With a
                    // cap of 3, two active downloads let the request through, while three refuse
                    // it with a toast and leave start visible.
                    if (downloadManager.getDownloaders().size() < (SongListAct.maxDownloads)) {
                        if (connectivity.isNetworkAvailable(context)) {
                            // The button is hidden before the request goes to onDownloadClicked; on every
                            // refusal path it is set visible again.
                            holder.startButton.setVisibility(View.INVISIBLE);
                            downloadActions.onDownloadClicked(position, songs.get(position).getStrSLink());
                         } else {
                            holder.startButton.setVisibility(View.VISIBLE);
                            if (connectivity != null) {
                                connectivity.showToast(AppConstants.noInternetMessage);
                            }
                        }
                    } else {
                        Toast toast = Toast.makeText(context, "We cannot add more than " + SongListAct.maxDownloads + " files for downloading.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        holder.startButton.setVisibility(View.VISIBLE);

                    }
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel hides itself first, then passes the row's link to onCancelClicked.
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    downloadActions.onCancelClicked(position, songs.get(position).getStrSLink());
                }
            });
        }
        // The highlight colour needs a playing player, this position equal to
        // BaseAct.songIndex, matching list indexes and favouritesMode other than 1.
        // Otherwise the title keeps settings.normalTextColor.
        if (BaseAct.mediaPlayer != null) {
            if (BaseAct.mediaPlayer.isPlaying()) {
                if (BaseAct.songIndex == position) {
                    if (BaseAct.playingArtistId == BaseAct.listArtistId && (FavouriteListActivity.favouritesMode != 1))
                        holder.titleView.setTextColor(settings.highlightColor);
                    else
                        holder.titleView.setTextColor(settings.normalTextColor);
                } else {
                    holder.titleView.setTextColor(settings.normalTextColor);
                }
            } else {
                if (BaseAct.songPaused) {
                }
            }
        }
        if(settings.showFavouriteButton)
        {
            holder.favouriteButton.setVisibility(View.VISIBLE);
            // Favourite state is looked up by link. The icon is settings.favouriteIconRes when the
            // song is saved and settings.notFavouriteIconRes when it is not.
            if(favouriteManager.getSongByLink(songs.get(position).getStrSLink())!=null)
                holder.favouriteButton.setImageResource(settings.favouriteIconRes);
            else
                holder.favouriteButton.setImageResource(settings.notFavouriteIconRes);
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favourite state is read again at tap time rather than from bind time, so
                    // repeated taps alternate between remove and save.
                    AudioCls selectedSong = songs.get(position);
                    if(favouriteManager.getSongByLink(selectedSong.getStrSLink())!=null){
                        // On success the icon flips, a toast confirms and the listener is told. On
                        // failure only a toast shows, and the icon keeps its old state.
                        if(favouriteManager.removeSong(selectedSong))
                        {
                            holder.favouriteButton.setImageResource(settings.notFavouriteIconRes);
                            Toast toast = Toast.makeText(context, "Song Removed from Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if(listener!=null)
                                listener.onFavouritesChanged();
                        }
                        else{
                            Toast toast = Toast.makeText(context, "Unable to remove Song from Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                    else {
                        // Saving follows the same pattern: the icon changes to favouriteIconRes
                        // only when saveSong returns true.
                        if(favouriteManager.saveSong(selectedSong))
                        {
                            Toast toast = Toast.makeText(context, "Song Added to Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            holder.favouriteButton.setImageResource(settings.favouriteIconRes);
                            if(listener!=null)
                                listener.onFavouritesChanged();
                        }
                        else{
                            Toast toast = Toast.makeText(context, "Unable to add Song to Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            });

        }
        // Play passes the link read at bind time, while share below reads the title at tap time.
        if (settings.showPlayButton) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    downloadActions.onPlayClicked(position, strSLink);
                }
            });
            if (BaseAct.mediaPlayer != null) {
                if (BaseAct.mediaPlayer.isPlaying()) {
                    if (strSLink.equalsIgnoreCase(BaseAct.mediaPlayer.getCurrentLink())) {
                       holder.playButton.setImageResource(settings.playIconRes);
                    } else {
                        holder.playButton.setImageResource(settings.playIconRes);
                    }
                } else {
                    holder.playButton.setImageResource(settings.playIconRes);
                }
            }
        }
        // Remove is visible only for completed downloads, but its listener is attached whatever
        // the status. A tap goes to onRingtoneClicked with the link.
        if (settings.showRemoveButton) {
            if (status == Status.COMPLETE) {
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.removeButton.setVisibility(View.INVISIBLE);
            }

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    downloadActions.onRingtoneClicked(position, strSLink);
                }
            });
        }
        if (settings.showShareButton) {
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Share forwards the song title, not the link.
                    downloadActions.onShareClicked(position, songs.get(position).getStrTitle());
                }
            });
        }
    }

    /**
     * viewType is not used, so every row gets the same layout.
     */
    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        // The row layout comes from settings.rowLayoutId.
        View view = LayoutInflater.from(parent.getContext()).inflate(settings.rowLayoutId, parent, false);
        return new SongViewHolder(view);
    }

    /**
     * Holds the row views, found once per holder by the ids in settings. Title and subtitle are
     * used on every bind, and progress, start and cancel are used according to status alone, so a
     * null lookup for any of these fails on bind. Play, favourite, remove and share are used only
     * when their show flags are set.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        
        public TextView titleView;
        
        public ImageView shareButton;
        
        public ProgressBar downloadProgress;
        
        public ImageView cancelButton;
        
        public ImageView startButton;
        
        public ImageView removeButton;
        
        public ImageView playButton;
        
        public ImageView favouriteButton;
        
        public TextView extraView;
        
        public TextView subtitleView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(settings.titleViewId);
            subtitleView = (TextView) itemView.findViewById(settings.subtitleViewId);
            extraView = (TextView) itemView.findViewById(settings.marginRight);
            playButton = (ImageView) itemView.findViewById(settings.playButtonId);
            // The view at progressBarId must be a ProgressBar, or the cast throws
            // ClassCastException.
            downloadProgress = (ProgressBar) itemView.findViewById(settings.progressBarId);
            startButton = (ImageView) itemView.findViewById(settings.downloadButtonId);
            cancelButton = (ImageView) itemView.findViewById(settings.cancelButtonId);
            removeButton = (ImageView) itemView.findViewById(settings.removeButtonId);
            favouriteButton = (ImageView) itemView.findViewById(settings.favouriteButtonId);
            shareButton = (ImageView) itemView.findViewById(settings.shareButtonId);
        }
    }
}
