/*
 * Runs a skinned music player that every screen extending this class shares. A screen's own layout
 * is placed inside a shell picked by the static SkinConfig, and setContentView then wires the
 * player bar: title, seek bar, play/pause, previous, next, repeat, share and a banner ad. Playback
 * state lives in static fields, so one TrackingMediaPlayer, playlist, index, URL and
 * playing/paused flags are common to all screens. A song loads by reset, setDataSource with the
 * downloaded file that checkLocalFile finds or else the stream URL, and prepareAsync. onPrepared
 * starts it at once or after the startDownTimer countdown, and startPlayback hands off to the
 * once-a-second updateSeekBar loop. Completion, errors, calls and messageHandler messages all feed
 * back into the same flags and controls.
 */
package com.brabelor.musiclib;

import android.annotation.SuppressLint;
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
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brabelor.dm.DownloadActivity;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.helper.NotificationService;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.visualizer.VisualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.BannerHelper;
import unnamed.CircularWaveRenderer;
import unnamed.FavouriteHighlightListener;
import unnamed.SongHighlightListener;
import unnamed.DropdownPopup;
import unnamed.FavouritesDbHelper;
import unnamed.FftLineRenderer;
import unnamed.Logger;
import unnamed.RotatingFftRenderer;
import unnamed.SkinConfig;
import unnamed.Wallpaper;
import unnamed.TrackingMediaPlayer;
import unnamed.TunnelPlayerHelper;
import unnamed.Video;
import unnamed.WaveBarRenderer;

public abstract class BaseActivity extends DownloadActivity {

    /**
     * Stored values of the streaming quality preference. Their order in qualityOptions gives the
     * index that getStreamingQualityIndex returns: 0 for 2G/EDGE, 1 for 3G/Wi-Fi, 2 for HIGH.
     */
    public static final String QUALITY_2G_EDGE = "2G/EDGE";
    public static final String QUALITY_3G_WIFI = "3G/Wi-Fi";
    public static final String QUALITY_HIGH = "HIGH";
    /**
     * Key in the default shared preferences holding one of the quality strings.
     * getStreamingQuality, getStreamingQualityLabel and getStreamingQualityIndex read it, with ""
     * as the default.
     */
    public static final String STREAMING_QUALITY_PREF = "com.brabelor.musiclib.STREAMING_QUALITY";
    public static final String MORE_APPS_LIST_PREF = "com.brabelor.musiclib.MORE_APPS_LIST";
    /**
     * Order matters. onPrepared compares the index against 0, so only entries after the first
     * start a stream without the countdown.
     */
    public static final String[] qualityOptions = { QUALITY_2G_EDGE,
            QUALITY_3G_WIFI, QUALITY_HIGH };

    /**
     * Passed to the shared DownloadManager as its limit on concurrent downloads each time a screen
     * runs setContentView.
     */
    public static int maxDownloads = 5;
    /**
     * Playlist shared by every screen and indexed by currentSongIndex. When it is null the play
     * button shows the data-not-available alert. When it is empty, any get on it throws
     * IndexOutOfBoundsException, and the button handlers turn that into the empty-playlist toast.
     */
    public static ArrayList<AudioCls> playlist;
    /**
     * Installed on each dropdown popup built from a header title click, but only when it is
     * non-null.
     */
    public static AdapterView.OnItemClickListener itemClickListener;
    /**
     * Copied into homeItemsLocal by setContentView. While it is null the header popup is never
     * built.
     */
    public static ArrayList<HomeItemCls> homeItems;
    /**
     * The pending step of the startDownTimer countdown, posted on messageHandler. resetTimers
     * removes it by this reference.
     */
    public static Runnable downTimerTask;
    /**
     * Seconds counted by adsTimerRunnable. It climbs from 0 and returns to 0 once it passes
     * AppConstants.refreshIntervalSeconds.
     */
    public static int adsTimerCount;
    /**
     * Set when a call rings or goes off hook. On the next idle state it allows one resume check
     * and is then cleared.
     */
    static boolean pausedByCall;
    /**
     * Told the playing index by startPlayback when FavouriteListActivity.favouritesMode is not 1.
     * It is cleared on next, previous, completion and connection errors.
     */
    public static SongHighlightListener highlightListener;
    /**
     * Counterpart of highlightListener. startPlayback uses it when favouritesMode is 1.
     */
    public static FavouriteHighlightListener favHighlightListener;
    /**
     * Incremented each time an interstitial finishes loading and is shown.
     */
    public static int adShownCount;
    /**
     * True from the interstitial's onAdOpened until onAdClosed or a load failure. While it is
     * true, showFullScreenAd returns at once.
     */
    public static boolean adShowing;
    /**
     * One player shared by all screens and created on the first setContentView. Each screen's
     * initViews replaces its listeners, so the screen that ran initViews last receives the
     * callbacks. The exit dialog resets it and sets it to null.
     */
    public static TrackingMediaPlayer mediaPlayer;
    /**
     * True once startPlayback runs. It is false while a new source loads and after errors or the
     * playlist's end. When it is false and songPaused is true, formatTime prints 00:00 whatever
     * the input.
     */
    public static boolean songPlaying;
    /**
     * Tracks a user or call pause. It starts true, so before any playback the bar shows 00:00.
     * When the playlist ends, both this and songPlaying are false.
     */
    public static boolean songPaused = true;
    /**
     * Repeat mode, where both flags false means off. repeatOne makes next, previous and completion
     * reload the current song. repeatAll makes completion move on past the last song instead of
     * stopping.
     */
    public static boolean repeatOne;
    public static boolean repeatAll;
    /**
     * Position of the current song in playlist. Next and previous wrap it around, and the play
     * button resets it to 0 when no song is chosen.
     */
    public static int currentSongIndex;
    /**
     * Current song title. It is null after the playlist ends, and a null title or URL makes the
     * play button start over from index 0.
     */
    public static String currentSongTitle = "";
    /**
     * Stream link of the current song, as given by getStrSLink. checkLocalFile uses it as the key
     * to find a finished download.
     */
    public static String currentSongUrl;
    /**
     * Shared spinner. showProgressDialog replaces it with one owned by the calling screen, and
     * dismissProgress closes it while keeping the reference.
     */
    protected static ProgressDialog progressDialog;
    /**
     * Created anew by showAlertDialog for each message, on the screen that shows it.
     */
    protected static AlertDialog alertDialog;
    public static ArrayList<Video> itemList;
    public static ArrayList<Wallpaper> mediaList;
    /**
     * Static, so every onCreate replaces it with a helper bound to the newest screen. It serves
     * the network checks and one alert.
     */
    public static AppHelper networkHelper;
    public static int listArtistId;
    public static int baseArtistId;
    public static int artistIdBase = 1;
    /**
     * Set to the new index by the next and previous buttons.
     */
    public static int playSongNumber;
    /**
     * Extra name that the notification's intent carries with the value true.
     */
    public static String songListExtraKey = "SongListAct";
    /**
     * Taken from getDownloadManager() in setContentView. checkLocalFile and cancelDownloads call
     * it directly, so it must be non-null before any playback.
     */
    public static DownloadManager downloadManager;
    /**
     * Last dropdown built from the header title. It is dismissed in onPause and by
     * showProgressDialog.
     */
    public static DropdownPopup popupMenu;
    /**
     * Set by the background thread in startAdsTimer once its delay has passed. If it is already
     * true, onCreate starts the ads counter.
     */
    public static boolean adsTimerFinished;
    public static boolean hasStarted;
    /**
     * Skin set through setLayoutConfig. If it is still null when a screen sets its content, the
     * screen finishes without a layout.
     */
    public static SkinConfig skinConfig;
    public static HashMap<String, Integer> cachedIndexes = new HashMap<String, Integer>();
    public static HashMap<String, Integer> cachedDurations = new HashMap<String, Integer>();
    /**
     * The same id NotificationService uses. showNotification, removeNotification,
     * isNotificationShowing and the exit dialog all address that one notification.
     */
    public static int notificationId = NotificationService.notificationId;

