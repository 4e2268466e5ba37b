/*
 * Loads favourite songs from FavouritesDbHelper, shows them in a RecyclerView through
 * FavouriteListAdapter, and handles the row events that the adapter and the host BaseAct report
 * through the listener interfaces. Playback state lives in static fields of BaseAct (playlist,
 * songIndex, songTitle, songUrl, mediaPlayer) and in FavouriteListActivity.favouritesMode. Playing
 * a row writes those fields and sets the mode to 1, and while the mode is 1 the fragment reads
 * them to move the playing highlight. Download events update BaseAct.downloadProgress and rebind
 * the visible row whose link matches. Layout ids come from a static ListConfig that setResources
 * must fill before creation.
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

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.Logger;
import unnamed.DownloadListener;
import unnamed.SongHighlightListener;
import unnamed.FavouriteChangeListener;
import unnamed.FavouritesDbHelper;
import unnamed.ListConfig;
import unnamed.MediaItem;
import unnamed.RowActionListener;
import unnamed.OnViewSelectedListener;
import unnamed.FavouriteListAdapter;

/**
 * Shows favourite songs from FavouritesDbHelper in a RecyclerView. Row actions (play, download,
 * cancel, ringtone, caller tune) arrive through the callback methods below. Download progress and
 * status arrive from the host BaseAct.
 */
public class FavouriteListFragment extends Fragment implements SongHighlightListener, RowActionListener, FavouriteChangeListener, DownloadListener, OnViewSelectedListener {
  public static final String TAG = "FavouriteListFragment";
  ListConfig resources;
  public FavouritesDbHelper favouriteStore;
  private AppHelper messageHelper;
  BaseAct activity;
  /**
   * Rows shown by the adapter. Reloads replace this list object instead of editing it, so a new
   * adapter is built each time.
   */
  private ArrayList<AudioCls> songs = new ArrayList<AudioCls>();
  private RecyclerView recyclerView;
  LinearLayoutManager layoutManager;
  FavouriteListAdapter adapter;
  /**
   * Static index of the row last marked as playing; onSongChanged rebinds the old and new rows
   * from it. It is shared by all instances and starts at 0.
   */
  public static int playingPosition;
  public static ListConfig sharedResources;

