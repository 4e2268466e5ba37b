/*
 * Shows a list of AudioCls songs as RecyclerView rows in which at most one row's details panel is
 * open at a time, and passes the panel's buttons to a RowActionListener. onCreateViewHolder
 * inflates settings.rowLayout, and SongViewHolder finds each view by an id held in
 * DisplaySettings, so settings must be set before any holder is built. onBindViewHolder goes
 * through bindRow, which sets panel visibility from the shared expanded/expandedPosition pair, and
 * then fillRow, which fills in the texts, the playing highlight, the download-state buttons and
 * the favourite state. Download status comes from the DownloadManager, percentages come from the
 * static BaseAct.downloadProgress map keyed by song link, and favourites are read and written
 * through FavouritesDbHelper.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;


public class ExpandableSongAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the row layout, every view id, the colours, the icons and the feature flags;
     * SongViewHolder reads it while it is being constructed.
     */
    DisplaySettings settings;
    /**
     * Receives every action from the details panel and from the info button; fillRow calls it
     * without a null check.
     */
    RowActionListener actionListener;
    Context context;
    ArrayList<AudioCls> songs;
    AppHelper networkHelper;
    FavouritesDbHelper favourites;
    DownloadManager downloadManager;
    /**
     * Assigned only in onAttachedToRecyclerView and read only by refreshVisibleRows, so it is null
     * until the adapter is attached.
     */
    RecyclerView recyclerView;

    /**
     * Together with expandedPosition this records the single open row: a row shows its panel only
     * while expanded is true and expandedPosition equals its position, so with false and 0 no row
     * starts open.
     */
    boolean expanded = false;
    int expandedPosition = 0;



    /**
     * Holds one row's views, each looked up by an id from the adapter's settings, so the row
     * layout must contain every view that fillRow uses.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder{

        //main panel
        public TextView titleView;
        public TextView subtitleView;
        public ProgressBar progressBar;
        public TextView thisWeekView;
        public TextView lastWeekView;
        public ImageView expandIcon;


        //detail panel
        public TextView moreButton;
        public TextView downloadButton;
        public TextView cancelButton;
        public TextView playButton;
        public TextView favouriteButton;
        public TextView deleteButton;
        LinearLayout detailsPanel;
        public ImageView infoButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(settings.titleId);
            subtitleView = (TextView) itemView.findViewById(settings.subtitleId);
            progressBar = (ProgressBar) itemView.findViewById(settings.progressBarId);
            thisWeekView = (TextView) itemView.findViewById(settings.thisWeekId);
            lastWeekView = (TextView) itemView.findViewById(settings.lastWeekId);
            expandIcon = (ImageView) itemView.findViewById(settings.expandIconId);

            moreButton = (TextView) itemView.findViewById(settings.moreButtonId);
            downloadButton = (TextView) itemView.findViewById(settings.downloadButtonId);
            cancelButton = (TextView) itemView.findViewById(settings.cancelButtonId);
            playButton = (TextView) itemView.findViewById(settings.playButtonId);
            favouriteButton = (TextView) itemView.findViewById(settings.favouriteButtonId);
            deleteButton = (TextView) itemView.findViewById(settings.deleteButtonId);
            detailsPanel = (LinearLayout) itemView.findViewById(settings.detailsPanelId);
            infoButton = (ImageView) itemView.findViewById(settings.infoButtonId);

        }
    }



    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * appear after a notify call; it also builds its own AppHelper and FavouritesDbHelper from the
     * context.
     */
    public ExpandableSongAdapter(Context context, DisplaySettings settings, ArrayList<AudioCls> songs, DownloadManager downloadManager, RowActionListener listener){
        this.context = context;
        this.settings = settings;
        this.songs = songs;
        this.downloadManager = downloadManager;
        actionListener = listener;
        networkHelper = new AppHelper(context);
        favourites = new FavouritesDbHelper(context);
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
        // The cast holds because onCreateViewHolder builds only SongViewHolder instances.
        bindRow((SongViewHolder) holder, position);
    }

    /**
     * Sets the panel visibility before fillRow runs, because fillRow picks the expand icon from
     * that visibility. Example: with expanded true and expandedPosition 3, row 3 shows its panel
     * while rows 2 and 4 hide theirs.
     */
    public void bindRow(final SongViewHolder holder, final int position){
        if(expanded){
            if(expandedPosition == position){
                holder.detailsPanel.setVisibility(View.VISIBLE);
            }
            else{
                holder.detailsPanel.setVisibility(View.GONE);
            }
        } else {
            holder.detailsPanel.setVisibility(View.GONE);
        }

        // Toggles based on this row's current panel and not on the shared state: tapping an open
        // row closes it and clears expanded, and tapping a closed row opens it and makes it the
        // open row. notifyDataSetChanged then rebinds every row, so any other open panel
        // collapses. Example: with row 1 open, tapping row 4 sets expandedPosition to 4 and the
        // rebind hides row 1.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.detailsPanel.getVisibility() == View.VISIBLE){
                    holder.detailsPanel.setVisibility(View.GONE);
                    // The position is recorded on close as well; once expanded is false, bindRow
                    // no longer reads it.
                    expandedPosition = position;
                    expanded = false;
                }
                else {
                    holder.detailsPanel.setVisibility(View.VISIBLE);
                    expandedPosition = position;
                    expanded = true;
                }

                // Updates the icon right away, before the rebind triggered below redraws it from
                // the panel's visibility.
                if(settings.showExpandIcon){
                    if(expanded){
                        holder.expandIcon.setImageResource(settings.expandedIcon);
                    }
                    else {
                        holder.expandIcon.setImageResource(settings.collapsedIcon);
                    }
                }
                notifyDataSetChanged();
            }
        });



        fillRow(holder, position);

    }

    /**
     * Reads the link and download status once for each bind; the click handlers below capture
     * position and link, so they act on the values from the latest bind of this holder.
     */
    private void fillRow(final SongViewHolder holder, final int position) {
        final String link = songs.get(position).getStrSLink();
        final DownloadManager.Status status = downloadManager.getStatus(link);

        //set title and subtitle
        String strTitle = songs.get(position).getStrTitle();
        holder.titleView.setText(strTitle);

        final String subtitle;
        if (settings.showAlbum) {
            subtitle = songs.get(position).getStrAlbum();
        } else {
            subtitle = songs.get(position).getStrArtist();
        }
        holder.subtitleView.setText(subtitle);
        // A null or empty album or artist hides the subtitle with GONE, so it takes no space in
        // the row.
        if (subtitle == null || subtitle.equals("")) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
        }

        // Overwrites the texts set above with uppercase copies; a null subtitle keeps its earlier
        // text.
        if (settings.upperCase) {
            if (subtitle != null)
                holder.subtitleView.setText(subtitle.toUpperCase());
            holder.titleView.setText(songs.get(position).getStrTitle().toUpperCase());
        }

        // The chart positions are numbers, so adding them to an empty string turns them into text
        // for the views.
        if (settings.showChartPositions) {
            holder.thisWeekView.setText("" + songs.get(position).getiPosThisWeek());
        }

        if (settings.showChartPositions) {
            holder.lastWeekView.setText("" + songs.get(position).getiPosLastWeek());
        }

        // Relies on bindRow having already set the panel visibility for this position.
        if (settings.showExpandIcon) {
            if (holder.detailsPanel.getVisibility() == View.VISIBLE) {
                holder.expandIcon.setImageResource(settings.expandedIcon);
            } else {
                holder.expandIcon.setImageResource(settings.collapsedIcon);
            }
        }

        // highlight the row of the song that is currently playing
        holder.titleView.setTextColor(settings.normalColor);
        // The title colour was reset to normal just above, so a recycled row that was highlighted
        // loses the highlight unless the checks below set it again.
        if (BaseAct.mediaPlayer != null) {
            if (BaseAct.mediaPlayer.isPlaying()) {
                if(BaseAct.songIndex == position) {
                    // The title is highlighted only when all of these hold: the player is playing,
                    // this index is the current one, the playing list is the visible one,
                    // favouritesMode is not 1, and the titles match ignoring case. When the player
                    // is paused or stopped, the title keeps the normal colour set above.
                    if (BaseAct.playingArtistId == BaseAct.listArtistId && FavouriteListActivity.favouritesMode != 1) {
                        if (strTitle.equalsIgnoreCase(BaseAct.songTitle)) {
                            holder.titleView.setTextColor(settings.highlightColor);
                        } else {
                            holder.titleView.setTextColor(settings.normalColor);
                        }
                    }
                    else {
                        holder.titleView.setTextColor(settings.normalColor);
                    }
                }
                else {
                    holder.titleView.setTextColor(settings.normalColor);
                }
            } else if(BaseAct.songPaused){

            } else{

            }
        }

        // The typeface is applied only when the flag is on and a typeface is supplied; it is set
        // on the six text buttons, and the info button is an ImageView.
        if(settings.useCustomTypeface && settings.typeface!=null){
            holder.moreButton.setTypeface(settings.typeface);
            holder.downloadButton.setTypeface(settings.typeface);
            holder.cancelButton.setTypeface(settings.typeface);
            holder.playButton.setTypeface(settings.typeface);
            holder.favouriteButton.setTypeface(settings.typeface);
            holder.deleteButton.setTypeface(settings.typeface);
        }

        // At most one of the four status blocks below runs on each bind, and each one decides
        // which of the download, play and cancel buttons shows; INCOMPLETE offers a download and
        // resets the bar to 0.
        if (status == DownloadManager.Status.INCOMPLETE) {
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressBar.setProgress(0);
        }

        if (status == DownloadManager.Status.COMPLETE) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressBar.setProgress(0);
        }

        // A queued song shows only cancel; the progress bar is left as it was.
        if (status == DownloadManager.Status.IN_QUEUE) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
        }

        // The percentage is looked up in the shared map by link. Example: 42 shows the bar at 42
        // with cancel, while 100 or a negative value hides the bar but keeps cancel. With no map
        // entry, both the bar and cancel hide.
        if (status == DownloadManager.Status.IN_PROGRESS) {
            holder.playButton.setVisibility(View.INVISIBLE);
            if (BaseAct.downloadProgress.containsKey(link)) {
                int percent = BaseAct.downloadProgress.get(link);
                if (percent >= 0 && percent < 100) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(percent);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                }
                holder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.setProgress(0);
                holder.cancelButton.setVisibility(View.INVISIBLE);
            }
        }

        // The more button reports onCallerTuneClicked with the position and link.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCallerTuneClicked(position,link);
            }
        });

        // The checks run in order: storage folder, then the number of active downloaders against
        // SongListAct.maxDownloads, then the network. Only when all three pass does the button
        // change to cancel and the listener receive the link; later binds redraw the buttons from
        // the manager's status.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!networkHelper.ensureAndroidFolder()) {
                    Toast toast = Toast.makeText(context, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {
                    if (networkHelper.isNetworkAvailable(context)) {
                        holder.downloadButton.setVisibility(View.INVISIBLE);
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        actionListener.onDownloadClicked(position, songs.get(position).getStrSLink());
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        if (networkHelper != null) {
                            networkHelper.showAlertDialog((AppConstants.noInternetMessage), context);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(context,"We can not add more than " + BaseAct.maxDownloads + " files for downloading." ,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
            }
        });


        // Hides cancel at once, before the listener acts, and the next bind redraws it from the
        // download status.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cancelButton.setVisibility(View.INVISIBLE);
                actionListener.onCancelClicked(position, link);
            }
        });



        // The initial favourite look comes from a database lookup by link on each bind.
        if (favourites.getSongByLink(link) != null) {
            holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(settings.favouriteOnDrawable,0,0,0);
            holder.favouriteButton.setTextColor(settings.favouriteOnColor);
        } else {
            holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(settings.favouriteOffDrawable,0,0,0);
            holder.favouriteButton.setTextColor(settings.favouriteOffColor);
        }

        // Looks the song up again when tapped, so the toggle follows the database and not the icon
        // drawn at bind time; the icon and colour change only when the save or remove reports
        // success.
        holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               final AudioCls song = songs.get(position);
                if (favourites.getSongByLink(song.getStrSLink()) != null) {
                    if (favourites.removeSong(song)) {
                        holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(settings.favouriteOffDrawable,0,0,0);
                        holder.favouriteButton.setTextColor(settings.favouriteOffColor);
                        Toast toast = Toast.makeText(context, "Song Removed from Favourites", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast.makeText(context, "Unable to remove Song from Favourites", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (favourites.saveSong(song)) {
                        Toast toast = Toast.makeText(context, "Song Added to Favourites", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        holder.favouriteButton.setCompoundDrawablesWithIntrinsicBounds(settings.favouriteOnDrawable,0,0,0);
                        holder.favouriteButton.setTextColor(settings.favouriteOnColor);
                    } else {
                        Toast toast = Toast.makeText(context, "Unable to add Song to Favourites",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        // This button reports onRingtoneClicked with the position and link; what happens next is
        // up to the listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRingtoneClicked(position,link);
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPlayClicked(position, link);
            }
        });




        // Only when showInfo is set does this bind attach a listener, which reports the song
        // title.
        if(settings.showInfo){
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onShareClicked(position,songs.get(position).getStrTitle());
                }
            });
        }

    }

    // rebinds the visible rows except the given one
    private void refreshVisibleRows(int positionShowPanel) {
        // Needs the adapter to be attached with a LinearLayoutManager, since recyclerView is null
        // before attachment and the cast expects that manager type.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        // Walks the visible adapter positions from first to last inclusive; bindViewHolder runs
        // the full bind again for each one, which also replaces its click listeners.
        for (int i = start; i <= end; i++) {

            if(i != positionShowPanel) {
                View view = recyclerView.getChildAt(i);
                if (view != null) {
                    SongViewHolder holder = (SongViewHolder) recyclerView.getChildViewHolder(view);
                    bindViewHolder(holder, i);
                }
            }
        }
    }

    /**
     * Inflates without attaching to the parent because RecyclerView adds the view itself; viewType
     * is not used, since every row shares one layout.
     */
    public SongViewHolder createRowHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(settings.rowLayout,parent,false);
        return new SongViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent,viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the view so that refreshVisibleRows can reach the layout manager and the child
        // views.
        this.recyclerView = recyclerView;
    }
}