    /**
     * Created anew in each onCreate and owned by that screen.
     */
    public FavouritesDbHelper favouritesDb;
    /**
     * This screen's copy of skinConfig, taken in setContentView. Every view id, icon and feature
     * flag used by the player bar comes from it.
     */
    SkinConfig layoutConfig;
    LayoutInflater layoutInflater;
    LinearLayout adContainer;
    TextView txtTitle;
    TextView txtHeaderTitle;
    TextView txtElapsed;
    TextView txtDuration;
    SeekBar seekBar;
    BannerHelper bannerHelper;
    ImageView btnPrevious;
    ImageView btnPlayPause;
    ImageView btnNext;
    ImageView btnShare;
    ImageView imgDownloadIcon;
    ImageView btnRepeat;
    /**
     * Items for the header dropdown. It stays null, and the popup stays off, if homeItems was null
     * at setContentView.
     */
    ArrayList<HomeItemCls> homeItemsLocal;
    /**
     * Reset to a new empty list each time setContentView runs.
     */
    public ArrayList<String> songTitles;
    /**
     * Made anew each time showNotification runs, which binds NotificationService again.
     */
    ServiceConnection musicServiceConnection;
    /**
     * Runnable of the seek bar loop. updateSeekBar replaces it, and onPause and onDestroy remove
     * it from messageHandler.
     */
    Runnable seekBarRunnable;
    /**
     * Created in setContentView and registered for call-state changes with the telephony service.
     */
    CallStateListener phoneStateListener;
    AlertDialog.Builder exitDialogBuilder;
    /**
     * True from onPrepared until the completion listener clears it.
     */
    boolean playbackPrepared;
    boolean songSelected;
    /**
     * Compared with the list screen classes in checkLocalFile to decide whether the download icon
     * may be shown.
     */
    public Class<?> activityClass;
    ArrayList<Downloader> activeDownloads;
    AdView adView;
    ImageView imgThumbnail;
    private VisualizerView visualizerView;
    /**
     * Second player made by TunnelPlayerHelper in reloadMediaPlayer. It is released before being
     * replaced and in onDestroy.
     */
    private TrackingMediaPlayer silentPlayer;
    /**
     * Built anew on each showFullScreenAd run. The listener's onAdLoaded shows it.
     */
    private InterstitialAd interstitialAd;
    private final String logTag = "BaseActivity";
    /**
     * Number of progress callbacks received per song URL. It only feeds the log in onProgress.
     */
    private HashMap<String, Integer> downloadProgressCounts = new HashMap<String, Integer>();
    /**
     * Runs the ads counter. messageHandler runs the seek loop, the countdown and the numbered
     * messages.
     */
    public Handler uiHandler = new Handler();
    /**
     * Length in seconds of the countdown that delays a stream on 2G/EDGE or unset quality.
     */
    public final int maxDownTimerSeconds = 15;
    /**
     * Path of the downloaded file, set by checkLocalFile when the download status is COMPLETE and
     * null otherwise.
     */
    String currentStreamUrl = null;
    /**
     * True only after checkLocalFile found an existing downloaded file. The seek bar and the next
     * and previous handlers use it to skip network handling.
     */
    public boolean playingLocalFile = false;
    /**
     * Time in milliseconds of the last accepted share click. At -1 the first click always passes.
     */
    long lastShareTime = -1;
    /**
     * Countdown state for startDownTimer: -1 is idle, and 1 to 15 are the seconds left.
     */
    protected int downTimerCount = -1;
    private boolean visualizerLinked = false;

    /**
     * Ticks once a second while posted on uiHandler. If refreshIntervalSeconds were 30, the count
     * would run 1 to 30, and the next tick would make 31 and reset it to 0.
     */
    final Runnable adsTimerRunnable = new Runnable() {

        @Override
        public void run() {
            adsTimerCount++;
            if (adsTimerCount > AppConstants.refreshIntervalSeconds) {
                adsTimerCount = 0;
            }
            // Reposts itself, so it keeps running until onPause removes it with removeCallbacks.
            uiHandler.postDelayed(BaseActivity.this.adsTimerRunnable, 1000);
            Logger.debug(logTag, NotificationService.state + " scheduled new adstimer "
                    + adsTimerCount + "; bAdShowingTimer=" + adShowing);
        }
    };

