/*
 * Binds Video items to grid cells and sets their controls from the DownloadManager status of each
 * item's download URL. That status is combined with the shared BaseAct.downloadProgress map to set
 * the ring and buttons. Thumbnails load through Picasso with a placeholder. A start tap checks the
 * SongListAct.maxDownloads cap and then the network before calling onDownloadClicked. A play tap
 * calls onPlayClicked, and a cell tap goes to OnViewSelectedListener. getItemViewType gives each
 * position its own view type, which limits holder reuse to the same position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Picasso;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

/**
 * Grid of Video items with a thumbnail, a title and a circular progress view. The layout and ids
 * come from the VideoListConfig.
 */
public class VideoGridAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, not copied, and a null list reports zero cells.
     */
    ArrayList<Video> videos;
    DownloadManager downloadManager;
    Context context;
    OnViewSelectedListener itemClickListener;
    RowActionListener downloadActions;
    private AppHelper connectivity;
    VideoListConfig settings;
    ImageLoader imageLoader;

    public VideoGridAdapter(Context context, VideoListConfig style, ArrayList<Video> videos, DownloadManager downloadManager, RowActionListener downloadActions, OnViewSelectedListener itemClickListener) {
        this.context = context;
        this.settings = style;
        this.videos = videos;
        this.downloadManager = downloadManager;
        this.downloadActions = downloadActions;
        this.itemClickListener = itemClickListener;
        connectivity = new AppHelper(context);
        imageLoader = new ImageLoader(context, false);

    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (videos != null) {
            size = videos.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGridViewHolder is the only place this adapter creates
        // holders.
        bindItem((GridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    public void bindItem(final GridViewHolder holder, final int position) {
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

    private void updateRow(final GridViewHolder holder, final int position) {
        // getUrl is the download key; getThumbnailUrl below is the thumbnail source.
        final String url = videos.get(position).getUrl();
        Status status = downloadManager.getStatus(url);
        holder.titleView.setText(videos.get(position).getTitle());

        // Any exception thrown while building the Picasso request is caught. The thumbnail then
        // gets the placeholder as its background instead.
        try {
            String thumbnailUrl = videos.get(position).getThumbnailUrl();
            // Picasso shows the placeholder both while loading and after a failed load. It resizes
            // the image to 100 by 100 pixels before setting it on the thumbnail.
            Picasso.with(this.context).load(thumbnailUrl).placeholder(settings.placeholderResId).error(settings.placeholderResId).resize(100, 100).into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            holder.thumbnail.setBackgroundResource(settings.placeholderResId);
        }

        // Here playButton shows only for completed items, and tapping it calls onPlayClicked with the
        // link.
        if (status == Status.COMPLETE) {
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
        }

        // When the download has not started, only start is shown.
        if (status == Status.INCOMPLETE) {
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.startButton.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
        }
        // A queued cell hides all three controls, so it offers neither start nor play.
        if (status == Status.IN_QUEUE) {
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
        }

        // Play is hidden for any in-progress value, but start is hidden only when the stored
        // progress is 0 to 99. A value of 55 shows the ring at 55 and hides start. A value of 100,
        // a negative value or no entry hides the ring and leaves start as the reused holder had
        // it.
        if (status == Status.IN_PROGRESS) {
            if (BaseAct.downloadProgress.containsKey(url)) {
                int progress = BaseAct.downloadProgress.get(url);
                if (progress >= 0 && progress < 100) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(progress);
                    holder.startButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.progressView.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.progressView.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(videos.get(position).getTitle());
            holder.playButton.setVisibility(View.INVISIBLE);
        }

        holder.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cap is checked before the network. With maxDownloads at 2 and two
                // downloaders active, the tap is refused with a long toast whatever the network
                // state, and start stays visible.
                if (downloadManager.getDownloaders().size() < (SongListAct.maxDownloads)) {
                    if (connectivity.isNetworkAvailable()) {
                        holder.startButton.setVisibility(View.INVISIBLE);
                        downloadActions.onDownloadClicked(position, videos.get(position).getUrl());
                    } else {
                        holder.startButton.setVisibility(View.VISIBLE);
                        connectivity.showToast(AppConstants.noInternetMessage);
                    }
                } else {
                    Toast toast = Toast.makeText(context, "We can not add more than " + SongListAct.maxDownloads + " files for downloading.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    holder.startButton.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the download URL captured at bind time.
                downloadActions.onPlayClicked(position, url);
            }
        });

    }

    public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every position's type inflates the same settings.rowLayoutId.
        View view = LayoutInflater.from(parent.getContext()).inflate(settings.rowLayoutId, parent, false);
        return new GridViewHolder(view);
    }

    /**
     * Views are found once per holder from the VideoListConfig ids. The view at progressBarId must
     * be a DonutProgress and the one at thumbnailId an ImageView, or the casts throw
     * ClassCastException.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        
        DonutProgress progressView;
        
        TextView titleView;
        
        ImageView startButton;
        
        ImageView playButton;
        
        ImageView thumbnail;

        public GridViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(settings.thumbnailId);
            titleView = (TextView) itemView.findViewById(settings.titleViewId);
            startButton = (ImageView) itemView.findViewById(settings.startButtonId);
            playButton = (ImageView) itemView.findViewById(settings.listPlayBtnId);
            progressView = (DonutProgress) itemView.findViewById(settings.progressBarId);
        }
    }

    /**
     * Returning the position gives each position its own view type. RecyclerView then reuses a
     * holder only for the position it was created for, and inflates a new cell whenever none of
     * that type is cached.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
