/*
 * Lists the tracks read through MusicRetriever, sorted by title, and lets the user play them, add
 * them to playlists or set one as the ringtone. onCreate takes its theme from the static
 * sharedTheme, then uses the intent extras and the BASE_OPENED preference to decide whether the
 * passed list becomes the playlist. It then replaces songList with the retrieved tracks and calls
 * setupSongList. A tap makes songList the playlist and goes through playSongAt, which resets the
 * player and starts playback by clicking btnPlayPause. A long tap opens the options dialog, which
 * leads to the playlist and ringtone helpers. Row colors follow the current song through
 * onSongChanged, highlightCurrentSong and removeHighlight.
 */
package com.brabelor.musiclib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.template.AudioCls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.SongHighlightListener;
import unnamed.Logger;
import unnamed.MusicRetriever;
import unnamed.PlayerSettings;
import unnamed.PlaylistDatabaseHelper;
import unnamed.SongAdapter;

/**
 * Fields such as mediaPlayer, playlist, songPlaying, currentSongIndex and the play controls are
 * not declared here, so they are inherited; this class sets them and relies on the base class to
 * play from them.
 */
public class MusicPlayerAct extends BaseActivity implements SongHighlightListener {

    /**
     * Extra key under which the caller passes a Parcelable list of AudioCls; onCreate reads it
     * only to decide the playlist, not to fill the screen.
     */
    public static final String MUSIC_LIST_EXTRA = "com.brabelor.musiclib.MUSIC_LIST";
    /**
     * Static, so every instance sees the same list; onCreate sets it first to the passed extra and
     * then to the retrieved, sorted tracks, which the adapter, click handlers and dialogs index by
     * row position.
     */
    public static ArrayList<AudioCls> songList;
    /**
     * True from onResume until onPause of this screen.
     */
    public static boolean playing;

    /**
     * Must be set through setSharedTheme before the activity starts; when it is null onCreate
     * shows a restart message and finishes.
     */
    public static PlayerSettings sharedTheme;
    /**
     * Root of external storage with a trailing slash; findMp3Files starts its scan here.
     */
    final String storagePath = Environment.getExternalStorageDirectory()
            .getPath() + "/";
    SongAdapter songAdapter;
    PlayerSettings theme;
    String logTag = "MusicPlayerAct";
    PlaylistDatabaseHelper playlistManager;
    /**
     * Array copy of the names shown in showPlaylistDialog, including the appended create entry, so
     * a click index maps straight to a name.
     */
    String[] playlistNames;
    Context context;
    /**
     * Cleared in onPause when set.
     */
    ArrayList<ImageView> imageViews;
    /**
     * Order matters: indexes 0 and 1 are the option values onSongOptionSelected switches on.
     */
    private String[] dialogOptions = {"Add To Playlist", "Set as Ringtone"};
    private ListView songListView;
    private AdView bannerAdView;