    /**
     * Handles two numbered messages on the main thread. 9 is the network check that each failed
     * checkLocalFile sends. 11 is the end of the playlist, sent by the completion listener.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // network check requested by checkLocalFile()
                case 9:
                    // Acts only when offline: it closes the spinner and shows the no-internet
                    // alert. When the network is up, message 9 does nothing.
                    if (!(networkHelper.isNetworkAvailable(BaseActivity.this))) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                        showAlertDialog(AppConstants.noInternetMessage);
                    }
                    break;
                // playlist finished
                case 11:
                    try {
                        // Puts the bar in its idle look: play icon, empty title, 00:00 labels,
                        // progress cleared on a 1000 scale, no current song, and the download icon
                        // hidden.
                        btnPlayPause.invalidate();

                        btnPlayPause.setImageResource(layoutConfig.playIcon);
                        txtTitle.setText("");
                        txtElapsed.setText(formatTime(0));
                        txtDuration.setText(formatTime(0));
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);
                        // With the title and URL null, the next play click starts again from index
                        // 0.
                        currentSongTitle = null;
                        currentSongUrl = null;
                        songPlaying = false;
                        songPaused = false;
                        imgDownloadIcon.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        // Any view missing from this screen's skin makes the reset stop here, and
                        // the exception is only logged.
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sets up helpers for this screen only. Views and listeners are wired later, when the subclass
     * calls setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // networkHelper is static, so each new screen replaces the one from an earlier screen.
        networkHelper = new AppHelper(this);

        layoutInflater = LayoutInflater.from(this);
        // Drops the reference to any dialog from an earlier screen, so showProgressDialog and
        // dismissProgress on this screen leave that one alone.
        progressDialog = null;
        favouritesDb = new FavouritesDbHelper(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Start with ads timer
        if (adsTimerFinished) {
            // The ads counter starts here only if startAdsTimer's delay has already passed.
            // onResume posts it in any case.
            uiHandler.postDelayed(adsTimerRunnable, 1000);
        }
    }

    /**
     * Wraps the given layout in the skin's shell: the shell comes from layoutConfig.layoutId, and
     * the subclass layout is inflated into the container layoutConfig.contentContainerId. Views exist only
     * after that, so initViews must follow super.setContentView.
     */
    @Override
    public void setContentView(int layoutResourceId) {
        // A null homeItems leaves homeItemsLocal as it was, and then the header popup is not
        // built.
        if (homeItems != null) {
            homeItemsLocal = homeItems;
        } else {
            Logger.debug(logTag, "static alHomeItems is null");
        }

        // A non-null skinConfig always wins. An earlier layoutConfig is kept only while skinConfig
        // is null, and with both null the screen finishes.
        if (skinConfig != null) {
            this.layoutConfig = skinConfig;
        }

        if (layoutConfig == null) {
            layoutConfig = skinConfig;
        }

        if (layoutConfig != null) {
            super.setContentView(layoutConfig.layoutId);

            // flipHorizontal turns on the BannerHelper, set up with the skin's timeFormat.
            if (layoutConfig.flipHorizontal) {
                bannerHelper = new BannerHelper(this);
                bannerHelper.init(layoutConfig.timeFormat);
            }

            // Each screen reconfigures the shared manager: auto start, retry and resume on, and at
            // most maxDownloads (5) downloads at once.
            downloadManager = getDownloadManager();

            if (downloadManager != null) {
                downloadManager.setAutoStart(true);
                downloadManager.setRetryEnabled(true);
                downloadManager.setResumeEnabled(true);
                downloadManager.setMaxConcurrentDownloads(maxDownloads);
            }
            // The container is cast to LinearLayout, so the skin's contentContainerId must name
            // one in the shell layout.
            adContainer = (LinearLayout) findViewById(layoutConfig.contentContainerId);
            adContainer.addView(layoutInflater.inflate(layoutResourceId, null));
            // Makes the hardware volume keys change the music stream on this screen.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // The player is created once and shared. Later screens reuse it, and initViews gives
            // it this screen's listeners.
            if (mediaPlayer == null) {
                mediaPlayer = new TrackingMediaPlayer();
            }

            // initViews needs both the inflated shell and a non-null mediaPlayer, so it must come
            // after both steps.
            initViews();

            songTitles = new ArrayList<String>();
            // Pausing on calls depends on this listener. A missing telephony service skips
            // registration, and any failure is only logged.
            phoneStateListener = new CallStateListener();

            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener,
                            PhoneStateListener.LISTEN_CALL_STATE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Finds every player bar view from the skin's ids and attaches the listeners to the controls
     * and to the shared mediaPlayer. The listeners read the static playback fields, so they work
     * the same whichever screen is showing.
     */
    private void initViews() {
        txtTitle = (TextView) findViewById(layoutConfig.songTitleId);
        seekBar = (SeekBar) findViewById(layoutConfig.seekBarId);
        btnPlayPause = (ImageView) findViewById(layoutConfig.playPauseButtonId);
        btnPrevious = (ImageView) findViewById(layoutConfig.prevButtonId);
        btnNext = (ImageView) findViewById(layoutConfig.nextButtonId);
        imgDownloadIcon = (ImageView) findViewById(layoutConfig.downloadIconId);
        txtHeaderTitle = (TextView) findViewById(layoutConfig.headerTitleId);
        txtElapsed = (TextView) findViewById(layoutConfig.elapsedTimeId);
        txtDuration = (TextView) findViewById(layoutConfig.totalTimeId);
        btnRepeat = (ImageView) findViewById(layoutConfig.repeatButtonId);

        adView = (AdView) findViewById(layoutConfig.adViewId);

        // Album art and minimum heights are optional. A missing header or player bar layout throws
        // inside this try and is ignored, but imgThumbnail is still set, since its lookup comes
        // first.
        try {
            // displays album art
            imgThumbnail = (ImageView) findViewById(layoutConfig.albumArtViewId);
            RelativeLayout rlListItemLayout = (RelativeLayout) findViewById(layoutConfig.headerLayoutId);
            RelativeLayout rlPlayerLayout = (RelativeLayout) findViewById(layoutConfig.playerBarLayoutId);
            rlListItemLayout.setMinimumHeight(layoutConfig.headerMinHeight);
            rlPlayerLayout.setMinimumHeight(layoutConfig.playerBarMinHeight);
        } catch (Exception e) {

        }

        // Applies the skin's typeface only when useTypeface is set and a typeface is present.
        // Otherwise the labels keep the layout's font.
        if (layoutConfig.useTypeface) {
            if (layoutConfig.typeface != null) {
                txtTitle.setTypeface(layoutConfig.typeface);
                txtHeaderTitle.setTypeface(layoutConfig.typeface);
                txtElapsed.setTypeface(layoutConfig.typeface);
                txtDuration.setTypeface(layoutConfig.typeface);
            }
        }

        loadBannerAd();

        // The visualizer view is looked up only when showVisualizer is set. onResume links it to
        // the player under the same flag.
        if (layoutConfig.showVisualizer) {
            visualizerView = (VisualizerView) findViewById(layoutConfig.visualizerViewId);
        }
        txtHeaderTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With uppercase set, a header click also calls the onPlaybackStart hook, which
                // subclasses may override.
                if (layoutConfig.uppercase)
                    onPlaybackStart();

                AnalyticsTracker
                        .getInstance(BaseActivity.this)
                        .sendEvent("Base Player", "Popup Button Clicked", "Popup Button Clicked", null);
                // The popup needs both the dropdownEnabled flag and home items. The skin's typeface is
                // passed only when useTypeface is set.
                if (layoutConfig.dropdownEnabled) {
                    // A new popup is built on every click, so it always shows the current
                    // homeItemsLocal.
                    if (homeItemsLocal != null) {
                        if (layoutConfig.useTypeface) {
                            popupMenu = new DropdownPopup(BaseActivity.this,
                                    txtHeaderTitle, homeItemsLocal,
                                    layoutConfig.typeface);
                        } else {
                            popupMenu = new DropdownPopup(BaseActivity.this,
                                    txtHeaderTitle, homeItemsLocal, null);
                        }

                        popupMenu.setActivity(BaseActivity.this);

                        if (itemClickListener != null) {
                            popupMenu.setItemClickListener(itemClickListener);
                        }

                        popupMenu.showBelow(findViewById(layoutConfig.headerTitleId));
                    }
                }
                Logger.debug(logTag,
                        "txtvwHeaderTitle width = "
                                + txtHeaderTitle.getWidth());
            }

        });
        // The share button is looked up and wired only when the skin enables it. Otherwise
        // btnShare stays null.
        if (layoutConfig.showShareButton) {
            btnShare = (ImageView) findViewById(layoutConfig.shareButtonId);
            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsTracker
                            .getInstance(BaseActivity.this)
                            .sendEvent("Base Player", "Share Button Clicked", "Share Button Clicked", null);
                    // Drops clicks within 1500 ms of the last accepted one. With clicks at 1000 ms
                    // and 2000 ms, only the first shares. Analytics is sent before this check, so
                    // every click is still counted.
                    if (System.currentTimeMillis() - lastShareTime < 1500L)
                        return;
                    lastShareTime = System.currentTimeMillis();
                    shareSong();
                }
            });
        }

        // Positions are in milliseconds once startPlayback sets the max to the song's duration.
        // Before that the scale is 0 to 1000.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb closes the spinner shown while seeking.
                dismissProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                try {
                    // Only user drags seek. A local file seeks with no spinner, and a stream seeks
                    // and shows the spinner whether or not the network check passed.
                    boolean isNetworkAvailable = false;
                    if (fromUser == true) {
                        if (networkHelper.isNetworkAvailable(BaseActivity.this)) {
                            isNetworkAvailable = true;
                        }
                    }
                    if (playingLocalFile) {
                        if (fromUser)
                            mediaPlayer.seekTo(progress);
                    } else if (!isNetworkAvailable) {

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
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and start the next song.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug(logTag, "MEDIA PLAYER ERROR Error: " + "what="
                        + what + " ; extra=" + extra + "; url="
                        + mediaPlayer.getCurrentLink());

                // Every error leaves the player marked as not playing and paused, whatever the
                // error code.
                songPlaying = false;
                songPaused = true;

                // Only extra -1004, MediaPlayer's I/O error, alerts the user, stops the seek loop,
                // clears highlights and removes the notification. -38 only stops the loop and
                // zeroes the bar, and other codes only zero the bar.
                switch (extra) {
                    case -1004: // Connection Error
                        dismissProgress();
                        // The message depends on the network at the time of the error: a server
                        // error when online, no internet when offline.
                        if (networkHelper.isNetworkAvailable(BaseActivity.this)) {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog.cancel();
                            }
                            showAlertDialog(AppConstants.serverErrorMessage);
                        } else {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog.cancel();
                            }
                            showAlertDialog(AppConstants.noInternetMessage);
                        }
                        // Stopping the seek loop keeps it from overwriting the zeroed bar a second
                        // later.
                        messageHandler.removeCallbacks(seekBarRunnable);
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);

                        if (highlightListener != null)
                            highlightListener.clearHighlight();

                        if (favHighlightListener != null)
                            favHighlightListener.clearHighlight();

                        btnPlayPause.setImageResource(layoutConfig.playIcon);

                        removeNotification();
                        break;
                    case -38:
                        messageHandler.removeCallbacks(seekBarRunnable);
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        break;
                    default:
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        break;
                }
                return true;
            }
        });

        // Scales buffered percent to the bar's max. With max 240000 ms and 50 percent buffered,
        // secondary progress becomes 120000. Updates are ignored until playback has started.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (songPlaying) {
                    int secondaryPosition;
                    secondaryPosition = seekBar.getMax() * percent / 100;
                    seekBar.setSecondaryProgress(secondaryPosition);
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {

                // Clearing playbackPrepared and resetting the player puts it in the idle state
                // that setDataSource needs for the next source.
                playbackPrepared = false;
                try {
                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                    mediaPlayer.reset();

                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);
                    boolean songStarted;

                    txtTitle.setText("");
                    removeNotification();

                    if (highlightListener != null)
                        highlightListener.clearHighlight();

                    if (favHighlightListener != null)
                        favHighlightListener.clearHighlight();

                    // Chooses the follow-up by network. Offline, only downloaded songs can follow.
                    // Online, the next button does the loading.
                    boolean networkAvailable = networkHelper
                            .isNetworkAvailable(BaseActivity.this);
                    // If mode is offline:
                    if (!networkAvailable) {
                        // Offline repeat-one replays the same song, using the downloaded file if
                        // checkLocalFile finds one and the stream URL otherwise.
                        if (repeatOne) {
                            try {
                                if (playlist.size() > 0) {
                                    showProgressDialog();
                                    if (checkLocalFile()) {
                                        mediaPlayer
                                                .setDataSource(currentStreamUrl);
                                    } else {
                                        mediaPlayer
                                                .setDataSource(currentSongUrl);
                                    }
                                    mediaPlayer.prepareAsync();
                                } else {
                                    // An empty playlist clears the current song and only shows a
                                    // toast.
                                    currentSongTitle = null;
                                    currentSongUrl = null;
                                    Toast toast = Toast.makeText(
                                            BaseActivity.this,
                                            AppConstants.emptyPlaylistMessage,
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (repeatAll) {
                            try {
                                // Searches forward from the next index for a song with a
                                // downloaded file. For 5 songs at index 1, it tests 2, 3 and 4.
                                // For index 4 the next index wraps to 0, so it tests 0 to 4. Each
                                // test overwrites currentSongUrl and currentSongTitle, and each
                                // miss sends message 9.
                                int savedIndex = currentSongIndex;
                                ++currentSongIndex;
                                if (currentSongIndex >= playlist.size()) {
                                    currentSongIndex = 0;
                                }
                                songStarted = false;
                                // only downloaded songs can be played offline
                                for (int loop = 0; loop < playlist.size(); loop++) {
                                    // Indexes below the start point are skipped, so the search
                                    // never goes back past the song that just ended.
                                    if (loop >= currentSongIndex) {
                                        currentSongIndex = loop;
                                        currentSongUrl = playlist.get(
                                                currentSongIndex).getStrSLink();
                                        currentSongTitle = playlist.get(
                                                currentSongIndex).getStrTitle();
                                        if (checkLocalFile()) {
                                            songStarted = true;
                                            showProgressDialog();
                                            mediaPlayer
                                                    .setDataSource(currentStreamUrl);
                                            mediaPlayer.prepareAsync();
                                            break;
                                        }
                                    }
                                }

                                // With no downloaded song found, the index is restored and the
                                // next button runs. That loads the next song's stream URL by the
                                // normal path.
                                if (!songStarted) {
                                    currentSongIndex = savedIndex;
                                    btnNext.performClick();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // If a last song is not playing
                            if (currentSongIndex + 1 < playlist.size()) {
                                // Runs the same forward search, but only if a later song exists.
                                // For index 3 of 5 it tests only index 4.
                                try {
                                    int savedIndex = currentSongIndex;
                                    ++currentSongIndex;
                                    songStarted = false;
                                    for (int loop = 0; loop < playlist.size(); loop++) {
                                        if (loop >= currentSongIndex) {
                                            currentSongIndex = loop;
                                            currentSongUrl = playlist.get(
                                                    currentSongIndex)
                                                    .getStrSLink();
                                            currentSongTitle = playlist.get(
                                                    currentSongIndex)
                                                    .getStrTitle();
                                            if (checkLocalFile()) {
                                                songStarted = true;
                                                showProgressDialog();
                                                mediaPlayer
                                                        .setDataSource(currentStreamUrl);
                                                mediaPlayer.prepareAsync();
                                                break;
                                            }
                                        }
                                    }

                                    if (!songStarted) {
                                        currentSongIndex = savedIndex;
                                        btnNext.performClick();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // The last song has finished: the bar goes idle here, and message
                                // 11 repeats the same reset through the handler.
                                btnPlayPause.setImageResource(layoutConfig.playIcon);
                                txtTitle.setText("");
                                txtElapsed.setText(formatTime(0));
                                txtDuration.setText(formatTime(0));
                                seekBar.setMax(1000);
                                seekBar.setProgress(0);
                                seekBar.setSecondaryProgress(0);
                                currentSongTitle = null;
                                currentSongUrl = null;
                                songPlaying = false;
                                songPaused = false;
                                imgDownloadIcon
                                        .setVisibility(View.INVISIBLE);
                                messageHandler
                                        .sendEmptyMessage(11);
                            }
                        }
                    } else {
                        // Captured now and used in the posted runnable to test whether a later
                        // song exists.
                        final int size = playlist.size();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Song Completed, then play next song
                                try {
                                    // With the network up, repeat-one reloads the current song
                                    // from its file or stream.
                                    if (repeatOne) {
                                        if (playlist.size() > 0) {
                                            showProgressDialog();
                                            if (checkLocalFile()) {
                                                mediaPlayer
                                                        .setDataSource(currentStreamUrl);
                                            } else {
                                                mediaPlayer
                                                        .setDataSource(currentSongUrl);
                                            }
                                            mediaPlayer.prepareAsync();
                                        } else {
                                            currentSongTitle = null;
                                            currentSongUrl = null;
                                            Toast toast = Toast.makeText(
                                                    BaseActivity.this,
                                                    AppConstants.emptyPlaylistMessage,
                                                    Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0,
                                                    0);
                                            toast.show();
                                        }

                                    } else if (repeatAll) {
                                        // The next button wraps from the last index to 0, so
                                        // repeat-all loops the playlist.
                                        btnNext.performClick();
                                    } else {
                                        // If a last song is not playing
                                        if (currentSongIndex + 1 < size) {
                                            // A later song exists, so the spinner shows and the
                                            // next button advances. For index 4 of 5, 5 < 5 fails
                                            // and the bar goes idle.
                                            showProgressDialog();
                                            btnNext.performClick();
                                        } else {
                                            btnPlayPause
                                                    .setImageResource(layoutConfig.playIcon);
                                            txtTitle.setText("");
                                            txtElapsed.setText(formatTime(0));
                                            txtDuration.setText(formatTime(0));
                                            seekBar.setMax(1000);
                                            seekBar.setProgress(0);
                                            seekBar.setSecondaryProgress(0);
                                            currentSongTitle = null;
                                            currentSongUrl = null;
                                            songPlaying = false;
                                            songPaused = false;
                                            imgDownloadIcon
                                                    .setVisibility(View.INVISIBLE);
                                            messageHandler
                                                    .sendEmptyMessage(11);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        // A prepared player starts at once for a local file, for a path under external storage, or
        // when the streaming quality index is above 0 ("3G/Wi-Fi" or "HIGH"). Index 0 ("2G/EDGE")
        // or -1 (unset) starts the countdown in startDownTimer instead.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Cancels any countdown left from an earlier song before deciding how this one
                // starts.
                playbackPrepared = true;
                resetTimers();

                // checkLocalFile also refreshes currentStreamUrl and playingLocalFile for the song
                // just prepared.
                if (checkLocalFile()) {
                    // Downloaded file is present, start playback
                    startPlayback();
                } else {
                    if (currentSongUrl != null) {
                        // This is a substring test on the path, so any URL containing the external
                        // storage directory counts as local.
                        if (currentSongUrl.contains(Environment
                                .getExternalStorageDirectory().toString())) {
                            startPlayback();
                        } else if (getStreamingQualityIndex() > 0) {
                            startPlayback();
                        } else {
                            // Start timer and play
                            startDownTimer();
                        }
                    } else {
                        if (getStreamingQualityIndex() > 0) {
                            startPlayback();
                        } else {
                            // Start timer and play
                            startDownTimer();

                        }
                    }
                }
                // Analytics for song
                AnalyticsTracker
                        .getInstance(BaseActivity.this)
                        .sendEvent("Songs Screen", "Song Played", "Song Played - " + currentSongTitle, null);

            }
        });

        // Covers three cases. Playing and paused: resume. Playing and not paused: pause. Not yet
        // playing: load the current song from scratch.
        btnPlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsTracker.getInstance(BaseActivity.this).sendEvent(
                        "Base Player", "PlayPause Button Clicked", "PlayPause Button Clicked - " + currentSongTitle, null);
                try {
                    // With no playlist loaded, only the data-not-available alert appears.
                    if (playlist == null) {
                        networkHelper
                                .showAlertDialog(
                                        AppConstants.dataNotAvailableMessage,
                                        BaseActivity.this);
                        return;
                    }
                    // With no current song it picks index 0. An empty playlist throws here and
                    // ends in the empty-playlist toast below.
                    if (currentSongUrl == null || currentSongTitle == null) {
                        currentSongIndex = 0;
                        currentSongTitle = playlist.get(currentSongIndex)
                                .getStrTitle();
                        currentSongUrl = playlist.get(currentSongIndex)
                                .getStrSLink();
                        checkLocalFile();
                    }
                    Logger.debug(logTag,
                            "SONG URL " + currentStreamUrl + "======= "
                                    + currentSongUrl);
                    if (mediaPlayer != null) {

                        if (songPlaying == true) {

                            if (songPaused) {

                                // Resuming brings the notification back, and pausing removes it.
                                mediaPlayer.start();
                                btnPlayPause.setImageResource(layoutConfig.pauseIcon);
                                songPaused = false;
                                showNotification();
                            } else {
                                mediaPlayer.pause();
                                btnPlayPause.setImageResource(layoutConfig.playIcon);
                                songPaused = true;
                                removeNotification();
                            }

                        } else {
                            Logger.debug(logTag, "imgvwPlayPause====== "
                                    + songPlaying + currentSongUrl);

                            try {
                                // Resetting first makes setDataSource valid whatever state the
                                // player was in. onPrepared then starts playback.
                                showProgressDialog();
                                songPlaying = false;

                                mediaPlayer.reset();

                                if (checkLocalFile()) {
                                    mediaPlayer
                                            .setDataSource(currentStreamUrl);
                                } else {
                                    mediaPlayer
                                            .setDataSource(currentSongUrl);
                                }
                                mediaPlayer.prepareAsync();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Reached only when the exit dialog has set the shared player to null. A
                        // fresh player takes its place.
                        Logger.debug(logTag, "MEDIA PLAYER MEDIA PLAYER IS NULL");

                        try {
                            songPlaying = false;
                            mediaPlayer = new TrackingMediaPlayer();

                            if (checkLocalFile()) {
                                mediaPlayer
                                        .setDataSource(currentStreamUrl);
                            } else {
                                mediaPlayer
                                        .setDataSource(currentSongUrl);
                            }
                            mediaPlayer.prepareAsync();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The title shows at once, before preparation finishes.
                    txtTitle.setText(currentSongTitle);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(BaseActivity.this,
                            AppConstants.emptyPlaylistMessage,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Event Listener For Next Button Click
        btnNext.setOnClickListener(new View.OnClickListener() {

            // Moves to the next song, or reloads the same one under repeat-one. The loading
            // spinner is shown first.
            @Override
            public void onClick(View v) {
                // With italic set, the click also calls the onPlaybackStart hook.
                if (layoutConfig.italic)
                    onPlaybackStart();

                // Cancels any countdown left from the current song, so it cannot start the old
                // one.
                resetTimers();
                btnPlayPause.setImageResource(layoutConfig.playIcon);

                if (favHighlightListener != null)
                    favHighlightListener.clearHighlight();

                if (highlightListener != null)
                    highlightListener.clearHighlight();

                showProgressDialog();
                Logger.debug(logTag, "NEXT BUTTON CLICKED");
                try {
                    songPlaying = false;
                    mediaPlayer.reset();

                    // Repeat-one reloads the current song rather than moving on.
                    if (repeatOne) {
                        if (checkLocalFile()) {
                            mediaPlayer.setDataSource(currentStreamUrl);
                        } else {
                            mediaPlayer.setDataSource(currentSongUrl);
                        }

                        mediaPlayer.prepareAsync();
                    } else {
                        // Moves forward with wrap-around: index 4 of 5 becomes 0. With an empty
                        // list the get throws and lands in the toast branch.
                        ++currentSongIndex;
                        if (currentSongIndex >= playlist.size()) {
                            currentSongIndex = 0;
                        }

                        playSongNumber = currentSongIndex;
                        currentSongUrl = playlist.get(currentSongIndex)
                                .getStrSLink();
                        currentSongTitle = playlist.get(currentSongIndex)
                                .getStrTitle();
                        // The bar goes back to the 0 to 1000 scale until startPlayback sets the
                        // new duration.
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);

                        try {
                            songPlaying = false;
                            mediaPlayer.reset();

                            if (checkLocalFile()) {
                                mediaPlayer.setDataSource(currentStreamUrl);
                            } else {
                                mediaPlayer.setDataSource(currentSongUrl);
                            }
                            mediaPlayer.prepareAsync();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    txtTitle.setText(currentSongTitle);
                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(BaseActivity.this,
                            AppConstants.emptyPlaylistMessage,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    dismissProgress();
                } catch (Exception e) {
                    // Any other failure puts the bar back in its idle look and closes the spinner.
                    e.printStackTrace();
                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                    txtTitle.setText("");
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    dismissProgress();
                }
                AnalyticsTracker
                        .getInstance(BaseActivity.this)
                        .sendEvent("Base Player", "Next Button Clicked", "Next Button Clicked - " + currentSongTitle, null);
                Logger.debug(logTag, "NEXT CLick Ended " + currentSongTitle);
                // When the new song is a stream and the network is down, the spinner is closed at
                // once.
                if (!playingLocalFile && !networkHelper.isNetworkAvailable(BaseActivity.this)) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }
            }

        });
        // Event Listener For Previous Button Click
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            // Moves to the previous song, or reloads the same one under repeat-one. It mirrors the
            // next button.
            @Override
            public void onClick(View v) {
                // With underline set, the click also calls the onPlaybackStart hook.
                if (layoutConfig.underline)
                    onPlaybackStart();
                resetTimers();
                btnPlayPause.setImageResource(layoutConfig.playIcon);
                Logger.debug(logTag, "PREV BUTTON CLICKED " + currentSongIndex);
                showProgressDialog();

                if (highlightListener != null)
                    highlightListener.clearHighlight();

                if (favHighlightListener != null)
                    favHighlightListener.clearHighlight();

                try {
                    songPlaying = false;
                    mediaPlayer.reset();

                    if (repeatOne) {

                        if (checkLocalFile()) {
                            mediaPlayer.setDataSource(currentStreamUrl);
                        } else {
                            mediaPlayer.setDataSource(currentSongUrl);
                        }
                        mediaPlayer.prepareAsync();
                    } else {
                        // Moves back with wrap-around: index 0 of 5 becomes 4. With an empty list
                        // the index becomes -1, and the get throws into the toast branch.
                        --currentSongIndex;
                        if (currentSongIndex < 0) {
                            currentSongIndex = playlist.size() - 1;
                        }
                        playSongNumber = currentSongIndex;
                        currentSongUrl = playlist.get(currentSongIndex)
                                .getStrSLink();
                        currentSongTitle = playlist.get(currentSongIndex)
                                .getStrTitle();
                        seekBar.setMax(1000);
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);

                        songPlaying = false;
                        try {

                            mediaPlayer.reset();
                            if (checkLocalFile()) {
                                mediaPlayer.setDataSource(currentStreamUrl);
                            } else {
                                mediaPlayer.setDataSource(currentSongUrl);
                            }
                            mediaPlayer.prepareAsync();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    txtTitle.setText(currentSongTitle);
                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(BaseActivity.this,
                            AppConstants.emptyPlaylistMessage,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                    txtTitle.setText("");
                    seekBar.setMax(1000);
                    seekBar.setProgress(0);
                    dismissProgress();
                }

                AnalyticsTracker
                        .getInstance(BaseActivity.this)
                        .sendEvent("Base Player", "Previous Button Clicked", "Previous Button Clicked - " + currentSongTitle, null);

                // A stream chosen while offline also gets the no-internet alert.
                if (!playingLocalFile && !networkHelper.isNetworkAvailable(BaseActivity.this)) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    showAlertDialog(AppConstants.noInternetMessage);
                }
            }
        });

        // The download icon starts hidden. checkLocalFile shows it on list screens when a song has
        // no download.
        imgDownloadIcon.setVisibility(View.INVISIBLE);
        if (layoutConfig.repeatEnabled) {
            // The repeat button is wired only when the skin enables repeat.
            btnRepeat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cycles off, then one, then all, then off. The state with both flags true
                    // matches no branch, so a click then changes nothing.
                    if (repeatOne == false && repeatAll == true) {
                        // Repeat OFF
                        repeatOne = false;
                        repeatAll = false;
                        btnRepeat.setImageResource(layoutConfig.repeatOffIcon);
                        Toast toast = Toast.makeText(BaseActivity.this,
                                "Repeat OFF", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Logger.debug(logTag, "===============Repeat OFF is active");
                        AnalyticsTracker
                                .getInstance(BaseActivity.this)
                                .sendEvent("Base Player", "Repeat Button Clicked", "Repeat Button Clicked - Repeat OFF", null);
                    } else if (repeatOne == false && repeatAll == false) {
                        // Repeat One
                        repeatOne = true;
                        repeatAll = false;
                        btnRepeat.setImageResource(layoutConfig.repeatOneIcon);
                        Toast toast = Toast.makeText(BaseActivity.this,
                                "Repeat ONE", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Logger.debug(logTag, "===============Repeat ONE is active");
                        AnalyticsTracker
                                .getInstance(BaseActivity.this)
                                .sendEvent("Base Player", "Repeat Button Clicked", "Repeat Button Clicked - Repeat ONE", null);
                    } else if (repeatOne == true && repeatAll == false) {
                        // Repeat All
                        repeatOne = false;
                        repeatAll = true;
                        btnRepeat.setImageResource(layoutConfig.repeatAllIcon);
                        Toast toast = Toast.makeText(BaseActivity.this,
                                "Repeat ALL", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Logger.debug(logTag, "================Repeat ALL is active");
                        AnalyticsTracker
                                .getInstance(BaseActivity.this)
                                .sendEvent("Base Player", "Repeat Button Clicked", "Repeat Button Clicked - Repeat ALL", null);
                    }
                }

            });
        }

        // Both labels start at 00:00. formatTime gives that for 0, and for any value while nothing
        // is playing.
        txtElapsed.setText(formatTime(0));
        txtDuration.setText(formatTime(0));

    }

    /**
     * Position of the stored quality in qualityOptions, ignoring case, e.g. "3g/wi-fi" gives 1.
     * The default "" gives -1.
     */
    public int getStreamingQualityIndex() {
        String quality = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(STREAMING_QUALITY_PREF, "");
        // Walks the options in order. With "HIGH" stored, the third entry matches and 2 is
        // returned.
        int index = 0;
        for (String entry : qualityOptions) {
            if (entry.equalsIgnoreCase(quality)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Raw stored quality string, or "" if none has been saved.
     */
    public String getStreamingQuality() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(STREAMING_QUALITY_PREF, "");
    }

    /**
     * Short label for the stored quality, for example 3G for "3G/Wi-Fi". An unknown or unset value
     * gives "".
     */
    public String getStreamingQualityLabel() {
        String label = "";
        String prefValue = getStreamingQuality();
        if (prefValue.equalsIgnoreCase(QUALITY_2G_EDGE)) {
            label = "2G";
        } else if (prefValue.equalsIgnoreCase(QUALITY_3G_WIFI)) {
            label = "3G";
        } else if (prefValue.equalsIgnoreCase(QUALITY_HIGH)) {
            label = "HIGH";
        }
        return label;
    }

    /**
     * Cancels the pending countdown step, marks the countdown idle (-1) and restores the spinner's
     * default text. Next, previous and onPrepared call it.
     */
    public void resetTimers() {

        messageHandler.removeCallbacks(downTimerTask);
        downTimerCount = -1;

        if (progressDialog != null)
            progressDialog.setMessage("Please wait...");

    }

    // Start and keep resetting/starting until mediaPlayer starts
    public void startDownTimer() {

        // Each call makes a new step that calls back here. The field is static, so it holds the
        // latest step for resetTimers to remove.
        downTimerTask = new Runnable() {

            @Override
            public void run() {
                if (downTimerTask != null) {
                    startDownTimer();

                }

            }
        };
        // -1 starts a fresh countdown of maxDownTimerSeconds (15).
        if (downTimerCount == -1) {
            downTimerCount = maxDownTimerSeconds;
        }

        // Values outside 1..maxDownTimerSeconds never tick.
        if (downTimerCount > 0 && downTimerCount <= maxDownTimerSeconds) {
            // Each step takes one second off and posts the next step. Call 1 turns 15 into 14, and
            // call 15 turns 1 into 0, about 14 seconds after onPrepared.
            downTimerCount--;
            messageHandler.postDelayed(downTimerTask, 1000);
        }

        if (downTimerCount == 0) {
            // At zero the countdown goes idle, the stream starts and the step just posted is
            // removed.
            downTimerCount = -1;
            // Start playback without downloaded file
            startPlayback();

            messageHandler.removeCallbacks(downTimerTask);
        }

        // Creates a spinner if none exists, so the countdown text has somewhere to appear.
        if (progressDialog == null)
            showProgressDialog();

        // The text shows the seconds left, for example "Almost there...\n14 seconds" after the
        // first step.
        if (progressDialog != null)
            progressDialog.setMessage("Almost there...\n" + downTimerCount
                    + " seconds");
        Logger.debug(logTag, "startDownTimer = " + downTimerCount);

    }

    /**
     * Sleeps on a new background thread and then sets the static adsTimerFinished. An interrupt
     * leaves the flag unchanged.
     */
    private void startAdsTimer(final int timerInSeconds) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final long timerLength = timerInSeconds * 1000;

                Logger.debug(logTag, "startAdsTimer started");
                try {
                    Thread.sleep(timerLength);
                    adsTimerFinished = true;
                    Logger.debug(logTag, "startAdsTimer finished "
                            + adsTimerFinished);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.debug(logTag, "startAdsTimer interrupted");
                }

            }
        }).start();

    }

    /**
     * Requests a banner for the skin's ad view. A skin without one leaves adView null, and the
     * resulting exception is caught here, so the screen runs without a banner.
     */
    private void loadBannerAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID").build();

            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one FFT line renderer per configured bar, from 1 to 5 bars. Any other count adds none.
     * Stroke width grows with position (2, 4, 6 px for i = 0, 1, 2), and colors come from
     * visualizerColors[i], which needs at least that many entries.
     */
    private void setupVisualizerBars() {
        int rendererCount = layoutConfig.visualizerBarCount;

        if (rendererCount > 0 && rendererCount <= 5) {
            for (int i = 0; i < rendererCount; i++) {
                Paint paint = new Paint();
                paint.setStrokeWidth(2f * (i + 1));
                paint.setAntiAlias(true);
                paint.setColor(layoutConfig.visualizerColors[i]);
                FftLineRenderer fftRenderer = new FftLineRenderer(
                        4, paint, false);
                visualizerView.addRenderer(fftRenderer);
            }
        }
    }

    /**
     * Adds one rotating FFT renderer drawn with an 8 px, fully opaque stroke that blends with
     * LIGHTEN.
     */
    private void setupVisualizerGlow() {
        Paint lp = new Paint();
        lp.setStrokeWidth(8f);
        lp.setAntiAlias(true);
        lp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        lp.setColor(Color.argb(255, 222, 92, 143));
        RotatingFftRenderer rotatingRenderer = new RotatingFftRenderer(lp, 32,
                true);

        visualizerView.addRenderer(rotatingRenderer);
    }

    /**
     * Adds one circular wave renderer drawn with an opaque 3 px stroke.
     */
    private void setupVisualizerWave() {
        Paint lp = new Paint();
        lp.setStrokeWidth(3f);
        lp.setAntiAlias(true);
        lp.setColor(Color.argb(255, 222, 92, 143));
        CircularWaveRenderer circularRenderer = new CircularWaveRenderer(lp,
                true);

        visualizerView.addRenderer(circularRenderer);
    }

    /**
     * Builds one wave bar renderer from two paints: a thin, mostly transparent blue one and a
     * thicker, mostly opaque white one.
     */
    private void setupVisualizerDual() {

        Paint lp1 = new Paint();
        lp1.setStrokeWidth(1f);
        lp1.setAntiAlias(true);
        lp1.setColor(Color.argb(88, 0, 128, 255));

        Paint lp2 = new Paint();
        lp2.setStrokeWidth(5f);
        lp2.setAntiAlias(true);
        lp2.setColor(Color.argb(188, 255, 255, 255));

        WaveBarRenderer waveBarRenderer = new WaveBarRenderer(lp1, lp2, true);
        visualizerView.addRenderer(waveBarRenderer);
    }

    /**
     * Only when tunnel decoding is enabled, replaces this screen's silent player, preferring the
     * downloaded file over the stream URL. The shared player and its listeners stay as they are.
     */
    private void reloadMediaPlayer() {

        if (TunnelPlayerHelper.isTunnelDecodeEnabled(this)) {
            // The old silent player is released before a new one replaces it.
            if (silentPlayer != null)
                silentPlayer.release();
            // checkLocalFile chooses the source here too: the downloaded path if it exists,
            // otherwise the stream URL.
            if (checkLocalFile()) {
                silentPlayer = TunnelPlayerHelper.createSilentMediaPlayer(this,
                        currentStreamUrl);
            } else {
                silentPlayer = TunnelPlayerHelper.createSilentMediaPlayer(this,
                        currentSongUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing leaves the shared player alone, so music keeps going while only the screen's
        // timers and widgets stop.
        super.onPause();
        // Closes any open dropdown so it does not outlive the screen.
        if (popupMenu != null)
            popupMenu.dismiss();

        if (adView != null)
            adView.pause();
        // Stops the ads counter and the seek bar updater while the screen is not visible.
        uiHandler.removeCallbacks(adsTimerRunnable);
        messageHandler.removeCallbacks(seekBarRunnable);
    }

    /**
     * Everything runs inside one try. An exception in an early step, such as a null
     * skinConfig, skips every later step: visualizer, repeat icon, ad resume and download
     * refresh.
     */
    @Override
    protected void onResume() {
        // The ads counter and seek loop that onPause stopped are restarted in the steps below.
        try {
            super.onResume();
            uiHandler.postDelayed(adsTimerRunnable, 1000);
            // Brings the play icon, bar and title in line with the shared player, which another
            // screen may have changed.
            refreshPlayerState();
            // Reads the static skinConfig rather than this screen's layoutConfig.
            if (skinConfig.showVisualizer)
                linkVisualizer();
            if (skinConfig.repeatEnabled)
                updateRepeatIcon();
            if (adView != null)
                adView.resume();

            // Refreshes downloads when this screen has a download manager.
            if (downloadManager != null)
                DownloadManager.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the icon for the current repeat mode, so a change made on another screen appears on
     * return. With both flags true the icon stays as it is.
     */
    private void updateRepeatIcon() {
        // For changing the drawable on repeat button
        if (repeatOne == false && repeatAll == true) {

            btnRepeat.setImageResource(layoutConfig.repeatAllIcon);
        } else if (repeatOne == false && repeatAll == false) {

            btnRepeat.setImageResource(layoutConfig.repeatOffIcon);
        } else if (repeatOne == true && repeatAll == false) {

            btnRepeat.setImageResource(layoutConfig.repeatOneIcon);
        }
    }

    /**
     * Probes with FLAG_NO_CREATE, for which getActivity returns null when no matching
     * PendingIntent exists. The intent names the skin's notification activity with request code
     * notificationId.
     */
    public boolean isNotificationShowing() {
        Intent callbackIntent = new Intent();

        callbackIntent.setComponent(ComponentName
                .unflattenFromString(layoutConfig.notificationInfo.activityName));

        // Get pending intent by passing the Id of Notification
        PendingIntent pIntent = PendingIntent.getActivity(BaseActivity.this,
                notificationId, callbackIntent,
                PendingIntent.FLAG_NO_CREATE);

        // A non-null result is taken to mean the notification is up.
        if (pIntent != null) {
            // Notification is active
            return true;
        } else
            return false;

    }

    /**
     * Posts a "Now Playing" notification when the skin enables it, then binds to
     * NotificationService. Once bound, the service starts itself through its own startService. Any
     * failure is only logged.
     */
    private void showNotification() {
        try {
            if (layoutConfig.notificationEnabled) {

                Intent resultIntent = new Intent();
                resultIntent.setComponent(ComponentName
                        .unflattenFromString(layoutConfig.notificationInfo.activityName));
                // SINGLE_TOP reuses the skin's activity if it is already on top, instead of
                // stacking another copy.
                resultIntent
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        );

                // The extra marks that the screen was opened from the notification.
                resultIntent.putExtra(songListExtraKey, true);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The stack builder adds the parent activities declared for that activity, so
                // going back from it passes through them.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(resultIntent);
                stackBuilder.addParentStack(ComponentName
                        .unflattenFromString(layoutConfig.notificationInfo.activityName));

                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, 268566528);

                Notification mNotification = new NotificationCompat.Builder(
                        this)
                        .setContentIntent(resultPendingIntent)
                        .setSmallIcon(layoutConfig.notificationInfo.smallIconRes)
                        .setTicker("Now Playing - " + currentSongTitle)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(
                                layoutConfig.notificationInfo.title)
                        .setContentText("Now Playing - " + currentSongTitle)
                        .build();

                // FLAG_NO_CLEAR keeps the notification from being cleared by the user. In this
                // class, only removeNotification and the exit dialog cancel it.
                mNotification.defaults = Notification.DEFAULT_LIGHTS;
                mNotification.flags |= Notification.FLAG_NO_CLEAR;

                mNotificationManager
                        .notify(notificationId, mNotification);
                Logger.debug(logTag, "sendNotification " + notificationId);

            }

            // This runs even when notifications are disabled. Each call makes a new connection and
            // binds again.
            musicServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    Logger.debug(logTag, "onServiceDisconnected is called; "
                            + arg0.getClassName());
                }

                @Override
                public void onServiceConnected(ComponentName arg0,
                                               IBinder arg1) {
                    try {

                        // The binder must be NotificationService.LocalBinder. Any other binder
                        // throws ClassCastException, which is caught and logged.
                        NotificationService service = ((NotificationService.LocalBinder) arg1)
                                .service;
                        Intent intent = new Intent(BaseActivity.this,
                                NotificationService.class);
                        service.startService(intent);

                        Logger.debug(logTag, "onServiceConnected is called; "
                                + arg0.getClassName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Intent serviceIntent = new Intent(BaseActivity.this,
                    NotificationService.class);
            bindService(serviceIntent, musicServiceConnection,
                    Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the shared notification by notificationId. Failures are only logged.
     */
    public void removeNotification() {

        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.cancel(notificationId);

            Logger.debug(logTag, "removeNotification " + notificationId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Links the visualizer to the shared player, then refreshes the silent tunnel player. If that
     * throws, it retries once with the visualizer turned off. Bar renderers are added after either
     * outcome.
     */
    private void linkVisualizer() {
        try {

            if (mediaPlayer != null) {
                mediaPlayer.isPlaying();

                visualizerView.link(mediaPlayer);
                reloadMediaPlayer();
                Logger.debug(logTag, "Visualizer linking SUCCESS");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(logTag, "Visualizer linking FAILURE");
            try {
                // Second try with the visualizer turned off. If this also fails, it is logged and
                // setup goes on.
                visualizerView.setVisualizerEnabled(false);
                visualizerView.link(mediaPlayer);
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.debug(logTag, "Visualizer linking FAILURE AGAIN ");
            }
        }
        setupVisualizerBars();
    }

    /**
     * Brings this screen's bar in line with the shared player when it resumes, then starts the
     * seek loop.
     */
    private void refreshPlayerState() {
        int count = 0;

        if (playlist != null) {
            count = playlist.size();
        }

        if (mediaPlayer != null) {

            Logger.debug(logTag,
                    "onResume: mediaPlayer.isPlaying() = "
                            + mediaPlayer.isPlaying());
            Logger.debug(logTag, " onResume: bSongPlaying = " + songPlaying);
            Logger.debug(logTag, " onResume: bSongPaused = " + songPaused);
            // The player's own isPlaying decides the state. A playing player marks playing and not
            // paused. Otherwise songPaused is set and the bar is zeroed, while songPlaying keeps
            // its value.
            if (mediaPlayer.isPlaying()) {
                if (btnPlayPause != null)
                    btnPlayPause.setImageResource(layoutConfig.pauseIcon);
                if (seekBar != null)
                    seekBar.setVisibility(View.VISIBLE);
                Logger.debug(logTag, "SONG DURATION in seconds = "
                        + mediaPlayer.getDuration() / 1000);
                Logger.debug(logTag, "===== song is paused by user");
                songPaused = false;
                songPlaying = true;

            } else {
                if (btnPlayPause != null)
                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                seekBar.setMax(1000);
                seekBar.setProgress(0);
                songPaused = true;
            }
            updateSeekBar();

            // Paused mid-song restores the saved position. At 90000 ms into a 200000 ms song, the
            // labels read 01:30 of 03:20, because songPlaying is true here.
            if (songPlaying && songPaused == true) {
                if (seekBar != null) {
                    seekBar.setMax(mediaPlayer.getDuration());
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                if (txtDuration != null)
                    txtDuration.setText(formatTime(mediaPlayer.getDuration()));
                if (txtElapsed != null)
                    txtElapsed.setText(formatTime(mediaPlayer
                            .getCurrentPosition()));
            }
            if (songPaused == true) {
                Logger.debug(logTag, "Song is paused " + songPaused);
            } else {
                Logger.debug(logTag, "Song is not paused " + songPaused);
            }
        }

        // The title is refreshed even with no player, and shows empty for a null title.
        if (txtTitle != null)
            txtTitle.setText(currentSongTitle);

    }

    @Override
    protected void onDestroy() {
        // Stops this screen's seek loop and releases its silent player. The shared player is not
        // touched here.
        super.onDestroy();

        if (adView != null)
            adView.destroy();
        messageHandler.removeCallbacks(seekBarRunnable);
        if (silentPlayer != null)
            silentPlayer.release();

        // Marks BASE_OPENED as false when the screen is destroyed.
        clearPrefs();
    }

    /**
     * Writes BASE_OPENED as false with commit, which saves synchronously. Failures are only
     * logged.
     */
    protected void clearPrefs() {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("BASE_OPENED", false);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns milliseconds into mm:ss. 125000 becomes 125 s, which is 02:05, and 5000 becomes 00:05.
     * Minutes above 60 print as 00.
     */
    protected String formatTime(int totalTime) {
        int elapsedSeconds = totalTime / 1000;
        int minute = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        String strMinute = Integer.toString(minute);
        String strSeconds = Integer.toString(seconds);

        if (minute < 10)
            strMinute = "0" + Integer.toString(minute);
        if (minute > 60)
            strMinute = "00";
        if (seconds < 10)
            strSeconds = "0" + Integer.toString(seconds);
        if (seconds > 60)
            strSeconds = "00";

        String strTime = strMinute + ":" + strSeconds;
        // Any text longer than five characters becomes 00:00. For -5000 ms, seconds are -5, giving
        // "00:0-5", which is replaced.
        if (strTime.length() > 5) {
            strTime = "00:00";
        }

        // When nothing plays and the state is paused, the result is 00:00 whatever the input.
        if (songPlaying == false && songPaused == true) {
            strTime = "00:00";
        }

        return strTime;
    }

    /**
     * Sends plain text with the skin's share fields in the standard subject, text and title
     * extras, and again under name, description, caption and link. The chooser title also comes
     * from the skin.
     */
    public void shareSong() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, layoutConfig.shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, layoutConfig.shareMessage);
        shareIntent.putExtra(Intent.EXTRA_TITLE,
                layoutConfig.shareTitle);
        shareIntent.putExtra("name",
                layoutConfig.shareSubject);
        shareIntent.putExtra("description",
                layoutConfig.shareMessage);
        shareIntent.putExtra("caption",
                layoutConfig.shareTitle);
        shareIntent.putExtra("link",
                layoutConfig.shareLink);

        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent,
                layoutConfig.chooserTitle));

    }

    /**
     * Refreshes the bar and time labels, then runs again a second later through messageHandler.
     * The loop ends only through removeCallbacks(seekBarRunnable). Each call first removes the
     * runnable posted before, so one loop runs at a time.
     */
    public void updateSeekBar() {

        // Logs the favourites mode and title on every tick.
        Logger.info(logTag,
                "seekbarPlayingTimeUpdater is called; fav_id=" +
                        FavouriteListActivity.favouritesMode + "; strTitle="
                        + currentSongTitle);
        try {
            messageHandler.removeCallbacks(seekBarRunnable);
            seekBarRunnable = new Runnable() {

                @Override
                public void run() {
                    // The posted runnable calls back into this method, which posts a new one, so
                    // one tick leads to the next.
                    if (seekBarRunnable != null)
                        updateSeekBar();
                }
            };
            // The next tick is posted before any player calls, so an exception below does not
            // break the loop.
            messageHandler.postDelayed(seekBarRunnable, 1000);

            // While playing, progress and max come from the player, in milliseconds.
            if (seekBar.getProgress() <= seekBar.getMax()) {
                if (songPlaying) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    seekBar.setMax(mediaPlayer.getDuration());
                }
                // Labels update only while the position is before the end. At or past the end they
                // drop to 00:00.
                if (mediaPlayer.getCurrentPosition() < mediaPlayer
                        .getDuration()) {
                    txtElapsed.setText(formatTime(mediaPlayer
                            .getCurrentPosition()));
                    txtDuration.setText(formatTime(mediaPlayer.getDuration()));
                    txtTitle.setText(currentSongTitle);

                } else {
                    txtElapsed.setText(formatTime(0));
                    txtDuration.setText(formatTime(0));
                }
            } else {
                seekBar.setMax(1000);
                seekBar.setProgress(0);
            }
            if (mediaPlayer != null) {
                // Once the player reports playing, any loading or seeking spinner closes and the
                // pause icon shows.
                if (mediaPlayer.isPlaying()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    btnPlayPause.setImageResource(layoutConfig.pauseIcon);
                } else {

                    // Not playing and not paused, as while the next song loads, zeroes the bar.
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
        } catch (Exception ex) {
            // A failure such as reading a player in the wrong state still zeroes the bar unless
            // the state is paused.
            ex.printStackTrace();
            if (!songPaused) {

                seekBar.setMax(1000);
                seekBar.setProgress(0);
            }
        }
    }

    /**
     * Picks between the downloaded file and the stream. Only a COMPLETE download whose file exists
     * sets playingLocalFile and returns true. Any other case returns false, may show the download
     * icon, and sends message 9 so the handler can alert if offline. downloadManager must be
     * non-null.
     */
    protected boolean checkLocalFile() {
        if (downloadManager.getStatus(currentSongUrl) == DownloadManager.Status.COMPLETE) {
            currentStreamUrl = downloadManager.getFilePath(currentSongUrl);
        } else {
            currentStreamUrl = null;
        }
        if (currentStreamUrl != null) {
            // A COMPLETE status whose file no longer exists counts as not downloaded, though
            // currentStreamUrl keeps that path.
            if (new File(currentStreamUrl).exists()) {
                imgDownloadIcon.setVisibility(View.INVISIBLE);
                Logger.debug(logTag, "playing local file = " + currentStreamUrl);
                playingLocalFile = true;
                return true;
            } else {

                // The download icon is shown only on these four list screens.
                if (activityClass == SongListAct.class
                        || activityClass == FavouriteListActivity.class
                        || activityClass == SongExpListAct.class
                        || activityClass == SongListPagerAct.class) {
                    imgDownloadIcon.setVisibility(View.VISIBLE);
                }
                Logger.debug(logTag, "no local file = " + currentStreamUrl);
            }
        } else {
            // A download still in progress hides the icon, so the song cannot be queued twice from
            // it.
            if (downloadManager.getStatus(currentSongUrl) == DownloadManager.Status.IN_PROGRESS) {
                imgDownloadIcon.setVisibility(View.INVISIBLE);
            } else if (activityClass == SongListAct.class
                    || activityClass == FavouriteListActivity.class
                    || activityClass == SongExpListAct.class
                    || activityClass == SongListPagerAct.class) {
                imgDownloadIcon.setVisibility(View.VISIBLE);
            }
            Logger.debug(logTag, "no download file = " + currentSongUrl);
        }
        // ask the handler to check the network
        messageHandler
                .sendEmptyMessage(9);
        // Cleared on every false return, so a stream never counts as a local file.
        playingLocalFile = false;
        return false;
    }

    /**
     * Must be called before a screen's setContentView. The value is static and shared by every
     * later screen.
     */
    public static void setLayoutConfig(SkinConfig skinConfig) {
        BaseActivity.skinConfig = skinConfig;
    }

    /**
     * Starts the prepared player and switches the UI to playing: spinner closed, notification
     * posted, flags set, bar scaled to the duration in milliseconds, and the seek loop started.
     * The title is then read again from the playlist at currentSongIndex, and the list or
     * favourites highlight gets that index. Any exception skips the remaining steps and is only
     * logged.
     */
    protected void startPlayback() {
        try {
            mediaPlayer.start();
            dismissProgress();
            showNotification();
            songPlaying = true;
            songPaused = false;
            btnPlayPause.setImageResource(layoutConfig.pauseIcon);

            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(0);
            txtDuration.setText(formatTime(mediaPlayer.getDuration()));
            txtElapsed.setText(formatTime(0));
            updateSeekBar();

            Logger.debug(logTag,
                    "SONG DURATION in seconds = "
                            + mediaPlayer.getDuration() / 1000);
            currentSongTitle = playlist.get(currentSongIndex).getStrTitle();

            txtTitle.setText(currentSongTitle);

            // favouritesMode 1 routes the highlight to the favourites list. Any other value routes
            // it to the song list.
            if (FavouriteListActivity.favouritesMode != 1) {
                if (highlightListener != null) {
                    highlightListener.onSongChanged(currentSongIndex);
                } else {
                    Log.d("Base Activity", "highlightListener is null");
                }

            } else {
                if (favHighlightListener != null) {
                    favHighlightListener.onSongChanged(currentSongIndex);
                } else {
                    Log.d("Base Activity", "FavHighlightListener is null");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts progress callbacks per URL: the first stores 1, and each later one adds 1.
     */
    @Override
    public void onProgress(String songUrl, int totalPercentage) {
        Integer progressCount = downloadProgressCounts.get(songUrl);
        Integer newCount = progressCount == null ? Integer.valueOf(1)
                : Integer.valueOf(progressCount.intValue() + 1);
        downloadProgressCounts.put(songUrl, newCount);

        Logger.debug(logTag,
                "onItemDownloadProgressChanged ui count="
                        + String.valueOf(downloadProgressCounts.get(songUrl)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks before quitting. Yes resets the shared player and sets it to null, cancels every
     * download, removes the notification, finishes, and kills the process. If any step throws, the
     * dialog still closes and the screen finishes, but the process is not killed.
     */
    @SuppressLint("InlinedApi")
    void showExitDialog() {

        // Builds the dialog with the Holo light dialog theme whatever the app's own theme is.
        ContextThemeWrapper mContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog);

        exitDialogBuilder = new AlertDialog.Builder(mContext);

        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        exitDialogBuilder.setTitle("" + layoutConfig.exitDialogTitle);
        exitDialogBuilder.setMessage("Are you sure you want to exit?");
        exitDialogBuilder.setPositiveButton("Yes. Exit",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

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

                            // Cancel download manager
                            cancelDownloads();

                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            mNotificationManager.cancel(notificationId);
                            Logger.debug("BaseActivity", "removeNotification");

                            dialog.dismiss();
                            finish();
                            // Killing the process discards every static field, so the next launch
                            // starts with fresh playback state.
                            android.os.Process.killProcess(android.os.Process.myPid());

                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            finish();
                        }

                    }
                });
        // No leaves playback and downloads as they were.
        exitDialogBuilder.setNegativeButton("No. Continue",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Canceled.
                        dialog.dismiss();
                    }
                });
        exitDialogBuilder.show();
    }

    /**
     * Cancels every downloader the shared manager lists. downloadManager must be non-null.
     */
    protected void cancelDownloads() {
        for (Downloader downloader : downloadManager.getDownloaders()) {
            downloader.cancel();
        }
    }

    /**
     * Replaces any shared spinner with a new one owned by this screen. It also closes an open
     * dropdown and the current alert. The spinner can be cancelled with back but not by touches
     * outside, and cancelling does nothing more, so loading goes on.
     */
    void showProgressDialog() {
        try {
            Logger.debug(logTag, "showPercentDialog from base activity");
            if (popupMenu != null)
                if (popupMenu.isShowing())
                    popupMenu.dismiss();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
            progressDialog = new ProgressDialog(BaseActivity.this);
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

    /**
     * Closes the progress dialog and any earlier alert, and shows the message in a new alert
     * dialog with a neutral OK button. The instance is returned even if showing
     * failed.
     */
    protected Dialog showAlertDialog(String errorMessage) {
        // Always creates a new dialog, so the alert belongs to the screen that shows the message.
        try {

            // Disable progress dialog
            dismissProgress();

            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            // A dialog left by another screen may belong to one already destroyed.
            alertDialog = new AlertDialog.Builder(BaseActivity.this)
                    .create();
            alertDialog.setMessage(errorMessage);
            alertDialog.setTitle(AppConstants.infoTitle);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);
            // The single neutral OK button only closes the alert.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the static field, which may already hold a dialog created and shown by a later
        // call.
        return alertDialog;
    }

    /**
     * Stores Play_First_Song as true with commit. isPlayFirstSong reads it back with false as the
     * default.
     */
    public void setPlayFirstSong() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Play_First_Song", true);
        editor.commit();
    }

    /**
     * Returns false until setPlayFirstSong has run on this device's default preferences.
     */
    public boolean isPlayFirstSong() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        return prefs.getBoolean("Play_First_Song", false);
    }

    /**
     * Closes the shared spinner but keeps the reference, so later null checks still find it.
     * Failures are only logged.
     */
    void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setPlayIcon() {
        btnPlayPause.setImageResource(layoutConfig.playIcon);
    }

    protected void setPauseIcon() {
        btnPlayPause.setImageResource(layoutConfig.pauseIcon);
    }

    /**
     * A null listener is ignored, so the last non-null one stays registered.
     */
    public void setHighlightListener(SongHighlightListener listener) {
        if (listener != null) {
            highlightListener = listener;
        }
    }

    /**
     * Same as setHighlightListener, for the favourites list.
     */
    public void setFavHighlightListener(FavouriteHighlightListener listener) {
        if (listener != null) {
            favHighlightListener = listener;
        }
    }

    /**
     * Registers the file in MediaStore and makes it the default ringtone. The first insert is
     * followed by deleting every row of the same file under that content URI, then a fresh
     * insert. So one row for this file remains, and its URI is the one set. The MIME type is
     * always recorded as audio/mp3.
     */
    public void setAsRingtone(String filePath, String title,
                              String contentInfo) {
        // Any exception, including a refused insert or settings write, ends in the not-set toast.
        try {
            File file = new File(filePath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, contentInfo);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            // getContentUriForPath picks the internal or external audio table from the file's
            // path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
                    .getAbsolutePath());
            getContentResolver().insert(uri, values);
            getContentResolver().delete(uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[] { file.getAbsolutePath() });

            Uri set = getContentResolver().insert(uri, values);

            // The URI from the second insert becomes the default ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_RINGTONE, set);

            Toast toast = Toast.makeText(BaseActivity.this, "'" + title
                            + "' Ringtone set successfully", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(BaseActivity.this, "'" + title
                            + "' Ringtone was not set successfully",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Loads an interstitial on the UI thread and shows it as soon as it loads. adShowing is set
     * only when the ad opens, so a call made while a load is still pending is not blocked and
     * builds another ad.
     */
    public void showFullScreenAd() {
        try {
            if (adShowing)
                return;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Logger.info("SplashAct", "started showFullScreenAd");
                    interstitialAd = new InterstitialAd(BaseActivity.this);
                    interstitialAd.setAdUnitId(AppConstants.admobInterstitialUnitId);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    interstitialAd.loadAd(adRequest);
                    // The listener is attached right after loadAd. It receives the loaded, opened,
                    // closed and failed callbacks that end the ad cycle.
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            interstitialAd.show();
                            adShownCount++;
                            Logger.info("SplashAct", "started onAdLoaded "
                                    + adShownCount);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Logger.info("SplashAct", "started onAdClosed ");
                            // Closing the ad clears the flag so the next showFullScreenAd call can
                            // run.
                            adShowing = false;
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Logger.debug("SplashAct", "InterstitialAd onAdOpened");
                            adShowing = true;
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Logger.info("SplashAct",
                                    "started onAdFailedToLoad errorCode="
                                            + errorCode);
                            adShowing = false;
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Player Cases
    public void onPlaybackStart() {
    }

    /**
     * Empty hook for subclasses that react to favourites changes.
     */
    public void onFavouritesChanged() {

    }

    /**
     * Empty here. Subclasses override it to react to download manager status changes.
     */
    @Override
    public void onDownloadStatusUpdate(DownloadManager.Status status, String key, String url) {

    }

    /**
     * Empty here. Subclasses override it to react to a single downloader's status.
     */
    @Override
    public void onDownloadStatus(Downloader.DownloadStatus status, String key, String url) {

    }

    /**
     * Pauses the shared player when a call rings with a non-null number or goes off hook. On idle
     * it resumes only if a call set pausedByCall and songPaused is false. All three ringer modes
     * do the same pause.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String strPhoneNumber) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall && mediaPlayer != null) {
                        // Ringing sets songPaused when it pauses, so a call that only rang leaves
                        // the song paused at idle. Off hook leaves songPaused as it was, so that
                        // song resumes.
                        if (songPaused == true) {

                            btnPlayPause.setImageResource(layoutConfig.playIcon);
                            songPaused = true;
                        } else if (songPlaying && !songPaused) {
                            mediaPlayer.start();
                            btnPlayPause.setImageResource(layoutConfig.pauseIcon);
                            songPaused = false;
                        }
                        pausedByCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    pausedByCall = true;
                    // A null number skips the pause on ringing, though pausedByCall is still set.
                    if (strPhoneNumber != null && mediaPlayer != null) {
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                if (mediaPlayer.isPlaying() == true) {
                                    mediaPlayer.pause();
                                    songPaused = true;
                                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                                } else {
                                    if (mediaPlayer.isPlaying() == false) {
                                        mediaPlayer.pause();
                                        btnPlayPause
                                                .setImageResource(layoutConfig.playIcon);
                                    }
                                }
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                if (mediaPlayer.isPlaying() == true) {
                                    mediaPlayer.pause();
                                    songPaused = true;
                                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                                } else {
                                    if (mediaPlayer.isPlaying() == false) {
                                        mediaPlayer.pause();
                                        btnPlayPause
                                                .setImageResource(layoutConfig.playIcon);
                                    }
                                }
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                if (mediaPlayer.isPlaying() == true) {
                                    mediaPlayer.pause();
                                    songPaused = true;
                                    btnPlayPause.setImageResource(layoutConfig.playIcon);
                                } else {
                                    if (mediaPlayer.isPlaying() == false) {
                                        mediaPlayer.pause();
                                        btnPlayPause
                                                .setImageResource(layoutConfig.playIcon);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pausedByCall = true;
                    // Off hook pauses only a player that is actually playing, and keeps
                    // songPlaying true so idle can resume it.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnPlayPause.setImageResource(layoutConfig.playIcon);
                        songPlaying = true;
                    }
                    break;
                default:
                    break;
            }

            super.onCallStateChanged(state, strPhoneNumber);
        }
    }
}
