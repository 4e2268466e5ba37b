/*
 * Shows a song list taken from the fragment arguments in a vertical RecyclerView driven by
 * SongListFragmentAdapter, and handles the adapter's row taps and its play, download, cancel,
 * ringtone, caller tune and share buttons through the hosting BaseAct. setConfig must store a
 * ViewStyle in the static pendingConfig before onCreate; without one, onCreateView broadcasts a
 * restart and finishes the activity. Selecting a row writes the static BaseAct playback fields and
 * starts the player only when the network is up or the song is already downloaded. The static
 * selectedPosition marks the highlighted row: onSongChanged moves it and clearHighlight redraws
 * it. Download callbacks keep BaseAct.downloadProgress current and refresh the matching visible
 * row.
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
import unnamed.AppHelper;
import unnamed.DownloadListener;
import unnamed.SongHighlightListener;
import unnamed.FavouriteChangeListener;
import unnamed.Logger;
import unnamed.MediaItem;
import unnamed.RowActionListener;
import unnamed.OnViewSelectedListener;
import unnamed.SongListFragmentAdapter;
import unnamed.ViewStyle;

public class SongListFragment extends Fragment implements SongHighlightListener, RowActionListener, OnViewSelectedListener, DownloadListener, FavouriteChangeListener {

    public static final String TAG = "SongListFragment";
    /**
     * Static, so it is shared by every instance; setConfig writes it and onCreate copies it into
     * config.
     */
    static ViewStyle pendingConfig;
    /**
     * Static highlighted row, starting at 0 and shared by every instance. onSongChanged updates
     * it, while clearHighlight and the deferred scroll read it.
     */
    public static int selectedPosition = 0;
    private ViewStyle config;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SongListFragmentAdapter adapter;
    /**
     * Built in onCreate from the activity set in onAttach, which therefore must run first. It
     * provides the network check and the no-connection toast.
     */
    private AppHelper helper;

    private ArrayList<AudioCls> songs = new ArrayList<AudioCls>();

    public static void setConfig(ViewStyle config) {
        SongListFragment.pendingConfig = config;
    }

    BaseAct activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseAct. Both listeners are
        // registered as soon as the fragment is attached.
        this.activity = (BaseAct) activity;
        this.activity.setDownloadListener(this);
        this.activity.setFragmentListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new AppHelper(activity);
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
            // Without arguments, or when the key is absent, the empty list is kept.
            if (getArguments() != null && getArguments().containsKey("com.brabelor.musiclib.SONG_LIST")) {
                songs = getArguments().getParcelableArrayList("com.brabelor.musiclib.SONG_LIST");
            }
            Logger.log(TAG, "getArguments alAudio = " + songs.size());
            setupRecyclerView(view);
            return view;
        } else {
            // With no config the layout cannot be inflated, so a restart broadcast is sent, the
            // notification is removed, result code 5 is set and the activity finishes; the base
            // Fragment's view is then returned.
            Intent restartBroadcast = new Intent(getActivity().getApplicationContext()
                    .getPackageName() + ".RESTART_APP");
            activity.sendBroadcast(restartBroadcast);
            activity.cancelNotification();
            activity.setResult(5);
            activity.finish();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setupRecyclerView(View view) {
        // The RecyclerView is looked up by the id held in config.recyclerViewId.
        recyclerView = (RecyclerView) view.findViewById(config.recyclerViewId);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // This fragment is passed in both listener slots of the constructor and registered again
        // through setListener, so every row event from the adapter arrives here.
        adapter = new SongListFragmentAdapter(activity, config, songs, activity.downloadManager, this, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDownloadClicked(final int position, String id) {
        // Registers this fragment again through setDownloadListener before the download starts.
        this.activity.setDownloadListener(this);
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity)
                .sendEvent("Songs Screen", "Item Download Button Clicked",
                        "Item Download Button Clicked" + " - " + title, null);
        activity.startDownload(position, id);
        // Redrawn at once and again after 1000 ms, once startDownload has had time to change the
        // state the adapter displays.
        adapter.notifyItemChanged(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        }, 1000);
    }

    @Override
    public void onPlayClicked(final int position, String id) {
        // Play takes the same path as tapping the row. onViewSelected never reads its view
        // argument, so null is passed.
        onViewSelected(null, position);
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity)
                .sendEvent("Songs Screen", "Songs List Play Clicked",
                        "Songs List Play Clicked" + " - " + title, null);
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
        // remove returns the last recorded percent, or null if none was stored. Because the toast
        // needs both a percent and an active status, a download that never reported progress is
        // cancelled without one.
        Integer iDownloadPercent = BaseAct.downloadProgress.remove(id);
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Screen", "Songs List Cancel Clicked",
                "Songs List Cancel Clicked" + " - " + title, null);
        // Status is read before cancelDownload so the check sees the state from before the cancel.
        DownloadManager.Status eDownloadStatus = activity.downloadManager.getStatus(id);
        activity.downloadManager.cancelDownload(id);

        if (eDownloadStatus == DownloadManager.Status.IN_PROGRESS || eDownloadStatus == DownloadManager.Status.IN_QUEUE || eDownloadStatus == DownloadManager.Status.INCOMPLETE) {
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
        ArrayList<MediaItem> callerTuneList = songs.get(position).getAlCallerTuneCls();
        // A null list and an empty list end in the same not-available toast; only a non-empty list
        // opens the dialog with the title and the list.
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
                Toast toast = Toast.makeText(activity, AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(activity, AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The analytics event is sent whichever branch ran.
        String title = songs.get(position).getStrTitle();
        AnalyticsTracker.getInstance(activity).sendEvent("Songs Screen", "Songs List Callertune Clicked",
                "Songs List Callertune Clicked" + " - " + title, null);
    }

    @Override
    public void onViewSelected(View v, int position) {
        // Re-registers this fragment as the activity's listener, then redraws the row at the
        // current selectedPosition before the playing song changes.
        activity.setFragmentListener(this);
        clearHighlight();
        BaseAct.notificationExtraKey = "SongListFragment";
        // Writes the static playback state from this list. position must be a valid index into
        // songs, or get throws.
        BaseAct.playingArtistId = BaseAct.listArtistId;
        BaseAct.playlist = songs;
        FavouriteListActivity.favouritesMode = 0;
        BaseAct.playSongNumber = position;
        BaseAct.songIndex = position;
        BaseAct.songTitle = songs.get(BaseAct.songIndex).getStrTitle();
        activity.songTitleView.setText(BaseAct.songTitle);
        BaseAct.songUrl = songs.get(BaseAct.songIndex).getStrSLink();
        // An existing player is stopped if it is playing, marked not playing and not prepared, and
        // reset, and the seek bar returns to 0, so the new song starts from the beginning.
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
        // without a connection only an already downloaded song can be played
        if (helper.isNetworkAvailable()) {
            activity.playPauseButton.performClick();
        } else if (activity.downloadManager.getStatus(BaseAct.songUrl) == DownloadManager.Status.COMPLETE) {
            activity.playPauseButton.performClick();
        } else {
            helper.showToast(AppConstants.noInternetMessage);
        }
    }

    @Override
    public void onFavouriteClicked(int what, String id) {
    }

    @Override
    public void onShareClicked(int what, String id) {
        // Sharing is delegated to the activity with the row's id.
        activity.shareSongText(id);
    }

    @Override
    public void onProgress(String strUrl, final int iProgress) {
        Logger.log(TAG, "onItemDownloadProgressChanged url=" + strUrl + "; iProgress=" + iProgress);
        // The lock is the URL string object passed in. Any exception in the loop is printed and
        // swallowed, and unlike onDownloadStatus no full redraw follows.
        synchronized (strUrl) {
            try {
                BaseAct.downloadProgress.put(strUrl, Integer.valueOf(iProgress));
                // The child index is the adapter position minus the first visible position: with
                // rows 4 to 9 on screen, a match at 6 is child 2. A first position of NO_POSITION
                // (-1) is skipped by the check below.
                int first = layoutManager.findFirstVisibleItemPosition();
                // rebind only the visible row that shows this url
                for (int i = first; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                    if (i != RecyclerView.NO_POSITION && strUrl.equalsIgnoreCase(songs.get(i).getStrSLink())) {
                        View viewChild = recyclerView.getChildAt(i - layoutManager.findFirstVisibleItemPosition());
                        if (viewChild != null) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(viewChild);
                            adapter.bindViewHolder((SongListFragmentAdapter.SongViewHolder) viewHolder, i);
                            break;
                        } else {
                            // A matching position with no child at that index is refreshed by a
                            // posted notifyItemChanged; either branch stops at the first match.
                            final int j = i;
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(j);
                                }
                            });
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadStatus(final Downloader.DownloadStatus eDownloadStatus, String strUrl, String strFilepath) {
        Logger.log(TAG, "onDownloadStatusChanged status=" + eDownloadStatus + "; Url=" + strUrl
                + "; filePath=" + strFilepath);
        // COMPLETE drops the progress entry and DOWNLOADING keeps it; both hide the player's
        // download button for the current song. Any other status shows it.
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
        // The first visible row with this URL is refreshed through notifyItemChanged. If the loop
        // throws, a full redraw is posted instead.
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
    public void onSongChanged(final int position) {
        // The highlight moves only while this list belongs to the playing artist and favourites
        // mode is not 1; otherwise the call does nothing.
        if (BaseAct.listArtistId == BaseAct.playingArtistId && FavouriteListActivity.favouritesMode != 1) {
            // When the index changes, the old row and then the new row are rebound directly if
            // attached, while selectedPosition still holds the old value. For example, going from
            // 2 to 3 rebinds row 2, then row 3.
            if (position != selectedPosition) {
                View view = layoutManager.findViewByPosition(selectedPosition);
                if (view != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    adapter.bindViewHolder((SongListFragmentAdapter.SongViewHolder) holder, selectedPosition);
                }
                View view2 = layoutManager.findViewByPosition(position);
                if (view2 != null) {
                    RecyclerView.ViewHolder holder2 = recyclerView.getChildViewHolder(view2);
                    adapter.bindViewHolder((SongListFragmentAdapter.SongViewHolder) holder2, position);
                }
            }
            // notifyDataSetChanged then rebinds every row with the new selectedPosition.
            selectedPosition = position;
            adapter.notifyDataSetChanged();
            // The scroll is posted to run after the pending layout, and only when
            // activity.isItemVisible reports the row as not visible.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isItemVisible(layoutManager, selectedPosition)) {
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedPosition);
                    }
                }
            });
        }
    }

    @Override
    public void clearHighlight() {
        // findViewByPosition gives the attached row of that adapter position. When that row is not
        // laid out, only that adapter position is refreshed.
        View view = layoutManager.findViewByPosition(selectedPosition);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            adapter.bindViewHolder((SongListFragmentAdapter.SongViewHolder) holder, selectedPosition);
        } else {
            adapter.notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onFavouritesChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null after the restart path. Otherwise every row is rebound so changes made
        // while the screen was paused become visible.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