    /**
     * Every later onCreate copies this theme; it stays until it is replaced.
     */
    public static void setSharedTheme(PlayerSettings theme) {
        sharedTheme = theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded again in onResume, so the inherited activityClass names this screen whenever it
        // is in front.
        activityClass = MusicPlayerAct.class;
        context = this;
        if (sharedTheme != null) {
            theme = sharedTheme;
        }
        playlistManager = new PlaylistDatabaseHelper(this);
        AppHelper appHelper = new AppHelper(this);
        // Without a theme there are no layout or view ids, so the else branch shows a restart
        // message, removes the notification and finishes.
        if (theme != null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for missing keys, so two absent artist ids compare equal
                // and the passed list is adopted below.
                listArtistId = bundle.getInt("LIST_ARTIST_ID");
                baseArtistId = bundle.getInt("BASE_ARTIST_ID");
                artistIdBase = bundle.getInt("NUM_OF_ARTIST");
                // -1 means there is no song to restore, and the restore branch in
                // setupSongList checks for it.
                playSongNumber = bundle.getInt("PLAY_SONG_NUMBER", -1);
            }
            // to get song list from extra
            if (intent.hasExtra(MUSIC_LIST_EXTRA)) {
                // The list is read twice from the intent; a size of 0 shows the data-not-available
                // dialog and returns before setContentView, so no layout is set.
                int size = getIntent().getParcelableArrayListExtra(
                        MUSIC_LIST_EXTRA).size();
                if (size == 0) {
                    appHelper.showMessageDialog(
                            AppConstants.dataNotAvailableMessage, this);
                    return;
                } else {
                    songList = getIntent().getParcelableArrayListExtra(
                            MUSIC_LIST_EXTRA);
                    // The passed list becomes the playlist when it belongs to the base artist. It
                    // also does when nothing is playing and BASE_OPENED is still false.
                    // markBaseOpened stores true, and nothing here sets it back.
                    if (listArtistId == baseArtistId) {
                        playlist = songList;
                    } else {
                        // With a player present the list is adopted only when the player is not
                        // playing and songPlaying is false; the null-player branch checks the
                        // preference alone.
                        if (mediaPlayer != null) {
                            if (!mediaPlayer.isPlaying() && !songPlaying) {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(this);
                                boolean isBaseOpened = prefs.getBoolean(
                                        "BASE_OPENED", false);
                                if (!isBaseOpened) {
                                    markBaseOpened();
                                    // baseArtistId takes the list's id so that onSongChanged sees
                                    // listArtistId equal to baseArtistId and highlights rows of
                                    // this list.
                                    baseArtistId = listArtistId;
                                    playlist = songList;
                                }
                            }
                        } else {
                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(this);
                            boolean isBaseOpened = prefs.getBoolean(
                                    "BASE_OPENED", false);
                            if (!isBaseOpened) {
                                markBaseOpened();
                                baseArtistId = listArtistId;
                                playlist = songList;
                            }
                        }
                    }
                    Logger.info(logTag, "=============== " + size
                            + " ITEMS ARE FOUND IN ARRAY LIST ===========");
                }
            } else
                Logger.info("Debug",
                        "========== error: array not found =========================");
            // The screen always shows the tracks read through MusicRetriever, in a new list, so the
            // list that is playing stays as it is.
            MusicRetriever mrt = new MusicRetriever(getContentResolver());
            songList = mrt.getTracks();

            // String.compareTo is case-sensitive, so uppercase letters sort before lowercase:
            // 'Zoo' comes before 'apple'. A null title throws here.
            Collections.sort(songList, new TitleComparator());

            // A failure in setContentView or setupSongList is printed, and onCreate still returns
            // normally.
            try {
                setContentView(theme.layoutId);
                setupSongList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, AppConstants.restartAppMessage,
                    Toast.LENGTH_SHORT).show();
            removeNotification();
            finish();
        }
    }

    /**
     * Walks every entry under storagePath, descending into each directory through scanDirectory,
     * and returns the .mp3 files found as AudioCls entries numbered in the order found.
     */
    private ArrayList<AudioCls> findMp3Files() {
        ArrayList<AudioCls> songList = new ArrayList<AudioCls>();
        System.out.println(storagePath);
        if (storagePath != null) {
            File myDirectory = new File(storagePath);
            File[] myMusicFiles = myDirectory.listFiles();
            // listFiles returns null when the path cannot be listed, so that case and an empty
            // directory both give an empty list.
            if (myMusicFiles != null && myMusicFiles.length > 0) {
                for (File f : myMusicFiles) {
                    System.out.println(f.getAbsolutePath());
                    if (f.isDirectory()) {
                        scanDirectory(f, songList);
                    } else {
                        addMp3File(f, songList);
                    }
                }
            }
        }
        return songList;
    }

    /**
     * Depth-first recursion; each level follows listFiles order, which is not sorted, so the
     * result order depends on the file system.
     */
    private void scanDirectory(File directory, ArrayList<AudioCls> songList) {
        if (directory != null) {
            File[] listFiles = directory.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {

                    if (file.isDirectory()) {
                        scanDirectory(file, songList);
                    } else {
                        addMp3File(file, songList);
                    }

                }
            }
        }
    }

    private void addMp3File(File file, ArrayList<AudioCls> songList) {
        // Matching is case-sensitive, so 'song.MP3' is skipped; the title drops the last four
        // characters, so 'track01.mp3' becomes 'track01'.
        if (file.getName().endsWith(".mp3")) {
            String name = file.getName()
                    .substring(0, file.getName().length() - 4);
            String absolutePath = file.getPath();

            AudioCls audioCls = new AudioCls();
            audioCls.setStrTitle(name);
            audioCls.setStrSLink(absolutePath);
            // The id is the list size before adding, so ids run 0, 1, 2 in the order found and
            // equal each entry's index.
            audioCls.setiId(songList.size());
            // Empty strings stand in for the details a file scan cannot supply, so later string
            // calls do not meet null.
            audioCls.setStrAlbum("");
            audioCls.setStrArtist("");
            audioCls.setStrDura("");
            audioCls.setStrTlink("");
            audioCls.setStrComposer("");
            songList.add(audioCls);

        }
    }

    /**
     * commit writes synchronously, so the next read of BASE_OPENED in onCreate already sees true;
     * failures are only printed.
     */
    private void markBaseOpened() {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("BASE_OPENED", true);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the list, click handlers, first-song or restore playback, the connectivity alert and
     * the banner ad. It runs after setContentView, so theme.listViewId must name a view in that
     * layout.
     */
    private void setupSongList() {
        songListView = (ListView) findViewById(theme.listViewId);
        txtHeaderTitle.setText(theme.headerTitle);

        // The adapter gets songList for its rows, this activity as its highlight listener and the
        // theme for colors.
        songAdapter = new SongAdapter(songList, this, theme, this);
        if (theme.useTypeface) {
            songAdapter.setTypeface(theme.typeface);
        }
        songListView.setAdapter(songAdapter);

        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Making the shown list the playlist and its artist the base keeps onSongChanged's
                // equality check true, so the tapped row is highlighted.
                baseArtistId = listArtistId;
                playlist = songList;
                playSongAt(position);
            }
        });

        songListView.setLongClickable(true);
        songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                Logger.debug("long clicked", "pos: " + position);

                showSongOptions(position);

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        // The first branch plays a song once, and setPlayFirstSong marks that as done. On later
        // visits index 0 is only selected, not played. With no tracks nothing is selected.
        if (layoutConfig.playFirstSong) {

            if (songPlaying) {
                // a song is already playing; leave it as it is
            } else if (!isPlayFirstSong()) {
                Logger.info("SongListAct", "mBaseEntity.Play_First_Song="
                        + layoutConfig.playFirstSong);
                // When a song is already chosen, the play button resumes it instead of picking
                // index 0.
                if (currentSongUrl != null) {
                    btnPlayPause.performClick();
                } else if (!songList.isEmpty()) {
                    currentSongTitle = songList.get(0).getStrTitle();
                    currentSongUrl = songList.get(0).getStrSLink();
                    currentSongIndex = 0;
                    btnPlayPause.performClick();
                }
                setPlayFirstSong();
            } else if (!songList.isEmpty()) {
                currentSongTitle = songList.get(0).getStrTitle();
                currentSongUrl = songList.get(0).getStrSLink();
                currentSongIndex = 0;
            }
        } else if (layoutConfig.restoreLastSong && playSongNumber != -1) {
            // playSongNumber indexes the new, sorted songList, so it must be below its size. It
            // reloads when the requested index differs, or when nothing plays and both are 0.
            // Example: currentSongIndex 3 and playSongNumber 5 stop the player and start entry 5.
            if (currentSongIndex != playSongNumber || (!songPlaying && currentSongIndex == 0)) {
                // stop then reset returns the player to idle; the flags are set before
                // performClick so the click starts from a stopped state.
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
        // The header is set a second time after the playback choice above.
        txtHeaderTitle.setText(theme.headerTitle);
        if (theme.loop) {

            onPlaybackStart();
        }

        // Check Internet Connectivity
        if (!networkHelper.isNetworkAvailable(this)) {
            // Any progress dialog is dismissed first, so the no-internet alert is not left behind
            // it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            alertDialog = networkHelper.showAlertDialog(
                    AppConstants.noInternetMessage, this);
        }

        // The banner loads only when theme.shuffle is false and theme.animate is true;
        // theme.bannerAdViewId must then name an AdView in the layout. A load error is printed and
        // the list still works.
        if (!theme.shuffle && theme.animate) {
            bannerAdView = (AdView) findViewById(theme.bannerAdViewId);
            // Initiate a generic request to load it with an ad
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID").build();
                bannerAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a list dialog from dialogOptions; the chosen index and the row position go to
     * onSongOptionSelected.
     */
    public void showSongOptions(final int pos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Song Options");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item);
        for (String str : dialogOptions) {
            arrayAdapter.add(str);
        }

        alertDialog.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        onSongOptionSelected(option, pos);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Option 0 opens the picker when any playlist name exists and otherwise goes straight to
     * creating one; option 1 sets the ringtone; any other value does nothing.
     */
    public void onSongOptionSelected(int option, int position) {
        switch (option) {
            case 0:
                // add to playlist option
                if (playlistManager.getPlaylistNames().size() > 0) {
                    showPlaylistDialog(playlistManager.getPlaylistNames(),
                            position);
                } else {
                    showCreatePlaylistDialog(position);
                }

                break;
            case 1:
                // set as ringtone option
                setAsRingtone(position);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the song's file in MediaStore as a ringtone row and makes that row the default
     * ringtone; position indexes songList and the file path is the entry's StrSLink.
     */
    private void setAsRingtone(int position) {
        String songPath;

        songPath = songList.get(position).getStrSLink();

        File songFile = new File(songPath);

        ContentValues values = new ContentValues();
        // DATA holds the absolute path, and the delete below matches rows by this same value.
        values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE,
                songList.get(position).getStrTitle());
        // The MIME type is fixed as audio/mp3, whatever the file's format.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // File.length returns 0 for a missing file, so a wrong path still gives a row with size 0.
        values.put(MediaStore.MediaColumns.SIZE, songFile.length());
        values.put(MediaStore.Audio.Media.ARTIST,
                songList.get(position).getStrArtist());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // getContentUriForPath picks the internal or external audio table from the path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(songFile
                .getAbsolutePath());
        getContentResolver().insert(uri, values);
        // The delete removes every row of this file under the uri, including the one just
        // inserted. Only the following insert remains, and its uri becomes the ringtone.
        getContentResolver().delete(
                uri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{songFile.getAbsolutePath()});

        // Only this second insert survives the delete; the toast shows only when
        // setActualDefaultRingtoneUri returns, and errors from it are printed.
        Uri newUri = getContentResolver().insert(uri, values);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(this, "Ringtone set successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception t) {
            t.printStackTrace();
        }

    }

    /**
     * Offers the existing playlist names plus a create entry; a name adds the song at position to
     * that playlist, and the create entry opens showCreatePlaylistDialog.
     */
    private void showPlaylistDialog(ArrayList<String> items, final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Select Playlist");

        final ListView playlistDialogList = new ListView(this);
        // This appends to the caller's list. Example: names [Rock, Jazz] become [Rock, Jazz,
        // Create New Playlist], so index 2 opens creation.
        items.add("Create New Playlist");
        playlistNames = new String[items.size()];
        playlistNames = items.toArray(playlistNames);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item);
        for (String str : items) {
            arrayAdapter.add(str);
        }

        alertDialog.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The match ignores case, so a playlist named 'create new playlist' also
                        // opens creation instead of receiving the song.
                        if (playlistNames[which]
                                .equalsIgnoreCase("Create New Playlist")) {
                            showCreatePlaylistDialog(position);

                        } else {
                            // A toast appears only when addTrack returns true; a false result adds
                            // nothing and shows nothing.
                            if (playlistManager.addTrack(
                                    songList.get(position),
                                    playlistNames[which])) {
                                Toast.makeText(
                                        MusicPlayerAct.this,
                                        "'"
                                                + songList.get(position)
                                                .getStrTitle()
                                                + "' song added to '"
                                                + playlistNames[which]
                                                + "' playlist successfully",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * The typed name goes to createPlaylist as it stands, empty or not; only when that succeeds is
     * the song at position added, with a toast for each step.
     */
    private void showCreatePlaylistDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Create New Playlist");
        alertDialog.setMessage("Enter Playlist Name");

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        input.setHint("My Playlist");
        alertDialog.setView(input);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setPositiveButton("Create",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String playlistName = input.getText().toString();
                        if (playlistManager.createPlaylist(playlistName)) {
                            Toast.makeText(
                                    MusicPlayerAct.this,
                                    "'" + playlistName
                                            + "' playlist created successfully",
                                    Toast.LENGTH_SHORT).show();
                            if (playlistManager.addTrack(
                                    songList.get(position), playlistName)) {
                                Toast.makeText(
                                        MusicPlayerAct.this,
                                        "'"
                                                + songList.get(position)
                                                .getStrTitle()
                                                + "' song added to '"
                                                + playlistName
                                                + "' playlist successfully",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // theme.showExitDialogOnBack decides whether back asks through the exit dialog or closes directly.
        if (theme.showExitDialogOnBack) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the screen as not in front and empties the image view list.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playing = false;
        if (imageViews != null) {
            imageViews.clear();
        }
    }

    /**
     * Registers this activity as highlight listener on each resume, so onSongChanged calls reach
     * this list again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityClass = MusicPlayerAct.class;
        setHighlightListener(this);
        playing = true;
        Logger.info(logTag, "bSongPlaying=" + songPlaying + ";  bSongPaused="
                + songPaused + "; iposition=" + currentSongIndex);
        if (imgDownloadIcon != null) {
            imgDownloadIcon.setVisibility(View.INVISIBLE);
        }
        // In favourites mode 1 onSongChanged would only clear the rows, so they are reset now on
        // return.
        if (FavouriteListActivity.favouritesMode == 1) {
            clearHighlight();
        }
    }

    @Override
    public void onProgress(String uri, int progress) {
        super.onProgress(uri, progress);
    }

    @Override
    public void onDownloadStatus(Downloader.DownloadStatus status, String name,
                                        String filePath) {
        super.onDownloadStatus(status, name, filePath);
    }

    /**
     * Makes the song at position current, resets any player, clears the notification and every row
     * color, presses play, then highlights through onSongChanged. position indexes songList, which
     * the tap handler has just made the playlist.
     */
    private void playSongAt(int position) {
        if (theme.hideOnScroll) {
            onPlaybackStart();
        }

        AnalyticsTracker.getInstance(this).sendEvent("Songs Screen",
                "Songs List Item Clicked", "Songs List Item Clicked", null);
        try {
            // Leaving favourites mode lets onSongChanged highlight this list instead of resetting
            // it.
            FavouriteListActivity.favouritesMode = 0;
            playSongNumber = position;
            currentSongIndex = position;
            currentSongTitle = songList.get(currentSongIndex).getStrTitle();
            txtTitle.setText(currentSongTitle);
            currentSongUrl = songList.get(currentSongIndex).getStrSLink();
            songSelected = true;
            // With no player the reset is skipped, so the flags and seek bar keep their values
            // before the click.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // playbackPrepared and songPlaying go false before reset so the state matches the
                // idle player when btnPlayPause is clicked.
                playbackPrepared = false;
                songPlaying = false;
                mediaPlayer.reset();
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
            removeNotification();
            // Clearing every row first takes the old row's color away even when onSongChanged does
            // not highlight the new one.
            removeHighlight();
            btnPlayPause.performClick();
            onSongChanged(position);

        } catch (Exception e) {
            // An error, such as a position outside songList, is printed and the remaining steps
            // are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Tracking starts here and stops in onStop under the same screen name; a start error is only
     * printed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            AnalyticsTracker.getInstance(this).startTracking(
                    AppConstants.googleAnalyticsId, "Music Player Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.getInstance(this).stopTracking("Music Player Screen");
        super.onStop();

    }

    /**
     * Highlights only when the list on screen belongs to the base artist and favourites mode is
     * not 1; otherwise every row is reset.
     */
    @Override
    public void onSongChanged(int position) {
        if (listArtistId == baseArtistId && FavouriteListActivity.favouritesMode != 1) {
            highlightCurrentSong(position);
        } else {
            clearHighlight();
        }

    }

    /**
     * A row gets theme.playingTextColor as its color when both its index and its title match the current
     * song. All other rows get theme.textColor.
     */
    private void highlightCurrentSong(int position) {
        Logger.info("SongListAct", "highlightListView is called; position="
                + position);
        try {

            // Loops over every song, not just visible rows; getChildAt returns null outside the
            // visible range, so the adapter receives null. Example: first visible 10, i = 12 uses
            // child 2.
            int total = songList.size();
            for (int i = 0; i < total; i++) {
                View view = songListView.getChildAt(i
                        - songListView.getFirstVisiblePosition());
                // Retrieve the ViewHolder from the tag
                SongAdapter.ViewHolder holder = (SongAdapter.ViewHolder) songListView
                        .getAdapter().getView(i, view, songListView).getTag();
                // The title comes from the row at position, so a currentSongTitle that differs
                // from it leaves every row in theme.textColor.
                String currentTitle = songList.get(position)
                        .getStrTitle();
                if (i == position
                        && currentSongTitle.equalsIgnoreCase(currentTitle)) {
                    holder.title.setTextColor(theme.playingTextColor);
                } else {
                    holder.title.setTextColor(theme.textColor);
                }
            }
        } catch (Exception e) {
            // An exception part way, such as a null holder, ends the loop and leaves later rows as
            // they were.
            e.printStackTrace();
        }
    }

    /**
     * Resets every row to theme.textColor. This costs one getView per song, visible or not.
     */
    private void removeHighlight() {
        Logger.info("SongListAct", "removeHighlight is called; ");
        try {
            int total = songList.size();
            for (int i = 0; i < total; i++) {
                View view = songListView.getChildAt(i
                        - songListView.getFirstVisiblePosition());
                SongAdapter.ViewHolder holder = null;
                holder = (SongAdapter.ViewHolder) songListView.getAdapter()
                        .getView(i, view, songListView).getTag();
                holder.title.setTextColor(theme.textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearHighlight() {
        removeHighlight();
    }

    /**
     * In favourites mode 1 with a favourites database present, replaces the playlist with the
     * current favourites; otherwise the playlist stays.
     */
    public void refreshFavouritesPlaylist() {
        try {
            if (FavouriteListActivity.favouritesMode == 1) {
                if (favouritesDb != null)
                    playlist = favouritesDb.getFavourites();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it needs an activity instance; every title must be non-null or compare
     * throws.
     */
    public class TitleComparator implements Comparator<AudioCls> {
        @Override
        public int compare(AudioCls song1, AudioCls song2) {
            return compareByTitle(song1, song2);
        }

        public int compareByTitle(AudioCls song1, AudioCls song2) {
            return song1.getStrTitle().compareTo(song2.getStrTitle());
        }
    }
}
