/*
 * An Android screen that lists songs in an expandable list. Group rows are songs, and child row 0
 * of a group is the one redrawn with download progress. From each row the user can play, download,
 * cancel, set a ringtone or open caller tunes. onCreate takes its layout configuration from the
 * static pendingData, set through setPendingData, and takes the songs from the launching intent.
 * setupSongList then binds a DownloadExpListAdapter and installs listeners that use the static
 * lastExpandPosition and lastCollapsePosition to keep at most one group open. Download callbacks
 * update the inherited downloadProgress map and redraw only the visible row whose link matches.
 * Playback state lives in inherited fields such as playlist, currentSongIndex and currentSongUrl,
 * which playSong sets before it triggers the play button.
 */
package com.brabelor.musiclib;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.dm.Downloader.DownloadStatus;
import com.brabelor.musiclib.template.AudioCls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ListStyleConfig;
import unnamed.AnalyticsTracker;
import unnamed.FileDownloadHelper;
import unnamed.SongHighlightListener;
import unnamed.RowActionListener;
import unnamed.DownloadExpListAdapter;
import unnamed.MediaItem;
import unnamed.AppConstants;
import unnamed.Logger;

/**
 * Implements both listener interfaces so that the adapter's row buttons and the player's
 * song-change notices call back into this screen.
 */
public class SongExpListAct extends BaseActivity implements  SongHighlightListener, RowActionListener {
	private static final String		logTag					= "SongExpListAct";
	/**
	 * Static list that the adapter and every row callback index by group position. onCreate
	 * replaces it whenever the intent carries the song-list extra.
	 */
	public static ArrayList<AudioCls>	songList;
	/**
	 * Display width in pixels, read in setupSongList and used to place the group indicator.
	 */
	int								screenWidth;
	boolean							selectionLocked	= false;
	private ExpandableListView listView;
	DownloadExpListAdapter adapter;

	/**
	 * Static handoff that setPendingData fills before this screen starts. If it is still null in
	 * onCreate, the restart branch runs instead of building the list.
	 */
	public static ListStyleConfig pendingData;

	/**
	 * Group index of the most recently expanded group, or -1 for none. Together with
	 * lastCollapsePosition it decides whether the expand listener must collapse an older group.
	 */
	public static int lastExpandPosition = -1;
	/**
	 * Group index of the most recently collapsed group, or -1 once a re-expansion of that group
	 * has cleared it.
	 */
	public static int lastCollapsePosition = -1;
	private ListStyleConfig listConfig;
	/**
	 * ERROR callbacks counted per URL. It is reset to 0 only when the count passes 20 and the
	 * download is removed.
	 */
	HashMap<String, Integer> downloadErrorCounts = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityClass = SongExpListAct.class;

		// Both checks leave listConfig equal to pendingData, so a null pendingData means the else
		// branch below runs.
		if (pendingData != null) {
			listConfig = pendingData;
		}

		if (listConfig == null) {
			listConfig = pendingData;
		}

		if (listConfig != null) {
			setContentView(listConfig.layoutId);

			Intent intent = getIntent();
			// When the extra is present it replaces the static songList, even if the parcelled
			// value is null. playlist follows it only when the list has at least one song.
			if (intent.hasExtra("com.brabelor.musiclib.SONG_LIST")) {
				songList = intent.getParcelableArrayListExtra("com.brabelor.musiclib.SONG_LIST");

				if (songList != null && songList.size() > 0) {
					playlist = songList;
				}
			}
			
			// This is the extra name that playSong stores in songListExtraKey. When it is present,
			// playlist follows songList even if the list is empty.
			if(intent.hasExtra("SongExpListAct") && songList != null){
				playlist = songList;
			}

			setupSongList();
			
		}

