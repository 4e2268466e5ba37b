/*
 * Shows a song list split into swipeable pages, with a page counter and previous/next arrows, on
 * top of the player screen it inherits from BaseActivity. onCreate takes the static pendingConfig
 * and the song list from the intent, or keeps the static songList from an earlier launch, and then
 * setupPager builds the pager, arrows and search button. Row actions arrive through the
 * SongListListener callbacks: they play a song, queue or cancel a download, set a ringtone or open
 * caller tunes. Download progress and status callbacks redraw rows of the current page. The
 * current song's URL, title, index and the playlist are shared state that many of these paths read
 * and overwrite.
 */
package com.brabelor.musiclib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.dm.Downloader;
import com.brabelor.dm.Downloader.DownloadStatus;
import com.brabelor.musiclib.helper.SongListPagerAdapter;
import com.brabelor.musiclib.template.AudioCls;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.SongHighlightListener;
import unnamed.FileDownloadHelper;
import unnamed.Logger;
import unnamed.MediaItem;
import unnamed.PagerConfig;
import unnamed.SongListListener;
import unnamed.SongPagerListAdapter;

public class SongListPagerAct extends BaseActivity implements
		OnPageChangeListener, SongHighlightListener, SongListListener {

	/**
	 * Callers set this through setPendingConfig before starting the screen, and onCreate copies it
	 * into the instance field config.
	 */
	public static PagerConfig pendingConfig;
	PagerConfig config;
	SongListPagerAdapter pagerAdapter;
	ViewPager viewPager;
	TextView pageCounter;
	ImageView prevButton;
	ImageView nextButton;
	ImageView searchButton;
	/**
	 * Tag used for this screen's own log lines.
	 */
	public final String logTag = "SongListPagerAct";

	/**
	 * Static, so it outlives one instance: an intent without a list reuses the previous list, and
	 * the search button hands it to SearchAct.
	 */
	public static ArrayList<AudioCls> songList;
	/**
	 * Title shown in the header bar; see onCreate for how the intent can change it.
	 */
	public static String headerText = "";

	public static void setPendingConfig(PagerConfig config) {
		pendingConfig = config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// set the corresponding activity class
		activityClass = SongListPagerAct.class;

		networkHelper = new AppHelper(this);
		// A new instance always starts with config null, so this copies pendingConfig in every
		// case, even when pendingConfig is null.
		if (pendingConfig != null || config == null) {
			config = pendingConfig;
		}

		// Without a config the layout ids are unknown. The screen starts the app's launch screen
		// named by the skin, shows a restart message and closes.
		if (config != null) {
			setContentView(config.layoutRes);

			Intent intent = getIntent();

			// A list extra replaces the static songList; without one, the list from an earlier
			// launch stays in place.
			if (intent.hasExtra("com.brabelor.musiclib.SONG_LIST")) {
				songList = intent.getExtras().getParcelableArrayList(
						"com.brabelor.musiclib.SONG_LIST");
				Logger.info(logTag, "array size = " + songList.size());
			}

			// The list becomes the player's playlist only when the intent carries this key, the
			// same string that playFromPosition stores in songListExtraKey.
			if (intent.hasExtra("SongListPagerAct")) {
				if (songList != null) {
					playlist = songList;
				}
			}

			// An empty HEADER_TEXT extra leaves headerText at its earlier value instead of
			// clearing it; a missing extra falls back to the config's header.
			if (intent.hasExtra("HEADER_TEXT")) {
				String string = intent.getExtras().getString(
						"HEADER_TEXT");
				if (!string.equals(""))
					headerText = intent.getExtras().getString(
							"HEADER_TEXT");
			} else {
				headerText = config.headerText;
			}

			// Runs after songList and headerText are settled, because setupPager reads both.
			setupPager();

		} else {
			try {
				Intent intent = new Intent();
				intent.setComponent(ComponentName
						.unflattenFromString(skinConfig.notificationInfo.activityName));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			Toast t = Toast.makeText(SongListPagerAct.this,
					AppConstants.dataNotAvailableMessage + "\n"
							+ AppConstants.restartAppMessage, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			finish();
		}

	}

	/**
	 * Index of the page on screen; only onPageSelected sets it, and the arrows and every row
	 * lookup through pagerAdapter.getListView depend on it.
	 */
	public int currentPage = 0;

	/**
	 * Expects config and songList to be set. When no song is current yet, songList must hold at
	 * least one song, since item 0 is read.
	 */
	private void setupPager() {

		// Every view id comes from config, so one class can serve layouts whose ids differ.
		viewPager = ((ViewPager) findViewById(config.viewPagerId));
		pagerAdapter = new SongListPagerAdapter(SongListPagerAct.this,
				songList, config);
		pagerAdapter.setListener(this);
		viewPager.setAdapter(pagerAdapter);

		pageCounter = (TextView) findViewById(config.pageCounterId);
		prevButton = (ImageView) findViewById(config.prevButtonId);
		nextButton = (ImageView) findViewById(config.nextButtonId);

		// header
		txtHeaderTitle.setText(headerText);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the first page onPageSelected hides this arrow, so in normal use it is never
				// pressed there.
				viewPager.setCurrentItem(currentPage - 1);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(currentPage + 1);
			}
		});

		viewPager.setOnPageChangeListener(this);
		// ViewPager does not report the initial page to its listener, so this call sets the
		// counter, e.g. "1/5", and the arrow visibility for page 0.
		onPageSelected(0);

		// When nothing is current yet, the first song of this list becomes the current one, so the
		// play button has a URL to start.
		if (currentSongTitle == null || currentSongUrl == null) {
			playlist = songList;
			currentSongUrl = playlist.get(0).getStrSLink();
			currentSongTitle = playlist.get(0).getStrTitle();
		}

		if (config.searchEnabled) {
			searchButton = (ImageView) findViewById(config.searchButtonId);
			searchButton.setImageResource(config.searchIconRes);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SongListPagerAct.this,
							SearchAct.class);

					if (SongListPagerAct.songList != null) {
						// Put some constraints for not passing really big list
						// (eg: more than 400)
						if (SongListPagerAct.songList.size() > 400) {
							// Large lists go through the static field, so SearchAct reads the same
							// list object instead of a copy taken from the intent.
							SearchAct.songs = SongListPagerAct.songList;
						} else {
							intent.putParcelableArrayListExtra(
									"com.brabelor.musiclib.SONG_LIST",
									songList);
						}
					}
					// Request code 1 is not checked in onActivityResult, so results from the
					// caller tune screen, which uses the same code, arrive there too.
					startActivityForResult(intent, 1);
				}
			});
			searchButton.setVisibility(View.VISIBLE);
		}

		// Without a network, any open progress dialog is closed and a message is shown, but the
		// pager stays usable.
		if (!networkHelper.isNetworkAvailable(SongListPagerAct.this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}
			networkHelper.showMessageDialog(AppConstants.noInternetMessage,
					(Context) this);
		}
	}

	// handle result for search option
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The result code is used as the index of the chosen song in the returned list, e.g.
			// result code 3 picks the fourth entry. When data is null, the exception is caught
			// below and nothing changes.
			if (data.hasExtra("com.brabelor.musiclib.SONG_LIST")) {
				AudioCls songObject = (AudioCls) data
						.getParcelableArrayListExtra(
								"com.brabelor.musiclib.SONG_LIST")
						.get(resultCode);

				// The playlist is reduced to just the chosen song, so index 0 is the current song.
				playlist = new ArrayList<AudioCls>();
				playlist.add(songObject);
				currentSongIndex = 0;

				// set url of the songs
				currentSongUrl = playlist.get(0).getStrSLink();
				currentSongTitle = playlist.get(0).getStrTitle();

				// The player is stopped and reset and both flags are cleared, so the play button
				// click below starts the new URL from the beginning.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}

					mediaPlayer.reset();
					seekBar.setProgress(0);
					seekBar.setSecondaryProgress(0);
				}
				songPlaying = false;
				songPaused = false;
				btnPlayPause.performClick();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen for song-change highlight callbacks each time it comes back to the
		// front.
		setHighlightListener(this);

		// The click handler is set again on every resume and replaces the previous one.
		if (imgDownloadIcon != null) {
			imgDownloadIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AnalyticsTracker.getInstance(
							SongListPagerAct.this).sendEvent(
							"Songs Pager Screen",
							"Download Button Clicked",
							"Download Button Clicked - "
									+ currentSongTitle, null);
					// When ensureAndroidFolder fails, the storage is treated as not mounted and
					// nothing is downloaded.
					if (!networkHelper.ensureAndroidFolder()) {
						Toast sdToast = Toast.makeText(
								SongListPagerAct.this,
								AppConstants.sdCardNotMountedMessage,
								Toast.LENGTH_SHORT
								);
						sdToast.setGravity(Gravity.CENTER,
								0, 0);

						sdToast.show();
					} else {
						Logger.info("SongsListAct",
								"DOWNLOAD BUTTON CLICKED");
						// check whether network is available
						if (!networkHelper
								.isNetworkAvailable(SongListPagerAct.this)) {
							networkHelper.showAlertDialog(
									AppConstants.noInternetMessage,
									SongListPagerAct.this);
						} else {
							// With ads on, the download starts only once bannerHelper reports the
							// ad as ready; otherwise unlock is requested and this click does
							// nothing more.
							if (layoutConfig.adEnabled) {
								if (bannerHelper
										.isReady(layoutConfig.adId)) {
									downloadCurrentSong();
								} else {
									bannerHelper
											.unlock(
													layoutConfig.adId);
								}
							} else
								downloadCurrentSong();
						}
					}
				}
			});

			// update the download icon at the time of resuming the activity
			try {

				// The URL is read again from the playlist at currentSongIndex, since the song may
				// have changed while the screen was hidden. The icon is hidden only when the
				// download is complete or in progress and its file exists on disk.
				if (currentSongUrl != null) {
					currentSongUrl = playlist.get(currentSongIndex)
							.getStrSLink();
					Status status = downloadManager.getStatus(currentSongUrl);

					if (status == Status.COMPLETE
							|| status == Status.IN_PROGRESS) {
						String path = downloadManager
								.getFilePath(currentSongUrl);
						File file = new File(path);
						if (file.exists()) {
							imgDownloadIcon.setVisibility(View.INVISIBLE);
						} else {
							imgDownloadIcon.setVisibility(View.VISIBLE);
						}
					} else {
						imgDownloadIcon.setVisibility(View.VISIBLE);
					}
				} else {
					// With no current song there is nothing to download, so the icon stays hidden.
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues the current song for download if fewer than maxDownloads downloads exist, it is not
	 * already COMPLETE and storage is free.
	 */
	protected void downloadCurrentSong() {
		// check for the memory
		boolean isMemoryAvailable = networkHelper.hasFreeStorage();

		try {
			// The limit counts every downloader in the manager's list, whatever its state.
			if (downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {

				// The icon is hidden before the status check, so it also stays hidden when the
				// song is already complete or storage is full.
				imgDownloadIcon.setVisibility(View.INVISIBLE);

				Status status = downloadManager.getStatus(currentSongUrl);
				// Full storage leads to the same "already downloaded" message as a completed song.
				if (status != Status.COMPLETE && isMemoryAvailable) {

					String fileName = "";
					// The file name is the part of the URL after its last slash, e.g.
					// ".../songs/track.mp3" gives "track.mp3"; a URL with no slash is used whole,
					// because lastIndexOf returns -1.
					fileName = fileName
							+ currentSongUrl
									.substring(currentSongUrl
											.lastIndexOf("/") + 1);

					// Files go into a subfolder, named by the streaming quality label, under the
					// download path.
					String path = new FileDownloadHelper(SongListPagerAct.this).getDownloadPath()
							+ File.separator + getStreamingQualityLabel()
							+ File.separator;
					Logger.info("SongListPagerAct", "SongListPagerAct path="
							+ path + "; filename=" + fileName);

					downloadManager
							.addDownload(currentSongUrl, path, fileName);
					Logger.info(
							"SongListPagerAct",
							"SongListPagerActsaved path="
									+ downloadManager
											.getFilePath(currentSongUrl));

				} else {

					Toast t = Toast.makeText(SongListPagerAct.this,
							"Song Already Downloaded..", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}

			} else {
				Toast t = Toast
						.makeText(
								SongListPagerAct.this,
								"We cannot add more than "
										+ SongListAct.maxDownloads
										+ " file for downloading.",
								Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onMessage(int what, String message) {
	}

	// ViewPager change callbacks
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pageNum) {
		// modify the page counter "1/5"
		currentPage = pageNum;
		// Pages are shown counting from 1, e.g. index 4 of a five-page adapter shows "5/5".
		pageCounter.setText((pageNum + 1) + "/" + pagerAdapter.getCount());

		// modify images of the next and previous button
		if (pageNum == 0) {
			// disable the prev button
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}

		// A single page hides both arrows, because page 0 is both the first and the last page.
		if (pageNum == pagerAdapter.getCount() - 1) {
			// disable the next button
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}

		AnalyticsTracker.getInstance(
				SongListPagerAct.this).sendEvent(
				"Songs Pager Screen",
				"Songs Pager Changed", "Songs Pager Changed",
				null);
	}

	@Override
	public void onProgress(String url, int progress) {
		super.onProgress(url, progress);
		Logger.debug(logTag,
				"onItemDownloadProgressChanged progress = " + progress
						+ ";  url=" + url);
		synchronized (url) {
			downloadProgress.put(url, progress);
			ListView listView = pagerAdapter.getListView(currentPage);
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();

			for (int i = first; i <= last; i++) {
				String selectedSongUrl = pagerAdapter.getSongList(currentPage)
						.get(i).getStrSLink();
				if (url.equalsIgnoreCase(selectedSongUrl)) {
					// getChildAt counts from the first visible row, e.g. row 12 with row 10 first
					// on screen is child 2.
					View childViewAtPosition = listView.getChildAt(i
							- listView.getFirstVisiblePosition());
					listView.getAdapter()
							.getView(i, childViewAtPosition, listView);
					break;
				}
			}
		}
	}

	@Override
	public void onDownloadStatus(DownloadStatus status, String url, String filePath) {
		Logger.debug(logTag,
				"onDownloadStatusChanged status = " + status + ";  url="
						+ url);
		super.onDownloadStatus(status, url, filePath);
		try {
			// Any status for the current song hides the header icon; only COMPLETE also drops the
			// stored progress for the URL.
			if (status == DownloadStatus.COMPLETE) {
				downloadProgress.remove(url);

				if (url.equalsIgnoreCase(currentSongUrl)) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}

			} else {
				if (url.equalsIgnoreCase(currentSongUrl)) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			}
			// The whole adapter of the current page is refreshed, so every row redraws with the
			// new status.
			ListView lstView = pagerAdapter.getListView(currentPage);
			((SongPagerListAdapter) lstView.getAdapter())
					.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSongsLoaded(int position, ArrayList<AudioCls> arrayList) {
		// obtain the strSLink for particular song in the songlist
		String url = arrayList.get(position).getStrSLink();
		String title = arrayList.get(position).getStrTitle();

		AnalyticsTracker.getInstance(SongListPagerAct.this).sendEvent(
				"Songs Pager Screen",
				"Item Download Button Clicked",
				"Item Download Button Clicked - " + title, null);
		if (layoutConfig.adEnabled) {
			if (bannerHelper.isReady(layoutConfig.adId)) {
				downloadSong(position, url);
			} else {
				bannerHelper.unlock(layoutConfig.adId);
			}
		} else {
			downloadSong(position, url);
		}
	}

	/**
	 * Same rules as downloadCurrentSong, but for the given row's URL. The header icon changes only when
	 * position equals currentSongIndex, and it is shown again when the limit is reached.
	 */
	private void downloadSong(int position, String url) {
		// check for the memory
		boolean isMemoryAvailable = networkHelper.hasFreeStorage();

		try {
			if (downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {

				// Only the current song's row controls the header icon; downloads of other rows
				// leave it alone.
				if (position == currentSongIndex) {
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}

				Status status = downloadManager.getStatus(url);
				if (status != Status.COMPLETE && isMemoryAvailable) {

					String fileName = "";
					fileName = fileName
							+ url.substring(url.lastIndexOf("/") + 1);

					String path = new FileDownloadHelper(SongListPagerAct.this).getDownloadPath()
							+ File.separator + getStreamingQualityLabel()
							+ File.separator;
					Logger.info("SongListPagerAct", "SongListPagerAct path="
							+ path + "; filename=" + fileName);

					// Logs the row position together with both the static list's URL and the URL
					// passed in.
					Logger.info(
							"SongListPagerAct",
							"SongListPagerAct pos="
									+ position
									+ ";u="
									+ songList.get(position)
											.getStrSLink() + "; url="
									+ url);

					downloadManager.addDownload(url, path, fileName);
					Logger.info("SongListPagerAct",
							"SongListPagerActsaved path="
									+ downloadManager.getFilePath(url));

				} else {
					Toast t = Toast.makeText(SongListPagerAct.this,
							"Song Already Downloaded..", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			} else {
				Toast t = Toast
						.makeText(
								SongListPagerAct.this,
								"we cannot add more than "
										+ SongListAct.maxDownloads
										+ " files for downloading.",
								Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				imgDownloadIcon.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSongsAdded(int position, ArrayList<AudioCls> arrayList) {
		playFromPosition(position, arrayList);
		String title = arrayList.get(position).getStrTitle();
		AnalyticsTracker.getInstance(SongListPagerAct.this).sendEvent(
				"Songs Pager Screen",
				"Songs List Play Clicked", "Songs List Play Clicked - "
						+ title, null);
	}

	/**
	 * Makes arrayList the playlist with pos as the current song, resets the player and presses the
	 * play button so that playback starts for the new URL.
	 */
	private void playFromPosition(int pos, ArrayList<AudioCls> arrayList) {
		try {
			// Marks this screen as the source of the playlist; onCreate copies songList into
			// playlist only for intents that carry this key.
			songListExtraKey = "SongListPagerAct";

			btnPlayPause.setImageResource(layoutConfig.playIcon);

			// Copying listArtistId into baseArtistId makes onSongChanged treat this list as the
			// one playing and so allow highlighting.
			baseArtistId = listArtistId;
			playlist = arrayList;
			// Set to 0 so the favouritesMode != 1 check in onSongChanged allows highlighting.
			FavouriteListActivity.favouritesMode = 0;

			SongListPagerAct.playSongNumber = pos;

			// set the next play position
			currentSongIndex = pos;
			currentSongTitle = arrayList.get(currentSongIndex).getStrTitle();
			txtTitle.setText(currentSongTitle);
			currentSongUrl = arrayList.get(currentSongIndex).getStrSLink();

			// The network check runs only when checkLocalFile returns false, so a downloaded copy
			// can play without a connection.
			if (!checkLocalFile()) {
				// check for network availability
				if (!networkHelper.isNetworkAvailable(SongListPagerAct.this)) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog.cancel();
					}
					alertDialog = networkHelper.showMessageDialog(
							AppConstants.noInternetMessage, (Context) this);
				}
			}

			// The player is stopped and reset before the click, so the click prepares the new URL
			// and does not resume the old one.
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
			removeNotification();
			btnPlayPause.performClick();
			// Every row on the current page goes back to the normal title colour.
			removeHighlight();
			// With autoStart set, onPlaybackStart is called straight away as well as the play
			// button click.
			if (config.autoStart) {
				onPlaybackStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSongsRemoved(int position, ArrayList<AudioCls> arrayList) {
		// obtain the strSLink for particular song in the songlist
		String strSlink = arrayList.get(position).getStrSLink();
		String songPath = downloadManager.getFilePath(strSlink);
		String songTitle = arrayList.get(position).getStrTitle();
		// call the setAsRingtone method
		setAsRingtone(songPath, songTitle, arrayList.get(position)
				.getStrArtist());
		AnalyticsTracker.getInstance(SongListPagerAct.this).sendEvent(
				"Songs Pager Screen",
				"Songs List Ringtone Clicked", "Songs List Ringtone Clicked - "
						+ songTitle, null);
	}

	@Override
	public void onSongsMoved(int position, ArrayList<AudioCls> arrayList) {
		// obtain the strSLink for particular song in the songlist
		String strSlink = arrayList.get(position).getStrSLink();
		
		String songTitle = arrayList.get(position).getStrTitle();
		Status status = downloadManager.getStatus(strSlink);
		if (status == Status.IN_PROGRESS) {
			for (int i = 0; i < downloadManager.getDownloaders().size(); i++) {
				Downloader downloader = downloadManager.getDownloader(i);
				if (strSlink.equalsIgnoreCase(downloader.getUrl())) {
					downloader.cancel();
					downloadProgress.remove(strSlink);
					Toast t = Toast.makeText(SongListPagerAct.this,
							"Song download cancelled", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				// When the cancelled song is the current one, the header icon comes back so the
				// download can be started again.
				if (strSlink.equalsIgnoreCase(currentSongUrl)) {
					imgDownloadIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		AnalyticsTracker.getInstance(SongListPagerAct.this).sendEvent(
				"Songs Pager Screen",
				"Songs List Cancel Clicked", "Songs List Cancel Clicked - "
						+ songTitle, null);
	}

	@Override
	public void onSongsCleared(int position, ArrayList<AudioCls> arrayList) {
		String title = arrayList.get(position).getStrTitle();
		AnalyticsTracker.getInstance(SongListPagerAct.this).sendEvent(
				"Songs Pager Screen",
				"Songs List Callertune Clicked",
				"Songs List Callertune Clicked - " + title, null);
		ArrayList<MediaItem> arrCallertuneMedia = arrayList.get(position)
				.getAlCallerTuneCls();
		if (arrCallertuneMedia != null) {
			if (arrCallertuneMedia.size() > 0) {
				String songTitle = arrayList.get(position).getStrTitle();
				Intent callertuneIntent = new Intent(SongListPagerAct.this,
						CallerTuneAct.class);
				callertuneIntent.putExtra("song_title", songTitle);
				callertuneIntent
						.putParcelableArrayListExtra(
								"com.brabelor.musiclib.CALLER_TUNE",
								arrCallertuneMedia);
				startActivityForResult(callertuneIntent, 1);
			} else {
				Toast t = Toast.makeText(SongListPagerAct.this,
						AppConstants.dataNotAvailableMessage,
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		} else {
			Toast t = Toast.makeText(SongListPagerAct.this,
					AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	/**
	 * Rebinds every row of the current page's list through the adapter and resets its title
	 * colour. For rows off screen getChildAt returns null, so the adapter is asked for a view that
	 * is never displayed.
	 */
	private void removeHighlight() {
		Logger.debug(logTag, "removeHighlight is called");
		try {

			ListView lstView = pagerAdapter.getListView(currentPage);
			int count = lstView.getAdapter()
					.getCount();
			for (int position = 0; position < count; position++) {

				View childViewAtPosition = lstView
						.getChildAt(position - lstView
								.getFirstVisiblePosition());
				View vi = lstView.getAdapter().getView(position,
						childViewAtPosition, lstView);
				SongPagerListAdapter.SongPagerViewHolder holder = (SongPagerListAdapter.SongPagerViewHolder) vi.getTag();
				holder.titleView.setTextColor(config.textColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Highlights only while the shown list is the playing one and favouritesMode is not 1.
	 * Otherwise all highlights are cleared.
	 */
	@Override
	public void onSongChanged(int position) {

		if ((listArtistId == baseArtistId)
				&& (FavouriteListActivity.favouritesMode != 1)) {
			highlightSong(position);
		} else {
			clearHighlight();
		}

	}

	/**
	 * Gives the playing colour to row position only, and only if its URL in the current page's
	 * list equals the playing URL; every other row gets the normal colour.
	 */
	private void highlightSong(int position) {

		Logger.info("SongListAct", "highlightListView is called; position="
				+ position);
		// get the reference of particular listview

		try {
			ListView lstView = pagerAdapter.getListView(currentPage);

			int count = lstView.getAdapter()
					.getCount();

			for (int i = 0; i < count; i++) {
				View currentView = lstView.getChildAt(i
						- lstView.getFirstVisiblePosition());
				// Get the View..from Adapter..
				View vi = lstView.getAdapter().getView(i, currentView, lstView);
				SongPagerListAdapter.SongPagerViewHolder holder = (SongPagerListAdapter.SongPagerViewHolder) vi.getTag();

				// The lookup uses position and not i, so it gives the same URL on every pass; a
				// position past the end of the list throws on the first pass, before any row is
				// recoloured.
				String listViewSongUrl = pagerAdapter.getSongList(currentPage)
						.get(position).getStrSLink();

				// obtain the strSlink for particular song in the songlist
				if ((i == position)
						&& (BaseActivity.currentSongUrl
								.equalsIgnoreCase(listViewSongUrl))) {
					holder.titleView.setTextColor(config.playingTextColor);
				} else {
					holder.titleView.setTextColor(config.textColor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearHighlight() {
		// Highlights are cleared through the same row loop used after a new song starts.
		removeHighlight();
	}

	@Override
	public void onBackPressed() {
		// Back simply finishes the screen instead of using the default handling.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Analytics tracking for this screen runs from onStart to onStop; a failure to start
			// tracking is printed and ignored.
			AnalyticsTracker.getInstance(this).startTracking(
					AppConstants.googleAnalyticsId, "Songs Pager Screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		AnalyticsTracker.getInstance(SongListPagerAct.this).stopTracking(
				"Songs Pager Screen");
		super.onStop();
	}
}
