/*
 * Shows a list of songs passed in through an intent extra, plays a chosen song through the player
 * state inherited from BaseActivity, and manages downloads for each row. The static sharedConfig
 * must be set with setConfig before launch: onCreate copies it into config, and without it the
 * activity asks the app to restart and finishes. onCreate reads the extras, decides whether this
 * list becomes the shared playlist, and then setupSongList wires the adapter, the click listeners
 * and the auto-play rules. Row taps and adapter row callbacks all end in playSongAt, which resets
 * the player, sets the current-song fields and clicks the play button. Download callbacks keep
 * downloadProgress, the header download icon and the rows in step.
 */
package com.brabelor.musiclib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.template.AudioCls;

import java.io.File;
import java.util.ArrayList;

import unnamed.SongListConfig;
import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.SongHighlightListener;
import unnamed.FileDownloadHelper;
import unnamed.Logger;
import unnamed.MediaItem;
import unnamed.RowActionListener;
import unnamed.SongListActAdapter;

/**
 * Registered as the highlight listener in onResume, so the player can call onSongChanged and
 * clearHighlight, and passed to the adapter as the receiver of each row's button actions.
 */
public class SongListAct extends BaseActivity implements SongHighlightListener,
RowActionListener
{
	/**
	 * Filled from the songListKey extra; every position given to the row callbacks and the click
	 * listeners indexes into this list.
	 */
	public ArrayList<AudioCls> songList;
	public static final String songListKey = "com.brabelor.musiclib.SONG_LIST";
	public static final String songOptionsKey = "com.brabelor.musiclib.SONG_OPTIONS";
	/**
	 * Static, so it is shared by every instance and must be set through setConfig before the
	 * activity is created.
	 */
	public static SongListConfig sharedConfig;
	SongListConfig config;
	SongListActAdapter adapter;
	private ListView listView;
	private com.google.android.gms.ads.AdView bannerAdView;
	/**
	 * True between onResume and onPause; being static, it reflects the last instance that changed
	 * it.
	 */
	public static boolean resumed;
	private final String className = "SongListAct";

	String tag = "SongListAct";
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		activityClass = SongListAct.class;
		
		context = this;
		
		// Both checks leave config equal to sharedConfig, so a null sharedConfig leads to the
		// restart branch below.
		if(sharedConfig != null)
		{
			this.config = sharedConfig;
		}
		
		if(config == null)
			config = sharedConfig;

		AppHelper appHelper = new AppHelper(this);
		if(config != null)
		{
			setContentView(config.layoutResId);

			Intent intent = getIntent();
			Bundle bndl = intent.getExtras();
			// PLAY_SONG_NUMBER defaults to -1, which setupSongList treats as "no song requested";
			// the two artist ids are compared below to decide whether this list takes over the
			// playlist.
			if(bndl != null)
			{
				listArtistId = bndl.getInt("LIST_ARTIST_ID");
				baseArtistId = bndl.getInt("BASE_ARTIST_ID");
				artistIdBase = bndl.getInt("NUM_OF_ARTIST");
				playSongNumber = bndl.getInt("PLAY_SONG_NUMBER", -1);
			}

			if(intent.hasExtra(songListKey))
			{
				int size = this.getIntent().getParcelableArrayListExtra(songListKey).size();
				// An empty list shows a message and returns before setupSongList(), leaving songList
				// unset.
				if(size == 0)
				{
					appHelper.showMessageDialog(AppConstants.dataNotAvailableMessage, this);
					return;
				}
				songList = this.getIntent().getParcelableArrayListExtra(songListKey);


				// When the ids match, this list is the playlist. Otherwise it is adopted only when
				// the player is idle and BASE_OPENED is still false. Example: ids 3 and 0, player
				// null, flag false: baseArtistId becomes 3, playlist becomes songList, and the
				// flag is set, so a later list with another id keeps the old playlist.
				if(listArtistId == baseArtistId)
				{
					playlist = songList;
					
				}else
				{
					// A player that is currently playing keeps its playlist and base id unchanged.
					if(mediaPlayer!=null)
					{
						if(!mediaPlayer.isPlaying())
						{
							if(songPlaying || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BASE_OPENED", false))
							{
								// do nothing
							}else
							{
								markBaseOpened();
								baseArtistId = listArtistId;
								playlist = songList;
							}
						}
					}else
					{
						if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BASE_OPENED", false))
						{
							// do nothing
						}else
						{
							markBaseOpened();
							baseArtistId = listArtistId;
							playlist = songList;
						}
					}
				}

				Logger.info(tag, "=============== "+size+" ITEMS ARE FOUND IN ARRAY LIST ===========");
			}
			else
			{
				Logger.info("Debug", "========== error: array not found =========================");
			}

			// Failures while wiring the list are printed and swallowed, so the screen can stay
			// partly set up.
			try
			{
				setupSongList();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}else
		{
			// Without a config the screen can't be built: the user is told, a package-scoped
			// RESTART_APP broadcast is sent, the notification is removed and the activity finishes
			// with result code 5.
			Toast toast = Toast.makeText(context, AppConstants.restartAppMessage, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			sendBroadcast(new Intent(this.getApplicationContext().getPackageName() + ".RESTART_APP"));
			removeNotification();
			setResult(5);
			finish();
		}
	}

	/**
	 * Writes BASE_OPENED synchronously with commit so the next onCreate sees it; nothing in this
	 * class sets it back to false.
	 */
	private void markBaseOpened()
	{
		try
		{
			//save the first BS
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("BASE_OPENED", true);
			editor.commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs config and songList set by onCreate; the auto-play branches read songList.get(0) or
	 * songList.get(playSongNumber), so they assume a non-empty list and a valid index.
	 */
	private void setupSongList()
	{
		listView = (ListView) findViewById(config.listViewId);
		adapter = new SongListActAdapter(songList, this, config, downloadManager, this);
		if(config.useCustomTypeface)
			adapter.setTypeface(config.typeface);
		adapter.setListener(this);

		listView.setAdapter(adapter);
		// A tap makes this list the playlist and plays the row, passing the saved option, which is
		// -1 when none was ever saved.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
			    baseArtistId = listArtistId;
			    playlist = songList;
			    playSongAt(position, loadSongOption());	    
			}
		});


		// Returning true consumes the long press, so the plain click listener does not fire as
		// well; the handler only logs.
		listView.setLongClickable(true);
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					public boolean onItemLongClick(AdapterView<?> list, View view,
							int pos, long id)
					{
						Logger.debug("long clicked", "pos: " + pos);
						return true;
					}
				});

		// With playFirstSong on and nothing playing, the first isPlayFirstSong branch only
		// preselects song 0 without starting it. Otherwise the current URL is resumed or song 0 is
		// chosen and played, and setPlayFirstSong records that this happened.
		if(layoutConfig.playFirstSong)
		{
			
			if(songPlaying)
			{
				// a song is already playing; leave it
			}else
			{
				if(isPlayFirstSong())
				{
					currentSongTitle = songList.get(0).getStrTitle();
					currentSongUrl = songList.get(0).getStrSLink();
					currentSongIndex = 0;
				}else
				{
					Logger.info("SongListAct", "mBaseEntity.Play_First_Song="+layoutConfig.playFirstSong);

					if(currentSongUrl != null)
					{
						btnPlayPause.performClick();
					}else
					{
						currentSongTitle = songList.get(0).getStrTitle();
						currentSongUrl = songList.get(0).getStrSLink();
						currentSongIndex = 0;
						
						btnPlayPause.performClick();
					}
					setPlayFirstSong();
				}
			}

		}else if(layoutConfig.playSelectedSong)
		{
			// Runs only when the extra named a song. Example: playSongNumber 4 with
			// currentSongIndex 2: the player is stopped and reset and song 4 starts. With both at
			// 0 and nothing playing, song 0 is restarted; any other matching case is left alone.
			if(playSongNumber != -1)
			{
			    if(currentSongIndex != playSongNumber)
			    {
			        mediaPlayer.stop();
			        mediaPlayer.reset();
			        songPlaying = false;
			        songPaused = true;
			        currentSongTitle = songList.get(playSongNumber).getStrTitle();
			        currentSongUrl = songList.get(playSongNumber).getStrSLink();
			        currentSongIndex = playSongNumber;
			        btnPlayPause.performClick();
			    }else
			    {
			        if(songPlaying || currentSongIndex != 0)
			        {
			            
			        }else
			        {
			            mediaPlayer.stop();
                        mediaPlayer.reset();
			            songPlaying = false;
                        songPaused = true;
                        
                        currentSongTitle = songList.get(playSongNumber).getStrTitle();
                        currentSongUrl = songList.get(playSongNumber).getStrSLink();
                        currentSongIndex = playSongNumber;
                        
                        btnPlayPause.performClick();
			        }
			    }
			    
				
			}
		}

		txtHeaderTitle.setText(config.headerTitle);

		// config.startOnCreate decides whether the onPlaybackStart hook also fires when the list
		// opens.
		if(config.startOnCreate)
			onPlaybackStart();

		// Offline, any open progress dialog is closed first so the no-internet alert is not hidden
		// behind it.
		if(!networkHelper.isNetworkAvailable(this))
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog.cancel();
			}
			showAlertDialog(AppConstants.noInternetMessage);
		}

		// A banner is requested only when adsDisabled is false and adsEnabled is true; load errors
		// are printed and the screen carries on.
		if(!config.adsDisabled)
		{
			if(config.adsEnabled)
			{
				bannerAdView = (com.google.android.gms.ads.AdView) this.findViewById(config.adViewId);

				try
				{
					com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder()
							.addTestDevice("YOUR_TEST_DEVICE_ID").build();
					bannerAdView.loadAd(request);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Same 0 to 1000 range that playSongAt resets to when it changes songs.
		seekBar.setMax(1000);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);

	}

	/**
	 * The order of the labels fixes the option index: 0 for streaming, 1 for downloading.
	 */
	public final static String optionLabels[] = {"Streaming", "Downloading"};

	/**
	 * Lists optionLabels in a dialog; picking one stores the index and plays the row at position.
	 */
	private void showSongOptions(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Song Options");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item);
		for(String c : optionLabels)
		{
			adapter.add(c);
		}

		// "which" indexes optionLabels: 0 is streaming, 1 is downloading. It is saved under
		// songOptionsKey and later read back by loadSongOption().
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//which is the pressed option
				saveSongOption(which);
				playSongAt(position, which);

				dialog.dismiss();
				dialog.cancel();
			}
		});

		// Cancel closes the dialog without saving an option or playing.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				dialog.cancel();
			}
		});

		builder.show();

	}

	/**
	 * commit writes synchronously, so loadSongOption sees the value at once; failures are only
	 * printed.
	 */
	private void saveSongOption(int value)
	{

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(songOptionsKey, value);
			editor.commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when no option was saved or the preferences could not be read.
	 */
	private int loadSongOption()
	{
		int value = -1;
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			value = prefs.getInt(songOptionsKey, -1);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * config.showExitDialogOnBack chooses between the exit dialog and the normal back behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		if(config.showExitDialogOnBack)
			showExitDialog();
		else
			super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.resumed = false;
	}

	/**
	 * Runs on every return to the screen: registers this activity for highlight calls, rebinds the
	 * header download button and refreshes its visibility.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		activityClass = SongListAct.class;
		setHighlightListener(this);
		this.resumed = true;
		Logger.info(tag, "bSongPlaying="+songPlaying+";  bSongPaused="+songPaused+"; iposition="+currentSongIndex);

		if(imgDownloadIcon != null)
		{
			imgDownloadIcon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{

					AnalyticsTracker.getInstance(SongListAct.this)
						.sendEvent("Songs Screen", 
								"Download Button Clicked", 
								"Download Button Clicked - " + currentSongTitle,
								null);
					// Checks run in order: storage folder, then network, then the download-prompt
					// gate. With the prompt on, the download starts only when bannerHelper reports
					// the key ready; otherwise unlock is requested and nothing is downloaded on
					// this click.
					if(!networkHelper.ensureAndroidFolder())
					{
						Toast toast = Toast.makeText(SongListAct.this, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					Logger.info("SongsListAct", "DOWNLOAD BUTTON CLICKED");

					if(!networkHelper.isNetworkAvailable(context))
					{
						networkHelper.showAlertDialog(AppConstants.noInternetMessage, SongListAct.this);
						return;
					}

					if(layoutConfig.downloadPrompt)
					{
						if(bannerHelper.isReady(layoutConfig.downloadPromptKey))
						{
							downloadCurrentSong();
						}else
						{
							bannerHelper.unlock(layoutConfig.downloadPromptKey);
						}

					}else
					{
						downloadCurrentSong();
					}
				}
			});

			// The current URL is re-read from the playlist at currentSongIndex. The icon is hidden
			// when the download is complete or in progress and its file exists, shown in every
			// other case, and hidden when no song is current. Any exception leaves the icon as it
			// was.
			try
			{
				if(currentSongUrl != null)
				{
					currentSongUrl = playlist.get(currentSongIndex).getStrSLink();

					DownloadManager.Status state = downloadManager.getStatus(currentSongUrl);

					if(state == DownloadManager.Status.COMPLETE || state == DownloadManager.Status.IN_PROGRESS)
					{
						if(new File(downloadManager.getFilePath(currentSongUrl)).exists())
						{
							imgDownloadIcon.setVisibility(View.INVISIBLE);
						}else
						{
							imgDownloadIcon.setVisibility(View.VISIBLE);
						}
					}else
					{
						imgDownloadIcon.setVisibility(View.VISIBLE);
					}

				}else
				{
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// In favourites mode the playing song comes from the favourites list, so no row here is
		// highlighted.
		if(FavouriteListActivity.favouritesMode == 1)
		{
			clearHighlight();
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Queues the current song. The else branch with the "already downloaded" toast runs both when
	 * the status is COMPLETE and when the storage check returns false.
	 */
	protected void downloadCurrentSong()
	{
		//check the storage
		boolean canFreeStorage = networkHelper.hasFreeStorage();

		try
		{
			// maxDownloads caps how many downloaders may exist at once. At the cap, nothing is
			// queued and the limit is shown to the user.
			if(downloadManager.getDownloaders().size() < maxDownloads)
			{
				imgDownloadIcon.setVisibility(View.INVISIBLE);

				//IF CURRENT SONG IS NOT DOWNLOADED THEN ONLY LOAD THE DOWNLOADER
				DownloadManager.Status status = downloadManager.getStatus(currentSongUrl);
				if((status != DownloadManager.Status.COMPLETE) && canFreeStorage)
				{
					// The file name is the last path segment of the URL: ".../album/song.mp3"
					// gives "song.mp3". The folder is the download path plus the streaming-quality
					// label.
					String filename = "" + currentSongUrl.substring(currentSongUrl.lastIndexOf("/") + 1);

					String path = new FileDownloadHelper(this).getDownloadPath() + File.separator + getStreamingQualityLabel()
							+ File.separator;
					Logger.info("SongListAct", "SongListAct path=" + path + "; filename=" + filename);
					downloadManager.addDownload(currentSongUrl, path, filename);
					Logger.info("SongListAct", "SongListActsaved path=" + downloadManager.getFilePath(currentSongUrl));
				}else
				{
					Toast toast = Toast.makeText(this, "Song Already Downloaded..", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else
			{
				Toast toast = Toast.makeText(context, "We cannot add more than " + maxDownloads + " file for downloading.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the manager knows a path and that file exists. A known path with a
	 * missing file shows the icon, and a null path leaves it unchanged.
	 */
	public boolean checkDownloadState(final String songUrl)
	{
		boolean result = false;
		String path = downloadManager.getFilePath(songUrl);

		if(path != null)
		{
			if((new File(path)).exists())
			{
				imgDownloadIcon.setVisibility(View.INVISIBLE);
				return true;
			}
			imgDownloadIcon.setVisibility(View.VISIBLE);
		}

		return result;
	}

	/**
	 * Must be called before the activity is started, because onCreate reads sharedConfig.
	 */
	public static void setConfig(SongListConfig config)
	{
		sharedConfig = config;
	}

	/**
	 * Stores the progress, then redraws only the visible row whose link matches,
	 * case-insensitively, by rebinding its existing child view. Example: first visible row 10 and
	 * a match at 12 give child index 2; off-screen rows are skipped.
	 */
	@Override
	public void onProgress(String url, int progress)
	{
		super.onProgress(url, progress);
		synchronized(url)
		{
			downloadProgress.put(url, progress);
			// refresh the visible row of this song
			for(int pos = listView.getFirstVisiblePosition(); pos <= listView
					.getLastVisiblePosition(); pos++)
			{
				if(url.equalsIgnoreCase(songList.get(pos).getStrSLink()))
				{
					View childView = listView.getChildAt(pos
							- listView.getFirstVisiblePosition());
					listView.getAdapter().getView(pos, childView, listView);
					break;
				}
			}

		}
	}

	/**
	 * COMPLETE drops the progress entry. COMPLETE and DOWNLOADING hide the header icon when the
	 * URL is the current song, and any other status shows it. Every row is then refreshed.
	 */
	@Override
	public void onDownloadStatus(Downloader.DownloadStatus downloadStatus, String url,
			String filePath)
	{
		super.onDownloadStatus(downloadStatus, url, filePath);

		try
		{
			if(downloadStatus == Downloader.DownloadStatus.COMPLETE)
			{
				downloadProgress.remove(url);

				if(url.equalsIgnoreCase(currentSongUrl))
				{
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			}
			else if(downloadStatus == Downloader.DownloadStatus.DOWNLOADING)
			{
				if(url.equalsIgnoreCase(currentSongUrl))
				{
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}
			}else
			{
				if(url.equalsIgnoreCase(currentSongUrl))
				{
					imgDownloadIcon.setVisibility(View.VISIBLE);
				}
			}

			adapter.notifyDataSetChanged();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void refreshList()
	{
		try
		{
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Makes this list the playlist and leaves favourites mode. It stops and resets the player and
	 * seek bar if there is one, then sets the current-song fields, clicks play and highlights the
	 * row. The option argument is not read here.
	 */
	private void playSongAt(final int position, int option)
	{
		try
		{
			songListExtraKey = "SongListAct";
			btnPlayPause.setImageResource(layoutConfig.playIcon);
			baseArtistId = listArtistId;
			playlist = songList;
			FavouriteListActivity.favouritesMode = 0;
			playSongNumber = position;
			currentSongIndex = position;
			currentSongTitle = songList.get(currentSongIndex).getStrTitle();
			txtTitle.setText(currentSongTitle);
			currentSongUrl = songList.get(currentSongIndex).getStrSLink();


			if(mediaPlayer != null)
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}

				// Clearing playbackPrepared and songPlaying marks the reset player as not ready
				// before the play click.
				songPlaying = false;
				playbackPrepared = false;
				mediaPlayer.reset();
				seekBar.setMax(1000);
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);

			}


			removeNotification();
			removeHighlight();
			// The play button click is what starts playback. onSongChanged then highlights the new
			// row.
			btnPlayPause.performClick();
			onSongChanged(position);

			if(config.startOnSelect)
				onPlaybackStart();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFavouritesChanged()
	{
		super.onFavouritesChanged();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Uses the same prompt gate as the header button, but for the tapped row's URL.
	 */
	@Override
	public void onDownloadClicked(int position, String url)
	{
		String songTitle = songList.get(position).getStrTitle();

		AnalyticsTracker.getInstance(this)
		.sendEvent("Songs Screen", 
				"Item Download Button Clicked", 
				"Item Download Button Clicked - " + songTitle, 
				null);

		if(layoutConfig.downloadPrompt)
		{
			if(bannerHelper.isReady(layoutConfig.downloadPromptKey))
			{
				downloadSongAt(position, url);
			}else
			{
				bannerHelper.unlock(layoutConfig.downloadPromptKey);
			}
		}else
		{
			downloadSongAt(position, url);
		}
	}

	/**
	 * Like downloadCurrentSong but for any row: the header icon is hidden only when the row is the
	 * current song. At the downloader cap, a long toast is shown and the icon is made visible
	 * again.
	 */
	private void downloadSongAt(int position, String url)
	{
		boolean canFreeStorage = networkHelper.hasFreeStorage();

		try
		{
			if(downloadManager.getDownloaders().size() < maxDownloads)
			{
				if(position == currentSongIndex)
				{
					imgDownloadIcon.setVisibility(View.INVISIBLE);
				}

				if((downloadManager.getStatus(url) != DownloadManager.Status.COMPLETE) && canFreeStorage)
				{
					String filename = "" + url.substring(url.lastIndexOf("/") + 1);

					String path = new FileDownloadHelper(this).getDownloadPath() + File.separator + getStreamingQualityLabel()
							+ File.separator;
					Logger.info("SongListAct", "SongListAct path=" + path + "; filename=" + filename);
					Logger.info("SongListAct", "SongListAct pos=" + position + ";u=" + songList.get(position).getStrSLink() + "; url=" + url);
					downloadManager.addDownload(url, path, filename);
					Logger.info("SongListAct", "SongListActsaved path=" + downloadManager.getFilePath(url));
				}else
				{
					Toast toast = Toast.makeText(this, "Song Already Downloaded..", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else
			{
				Toast toast = Toast.makeText(context, "we cannot add more than " + maxDownloads + " files for downloading.",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				imgDownloadIcon.setVisibility(View.VISIBLE);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the manager's stored file path for the URL, so it relies on the song having been
	 * downloaded through the download manager.
	 */
	@Override
	public void onRingtoneClicked(int position, String url)
	{
		// set as ringtone
		String file = downloadManager.getFilePath(url);
		String songTitle = songList.get(position).getStrTitle();
		setAsRingtone(file, songTitle, songList.get(position).getStrArtist());

		AnalyticsTracker.getInstance(SongListAct.this)
		.sendEvent("Songs Screen", 
				"Songs List Ringtone Clicked", 
				"Songs List Ringtone Clicked - " + songTitle,
				null);
	}

	/**
	 * Only IN_PROGRESS downloads are acted on: each downloader with a matching URL,
	 * case-insensitive, is cancelled and its progress entry removed. COMPLETE and INCOMPLETE do
	 * nothing.
	 */
	@Override
	public void onCancelClicked(int position, String url)
	{
		String songTitle = songList.get(position).getStrTitle();
		
		AnalyticsTracker.getInstance(this)
		.sendEvent("Songs Screen", 
				"Songs List Cancel Clicked", 
				"Songs List Cancel Clicked - " + songTitle, 
				null);
		
		DownloadManager.Status status = downloadManager.getStatus(url);

		if(status == DownloadManager.Status.COMPLETE)
		{

		}else if(status == DownloadManager.Status.IN_PROGRESS)
		{
			for(int i = 0; i < downloadManager.getDownloaders().size(); i++)
			{
				Downloader downloader = downloadManager.getDownloader(i);
				if(url.equalsIgnoreCase(downloader.getUrl()))
				{
					downloader.cancel();
					downloadProgress.remove(url);
					Toast toast = Toast.makeText(this, "Song download cancelled", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				// Checked on each loop pass, so the header icon comes back whenever the cancelled
				// URL is the current song.
				if(url.equalsIgnoreCase(currentSongUrl))
				{
					imgDownloadIcon.setVisibility(View.VISIBLE);
				}
			}
		}else if(status == DownloadManager.Status.INCOMPLETE)
		{

		}
	}

	/**
	 * Always plays with option 0, then logs the analytics event.
	 */
	@Override
	public void onPlayClicked(int position, String url)
	{
		playSongAt(position, 0);
		
		String songTitle = songList.get(position).getStrTitle();
		
		AnalyticsTracker.getInstance(this)
		.sendEvent("Songs Screen", 
				"Songs List Play Clicked", 
				"Songs List Play Clicked - " + songTitle, 
				null);
	}

	/**
	 * Opens CallerTuneAct with request code 1 only when the song has a non-empty caller-tune list;
	 * a null or empty list shows the no-data message.
	 */
	@Override
	public void onCallerTuneClicked(int position, String url)
	{
		String songTitle = songList.get(position).getStrTitle();
		
		AnalyticsTracker.getInstance(this)
		.sendEvent("Songs Screen", 
				"Songs List Callertune Clicked", 
				"Songs List Callertune Clicked - " + songTitle, 
				null);
		
		ArrayList<MediaItem> alCallerTunes = songList.get(position).getAlCallerTuneCls();

		if(alCallerTunes != null)
		{
			if(alCallerTunes.size() > 0)
			{
				Intent intent = new Intent(this, CallerTuneAct.class);
				intent.putExtra("song_title", songList.get(position).getStrTitle());
				intent.putParcelableArrayListExtra("com.brabelor.musiclib.CALLER_TUNE", alCallerTunes);
				this.startActivityForResult(intent, 1);
			}else
			{
				Toast toast = Toast.makeText(this, AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}else
		{
			Toast toast = Toast.makeText(this, AppConstants.dataNotAvailableMessage, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**
	 * A row is highlighted only when this list feeds the player, meaning the artist ids match, and
	 * favourites mode is off; otherwise every highlight is cleared.
	 */
	@Override
	public void onSongChanged(int position)
	{
		if(listArtistId == baseArtistId)
		{
			if(FavouriteListActivity.favouritesMode == 1)//1 - Favourite Mode
			{
				clearHighlight();
			}else
			{
				highlightSong(position);
			}
		}else
		{
			clearHighlight();
		}
	}

	/**
	 * Rebinds each row through the adapter and colours only the row at position, and only if its
	 * title matches currentSongTitle ignoring case. Example: position 3 whose title equals the
	 * current title gets playingTextColor, and all other rows get textColor. An exception stops
	 * the loop and leaves later rows unchanged.
	 */
	private void highlightSong(int position)
	{
		Logger.info(className, "highlightListView is called; position="+position);

		try
		{
			int count = songList.size();

			for(int i = 0; i < count; i++)
			{
				View childView = listView.getChildAt(i-listView.getFirstVisiblePosition());

				SongListActAdapter.SongViewHolder holder = (SongListActAdapter.SongViewHolder) (listView.getAdapter().getView(i, childView, listView)).getTag();
				String title = songList.get(position).getStrTitle();

				if((i == position) && (currentSongTitle.equalsIgnoreCase(title)))
				{
					holder.titleView.setTextColor(config.playingTextColor);
				}
				else
				{
					holder.titleView.setTextColor(config.textColor);
				}

			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resets every row's title colour to config.textColor using the same adapter rebinding as
	 * highlightSong.
	 */
	private void removeHighlight()
	{
		Logger.info(className, "removeHighlight is called; ");
		try
		{
			int count = songList.size();
			for(int i = 0; i < count; i++)
			{
				View childView = listView.getChildAt(i - listView.getFirstVisiblePosition());
				SongListActAdapter.SongViewHolder holder = (SongListActAdapter.SongViewHolder) (listView.getAdapter().getView(i, childView, listView)).getTag();
				holder.titleView.setTextColor(config.textColor);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onShareClicked(int position, String url)
	{

	}

	@Override
	public void onFavouriteClicked(int position, String url)
	{

	}

	@Override
	public void clearHighlight()
	{
		removeHighlight();
	}

	/**
	 * Swaps the playlist for the favourites only in favourites mode and when the database is
	 * present; otherwise the playlist is unchanged.
	 */
	public void refreshFavouritesPlaylist()
	{
		try
		{
			if(FavouriteListActivity.favouritesMode == 1 && favouritesDb != null)
			{
				playlist = favouritesDb.getFavourites();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Starts screen tracking for this activity; a failure here is printed and does not stop the
	 * activity.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			AnalyticsTracker.getInstance(this).startTracking(
					AppConstants.googleAnalyticsId,
					"Songs Screen");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onStop()
	{
		
		// Tracking is stopped before the superclass stop runs.
		AnalyticsTracker.getInstance(this)
		.stopTracking("Songs Screen");
		
		super.onStop();
		
	}
}
