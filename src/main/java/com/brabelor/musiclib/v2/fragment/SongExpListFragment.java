/*
 * Shows a song list taken from the fragment arguments in a vertical RecyclerView driven by
 * ExpandableSongAdapter, and turns the adapter's row actions into playback, download, cancel,
 * ringtone and caller tune requests on the hosting BaseAct. Layout and view ids come from a
 * DisplaySettings that setConfig must store in the static pendingConfig before onCreate runs;
 * without one, onCreateView broadcasts a restart and finishes the activity. Playback state lives
 * in static BaseAct fields, which playSong writes before clicking the activity's play button.
 * Download progress and status callbacks update the shared BaseAct.downloadProgress map and
 * refresh only the visible row whose link matches the URL.
 */
package com.brabelor.musiclib.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.DisplaySettings;
import unnamed.DownloadListener;
import unnamed.SongHighlightListener;
import unnamed.Logger;
import unnamed.MediaItem;
import unnamed.RowActionListener;
import unnamed.ExpandableSongAdapter;

/**
 * Song list screen. It shows the songs passed in its arguments, turns row buttons (onDownloadClicked, onPlayClicked,
 * onRingtoneClicked, onCancelClicked, onCallerTuneClicked) into download, play, ringtone, cancel and caller tune actions, and redraws
 * rows as download progress and status events arrive.
 */
public class SongExpListFragment extends Fragment implements SongHighlightListener, RowActionListener, DownloadListener {

    public static final String TAG = "SongExpListFragment";
    /**
     * Static, so it outlives any one instance and is shared by all of them; setConfig writes it
     * and onCreate copies it into config.
     */
    private static DisplaySettings pendingConfig;
    public static int selectedPosition = -1;
    public static int previousPosition = -1;
    /**
     * These three are created in setupRecyclerView and stay null when onCreateView takes the
     * restart path, which is why onResume checks adapter for null.
     */
    ExpandableSongAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    DisplaySettings config;

    /**
     * Replaced by the argument list in onCreateView. The same list object goes to the adapter and
     * to BaseAct.playlist, so adapter positions index it directly.
     */
    private ArrayList<AudioCls> songs = new ArrayList<AudioCls>();

    public static void setConfig(DisplaySettings config) {
        SongExpListFragment.pendingConfig = config;
    }

    /**
     * Set in onAttach; every action and callback reaches the player UI, the download manager and
     * the notification through it.
     */
    BaseAct activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseAct. Both listeners are
        // registered here, before any view exists.
        this.activity = (BaseAct) activity;
        this.activity.setDownloadListener(this);
        this.activity.setFragmentListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the pending config; when none is pending, config keeps what it already held, which
        // for a new instance is null.
        if (pendingConfig != null) {
            config = pendingConfig;
        }
        if (config == null) {
            config = pendingConfig;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (config != null) {
            View view = inflater.inflate(config.layoutId, container, false);
            // Without arguments, or when the key is absent, the list stays empty.
            if (getArguments() != null && getArguments().containsKey("com.brabelor.musiclib.SONG_LIST")) {
                songs = getArguments().getParcelableArrayList("com.brabelor.musiclib.SONG_LIST");
            }

            setupRecyclerView(view);
            return view;
        } else {
            // With no config the layout cannot be inflated, so a restart is requested through a
            // broadcast whose action is the package name plus ".RESTART_APP", the notification is
            // removed, result code 5 is set and the activity finishes.
            Intent restartBroadcast = new Intent(getActivity().getApplicationContext()
                    .getPackageName() + ".RESTART_APP");
            activity.sendBroadcast(restartBroadcast);
            activity.cancelNotification();
            activity.setResult(5);
            activity.finish();
        }
        // Reached only on the restart path; the base Fragment's view is returned in place of an
        // inflated layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(config.recyclerViewId);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not alter its own size, so the per-row
        // notifications below do not trigger a relayout of the whole list.
        recyclerView.setHasFixedSize(true);
        // The adapter shares the songs list and the activity's download manager, so rows can read
        // download state, and gets this fragment as the receiver of row actions.
        adapter = new ExpandableSongAdapter(activity, config, songs, activity.downloadManager, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDownloadClicked(final int position, String id) {
        // Registers this fragment again through setDownloadListener before the download starts.
        this.activity.setDownloadListener(this);
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Exp Screen", "Item Download Button Clicked", "Item Download Button Clicked" + " - " + title, null);
        activity.startDownload(position, id);
        // The row is redrawn 1000 ms later, after startDownload has had time to change the state
        // the adapter displays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        }, 1000);
    }

    @Override
    public void onPlayClicked(final int position, String id) {
        playSong(position, 0);
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Exp Screen", "Songs List Play Clicked",
                "Songs List Play Clicked" + " - " + title, null);
    }

    private void playSong(int position, int launchMode) {
        // Writes the static playback state: the playlist becomes this list, and index, title and
        // URL come from position, which must be a valid index into songs or get throws.
        BaseAct.notificationExtraKey = "SongExpListFragment";
        BaseAct.playingArtistId = BaseAct.listArtistId;
        BaseAct.playlist = songs;
        FavouriteListActivity.favouritesMode = 0;
        BaseAct.playSongNumber = position;
        BaseAct.songIndex = position;
        BaseAct.songTitle = songs.get(BaseAct.songIndex).getStrTitle();
        activity.songTitleView.setText(BaseAct.songTitle);
        BaseAct.songUrl = songs.get(BaseAct.songIndex).getStrSLink();
        // An existing player is stopped if it is playing, marked not playing and not prepared, and
        // reset, and both seek bar progress values return to 0, so the next play starts the new
        // song from the beginning.
        if (BaseAct.mediaPlayer != null) {
            if (BaseAct.mediaPlayer.isPlaying()) {
                BaseAct.mediaPlayer.stop();
            }
            BaseAct.songPlaying = false;
            activity.songPrepared = false;
            BaseAct.mediaPlayer.reset();
            activity.seekBar.setProgress(0);
            activity.seekBar.setSecondaryProgress(0);
        }
        activity.cancelNotification();
        // Starting playback is left to the activity's play button handler, which runs after the
        // static fields above are set.
        activity.playPauseButton.performClick();
    }

    @Override
    public void onRingtoneClicked(int position, String id) {
        String filepath = activity.downloadManager.getFilePath(id);
        String title = songs.get(position).getStrTitle();
        String artist = songs.get(position).getStrArtist();
        activity.setRingtone(filepath, title, artist);
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Screen", "Songs List Ringtone Clicked",
                "Songs List Ringtone Clicked", null);
    }

