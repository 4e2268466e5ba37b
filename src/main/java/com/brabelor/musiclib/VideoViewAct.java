/*
 * Plays one video in a VideoView from a local path or a stream URL, and can step through the list
 * handed over by VideoListAct to later items that have a completed download on disk. Layout ids
 * come from the static pendingData, and the intent extras give the URL, the isLocal flag, the
 * position and the list. onCreate shows a progress dialog and calls setupVideo, which registers
 * the player listeners before startPlayback sets the path; onPrepared then starts or pauses
 * according to the static shouldPlay. onPause and onResume save and restore shouldPlay and
 * stopPosition. Interstitial ads from AdMob or Facebook fall back to each other and then to
 * playNext, and BaseAct.isActive decides whether a loaded ad is shown.
 */
package com.brabelor.musiclib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brabelor.dm.DownloadActivity;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.v2.BaseAct;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.VideoViewConfig;
import unnamed.Logger;
import unnamed.Video;

public class VideoViewAct extends DownloadActivity  {
    private String videoUrl;
    private String localPath;
    ArrayList<Video> videoList;
    int currentIndex;
    private VideoView videoView;
    VideoViewConfig data;
    Context context;
    MediaController mediaController;
    DownloadManager downloadManager;
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume; being static,
     * it is shared by every instance.
     */
    private static int stopPosition = 0;
    private ProgressDialog progressDialog;
    public static VideoViewConfig pendingData;

    public static void setPendingData(VideoViewConfig viewData) {
        pendingData = viewData;
    }

    boolean stoppedByUser = false;
    /**
     * Static and public; startPlayback, onPause and the error and back handlers set it, and
     * onPrepared and onResume read it to choose between start and pause.
     */
    public static boolean shouldPlay = false;
    /**
     * Set by onConfigurationChanged; when true, startPlayback leaves shouldPlay false, so the next
     * prepared video stays paused.
     */
    public boolean configChanged = false;
    private String logTag = "VideoViewAct";
    private AppHelper connectionHelper;
    /**
     * Message 1, sent from onPrepared after playback starts, shows the current list item's title
     * in a centred toast.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast toast=Toast.makeText(VideoViewAct.this, videoList.get(currentIndex)
                        .getTitle(),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    };

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionHelper = new AppHelper(this);
        downloadManager = getDownloadManager();
        if (pendingData != null) {
            data = pendingData;
        }
        if (data == null && pendingData != null)
            data = pendingData;

        if (data != null) {
            setContentView(data.layoutResId);
            context = this;
            Bundle bundle;
            // The progress dialog is dismissed when the video is prepared or fails, or at once when
            // a stream has no network.
            showProgress(context);
            // Reads the extras VideoListAct puts on its intent: videoUrl, isLocal, position and
            // the video list.
            bundle = getIntent().getExtras();
            videoUrl = bundle.getString("videoUrl");
            boolean isLocal = bundle.getBoolean("isLocal");
            currentIndex = bundle.getInt("position");
            Logger.debug("VideoViewActivity", "video file url == " + videoUrl);
            // The list may be null when the extra is absent; playNext then finishes the activity.
            videoList = bundle.getParcelableArrayList(VideoListAct.VIDEO_LIST_EXTRA);

            // Local files play without a network check; streams need a connection or only the
            // dialog is shown.
            if (isLocal) {
                setupVideo();
            } else {
                if (connectionHelper.isNetworkAvailable(context)) {
                    setupVideo();
                } else {
                    //show network connection message here
                    dismissProgress();
                    connectionHelper.showMessageDialog(AppConstants.noInternetMessage, VideoViewAct.this);
                }
            }
        } else {
            // Without a config there is no layout to show, so the screen closes at once.
            finish();
        }
    }

    public void setupVideo() {

        // The listeners are registered before startPlayback sets the path, so preparation,
        // completion and errors all reach them.
        videoView = (VideoView) findViewById(data.videoViewId);
        mediaController = new MediaController(context);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissProgress();
                // shouldPlay comes from startPlayback just before preparation, so a video prepared
                // after a configuration change is paused on arrival instead of started.
                if (shouldPlay) {
                    videoView.start();
                    videoView.requestFocus();
                    shouldPlay = true;
                    messageHandler.sendEmptyMessage(1);

                } else {
                    videoView.pause();
                    shouldPlay = false;
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a video ends, the activity closes.
                finish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismissProgress();
                Logger.debug(logTag, "what= " + what + "; extra=" + extra);
                shouldPlay = false;

                // The switch is on the extra code. MEDIA_ERROR_IO alone returns true after showing
                // the no-internet dialog; every other case returns false and leaves the error to
                // VideoView's default handling.
                switch (extra) {

                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:

                        return false;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        connectionHelper.showMessageDialog(AppConstants.noInternetMessage, VideoViewAct.this);
                        return true;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        return false;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        return false;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        return false;

                }

                return false;
            }
        });
        startPlayback();

    }

    /**
     * Moves to the next index, wrapping to 0 past the end, then plays the first item from there on
     * whose download is complete and on disk. With 3 items and currentIndex 2, the index wraps to
     * 0 and items 0, 1 and 2 are checked; from 0 it becomes 1 and only 1 and 2 are checked. If
     * none qualifies, the activity finishes.
     */
    public void playNext() {
        shouldPlay = false;
        stopPosition = 0;
        if (videoList != null) {
            currentIndex++;
            if (currentIndex >= videoList.size()) {
                currentIndex = 0;
            }
            for (int index = 0; index < videoList.size(); index++) {
                if (index >= currentIndex) {
                    currentIndex = index;
                    videoUrl = videoList.get(currentIndex).getUrl();
                    if (checkLocalFile(videoUrl)) {
                        // Setting the path prepares the new video, and because shouldPlay is true,
                        // onPrepared starts it.
                        videoView.setVideoPath(localPath);
                        shouldPlay = true;
                        break;
                    }

                }
            }
            if (!shouldPlay) {
                Logger.debug(logTag, "alVideo is null");
                finish();
            }
        } else {
            shouldPlay = false;
            stopPosition = 0;
            Logger.debug(logTag, "alVideo is null");
            finish();
        }
    }

