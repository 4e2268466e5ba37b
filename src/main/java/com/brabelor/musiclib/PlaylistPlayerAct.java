package com.brabelor.musiclib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.dragndroplist.DragNDropListView;
import com.brabelor.musiclib.template.AudioCls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.SongHighlightListener;
import unnamed.PlaylistSongAdapter;
import unnamed.PlaylistPlayerSettings;
import unnamed.PlaylistDatabaseHelper;

/**
 * This class represents the activity class for Playlist Player. This activity plays the songs 
 * from a given playlist. This activity appears when playlist name is passed explicitly, while
 * launching this activity.
 */
public class PlaylistPlayerAct extends BaseActivity implements SongHighlightListener
{
	/**
	 * This variable stores the tag for logging.
	 */
	String logTag = "PlaylistPlayerAct";
	
	/**
	 * This is a boolean flag indicates that whether the current activity is 
	 * available or not 
	 */
	public static  boolean isScreenActive;
	
	/**
	 * This variable stores the configuration which will be applied to this activity.
	 */
	PlaylistPlayerSettings config;
	
	/**
	 * This variable represents AdView for current screen.
	 */
	private AdView bannerAdView;
	
	/**
	 * This variable holds the pending configuration. This is different from config variable and contains newest configuration.
	 */
	public static PlaylistPlayerSettings pendingConfig;
	
	/**
	 * This ListView represents the UI element where songs will be displayed.
	 */
	private DragNDropListView songListView;
	
	/**
	 * This string array contains labels for song actions.
	 */
	private String[] optionLabels = 
		{
			"Delete from Playlist",
			"Set as Ringtone"
		};
	
	/**
	 * This variable represents Context of this activity.
	 */
	Context context;
	
	/**
	 * This ArrayList collects all the songs from the playlist, which will be passed to Songs adapter.
	 */
	public static ArrayList<AudioCls> songs;
	
	/**
	 * This variable represents PlaylistStore which will be used to fetch songs of a playlist.
	 */
	PlaylistDatabaseHelper playlistStore;
	
	/**
	 * This variable represents adapter for list of songs in the playlist.
	 */
	PlaylistSongAdapter songAdapter;
	
	/**
	 * This variable represents name of current Playlist.
	 */
	public String playlistName;
	
