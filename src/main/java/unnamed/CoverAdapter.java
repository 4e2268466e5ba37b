/*
 * Binds Wallpaper items to RecyclerView cells that each hold a cover image, a start button and a
 * DonutProgress ring. Each bind loads the cover through PicassoHelper, then sets the button and
 * ring from the DownloadManager status and the shared BaseAct.downloadProgress map. A tap on a
 * cell goes to OnViewSelectedListener. A tap on start goes to RowActionListener.onDownloadClicked
 * once AppHelper reports a network. The cell layout and all view ids are read from
 * WallpaperGridConfig when holders are created.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

/**
 * Cover cells for Wallpaper items. The same URL serves as both the image source and the download
 * key.
 */
public class CoverAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, not copied, so later binds see changes the caller
     * makes to it.
     */
    ArrayList<Wallpaper> items;
    DownloadManager downloadManager;
    Context context;
    OnViewSelectedListener itemClickListener;
    RowActionListener downloadActions;
    AppHelper connectivity;
    WallpaperGridConfig settings;

    public CoverAdapter(Context context, ArrayList<Wallpaper> items, WallpaperGridConfig style, DownloadManager downloadManager, RowActionListener downloadActions, OnViewSelectedListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.settings = style;
        this.downloadManager = downloadManager;
        this.downloadActions = downloadActions;
        this.itemClickListener = itemClickListener;
        connectivity = new AppHelper(context);
    }

    /**
     * Scales by 3.6 using integer division, which truncates. For example, size 10 gives 36, and
     * size 3 gives 108 / 10 = 10.
     */
    public int scaleSize(int size) {
        return 36 * size / 10;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero cells instead of throwing.
        int size = 0;
        if (items != null) {
            size = items.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCoverViewHolder is the only place this adapter creates
        // holders.
        bindItem((CoverViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoverViewHolder(parent, viewType);
    }

    public void bindItem(final CoverViewHolder holder, final int position) {
        // The listener keeps the position from bind time, so a tap reports that index even if the
        // list has changed without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onViewSelected(v, position);
            }
        });
        String url = items.get(position).getUrl();
        // A null or empty URL skips the load, so the cover keeps whatever image the reused holder
        // last showed.
        if (url != null && !url.equals("")) {
            new PicassoHelper(context, holder.coverImage, url).loadWithWidthMargin(0);
        }
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When online, the button hides before the download request, and an invisible view
                // takes no further taps. When offline, the button is forced visible and a toast
                // shows.
                if (connectivity.isNetworkAvailable()) {
                    holder.startButton.setVisibility(View.INVISIBLE);
                    downloadActions.onDownloadClicked(position, items.get(position).getUrl());
                } else {
                    holder.startButton.setVisibility(View.VISIBLE);
                    connectivity.showToast(AppConstants.noInternetMessage);
                }
            }
        });
        // Only the four statuses below change the views. Any other value leaves the button and
        // ring as the reused holder had them.
        Status status = downloadManager.getStatus(url);
        if (status == Status.COMPLETE) {
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.progressView.setVisibility(View.INVISIBLE);
        }

        if (status == Status.INCOMPLETE) {
            holder.startButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.INVISIBLE);
        }

        if (status == Status.IN_QUEUE) {
            holder.startButton.setVisibility(View.INVISIBLE);
            holder.progressView.setVisibility(View.INVISIBLE);
        }

        // The ring shows only for a stored progress from 0 to 99. A value of 42 shows at 42, while
        // 100, a negative value or no entry hides the ring. The start button stays hidden in every
        // case.
        if (status == Status.IN_PROGRESS) {
            holder.startButton.setVisibility(View.INVISIBLE);
            if (BaseAct.downloadProgress.containsKey(url)) {
                int progress = BaseAct.downloadProgress.get(url);
                if (progress >= 0 && progress < 100) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(progress);
                } else {
                    holder.progressView.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.progressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public CoverViewHolder createCoverViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every cell inflates settings.cellLayoutId without attaching it
        // to parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(settings.cellLayoutId, parent, false);
        return new CoverViewHolder(view);
    }

    /**
     * Views are looked up once per holder by ids from settings. The view at progressViewId must be
     * a DonutProgress, or the cast throws ClassCastException.
     */
    public class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;

        DonutProgress progressView;

        ImageView startButton;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(settings.coverImageId);
            startButton = (ImageView) itemView.findViewById(settings.startButtonId);
            progressView = (DonutProgress) itemView.findViewById(settings.progressViewId);
        }
    }
}
