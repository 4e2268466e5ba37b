/*
 * Shows the songs stored in the favourites database as a list, from which the user can play,
 * remove, download, cancel downloads of and set ringtones for them. onCreate loads the favourites
 * from favouritesDb into the static favouriteSongs list and builds the list view through
 * setupSongList. onResume reloads that list when favouritesMode is 1, and onFavouritesChanged
 * reloads it and rebinds the adapter after a removal. Playing a row through playSongAt points the
 * shared BaseActivity playlist at favouriteSongs, sets favouritesMode to 1 and stores
 * currentSongIndex, the title and the URL, which the highlight and download-icon code read later.
 * Download callbacks update the header download icon and refresh the adapter.
 */
package com.brabelor.musiclib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.template.AudioCls;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import unnamed.ListLayoutConfig;
import unnamed.AnalyticsTracker;
import unnamed.FileDownloadHelper;
import unnamed.FavouriteHighlightListener;
import unnamed.SongListAdapter;
import unnamed.RowActionListener;
import unnamed.AppConstants;
import unnamed.Logger;

/**
 * It is used to list all the songs which are marked as Favourite
 * 
 */
public class FavouriteListActivity extends BaseActivity implements
		FavouriteHighlightListener, RowActionListener {

	/**
	 * Set true in onResume and false in onPause, so it is true only while this screen is in the
	 * foreground.
	 */
	public static boolean isVisible;
	/**
	 * Static, so it outlives the activity; each reload assigns a new list from favouritesDb
	 * instead of filling the old one.
	 */
	public static ArrayList<AudioCls> favouriteSongs;
	/**
	 * Must be set through setPendingConfig before the activity starts; when it is null, onCreate
	 * finishes the activity without building any UI.
	 */
	public static ListLayoutConfig pendingConfig;
	
	// 1 while the favourites list is the one being played, 0 otherwise
	public static int favouritesMode;
	
	SongListAdapter songAdapter;
	private ListView songListView;
	ListLayoutConfig config;
	
	/**
	 * Indexed by row position in the download methods, so index i belongs to favouriteSongs row i;
	 * cleared on every pause.
	 */
	ArrayList<ImageView> downloadIcons;
	/**
	 * The index of each label is the which value that performOption receives, so this order must
	 * match cases 0 and 1 there.
	 */
	private final static String[] optionLabels = {
		"Remove from Favourites",
		"Remove All from Favourites"
	};

	String logTag = "FavouriteListActivity";
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activityClass = com.brabelor.musiclib.FavouriteListActivity.class;
		if (pendingConfig != null) {
			config = pendingConfig;
		}
		if (config == null) {
			config = pendingConfig;
		}
		// The layout id and list view id come from config, so without one there is nothing to
		// inflate and the activity finishes at the else branch.
		if (config != null) {
			this.context = this;
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			favouriteSongs = favouritesDb.getFavourites();
			// The playlist switches to the favourites only when the intent carries the
			// "FavouriteListActivity" extra, the same key playSongAt stores in songListExtraKey.
			if (intent.hasExtra("FavouriteListActivity")
					&& favouriteSongs != null) {
				playlist = favouriteSongs;
			}
			// A failure while inflating or building the list is only printed, and onCreate goes on
			// to the empty check.
			try {
				setContentView(config.layoutId);
				setupSongList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty favourites list gets its own alert here; the offline alert in setupSongList
			// is skipped for an empty list, so the two never both appear.
			if (favouriteSongs.size() < 1) {
				alertDialog = networkHelper.showAlertDialog("Favourites List is Empty", this);
			}
		}else{
			finish();
		}
	}

	private void setupSongList() {
		txtHeaderTitle.setText(config.headerTitle);
		
		/*
		 * Assigns updated Favourite List only if mode changed to Favourites.
		 */
		if (favouritesMode == 1) {
			// Reloads only while the favourites are being played, so the shared playlist matches
			// the database.
			favouriteSongs = favouritesDb.getFavourites();
			playlist = favouriteSongs;
		}
		
		// The list view id comes from config.listViewId, and the layout id from config.layoutId
		// in onCreate.
		songListView = (ListView) findViewById(config.listViewId);
		songAdapter = new SongListAdapter(favouriteSongs, this, config,
				downloadManager, this);
		if (config.useTypeface) {
			songAdapter.setTypeface(config.typeface);
		}
		// Registers this activity as the RowActionListener for the row buttons handled by
		// onDownloadClicked, onPlayClicked and the other action methods below.
		songAdapter.setActionListener(this);
		songListView.setAdapter(songAdapter);
		/**
		 * Item Click Listener for Song List Item.
		 */
		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap points the shared playlist at the favourites before playing, whichever
				// list was playing before.
				BaseActivity.baseArtistId = BaseActivity.listArtistId;
				BaseActivity.playlist = FavouriteListActivity.favouriteSongs;
				playSongAt(position, 0);
			}
		});
		
		songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long press opens the options dialog. Returning true consumes the long press, so
				// the item click does not also play the song.
				showFavouritesOptions(position);
				return true;
			}
		});
		
		Logger.debug("SongListAct", "mBaseEntity.Play_First_Song="
				+ layoutConfig.playFirstSong);
		if (config.expanded) {
			onPlaybackStart();
		}

		// When offline, any open progress dialog is dismissed, and the no-internet alert is shown
		// only when there are songs to list.
		if (!networkHelper.isNetworkAvailable(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (favouriteSongs.size() > 0) {
				alertDialog = networkHelper.showAlertDialog(
						AppConstants.noInternetMessage, this);
			}
		}
		// Recolours the playing row when the list is rebuilt while a song is already playing.
		if (BaseActivity.mediaPlayer != null && mediaPlayer.isPlaying()) {
			onSongChanged(currentSongIndex);
		}
		/*
		 * Restores the current song title and URL from the playlist when they
		 * are not set.
		 */
		try {
			// Example: with currentSongIndex 0 and three favourites, the title and URL are taken
			// from row 0. With an empty list, get throws IndexOutOfBoundsException, which is only
			// printed, so no toast appears.
			if (currentSongUrl == null || currentSongTitle == null) {
				playlist = favouriteSongs;
				currentSongTitle = playlist.get(currentSongIndex).getStrTitle();
				currentSongUrl = playlist.get(currentSongIndex).getStrSLink();
			}
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(FavouriteListActivity.this,
					AppConstants.dataNotAvailableMessage, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void showFavouritesOptions(final int position) {			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);            
		builder.setTitle("Favourites Options");
		// The dialog rows are built from optionLabels in array order, which gives each row its
		// which index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
		for (String str : optionLabels)
			adapter.add(str);
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped label and position is the long-pressed row.
				performOption(which, position);
				dialog.dismiss();
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				
			}
		});
		builder.show();
	}
	

	/**
	 * On a successful removal, onFavouritesChanged reloads the list from the database and rebinds the
	 * adapter. A failed removal changes nothing and shows no message.
	 */
	protected void performOption(int pick, int position) {
		switch (pick) {
		case 0:
			// Case 0 removes only the long-pressed song; case 1 empties the whole favourites
			// table.
			if (favouritesDb.removeSong(favouriteSongs.get(position))) {
				Toast toast = Toast.makeText(
						com.brabelor.musiclib.FavouriteListActivity.this,
						"Song Removed from Favourites", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				onFavouritesChanged();
			}
			break;
		case 1:
			if (favouritesDb.removeAllFavourites()) {
				Toast toast = Toast.makeText(
						com.brabelor.musiclib.FavouriteListActivity.this,
						"Removed All Songs from Favourites", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				onFavouritesChanged();
				
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (config.showExitDialogOnBack) {
			showExitDialog();
		} else {
			// favouritesMode drops to 0 only when nothing is playing, favourites mode is on and
			// the playlist is empty; otherwise the mode stays on after leaving this screen.
			if(songPlaying == false && favouritesMode == 1 && playlist.size() <= 0){
				favouritesMode = 0;
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		// Null until it is assigned, hence the check before clearing.
		if (downloadIcons != null)
			downloadIcons.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		/*
		 * Assigns updated Favourite List only if mode changed to Favourites.
		 */
		if (favouritesMode == 1) {
			favouriteSongs = favouritesDb.getFavourites();
			playlist = favouriteSongs;
		}
		
		// Registers this activity as the FavouriteHighlightListener so that its onSongChanged and
		// clearHighlight can be called for row highlighting.
		setFavHighlightListener(this);
		
		isVisible = true;
		
		Logger.debug(logTag, "bSongPlaying=" + songPlaying + ";  bSongPaused="
				+ songPaused + "; iposition=" + currentSongIndex);

		if (imgDownloadIcon != null) {
			imgDownloadIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsTracker
							.getInstance(FavouriteListActivity.this)
							.sendEvent("Favourites Screen",
									"Download Button Clicked",
									"Download Button Clicked", null);
					// The checks run in order: storage folder first, then network, then the
					// download lock.
					if (!networkHelper.ensureAndroidFolder()) {
						Toast toast = Toast.makeText(
								FavouriteListActivity.this,
								AppConstants.sdCardNotMountedMessage,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					Logger.debug("SongsListAct", "DOWNLOAD BUTTON CLICKED");
					if (networkHelper.isNetworkAvailable(context)) {
						// When downloads are locked, the download starts only once bannerHelper
						// reports the unlock key as ready; otherwise only unlock is requested and
						// nothing is queued.
						if (layoutConfig.downloadLocked) {
							if (bannerHelper
									.isReady(layoutConfig.downloadUnlockKey)) {
								downloadCurrentSong();
							} else {
								bannerHelper.unlock(
										layoutConfig.downloadUnlockKey);
							}
						} else {
							downloadCurrentSong();
						}
					} else {
						networkHelper.showAlertDialog(AppConstants.noInternetMessage,
								FavouriteListActivity.this);
					}
				}
			});
			// The header icon is hidden only when the current song's status is COMPLETE or
			// IN_PROGRESS and its file exists on disk; every other case shows it. Any exception,
			// such as an out-of-range currentSongIndex, is printed and leaves the icon as it was.
			try {
				String url = playlist.get(currentSongIndex).getStrSLink();
				DownloadManager.Status status = downloadManager.getStatus(url);
				if (status == DownloadManager.Status.COMPLETE
						|| status == DownloadManager.Status.IN_PROGRESS) {
					String filepath = downloadManager.getFilePath(url);
					File file = new File(filepath);
					if (file.exists())
						imgDownloadIcon.setVisibility(View.INVISIBLE);
					else
						imgDownloadIcon.setVisibility(View.VISIBLE);
				} else {
					imgDownloadIcon.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (BaseActivity.mediaPlayer != null && mediaPlayer.isPlaying()) {
			onSongChanged(currentSongIndex);
		}

	}

	/**
	 * Starts a download of the current song only while fewer than maxDownloads downloaders
	 * exist. With a limit of 3 and 3 downloaders, a toast is shown and nothing is queued.
	 */
	protected void downloadCurrentSong() {
		// Free storage is checked once, before the downloader limit is tested.
		boolean hasFreeStorage = networkHelper.hasFreeStorage();
		try {
			if (downloadManager.getDownloaders().size() < maxDownloads) {
				imgDownloadIcon.setVisibility(View.INVISIBLE);
				// The else branch runs when the status is COMPLETE or when hasFreeStorage is
				// false.
				if (downloadManager.getStatus(currentSongUrl) != DownloadManager.Status.COMPLETE
						&& hasFreeStorage) {
					// Example: for a URL ending in "/music/track.mp3", filename is "track.mp3" and
					// path is the download folder followed by "track.mp3"; both are only logged.
					String filename = "" + currentSongUrl.substring(currentSongUrl.lastIndexOf("/") +
													1);
					String path = new FileDownloadHelper(this)
							.getDownloadPath() +
									currentSongUrl.substring(currentSongUrl.lastIndexOf("/")+1);
					Logger.debug("SongListAct", "path=" + path + "; filename="
							+ filename);
					downloadManager.getFilePath(currentSongUrl);
					downloadManager.addDownload(currentSongUrl);
				} else {
					Toast toast = Toast.makeText(this,
							"Song Already Downloaded..", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Shows the row icon of every favourite whose link equals the current URL,
					// ignoring case.
					for (int iSongToBeDownloaded = 0; iSongToBeDownloaded < favouriteSongs
							.size(); iSongToBeDownloaded++) {
						if (currentSongUrl.equalsIgnoreCase(favouriteSongs.get(
								iSongToBeDownloaded).getStrSLink())) {
							downloadIcons.get(iSongToBeDownloaded)
									.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				Toast toast = Toast.makeText(context,
						"We can not add more than " + maxDownloads
								+ " file for downloading.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true, and hides the header icon, only when the manager knows a path for the URL and
	 * that file exists. A null path returns false and leaves the icon untouched.
	 */
	public boolean checkLocalFile(final String url) {
		String filepath = downloadManager.getFilePath(url);
		if (filepath != null) {
			File file = new File(filepath);
			if (file.exists()) {
				imgDownloadIcon.setVisibility(View.INVISIBLE);
				return true;
			} else {
				imgDownloadIcon.setVisibility(View.VISIBLE);
			}
		}
		return false;
	}

	/**
	 * Call this before starting the activity; onCreate reads the value once.
	 */
	public static void setPendingConfig(ListLayoutConfig config) {
		FavouriteListActivity.pendingConfig = config;
	}

	@Override
	public void onFavouritesChanged() {
		try {
            // The old list is emptied before the reload, and a new adapter is bound only when the
            // list view already exists.
            if (favouriteSongs != null)
                favouriteSongs.clear();
            if(favouritesDb != null){
    			favouriteSongs = favouritesDb.getFavourites();
    			songAdapter = new SongListAdapter(favouriteSongs, this, config, downloadManager, this);
    			if(songListView != null){
    				songAdapter.setActionListener(this);
    				songListView.setAdapter(songAdapter);
    			}
            }
			if (favouritesMode == 1) {
				playlist = favouriteSongs;
				
				// Finds the playing song's new row by title, ignoring case. Example: removing row
				// 1 while row 3 plays moves currentSongIndex to 2. With no match, the index stays
				// unchanged.
				for (int iCount = 0; iCount<playlist.size(); iCount++){
					if(playlist.get(iCount).getStrTitle().equalsIgnoreCase(currentSongTitle)){
						currentSongIndex = iCount;
						break;
					}
				}
				onSongChanged(currentSongIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void playSongAt(int position, int mode) {
		if (config.checked) {
			onPlaybackStart();
		}
		baseArtistId = BaseActivity.listArtistId;
		// Stores the same key that onCreate looks for as an intent extra.
		songListExtraKey = "FavouriteListActivity";
		favouritesMode = 1;
		
		try {
			playlist = favouriteSongs;
			currentSongIndex = position;
			currentSongTitle = favouriteSongs.get(currentSongIndex).getStrTitle();
			txtTitle.setText(currentSongTitle);
			currentSongUrl = favouriteSongs.get(position).getStrSLink();
			// Availability is checked before the current player is stopped, so a network probe
			// happens on every play while online.
			boolean available = isSongAvailable(favouriteSongs.get(currentSongIndex));
			// Stops and resets the shared player and zeroes both seek bar progress values before
			// the next song starts.
			if (BaseActivity.mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				BaseActivity.songPlaying = false;
				mediaPlayer.reset();
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
			removeNotification();
			removeHighlight();
			// Playback is started through the play/pause button's own click handler, unless the
			// song was just removed as unavailable.
			if (available)
				btnPlayPause.performClick();
			onSongChanged(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isSongAvailable(final AudioCls song) {
		if(networkHelper != null && networkHelper.isNetworkAvailable(context)){
			try{
				// A Content-Length of 0 or less, where -1 means unknown, counts as unavailable.
				// When offline or on an exception, the method returns true. The size is asked on a
				// worker thread, as the main thread may not use the network, and waited for.
				FutureTask<Integer> contentLength = new FutureTask<Integer>(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						return new URL(song.getStrSLink()).openConnection().getContentLength();
					}
				});
				new Thread(contentLength).start();
				int filesize = contentLength.get();
				if(filesize <= 0){
					favouritesDb.removeSong(song);
					Toast toast = Toast.makeText(context, "Song is not available. Song Removed to Favourites", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					onRestart();
					return false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Same flow as downloadCurrentSong, but for a given row and URL. The header icon is hidden only when
	 * that row is the current song.
	 */
	private void downloadSong(int songToBeDownloaded, String url) {
		boolean hasFreeStorage = networkHelper.hasFreeStorage();
		try {
			if (downloadManager.getDownloaders().size() < maxDownloads) {
				// The header icon belongs to the current song, so it is hidden only when that row
				// is the one being downloaded.
				if (songToBeDownloaded == currentSongIndex) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
				if (downloadManager.getStatus(url) != DownloadManager.Status.COMPLETE && hasFreeStorage) {
					String filename = "" + url.substring(url.lastIndexOf("/") + 1);
					String path = new FileDownloadHelper(this).getDownloadPath()
							+ url.substring(url.lastIndexOf("/") + 1);
					Logger.debug("SongListAct", "path=" + path + "; filename=" + filename);
					downloadManager.getFilePath(url);
					downloadManager.addDownload(url);
				} else {
					Toast toast = Toast.makeText(this, "Song Already Downloaded..",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Only the row whose link equals the current song URL, ignoring case, gets its
					// icon shown again.
					if (currentSongUrl.equalsIgnoreCase(favouriteSongs.get(songToBeDownloaded).getStrSLink())) {
						downloadIcons.get(songToBeDownloaded).setVisibility(View.VISIBLE);
					}
				}
			} else {
				Toast toast = Toast.makeText(context, "we can not add more than "
						+ maxDownloads + " files for downloading.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// At the limit the header icon is shown again so the user can retry.
				imgDownloadIcon.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Starts analytics tracking for this screen; onStop stops it under the same screen
			// name.
			AnalyticsTracker.getInstance(this).startTracking(
					AppConstants.googleAnalyticsId, "Favourites Screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Tracking is stopped before the superclass stop runs.
		AnalyticsTracker.getInstance(this).stopTracking("Favourites Screen");
		super.onStop();
	}

	@Override
	public void onSongChanged(int currentSongIndex) {
		// In favourites mode the playing row is highlighted. Otherwise all highlights are cleared
		// through clearHighlight.
		if (favouritesMode == 1) {
			highlightListView(currentSongIndex);
		} else {
			clearHighlight();
		}
	}

	/**
	 * The playing row gets the playingTextColor colour only if its title also matches the current
	 * song title. All other rows get textColor. Off-screen rows get a null child, so the adapter
	 * builds a throwaway view.
	 */
	private void highlightListView(int currentSongIndex) {
		Logger.debug("SongListAct", "highlightListView is called; position=" + currentSongIndex);
		try {
			int count = favouriteSongs.size();
			for (int iCount = 0; iCount < count; iCount++) {
				ListAdapter adapter = songListView.getAdapter();
				// Child views exist only for visible rows: with the first visible position 4, row
				// 6 is child 2.
				View v = songListView.getChildAt(iCount - songListView.getFirstVisiblePosition());
				if (adapter != null) {
					View temp = adapter.getView(iCount, v, songListView);
					SongListAdapter.ViewHolder holder = (SongListAdapter.ViewHolder) temp.getTag();
					// The title is read from the current index, so an out-of-range index throws
					// and the catch below ends the whole pass.
					String songTitle = favouriteSongs.get(currentSongIndex).getStrTitle();
					if (iCount == currentSongIndex
							&& BaseActivity.currentSongTitle.equalsIgnoreCase(songTitle)) {
						holder.titleView.setTextColor(config.playingTextColor);
					} else {
						holder.titleView.setTextColor(config.textColor);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets every row title to the textColor colour.
	 */
	private void removeHighlight() {
		Logger.debug("SongListAct", "removeHighlight is called; ");
		try {
			int count = favouriteSongs.size();
			for (int iCount = 0; iCount < count; iCount++) {
				View v = songListView.getChildAt(iCount - songListView.getFirstVisiblePosition());
				ListAdapter adapter = songListView.getAdapter();
				View temp = adapter.getView(iCount, v, songListView);
				SongListAdapter.ViewHolder holder = (SongListAdapter.ViewHolder) temp.getTag();
				holder.titleView.setTextColor(config.textColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearHighlight() {
		removeHighlight();
	}

	// Actions
	@Override
	public void onDownloadClicked(int position, String url) {
		// Download
		AnalyticsTracker.getInstance(this).sendEvent("Favourites Screen",
				"Item Download Button Clicked", "Item Download Button Clicked",
				null);
		if (layoutConfig.downloadLocked) {
			if (bannerHelper.isReady(layoutConfig.downloadUnlockKey)) {
				downloadSong(position, url);
			} else {
				bannerHelper.unlock(layoutConfig.downloadUnlockKey);
			}
		} else {
			downloadSong(position, url);
		}
	}

	@Override
	public void onPlayClicked(int position, String url) {
		// Play
		playSongAt(position, 0);
		AnalyticsTracker.getInstance(this).sendEvent("Favourites Screen",
				"Songs List Play Clicked", "Songs List Play Clicked", null);
	}

	@Override
	public void onRingtoneClicked(int position, String url) {
		// Ringtone
		String source = downloadManager.getFilePath(url);
		String title = favouriteSongs.get(position).getStrTitle();
		String album = favouriteSongs.get(position).getStrArtist();
		setAsRingtone(source, title, album);
		AnalyticsTracker.getInstance(this).sendEvent("Favourites Screen",
				"Songs List Ringtone Clicked", "Songs List Ringtone Clicked",
				null);

	}

	@Override
	public void onCancelClicked(int position, String url) {
		// Cancel
		AnalyticsTracker.getInstance(this).sendEvent("Favourites Screen",
				"Songs List Cancel Clicked", "Songs List Cancel Clicked", null);
		DownloadManager.Status status = downloadManager.getStatus(url);
		if (status == DownloadManager.Status.IN_PROGRESS) {
			// Every downloader whose URL matches, ignoring case, is cancelled and its progress
			// entry removed, with one toast for each match.
			for (int index = 0; index < downloadManager.getDownloaders().size(); index++) {
				Downloader downloader = downloadManager.getDownloader(index);
				if (url.equalsIgnoreCase(downloader.getUrl())) {
					downloader.cancel();
					downloadProgress.remove(url);
					Toast toast = Toast.makeText(this,
							"Song download cancelled", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	@Override
	public void onCallerTuneClicked(int position, String url) {
		// Callertune
		AnalyticsTracker.getInstance(this).sendEvent("Favourites Screen",
				"Songs List Callertune Clicked",
				"Songs List Callertune Clicked", null);
	}

	@Override
	public void onFavouriteClicked(int position, String source) {

	}

	@Override
	public void onShareClicked(int position, String source) {

	}

	// DownloadProgress
	@Override
	public void onProgress(String url, int progress) {
		super.onProgress(url, progress);
		// Locks on the URL string object, so only callers passing that same String instance are
		// serialised.
		synchronized (url) {
			downloadProgress.put(url, progress);
			Logger.debug(logTag, "progress= " + progress + "; url=" + url);
			// Only visible rows are scanned, and getView re-binds the first matching row so it
			// shows the new progress; rows off screen pick the progress up when they are next
			// bound.
			for (int position = songListView.getFirstVisiblePosition(); position <= songListView.getLastVisiblePosition(); position++) {
				if (url.equalsIgnoreCase(favouriteSongs.get(position).getStrSLink())) {
					View v = songListView.getChildAt(position - songListView.getFirstVisiblePosition());
					v = songListView.getAdapter().getView(position, v, songListView);
					break;
				}
			}
		}
	}

	@Override
	public void onDownloadStatus(Downloader.DownloadStatus status, String source,
			String errorMessage) {
		super.onDownloadStatus(status, source, errorMessage);
		try {
			// COMPLETE also drops the progress entry. COMPLETE and DOWNLOADING hide the header
			// icon for the current song, and any other status shows it again.
			if (status == Downloader.DownloadStatus.COMPLETE) {
				downloadProgress.remove(source);
				if (source.equalsIgnoreCase(currentSongUrl)) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			} else if (status == Downloader.DownloadStatus.DOWNLOADING) {
				if (source.equalsIgnoreCase(currentSongUrl)) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				if (source.equalsIgnoreCase(currentSongUrl)) {
					imgDownloadIcon.setVisibility(View.VISIBLE);
				}
			}
			// Every status change refreshes all rows from the adapter.
			songAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
