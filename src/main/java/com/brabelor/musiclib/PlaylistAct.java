package com.brabelor.musiclib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistDatabaseHelper;
import unnamed.PlaylistSettings;

/**
 * This class represents the activity for Playlists.
 */
public class PlaylistAct extends BaseActivity
{
	/**
	 * This variable stores pending configuration. This file creates and applies this configuration upon start.
	 */
	public static PlaylistSettings pendingConfig;
	
	/**
	 * This variable holds the currently applied configuration.
	 */
	private PlaylistSettings screenConfig;
	
	/**
	 * This ListView represents the UI element where playlist names will be displayed.
	 */
	ListView listView;
	
	/**
	 * This string array contains labels for playlist actions.
	 */
	private String[] optionLabels = 
		{
			"Play Songs", 
			"Clear Playlist",
			"Delete Playlist"
		};
	
	/**
	 * This variable contains list of playlist names, which is fetched by {@link PlaylistDatabaseHelper}.
	 */
	ArrayList<String> playlistNames;
	
	/**
	 * This variable represents adapter for list of playlist names.
	 */
	PlaylistAdapter playlistAdapter;
	
	/**
	 * This variable represents Context of this activity.
	 */
	private Context context;
	
	/**
	 * This variable is helper which will be used to display alerts and confirmation dialogs.
	 */
	AppHelper messageHelper;
	
	/**
	 * This variable represents PlaylistStore which will be used to fetch playlist names and tracks.
	 */
	PlaylistDatabaseHelper playlistStore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Current activity has to be identified, for further usage.
		activityClass = PlaylistAct.class;
		
		context = this;
		
		messageHelper = new AppHelper(context);
		
		playlistStore = new PlaylistDatabaseHelper(this);
		
		// If pending configuration is available, save it to screenConfig.
		if (pendingConfig != null)
		{
			// pendingConfig is static, so it outlives this instance and is reused by every later
			// launch in the same process; this class never resets it. After a process restart it
			// is null again and the screen closes below.
			screenConfig = pendingConfig;
		}

