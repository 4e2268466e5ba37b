/*
 * Runs a music player screen around one static TrackingMediaPlayer and a static playlist. It shows
 * content fragments built from home items passed in the launching intent, and adds downloads,
 * banner and interstitial ads, sharing, a now-playing notification and call handling. Static
 * fields such as mediaPlayer, playlist, songIndex, songUrl, songTitle, songPlaying, songPaused and
 * the repeat flags carry playback from one activity instance to the next; views and dialogs belong
 * to each instance. setDefaultTheme must run before onCreate, because the theme supplies every
 * layout id and icon; without it the activity broadcasts a restart and finishes. Every track
 * change takes one path: choose songIndex, let isLocalFile set localPath, call setDataSource and
 * prepareAsync, then onPrepared either starts playback or counts down fifteen seconds, and
 * updateProgress then ticks the seek bar once a second.
 */
package com.brabelor.musiclib.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brabelor.dm.DownloadActivity;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.helper.NotificationService;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.v2.fragment.AboutUsFragment;
import com.brabelor.musiclib.v2.fragment.BrandVideoAdDialog;
import com.brabelor.musiclib.v2.fragment.FavouriteListFragment;
import com.brabelor.musiclib.v2.fragment.SongExpListFragment;
import com.brabelor.musiclib.v2.fragment.SongListFragment;
import com.brabelor.musiclib.v2.fragment.SongListPagerFragment;
import com.brabelor.musiclib.v2.fragment.VideoGridFragment;
import com.brabelor.musiclib.v2.fragment.VideoListFragment;
import com.brabelor.musiclib.v2.fragment.WallpaperGridFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Stack;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.BaseScreenConfig;
import unnamed.DownloadListener;
import unnamed.SongHighlightListener;
import unnamed.FileDownloadHelper;
import unnamed.Logger;
import unnamed.TrackingMediaPlayer;
import unnamed.Video;

/**
 * Extends DownloadActivity and overrides its download callbacks (onProgress, onDownloadStatus,
 * onDownloadStatusUpdate). Subclasses can hook in through onSongSkipped, startDownload and the
 * dialog helpers.
 */
public class BaseAct extends DownloadActivity {
    /**
     * Artist whose songs fill the current playlist. It comes from the BASE_ARTIST_ID extra, or is
     * copied from listArtistId when showInitialFragment first fills the playlist.
     */
    public static int playingArtistId;
    /**
     * Total number of artist categories in this app on home page
     */
    public static int numOfArtist = 1;
    /**
     * Set from the PLAY_SONG_NUMBER extra. The next and previous buttons overwrite it with the new
     * songIndex.
     */
    public static int playSongNumber;
    /**
     * Index into playlist of the current song. The next button wraps it from size to 0, the
     * previous button wraps it from -1 to size - 1, and startPlayback reads the displayed title
     * from this position.
     */
    public static int songIndex;
    /**
     * Title of the current song. When it or songUrl is null, the play button treats the player as
     * having nothing selected and restarts from index 0.
     */
    public static String songTitle = "";
    /**
     * URL of the current song. It is the key passed to the download manager, so it also decides
     * whether a downloaded copy is played instead of the stream.
     */
    public static String songUrl;
    /**
     * Together with songPaused this records the player state: playing and not paused, playing but
     * paused, or stopped. The play button branches on this pair, not on mediaPlayer.isPlaying().
     */
    public static boolean songPlaying;
    /**
     * Starts as true, so before anything plays formatTime always returns "00:00", because it
     * checks !songPlaying && songPaused.
     */
    public static boolean songPaused = true;
    /**
     * Repeat-one and repeat-all are never both true after a button press. Both are saved in shared
     * preferences under "bRepeatOne" and "bRepeatAll" and read back on each onResume.
     */
    public static boolean repeatOne;
    public static boolean repeatAll;
    public static int[] rhymeIconIds;
    /**
     * Instance flag, set in onPrepared and cleared in onCompletion.
     */
    public boolean songPrepared;
    /**
     * Set while an interstitial is being loaded or shown; onResume clears it.
     */
    public static boolean adShowing = false;
    public static int savedIndex;
    public static boolean isActive = true;
    /**
     * Set when the phone rings or goes off hook, and cleared when the call returns to idle, so
     * only the end of an interrupting call can resume playback.
     */
    static boolean callInterrupted;
    /**
     * Static so cancelCountdown can remove whichever tick is pending. startCountdown replaces it
     * on every tick.
     */
    public static Runnable countdownRunnable;
    /**
     * Index into homeItems of the artist list on screen. It comes from the LIST_ARTIST_ID extra
     * and is updated by menu choices and back navigation, which match back-stack titles to home
     * items.
     */
    public static int listArtistId;
    /**
     * Shared by all instances. showInitialFragment fills it only while it is null, so a playlist
     * chosen earlier survives when a new screen opens on another artist.
     */
    public static ArrayList<AudioCls> playlist;
    /**
     * Limit given to the download manager for concurrent downloads. startDownload also compares it
     * with the number of downloaders before adding one.
     */
    public static int maxDownloads = 5;
    /**
     * Static so a song keeps playing when the activity is recreated. onCreate creates it if null,
     * and the exit dialog resets it and sets it back to null.
     */
    public static TrackingMediaPlayer mediaPlayer;
    /**
     * Key of the boolean extra set to true in the notification's launch intent, so the target
     * activity can tell it was opened from the notification.
     */
    public static String notificationExtraKey = "";
    public SeekBar seekBar;
    public ImageView playPauseButton;
    public ImageView nextButton;
    public ImageView prevButton;
    public ImageView shareButton;
    public ImageView repeatButton;
    public ImageView downloadButton;
    public ImageView searchButton;
    public TextView songTitleView;
    public TextView durationView;
    public TextView headerView;
    public TextView elapsedView;
    /**
     * Comes from DownloadActivity.getDownloadManager(). onCreate configures it only when it is
     * non-null.
     */
    public DownloadManager downloadManager;
    public AppHelper helper;
    /**
     * Updated as a side effect of isLocalFile and isLocalAvailable. Seeking and the offline checks
     * after next/previous use it to tell a downloaded file from a stream.
     */
    public boolean playingLocal = false;
    /**
     * True between onResume and onPause.
     */
    public static boolean canShowAd = true;
    /**
     * Quality label the host hands to the download manager at start-up; "" is the same as no saved
     * choice, so downloads by URL alone land where getStreamingCode puts them.
     */
    public static String defaultQuality = "";
    /**
     * Display width in pixels, set in onCreate; ImageLoader scales images against it.
     */
    public static int screenWidth;
    /**
     * Seconds left before a countdown starts playback; -1 means no countdown is running.
     */
    protected int countdown = -1;
    /**
     * Intent extra holding the parcelable list of HomeItemCls that becomes homeItems.
     */
    public static final String HOME_ITEMS_LIST_EXTRA = "com.brabelor.musiclib.v2.HOME_ITEMS_LIST";
    /**
     * Intent extra with the index into homeItems of the first fragment to show; -1 or absent means
     * it is chosen some other way.
     */
    public static final String FIRST_FRAGMENT_INDEX_EXTRA = "com.brabelor.musiclib.v2.FIRST_FRAGMENT_INDEX";
    /**
     * Intent extra that overrides the header of a SongListPagerFragment.
     * showNowPlayingNotification fills it with the current header text.
     */
    public static final String HEADER_TEXT_EXTRA = "com.brabelor.musiclib.v2.HEADER_TEXT";
    /**
     * Starts as an empty list and is replaced when the intent carries HOME_ITEMS_LIST_EXTRA. The
     * options menu, showInitialFragment and onBackPressed all index into it.
     */
    public static ArrayList<HomeItemCls> homeItems = new ArrayList<>();
    /*
     * common notification ID so that only one notification is displayed all the time.
     */
    public static int notificationId = NotificationService.notificationId;
    /**
     * Receives the download progress and status callbacks this activity forwards;
     * setDownloadListener sets it.
     */
    DownloadListener downloadListener;

    /**
     * Per-instance copy of defaultTheme, set in onCreate. It supplies layout, view ids, icons,
     * share strings and feature switches.
     */
    private BaseScreenConfig theme;

    /**
     * Static theme that setDefaultTheme installs. It must be set before any BaseAct is created, or
     * onCreate takes the restart branch.
     */
    static BaseScreenConfig defaultTheme;

    /**
     * Holds the AdView from loadBanner so onResume can resume it.
     */
    private AdView bannerAd;

    /**
     * Blocking dialog used only while an interstitial loads; separate from progressDialog.
     */
    private ProgressDialog waitDialog;
    private final String TAG = "BaseAct";
    /**
     * Path of the downloaded copy of the song last checked. isLocalFile and isLocalAvailable write
     * it, and callers read it right after to pick the data source.
     */
    String localPath = null;
    /**
     * Time of the last accepted share tap, used to ignore taps within 1500 ms.
     */
    long lastClickTime = -1L;
    // seconds to wait before starting a low quality stream
    public final int countdownSeconds = 15;
    /**
     * Pending one-second seek-bar tick. updateProgress replaces it each time, so only one chain of
     * ticks runs.
     */
    Runnable progressRunnable;

    /**
     * Hook used to clear or move the song highlight in the list fragment.
     */
    SongHighlightListener fragmentListener;
    /**
     * Tag of the fragment last shown by showFragment, or restored from backStack.
     */
    String currentTag;