    @Override
    public void onCancelClicked(final int position, String id) {
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Screen", "Songs List Cancel Clicked",
                "Songs List Cancel Clicked" + " - " + title, null);
        // Status is read before cancelDownload so the checks below see the state the download had
        // when the user cancelled.
        DownloadManager.Status status = activity.downloadManager.getStatus(id);
        activity.downloadManager.cancelDownload(id);
        // remove returns the last recorded percent, or null if none was stored. The toast needs
        // both a percent and an active status, so a queued download that never reported progress
        // is cancelled silently.
        Integer iDownloadPercent = BaseAct.downloadProgress.remove(id);

        if (status == DownloadManager.Status.IN_PROGRESS
                || status == DownloadManager.Status.IN_QUEUE
                || status == DownloadManager.Status.INCOMPLETE) {
            if (iDownloadPercent != null) {
                Toast toast = Toast.makeText(activity, "Song download cancelled", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // If the cancelled song is the one loaded in the player, the player's download button
            // is shown again.
            if (id.equalsIgnoreCase(BaseAct.songUrl)) {
                activity.downloadButton.setVisibility(View.VISIBLE);
            }
        }
        // Redrawn at once and again after 1000 ms, so the row also reflects any state that
        // cancelDownload settles later.
        adapter.notifyItemChanged(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        }, 1000);
    }

    @Override
    public void onCallerTuneClicked(int position, String id) {
        ArrayList<MediaItem> callerTuneList = songs.get(position)
                .getAlCallerTuneCls();
        // A null list and an empty list end in the same not-available toast; only a non-empty list
        // opens the dialog, which receives the song title and the list as arguments.
        if (callerTuneList != null) {
            if (callerTuneList.size() > 0) {
                FragmentManager manager = activity.getSupportFragmentManager();
                CallertuneDialogFragment fragment = new CallertuneDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("song_title", songs.get(position).getStrTitle());
                bundle.putParcelableArrayList("com.brabelor.musiclib.CALLER_TUNE", callerTuneList);
                fragment.setArguments(bundle);
                fragment.show(manager, "CallertuneDialogFragment");
            } else {
                Toast toast = Toast.makeText(activity,
                        AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(activity,
                    AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The analytics event is sent whichever branch ran.
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Exp Screen", "Songs List Callertune Clicked",
                "Songs List Callertune Clicked" + " - " + title, null);
    }

    /**
     * Row that clearHighlight redraws. onSongChanged updates it only while this list belongs to
     * the playing artist and favourites mode is not 1.
     */
    private int currentPosition = 0;

    @Override
    public void onSongChanged(final int position) {
        if (BaseAct.listArtistId == BaseAct.playingArtistId
                && FavouriteListActivity.favouritesMode != 1) {
            currentPosition = position;
        }
        // Every row is rebound, so the highlight can change even when currentPosition was left as
        // it was.
        adapter.notifyDataSetChanged();
        // Posting defers the scroll until after the layout pass that notifyDataSetChanged
        // schedules, so it scrolls over the rebound rows.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
            }
        });
    }

