/*
 * Builds one cell per wallpaper when the adapter is constructed, starts loading each cover image,
 * and returns the prebuilt cell for a position from getView. Clicks on a cell's start button go to
 * the listener set by setDownloadListener. Callers reach each cell's progress wheel and start
 * button through getProgressWheels and getStartButtons, using the same index as the item.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.circularprogressbar.ProgressWheel;

import java.util.ArrayList;

/**
 * Wallpaper grid cells. Every cell is made up front, so its progress wheel and download button are
 * in the lists at the item's index as soon as the adapter exists; cells are not recycled.
 */
public class DownloadAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<Wallpaper> items;
    WallpaperScreenData screenData;
    DownloadManager downloadManager;
    RowActionListener listener;
    ImageLoader imageLoader;
    ArrayList<View> cells = new ArrayList<View>();
    ArrayList<ProgressWheel> progressWheels = new ArrayList<ProgressWheel>();
    ArrayList<ImageView> startButtons = new ArrayList<ImageView>();

    public DownloadAdapter(Activity activity, ArrayList<Wallpaper> items, WallpaperScreenData screenData, DownloadManager downloadManager) {
        this.activity = activity;
        // The list is kept by reference, but cells are built only in this constructor. getCount
        // reads items while getView reads cells, so items must not grow after construction.
        this.items = items;
        this.screenData = screenData;
        this.downloadManager = downloadManager;
        imageLoader = new ImageLoader(activity, false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < items.size(); i++) {
            // The loop index is copied to a final local so each anonymous click listener keeps its
            // own item position.
            final int position = i;
            View cell = inflater.inflate(screenData.cellLayoutId, null);
            imageLoader.displayImage(items.get(i).getUrl(), (ImageView) cell.findViewById(screenData.coverImageId));
            ImageView startButton = (ImageView) cell.findViewById(screenData.startButtonId);
            // The button tells the screen which wallpaper to download; the screen decides whether it may.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at click time with no null check, so setDownloadListener
                    // must be called before any start button can be tapped.
                    listener.onDownloadClicked(position, items.get(position).getUrl());
                }
            });
            // All three lists get one entry per item in item order, so index i in each of them
            // refers to items.get(i).
            cells.add(cell);
            startButtons.add(startButton);
            progressWheels.add((ProgressWheel) cell.findViewById(screenData.progressViewId));
        }
    }

    public void setDownloadListener(RowActionListener listener) {
        this.listener = listener;
    }

    public ArrayList<ProgressWheel> getProgressWheels() {
        return progressWheels;
    }

    public ArrayList<ImageView> getStartButtons() {
        return startButtons;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each item's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. Each position always gets the same prebuilt view, so a wheel or
        // button changed through the getters stays changed when the cell scrolls back.
        return cells.get(position);
    }
}