    private void startPlayback() {
        try {
            // Any exception from setting the path dismisses the dialog and stops the view instead
            // of leaving the spinner up.
            videoView.setVideoPath(videoUrl);
            if (!configChanged) {
                shouldPlay = true;

            } else {
                shouldPlay = false;
            }
        } catch (Exception e) {
            dismissProgress();
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;

    }

    @Override
    protected void onResume() {
        // isActive stays true only while this screen is in the foreground; the delayed ad show
        // checks it.
        BaseAct.isActive = true;
        super.onResume();
        Logger.debug(logTag, "onResume called " + shouldPlay);
        // Both base classes keep a static audio player; each one that is playing is paused so it
        // does not play over the video.
        if (BaseActivity.mediaPlayer != null) {
            if (BaseActivity.mediaPlayer.isPlaying()) {
                BaseActivity.mediaPlayer.pause();
            }
        }
        if (BaseAct.mediaPlayer != null) {
            if (BaseAct.mediaPlayer.isPlaying()) {
                BaseAct.mediaPlayer.pause();
            }
        }
        // The view is null when the stream was never set up for lack of network, so there is
        // nothing to resume.
        if (videoView != null) {
            if (shouldPlay) {
                videoView.seekTo(stopPosition);
                videoView.start();
                shouldPlay = true;
                Logger.debug(logTag, "onResume isPlaying true called");
            } else {
                videoView.seekTo(stopPosition);
                videoView.pause();
                shouldPlay = false;
                Logger.debug(logTag, "onResume isPlaying false called");
            }
        }
        Logger.debug(logTag, "stopPosition = " + stopPosition);
    }

    @Override
    protected void onPause() {
        BaseAct.isActive = false;
        Logger.debug(logTag, "onPause called " + shouldPlay);
        super.onPause();
        if (videoView != null) {
            // The position is kept only when the video was playing and the user did not leave with
            // back; otherwise it resets to 0 and resume stays paused.
            if (videoView.isPlaying()) {
                if (!stoppedByUser) {
                    shouldPlay = true;
                    stopPosition = videoView.getCurrentPosition();
                } else {
                    stopPosition = 0;
                    shouldPlay = false;
                }

                Logger.debug(logTag, "isPlaying() true called");
            } else {
                shouldPlay = false;
                stopPosition = 0;

                Logger.debug(logTag, "isPlaying() false called");
            }
            videoView.pause();
        }
        Logger.debug(logTag, "stopPosition = " + stopPosition);

    }

    /**
     * Same rule as hasLocalVideo in VideoListAct: true only for a COMPLETE download whose file
     * exists, and localPath, which playNext plays, is set to the manager's path either way.
     */
    private boolean checkLocalFile(String videoUrl) {
        boolean showLocal = false;
        localPath = getDownloadManager().getFilePath(videoUrl);
        if (getDownloadManager().getStatus(videoUrl) == DownloadManager.Status.COMPLETE) {
            localPath = getDownloadManager().getFilePath(videoUrl);
            File file = new File(localPath);

            if (file.exists()) {
                showLocal = true;

                Logger.debug("VideoViewActivity", "playing local video file = " + localPath);
            }
        } else if (localPath != null) {
            Logger.debug("VideoViewActivity", "no local video file = " + localPath);
        } else {

            Logger.debug("VideoViewActivity", "no download file = " + videoUrl);
        }
        return showLocal;
    }

    public void trackEvent(String category, String action, String label, Long value) {
        EasyTracker tracker = EasyTracker.getInstance(this);
        // Sends one Google Analytics event through EasyTracker with the given category, action,
        // label and value.
        tracker.send(MapBuilder.createEvent(category, action, label, value).build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            trackScreen("Video Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackScreen(String screenName) {
        EasyTracker tracker = EasyTracker.getInstance(this);
        // "&cd" is the screen-name field, so the app view is recorded as "Screen_" plus the given
        // name.
        tracker.set("&cd", "Screen_" + screenName);
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.getInstance(this).stopTracking("Video Player Screen");
        super.onStop();
    }

    @Override
    public void onProgress(String vUrl, int percent) {

    }

    @Override
    public void onDownloadStatus(Downloader.DownloadStatus status, String vUrl, String localPath) {
    }

    @Override
    public void onBackPressed() {
        // Clears the shared play state, so the next open starts from 0, and marks the exit as
        // user-driven so onPause keeps no position.
        stopPosition = 0;
        shouldPlay = false;
        stoppedByUser = true;
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDownloadStatusUpdate(DownloadManager.Status status, String url,
                                       String localPath) {

    }

    /**
     * Any dialog still showing is dismissed first, so only one is up at a time; it can be
     * cancelled with back but not by touching outside.
     */
    public void showProgress(Context context) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = ProgressDialog.show(context, "", "Please wait...", true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        try {
            // Also called before a dialog exists; the resulting exception is caught and printed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAd() {
 		if (connectionHelper.isNetworkAvailable()) {
 			// When both networks are preferred, the weight flag picks one; when only one is
 			// preferred it is used; when neither is preferred or there is no connection, the next
 			// video plays without an ad.
 			if (AppConstants.admobInterstitialPreferred && AppConstants.facebookInterstitialPreferred) {
 				if (AppConstants.admobInterstitialWeightGreater) {
 					showAdMob();
 				} else {
 					showFacebookAd();
 				}
 			} else if (AppConstants.admobInterstitialPreferred && !AppConstants.facebookInterstitialPreferred) {
 			    showAdMob();
 			} else if (!AppConstants.admobInterstitialPreferred && AppConstants.facebookInterstitialPreferred) {
 				showFacebookAd();
 			} else {
 				playNext();
 			}
 		} else {
 			playNext();
 		}
 	}
    private InterstitialAd adMobAd;
    
    public void showAdMob() {
        try {
            // The interstitial is built, loaded and given its listener inside runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.info("SplashAct", "started showFullScreenAd");
                    final InterstitialAd interstitial = new InterstitialAd(VideoViewAct.this);
                    interstitial.setAdUnitId(AppConstants.admobInterstitialUnitId);
                    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            Toast.makeText(VideoViewAct.this, "Loading ad..", Toast.LENGTH_SHORT).show();
                            // One second after loading, the ad is shown only if the screen is
                            // still active; clearing isActive afterwards stops another delayed
                            // show.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (BaseAct.isActive){
                                        interstitial.show();
                                        BaseAct.isActive = false;
                                    AnalyticsTracker.getInstance(VideoViewAct.this).sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdLoaded", "Admob Interstitial AdLoaded", null);
                                }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            AnalyticsTracker.getInstance(VideoViewAct.this).sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdOpened", "Admob Interstitial AdOpened", null);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Setting isActive again lets a fallback ad be shown. With
                            // facebookInterstitialPreferred and a connection the Facebook ad is tried;
                            // otherwise playback moves on.
                            BaseAct.isActive = true;
                            super.onAdFailedToLoad(errorCode);
                            AnalyticsTracker.getInstance(VideoViewAct.this).sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdFailedToLoad", "Admob Interstitial AdFailedToLoad", null);
                            if (connectionHelper.isNetworkAvailable()) {
                                if (AppConstants.facebookInterstitialPreferred) {
                                    showFacebookAd();
                                } else {
                                    playNext();
                                }
                            } else {
                                playNext();
                            }
                            Logger.info("SplashAct", "started onAdFailedToLoad errorCode=" + errorCode);
                        }

                        // Closing the ad restores isActive and moves on to the next downloaded
                        // video.
                        @Override
                        public void onAdClosed() {
                            BaseAct.isActive = true;
                            playNext();
                            AnalyticsTracker.getInstance(VideoViewAct.this).sendEvent("Home Screen Interstitial Ads", "Home Screen Interstitial AdClosed", "Admob Interstitial AdClosed", null);
                            super.onAdClosed();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private com.facebook.ads.InterstitialAd facebookAd;

    public void showFacebookAd() {
        try {
            facebookAd = new com.facebook.ads.InterstitialAd(VideoViewAct.this, AppConstants.facebookInterstitialUnitId);
            facebookAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal restores isActive and advances, as AdMob's onAdClosed does.
                    BaseAct.isActive = true;
                    playNext();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    BaseAct.isActive = true;
                    // A Facebook error falls back to AdMob when it is preferred and online,
                    // otherwise to the next video.
                    if (connectionHelper.isNetworkAvailable()) {
                        if (AppConstants.admobInterstitialPreferred) {
                            showAdMob();
                        } else {
                            playNext();
                        }
                    } else {
                        playNext();
                    }
                    Logger.info("SplashAct", "onError " + error);
                }

                @Override
                public void onInterstitialDisplayed(Ad arg0) {

                }

                @Override
                public void onAdLoaded(Ad arg0) {
                    Toast.makeText(VideoViewAct.this, "Loading ad", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Only the show call is guarded; isActive is cleared after every
                            // delayed run, whether or not the ad was shown.
                            if (BaseAct.isActive)
                                facebookAd.show();
                            BaseAct.isActive = false;
                        }
                    }, 1000);

                }

                @Override
                public void onAdClicked(Ad arg0) {

                }
            });
            facebookAd.loadAd();
        } catch (Exception e) {
            Log.e("on error" + e.getMessage(), "");
            e.printStackTrace();
        }
    }
}
