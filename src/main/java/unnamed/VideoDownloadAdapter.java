/*
 * Binds each Video in the list to a download row. The row's controls are chosen from the
 * DownloadManager status for the video's link and from the shared progress map in BaseAct.
 * onCreateViewHolder inflates settings.rowLayoutId, and the holder looks up its views by the ids
 * in settings. onBindViewHolder wires the row click to itemClickListener and then calls updateRow.
 * Taps on start, the queued icon, play and share go to downloadActions with the row position, and
 * start first checks the download count and the network through AppHelper.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

/**
 * Download-list rows for Video items, with percentage text, a queued icon, play and share. The
 * layout and ids come from the VideoListConfig.
 */
public class VideoDownloadAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept as is, so rows read its current contents by position, both when
     * they are bound and later when a click fires.
     */
    ArrayList<Video> videos;
    /**
     * Supplies each row's Status by link and the list of active downloaders whose size limits the
     * start button.
     */
    DownloadManager downloadManager;
    Context context;
    OnViewSelectedListener itemClickListener;
    RowActionListener downloadActions;
    /**
     * Built from the context; used only for the network check and the no-internet toast.
     */
    private AppHelper connectivity;
    /**
     * Supplies the row layout, every view id and the showDuration switch.
     */
    VideoListConfig settings;

    public VideoDownloadAdapter(Context context, VideoListConfig style, ArrayList<Video> videos, DownloadManager downloadManager, RowActionListener downloadActions, OnViewSelectedListener itemClickListener) {
        this.context = context;
        this.settings = style;
        this.videos = videos;
        this.downloadManager = downloadManager;
        this.downloadActions = downloadActions;
        this.itemClickListener = itemClickListener;
        connectivity = new AppHelper(context);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        int size = 0;
        if (videos != null) {
            size = videos.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only DownloadViewHolder instances.
        bindItem((DownloadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDownloadViewHolder(parent, viewType);
    }

    public void bindItem(final DownloadViewHolder holder, final int position) {
        // The listener is replaced on each bind and captures this bind's position, so a click
        // reports the position the row had when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onViewSelected(v, position);
            }
        });
        updateRow(holder, position);
    }

    private void updateRow(final DownloadViewHolder holder, final int position) {
        // The link is the key for both the DownloadManager status and the BaseAct.downloadProgress
        // lookup.
        final String url = videos.get(position).getUrl();
        // If the status matches none of the four blocks below, every control keeps the visibility
        // the reused holder had from its last binding.
        Status status = downloadManager.getStatus(url);

        holder.titleView.setText(videos.get(position).getTitle());
        // settings.showDuration picks the duration over the description for the second line.
        if (settings.showDuration)
            holder.subtitleView.setText(videos.get(position).getDuration());
        else
            holder.subtitleView.setText(videos.get(position).getDescription());

        // Cleared on every bind so a reused holder does not keep an old percentage.
        holder.percentView.setText("");

        String thumbnailUrl = videos.get(position).getThumbnailUrl();
        // When no load starts, the thumbnail keeps the image from the holder's previous binding.
        if (thumbnailUrl != null && !thumbnailUrl.equals("")) {
            new PicassoHelper(context, holder.thumbnail, videos.get(position).getThumbnailUrl()).loadWithWidthMargin(0);
        }

        // Each status block sets the progress bar, percent text, queued icon, start and play.
        if (status == Status.COMPLETE) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.percentView.setVisibility(View.INVISIBLE);
            holder.queuedIcon.setVisibility(View.INVISIBLE);
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
        }

        // Not downloaded yet: start is the only control shown.
        if (status == Status.INCOMPLETE) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.percentView.setVisibility(View.INVISIBLE);
            holder.queuedIcon.setVisibility(View.INVISIBLE);
            holder.startButton.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
        }
        // Waiting in the queue: the queued icon is the only control shown.
        if (status == Status.IN_QUEUE) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.percentView.setVisibility(View.INVISIBLE);
            holder.queuedIcon.setVisibility(View.VISIBLE);
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
        }

        if (status == Status.IN_PROGRESS) {
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
            // Progress comes from the static map in BaseAct, not from the DownloadManager, and is
            // read only here, so the shown value changes only when the row is bound again.
            if (BaseAct.downloadProgress.containsKey(url)) {
                int progress = BaseAct.downloadProgress.get(url);
                // Example: progress 42 shows the bar at 42 and the text "42%". A value of 100 or a
                // negative hides both but keeps the queued icon.
                if (progress >= 0 && progress < 100) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    holder.percentView.setVisibility(View.VISIBLE);
                    holder.percentView.setText(progress + "%");
                    holder.queuedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.percentView.setVisibility(View.INVISIBLE);
                    holder.queuedIcon.setVisibility(View.VISIBLE);
                }

            } else {
                // With no progress entry, the queued icon is hidden too.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.percentView.setVisibility(View.INVISIBLE);
                holder.queuedIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Each listener is set on every bind, whether or not its control is visible, and captures
        // the holder and position of this bind.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The queue must hold fewer than SongListAct.maxDownloads before the network is
                // checked. Both kinds of failure leave start visible.
                if (downloadManager.getDownloaders().size() < (SongListAct.maxDownloads)) {
                    if (connectivity.isNetworkAvailable()) {
                        // Start is hidden before onDownloadClicked runs; the rest of the row
                        // changes only on a later bind.
                        holder.startButton.setVisibility(View.INVISIBLE);
                        downloadActions.onDownloadClicked(position, videos.get(position).getUrl());
                    } else {
                        holder.startButton.setVisibility(View.VISIBLE);
                        connectivity.showToast(AppConstants.noInternetMessage);
                    }
                } else {
                    // Example: with maxDownloads at 3 and three active downloaders, the long toast
                    // reads "We can not add more than 3 files for downloading." and is centred on
                    // the screen.
                    Toast toast = Toast.makeText(context, "We can not add more than " + SongListAct.maxDownloads + " files for downloading.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    holder.startButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The queued icon also acts as the cancel control: it hides itself and sends the URL to
        // onCancelClicked.
        holder.queuedIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder.queuedIcon.setVisibility(View.INVISIBLE);
                downloadActions.onCancelClicked(position, videos.get(position).getUrl());
            }
        });
        // playButton is looked up with settings.listPlayBtnId and calls onPlayClicked with the link
        // captured at bind time.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadActions.onPlayClicked(position, url);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Share passes the title, not the URL.
                downloadActions.onShareClicked(position, videos.get(position).getTitle());
            }
        });

    }

    /**
     * viewType is ignored, and every row uses settings.rowLayoutId. It is inflated with the parent
     * only for layout parameters, because RecyclerView attaches the view itself.
     */
    public DownloadViewHolder createDownloadViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(settings.rowLayoutId, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * An inner class, so its constructor can read the adapter's settings for the view ids; the
     * lookups run once per holder, and each later bind reuses the views found here.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView percentView;
        ImageView startButton;
        ImageView queuedIcon;
        FrameLayout progressContainer;
        ImageView playButton;
        ImageView shareButton;
        ProgressBar progressBar;
        ImageView thumbnail;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            // Every id in settings must exist in the row layout: findViewById returns null for a
            // missing id, and updateRow would then throw when it touches that view.
            thumbnail = (ImageView) itemView.findViewById(settings.thumbnailId);
            titleView = (TextView) itemView.findViewById(settings.titleViewId);
            subtitleView = (TextView) itemView.findViewById(settings.subtitleViewId);
            percentView = (TextView) itemView.findViewById(settings.percentViewId);
            startButton = (ImageView) itemView.findViewById(settings.startButtonId);
            queuedIcon = (ImageView) itemView.findViewById(settings.queuedIconId);
            progressContainer = (FrameLayout) itemView.findViewById(settings.progressContainerId);
            playButton = (ImageView) itemView.findViewById(settings.listPlayBtnId);
            shareButton = (ImageView) itemView.findViewById(settings.shareButtonId);
            progressBar = (ProgressBar) itemView.findViewById(settings.progressBarId);

        }
    }
}
