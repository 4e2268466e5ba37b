/*
 * Lists the videos passed in the launching intent and lets the user play, download or cancel each
 * one. Layout ids, title and behaviour flags come from the static pendingData, which
 * setPendingData must fill before launch; onCreate copies it and initViews binds the adapter and
 * click handling. A tap asks the download manager whether a completed file exists on disk, then
 * starts VideoViewAct with either that path or the stream URL, plus the position and the whole
 * list. Progress and status callbacks from the base class update the shared downloadProgress map
 * and redraw the affected rows.
 */
package com.brabelor.musiclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;

import java.io.File;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.RowActionListener;
import unnamed.VideoListConfig;
import unnamed.VideoListAdapter;

public class VideoListAct extends BaseActivity implements RowActionListener {
	Activity activity;
	Context context;
	ListView listView;
	VideoListAdapter adapter;
	public static final String VIDEO_LIST_EXTRA = "com.brabelor.musiclib.VIDEO_LIST";
	VideoListConfig data;
	/**
	 * Static, so it is shared by every instance and keeps its value after this screen closes; a
	 * later launch reuses it unless setPendingData replaces it.
	 */
	public static VideoListConfig pendingData;
	/**
	 * Filled by hasLocalVideo with the download manager's file path for videoUrl; the click
	 * listener reads it right after that call.
	 */
	String localVideoUrl = null;
	String videoUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pendingData != null) {
			data = pendingData;
		}
		activityClass = VideoListAct.class;
		if (data == null && pendingData != null)
			data = pendingData;
		// Without a VideoListConfig there is no layout to inflate, so the screen asks the app to
		// restart, sets result code 5 and finishes before initViews runs.
		if (data != null) {
			setContentView(data.layoutId);
			activity = this;
			context = this;
		} else {
		    //Restart app
		    Toast toast=Toast.makeText(this,AppConstants.restartAppMessage, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();   
		    
		    sendBroadcast(new Intent(getApplicationContext().getPackageName()+".RESTART_APP"));
		    removeNotification();
			setResult(5);
            finish(); 
			return;
		}

		initViews();
	}

	private void initViews() {
		// The list view id and the layout both come from data, so the view id must belong to
		// data.layoutId.
		listView = (ListView) findViewById(data.listViewId);
		if (getIntent().hasExtra(VIDEO_LIST_EXTRA)) {
			// An empty list shows the no-data dialog and returns before the adapter, the click
			// listener or autostart is set up; when the extra is absent, only a log line is
			// written and itemList keeps its inherited value.
			int len = getIntent().getParcelableArrayListExtra(VIDEO_LIST_EXTRA).size();
			if (len != 0) {
				itemList = getIntent().getParcelableArrayListExtra(VIDEO_LIST_EXTRA);
				Logger.debug("Debug", "=============== " + len + " ITEMS ARE FOUND IN ARRAY LIST ===========");
			} else {
				networkHelper.showMessageDialog(AppConstants.dataNotAvailableMessage, this);
				return;
			}
		} else {
			Logger.debug("Debug", "========== error: array not found =========================");
		}
		// The adapter gets the download manager so rows can show download state, and this activity
		// as listener so row buttons reach the on...Clicked methods below.
		adapter = new VideoListAdapter(activity, itemList, data, downloadManager);
		adapter.setListener(this);
		txtHeaderTitle.setText(data.title);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
						if (itemList != null) {
							// videoUrl must be set before hasLocalVideo, which looks it up in the
							// download manager.
							videoUrl = itemList.get(pos).getUrl();
							Intent intent = new Intent(activity, VideoViewAct.class);
							boolean showLocal = hasLocalVideo();
							if (showLocal) {
								intent.putExtra("videoUrl", localVideoUrl);
								intent.putExtra("isLocal", true);
							} else {
								// The network is checked only for streaming, so files already on
								// disk still play offline.
								if (!networkHelper.isNetworkAvailable(context)) {
	                                networkHelper.showAlertDialog(AppConstants.noInternetMessage, VideoListAct.this);
	                                return;
	                            }
								intent.putExtra("videoUrl", videoUrl);
								intent.putExtra("isLocal", false);
							}
							intent.putExtra("position", pos);
							// The full list and position go along so the player can step to the
							// next item by index in playNext.
							intent.putParcelableArrayListExtra(VideoListAct.VIDEO_LIST_EXTRA, itemList);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						
						// The event is sent on every tap, even when itemList is null and nothing
						// starts.
						AnalyticsTracker.getInstance(VideoListAct.this).sendEvent("Videos Screen", "Videos List Item Clicked", "Videos List Item Clicked", null);
					}
				});
		// With autoStart set, the inherited onPlaybackStart runs as soon as the list is bound.
		if (data.autoStart) {
			onPlaybackStart();
		}
		
	}

	/**
	 * Must run before the activity starts; with no config, onCreate shows the restart toast and
	 * finishes with result code 5.
	 */
	public static void setPendingData(VideoListConfig sConfig) {
		pendingData = sConfig;
	}



	@Override
	public void onFavouriteClicked(int pos, String url) {
	}

	@Override
	public void onCallerTuneClicked(int pos, String url) {
	}

	@Override
	public void onCancelClicked(int pos, String url) {
		Logger.debug("VideoListAct", "onItemCancelClicked pos = " + pos + "; url = " + url);
		// Only an IN_PROGRESS download can be cancelled; every downloader whose URL matches
		// case-insensitively is cancelled and its progress entry dropped.
		DownloadManager.Status status = downloadManager.getStatus(url);
		if (status == DownloadManager.Status.IN_PROGRESS) {
			for (int index = 0; index < downloadManager.getDownloaders().size(); index++) {
				Downloader downloader = downloadManager.getDownloader(index);
				if (url.equalsIgnoreCase(downloader.getUrl())) {
					// Cancelling current job:
					downloader.cancel();
					downloadProgress.remove(url);
					Toast toast=Toast.makeText(this,"Video download cancelled", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
		// The list is redrawn even when nothing was cancelled, so the row shows the manager's
		// current state.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRingtoneClicked(int pos, String url) {

	}

	@Override
	public void onPlayClicked(int pos, String url) {

	}

	@Override
	public void onDownloadClicked(int pos, String url) {
		AnalyticsTracker.getInstance(this).sendEvent("Videos Screen", "Item Download Button Clicked", "Item Download Button Clicked", null);
		Logger.info("info", pos + "=" + url);
		// When the permission is missing, request code 101 is sent and no download starts in this
		// call.
		if (layoutConfig.permissionRequired) {
			if (ContextCompat.checkSelfPermission(this, layoutConfig.permission) == PackageManager.PERMISSION_GRANTED) {
				downloadVideo(pos, url);
			} else {
				requestPermissions(new String[]{layoutConfig.permission}, 101);
			}
		} else {
			downloadVideo(pos, url);
		}
	}

	@Override
	public void onShareClicked(int pos, String url) {

	}

	private void downloadVideo(int pos, String url) {
		boolean isStorageAvailable = networkHelper.hasFreeStorage();
		try {
			// A COMPLETE status and a lack of free storage lead to the same toast; only otherwise
			// is the URL queued with addDownload.
			if (downloadManager.getStatus(url) == DownloadManager.Status.COMPLETE || isStorageAvailable == false) {
				Toast toast=Toast.makeText(this,"Video Already Downloaded..", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (url.equalsIgnoreCase(itemList.get(pos).getUrl())) {
				}
			} else {
				downloadManager.addDownload(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(String vUrl, int percent) {
		super.onProgress(vUrl, percent);
		// Only visible positions are scanned, and just the first matching row is rebound through
		// getView with its existing child view. For example, with first visible position 10 and a
		// match at 12, child 2 is reused.
		synchronized (vUrl) {
			downloadProgress.put(vUrl, percent);
			for (int index = listView.getFirstVisiblePosition(); index <= listView.getLastVisiblePosition(); index++) {
				if (vUrl.equalsIgnoreCase(itemList.get(index).getUrl())) {
					View convertView = listView.getChildAt(index - listView.getFirstVisiblePosition());

					listView.getAdapter().getView(index, convertView, listView);
					break;
				}
			}
		}

	}

	@Override
	public void onDownloadStatus(Downloader.DownloadStatus status, String vUrl,
			String localPath) {
		super.onDownloadStatus(status, vUrl, localPath);
		// Dropping the progress entry makes the row fall back to the download manager's status
		// when the adapter redraws.
		downloadProgress.remove(vUrl);
		try {
			Logger.debug("VideoListActivity", "status= " + status.toString() + "; Url = " + vUrl + "; filepath= " + localPath);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns true only when the status is COMPLETE and the file at the stored path exists; in
	 * every case localVideoUrl is left holding that path, which may be null.
	 */
	private boolean hasLocalVideo() {
      boolean showLocal = false;
      localVideoUrl = downloadManager.getFilePath(videoUrl);
      if (downloadManager.getStatus(videoUrl) == DownloadManager.Status.COMPLETE) {
            localVideoUrl = downloadManager.getFilePath(videoUrl);
            File file = new File(localVideoUrl);

            if (file.exists()) {
                  showLocal = true;
                  Logger.debug("VideoListActivity", "playing local video file = " + localVideoUrl);
            }
      } else if (localVideoUrl != null) {
            Logger.debug("VideoListActivity", "no local video file = " + localVideoUrl);
      } else {

            Logger.debug("VideoListActivity", "no download file = " + videoUrl);
      }
      return showLocal;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			  // Paired with stopTracking in onStop under the same screen name.
			  AnalyticsTracker.getInstance(this).startTracking(AppConstants.googleAnalyticsId, "Videos Screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onStop() {
		AnalyticsTracker.getInstance(this).stopTracking("Videos Screen");
		super.onStop();
		
	}
	
	@Override
    public void onBackPressed() {
        // With confirmExit set, back opens the exit dialog instead of closing the screen.
        if (data.confirmExit) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }

    }
	
}
