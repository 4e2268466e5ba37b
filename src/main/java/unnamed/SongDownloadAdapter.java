/*
 * Shows a list of AudioCls songs as RecyclerView rows with a title, subtitle, download controls, a
 * play button and optional favourite, complete and info controls, all styled by a ListStyle.
 * Download status is read from the owning BaseAct's downloadManager, and progress comes from the
 * static BaseAct.downloadProgress map keyed by song link. Every user action is passed to a
 * SongListListener along with the position and the whole list, so setListener must be called
 * before any row is tapped. Favourites are toggled directly through FavouritesDbHelper.
 */
package unnamed;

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
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

public class SongDownloadAdapter extends RecyclerView.Adapter {
    /**
     * Acts as the Context for toasts, dialogs and helpers, and supplies the downloadManager that
     * fillRow queries.
     */
    BaseAct activity;
    ArrayList<AudioCls> songs;
    /**
     * Null until setListener is called; the click handlers call it without a check.
     */
    SongListListener listener;
    AppHelper networkHelper;
    FavouritesDbHelper favourites;
    ListStyle style;
    int highlightPosition;



    /**
     * Holds one row's views, each looked up by an id from the adapter's style, so the row layout
     * must contain every view that fillRow uses.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public ImageView playButton;
        public ProgressBar progressBar;
        public ImageView downloadButton;
        public ImageView cancelButton;
        public ImageView completeIcon;
        public ImageView favouriteButton;
        public ImageView infoButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(style.titleId);
            subtitleView = (TextView) itemView.findViewById(style.subtitleId);
            playButton = (ImageView) itemView.findViewById(style.playButtonId);
            progressBar = (ProgressBar) itemView.findViewById(style.progressBarId);
            downloadButton = (ImageView) itemView.findViewById(style.downloadButtonId);
            cancelButton = (ImageView) itemView.findViewById(style.cancelButtonId);
            completeIcon = (ImageView) itemView.findViewById(style.completeIconId);
            favouriteButton = (ImageView) itemView.findViewById(style.favouriteButtonId);
            infoButton = (ImageView) itemView.findViewById(style.infoButtonId);

        }
    }


    /**
     * Keeps a reference to the caller's list rather than a copy, and builds its own AppHelper and
     * FavouritesDbHelper from the activity.
     */
    public SongDownloadAdapter(BaseAct activity, ArrayList<AudioCls> songs, ListStyle style) {
        this.activity = activity;
        this.songs = songs;
        this.style = style;
        networkHelper = new AppHelper(activity);
        favourites = new FavouritesDbHelper(activity);
    }

    public void setListener(SongListListener listener) {
        this.listener = listener;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty RecyclerView.
        if(songs != null){
            return songs.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only DownloadViewHolder instances.
        bindRow((DownloadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    /**
     * Tapping the row and tapping the play button both report onSongsAdded.
     */
    public void bindRow(final DownloadViewHolder holder, final int position){

        // Every tap on the row body passes the position and the full list, so the listener picks
        // the song itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSongsAdded(position,songs);
            }
        });

        fillRow(holder, position);

    }

    /**
     * Inflates without attaching to the parent because RecyclerView adds the view itself; viewType
     * is not used.
     */
    public DownloadViewHolder createRowHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(style.rowLayout,parent,false);
        return new DownloadViewHolder(view);
    }

    /**
     * Reads the link and download status once for each bind; the handlers below capture position,
     * so they act on the list entry at that index when tapped.
     */
    private void fillRow(final DownloadViewHolder holder, final int position) {
        final String link = songs.get(position).getStrSLink();
        final DownloadManager.Status status = activity.downloadManager.getStatus(link);

        holder.titleView.setText(songs.get(position).getStrTitle());
        // Both branches replace the initial empty string, so subtitle is null when the song has no
        // value for the chosen field.
        String subtitle = "";
        if (style.showAlbum) {
            subtitle = songs.get(position).getStrAlbum();
        } else {
            subtitle = songs.get(position).getStrArtist();
        }
        holder.subtitleView.setText(subtitle);

        // A null or empty subtitle hides the view with GONE, so it takes no space.
        if (subtitle == null || subtitle.equalsIgnoreCase("")) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
        }

        // A completed download hides download, progress and cancel, and shows the complete icon
        // only when showCompleteIcon is set.
        if (status == DownloadManager.Status.COMPLETE) {
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
            if(style.showCompleteIcon) {
                holder.completeIcon.setVisibility(View.VISIBLE);
            }
        }

        if (status == DownloadManager.Status.INCOMPLETE) {
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            if(style.showCompleteIcon) {
                holder.completeIcon.setVisibility(View.INVISIBLE);
            }
        }