		// If the screenConfig variable is not null. Otherwise we have to restart the application.
		if (screenConfig != null)
		{
			// If all resources are available then below method wont throw an exception
			// Apply layout by passing layout identifier.
			setContentView(screenConfig.layoutId);
			
			// Initialize UI elements with helper method.
			listView = (ListView) findViewById(screenConfig.listViewId);

			// Set title of this page.
			txtHeaderTitle.setText(screenConfig.headerTitle);

			// Load and set data to UI element.
			initViews();

			// If playlist is empty then display a message.
			if (playlistNames.size() <= 0)
			{
				messageHelper.showAlertDialog("Playlist is Empty.", this);
			}

			// Set ClickListener for items of playlist.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3)
				{
					// Tracks are read again on every tap, so a playlist emptied since the list was
					// built is caught here; null and empty get the same toast.
					ArrayList<AudioCls> tracks = playlistStore.getPlaylistTracks(playlistNames.get(position));
					
					// If the playlist is not empty, launch playlist player activity, with playlist name passed in intent.
					if (tracks != null)
					{
						if (tracks.size() > 0)
						{
							Intent intent = new Intent(PlaylistAct.this, PlaylistPlayerAct.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							// Ids are offsets from artistIdBase. With artistIdBase 100, five
							// playlists and a tap on the third row, LIST_ARTIST_ID is 102 and
							// NUM_OF_ARTIST is 105; the player stores the latter in its own
							// artistIdBase.
							intent.putExtra("LIST_ARTIST_ID", artistIdBase + position);
							intent.putExtra("NUM_OF_ARTIST", artistIdBase + playlistNames.size());
							intent.putExtra("BASE_ARTIST_ID", baseArtistId);
							intent.putExtra("PLAYLIST_NAME", playlistNames.get(position));
							startActivity(intent);
						}
						else
						{
							Toast.makeText(context, "Playlist is empty", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(context, "Playlist is empty", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Add a long click listener for playlist items. This will be used to delete playlist and perform other actions.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id)
				{
					// Show the playlist options dialog.
					showPlaylistOptions(position);
					// Returning true consumes the long press, so the item click does not also fire.
					return true;
				}
			});
		}
		else
		{
			// Without a configuration there is no layout id to inflate, so the screen only tells
			// the user to restart, drops the notification and closes.
			Toast.makeText(context, AppConstants.restartAppMessage, Toast.LENGTH_SHORT).show();
			removeNotification();
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			// A failure to start tracking is printed and ignored so the screen still opens. The
			// screen name must match the one passed to stopTracking.
			AnalyticsTracker.getInstance(this).startTracking(AppConstants.googleAnalyticsId,"Playlist Screen");	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onStop()
	{
		AnalyticsTracker.getInstance(this).stopTracking("Playlist Screen");
		super.onStop();
	}
	
	/**
	 * This method initializes the UI elements with appropriate data using 
	 * appropriate adapters and listeners.
	 */
	private void initViews()
	{
		// Set adapter to playlist list view.
		if (playlistNames != null) {
			// Empties the previous list before fetching a new one; the adapter is then replaced,
			// not updated.
			playlistNames.clear();
		}

		if (playlistStore != null)
		{
			playlistNames = playlistStore.getPlaylistNames();
			playlistAdapter = new PlaylistAdapter(playlistNames, context, screenConfig, this);
			listView.setAdapter(playlistAdapter);
		}
	}

	@Override
	protected void onResume()
	{
		// onResume also runs right after onCreate, so on first launch the names are loaded twice;
		// the empty check in onCreate sees the first load.
		super.onResume();

		// Load Items to the list.
		initViews();
	}

	/**
	 * This method builds and displays a dialog with playlist actions.
	 */
	public void showPlaylistOptions(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set Title to list item.
		builder.setTitle("Playlist Options");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item);

		// Rows keep the array order, so performOption receives 0 for Play, 1 for Clear and 2 for
		// Delete; changing the labels needs the same change in its switch.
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
				performOption(option, position);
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
	 * This method performs operation based on given option. Option should be a value between 0-2.
	 * Passed in position would be used to identify the delegate of action.
	 */
	protected void performOption(int option, int position)
	{
		// position was fixed when the dialog opened and indexes the names as they were loaded
		// then.
		String playlistName = playlistNames.get(position);
		
		switch (option)
		{
			case 0:
				playlist = playlistStore.getPlaylistTracks(playlistName);
				
				if (playlist.size() > 0) {
					currentSongIndex = 0;
					currentSongTitle = playlist.get(currentSongIndex).getStrTitle();
	    			txtTitle.setText(currentSongTitle);

					currentSongUrl = playlist.get(currentSongIndex).getStrSLink();
					
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}

						songPlaying = false;
						// reset returns the player to its idle state from any state, so a new data
						// source can be set; stop runs first only while a song is actually
						// playing.
						mediaPlayer.reset();
						seekBar.setProgress(0);
						seekBar.setSecondaryProgress(0);
					}

	    			removeNotification();
	    			// Starts the first track through the same play button handler the user would
	    			// trigger, using the title and URL just set.
	    			btnPlayPause.performClick();
				}
				else {
					Toast.makeText(this, "Playlist is Empty", Toast.LENGTH_SHORT).show();
				}
			break;
			
			case 1:
				if (playlistStore.deletePlaylistSongs(playlistName)) {
					Toast.makeText(this, "Playlist Cleared", Toast.LENGTH_SHORT).show();
					// The list is rebuilt only on success; a failed clear or delete shows nothing.
					initViews();
				}
			break;
			
			case 2:
				if (playlistStore.deletePlaylist(playlistName)) {
					Toast.makeText(this, "Playlist Deleted", Toast.LENGTH_SHORT).show();
					initViews();
				}
			break;
				
			default:
			break;
		}
	}
	
	/**
	 * This method sets pending configuration for this activity. When this activity is launched 
	 * the configuration will be applied and all variables and visual elements will be initialized.
	 * 
	 * @param config	PlaylistStore configuration, this will be applied to playlist when available.
	 */
	public static void setPendingConfig(PlaylistSettings config)
	{
		// Must be called before the activity is started, since onCreate reads the static field.
		PlaylistAct.pendingConfig = config;
	}
}