    /**
     * Set from FIRST_FRAGMENT_INDEX_EXTRA. When the header still shows that item's title, back
     * finishes the activity.
     */
    int firstFragmentIndex = -1;
    /**
     * Created on the thread that builds the activity, so its messages and the posted progress and
     * countdown runnables run on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 9 checks connectivity: with no network it closes the progress dialog and
            // shows the no-internet toast. Other message codes, such as the 11 sent when a
            // playlist ends, do nothing here.
            if (msg.what == 9) {
                // check if connectivity exists or not
                if (!helper.isNetworkAvailable(BaseAct.this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    helper.showToast(AppConstants.noInternetMessage);
                }
            }
        }
    };

    /**
     * Binding creates NotificationService. Once connected, the code asks the bound instance to
     * start itself with startService, so the service also runs as a started service and not only
     * while bound.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                ((NotificationService.LocalBinder) service).service.startService(new Intent(BaseAct.this, NotificationService.class));
                Logger.log(TAG, "onServiceConnected is called; " + name.getClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log(TAG, "onServiceDisconnected is called;" + name.getClassName());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any menu is built, so the menu-key override applies to this activity's
        // toolbar.
        disableMenuKey();
        // BIND_AUTO_CREATE creates NotificationService if it is not running. onDestroy unbinds it.
        bindService(new Intent(this, NotificationService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        helper = new AppHelper(this);
        // Width in pixels, read again on every create so rotation or a new display updates it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Both checks end with theme equal to defaultTheme, or null when no default was installed.
        if (defaultTheme != null) {
            theme = defaultTheme;
        }
        if (theme == null) {
            theme = defaultTheme;
        }
        if (theme != null) {
            // Set content view from theme
            setContentView(theme.layoutRes);

            setSupportActionBar((Toolbar) findViewById(theme.toolbarId));

            // Toolbar color comes from the theme, not from the layout.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(theme.toolbarColor));
            downloadManager = getDownloadManager();
            if (downloadManager != null) {
                // Turns on progress and completion notifications and cancelling for downloads, and
                // caps concurrent downloads at maxDownloads (5 unless changed).
                downloadManager.enableProgressNotifications(true);
                downloadManager.enableCompletionNotifications(true);
                downloadManager.enableCancel(true);
                downloadManager.setMaxConcurrentDownloads(maxDownloads);
            }

            // Makes the volume keys adjust the music stream on this screen, even when nothing is
            // playing.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // An existing player from an earlier instance is kept, so a song already playing keeps
            // going.
            if (mediaPlayer == null) {
                mediaPlayer = new TrackingMediaPlayer();
            }

            Intent intent = getIntent();
            // get home item list
            if (intent.hasExtra(HOME_ITEMS_LIST_EXTRA)) {
                // Replaces the static list only when the extra is present; otherwise the list from
                // an earlier instance stays.
                homeItems = intent.getParcelableArrayListExtra(HOME_ITEMS_LIST_EXTRA);
            }
            // get artist id
            if (intent.hasExtra("LIST_ARTIST_ID")) {
                listArtistId = intent.getExtras().getInt("LIST_ARTIST_ID");
                Logger.log(TAG, "LIST_ARTIST_ID = " + listArtistId);
            }
            // get favourites id
            if (intent.hasExtra("FAVOURITE_LIST_ID")) {
                // Writes a static on FavouriteListActivity, so the favourites mode applies to that
                // class as well.
                FavouriteListActivity.favouritesMode = intent.getExtras().getInt("FAVOURITE_LIST_ID");
                Logger.log(TAG, "FAVOURITE_LIST_ID = " + FavouriteListActivity.favouritesMode);
            }
            // get base artist id
            if (intent.hasExtra("BASE_ARTIST_ID")) {
                playingArtistId = intent.getExtras().getInt("BASE_ARTIST_ID");
                Logger.log(TAG, "BASE_ARTIST_ID = " + playingArtistId);
            }
            // get number of artist
            if (intent.hasExtra("NUM_OF_ARTIST")) {
                numOfArtist = intent.getExtras().getInt("NUM_OF_ARTIST");
                Logger.log(TAG, "NUM_OF_ARTIST = " + numOfArtist);
            }
            // get song number
            if (intent.hasExtra("PLAY_SONG_NUMBER")) {
                playSongNumber = intent.getExtras().getInt("PLAY_SONG_NUMBER");
                Logger.log(TAG, "PLAY_SONG_NUMBER = " + playSongNumber);
            }
            // Wires every player view and player listener, then shows the first fragment, loads a
            // banner and restores the player state.
            initViews();

            /** Detect incoming calls */
            phoneListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            String bannerId = helper.getStringPref("ADMOB_BANNER_ID", AppConstants.admobBannerId);
            if (bannerId != null && !bannerId.equals("")) {
                // Runs after initViews, whose loadBanner already put an AdView in the same
                // container. removeAllViews in showBottomBanner swaps in this second ad view,
                // while bannerAd still refers to the first.
                showBottomBanner(bannerId);
            }
        } else {
            // Without a theme no layout can be built. The broadcast uses the action
            // "<package>.RESTART_APP", the notification is removed, and result code 5 goes back to
            // the caller before finishing.
            Intent i = new Intent(getApplicationContext().getPackageName() + ".RESTART_APP");
            sendBroadcast(i);
            cancelNotification();
            setResult(5);
            finish();
        }

    }

    /**
     * Non-cancelable, indeterminate dialog, closed only by hideWaitDialog.
     */
    public void showWaitDialog() {
        waitDialog = ProgressDialog.show(this, "", "Please wait...", true);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

    /**
     * Safe to call when no wait dialog was ever shown.
     */
    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Loads an interstitial, then opens the video whatever the outcome. On load it shows the ad
     * after one second and plays the video once the ad closes; on failure it plays at once. The
     * arguments are captured so either path can call playVideo.
     */
    public void showInterstitial(final String url, final boolean isLocal, final int pos, final ArrayList<Video> videoList) {
        // Set before loading starts; onResume clears it when the user comes back from the ad or
        // video.
        adShowing = true;
        showWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InterstitialAd ad = new InterstitialAd(BaseAct.this);
                ad.setAdUnitId(helper.getStringPref("ADMOB_INTERSTITIALS_ID", AppConstants.admobInterstitialUnitId));
                // Every interstitial request is tagged as child-directed.
                AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                ad.loadAd(adRequest);
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        hideWaitDialog();
                        Toast.makeText(getApplicationContext(), "Loading Ad.", Toast.LENGTH_SHORT).show();
                        // A one-second delay after the "Loading Ad." toast before the ad is shown.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ad.show();
                                sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdLoaded", "Admob Interstitial AdLoaded", null);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdOpened", "Admob Interstitial AdOpened", null);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        hideWaitDialog();
                        playVideo(url, isLocal, pos, videoList);
                        Log.d(TAG, "onAdFailedToLoad: " + errorCode);
                        sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdFailedToLoad : " + errorCode, "Admob Interstitial AdFailedToLoad : " + errorCode, null);
                    }

                    @Override
                    public void onAdClosed() {
                        playVideo(url, isLocal, pos, videoList);
                        sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdClosed", "Admob Interstitial AdClosed", null);


                    }
                });
            }
        });
    }

    /**
     * Opens VideoViewAct with the URL, the local flag, the start position and the whole list, so
     * the player there can move through the list. FLAG_ACTIVITY_NEW_TASK lets it start from ad
     * callbacks as well.
     */
    public void playVideo(String videoUrl, boolean isLocal, int pos, ArrayList<Video> videoList) {
        Intent intent = new Intent(this, VideoViewAct.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("isLocal", isLocal);
        intent.putExtra("position", pos);
        intent.putParcelableArrayListExtra("com.brabelor.musiclib.VIDEO_LIST", videoList);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Closes the shared alertDialog only if it is showing; safe to call when none was created.
     */
    public void dismissAlert() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Looks up every player view by the theme's ids, then registers click, seek and player
     * listeners. Views must exist in the theme layout: the share button only when shareEnabled,
     * the repeat button only when repeatEnabled.
     */
    private void initViews() {
        songTitleView = (TextView) findViewById(theme.songTitleId);
        playPauseButton = (ImageView) findViewById(theme.playPauseId);
        seekBar = (SeekBar) findViewById(theme.seekBarId);
        prevButton = (ImageView) findViewById(theme.prevId);
        nextButton = (ImageView) findViewById(theme.nextId);
        downloadButton = (ImageView) findViewById(theme.downloadId);
        headerView = (TextView) findViewById(theme.headerId);
        elapsedView = (TextView) findViewById(theme.elapsedId);
        durationView = (TextView) findViewById(theme.durationId);
        repeatButton = (ImageView) findViewById(theme.repeatId);

        if (theme.shareEnabled) {
            shareButton = (ImageView) findViewById(theme.shareId);
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The analytics event is sent before the debounce check, so every tap is
                    // logged, including ignored ones.
                    AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "Share Button Clicked", "Share Button Clicked", null);
                    // ignore repeated taps
                    if (System.currentTimeMillis() - lastClickTime < 1500L)
                        return;
                    // For example, a tap at 10,000 ms followed by one at 11,000 ms is ignored,
                    // because the 1,000 ms gap is under 1,500; a tap at 11,600 ms opens the
                    // chooser.
                    lastClickTime = System.currentTimeMillis();
                    shareApp();
                }
            });
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Closes the progress dialog opened while dragging, once the finger lifts.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dismissProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // checking internet connection
                boolean isConnected = fromUser && helper.isNetworkAvailable(BaseAct.this);

                // A downloaded file seeks without a dialog; a stream, online or not, seeks and
                // raises the progress dialog, which onStopTrackingTouch or the next progress tick
                // closes.
                if (playingLocal) {
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                } else {
                    if (!isConnected) {
                        if (fromUser) {

                            mediaPlayer.seekTo(progress);
                            showProgressDialog();

                        }
                    } else {
                        if (fromUser) {
                            mediaPlayer.seekTo(progress);
                            showProgressDialog();
                        }
                    }
                }
            }
        });
        /**
         * This function is called when the selected audio is prepared
         */
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Runs after every prepareAsync; cancelling any earlier countdown first keeps two
                // countdowns from running at once.
                songPrepared = true;
                cancelCountdown();
                // Downloaded files play at once. A stream plays at once if localPath lies under
                // external storage or a quality other than the first option is saved. Otherwise,
                // with the first option or nothing saved (index 0 or -1), it plays after the
                // countdown.
                if (!isLocalFile()) {
                    if (localPath != null) {
                        // localPath can be non-null here only when the download manager reports
                        // the song complete but the file is gone, because isLocalFile has just
                        // returned false.
                        if (localPath.contains(Environment.getExternalStorageDirectory().toString())) {
                            startPlayback();
                        } else {
                            if (getSavedQualityIndex() > 0) {
                                startPlayback();
                            } else {
                                startCountdown();
                            }
                        }
                    } else {
                        if (getSavedQualityIndex() > 0) {
                            startPlayback();
                        } else {
                            startCountdown();
                        }
                    }
                } else {
                    startPlayback();
                }
                // Logged on every successful prepare, including repeats and automatic advances.
                AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Songs Screen", "Song Played", "Song Played - " + songTitle, null);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Player errors never reach the caller. Flags are reset and the UI is adjusted
                // below, and the method returns true.
                Logger.log(TAG, "MEDIA PLAYER ERROR onError: what=" + what + " ; extra=" + extra + "; url=" + mediaPlayer.getCurrentLink());
                songPlaying = false;
                songPaused = true;
                // -38: player used in an invalid state
                if (extra != -38) {
                    switch (extra) {
                    // network related errors
                    case MediaPlayer.MEDIA_ERROR_IO:
                    case -1003:
                        dismissProgress();
                        if (helper.isNetworkAvailable(BaseAct.this)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog.cancel();
                            }
                            helper.showToast(AppConstants.serverErrorMessage);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog.cancel();
                            }
                            helper.showToast(AppConstants.noInternetMessage);
                        }
                        handler.removeCallbacks(progressRunnable);
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        /** Set views of fragment */
                        if (fragmentListener != null) {
                            fragmentListener.clearHighlight();
                        }
                        playPauseButton.setImageResource(theme.pausedRes);
                        /*
                         * remove notification if song playback goes in error.
                         */
                        cancelNotification();
                        break;
                    // Any other extra code only resets the seek bar; progress ticks and the
                    // notification stay.
                    default:
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        break;
                    }
                } else {
                    handler.removeCallbacks(progressRunnable);
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                }
                // Returning true tells MediaPlayer the error is handled, so OnCompletionListener
                // is not called afterwards.
                return true;
            }

        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Only while songPlaying, so buffering reports during a prepare do not move the
                // bar.
                if (songPlaying) {
                    // Calculate the buffered part of the seek bar
                    int totalBytes = seekBar.getMax();
                    // Multiplying before dividing keeps precision. With a max of 180,000 ms at
                    // 40%, 180,000 * 40 / 100 = 72,000. The product fits in an int for maxima up
                    // to about 21,474,836 ms.
                    int secondaryProgress = totalBytes * percent / 100;
                    // Update the seek bar accordingly
                    seekBar.setSecondaryProgress(secondaryProgress);
                }
            }
        });

        // Resets the player and the UI, then picks what plays next from connectivity and the
        // repeat mode. Offline, it only moves to songs that have a downloaded copy.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared first so no code sees a prepared flag for a player that is about to be
                // reset.
                songPrepared = false;

                try {
                    playPauseButton.setImageResource(theme.pausedRes);
                    // reset returns the player to its idle state, which setDataSource needs before
                    // the next track.
                    mediaPlayer.reset();
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);
                    songTitleView.setText("");
                    /*
                     * remove notification from player bar if song has completed.
                     */
                    cancelNotification();

                    /** Set views of fragment */
                    if (fragmentListener != null) {
                        fragmentListener.clearHighlight();
                    }
                    boolean isConnected = helper.isNetworkAvailable(BaseAct.this);
                    // With no network only downloaded files can play, so the offline branches look
                    // for a local copy before moving on.
                    if (!isConnected) {
                        // Repeat-one replays the same song from its local copy if it has one,
                        // otherwise from songUrl. An empty playlist clears the current song and
                        // shows a centred toast.
                        if (repeatOne) {
                            if (playlist.size() > 0) {
                                showProgressDialog();
                                /*** play locally if file exists */
                                if (isLocalFile()) {
                                    mediaPlayer.setDataSource(localPath);
                                } else {
                                    mediaPlayer.setDataSource(songUrl);
                                }
                                mediaPlayer.prepareAsync();
                            } else {
                                songTitle = null;
                                songUrl = null;
                                Toast toast2 = Toast.makeText(BaseAct.this, AppConstants.emptyPlaylistMessage,
                                        Toast.LENGTH_SHORT);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                            }
                        } else if (repeatAll) {
                            /** play locally if file exists */
                            int iCurrentIndex = songIndex;
                            songIndex++;
                            if (songIndex >= playlist.size()) {
                                songIndex = 0;
                            }
                            boolean songFound = false;
                            // For example, with 5 songs and songIndex 1, the scan tries 2, 3 and 4
                            // in order and stops at the first that isLocalFile accepts. Each try
                            // updates songUrl and songTitle.
                            for (int i = 0; i < playlist.size(); i++) {
                                if (i >= songIndex) {
                                    songIndex = i;
                                    songUrl = playlist.get(i).getStrSLink();
                                    songTitle = playlist.get(i).getStrTitle();
                                    if (isLocalFile()) {
                                        songFound = true;
                                        showProgressDialog();
                                        mediaPlayer.setDataSource(localPath);
                                        mediaPlayer.prepareAsync();
                                        break;
                                    }
                                }
                            }

                            // No local copy found: songIndex goes back to the finished song and a
                            // next click advances one position and streams, including the
                            // onSongSkipped hook when showAdOnNext is set.
                            if (!songFound) {
                                songIndex = iCurrentIndex;
                                nextButton.performClick();
                            }
                        } else {
                            // Without repeat the scan only runs if a later song exists; it looks
                            // from songIndex + 1 to the end and falls back to a next click when
                            // nothing local is found.
                            if ((songIndex + 1) < playlist.size()) {
                                /** play next locally available file */
                                int iCurrentIndex = songIndex;
                                songIndex++;
                                boolean songFound = false;

                                for (int i = 0; i < playlist.size(); i++) {
                                    if (i >= songIndex) {
                                        songIndex = i;
                                        songUrl = playlist.get(i).getStrSLink();
                                        songTitle = playlist.get(i).getStrTitle();
                                        if (isLocalFile()) {
                                            songFound = true;
                                            showProgressDialog();
                                            mediaPlayer.setDataSource(localPath);
                                            mediaPlayer.prepareAsync();
                                            break;
                                        }
                                    }
                                }

                                if (!songFound) {
                                    songIndex = iCurrentIndex;
                                    nextButton.performClick();
                                }
                            } else {
                                playPauseButton.setImageResource(theme.pausedRes);
                                songTitleView.setText("");
                                elapsedView.setText(formatTime(0));
                                durationView.setText(formatTime(0));
                                seekBar.setMax(1000);
                                seekBar.setProgress(0);
                                seekBar.setSecondaryProgress(0);
                                songTitle = null;
                                songUrl = null;
                                songPlaying = false;
                                songPaused = false;
                                downloadButton.setVisibility(View.INVISIBLE);
                                handler.sendEmptyMessage(11);
                            }
                        }
                    } else {

                        /*
                         * network is present, so move on to the next audio file.
                         */
                        final int listSize = playlist.size();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (repeatOne) {
                                        if (playlist.size() > 0) {
                                            showProgressDialog();
                                            /** start playback locally if available */
                                            if (isLocalFile()) {
                                                mediaPlayer.setDataSource(localPath);
                                            } else {
                                                mediaPlayer.setDataSource(songUrl);
                                            }
                                            mediaPlayer.prepareAsync();
                                        } else {
                                            songTitle = null;
                                            songUrl = null;
                                            helper.showToast(AppConstants.emptyPlaylistMessage);
                                        }
                                    } else if (repeatAll) {
                                        nextButton.performClick();
                                    } else {
                                        if ((songIndex + 1) < listSize) {
                                            showProgressDialog();
                                            // The progress dialog opens before the click; the
                                            // click opens it again, and onPrepared or an error
                                            // closes it.
                                            nextButton.performClick();

                                        } else {
                                            playPauseButton.setImageResource(theme.pausedRes);
                                            songTitleView.setText("");
                                            // Initialize time strings
                                            elapsedView.setText(formatTime(0));
                                            durationView.setText(formatTime(0));
                                            seekBar.setMax(1000);
                                            seekBar.setProgress(0);
                                            seekBar.setSecondaryProgress(0);
                                            songTitle = null;
                                            songUrl = null;
                                            songPlaying = false;
                                            songPaused = false;
                                            downloadButton.setVisibility(View.INVISIBLE);
                                            handler.sendEmptyMessage(11);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hidden until isLocalFile or isLocalAvailable finds a current song with no downloaded
        // copy.
        downloadButton.setVisibility(View.INVISIBLE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Songs Screen", "Download Button Clicked", "Download Button Clicked - " + songTitle, null);
                // Stops with a toast when the storage folder cannot be ensured, and then when
                // there is no network, before a download is queued.
                if (!helper.ensureAndroidFolder()) {
                    Toast toast2 = Toast
                            .makeText(BaseAct.this, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER, 0, 0);
                    toast2.show();
                    return;
                }
                Logger.log("SongsListAct", "DOWNLOAD BUTTON CLICKED");

                if (!helper.isNetworkAvailable(BaseAct.this)) {
                    helper.showToast(AppConstants.noInternetMessage);
                    return;
                }
                startDownload();
            }
        });
        // Resumes or pauses a song that has started; otherwise it resets and prepares the current
        // song, and onPrepared starts it. With nothing selected it takes playlist index 0 first.
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "PlayPause Button Clicked", "PlayPause Button Clicked - " + songTitle, null);
                if (playlist != null) {
                    if (songUrl == null || songTitle == null) {
                        songIndex = 0;
                        if (playlist.size() > 0) {
                            songTitle = playlist.get(songIndex).getStrTitle();
                            songUrl = playlist.get(songIndex).getStrSLink();
                            // Called only for its side effects: it sets localPath, playingLocal
                            // and the download button for the newly chosen song.
                            isLocalFile();
                        } else {
                            helper.showToast(AppConstants.emptyPlaylistMessage);
                            return;
                        }
                    }
                    Logger.log(TAG, "SONG URL " + localPath + "=======" + " " + songUrl);

                    if (mediaPlayer != null) {
                        // Both true after startPlayback; resuming shows the notification again and
                        // pausing removes it.
                        if (songPlaying) {
                            if (songPaused) {
                                mediaPlayer.start();
                                playPauseButton.setImageResource(theme.playingRes);
                                songPaused = false;
                                //show new notification
                                showNowPlayingNotification();
                            } else {
                                mediaPlayer.pause();
                                playPauseButton.setImageResource(theme.pausedRes);
                                songPaused = true;
                                cancelNotification();
                            }
                        } else {
                            // songPlaying false means nothing has started (for example after
                            // completion or an error), so the player is rebuilt from the data
                            // source.
                            Logger.log(TAG, "imgvwPlayPause====== bSongPlaying= " + songPlaying + "; strSongURL="
                                    + songUrl);
                            try {
                                showProgressDialog();
                                songPlaying = false;
                                mediaPlayer.reset();
                                /** start playback locally if available */
                                if (isLocalFile()) {
                                    mediaPlayer.setDataSource(localPath);
                                } else {
                                    mediaPlayer.setDataSource(songUrl);
                                }

                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // mediaPlayer is null after the exit dialog. A new player created here has
                        // no listeners from initViews, and prepareAsync runs on it as is.
                        Logger.log(TAG, "MEDIA PLAYER MEDIA PLAYER IS NULL");
                        try {
                            songPlaying = false;
                            mediaPlayer = new TrackingMediaPlayer();
                            /** start playback locally if available */
                            if (isLocalFile()) {
                                mediaPlayer.setDataSource(localPath);
                            } else {
                                mediaPlayer.setDataSource(songUrl);
                            }

                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Shows the chosen title right away, before preparing finishes.
                    songTitleView.setText(songTitle);
                } else {
                    helper.showToast(AppConstants.emptyPlaylistMessage);
                }
            }
        });
        // Moves to the next song, or replays the current one in repeat-one mode. The index wraps
        // from the end to 0: with 3 songs at index 2, 3 >= 3 gives 0. Errors from an empty or null
        // playlist end in a toast and a cleared UI.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The highlight and notification are cleared before the switch, and startPlayback
                // sets them again for the new song.
                if (fragmentListener != null) {
                    fragmentListener.clearHighlight();
                }
                cancelNotification();
                // Theme-controlled hook, also reached when onCompletion advances by calling
                // performClick.
                if (theme.showAdOnNext) {
                    onSongSkipped();
                }
                playPauseButton.setImageResource(theme.pausedRes);
                showProgressDialog();
                Logger.log(TAG, "NEXT BUTTON CLICKED");
                try {
                    songPlaying = false;
                    mediaPlayer.reset();
                    if (repeatOne) {
                        /** start playback locally if available */
                        if (isLocalFile()) {
                            mediaPlayer.setDataSource(localPath);
                        } else {
                            mediaPlayer.setDataSource(songUrl);
                        }
                        mediaPlayer.prepareAsync();
                    } else {
                        /** increase with one song */
                        songIndex += 1;
                        if (songIndex >= playlist.size()) {
                            songIndex = 0;
                        }
                        // Keeps playSongNumber in step with the new index.
                        playSongNumber = songIndex;
                        songUrl = playlist.get(songIndex).getStrSLink();
                        songTitle = playlist.get(songIndex).getStrTitle();

                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);
                        try {
                            songPlaying = false;
                            mediaPlayer.reset();
                            /*** start playback locally if available */
                            if (isLocalFile()) {
                                mediaPlayer.setDataSource(localPath);
                            } else {
                                mediaPlayer.setDataSource(songUrl);
                            }
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (songTitle != null) {
                        songTitleView.setText(songTitle);
                    }
                    playPauseButton.setImageResource(theme.pausedRes);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    helper.showToast(AppConstants.emptyPlaylistMessage);
                    songTitleView.setText("");
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);
                    elapsedView.setText(formatTime(0));
                    durationView.setText(formatTime(0));
                    dismissProgress();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    helper.showToast(AppConstants.emptyPlaylistMessage);
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    playPauseButton.setImageResource(theme.pausedRes);
                    songTitleView.setText("");
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    dismissProgress();
                }
                AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "Next Button Clicked", "Next Button Clicked - " + songTitle, null);
                Logger.log(TAG, "NEXT CLick Ended " + songTitle);
                // A streamed song with no network cannot prepare, so the progress dialog is closed
                // right away and not left open.
                if (!playingLocal && !helper.isNetworkAvailable(BaseAct.this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }
            }
        });
        // Mirror of the next button. The index wraps from -1 to size - 1: with 4 songs at index 0
        // it goes to 3. With an empty playlist it becomes -1 and get(-1) throws.
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /** Set views of fragment */
                if (fragmentListener != null) {
                    fragmentListener.clearHighlight();
                }
                cancelNotification();
                if (theme.showAdOnPrev) {
                    onSongSkipped();
                }
                playPauseButton.setImageResource(theme.pausedRes);
                Logger.log(TAG, "PREV BUTTON CLICKED " + songIndex);

                showProgressDialog();

                try {
                    songPlaying = false;
                    mediaPlayer.reset();
                    if (repeatOne) {
                        /** start playback locally if available */
                        if (isLocalFile()) {
                            mediaPlayer.setDataSource(localPath);
                        } else {
                            mediaPlayer.setDataSource(songUrl);
                        }
                        mediaPlayer.prepareAsync();
                    } else {
                        /** decrease one less */
                        songIndex -= 1;
                        // With an empty playlist size - 1 is -1, which leads to the
                        // IndexOutOfBoundsException branch below.
                        if (songIndex < 0) {
                            songIndex = playlist.size() - 1;
                        }
                        playSongNumber = songIndex;

                        songUrl = playlist.get(songIndex).getStrSLink();
                        songTitle = playlist.get(songIndex).getStrTitle();

                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);

                        songPlaying = false;
                        try {
                            mediaPlayer.reset();
                            /* start playback locally if available */
                            if (isLocalFile()) {
                                mediaPlayer.setDataSource(localPath);
                            } else {
                                mediaPlayer.setDataSource(songUrl);
                            }
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    songTitleView.setText(songTitle);

                    playPauseButton.setImageResource(theme.pausedRes);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    helper.showToast(AppConstants.emptyPlaylistMessage);
                    dismissProgress();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    helper.showToast(AppConstants.emptyPlaylistMessage);
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    playPauseButton.setImageResource(theme.pausedRes);
                    songTitleView.setText("");
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);

                    dismissProgress();

                }
                AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "Previous Button Clicked", "Previous Button Clicked - " + songTitle, null);
                // Unlike the next button, this also shows the no-internet toast.
                if (!playingLocal && !helper.isNetworkAvailable(BaseAct.this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    helper.showToast(AppConstants.noInternetMessage);
                }

            }
        });

        if (theme.repeatEnabled) {

            // Each tap moves the cycle off → one → all → off, saves both flags and shows a centred
            // toast. A state with both flags true matches no branch; the load below never produces
            // it, because repeatOne wins.
            repeatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (repeatOne == false && repeatAll == true) {
                        repeatOne = false;
                        repeatAll = false;
                        repeatButton.setImageResource(theme.repeatOffRes);
                        saveBoolean("bRepeatOne", false);
                        saveBoolean("bRepeatAll", false);
                        Toast toast = Toast.makeText(BaseAct.this, "Repeat OFF", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Logger.log(TAG, "===============Repeat OFF is active");
                        AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "Repeat Button Clicked",
                                "Repeat Button Clicked - Repeat OFF", null);
                    } else if (repeatOne == false && repeatAll == false) {
                        repeatOne = true;
                        repeatAll = false;
                        repeatButton.setImageResource(theme.repeatOneRes);
                        saveBoolean("bRepeatOne", true);
                        saveBoolean("bRepeatAll", false);
                        Toast toast = Toast.makeText(BaseAct.this, "Repeat ONE", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Logger.log(TAG, "===============Repeat ONE is active");
                        AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "Repeat Button Clicked",
                                "Repeat Button Clicked - Repeat ONE", null);
                    } else if (repeatOne == true && repeatAll == false) {
                        repeatOne = false;
                        repeatAll = true;
                        repeatButton.setImageResource(theme.repeatAllRes);
                        saveBoolean("bRepeatOne", false);
                        saveBoolean("bRepeatAll", true);
                        Toast toast = Toast.makeText(BaseAct.this, "Repeat ALL", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Logger.log(TAG, "================Repeat ALL is active");
                        AnalyticsTracker.getInstance(BaseAct.this).sendEvent("Base Player", "Repeat Button Clicked",
                                "Repeat Button Clicked - Repeat ALL", null);
                    }
                }
            });

            // Restores the saved mode on creation. If both flags were saved as true, repeatOne
            // wins and repeatAll is cleared.
            repeatOne = loadBoolean("bRepeatOne", false);
            repeatAll = loadBoolean("bRepeatAll", false);
            if (repeatOne) {
                repeatOne = true;
                repeatAll = false;
                repeatButton.setImageResource(theme.repeatOneRes);
            } else if (repeatAll) {
                repeatOne = false;
                repeatAll = true;
                repeatButton.setImageResource(theme.repeatAllRes);
            } else {

                repeatOne = false;
                repeatAll = false;
                repeatButton.setImageResource(theme.repeatOffRes);
            }
        }

        // The bar starts with a maximum of 100; startPlayback switches it to the song's duration
        // in milliseconds.
        elapsedView.setText(formatTime(0));
        durationView.setText(formatTime(0));
        seekBar.setMax(100);
        seekBar.setProgress(0);
        showInitialFragment();
        setupBanner();
        // Last, so it sees the listeners and views set up above.
        restorePlayerState();
    }

    /**
     * Get the latest player state from saved reference and show that in current UI
     */
    private void restorePlayerState() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                songPlaying = true;
                // start player progress
                updateProgress();
                if (songPaused) {
                    playPauseButton.setImageResource(theme.playingRes);
                } else {
                    playPauseButton.setImageResource(theme.pausedRes);
                }
            }

        }
    }

    /**
     * This method obtains first fragment to be shown and shows it.
     */
    private void showInitialFragment() {
        if (getIntent().hasExtra(FIRST_FRAGMENT_INDEX_EXTRA)) {

            // get the index of first fragment
            firstFragmentIndex = getIntent().getExtras().getInt(FIRST_FRAGMENT_INDEX_EXTRA, -1);
            // if index is invalid, nothing to be done
            if (firstFragmentIndex != -1) {
                // The home item's fragment class decides which fragment is built and which list
                // goes into its arguments.
                Class itemFragment = homeItems.get(firstFragmentIndex).getItemFragment();
                if (itemFragment == SongListFragment.class) {
                    SongListFragment songListFragment = new SongListFragment();
                    // set songs
                    if (playlist == null) {
                        playlist = homeItems.get(firstFragmentIndex).getAlAudio();
                        playingArtistId = listArtistId;
                    }
                    // put fragment arguments
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(firstFragmentIndex).getAlAudio());
                    songListFragment.setArguments(bundle);
                    // show fragment
                    showFragment(songListFragment, homeItems.get(firstFragmentIndex).getStrTitleText(),
                            "SongListFragment");
                } else if (itemFragment == VideoListFragment.class) {
                    VideoListFragment videoListFragment = new VideoListFragment();
                    // put fragment arguments
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("com.brabelor.musiclib.VIDEO_LIST", homeItems.get(firstFragmentIndex).getAlVideo());
                    videoListFragment.setArguments(bundle);
                    // show fragment
                    showFragment(videoListFragment, homeItems.get(firstFragmentIndex).getStrTitleText(),
                            "VideoListFragment");
                } else if (itemFragment == VideoGridFragment.class) {
                    VideoGridFragment videoGridFragment = new VideoGridFragment();
                    // put fragment arguments
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("com.brabelor.musiclib.VIDEO_LIST", homeItems.get(firstFragmentIndex).getAlVideo());
                    // The video grid uses the tag "VideoListFragment", the same as the video list,
                    // so tag checks treat the two alike.
                    videoGridFragment.setArguments(bundle);
                    // show fragment
                    showFragment(videoGridFragment, homeItems.get(firstFragmentIndex).getStrTitleText(),
                            "VideoListFragment");
                } else if (itemFragment == WallpaperGridFragment.class) {
                    WallpaperGridFragment wallpaperGridFragment = new WallpaperGridFragment();
                    // put fragment arguments
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("com.brabelor.musiclib.WALLPAPER_LIST", homeItems.get(firstFragmentIndex).getAlWallpaper());
                    wallpaperGridFragment.setArguments(bundle);
                    // show fragment
                    showFragment(wallpaperGridFragment, homeItems.get(firstFragmentIndex).getStrTitleText(),
                            "WallpaperListFragment");
                } else if (itemFragment == AboutUsFragment.class) {
                    AboutUsFragment aboutUsFragment = new AboutUsFragment();
                    // show fragment
                    showFragment(aboutUsFragment, homeItems.get(firstFragmentIndex).getStrTitleText(),
                            "AboutUsFragment");
                }
            }
        } else if (getIntent().hasExtra("FAVOURITE_LIST_ID")) {
            showFragment(new FavouriteListFragment(), "Favourites", "FavouriteListFragment");
            headerView.setText("Favourites");
        } else {
            if (homeItems != null && homeItems.size() > 0) {
                if (numOfArtist > 1) {
                    // Only the entry whose position equals listArtistId is shown. For example,
                    // with numOfArtist 3 and listArtistId 1, only homeItems.get(1) is used.
                    // Positions up to numOfArtist - 1 must exist in homeItems.
                    for (int i = 0; i < numOfArtist; i++) {

                        if (listArtistId == i) {
                            if (homeItems.get(i).getItemFragment() == SongListFragment.class) {
                                SongListFragment songListFragment = new SongListFragment();
                                if (playlist == null) {
                                    playlist = homeItems.get(i).getAlAudio();
                                    playingArtistId = listArtistId;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(i).getAlAudio());
                                songListFragment.setArguments(bundle);

                                showFragment(songListFragment, homeItems.get(i).getStrTitleText(), "SongListFragment");
                                headerView.setText(homeItems.get(i).getStrTitleText());

                            } else if (homeItems.get(i).getItemFragment() == SongListPagerFragment.class) {
                                String headerText = homeItems.get(i).getStrTitleText();
                                // The notification puts the header text in this extra, so a screen
                                // reopened from it keeps the header the user saw.
                                if (getIntent().hasExtra(HEADER_TEXT_EXTRA)) {
                                    headerText = getIntent().getExtras().getString(HEADER_TEXT_EXTRA);
                                }
                                SongListPagerFragment songListPagerFragment = new SongListPagerFragment();
                                if (playlist == null) {
                                    playlist = homeItems.get(i).getAlAudio();
                                    playingArtistId = listArtistId;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(i).getAlAudio());
                                songListPagerFragment.setArguments(bundle);

                                showFragment(songListPagerFragment, headerText, "SongListPagerFragment");
                                headerView.setText(headerText);
                            }
                        }
                    }
                } else {
                    // With a single artist, the first home item decides the screen. Only the three
                    // song fragment types are handled here; any other type shows nothing.
                    if (homeItems.get(0).getItemFragment() == SongListFragment.class) {
                        SongListFragment songListFragment = new SongListFragment();
                        // set songs
                        if (playlist == null) {
                            playlist = homeItems.get(0).getAlAudio();
                            playingArtistId = listArtistId;
                        }
                        // put fragment arguments
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(0).getAlAudio());
                        songListFragment.setArguments(bundle);
                        // show fragment
                        showFragment(songListFragment, homeItems.get(0).getStrTitleText(), "SongListFragment");

                    } else if (homeItems.get(0).getItemFragment() == SongExpListFragment.class) {
                        SongExpListFragment songExpListFragment = new SongExpListFragment();
                        // set songs
                        if (playlist == null) {
                            playlist = homeItems.get(0).getAlAudio();
                            playingArtistId = listArtistId;
                        }
                        // put fragment arguments
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(0).getAlAudio());
                        songExpListFragment.setArguments(bundle);
                        // show fragment
                        showFragment(songExpListFragment, homeItems.get(0).getStrTitleText(), "SongExpListFragment");

                    } else if (homeItems.get(0).getItemFragment() == SongListPagerFragment.class) {
                        SongListPagerFragment songListPagerFragment = new SongListPagerFragment();
                        // set songs
                        if (playlist == null) {
                            playlist = homeItems.get(0).getAlAudio();
                            playingArtistId = listArtistId;
                        }
                        // put fragment arguments
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(0).getAlAudio());
                        songListPagerFragment.setArguments(bundle);
                        // show fragment
                        showFragment(songListPagerFragment, homeItems.get(0).getStrTitleText(), "SongListPagerFragment");

                    }
                }
            }
        }
    }

    /**
     * Downloads the song currently selected in the player.
     */
    protected void startDownload() {
        startDownload(songIndex, songUrl);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            syncPlayerState();
            // Reads defaultTheme, not the instance theme; the two are the same object after
            // onCreate.
            if (defaultTheme.repeatEnabled) {
                updateRepeatIcon();
            }
            if (bannerAd != null) {
                bannerAd.resume();
            }
            if (downloadManager != null) {
                // Called through the class, so it resumes all downloads, not just this instance's.
                DownloadManager.resumeAll();
            }
            canShowAd = true;
            isActive = true;
            adShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads both saved flags, so a mode changed on another screen shows here. Two true flags
     * match no branch and leave the icon as it was.
     */
    private void updateRepeatIcon() {
        repeatOne = loadBoolean("bRepeatOne", false);
        repeatAll = loadBoolean("bRepeatAll", false);
        if (repeatOne == false && repeatAll == true) {
            repeatButton.setImageResource(theme.repeatAllRes);
        } else if (repeatOne == false && repeatAll == false) {
            repeatButton.setImageResource(theme.repeatOffRes);
        } else if (repeatOne == true && repeatAll == false) {
            repeatButton.setImageResource(theme.repeatOneRes);
        }
    }

    /**
     * Brings the flags and views in line with the real player after returning to the screen. A
     * player that is playing marks the song as playing. A stopped or paused one marks it paused
     * and resets the bar; if songPlaying still holds (paused mid-song), the bar and times are then
     * restored to the current position.
     */
    private void syncPlayerState() {
        if (mediaPlayer != null) {
            Logger.log(TAG, "onResume: mediaPlayer.isPlaying() = " + mediaPlayer.isPlaying());
            Logger.log(TAG, " onResume: bSongPlaying = " + songPlaying);
            Logger.log(TAG, " onResume: bSongPaused = " + songPaused);

            if (mediaPlayer.isPlaying()) {
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(theme.playingRes);
                }

                if (seekBar != null) {
                    seekBar.setVisibility(View.VISIBLE);
                }

                Logger.log(TAG, "SONG DURATION in seconds = " + mediaPlayer.getDuration() / 1000);
                Logger.log(TAG, "===== song is paused by user");
                songPaused = false;
                songPlaying = true;

            } else {
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(theme.pausedRes);
                }

                seekBar.setMax(1000);
                seekBar.setProgress(0);
                songPaused = true;

            }

            // Restarts the one-second tick whatever the player state.
            updateProgress();
            if (songPlaying) {
                if (songPaused) {
                    if (seekBar != null) {
                        seekBar.setMax(mediaPlayer.getDuration());
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                    if (durationView != null) {
                        durationView.setText(formatTime(mediaPlayer.getDuration()));
                    }
                    if (elapsedView != null) {
                        elapsedView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                    }
                }

            }
            if (songPaused) {
                Logger.log(TAG, "Song is paused " + songPaused);
            } else {
                Logger.log(TAG, "Song is not paused " + songPaused);
            }

        }

        if (songTitleView != null) {
            songTitleView.setText(songTitle);
        }

    }

    /**
     * Shares the theme's text through a chooser. Extra keys "name", "description", "caption" and
     * "link" repeat the same strings for apps that read them. The no-internet toast comes after
     * the chooser and does not block it.
     */
    public void shareApp() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, theme.shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, theme.shareText);
        sendIntent.putExtra(Intent.EXTRA_TITLE, theme.shareTitle);
        // extra parameters for share targets
        sendIntent.putExtra("name", theme.shareSubject);
        sendIntent.putExtra("description", theme.shareText);
        sendIntent.putExtra("caption", theme.shareTitle);
        sendIntent.putExtra("link", theme.shareLink);

        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, theme.chooserTitle));

        if (!helper.isNetworkAvailable()) {
            helper.showToast(AppConstants.noInternetMessage);
        }

    }

    /**
     * Both dismiss and cancel are called, so any cancel listener runs as well.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * Starts the playback of the current song.
     */
    protected void startPlayback() {

        mediaPlayer.start();
        dismissProgress();
        // Shown before the flags change; the notification text uses songTitle as it is at this
        // moment.
        showNowPlayingNotification();
        songPlaying = true;
        songPaused = false;
        playPauseButton.setImageResource(theme.playingRes);

        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(0);

        durationView.setText(formatTime(mediaPlayer.getDuration()));
        elapsedView.setText(formatTime(0));

        updateProgress();
        Logger.log(TAG, "SONG DURATION in seconds = " + mediaPlayer.getDuration() / 1000);

        songTitle = playlist.get(songIndex).getStrTitle();
        songTitleView.setText(songTitle);

        if (fragmentListener != null) {
            fragmentListener.onSongChanged(songIndex);
        }

    }

    /**
     * Updates the progress every second.
     */
    private void updateProgress() {

        handler.removeCallbacks(progressRunnable);
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                if (progressRunnable != null) {
                    updateProgress();
                }
            }
        };
        handler.postDelayed(progressRunnable, 1000);
        // Normal case; a progress past the maximum resets the bar to 0 of 1000.
        if (seekBar.getProgress() <= seekBar.getMax()) {

            // Updating progress bar
            if (songPlaying) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekBar.setMax(mediaPlayer.getDuration());
            }

            // Times are shown only while the position is before the end; at or past the end both
            // read 00:00.
            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                elapsedView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                durationView.setText(formatTime(mediaPlayer.getDuration()));
                songTitleView.setText(songTitle);
            } else {
                elapsedView.setText(formatTime(0));
                durationView.setText(formatTime(0));
            }

        } else {

            seekBar.setMax(1000);
            seekBar.setProgress(0);

        }
        if (mediaPlayer != null) {
            // While playing, each tick closes any progress dialog, so the buffering dialog goes
            // away once sound starts.
            if (mediaPlayer.isPlaying()) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
                playPauseButton.setImageResource(theme.playingRes);

            } else {

                // A player that is neither playing nor paused by the user resets the bar to 0 of
                // 1000.
                if (!songPaused) {

                    seekBar.setMax(1000);
                    seekBar.setProgress(0);

                }
            }
        } else {
            if (!songPaused) {

                seekBar.setMax(1000);
                seekBar.setProgress(0);

            }
        }

    }

    /**
     * Shared by all the progress helpers: one progress dialog and one message dialog per instance
     * at a time.
     */
    ProgressDialog progressDialog;
    AlertDialog alertDialog;

    /**
     * Converts milliseconds to a mm:ss string.
     *
     * @param durationInMs
     * @return
     */
    protected String formatTime(int durationInMs) {
        int seconds = durationInMs / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String strSeconds = Integer.toString(seconds);
        String strMinutes = Integer.toString(minutes);

        if (minutes < 10) {
            strMinutes = "0" + Integer.toString(minutes);
        }
        if (minutes > 60) {
            strMinutes = "00";
        }
        if (seconds < 10) {
            strSeconds = "0" + Integer.toString(seconds);
        }
        if (seconds > 60) {
            strSeconds = "00";
        }
        String timerString = strMinutes + ":" + strSeconds;

        if (timerString.length() > 5) {
            timerString = "00:00";
        }
        if (!songPlaying && songPaused) {
            timerString = "00:00";
        }
        return timerString;
    }

    /**
     * Replaces any open progress dialog with a new cancelable one and closes the alert dialog, so
     * only one is on screen. Touching outside does not close it.
     */
    protected void showProgressDialog() {
        Logger.log(TAG, "showProgressDialog from base activity");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);
        progressDialog = new ProgressDialog(contextThemeWrapper);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        progressDialog.show();

    }

    /**
     * Closes the progress dialog and reuses the alert dialog once it exists, setting the message
     * and a single OK button each time. The returned dialog is the same shared alertDialog.
     */
    protected Dialog showMessageDialog(String message) {
        dismissProgress();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
        if (alertDialog == null) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);

            alertDialog = new AlertDialog.Builder(contextThemeWrapper).create();
        }

        alertDialog.setMessage(message);
        alertDialog.setTitle(AppConstants.infoTitle);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Same check as isLocalFile, but for any URL and not just songUrl. With no completed download
     * it only hides the download button while a download is in progress and never shows it. It
     * still overwrites localPath and playingLocal.
     */
    public boolean isLocalAvailable(String strSongUrl) {

        // check if file exists
        if (downloadManager.getStatus(strSongUrl) == DownloadManager.Status.COMPLETE) {
            localPath = downloadManager.getFilePath(strSongUrl);
        } else {
            localPath = null;
        }
        if (localPath != null) {
            if (new File(localPath).exists()) {
                downloadButton.setVisibility(View.INVISIBLE);
                Logger.log(TAG, "playing local file = " + localPath);
                playingLocal = true;
                return true;
            }
            if (currentTag == "Songs") {
                downloadButton.setVisibility(View.VISIBLE);
            }
            Logger.log(TAG, "no local file = " + localPath);
        } else {
            if (downloadManager.getStatus(strSongUrl) == DownloadManager.Status.IN_PROGRESS) {
                downloadButton.setVisibility(View.INVISIBLE);
            }
            Logger.log(TAG, "no download file = " + strSongUrl);
        }
        playingLocal = false;
        return false;
    }

    /**
     * Returns true only when the download manager reports songUrl complete and its file exists. It
     * also sets localPath and playingLocal and toggles the download button: hidden for a local
     * copy or a download in progress, and shown for a song that has not been downloaded.
     */
    public boolean isLocalFile() {

        // check if file exists
        if (downloadManager.getStatus(songUrl) == DownloadManager.Status.COMPLETE) {
            localPath = downloadManager.getFilePath(songUrl);
        } else {
            localPath = null;
        }
        if (localPath != null) {
            if (new File(localPath).exists()) {
                downloadButton.setVisibility(View.INVISIBLE);
                Logger.log(TAG, "playing local file = " + localPath);
                playingLocal = true;
                return true;
            }
            // A completed download whose file is missing shows the download button only when
            // currentTag is "Songs".
            if (currentTag == "Songs") {
                downloadButton.setVisibility(View.VISIBLE);
            }
            Logger.log(TAG, "no local file = " + localPath);
        } else {
            if (downloadManager.getStatus(songUrl) == DownloadManager.Status.IN_PROGRESS) {
                downloadButton.setVisibility(View.INVISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
            Logger.log(TAG, "no download file = " + songUrl);
        }
        playingLocal = false;
        return false;
    }

    /**
     * Lists every home item as a menu entry whose item id is its index in homeItems. On Honeycomb
     * and later they sit in one always-visible "Option" submenu with the theme's icon; earlier
     * versions add each item as its own submenu.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // add an item for each home item
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SubMenu options = menu.addSubMenu("Option");
            // A menuIconRes of -1 means the submenu has no icon.
            if (theme.menuIconRes != -1) {
                options.setIcon(theme.menuIconRes);
            }

            for (int i = 0; i < homeItems.size(); i++) {
                if (homeItems.get(i).getImgvwIconResID() == 0) {
                    options.add(Menu.NONE, i, Menu.NONE, homeItems.get(i).getStrTitleText());
                } else {
                    options.add(Menu.NONE, i, Menu.NONE, homeItems.get(i).getStrTitleText()).setIcon(
                            homeItems.get(i).getImgvwIconResID());
                }
            }
            options.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            for (int i = 0; i < homeItems.size(); i++) {
                if (homeItems.get(i).getImgvwIconResID() == 0) {
                    menu.addSubMenu(Menu.NONE, i, Menu.NONE, homeItems.get(i).getStrTitleText());
                } else {
                    menu.addSubMenu(Menu.NONE, i, Menu.NONE, homeItems.get(i).getStrTitleText()).setIcon(
                            homeItems.get(i).getImgvwIconResID());
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Finds the home item by menu title and acts on it. More-apps, share and settings items open a
     * dialog or the chooser; other items show their fragment or pop back to it. A title matching
     * the current header returns at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = -1;
        Class itemFragment = null;
        String title = item.getTitle().toString();
        // check title against home item list and find it's index
        for (int i = 0; i < homeItems.size(); i++) {
            if (title == homeItems.get(i).getStrTitleText()) {
                // we have got the home item action, title and item fragment
                itemFragment = homeItems.get(i).getItemFragment();
                index = i;
                break;
            }
        }
        /**return if user hits same fragment*/
        if (title.equalsIgnoreCase(headerView.getText().toString())) {
            return true;
        }
        if (index != -1) {

            if (homeItems.get(index).isMoreAppsRequired()) {
                showRedirectDialog(homeItems.get(index).getMoreAppsLink());
            } else if (homeItems.get(index).isShareAppRequired()) {
                shareApp();
            } else if (homeItems.get(index).isSettingRequired()) {
                showQualityDialog();
            } else {

                if (itemFragment == SongListFragment.class) {
                    /**show fragment if not currently*/
                    if (numOfArtist > 1) {
                        // When several artists exist, an entry with this tag and title already in
                        // backStack means the fragment manager is popped once, not a fragment
                        // pushed again.
                        if (backStack.contains(new BackStackEntry("SongListFragment", title))) {

                            FragmentManager fm = getSupportFragmentManager();
                            if (fm.getBackStackEntryCount() > 1) {
                                fm.popBackStack();
                            }
                        } else {
                            SongListFragment songListFragment = new SongListFragment();

                            // put fragment arguments
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(index).getAlAudio());
                            songListFragment.setArguments(bundle);


                            // show fragment
                            showFragment(songListFragment, title, "SongListFragment");
                            // Set only when a new list is pushed, so later fragment lookups use
                            // this artist's index.
                            listArtistId = index;


                        }
                        headerView.setText(title);

                    } else {
                        if (currentTag != "SongListFragment") {
                            /**show fragment if not currently*/
                            if (backStack.contains(new BackStackEntry("SongListFragment",
                                    homeItems.get(index).getStrTitleText()))) {

                                FragmentManager fm = getSupportFragmentManager();
                                if (fm.getBackStackEntryCount() > 1) {
                                    fm.popBackStack();
                                }
                            } else {
                                SongListFragment songListFragment = new SongListFragment();

                                // put fragment arguments
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST", homeItems.get(index).getAlAudio());
                                songListFragment.setArguments(bundle);


                                // show fragment
                                showFragment(songListFragment, title, "SongListFragment");


                            }
                            headerView.setText(title);
                        }
                    }

                } else if (itemFragment == SongExpListFragment.class) {
                    if (numOfArtist > 1) {
                        if (backStack.contains(new BackStackEntry("SongExpListFragment", title))) {

                            FragmentManager fm = getSupportFragmentManager();
                            if (fm.getBackStackEntryCount() > 1) {
                                fm.popBackStack();
                            }
                        } else {
                            SongExpListFragment songExpListFragment = new SongExpListFragment();
                            // put fragment arguments
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST",
                                    homeItems.get(index).getAlAudio());
                            songExpListFragment.setArguments(bundle);
                            // show fragment
                            showFragment(songExpListFragment, title, "SongListFragment");


                        }
                        headerView.setText(title);
                    } else {
                        if (currentTag != "SongExpListFragment") {
                            if (backStack.contains(new BackStackEntry("SongExpListFragment", title))) {

                                FragmentManager fm = getSupportFragmentManager();
                                if (fm.getBackStackEntryCount() > 1) {
                                    fm.popBackStack();
                                    backStack.pop();
                                    currentTag = backStack.peek().tag;
                                }
                            } else {
                                SongExpListFragment songExpListFragment = new SongExpListFragment();
                                // put fragment arguments
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("com.brabelor.musiclib.SONG_LIST",
                                        homeItems.get(index).getAlAudio());
                                songExpListFragment.setArguments(bundle);
                                // show fragment
                                showFragment(songExpListFragment, title, "SongExpListFragment");


                            }
                            headerView.setText(title);
                        }
                    }
                } else if (itemFragment == VideoListFragment.class) {
                    if (backStack.contains(new BackStackEntry("VideoListFragment", title))) {


                        FragmentManager fm = getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 1) {
                            fm.popBackStack();
                            backStack.pop();
                            currentTag = backStack.peek().tag;
                        }
                    } else {
                        VideoListFragment videoListFragment = new VideoListFragment();
                        // put fragment arguments
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("com.brabelor.musiclib.VIDEO_LIST",
                                homeItems.get(index).getAlVideo());
                        videoListFragment.setArguments(bundle);
                        // show fragment
                        showFragment(videoListFragment, title, "VideoListFragment");


                    }
                } else if (itemFragment == VideoGridFragment.class) {
                    if (backStack.contains(new BackStackEntry("VideoListFragment", title))) {

                        FragmentManager fm = getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 1) {
                            fm.popBackStack();
                            backStack.pop();
                            currentTag = backStack.peek().tag;
                        }
                    } else {
                        VideoGridFragment videoGridFragment = new VideoGridFragment();
                        // put fragment arguments
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("com.brabelor.musiclib.VIDEO_LIST",
                                homeItems.get(index).getAlVideo());
                        videoGridFragment.setArguments(bundle);
                        // show fragment
                        showFragment(videoGridFragment, title, "VideoListFragment");


                    }
                } else if (itemFragment == WallpaperGridFragment.class) {
                    if (backStack.contains(new BackStackEntry("WallpaperListFragment", title))) {

                        FragmentManager fm = getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 1) {
                            fm.popBackStack();
                            backStack.pop();
                            currentTag = backStack.peek().tag;
                        }
                    } else {
                        WallpaperGridFragment wallpaperListFragment = new WallpaperGridFragment();
                        // put fragment arguments
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("com.brabelor.musiclib.WALLPAPER_LIST",
                                homeItems.get(index).getAlWallpaper());
                        wallpaperListFragment.setArguments(bundle);
                        // show fragment
                        showFragment(wallpaperListFragment, homeItems.get(index).getStrTitleText(),
                                "WallpaperListFragment");


                    }
                } else if (itemFragment == AboutUsFragment.class) {
                    // avoid if clicked item is current item
                    if (currentTag != "AboutUsFragment") {
                        /**show fragment if not currently*/
                        if (backStack.contains("AboutUsFragment")) {

                            FragmentManager fm = getSupportFragmentManager();
                            if (fm.getBackStackEntryCount() > 1) {
                                fm.popBackStack();
                                backStack.pop();
                                currentTag = backStack.peek().tag;
                            }
                        } else {
                            AboutUsFragment aboutUsFragment = new AboutUsFragment();
                            //show fragment
                            showFragment(aboutUsFragment, title, "AboutUsFragment");


                        }
                        headerView.setText(title);
                    }
                } else if (itemFragment == FavouriteListFragment.class) {
                    // avoid if clicked item is current item
                    if (currentTag != "FavouriteListFragment") {
                        /**show fragment if not currently*/
                        if (backStack.contains("FavouriteListFragment")) {

                            FragmentManager fm = getSupportFragmentManager();
                            if (fm.getBackStackEntryCount() > 1) {
                                fm.popBackStack();
                                backStack.pop();
                                currentTag = backStack.peek().tag;
                            }
                        } else {
                            FavouriteListFragment favouriteListFragment = new FavouriteListFragment();

                            //show fragment
                            showFragment(favouriteListFragment, title, "FavouriteListFragment");

                        }
                        headerView.setText(title);
                    }
                } else {
                    // A home item with an unknown fragment class finishes the activity.
                    finish();
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving the app and opens the link in a browser only if the network is up when
     * the user confirms. The dialog cannot be dismissed by back or by touching outside.
     */
    private void showRedirectDialog(final String link) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);

        AlertDialog alertDialog = new AlertDialog.Builder(contextThemeWrapper).create();
        String url = link.replace("http://www.", "");
        url = url.substring(0, url.indexOf(".com") + 4);
        alertDialog.setMessage("Redirecting to " + link + " " + "\nDo you want to continue?");
        alertDialog.setTitle(AppConstants.infoTitle);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
                if (helper.isNetworkAvailable()) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                } else {
                    helper.showToast(AppConstants.noInternetMessage);
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();

            }
        });
        alertDialog.show();
    }

    /**
     * Single-choice list of the quality options with the saved one preselected; choosing one saves
     * it and closes the dialog.
     */
    @SuppressLint("InlinedApi")
    protected void showQualityDialog() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Dialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

        // set title
        alertDialogBuilder.setTitle("Audio Quality Options");

        alertDialogBuilder.setSingleChoiceItems(BaseActivity.qualityOptions, getQualityIndex(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setQuality(which);
                        dialog.dismiss();
                        dialog.cancel();
                    }

                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Only positions 0 to 2 are saved; any other index changes nothing.
     */
    protected void setQuality(int which) {
        switch (which) {

        case 0:
            saveQuality(BaseActivity.qualityOptions[0]);
            break;
        case 1:
            saveQuality(BaseActivity.qualityOptions[1]);
            break;
        case 2:
            saveQuality(BaseActivity.qualityOptions[2]);
            break;
        default:
            break;
        }
    }

    /**
     * commit writes synchronously. The toast asks for a restart, because the new value is read
     * when downloads and streams start.
     */
    private void saveQuality(String quality) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("com.brabelor.musiclib.STREAMING_QUALITY", quality);
        editor.commit();
        Toast toast = Toast.makeText(this, "Please exit and re-open the app to apply new settings", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes one boolean synchronously to the default shared preferences.
     */
    private void saveBoolean(String key, boolean bool) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean(key, bool);
        edit.commit();

    }

    private boolean loadBoolean(String key, boolean defaultBoolean) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean(key, defaultBoolean);
    }

    /**
     * Unlike getSavedQualityIndex, an unset preference counts as the first option, so the dialog
     * preselects index 0. A saved value matching no option gives -1, meaning nothing is
     * preselected.
     */
    private int getQualityIndex() {
        String quality = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("com.brabelor.musiclib.STREAMING_QUALITY", BaseActivity.qualityOptions[0]);
        int outputIndex = 0;
        for (String option : BaseActivity.qualityOptions) {
            if (option.equalsIgnoreCase(quality)) {
                return outputIndex;
            }
            outputIndex++;
        }
        return -1;
    }

    PhoneCallListener phoneListener;

    /**
     * Pauses playback when a call rings or goes off hook, and resumes on idle only when
     * songPlaying is set and songPaused is not. Ringing sets songPaused, so after an incoming call
     * the song stays paused. Off hook alone only pauses the player, so after an outgoing call it
     * resumes.
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (state) {

            case TelephonyManager.CALL_STATE_IDLE:
                // Only after a ringing or off-hook state was seen; otherwise idle changes nothing.
                if (callInterrupted) {
                    if (mediaPlayer != null) {
                        if (songPaused) {
                            playPauseButton.setImageResource(theme.pausedRes);
                            songPaused = true;
                        } else {
                            if (songPlaying && (!songPaused)) {
                                mediaPlayer.start();
                                playPauseButton.setImageResource(theme.playingRes);
                                songPaused = false;
                            }
                        }
                        callInterrupted = false;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                callInterrupted = true;
                // All three ringer modes do the same thing: pause a playing player and mark it
                // paused. A player that is not playing is paused anyway and keeps its flag. A null
                // incoming number skips this step.
                if ((incomingNumber != null) && (mediaPlayer != null)) {
                    switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            songPaused = true;
                            playPauseButton.setImageResource(theme.pausedRes);
                        } else {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playPauseButton.setImageResource(theme.pausedRes);
                            }
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            songPaused = true;
                            playPauseButton.setImageResource(theme.pausedRes);
                        } else {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playPauseButton.setImageResource(theme.pausedRes);
                            }
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            songPaused = true;
                            playPauseButton.setImageResource(theme.pausedRes);
                        } else {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playPauseButton.setImageResource(theme.pausedRes);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callInterrupted = true;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(theme.pausedRes);
                        // songPlaying is kept true, so the idle branch can resume the song.
                        songPlaying = true;

                    }
                }
                break;
            default:
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Mirror of the fragment back stack holding tag and title pairs. Menu handling and
     * onBackPressed read the top entry to restore currentTag, the header and listArtistId.
     */
    Stack<BackStackEntry> backStack = new Stack<BackStackEntry>();

    /**
     * Sends one analytics event through EasyTracker; used by the interstitial callbacks.
     */
    private void sendEvent(String category, String action, String label, Long value) {
        EasyTracker easyTracker = EasyTracker.getInstance(this);

        easyTracker.send(MapBuilder.createEvent(category, // Event category
                action, // Event action
                label, // Event label
                value) // Event value
                .build());
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false, so
     * the toolbar shows an overflow button even on devices with a hardware menu key. Any
     * reflection failure is only logged.
     */
    private void disableMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getLocalizedMessage());
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void setFragmentListener(SongHighlightListener listener) {
        fragmentListener = listener;
    }

    /**
     * Forwards download progress to the registered listener; with no listener it is dropped.
     */
    @Override
    public void onProgress(String url, int progressPercentage) {
        if (downloadListener != null) {
            downloadListener.onProgress(url, progressPercentage);
        }
    }

    /**
     * Status updates are forwarded only while the network is available.
     */
    @Override
    public void onDownloadStatus(Downloader.DownloadStatus status, String strUrl, String filePath) {
        if (helper.isNetworkAvailable()) {
            if (downloadListener != null) {
                downloadListener.onDownloadStatus(status, strUrl, filePath);
            }
        }
    }

    /**
     * Must be called before the first BaseAct is created; every later onCreate copies this theme.
     */
    public static void setDefaultTheme(BaseScreenConfig appTheme) {
        defaultTheme = appTheme;
    }

    /**
     * Pushes a tag and title entry, replaces the fragment container, records the transaction under
     * the previous tag, then makes tag current and shows title in the header. currentTag changes
     * after addToBackStack, so each entry is named after the screen it replaced.
     */
    private void showFragment(Fragment fragment, String title, String tag) {

        if (!backStack.contains(title)) {
            BackStackEntry backStackEntry = new BackStackEntry(tag, title);
            backStackEntry.title = title;
            backStackEntry.tag = tag;
            backStack.push(backStackEntry);
        }
        Logger.log(TAG, "push in backstack" + " " + tag + " " + "-" + " " + backStack.size());
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(theme.fragmentContainerId, fragment, tag);
        fragmentTransaction.addToBackStack(currentTag);
        fragmentTransaction.commit();
        currentTag = tag;
        if (searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
        headerView.setText(title);
    }

    /**
     * Removes the now-playing notification through the shared id; safe to call when none is shown.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        Logger.log(TAG, "removeNotification" + " " + notificationId);
    }

    /**
     * Maps the saved quality label to the folder name used for downloads: "2G/EDGE" gives "2G",
     * "3G/Wi-Fi" gives "3G", "HIGH" gives "HIGH". Case is ignored, and anything else, including
     * the empty default, gives "".
     */
    public String getStreamingCode() {
        String code = "";
        String quality = getStreamingQuality();
        if (quality.equalsIgnoreCase("2G/EDGE")) {
            code = "2G";
        } else if (quality.equalsIgnoreCase("3G/Wi-Fi")) {
            code = "3G";
        } else if (quality.equalsIgnoreCase("HIGH")) {
            code = "HIGH";
        }
        return code;

    }

    /**
     * Returns "" when no quality was saved.
     */
    public String getStreamingQuality() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("com.brabelor.musiclib.STREAMING_QUALITY",
                "");
    }

    /**
     * Three cases: if the top of backStack is the first home item, leave the app; if the screen
     * from FIRST_FRAGMENT_INDEX_EXTRA is showing, finish; otherwise pop one fragment. A pop
     * restores the previous tag, header and artist index, and with no fragment left to pop the app
     * exits.
     */
    @Override
    public void onBackPressed() {
        if (numOfArtist >= 1 && homeItems != null && homeItems.size() > 0 && (!backStack.isEmpty()) && backStack.peek() != null && homeItems.get(0).getStrTitleText().equalsIgnoreCase(backStack.peek().title)) {
            // Leaving from the first home item shows the exit ad flow when the theme asks for it,
            // and otherwise finishes.
            if (theme.showExitAd) {
                handleExit();
            } else {
                finish();
            }
        } else if (firstFragmentIndex != -1 && homeItems.get(firstFragmentIndex).getStrTitleText().equalsIgnoreCase(headerView.getText().toString())) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                if (!backStack.isEmpty()) {
                    BackStackEntry backStackEntry = backStack.pop();
                    Log.i(TAG, backStackEntry + " popping backstack " + backStack.size());
                }
                if (!backStack.isEmpty()) {
                    BackStackEntry backStackEntry = backStack.peek();
                    currentTag = backStackEntry.tag;
                    String tagTitle = backStackEntry.title;
                    // Matches the restored title against the home items; the last match decides
                    // listArtistId.
                    for (int i = 0; i < homeItems.size(); i++) {
                        if (tagTitle.equalsIgnoreCase(homeItems.get(i).getStrTitleText())) {
                            listArtistId = i;
                        }
                    }
                    headerView.setText(backStackEntry.title);

                }
                // Back on the first home item's screen, the whole fragment back stack is cleared,
                // so the next back press takes an exit path.
                if (homeItems != null && currentTag.equalsIgnoreCase(homeItems.get(0).getStrTitleText())) {
                    clearBackStack();
                }
                Log.i(TAG, currentTag + " current backstack " + backStack.size());
            } else {
                Log.i(TAG, "nothing on backstack, calling super");
                // With no theme there is no exit dialog, so the activity finishes directly.
                if (defaultTheme == null) {
                    finish();
                } else if (defaultTheme.showExitAd) {
                    handleExit();
                } else {
                    finish();
                }

            }
        }
    }


    /**
     * Pops everything up to and including the first entry, leaving the fragment manager's back
     * stack empty.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Shows the brand video dialog first when both the exit-video and campaign switches are on;
     * the exit dialog follows when it closes.
     */
    public void handleExit() {

        if (AppConstants.exitVideoAdActive && AppConstants.campaignActive) {

            showBrandAdDialog();
        } else {
            showExitDialog();
        }

    }

    /**
     * showExitDialog is chained to the dismiss listener, so the exit question always comes after
     * the video dialog, however it was closed.
     */
    private void showBrandAdDialog() {
        BrandVideoAdDialog dialog = new BrandVideoAdDialog();
        Bundle bundle = new Bundle();
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showExitDialog();
            }
        });
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "BrandAudioAdDialog");
    }

    @SuppressLint("InlinedApi")
    public void showExitDialog() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle("" + getString(this.getApplicationInfo().labelRes));
        alertDialogBuilder.setMessage("Are you sure you want to exit?");

        alertDialogBuilder.setPositiveButton("Yes. Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer = null;
                        } else {
                            mediaPlayer.reset();
                            mediaPlayer = null;
                        }
                    }

                    // Runs inside the same try as the player cleanup, so a failure there skips
                    // stopping downloads and removing the notification; the finish and kill below
                    // still run.
                    stopDownloads();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                    Logger.log("BaseAct", "removeNotification");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                finish();
                // Killing the process ends the bound NotificationService and every static field
                // along with it.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        alertDialogBuilder.setNegativeButton("No. Continue", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Cancels each downloader the manager reports.
     */
    protected void stopDownloads() {
        for (Downloader downloader : downloadManager.getDownloaders()) {
            downloader.cancel();
        }
    }

    /**
     * Queues a download of url while fewer than maxDownloads downloaders exist. The file goes to
     * <download path>/<streaming code>/ and is named after the last path segment:
     * ".../songs/a.mp3" with the 3G code becomes "<download path>/3G/" and "a.mp3". Any exception
     * is only printed.
     */
    public void startDownload(int index, String url) {
        boolean hasStorage = helper.hasFreeStorage();
        try {
            if (downloadManager.getDownloaders().size() < maxDownloads) {
                // The download button is hidden only when index is the song in the player;
                // downloads started from a list for another song leave it alone.
                if (index == songIndex) {
                    downloadButton.setVisibility(View.INVISIBLE);
                }
                // A completed download is not queued again. The same "already downloaded" toast
                // shows when there is no free storage.
                if (downloadManager.getStatus(url) != DownloadManager.Status.COMPLETE && hasStorage) {
                    String filename = url.substring(url.lastIndexOf("/") + 1);
                    String path = new FileDownloadHelper(this).getDownloadPath() + File.separator + getStreamingCode() + File.separator;
                    Logger.log("BaseAct", "BaseAct path=" + path + "; filename=" + filename);
                    downloadManager.addDownload(url, path, filename);
                    downloadManager.getFilePath(url);
                    Logger.log("BaseAct", "startItemDownloading saved " + "url=" + url + "; path=" + path
                            + "; filename=" + filename);

                } else {
                    helper.showToast("Song Already Downloaded..");
                }
            } else {
                // At the cap the button stays visible so the user can try again later.
                helper.showToast("we cannot add more than " + maxDownloads + " files for downloading.");
                downloadButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ongoing now-playing notification when the theme enables it. Tapping it opens the
     * theme's activity, brought to the front as single-top with its parent stack, and carries the
     * current header text. The shared id means each call replaces the previous notification.
     */
    private void showNowPlayingNotification() {
        if (theme.notificationEnabled) {
            // Setup intent
            Intent intent = new Intent();
            // Set action to target specific activity
            intent.setComponent(ComponentName.unflattenFromString(theme.notificationInfo.activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // Add some value to launch app from notification
            intent.putExtra(notificationExtraKey, true);
            // add header text
            intent.putExtra(HEADER_TEXT_EXTRA, headerView.getText().toString());

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(intent);
            stackBuilder.addParentStack(ComponentName.unflattenFromString(theme.notificationInfo.activityName));
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the header extra always
            // matches the latest call.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

            String playing = "Now Playing - ";
            String tickerText = playing + songTitle;

            Notification notification;
            notification = new NotificationCompat.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(theme.notificationInfo.smallIconRes).setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(theme.notificationInfo.title)
                    .setContentText(playing + songTitle)
                    .build();

            notification.defaults = Notification.DEFAULT_LIGHTS;
            // FLAG_NO_CLEAR keeps the notification through "clear all"; only cancelNotification
            // and the exit dialog remove it.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            mNotificationManager.notify(notificationId, notification);
            Logger.log(TAG, "sendNotification" + " " + notificationId);
        }
    }


    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        handler.removeCallbacks(progressRunnable);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /*
     * Sets the given file as the default ringtone.
     */
    public void setRingtone(String filePath, String title, String artist) {
        try {

            File file = new File(filePath);

            // content values to be inserted
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            // content uri
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().insert(uri, values);

            // The delete matches on title alone, so it also removes the row inserted just above
            // before the final insert.
            getContentResolver().delete(uri, MediaStore.MediaColumns.TITLE + "=?", new String[]{title});
            // second, insert the file and use returned uri as actual ringtone
            Uri newUri = getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast toast = Toast.makeText(this, "'" + title + "' Ringtone set successfully", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(this, "'" + title + "' Ringtone was not set successfully", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Same chooser as shareApp, but EXTRA_TEXT names the given song and ends with the theme's
     * share link.
     */
    public void shareSongText(String songTitle) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, theme.shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "I am listening to '" + songTitle + "' song from " + theme.shareSubject + ". Now you can also listen, download the app at "
                        + theme.shareLink);
        sendIntent.putExtra(Intent.EXTRA_TITLE, theme.shareTitle);
        // extra parameters for share targets
        sendIntent.putExtra("name", theme.shareSubject);
        sendIntent.putExtra("description", theme.shareText);
        sendIntent.putExtra("caption", theme.shareTitle);
        sendIntent.putExtra("link", theme.shareLink);

        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, theme.chooserTitle));

    }

    /**
     * True when position lies in the inclusive range of visible adapter positions. With rows 4 to
     * 9 visible, 7 gives true and 10 gives false. A null layout manager gives false.
     */
    public boolean isItemVisible(final LinearLayoutManager layoutManager, final int position) {

        boolean visibility = false;
        if (layoutManager != null) {

            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            for (int i = firstVisibleItem; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                if (position == i) {
                    visibility = true;
                    break;
                }
            }
        }
        return visibility;
    }

    /**
     * Unlike getQualityIndex, an unset preference gives -1 here. onPrepared relies on this: only a
     * saved option other than the first (index > 0) skips the stream countdown.
     */
    public int getSavedQualityIndex() {

        String quality = PreferenceManager.getDefaultSharedPreferences(this).getString("com.brabelor.musiclib.STREAMING_QUALITY",
                "");
        int outputIndex = 0;
        for (String suggestedQuality : BaseActivity.qualityOptions) {
            if (suggestedQuality.equalsIgnoreCase(quality)) {
                return outputIndex;
            }
            outputIndex++;
        }
        return -1;
    }

    /**
     * Removes the pending tick and sets the countdown back to idle. The dialog text reverts to the
     * plain wait message.
     */
    public void cancelCountdown() {
        handler.removeCallbacks(countdownRunnable);
        countdown = -1;
        if (progressDialog != null) {
            progressDialog.setMessage("Please wait...");
        }
    }

    /**
     * One call per second. The first call turns -1 into 15 and each call takes one off. The call
     * that reaches 0 starts playback and removes the tick it just posted. Traced: calls at 0 s (15
     * to 14) through 14 s (1 to 0), so playback starts about 14 seconds after preparing.
     */
    public void startCountdown() {
        countdownRunnable = new Runnable() {

            @Override
            public void run() {
                if (countdownRunnable != null) {
                    startCountdown();
                }
            }
        };
        if (countdown == -1) {
            countdown = countdownSeconds;
        }
        // The upper bound stops a countdown set above countdownSeconds from ever ticking.
        if (countdown > 0 && countdown <= countdownSeconds) {
            countdown--;
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (countdown == 0) {
            countdown = -1;
            startPlayback();
            handler.removeCallbacks(countdownRunnable);
        }
        // A countdown started with no progress dialog opens its own, so the seconds remaining are
        // visible.
        if (progressDialog == null) {
            showPercentDialog();
        }
        if (progressDialog != null) {
            progressDialog.setMessage("Almost there...\n" + countdown + " seconds");
        }
        Logger.log(TAG, "startDownTimer = " + countdown);
    }

    /**
     * Same dialog as showProgressDialog, but built on the activity context, not a device-default
     * themed wrapper. Errors while showing it are only printed.
     */
    void showPercentDialog() {
        try {
            Logger.log(TAG, "showPercentDialog from base activity");
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setIcon(android.R.drawable.ic_dialog_info);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads are allowed again in onResume.
        canShowAd = false;
    }

    private void setupBanner() {
        loadBanner();
    }


    /**
     * Adds a smart banner to the theme's ad container. The container stays hidden until an ad
     * loads and is hidden again on failure. The preference value, if any, overrides the built-in
     * banner id.
     */
    public void loadBanner() {
        String bannerId = helper.getStringPref("ADMOB_BANNER_ID", AppConstants.admobBannerId);
        if (bannerId != null && !bannerId.equals("")) {
            final AdView adView = new AdView(this);
            bannerAd = adView;
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(bannerId);
            Logger.log("AdMob Banner", "Loading Banner " + helper.getStringPref("ADMOB_BANNER_ID", ""));

            // Uses defaultTheme's container id, while showBottomBanner uses the instance theme;
            // after onCreate both refer to the same theme.
            final LinearLayout adContainer = (LinearLayout) findViewById(defaultTheme.adContainerId);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            adContainer.addView(adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("YOUR_TEST_DEVICE_ID");
            final AdRequest adRequest = builder.build();
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                    adContainer.setVisibility(View.VISIBLE);
                    trackEvent("Banner Ad Loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    trackEvent("Banner Ad Opened");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    trackEvent("Banner Ad Closed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adContainer.setVisibility(View.GONE);
                    Log.d(TAG, "onAdFailedToLoad: " + errorCode);
                    trackEvent("Banner Ad Failed to load :" + " " + errorCode);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * Sends the event with the label as both action and label, under the "BaseAct" category.
     */
    public void trackEvent(String eventLabel) {
        AnalyticsTracker.getInstance(this).sendEvent("BaseAct", eventLabel, eventLabel, null);
    }

    /**
     * Like loadBanner, but the request is tagged as child-directed and the view is not stored.
     * Failure hides both the view and its container.
     */
    private void showBottomBanner(final String adId) {
        final LinearLayout adContainer = (LinearLayout) findViewById(theme.adContainerId);
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adId);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        final AdRequest adRequest = builder.tagForChildDirectedTreatment(true).build();
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                trackEvent("Banner Ad Loaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                trackEvent("Banner Ad Open");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                trackEvent("Banner Ad Closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                trackEvent("Banner Ad Failed" + " " + errorCode);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Pairs a fragment tag with the title shown for it. It does not override equals, so each
     * instance is a distinct object to Stack.contains.
     */
    public class BackStackEntry {

        private String tag = "";
        private String title = "";

        public BackStackEntry(String tag, String title) {
            this.tag = tag;
            this.title = title;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }
    }

    @Override
    public void onDownloadStatusUpdate(DownloadManager.Status status, String url, String filePath) {

    }

    /**
     * Empty hook called by the next and previous buttons when the theme's showAdOnNext or
     * showAdOnPrev is set, and by automatic advances that click next.
     */
    protected void onSongSkipped() {

    }

}