		else {
			// Without a configuration the screen cannot be built. It broadcasts the package's
			// restart action, removes the notification, brings the activity named in the skin's
			// notification info to the front, shows a toast and closes itself.
			sendBroadcast(new Intent(getApplicationContext().getPackageName() + ".RESTART_APP"));
			removeNotification();
			try {
				Intent intent = new Intent();
				intent.setComponent(ComponentName.unflattenFromString(skinConfig.notificationInfo.activityName));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			Toast toast = Toast.makeText(this, AppConstants.restartAppMessage, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

	/**
	 * Needs listConfig to be set and the layout inflated, because it looks up the list view by
	 * listConfig.listViewId. The adapter receives this screen both as a constructor argument and
	 * through setListener.
	 */
	private void setupSongList() {
		listView = (ExpandableListView) findViewById(listConfig.listViewId);

		adapter = new DownloadExpListAdapter(this, songList, listConfig, downloadManager, this);
		adapter.setListener(this);

		listView.setAdapter(adapter);
		if (listConfig.headerText != null) {
			txtHeaderTitle.setText("" + listConfig.headerText);
		}
		// Returning false leaves the default expand or collapse handling in place.
		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {

				return false;
			}
		});

		if (imgThumbnail != null) {
			imgThumbnail.setVisibility(View.GONE);
		}

		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Trace from (-1,-1). Expanding 2 gives (2,-1). Expanding 5 calls
				// collapseGroup(2), which fires the collapse listener and records 2, giving (5,2).
				// Collapsing 5 by hand gives (5,5). Expanding 3 then finds equal values, so no
				// group is collapsed, and the result is (3,5).
				if (lastExpandPosition == lastCollapsePosition) {
					lastExpandPosition = -1;
				}

				// keep only one group open, unless the previous one was collapsed already
				if (lastExpandPosition != -1 && lastExpandPosition != lastCollapsePosition) {
					listView.collapseGroup(lastExpandPosition);
				}
				lastExpandPosition = groupPosition;
				// A re-expansion of the group that was just collapsed clears the collapse marker.
				// For example, (2,2) followed by expanding 2 becomes (2,-1).
				if (lastExpandPosition == lastCollapsePosition) {
					lastCollapsePosition = -1;
				}

				Logger.info(logTag, "after onGroupExpand lastExpandPosition="
						+ lastExpandPosition + "; lastCollapsePosition="
						+ lastCollapsePosition);
			}
		});

		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				lastCollapsePosition = groupPosition;
				Logger.info(logTag, "after onGroupCollapse lastExpandPosition="
						+ lastExpandPosition + "; lastCollapsePosition="
						+ lastCollapsePosition);
			}
		});

		// Returning false leaves child clicks to the default handling.
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});

		ViewTreeObserver vto = listView.getViewTreeObserver();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// This runs on every layout pass. It puts the indicator's left edge 1% of the screen width
		// inside the list's right edge: with right=1080 and width 1080, the left edge is
		// (int)(1080-10.8)=1069 and the right bound is 1080.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				listView.setIndicatorBounds(
						(int) (listView.getRight() - screenWidth * 0.01f), listView.getWidth());
			}

		});

		// Seeds the current song from songList at currentSongIndex when no song is current yet. A
		// null list or an out-of-range index lands in the catch block and shows the
		// data-not-available toast.
		try {
			if (currentSongUrl == null || currentSongTitle == null) {
				playlist = songList;
				currentSongTitle = playlist.get(currentSongIndex).getStrTitle();
				currentSongUrl = playlist.get(currentSongIndex).getStrSLink();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(this, AppConstants.dataNotAvailableMessage, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		// The list stays bound while offline. Only an open progress dialog is closed, and an alert
		// is shown.
		if (!networkHelper.isNetworkAvailable(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}
			showAlertDialog(AppConstants.noInternetMessage);
		}
	}

	@Override
	public void onDownloadStatus(DownloadStatus status, String url, String exceptions) {
		super.onDownloadStatus(status, url, exceptions);
		Logger.info(logTag, "onDownloadStatusChanged url=" + url
				+ "; status=" + status
				+ "; errorcount=" + downloadErrorCounts.get(url));

		try {
			if (status == DownloadStatus.COMPLETE) {
				Toast toast = Toast.makeText(this,
						"Song download completed",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			// Progress is kept only while a download is running, so any other status removes the
			// URL's progress entry from the rows.
			if (status != DownloadStatus.DOWNLOADING) {
				downloadProgress.remove(url);
			}
			// Errors 1 to 20 are stored as they come. The 21st makes the count 21, which is over
			// 20, so it is reset to 0 and removeFailedDownload cancels every matching row. The
			// next error starts again at 1.
			if (status == DownloadStatus.ERROR) {
				Integer errorCount = downloadErrorCounts.get(url);
				errorCount = (errorCount == null) ? 1 : (errorCount + 1);
				if (errorCount > 20) {
					errorCount = 0;
					removeFailedDownload(url);
				}
				downloadErrorCounts.put(url, errorCount);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(String url, int progress) {
		super.onProgress(url, progress);
		Logger.info(logTag, "onItemDownloadProgressChanged url=" + url
				+ "; progress=" + progress);

		// Locks on the url object itself, so only calls that pass the same String instance are
		// serialized.
		synchronized (url) {
			downloadProgress.put(url, progress);

			// Walks the visible flat positions, treating each one as a group index into songList,
			// and redraws only the first song whose link matches ignoring case.
			firstVisible: for (int i = listView.getFirstVisiblePosition(); i <= listView
					.getLastVisiblePosition(); i++) {
				try {
					if (url.equalsIgnoreCase(songList.get(i).getStrSLink())) {
						Logger.debug(logTag, logTag + " before pos = " + i);
						View v = null;
						View v1 = null;
						boolean isExpanded = listView.isGroupExpanded(i);
						// Below an expanded group, flat positions are shifted by one child row, so
						// the group view is taken at i+1 and the child view comes from group i+1's
						// first child.
						if (lastExpandPosition != -1
								&& i > lastExpandPosition && !isExpanded) {
							v = listView.getChildAt(i + 1
									- listView.getFirstVisiblePosition());
							isExpanded = listView.isGroupExpanded(i + 1);
							Logger.debug(logTag, logTag + " incremented pos = "
									+ i + "; exp = " + isExpanded);
							v1 = listView.getChildAt(listView
									.getFlatListPosition(ExpandableListView
											.getPackedPositionForChild(
													(i + 1), 0)) - listView.getFirstVisiblePosition());
						}
						Logger.debug(logTag, logTag + " isExpanded = "
								+ isExpanded + "; pos = " + i
								+ "; lastExpandPosition = " + lastExpandPosition);
						if(v == null)
							v = listView.getChildAt(i
									- listView.getFirstVisiblePosition());
						
						Logger.debug(logTag, logTag + " getChildAt = "
								+ (i
										- listView
												.getFirstVisiblePosition()));

						// Rebinds the row at flat position i in place, then the group view and its
						// first child row, so the new downloadProgress value shows without a full
						// notifyDataSetChanged.
						listView.getAdapter().getView(i, v, listView);
						
						listView.getExpandableListAdapter()
								.getGroupView(i, isExpanded, v,
										listView);
						
						long position = ExpandableListView
								.getPackedPositionForChild(i, 0);
						int flatPos = listView.getFlatListPosition(position);
						if(v1 == null)
							v1 = listView.getChildAt(flatPos - listView.getFirstVisiblePosition());
						listView.getExpandableListAdapter().getChildView(i, 0, true, v1, listView);

						break firstVisible;
					}
				}
				catch (Exception e) {
					// A failure on one position is printed and the scan moves on to the next
					// visible position.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With exitOnBack set, back opens the exit dialog instead of leaving the screen.
		if(listConfig.exitOnBack){
			showExitDialog();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Has to be called before this screen is started, or onCreate takes the restart branch.
	 */
	public static void setPendingData (ListStyleConfig data) {
		pendingData = data;
	}

	private void downloadSong(int position, String url) {
		boolean canDownload = networkHelper.hasFreeStorage();
		try {
			// At maxDownloads queued downloads nothing is started, and the download icon is
			// shown again.
			if (downloadManager.getDownloaders().size() < maxDownloads) {
				if (position == currentSongIndex) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
				// A completed download and hasFreeStorage()==false both lead to this same
				// toast, and no download starts.
				if (downloadManager.getStatus(url) == Status.COMPLETE || canDownload == false) {
					Toast toast = Toast.makeText(this, "Song Already Downloaded..",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					// The file name is the text after the last slash. For ".../tracks/song.mp3"
					// that is "song.mp3", and a URL with no slash is used whole because
					// lastIndexOf gives -1 and -1+1 is 0.
					String fileName = "" + url.substring(url.lastIndexOf("/") + 1);
					FileDownloadHelper fileDownloader = new FileDownloadHelper(this);
					// Files go into a subfolder named by the streaming-quality label inside the
					// helper's download directory.
					String filePath = fileDownloader.getDownloadPath() + File.separator
							+ getStreamingQualityLabel() + File.separator;
					Logger.info(logTag, logTag + " path=" + filePath
							+ "; filename=" + fileName);
					Logger.info(logTag, logTag + " pos=" + position
							+ ";u=" + songList.get(position)
									.getStrSLink() + "; url=" + url);
					downloadManager.addDownload(url, filePath,
							fileName);
					Logger.info(logTag, logTag + "saved path="
							+ downloadManager.getFilePath(url));
				}
			}
			else {
				// The message reads the limit from SongListAct.maxDownloads.
				Toast toast = Toast.makeText(
						this,
						"we can not add more than " + SongListAct.maxDownloads + " files for downloading.",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				imgDownloadIcon.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadClicked(int position, String url) {
		String title = songList.get(position).getStrTitle();
		AnalyticsTracker.getInstance(this).sendEvent("Songs Exp Screen",
				"Item Download Button Clicked", "Item Download Button Clicked - " + title, null);

		// With ads enabled, a download starts only if the placement is ready. Otherwise this click
		// only calls unlock and downloads nothing.
		if (layoutConfig.adsEnabled) {

			if (bannerHelper.isReady(layoutConfig.adPlacementKey)) {
				downloadSong(position, url);
			}
			else {
				bannerHelper.unlock(layoutConfig.adPlacementKey);
			}
		}
		else {
			downloadSong(position, url);
		}
	}

	@Override
	public void onShareClicked(int position, String url) {
		// do nothing
	}

	@Override
	public void onPlayClicked(int position, String url) {
		// Playback always starts from position 0, and analytics are sent after playSong returns.
		playSong(position, 0);
		String title = songList.get(position).getStrTitle();
		AnalyticsTracker.getInstance(this).sendEvent("Songs Exp Screen",
				"Songs List Play Clicked", "Songs List Play Clicked - " + title, null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes an open popup menu so it is not left showing while the screen is paused.
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this screen to receive onSongChanged and clearHighlight while it is in the
		// foreground.
		setHighlightListener(this);

		if (imgDownloadIcon != null) {
			imgDownloadIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.getInstance(SongExpListAct.this)
							.sendEvent("Songs Exp Screen",
									"Download Button Clicked",
									"Download Button Clicked - " + currentSongTitle,
									null);

					// The checks run in order: download folder, then network, then the ad gate.
					// Only the last one starts a download.
					if (!networkHelper.ensureAndroidFolder()) {
						Toast toast = Toast.makeText(SongExpListAct.this, AppConstants.sdCardNotMountedMessage,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else {
						Logger.info("SongsListAct", "DOWNLOAD BUTTON CLICKED");
						if (!networkHelper.isNetworkAvailable(SongExpListAct.this)) {
							networkHelper.showMessageDialog(AppConstants.noInternetMessage, SongExpListAct.this);
						}
						else {
							if (layoutConfig.adsEnabled) {
								if (bannerHelper.isReady(layoutConfig.adPlacementKey)) {
									downloadCurrentSong();
								}
								else {
									bannerHelper.unlock(layoutConfig.adPlacementKey);
								}
							}
							else {
								downloadCurrentSong();
							}
						}
					}
				}
			});

			try {
				// Refreshes currentSongUrl from playlist at currentSongIndex. The icon is hidden
				// when a complete or in-progress download has a file on disk, and also when there
				// is no current song. Otherwise it is shown.
				if (currentSongUrl != null) {
					currentSongUrl = playlist
							.get(currentSongIndex).getStrSLink();
					Status dlStatus = downloadManager.getStatus(currentSongUrl);
					if (dlStatus == Status.COMPLETE || dlStatus == Status.IN_PROGRESS) {
						String fileName = downloadManager.getFilePath(currentSongUrl);
						File downloadedFile = new File(fileName);
						if (downloadedFile.exists()) {
							imgDownloadIcon.setVisibility(View.INVISIBLE);
						}
						else {
							imgDownloadIcon.setVisibility(View.VISIBLE);
						}
					}
					else {
						imgDownloadIcon.setVisibility(View.VISIBLE);
					}
				}
				else {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Redraws the rows so download states that changed while the screen was away are shown.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works like downloadSong but for currentSongUrl. The icon is hidden before any check, and it
	 * stays hidden when the limit message is shown.
	 */
	protected void downloadCurrentSong() {
		boolean canDownload = networkHelper.hasFreeStorage();
		try {
			if (downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {
				imgDownloadIcon.setVisibility(View.INVISIBLE);
				if (downloadManager.getStatus(currentSongUrl) == Status.COMPLETE || canDownload == false) {
					Toast toast = Toast.makeText(this, "Song Already Downloaded..",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					String fileName = "" + currentSongUrl.substring(currentSongUrl.lastIndexOf("/") + 1);
					FileDownloadHelper fileDownloader = new FileDownloadHelper(this);
					String filePath = fileDownloader.getDownloadPath() + File.separator
							+ getStreamingQualityLabel() + File.separator;
					Logger.info(logTag, logTag + " path=" + filePath
							+ "; filename=" + fileName);
					downloadManager.addDownload(currentSongUrl, filePath,
							fileName);
					Logger.info(logTag, logTag + "saved path="
							+ downloadManager.getFilePath(currentSongUrl));
				}
			}
			else {
				Toast toast = Toast.makeText(this, "We cannot add more than " + SongListAct.maxDownloads + " file for downloading.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The static playback state (screen, playlist, indices, title, URL) is set before the player
	 * is reset. The final btnPlayPause click is what starts playback of the new currentSongUrl.
	 */
	private void playSong(int index, int startPosition) {
		try {
			// Matches the extra name that onCreate checks, and sets baseArtistId and
			// favouritesMode so that onSongChanged will highlight rows of this list.
			songListExtraKey = "SongExpListAct";
			baseArtistId = listArtistId;
			playlist = songList;
			FavouriteListActivity.favouritesMode = 0;
			playSongNumber = index;
			currentSongIndex = index;
			currentSongTitle = songList.get(currentSongIndex).getStrTitle();

			txtTitle.setText(currentSongTitle);
			currentSongUrl = songList.get(currentSongIndex).getStrSLink();
			// Stopping and resetting clears songPlaying and playbackPrepared, so the play click
			// prepares the new source instead of resuming the old one.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				songPlaying = false;
				playbackPrepared = false;
				mediaPlayer.reset();
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
			// Existing highlights are cleared first, so the next onSongChanged colours only the
			// new song.
			removeNotification();
			removeHighlight();
			btnPlayPause.performClick();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearHighlight() {
		removeHighlight();
	}

	/**
	 * Resets the title colour of each visible row, using the same one-row offset below an expanded
	 * group as onProgress.
	 */
	private void removeHighlight() {
		Logger.info("SongListAct", "removeHighlight is called; ");
		try {
			for (int i = listView.getFirstVisiblePosition(); i <= listView
					.getLastVisiblePosition(); i++) {
				View v = null;
				boolean isExpanded = listView.isGroupExpanded(i);
				if (lastExpandPosition != -1 && i > lastExpandPosition && !isExpanded) {
					v = listView.getChildAt(i + 1
							- listView.getFirstVisiblePosition());
					isExpanded = listView.isGroupExpanded(i);
					Logger.debug(logTag, logTag + " incremented pos = " + i
							+ "; exp = " + isExpanded);
				}
				if(v == null)
					v = listView.getChildAt(i
						- listView.getFirstVisiblePosition());
				
				View groupView = listView.getExpandableListAdapter()
						.getGroupView(i, isExpanded, v,
								listView);
				// The group view's tag must be the adapter's GroupViewHolder. The try block wraps
				// the whole loop, so one failure stops the reset of the remaining rows.
				DownloadExpListAdapter.GroupViewHolder groupViewHolder = (DownloadExpListAdapter.GroupViewHolder) groupView.getTag();
				groupViewHolder.titleView.setTextColor(listConfig.normalTextColor);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRingtoneClicked(int position, String url) {
		// Uses the path the download manager stored for this URL as the ringtone file.
		String filePath = downloadManager.getFilePath(url);
		String title = songList.get(position).getStrTitle();
		setAsRingtone(filePath, title, songList.get(position).getStrArtist());

		AnalyticsTracker.getInstance(this).sendEvent("Songs Exp Screen",
				"Songs List Ringtone Clicked", "Songs List Ringtone Clicked - " + title, null);
	}

	/**
	 * Every row whose link matches, ignoring case, goes through onCancelClicked(). Duplicate entries
	 * therefore each trigger removal and an analytics event.
	 */
	private void removeFailedDownload(String url) {
		for (int i = 0; i < songList.size(); i++) {
			if (url
					.equalsIgnoreCase(songList
							.get(i).getStrSLink())) {
				onCancelClicked(i, url);
			}
		}

	}
	
	@Override
	public void onFavouriteClicked(int position, String url) {
		// do nothing
	}

	@Override
	public void onCancelClicked(int position, String url) {
		downloadManager.getStatus(url);
		// Progress is dropped and the download removed before the redraw, so the row no longer
		// shows it as running.
		downloadProgress.remove(url);

		downloadManager.removeDownload(url);
		adapter.notifyDataSetChanged();
		String title = songList.get(position).getStrTitle();
		AnalyticsTracker.getInstance(this).sendEvent("Songs Exp Screen",
				"Songs List Cancel Clicked", "Songs List Cancel Clicked - " + title, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCallerTuneClicked(int position, String url) {
		// CallerTuneAct opens only when the song has a non-empty caller-tune list. Otherwise a
		// toast is shown, and the analytics event is sent in every case.
		ArrayList<MediaItem> alCallerTuneCls = songList.get(position).getAlCallerTuneCls();

		if (alCallerTuneCls != null) {
			if (alCallerTuneCls.size() > 0) {
				Intent callerTuneActivity = new Intent(SongExpListAct.this,
						CallerTuneAct.class);
				callerTuneActivity.putExtra("song_title",
						songList.get(position)
								.getStrTitle());
				callerTuneActivity.putParcelableArrayListExtra(
						"com.brabelor.musiclib.CALLER_TUNE",
						alCallerTuneCls);
				// Request code 1. onActivityResult only passes the result to the superclass.
				startActivityForResult(callerTuneActivity, 1);
			}
			else {
				Toast toast = Toast.makeText(this, AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else {
			Toast toast = Toast.makeText(this, AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		String title = songList.get(position).getStrTitle();
		AnalyticsTracker.getInstance(this).sendEvent("Songs Exp Screen",
				"Songs List Callertune Clicked", "Songs List Callertune Clicked - " + title, null);

	}

	public void refreshFavouritesPlaylist() {
		try {
			// Swaps playlist to the stored favourites only in favourites mode 1 with an open
			// database.
			if (FavouriteListActivity.favouritesMode == 1 && favouritesDb != null) {
				playlist = favouritesDb
						.getFavourites();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the adapter with a new one built from the current songList, dropping the old
	 * adapter's row state.
	 */
	private void rebindAdapter() {

		adapter = new DownloadExpListAdapter(this, songList, listConfig, downloadManager, this);

		listView.setAdapter(adapter);
	}

	@Override
	public void onSongChanged(int position) {

		// Highlights only when the playing song's artist id equals this list's and favourites mode
		// is not 1. In every other case the highlights are cleared.
		if (listArtistId == baseArtistId
				&& FavouriteListActivity.favouritesMode != 1) {
			highlightSong(position);
		}
		else {
			clearHighlight();
		}
	}

	private void highlightSong(int position) {

		Logger.info("SongListAct", "highlightListView is called; position=" + position);
		try {
			int count = songList.size();

			// Loops over every song, not just the visible ones. getChildAt gives null outside the
			// visible range, and that null is passed to getGroupView as the view to reuse.
			for (int i = 0; i < count; i++) {
				View v = listView.getChildAt(i - listView.getFirstVisiblePosition());
				View groupView = listView.getExpandableListAdapter()
						.getGroupView(i, false, v,
								listView);
				DownloadExpListAdapter.GroupViewHolder groupViewHolder = (DownloadExpListAdapter.GroupViewHolder) groupView.getTag();
				String title = songList.get(position).getStrTitle();
				// A row gets the playing colour only at the given position, and only when
				// currentSongTitle equals that song's title ignoring case. A null currentSongTitle
				// throws into the catch block and ends the loop.
				if (i == position &&
						BaseActivity.currentSongTitle
								.equalsIgnoreCase(title)) {
					groupViewHolder.titleView.setTextColor(listConfig.playingTextColor);
				}
				else {
					groupViewHolder.titleView.setTextColor(listConfig.normalTextColor);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Starts a tracking session under this screen's name. onStop ends it before the
			// superclass stops.
			AnalyticsTracker.getInstance(this)
					.startTracking(AppConstants.googleAnalyticsId, "Songs Exp Screen");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		AnalyticsTracker.getInstance(this)
				.stopTracking("Songs Exp Screen");
		super.onStop();
	}
}