        // A queued song shows only cancel and hides the bar.
        if (status == DownloadManager.Status.IN_QUEUE) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            if(style.showCompleteIcon) {
                holder.completeIcon.setVisibility(View.INVISIBLE);
            }
        }

        // The percentage is looked up in the shared map by link. Example: 65 shows the bar at 65,
        // while 100 or -1 hides it; cancel stays visible whenever the link has an entry, and both
        // hide when it has none. Download is hidden in either case.
        if (status == DownloadManager.Status.IN_PROGRESS) {
            if (BaseAct.downloadProgress.containsKey(link)) {
                int percent = BaseAct.downloadProgress.get(link);
                if (percent >= 0 && percent < 100) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(percent);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
                holder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.cancelButton.setVisibility(View.INVISIBLE);

            }
            holder.downloadButton.setVisibility(View.INVISIBLE);
        }

        // The checks run in order: storage folder, then the number of active downloaders against
        // BaseAct.maxDownloads, then the network. When all three pass, only the download button
        // hides, and the listener receives onSongsLoaded with the position and list.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!networkHelper.ensureAndroidFolder()) {
                    Toast toast = Toast.makeText(activity, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (activity.downloadManager.getDownloaders().size() < BaseAct.maxDownloads) {
                    if (networkHelper.isNetworkAvailable(activity)) {
                        holder.downloadButton.setVisibility(View.INVISIBLE);
                        listener.onSongsLoaded(position, songs);
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        if (networkHelper != null) {
                            networkHelper.showAlertDialog((AppConstants.noInternetMessage), activity);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(activity, "We cannot add more than " + BaseAct.maxDownloads + " files for downloading." ,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }

            }
        });

        // Hides cancel at once and reports onSongsMoved with the position and list.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cancelButton.setVisibility(View.INVISIBLE);
                listener.onSongsMoved(position,songs);
            }
        });


        // highlight the row of the song that is currently playing
        if (BaseAct.mediaPlayer != null) {
            // The title is highlighted only when the player is playing, the index matches, the
            // playing and listed ids are equal, favouritesMode is not 1 and the titles match
            // ignoring case; a paused or stopped player leaves the title colour unchanged.
            if (BaseAct.mediaPlayer.isPlaying()) {
                if(BaseAct.songIndex == position) {
                    if (BaseAct.playingArtistId == BaseAct.listArtistId && FavouriteListActivity.favouritesMode != 1) {
                        if (BaseAct.songTitle.equalsIgnoreCase(songs.get(position).getStrTitle())) {
                            holder.titleView.setTextColor(style.highlightColor);
                        } else {
                            holder.titleView.setTextColor(style.normalColor);
                        }
                    } else {
                        holder.titleView.setTextColor(style.normalColor);
                    }
                } else {
                    holder.titleView.setTextColor(style.normalColor);
                }
            } else if (BaseAct.songPaused) {
            } else {
            }
        }

        // With showFavourite off, this bind neither changes the button's visibility nor attaches a
        // listener to it.
        if (style.showFavourite) {
            holder.favouriteButton.setVisibility(View.VISIBLE);
            if (favourites.getSongByLink(songs.get(position).getStrSLink()) != null) {
                holder.favouriteButton.setImageResource(style.favouriteOnIcon);
            } else {
                holder.favouriteButton.setImageResource(style.favouriteOffIcon);
            }
            // Looks the song up again when tapped, so the toggle follows the database; the icon
            // changes only when the save or remove reports success.
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AudioCls song = songs.get(position);
                    if (favourites.getSongByLink(song.getStrSLink()) != null) {
                        if (favourites.removeSong(song)) {
                            holder.favouriteButton.setImageResource(style.favouriteOffIcon);
                            Toast toast = Toast.makeText(activity, "Song Removed from Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(activity, "Unable to remove Song from Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {

                        if (favourites.saveSong(song)) {
                            Toast toast = Toast.makeText(activity, "Song Added to Favourites", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            holder.favouriteButton.setImageResource(style.favouriteOnIcon);
                        } else {
                            Toast toast = Toast.makeText(activity, "Unable to add Song to Favourites",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    }
                }
            });
        }


        // The play button reports onSongsAdded, the same call as a tap on the row body.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSongsAdded(position, songs);
            }
        });

        if (BaseAct.mediaPlayer != null) {
            if (BaseAct.mediaPlayer.isPlaying()) {
                if (link.equalsIgnoreCase(BaseAct.mediaPlayer.getCurrentLink())) {
                    holder.playButton.setImageResource(style.playIcon);
                } else {
                    holder.playButton.setImageResource(style.playIcon);
                }
            } else {
                holder.playButton.setImageResource(style.playIcon);
            }
        }



        // The complete icon's visibility is set again from the status here, and tapping it reports
        // onSongsRemoved with the position and list.
        if(style.showCompleteIcon) {
            if (status == DownloadManager.Status.COMPLETE) {
                holder.completeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.completeIcon.setVisibility(View.INVISIBLE);
            }
            holder.completeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSongsRemoved(position,songs);
                }
            });

        }


        // Only when showInfo is set does this bind attach a listener, which reports onMessage with
        // the song title.
        if(style.showInfo){
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessage(position,songs.get(position).getStrTitle());
                }
            });
        }
    }



}