    @Override
    public void clearHighlight() {
        // findViewByPosition gives the attached row of that adapter position. If that row is not
        // laid out, every row is refreshed instead.
        View view = layoutManager.findViewByPosition(currentPosition);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            adapter.bindViewHolder((ExpandableSongAdapter.SongViewHolder) holder, currentPosition);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Favourite and share clicks are ignored on this screen.
     */
    @Override
    public void onFavouriteClicked(int what, String id) {
    }

    @Override
    public void onShareClicked(int what, String id) {
    }

    /**
     * Records progress in the shared BaseAct.downloadProgress keyed by URL, then rebinds only the
     * visible row whose link matches.
     */
    @Override
    public void onProgress(String strUrl, final int iProgress) {
        Logger.log(TAG, "onItemDownloadProgressChanged url=" + strUrl + "; iProgress=" + iProgress);
        // The lock is the URL string object passed in, so only calls handed that same object
        // exclude each other.
        synchronized (strUrl) {
            BaseAct.downloadProgress.put(strUrl, Integer.valueOf(iProgress));
            // findFirstVisibleItemPosition gives NO_POSITION (-1) when nothing is laid out, and
            // the loop skips that index. The child index is the adapter position minus the first
            // visible position: with rows 3 to 8 on screen, a match at 5 is child 2.
            int first = layoutManager.findFirstVisibleItemPosition();
            // rebind only the visible row that shows this url
            for (int i = first; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                if (i != RecyclerView.NO_POSITION && strUrl.equalsIgnoreCase(songs.get(i).getStrSLink())) {
                    View viewChild = recyclerView.getChildAt(i - layoutManager.findFirstVisibleItemPosition());
                    if (viewChild != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(viewChild);
                        adapter.bindViewHolder((ExpandableSongAdapter.SongViewHolder) viewHolder, i);
                    } else {
                        // A matching position with no child at that index is refreshed by a posted
                        // notifyItemChanged instead of a direct rebind.
                        final int j = i;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(j);
                            }
                        });
                    }
                    // Only the first visible row with this URL is updated.
                    break;
                }
            }
        }
    }

    @Override
    public void onDownloadStatus(final Downloader.DownloadStatus eDownloadStatus, String strUrl, String strFilepath) {
        Logger.log(TAG, "onDownloadStatusChanged status=" + eDownloadStatus + "; Url=" + strUrl + "; filePath=" + strFilepath);
        // COMPLETE drops the progress entry and DOWNLOADING keeps it; both hide the player's
        // download button when the URL is the current song's. Any other status shows that button
        // for the current song.
        if (eDownloadStatus == Downloader.DownloadStatus.COMPLETE) {
            BaseAct.downloadProgress.remove(strUrl);
            if (strUrl.equalsIgnoreCase(BaseAct.songUrl)) {
                activity.downloadButton.setVisibility(View.INVISIBLE);
            }
        } else if (eDownloadStatus == Downloader.DownloadStatus.DOWNLOADING) {
            if (strUrl.equalsIgnoreCase(BaseAct.songUrl)) {
                activity.downloadButton.setVisibility(View.INVISIBLE);
            }
        } else if (strUrl.equalsIgnoreCase(BaseAct.songUrl)) {
            activity.downloadButton.setVisibility(View.VISIBLE);
        }
        // Here the matching row is refreshed through notifyItemChanged rather than rebound
        // directly. If the loop throws, for example on a songs index outside the list, a full
        // redraw is posted instead.
        try {
            synchronized (strUrl) {
                int first = layoutManager.findFirstVisibleItemPosition();

                for (int i = first; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                    if (i != RecyclerView.NO_POSITION && strUrl.equalsIgnoreCase(songs.get(i).getStrSLink())) {
                        Logger.log(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + i + "; Url=" + strUrl + ";");
                        adapter.notifyItemChanged(i);
                        Logger.log(TAG, "onDownloadStatusChanged notifyItemChanged finish i=" + i + "; Url=" + strUrl + ";");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "onDownloadStatusChanged Exception e=" + e.getMessage());
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null after the restart path. Otherwise every row is rebound, so download and
        // highlight changes made while the screen was paused become visible.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