	/**
	 * This variable represents ImageView for which holds the ImageView for the list of songs.
	 */
	ArrayList<ImageView> imageViews;
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);

		// Current activity has to be identified, for further usage.
		activityClass = PlaylistPlayerAct.class;
		
		context = this;
		
		// If pending configuration is available, save it to config.
		if (pendingConfig != null)
		{
			config = pendingConfig;
		}
		
		playlistStore = new PlaylistDatabaseHelper(this);
		
		if (config != null)
		{
			Bundle bundle = getIntent().getExtras(); 
			if (bundle != null) {
				listArtistId = bundle.getInt("LIST_ARTIST_ID");
				baseArtistId = bundle.getInt("BASE_ARTIST_ID");
				// NUM_OF_ARTIST carries the sender's base plus playlist count and becomes this
				// screen's artistIdBase. PLAY_SONG_NUMBER is -1 when the extra is absent, meaning
				// no song was requested.
				artistIdBase = bundle.getInt("NUM_OF_ARTIST");
				playlistName = bundle.getString("PLAYLIST_NAME");
				playSongNumber = bundle.getInt("PLAY_SONG_NUMBER", -1);
			}

			if (playlistName != null)
			{
				songs = playlistStore.getPlaylistTracks(playlistName);
				// Rows follow title order from here on, not the order the store returns.
				Collections.sort(songs, new TitleComparator());
			}
			else
			{
				Toast.makeText(context, "Playlist is empty", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// If all resources are available then below method wont throw an exception
			// Apply layout by passing layout identifier.
			try 
			{
				// Any exception from inflating the layout or wiring the list is printed and the
				// activity stays open.
				setContentView(config.layoutId);
				
				setupSongList();
				
				if (txtHeaderTitle != null) {
					txtHeaderTitle.setText(playlistName);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(context, AppConstants.restartAppMessage, Toast.LENGTH_SHORT).show();
			removeNotification();
			finish();
		}
	}
	
	/**
	 * This method builds simple adapter maps for given ArrayList of {@link AudioCls}.
	 * 
	 * @param songsList		Songs we needs to get built up as Array<Map> 
	 * @return				List of maps holding title, artist and _id of each song.
	 */
	private ArrayList<Map<String, Object>> buildSongMaps(ArrayList<AudioCls> songsList)
	{
		ArrayList<Map<String, Object>> songsArray = new ArrayList<Map<String,Object>>();
    	
		for (int i = 0; i < songsList.size(); i++) {
			HashMap<String, Object> songMap = new HashMap<String, Object>();
			songMap.put("title", songsList.get(i).getStrTitle());
			songMap.put("artist",songsList.get(i).getStrArtist());
			// _id is the row index in songsList, e.g. 0, 1, 2 for three songs.
			songMap.put("_id", i);
			songsArray.add(songMap);
		}
		
		return songsArray;
	}
	
	/**
	 * This method sets up the songs list, its listeners, playback state and ads.
	 */
	private void setupSongList()
	{
		// config.listViewId is used as the list view id, and config.draggingEnabled turns dragging on.
		songListView = (DragNDropListView) findViewById(config.listViewId);

		//Set screen title.
		txtHeaderTitle.setText(config.headerTitle);

		// Set adapter to Songs list view.
		songAdapter = new PlaylistSongAdapter(songs, this, config, this);
		songListView.setDraggingEnabled(config.draggingEnabled);
		songListView.setDragNDropAdapter(songAdapter);
		// Set ClickListener for items of Songs.
		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,long arg3)
			{
				// Making the two ids equal before playing sends onSongChanged down its highlight
				// path instead of resetting every row color.
				baseArtistId = listArtistId;
				// The shared player list now refers to this list object; a later drag replaces
				// songs with a new list, so playlist keeps the old order until the next tap.
				playlist = songs;
				playSong(position);
			}
		});

		/*
		 * Setting up DragNDropListener.
		 */
		songListView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {

			@Override
			public void onItemDrop(DragNDropListView parent, View view,
					int startPosition, int endPosition, long id) {
				
				Logger.info(logTag, "DND onItemDrop: startPosition="+startPosition+"; endPosition"+endPosition+"; id="+id);
				
				// Apply order to the playlist array.
				int[] orders = songAdapter.getOrder();
				
				ArrayList<AudioCls> newOrder = new ArrayList<AudioCls>(orders.length);
				
				for (int i = 0; i < orders.length; i++) {
					// orders[i] indexes the list the adapter was given, which later drops leave as
					// it was. With that list [A, B, C] and orders {2, 0, 1} the new list is [C, A, B].
					newOrder.add(i, (AudioCls) songAdapter.getItem(i));
				}
				
				// songs is replaced, not edited, so any other holder of the old list keeps the old
				// order.
				songs = newOrder;
			}

			@Override
			public void onItemDrag(DragNDropListView parent, View view, int position,
					long id) {
				
				Logger.info(logTag, "DND onItemDrag: position="+position+"; id="+id);
			}
		});

		// Start playback according to the layout configuration.
		if (layoutConfig.playFirstSong)
		{
			// Three cases: a song already playing is left alone; when isPlayFirstSong() is false,
			// playback starts and setPlayFirstSong() is called; otherwise the first song is only
			// selected, not started. An empty playlist selects nothing.
			if (songPlaying)		//The first song is playing
			{
				// Nothing to start.
			}
			else if (!isPlayFirstSong())		// flag is not reset
			{
				Logger.info("SongListAct", "mBaseEntity.Play_First_Song=" + layoutConfig.playFirstSong);

				// A song already chosen is resumed; only when no URL is set does the first row
				// become current.
				if (currentSongUrl != null)
				{
					btnPlayPause.performClick();
				}
				else if (!songs.isEmpty())
				{
					currentSongTitle = songs.get(0).getStrTitle();
					currentSongUrl = songs.get(0).getStrSLink();
					currentSongIndex = 0;
					btnPlayPause.performClick();
				}

				setPlayFirstSong();
			} 
			else if (!songs.isEmpty())
			{
				// Collect data from the songs list.
				currentSongTitle = songs.get(0).getStrTitle();
				currentSongUrl = songs.get(0).getStrSLink();
				currentSongIndex = 0;
			}
		}
		else if (layoutConfig.playSelectedSong)
		{
			// Restarts only for a requested number that is not the current song, or when nothing
			// plays and index 0 is current. With playSongNumber 3: current index 1 switches to row
			// 3; current index 3 while playing leaves playback alone.
			if (playSongNumber != -1 
					&& (currentSongIndex != playSongNumber || (!songPlaying && currentSongIndex == 0)))
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
				songPlaying = false;
				songPaused = true;
				currentSongTitle = songs.get(playSongNumber).getStrTitle();
				currentSongUrl = songs.get(playSongNumber).getStrSLink();
				currentSongIndex = playSongNumber;
				btnPlayPause.performClick();
			}
		}

		txtHeaderTitle.setText(config.headerTitle);
		
		if (config.ready)
		{
			onPlaybackStart();
		}
		
		if (!networkHelper.isNetworkAvailable(this))
    	{
    		if (progressDialog != null)
    		{
    			// The progress dialog is closed first so the offline alert is not left behind it.
    			progressDialog.dismiss();
    		}
    		
    		alertDialog = networkHelper.showAlertDialog(AppConstants.noInternetMessage, this);
    	}
    	
		/*
		 * Ads Configuration
		 */
    	if(!config.flipped)
    	{
    		// Ads load only when the layout is not flipped and is collapsed; config.bannerAdViewId is
    		// used as the ad view id. A load failure is printed and does not affect playback.
    		if(config.collapsed)
			{
				bannerAdView = (AdView) findViewById(config.bannerAdViewId);
				try
				{
					AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")  // Nexus 7
					.build();
					bannerAdView.loadAd(adRequest);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * This method reloads the songs of the playlist into the list.
	 */
	private void reloadSongs()
	{
		// The reloaded list is not sorted, so after a removal rows follow the order the store
		// returns.
		songs = playlistStore.getPlaylistTracks(playlistName);
		songAdapter = new PlaylistSongAdapter(songs, this,  config, this);
		songListView.setAdapter(songAdapter);
	}
	
	/**
	 * This comparator class will be used to sort the list of songs alphabetically.
	 */
    public class TitleComparator implements Comparator
    {
        @Override
        public int compare(Object object1, Object object2)
        {
        	return compareByTitle((AudioCls) object1,(AudioCls) object2);
        }

        public int compareByTitle(AudioCls cls, AudioCls cls1)
        {
            // String.compareTo compares UTF-16 values and is case-sensitive, so "Zebra" sorts
            // before "apple".
            return cls.getStrTitle().compareTo(cls1.getStrTitle());
        }
    }

	/**
	 * This method builds and displays a dialog with song actions.
	 */
	public void showSongOptions(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set Title to list item.
		builder.setTitle("Song Options");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
		
		for (String optionLabel : optionLabels)
		{
			arrayAdapter.add(optionLabel);
		}
		
		// Attach the list items to the dialog alert box.
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int option)
			{
				// Perform Action.
				performSongOption(option, position);
				dialog.dismiss();
				dialog.cancel();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * This method performs given option and executes the respective functionality.
	 * 
	 * @param option		Selected Option.
	 * @param position		Selected Position.
	 */
	public void performSongOption(int option, int position)
	{
		switch (option)
		{
			case 0:
				// position indexes songs as currently ordered; the list is reloaded from the store
				// only when the removal succeeds.
				if (playlistStore.removeTrack(songs.get(position), playlistName)) {
					Toast.makeText(this, "Song deleted from playlist", Toast.LENGTH_SHORT).show();
					reloadSongs();
				}
			break;
				
			case 1:
				setAsRingtone(position);
			break;
			
			default:
			break;
		}
	}

	/**
	 * This method sets a song as ringtone.
	 * 
	 * @param position The index of the song which should be set as ringtone.
	 */
	private void setAsRingtone(int position)
	{
		String songUrl	= songs.get(position).getStrSLink();
		// The song link is used as a local file path; File.length() gives 0 when no file exists
		// there, and that size is stored.
		File newSoundFile = new File(songUrl);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, songs.get(position).getStrTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
		values.put(MediaStore.Audio.AudioColumns.ARTIST,songs.get(position).getStrArtist());
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

		// The content URI is chosen from the path, internal or external storage.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
		getContentResolver().insert(uri, values);
		//Deleting the rows of this file to avoid duplicates.
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { newSoundFile.getAbsolutePath() });
		// The delete above removes every row of this file, including the one inserted just
		// before it, so the row from this second insert is the one set as ringtone.
		Uri newUri = getContentResolver().insert(uri, values);

		try 
		{
			// Failures, such as missing permission to write system settings, are printed; the
			// success toast shows only when the call returns.
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(PlaylistPlayerAct.this, "Ringtone set successfully", Toast.LENGTH_SHORT).show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// If showExitDialogOnBack, show exit dialog.
		if (config.showExitDialogOnBack) {
			// config.showExitDialogOnBack routes back presses to the exit dialog instead of closing.
			showExitDialog();
		}
		// Otherwise, call super method to finish activity.
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Static flag, so other classes can see whether this screen is in front; false from pause
		// until the next resume.
		isScreenActive = false;
		if(imageViews!=null)
		imageViews.clear();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Set again on every resume, not only in onCreate, so it names this screen whenever it
		// returns to the front.
		activityClass = PlaylistPlayerAct.class;
		setHighlightListener(this);
		isScreenActive = true;
		Logger.info(logTag, "bSongPlaying=" + songPlaying
				+ ";  bSongPaused=" + songPaused + "; iposition="+currentSongIndex);
		if (imgDownloadIcon != null) {
			imgDownloadIcon.setVisibility(View.INVISIBLE);
		}
		
		if (FavouriteListActivity.favouritesMode == 1) {
			// In favourites mode every row gets the normal color.
			clearHighlight();
		}
	}
	
	/**
	 * This method sets pending configuration for this activity. When this activity is launched 
	 * the configuration will be applied and all variables and visual elements will be initialized.
	 * 
	 * @param config	PlaylistStore configuration, this will be applied to playlist when available.
	 */
	public static void setPendingConfig(PlaylistPlayerSettings config)
	{
		PlaylistPlayerAct.pendingConfig = config;
	}

	
	/**
	 * On download progress this method gets called,which updates the download
	 * progress status and information.
	 * 
	 * @param url
	 *            Is the URL of the resource which has to download .
	 * @param progressPercentage
	 *            is the progress of particular resource of particular item with
	 *            particular ID.
	 */
	@Override
	public void onProgress(String url, int progressPercentage)
	{
		super.onProgress(url, progressPercentage);
	}

	/**
	 * This method gets called when the download status changes.
	 */
	@Override
	public void onDownloadStatus(Downloader.DownloadStatus downloadStatus,String url, String message)
	{
		super.onDownloadStatus(downloadStatus, url, message);
	}
	
    /**
	 * This method plays the song and shows slider card to expand player screen
	 * which appears at the bottom of the screen.
	 * 
	 * @param position
	 *            Position of the song in songs list.
	 */
	private void playSong(int position)
	{
		// The event is sent before the try, so an exception here is not caught by the block below.
		AnalyticsTracker.getInstance(this).sendEvent("Playlist Player Screen","Songs List Item Clicked","Songs List Item Clicked",null);
		try
		{
			// Leaving favourites mode lets onSongChanged take the highlight path for this row.
			FavouriteListActivity.favouritesMode = 0;
			
			playSongNumber = position;
			currentSongIndex = position;

			// Collect data from the songs list.
			currentSongTitle = songs.get(currentSongIndex).getStrTitle();
			txtTitle.setText(currentSongTitle);

			currentSongUrl = songs.get(currentSongIndex).getStrSLink();
			songSelected = true;
			
			// Stop the playing song, to start the new song.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				songPlaying = false;
				playbackPrepared = false;
				// reset returns the player to idle so a new source can be set; both progress bars
				// start again from 0.
				mediaPlayer.reset();
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
			
			removeNotification();
			
			// All rows get the normal color before onSongChanged highlights the new row.
			removeHighlight();
				
	    	btnPlayPause.performClick();
	    	
	    	onSongChanged(position);
	    
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} 
	
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			AnalyticsTracker.getInstance(this).startTracking(AppConstants.googleAnalyticsId,"Playlist Player Screen");	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onStop()
	{
		// The name must match the one passed to startTracking in onStart.
		AnalyticsTracker.getInstance(this).stopTracking("Playlist Player Screen");
		super.onStop();
	}
	
	@Override
	public void onSongChanged(int pos)
	{
		// Highlight only when the list ids match and favourites mode is off; otherwise every row
		// is reset to the normal color.
		if (listArtistId == baseArtistId) {
			if (FavouriteListActivity.favouritesMode != 1) {
				highlightSong(pos);
			}
			else {
				clearHighlight();
			}
		}
		else {
			clearHighlight();
		}
	}
	
	/**
	 * This function highlights the currently playing Song and the rest of the
	 * song items are in non-highlighted color.
	 * 
	 * @param pos
	 *            Zero-based position of the song in the list. It will be used
	 *            to get the current view with respect to row position.
	 */
	private void highlightSong(int pos)
	{
		Logger.info("SongListAct", "highlightListView is called; position="
				+ pos);
		try 
		{
			int totalSongs = songs.size();
			for (int index = 0; index < totalSongs; index++)
			{
				// Child index is relative to the first visible row: with first visible 5, index 7
				// is child 2. Off-screen rows give null, and getView then builds a detached row
				// whose color is not shown.
				View itemView = songListView.getChildAt(index - songListView.getFirstVisiblePosition());
				View view = songListView.getAdapter().getView(index, itemView, songListView);
				
				PlaylistSongAdapter.ViewHolder holder = (PlaylistSongAdapter.ViewHolder)view.getTag();
				
				String songTitle = songs.get(pos).getStrTitle();

				// The row is colored playingTextColor only if the title at pos still equals the current
				// title, ignoring case; every other row gets textColor.
				if (index == pos && currentSongTitle.equalsIgnoreCase(songTitle))
				{
					holder.titleView.setTextColor(config.playingTextColor);
				} 
				else
				{
					holder.titleView.setTextColor(config.textColor);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This function removes the highlight of previously clicked Songs.
	 */
	private void removeHighlight() {
		Logger.info("SongListAct", "removeHighlight is called; ");
		
		try {
			int totalSongs = songs.size();
			for (int index = 0; index < totalSongs; index++) 
			{
				View itemView = songListView.getChildAt(index - songListView.getFirstVisiblePosition());
				View view = songListView.getAdapter().getView(index, itemView, songListView);
				PlaylistSongAdapter.ViewHolder holder = (PlaylistSongAdapter.ViewHolder) view.getTag();
				
    			holder.titleView.setTextColor(config.textColor);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void clearHighlight()
	{
		removeHighlight();
	}
	
	/**
	 * This method reloads the current playlist from the favourites when favourites mode is active.
	 */
	public void refreshFavouritesPlaylist()
	{
		try
		{
			// Only in favourites mode is the shared player list replaced by the favourites.
			if (FavouriteListActivity.favouritesMode == 1)
			{
				if (favouritesDb != null)
				{
					playlist = favouritesDb.getFavourites();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