  public static void setResources(ListConfig sharedResources) {
    FavouriteListFragment.sharedResources = sharedResources;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (BaseAct) activity;
    // The activity sends download events to this fragment. onDownloadClicked() registers it again before
    // every download.
    this.activity.setDownloadListener(this);
    this.activity.setFragmentListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    messageHelper = new AppHelper(activity);
    // Both helpers take the activity set in onAttach as their context.
    favouriteStore = new FavouritesDbHelper(activity);
    if (FavouriteListFragment.sharedResources != null) {
      resources = FavouriteListFragment.sharedResources;
    }
    if (resources == null) {
      resources =FavouriteListFragment.sharedResources;
    }
    // While favouritesMode is 1, the player's playlist points at the freshly loaded list, so
    // player indices match row positions.
    songs = favouriteStore.getFavourites();
    if (FavouriteListActivity.favouritesMode == 1) {
      BaseAct.playlist = songs;
    }
    if (songs.size() < 1) {
      messageHelper.showToast(AppConstants.emptyFavouritesMessage);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (resources != null) {
      View view = inflater.inflate(resources.fragmentLayout, container, false);
      setupRecycler(view);
      return view;
    }
    // Layout resources are gone; ask the app to restart and close this screen.
    Intent i = new Intent(getActivity().getApplicationContext().getPackageName() + ".RESTART_APP");
    activity.sendBroadcast(i);
    activity.cancelNotification();
    activity.setResult(5);
    activity.finish();
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * A fixed size lets the RecyclerView skip relayout when items change. The adapter receives this
   * fragment as both its row-action and its selection listener, plus the shared download manager
   * it uses to read download states.
   */
  private void setupRecycler(View view) {
    recyclerView = (RecyclerView) view.findViewById(resources.recyclerViewId);
    layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    adapter = new FavouriteListAdapter(activity, resources, songs, activity.downloadManager, this, this);
    adapter.setFavouriteListener(this);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Reloads from the database and installs a new adapter instead of notifying the old one, because
   * songs becomes a new list object that the old adapter does not hold.
   */
  @Override
  public void onFavouritesChanged() {
    if (songs != null) {
      songs.clear();
    }
    if (favouriteStore != null) {
      songs = favouriteStore.getFavourites();
      adapter = new FavouriteListAdapter(activity, resources, songs, activity.downloadManager, this, this);
      adapter.setFavouriteListener(this);
      if (recyclerView != null) {
        recyclerView.setAdapter(adapter);
      }
      if (songs.size() == 0) {
        messageHelper.showToast(AppConstants.emptyFavouritesMessage);
      }
    }
    if (FavouriteListActivity.favouritesMode == 1) {
      BaseAct.playlist = songs;
      // Keeps songIndex on the playing song after the list changes, matching titles
      // case-insensitively. The first match wins; with no match, songIndex keeps its old value.
      for (int index = 0; index < BaseAct.playlist.size(); index++) {
        if (BaseAct.playlist.get(index).getStrTitle().equalsIgnoreCase(BaseAct.songTitle)) {
          BaseAct.songIndex = index;
          break;
        }
      }
      // Rebinds the old and new playing rows; if songIndex already equals playingPosition, only
      // the full notify runs.
      onSongChanged(BaseAct.songIndex);
      return;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // adapter is null when onCreateView took the restart path and no list was built.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Acts only while favouritesMode is 1. Example: moving from 2 to 5 rebinds rows 2 and 5 if they
   * are on screen, since findViewByPosition returns null for rows off screen. Then playingPosition
   * becomes 5 and the whole list is notified.
   */
  @Override
  public void onSongChanged(int position) {
    if (FavouriteListActivity.favouritesMode == 1) {
      if (position != playingPosition) {
        View view = layoutManager.findViewByPosition(playingPosition);
        if (view != null) {
          FavouriteListAdapter.SongViewHolder holder = (FavouriteListAdapter.SongViewHolder) recyclerView.getChildViewHolder(view);
          adapter.bindViewHolder(holder, playingPosition);
        }
        view = layoutManager.findViewByPosition(position);
        if (view != null) {
          FavouriteListAdapter.SongViewHolder holder = (FavouriteListAdapter.SongViewHolder) recyclerView.getChildViewHolder(view);
          adapter.bindViewHolder(holder, position);
        }
      }
      playingPosition = position;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Rebinds only the row at playingPosition, and only if it is visible; playingPosition itself is
   * kept.
   */
  @Override
  public void clearHighlight() {
    View view = layoutManager.findViewByPosition(playingPosition);
    if (view != null) {
      FavouriteListAdapter.SongViewHolder holder = (FavouriteListAdapter.SongViewHolder) recyclerView.getChildViewHolder(view);
      adapter.bindViewHolder(holder, playingPosition);
    }
  }

  /**
   * Records the progress for the link, then scans the visible positions for the first row with
   * that link. The child index is the adapter position minus the first visible position; for
   * example, first visible 10 and a match at 12 give child 2. If that child is missing,
   * notifyItemChanged is posted to the view's queue instead.
   */
  @Override
  public void onProgress(String strSLink, int iProgress) {
    Logger.log(TAG, "FavouriteListFragment onItemDownloadProgressChanged url=" + strSLink + "; iProgress=" + iProgress);
    synchronized (strSLink) {
      BaseAct.downloadProgress.put(strSLink, iProgress);
      for (int index = layoutManager.findFirstVisibleItemPosition(); index <= layoutManager.findLastVisibleItemPosition(); index++) {
        // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is shown, and the
        // range checks keep index inside songs. An exception from one row is printed and the scan
        // goes on.
        if (index != RecyclerView.NO_POSITION && index < songs.size() && index > -1) {
          try {
            if (strSLink.equalsIgnoreCase(songs.get(index).getStrSLink())) {
              View view = recyclerView.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
              if (view != null) {
                FavouriteListAdapter.SongViewHolder holder = (FavouriteListAdapter.SongViewHolder) recyclerView.getChildViewHolder(view);
                adapter.bindViewHolder(holder, index);
              } else {
                final int position = index;
                recyclerView.post(new Runnable() {
                  @Override
                  public void run() {
                    adapter.notifyItemChanged(position);
                  }
                });
              }
              break;
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  public void onDownloadStatus(Downloader.DownloadStatus status, String url, String filePath) {
    Logger.log(TAG, "onDownloadStatusChanged status=" + status + "; Url=" + url + "; filePath=" + filePath);
    // The player's download button hides when the current song's download is complete or running
    // and shows again for any other status. Only COMPLETE drops the progress entry.
    if (status == Downloader.DownloadStatus.COMPLETE) {
      BaseAct.downloadProgress.remove(url);
      if (url.equalsIgnoreCase(BaseAct.songUrl)) {
        activity.downloadButton.setVisibility(View.INVISIBLE);
      }
    } else if (status == Downloader.DownloadStatus.DOWNLOADING) {
      if (url.equalsIgnoreCase(BaseAct.songUrl)) {
        activity.downloadButton.setVisibility(View.INVISIBLE);
      }
    } else {
      if (url.equalsIgnoreCase(BaseAct.songUrl)) {
        activity.downloadButton.setVisibility(View.VISIBLE);
      }
    }
    // Any exception in the scan, such as an index past the end of songs, falls to the catch, which
    // posts a full list refresh.
    try {
      synchronized (url) {
        for (int index = layoutManager.findFirstVisibleItemPosition(); index <= layoutManager.findLastVisibleItemPosition(); index++) {
          if (index != RecyclerView.NO_POSITION) {
            if (url.equalsIgnoreCase(songs.get(index).getStrSLink())) {
              adapter.notifyItemChanged(index);
              break;
            }
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onViewSelected(View v, int position) {
    BaseAct.notificationExtraKey = "FavouriteListFragment";
    BaseAct.playingArtistId = BaseAct.listArtistId;
    BaseAct.playlist = songs;
    FavouriteListActivity.favouritesMode = 1;
    BaseAct.songIndex = position;
    BaseAct.songTitle = songs.get(BaseAct.songIndex).getStrTitle();
    activity.songTitleView.setText(BaseAct.songTitle);
    BaseAct.songUrl = songs.get(BaseAct.songIndex).getStrSLink();
    // Checked before the player is reset; the availability check waits on the calling thread for
    // the network answer.
    boolean available = isSongAvailable(songs.get(BaseAct.songIndex));
    if (BaseAct.mediaPlayer != null) {
      if (BaseAct.mediaPlayer.isPlaying()) {
        BaseAct.mediaPlayer.stop();
      }
      BaseAct.songPlaying = false;
      // reset returns the player to its idle state; songPlaying is cleared to match.
      BaseAct.mediaPlayer.reset();
      activity.seekBar.setProgress(0);
      activity.seekBar.setSecondaryProgress(0);
    }
    activity.cancelNotification();
    // A song just removed as unavailable is not played.
    if (available) {
      activity.playPauseButton.performClick();
    }
  }

  // Removes the song from favourites when its link reports no content. The link is read on a
  // worker thread, as Android allows no network access on the main thread, and its answer awaited.
  private boolean isSongAvailable(AudioCls song) {
    // With no messageHelper or no network, the song counts as available. Any exception (a
    // malformed URL, a failed connection) is printed and also counts as available. Example: a
    // content length of -1 (unknown) or 0 removes the song and returns false.
    if (messageHelper != null && messageHelper.isNetworkAvailable(activity)) {
      try {
        final URL url = new URL(song.getStrSLink());
        FutureTask<Integer> contentLength = new FutureTask<Integer>(new Callable<Integer>() {
          @Override
          public Integer call() throws Exception {
            return url.openConnection().getContentLength();
          }
        });
        new Thread(contentLength).start();
        if (contentLength.get() <= 0) {
          favouriteStore.removeSong(song);
          Toast toast = Toast.makeText(activity, "Song is not available. Song Removed from Favourites", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * The status is read before cancelling so the toast reflects whether a download was active.
   * Afterwards the row is notified at once and again after 1000 ms.
   */
  @Override
  public void onCancelClicked(final int position, String strURL) {
    String title = songs.get(position).getStrTitle();
    AnalyticsTracker.getInstance(activity).sendEvent("Favourites Screen", "Favourites List Cancel Clicked", "Favourites List Cancel Clicked - " + title, null);
    DownloadManager.Status status = activity.downloadManager.getStatus(strURL);
    activity.downloadManager.cancelDownload(strURL);
    BaseAct.downloadProgress.remove(strURL);
    // Only these three states count as active; cancelling a finished or unknown download shows no
    // toast and leaves the button as it is.
    if (status == DownloadManager.Status.IN_PROGRESS || status == DownloadManager.Status.INCOMPLETE || status == DownloadManager.Status.IN_QUEUE) {
      Toast toast = Toast.makeText(activity, "Song download cancelled", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      if (strURL.equalsIgnoreCase(BaseAct.songUrl)) {
        activity.downloadButton.setVisibility(View.VISIBLE);
      }
    }
    adapter.notifyDataSetChanged();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        adapter.notifyItemChanged(position);
      }
    }, 1000);
  }

  @Override
  public void onRingtoneClicked(int position, String strURL) {
    // The file path comes from the download manager for this link and goes to BaseAct.setRingtone
    // together with the title and artist.
    String ringtonePath = activity.downloadManager.getFilePath(strURL);
    String title = songs.get(position).getStrTitle();
    String artist = songs.get(position).getStrArtist();
    activity.setRingtone(ringtonePath, title, artist);
    AnalyticsTracker.getInstance(activity).sendEvent("Favourites Screen", "Favourites List Ringtone Clicked", "Favourites List Ringtone Clicked", null);
  }

  @Override
  public void onCallerTuneClicked(int position, String strURL) {
    // Opens CallertuneDialogFragment with the song title and the tune list under the keys that
    // dialog reads; a null or empty list shows the not-available toast instead. The analytics
    // event is sent in every case.
    ArrayList<MediaItem> callerTunes = songs.get(position).getAlCallerTuneCls();
    if (callerTunes != null) {
      if (callerTunes.size() > 0) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CallertuneDialogFragment callerTuneDialog = new CallertuneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("song_title", songs.get(position).getStrTitle());
        bundle.putParcelableArrayList("com.brabelor.musiclib.CALLER_TUNE", callerTunes);
        callerTuneDialog.setArguments(bundle);
        callerTuneDialog.show(fm, "CallertuneDialogFragment");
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
    String title = songs.get(position).getStrTitle();
    AnalyticsTracker.getInstance(activity).sendEvent("Favourites Screen", "Favourites List Callertune Clicked", "Favourites List Callertune Clicked - " + title, null);
  }

  @Override
  public void onDownloadClicked(final int position, String strURL) {
    // Registers this fragment again, so this download's events reach it even if another listener
    // was set after onAttach.
    activity.setDownloadListener(this);
    String title = songs.get(position).getStrTitle();
    AnalyticsTracker.getInstance(activity).sendEvent("Favourites Screen", "Item Download Button Clicked", "Item Download Button Clicked - " + title, null);
    // startDownload takes the row position and link, and the row is notified again after 1000 ms.
    activity.startDownload(position, strURL);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        adapter.notifyItemChanged(position);
      }
    }, 1000);
  }

  @Override
  public void onPlayClicked(int position, String strURL) {
    // Takes the same path as tapping the row: onViewSelected with a null view.
    onViewSelected(null, position);
    String title = songs.get(position).getStrTitle();
    AnalyticsTracker.getInstance(activity).sendEvent("Favourites Screen", "Favourites List Play Clicked","Favourites List Play Clicked - "+ title, null);
  }

  /**
   * Favourite and share taps do nothing on this screen.
   */
  @Override
  public void onFavouriteClicked(int position, String strURL) {

  }

  @Override
  public void onShareClicked(int position, String strURL) {

  }
}
