/*
 * Runs the launch screen. It fills static configuration that the shared music library screens read
 * later, fetches a version file in the background, applies the server's ad settings, loads the
 * rhyme list, offers to move files out of an old hidden folder, asks for privacy-policy consent,
 * and finally starts BaseAct with the built home items. Control passes in a fixed chain: onCreate,
 * then fetchConfig, VersionCheckTask, handleVersionCheck, then either the update dialog or
 * showNewSongsDialog. From there it goes to RhymeLoadTask, buildHomeItems, the optional
 * OldFilesCopyTask, proceedToNext, checkPrivacyAndProceed and startHomeActivity. The steps share
 * the activity fields configLoader, rhymeData, rhymeItems, homeItems and the one loadingDialog
 * reference, which each task overwrites. They also share many static AppConstants values that
 * later screens and the ad timer read.
 */
package com.brabelor.popular_collection_of_nurseryrhymes;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.AboutUsAct;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.VideoListAct;
import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.fragment.AboutUsFragment;
import com.brabelor.musiclib.v2.fragment.BrandAudioAdDialog;
import com.brabelor.musiclib.v2.fragment.BrandVideoAdDialog;
import com.brabelor.musiclib.v2.fragment.VideoGridFragment;
import com.brabelor.pushnotification.android.GCMIntentService;
import com.brabelor.pushnotification.android.GCMReceiver;
import com.brabelor.pushnotification.android.UserRegistration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import unnamed.DownloadsDb;
import unnamed.AboutUsScreen;
import unnamed.SkinConfig;
import unnamed.NotificationInfo;
import unnamed.LoginFormConfig;
import unnamed.VideoViewConfig;
import unnamed.AnalyticsTracker;
import unnamed.Video;
import unnamed.AppConstants;
import unnamed.BuildInfo;
import unnamed.Logger;
import unnamed.AppHelper;
import unnamed.BaseScreenConfig;
import unnamed.AudioAdConfig;
import unnamed.VideoAdConfig;
import unnamed.VideoListConfig;
import unnamed.AdUnit;
import unnamed.AdSettings;
import unnamed.AdEntry;
import unnamed.ExternalFilesHelper;
import unnamed.ArticleLoader;
import unnamed.ConfigResponse;
import unnamed.VideoItem;
import unnamed.DialogCallback;
import unnamed.PrivacyPolicyDialog;
import unnamed.TokenServerClient;

public class SplashAct extends AppCompatActivity implements DialogCallback {

    private static final String LOG_TAG = "SplashAct";

    public static int launchCount = 0;
    /**
     * Passed as the flags argument of queryIntentActivities in openPlayStore, so the query applies
     * no extra match filtering.
     */
    private static final int DEFAULT_FLAG = 0;
    /**
     * Set in onCreate once the task-root check has passed. computeKeyHash, saveGcmSettings and
     * configureBaseActivity read it, so none of them may run before that assignment.
     */
    public static String packageName;
    /**
     * Holds the Base64 digest of the last signing certificate that computeKeyHash processed. If
     * the package has several signatures, only the final one survives here.
     */
    public static String keyHash;
    public static final String brandAudioAdTag = "BrandAudioAdDialog";
    boolean initialized = true;
    /**
     * Points at this activity. It is used as the Context for helpers, loaders and static
     * configuration calls throughout the class.
     */
    Context context;
    UserRegistration userRegistration;
    TokenServerClient tokenServerClient;
    GCMReceiver gcmReceiver;
    /**
     * Replaced twice in a launch: fetchConfig creates it with the jsonName tag, then
     * VersionCheckTask.onPreExecute replaces it with a "Version" loader. RhymeLoadTask and
     * loadRhymeData therefore work with the second instance.
     */
    ArticleLoader configLoader;
    AppHelper appHelper;
    /**
     * Both this field and oldFiles are filled by checkOldRhymesFolder and read by the copy dialog
     * and OldFilesCopyTask. The copy task re-lists the folder before deleting files.
     */
    File rhymesFolder;
    File[] oldFiles;
    PrivacyPolicyDialog privacyPolicyDialog;
    /**
     * Mirrors the "UserRegistration" preference. It is true only after a server call in
     * registerUser has succeeded on some earlier run.
     */
    boolean userRegistered;
    /**
     * Milliseconds startHomeActivity waits before launching BaseAct. On the no-migration path this
     * adds to the 2000 ms delay in RhymeLoadTask, giving about 3000 ms in total.
     */
    int splashDelay = 1000;
    int startCount = 1;
    String configUrl = "";
    String versionUrl = "";
    String jsonName = "";
    /**
     * Starts as a non-null object so that RhymeLoadTask.onPostExecute can call getVideos even when
     * every load attempt failed. A null list then leads to the "Unable to load data" branch.
     */
    ConfigResponse rhymeData = new ConfigResponse();
    ConfigResponse loadedConfig;
    /**
     * Eighteen drawable ids, handed to BaseAct.rhymeIconIds in onCreate. The library receives them
     * in this array order.
     */
    int[] rhymeIcons = {R.drawable.ten_little_numbers, R.drawable.dingdong, R.drawable.hickory_dickory, R.drawable.i_am_a_little_teapot, R.drawable.jacknjill, R.drawable.johny_johny, R.drawable.three_blind_mice, R.drawable.twinkle_twinkle, R.drawable.abcd, R.drawable.baa_baa, R.drawable.are_u_sleeping, R.drawable.pop_goes_the_weasel, R.drawable.i_hear_thunder, R.drawable.itsy_bitsy_spider, R.drawable.ringa_ringa, R.drawable.the_wheels_of_the_bus, R.drawable.mary_had_a_little_lamb, R.drawable.yankee_doodle};
    /**
     * Filled from rhymeData.getVideos and shuffled in place by buildHomeItems. OldFilesCopyTask
     * scans this same list to match copied files to rhymes, so it must be non-null before a copy
     * starts.
     */
    ArrayList<VideoItem> rhymeItems = new ArrayList<>();
    /**
     * Built by buildHomeItems and passed to BaseAct as a parcelable list extra. Items are
     * appended, so each call to buildHomeItems adds three more entries.
     */
    ArrayList<HomeItemCls> homeItems = new ArrayList<>();
    /**
     * Read only by onBackPressed. It becomes true when the version check finds no network or the
     * rhyme list fails to load; otherwise the back key is ignored.
     */
    public boolean backAllowed = false;
    public DownloadManager downloadManager;
    /**
     * Shared by VersionCheckTask, RhymeLoadTask and OldFilesCopyTask. Each task's onPreExecute
     * assigns a new dialog here, so a later task's dismiss affects only its own dialog.
     */
    ProgressDialog loadingDialog;
    /**
     * Written on the copy task's worker thread and read in onProgressUpdate on the UI thread,
     * which follows each publishProgress call.
     */
    String progressMessage = "";
    String language = "";
    /**
     * Constructed with the activity, which the system creates on the main thread, so runnables
     * that scheduleAd posts run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Created by showCopyProgress in OldFilesCopyTask.onPreExecute. onProgressUpdate and
     * onPostExecute dereference it, so it must be set before the copy loop publishes progress.
     */
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    DownloadsDb downloadsDb;
    /**
     * Ten and twenty percent of the screen height, computed in computeMargins and used as minimum
     * heights in configureBaseActivity.
     */
    private int smallMargin, largeMargin;
    private InterstitialAd adInterstitialCache;
    /**
     * Supplies the directory part of the local config path that loadRhymeData checks before
     * falling back to the bundled asset.
     */
    private ExternalFilesHelper pathHelper;
    static Thread backgroundThread;
    InterstitialAd adInterstitial;

    /**
     * Sets up helpers and static library configuration, then starts the config flow. A second
     * instance that is not the task root finishes at once, so only one splash flow runs per task.
     * The order of the setup calls matters, as noted below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        // The helper, database and download manager are created before the task-root check, so
        // even an instance that finishes immediately constructs them.
        appHelper = new AppHelper(context);
        downloadsDb = new DownloadsDb(context);
        downloadManager = DownloadManager.getInstance(this);
        // getInstance may hand back null, so download options are applied only when an instance
        // exists.
        if (downloadManager != null) {
            downloadManager.setNotificationEnabled(true);
            downloadManager.setRetryEnabled(true);
            downloadManager.setResumeEnabled(true);
            downloadManager.setDownloadQuality(BaseAct.defaultQuality);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        // Published before the task-root check, so the icon ids reach BaseAct even when this
        // instance finishes right away.
        BaseAct.rhymeIconIds = rhymeIcons;

        pathHelper = new ExternalFilesHelper(context);

        // When another activity already sits below this one in its task, finishing here returns
        // the user to the running screens instead of restarting the load sequence.
        if (!isTaskRoot()) {
            this.finish();
            return;
        }

        // Must precede computeKeyHash and configureLoginForm, which both read packageName.
        packageName = getApplicationContext().getPackageName();

        context = this;

        computeKeyHash();
        computeMargins();

        // These calls store layout and resource ids in static holders of the library. They must
        // finish before BaseAct or its fragments are shown.
        configureBaseScreen(this);
        configureVideoScreens(this);
        configureAboutUs(this);
        setupAudioAdDialog();
        setupVideoAdDialog();

        // initConstants must run before setupRegistration, which reads AppConstants.productCode. It
        // must also run before scheduleAd, whose timer uses adCheckIntervalMillis and whose ad uses
        // admobInterstitialUnitId.
        initConstants(this);
        // configureLoginForm calls saveGcmSettings, which stores packageName plus ".SplashAct" as
        // the launch activity, so it depends on the assignment above.
        configureLoginForm(this);

        setupRegistration();
        scheduleAd();

        // From API 23 on, storage access needs a runtime grant. Request code 101 is matched in
        // onRequestPermissionsResult, which calls fetchConfig whatever the answer, so fetchConfig
        // runs exactly once on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                fetchConfig();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        } else {
            fetchConfig();
        }

        // Set after the flow has been started, telling the library's BaseActivity that a launch
        // screen has run.
        BaseActivity.hasStarted = true;

        // Sends hour, language and device details to analytics and keeps the labels in
        // AppConstants. It runs last because it does not affect loading.
        logHourAndLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Runs on every return to the foreground. It re-allows interstitials, so a pending timer tick
     * can show an ad after the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseAct.canShowAd = true;
    }

    // Re-arms itself until an interstitial may be shown.
    public void scheduleAd() {
        // The delay comes from AppConstants.adCheckIntervalMillis, which initConstants sets to 60000 ms,
        // so the check runs once a minute. The loop stops once showInterstitialAd is called and
        // restarts only from the ad listener's failed or closed callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("Ad Timer Running", "Ad Timer Running");
                // An ad already on screen, or a cleared canShowAd, only pushes the check one
                // interval later; the runnable reposts itself instead of stopping.
                if (!BaseAct.adShowing) {
                    if (BaseAct.canShowAd) {
                        showInterstitialAd();
                        Logger.debug("Ad Timer Running", "Ad AdMob Interstitials");
                    } else {
                        scheduleAd();
                    }
                } else {
                    scheduleAd();
                }
            }
        }, AppConstants.adCheckIntervalMillis);
    }


    /**
     * Creates a fresh InterstitialAd each time on the UI thread, as the ad SDK requires. An empty
     * or null unit id makes the call do nothing, and then nothing re-arms the timer.
     */
    protected void showInterstitialAd() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConstants.admobInterstitialUnitId != null && !AppConstants.admobInterstitialUnitId.equalsIgnoreCase("")) {

                    final InterstitialAd interstitial = new InterstitialAd(SplashAct.this);
                    interstitial.setAdUnitId(AppConstants.admobInterstitialUnitId);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // After loading, the ad waits 1000 ms and is shown only if this app's
                            // process is still in the foreground. If canShowAd is false, or the
                            // app is in the background, the loaded ad is dropped and this path
                            // does not call scheduleAd.
                            if (BaseAct.canShowAd) {
                                Toast.makeText(getApplicationContext(), "Loading Ad.", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAppInForeground()) {
                                            interstitial.show();
                                            // Blocks further ads until onAdClosed or onResume sets
                                            // the flag back to true.
                                            BaseAct.canShowAd = false;

                                            // Logs an "Interstitial_adloaded" event through the
                                            // helper's analytics object each time an ad is
                                            // actually shown.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("item_name", "Interstitial Ad Loaded");

                                            AppHelper appHelper = new AppHelper(context);
                                            appHelper.getAnalytics().logEvent("Interstitial_adloaded", bundle);
                                        }
                                    }
                                }, 1000);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // Re-enables showing and re-arms the timer, so the next attempt is one
                            // adCheckIntervalMillis later.
                            BaseAct.canShowAd = true;

                            super.onAdFailedToLoad(i);
                            scheduleAd();
                            Logger.debug(LOG_TAG, "started onAdFailedToLoad errorCode=" + i);
                        }

                        @Override
                        public void onAdClosed() {
                            BaseAct.canShowAd = true;
                            super.onAdClosed();
                            scheduleAd();
                        }
                    });
                }
            }

        });
    }


    /**
     * Builds an hour-window label from the current hour and sends it and the display language to
     * analytics, then chains to logDeviceDetails. The resulting labels are also kept in
     * AppConstants.
     */
    private void logHourAndLanguage() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The second hour is the next hour on a 24-hour clock. At 14 the label reads "14:00 &
        // 15:00". At 0 it reads "0:00 & 1:00". At 23 neither branch matches, so secondHour stays 0
        // and the label reads "23:00 & 0:00".
        int secondHour = 0;
        if (hour < 23 && hour > 0)
            secondHour = hour + 1;
        else if (hour == 0)
            secondHour = 1;


        // getDisplayLanguage names the default locale's language in that locale's own display
        // form, for example "English".
        language = Locale.getDefault().getDisplayLanguage();

        // Labels stored in AppConstants begin with a comma, while the label sent to analytics has
        // a different wording.
        AppConstants.hourOfDayLabel = ",Hours of the day - " + hour + ":00 & " + secondHour + ":00";
        AnalyticsTracker.getInstance(this).sendEvent("Hour of the Day", "Hour of the Day : " + hour + ":00 & " + secondHour + ":00",
                "Hour of the Day : " + hour + ":00 & " + secondHour + ":00", null);

        AppConstants.languageLabel = ",Language " + language;
        AnalyticsTracker.getInstance(this).sendEvent("User Language", "User Language :" + language,
                "User Language :" + language, null);

        logDeviceDetails();
    }

    /**
     * Reads the device model, manufacturer and OS release from Build, sends them as one analytics
     * event, and stores a differently formatted copy in AppConstants.deviceDetailsLabel.
     */
    private void logDeviceDetails() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String os = Build.VERSION.RELEASE;

        String label = "Device Details : Model - " + model + " Manufacturer - " + manufacturer + " OS " + os;
        AnalyticsTracker.getInstance(this).sendEvent("Device Details", label,
                label, null);

        AppConstants.deviceDetailsLabel = ",Device Details - Model " + model + " Manufacturer " + manufacturer + " OS" + os;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The config is loaded whether or not the permission was granted.
        if (requestCode == 101) {
            fetchConfig();
        }
    }

    /**
     * Builds a Google Analytics event map with MapBuilder.createEvent and sends it through the
     * EasyTracker singleton. Elsewhere this class sends events through AnalyticsTracker instead.
     */
    private void sendEvent(String category, String action, String label, Long value) {
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        MapBuilder builder = MapBuilder
                .createEvent(category,     // Event category (required)
                        action,  // Event action (required)
                        label,   // Event label
                        value);            // Event value
        easyTracker.send(builder.build());
    }

    /**
     * Registers the layout and view ids that BrandAudioAdDialog inflates and looks up. It is a
     * static setting, so it must be in place before that dialog is first created.
     */
    private void setupAudioAdDialog() {
        AudioAdConfig audioAdConfig = new AudioAdConfig();
        audioAdConfig.layoutResId = R.layout.dialog_audio_ad;
        audioAdConfig.playBtnId = R.id.iv_play;
        audioAdConfig.playIconRes = R.drawable.play_btn;
        audioAdConfig.pauseIconRes = R.drawable.pause_all;
        audioAdConfig.startTimeViewId = R.id.tv_start_time;
        audioAdConfig.endTimeViewId = R.id.tv_end_time;
        audioAdConfig.closeBtnId = R.id.iv_close;
        audioAdConfig.adContainerId = R.id.ll_ad_container;
        audioAdConfig.adImageViewId = R.id.iv_ad_view;
        BrandAudioAdDialog.setConfig(audioAdConfig);
    }

    /**
     * Does the same for BrandVideoAdDialog, supplying its layout, video view, close button and ad
     * container ids.
     */
    private void setupVideoAdDialog() {
        VideoAdConfig videoAdConfig = new VideoAdConfig();
        videoAdConfig.layoutResId = R.layout.dialog_video_ad;
        videoAdConfig.videoViewId = R.id.videoView;
        videoAdConfig.closeBtnId = R.id.iv_close;
        videoAdConfig.adContainerId = R.id.ll_ad_container;
        BrandVideoAdDialog.setConfig(videoAdConfig);
    }

    /**
     * Fetches the version file on the calling thread and reads the enabled flag of its first
     * version entry. If that flag is set, a dialog asks whether to view new rhymes. Without a
     * network it shows a toast and loads the local data. Any exception, including an empty
     * versions list, ends in the catch below with nothing loaded.
     */
    private void checkForNewRhymes() {
        try {
            configLoader = new ArticleLoader(context, "Version");

            if (appHelper.isNetworkAvailable(context)) {
                boolean hasNewRhymes = configLoader.fetchVersionInfo(versionUrl, "Version").versions.get(0).enabled;

                if (hasNewRhymes) {

                    ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ctw);
                    alertDialogBuilder.setTitle("New Rhymes");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("New Rhymes Available!! Would you like to view the New Rhymes?");
                    alertDialogBuilder.setPositiveButton("Yes. View", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            dialog.cancel();
                            try {
                                // "Yes. View" reads the stored config through loadArticlesOffline
                                // into rhymeData. "No. Continue" takes loadRhymeData, which can
                                // also copy the bundled asset first.
                                rhymeData = configLoader.loadArticlesOffline(configUrl, jsonName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No. Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            loadRhymeData();
                        }
                    });
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    loadRhymeData();
                }
            } else {
                appHelper.showCenteredToast(context);
                loadRhymeData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides between the forced update dialog and the new-songs step. A null versionInfo, which
     * happens when offline or when the version fetch threw, skips the threshold test. Example:
     * threshold 12 with versionCode 10 shows the update dialog; threshold 10 or 0 goes on to
     * showNewSongsDialog.
     */
    void handleVersionCheck(VersionCls versionInfo, boolean versionUpdated) {
        boolean canLoad = true;
        if (versionInfo != null && versionInfo.getAndroidVersionCls() != null && versionInfo.getAndroidVersionCls().getiCurrent() != 0 && versionInfo.getAndroidVersionCls().getiThreshold() != 0) {
            // A threshold above the installed versionCode shows the update dialog instead of the
            // new-songs dialog. The rhyme list is then never loaded on this launch.
            if (versionInfo.getAndroidVersionCls().getiThreshold() > BuildInfo.versionCode) {
                canLoad = false;
                showUpdateDialog(versionInfo.getAndroidVersionCls().getStrCurrentName(), versionUpdated);
            }
        }
        if (canLoad) {
            showNewSongsDialog(versionUpdated);
        }
    }

    /**
     * A true flag means VersionCheckTask downloaded a newer config. The user then picks between a
     * forced reload, RhymeLoadTask(true), and the normal path. With false the normal
     * RhymeLoadTask(false) starts at once. The dialog cannot be cancelled, so one of the two
     * buttons must be pressed.
     */
    private void showNewSongsDialog(boolean hasNewRhymes) {
        try {
            if (hasNewRhymes) {
                final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("New Song List");
                alertDialogBuilder.setMessage("New Songs Available!! Would you like to view the New Songs?");
                alertDialogBuilder.setPositiveButton("Yes. View", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                        try {
                            new RhymeLoadTask(true).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("No. Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RhymeLoadTask(false).execute();
                    }
                });
                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                new RhymeLoadTask(false).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 is ignored. Any other returning activity result moves the flow on to the
     * privacy check and the home screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                break;
            default:
                proceedToNext();
        }
    }

    /**
     * Runs the version check off the UI thread behind a blocking progress dialog. doInBackground
     * compares the stored "VERSION" float, which defaults to 2.0, with the server's first version
     * and downloads the config when the server's is higher. onPostExecute applies the ad settings
     * and hands off to handleVersionCheck. Example: stored 2.0 and server 2.5 triggers
     * downloadConfig; on success 2.5 is saved and versionUpdated becomes true.
     */
    public class VersionCheckTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null when offline or when fetchVersionInfo throws. applyAdConfig and applyAdStatus
         * then fall back to the stored ad ids.
         */
        ConfigResponse versionData;
        VersionCls versionInfo;
        /**
         * Becomes true only after a successful config download. It decides whether the new-songs
         * dialog is offered.
         */
        boolean versionUpdated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(SplashAct.this, "", "Please wait...", true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            // Runs inside execute() on the UI thread before doInBackground starts. It replaces the
            // loader that fetchConfig created.
            configLoader = new ArticleLoader(context, "Version");
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                if (appHelper.isNetworkAvailable()) {
                    versionData = configLoader.fetchVersionInfo(versionUrl, "Version");
                    versionInfo = new VersionCls();
                    versionInfo.setAndroidVersionCls(versionData.getAndroid());


                    // The stored version is read and written as a float under "VERSION". An equal
                    // or lower server version leaves the stored config untouched.
                    float currentVersion = PreferenceManager.getDefaultSharedPreferences(context).getFloat("VERSION", 2.0f);
                    // An empty versions list throws here. The catch below then leaves versionInfo
                    // set but versionUpdated false.
                    float readVersion = versionData.getVersions().get(0).getVersion();


                    if (readVersion > currentVersion) {
                        boolean success = configLoader.downloadConfig();
                        if (success) {
                            // The new version is saved only after downloadConfig reports success,
                            // so a failed download is retried on the next launch.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("VERSION", readVersion).commit();
                            versionUpdated = true;
                        }
                    }
                } else {
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appHelper.showToast(AppConstants.noInternetMessage);
                        }
                    });
                    // Offline, the user may leave with the back key. Loading still continues with
                    // local data through handleVersionCheck.
                    backAllowed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
            try {
                // applyAdConfig must run before applyAdStatus, because applyAdStatus then
                // overwrites AppConstants.admobInterstitialUnitId and admobBannerUnitId with the server ids. An exception
                // thrown from either call leaves the later ad settings as they were.
                applyAdConfig(versionData);
                applyAdStatus(versionData);


                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the ad handling above threw, so the rhyme loading step is always
            // reached.
            handleVersionCheck(versionInfo, versionUpdated);
        }
    }

    /**
     * Copies the server's campaign and AdMob settings into AppConstants and into the helper's
     * string preferences. With a null config it only logs the stored ids. Each campaign ad type,
     * meaning audio, entry video and exit video, is cleared when missing or inactive. Its URLs are
     * taken only when it is active.
     */
    public void applyAdConfig(ConfigResponse versionData) {
        if (versionData != null) {
            AdSettings campaign = versionData.getCampaign();
            if (campaign != null) {
                // The flag is copied from campaign.getActive: true sets campaignActive, false
                // clears it.
                if (campaign.getActive()) {
                    AppConstants.campaignActive = true;
                } else {
                    AppConstants.campaignActive = false;
                }

                // One variable is reused for the audio, entry video and exit video entries in
                // turn.
                AdEntry adEntry = null;

                if (campaign.getAudioAd() != null) {
                    adEntry = campaign.getAudioAd();
                    if (adEntry.isActive()) {
                        AppConstants.audioAdActive = true;
                        AppConstants.audioAdUrl = adEntry.getUrl();
                        AppConstants.audioAdClickUrl = adEntry.getClickUrl();
                        AppConstants.audioAdThumbUrl = adEntry.getThumbUrl();
                    } else {
                        AppConstants.audioAdActive = false;
                    }
                } else {
                    AppConstants.audioAdActive = false;
                }

                if (campaign.getVideoAdEntry() != null) {
                    adEntry = campaign.getVideoAdEntry();
                    if (adEntry.isActive()) {
                        AppConstants.entryVideoAdActive = true;
                        AppConstants.entryVideoAdUrl = adEntry.getUrl();
                        AppConstants.entryVideoAdClickUrl = adEntry.getClickUrl();
                    } else {
                        AppConstants.entryVideoAdActive = false;
                    }
                } else {
                    AppConstants.entryVideoAdActive = false;
                }

                if (campaign.getVideoAdExit() != null) {
                    adEntry = campaign.getVideoAdExit();
                    if (adEntry.isActive()) {
                        AppConstants.exitVideoAdActive = true;
                        AppConstants.exitVideoAdUrl = adEntry.getUrl();
                        AppConstants.exitVideoAdClickUrl = adEntry.getClickUrl();
                    } else {
                        AppConstants.exitVideoAdActive = false;
                    }
                } else {
                    AppConstants.exitVideoAdActive = false;
                }
            } else {
                // Without a campaign, only campaignActive is reset, and the other campaign flags keep
                // their previous values.
                AppConstants.campaignActive = false;
            }

            // The banner id is stored only when its active text equals "true", ignoring case.
            // admobBannerActive is only ever set to true here, so an inactive banner leaves the
            // previous value.
            AdUnit adUnit = versionData.getAdMobBanner();
            if (adUnit != null) {
                if (adUnit.getActive().equalsIgnoreCase("true")) {
                    try {
                        // The identifier is trimmed before storing. The interstitial id below is
                        // stored as received.
                        appHelper.setStringPref("ADMOB_BANNER_ID", adUnit.getIdentifier().trim());
                        AppConstants.admobBannerActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The interstitial id is stored even when the unit is inactive. Only an active unit
            // sets the interstitial flags and the refresh interval.
            adUnit = versionData.getAdMobInterstitial();
            if (adUnit != null) {
                try {
                    appHelper.setStringPref("ADMOB_INTERSTITIALS_ID", adUnit.getIdentifier());
                    if (adUnit.getActive().equalsIgnoreCase("true")) {
                        AppConstants.admobInterstitialActive = true;
                        AppConstants.admobInterstitialTimerEnabled = true;

                        // The server time replaces the 15 seconds set in initConstants, and a time
                        // of 0 becomes 60. Example: time 30 gives 30; time 0 gives 60.
                        AppConstants.refreshIntervalSeconds = adUnit.getTime();

                        if (AppConstants.refreshIntervalSeconds == 0) {
                            AppConstants.refreshIntervalSeconds = 60;
                        }

                        appHelper.setStringPref("ADMOB_INTERSTITIALS_ID", adUnit.getIdentifier());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The policy URL is later read by checkPrivacyAndProceed. A null URL keeps whatever
            // value was there before.
            if (versionData.getPrivacyUrl() != null) {
                PrivacyPolicyDialog.lastUrl = versionData.getPrivacyUrl();
            }
        }
        // Logs the AdMob ids as stored through the helper's preferences, whether or not a config
        // arrived.
        Logger.info("AdMob Banner Id ", appHelper.getStringPref("ADMOB_BANNER_ID", ""));
        Logger.info("AdMob Inter Id ", appHelper.getStringPref("ADMOB_INTERSTITIALS_ID", ""));
    }

    /**
     * Shows a non-cancellable update prompt with a single button that opens the store and closes
     * the splash. The key listener finishes the activity on back and returns true for every key,
     * so the dialog consumes all key events. The rhyme list is not loaded on this path.
     */
    public void showUpdateDialog(String version, boolean newSongsAvail) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_update_title));
        builder.setMessage(getString(R.string.app_update_message, version));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore(SplashAct.this);
                finish();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return true;
            }
        });
        builder.show();
    }

    // Prefers the Play Store app, falls back to the store's web page.
    public static void openPlayStore(Context context) {
        // The market scheme is tried first. Each resolved activity is checked for the store app's
        // package, and a match gets an explicit component.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        boolean opened = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(goToMarket, DEFAULT_FLAG);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // NEW_TASK is required because the static method may get a non-activity Context.
                // RESET_TASK_IF_NEEDED brings the store's task to its start state.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                goToMarket.setComponent(componentName);
                context.startActivity(goToMarket);
                opened = true;
                break;
            }
        }


        if (!opened)
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));

    }

    /**
     * Looks for the old hidden download folder under the external storage root. If it exists, its
     * files are listed and the user is asked about copying them; otherwise the flow moves straight
     * on.
     */
    private void checkOldRhymesFolder() {

        rhymesFolder = new File(Environment.getExternalStorageDirectory() + "/.Popular Collection of Nursery Rhymes");

        if (rhymesFolder.exists() && rhymesFolder.isDirectory()) {
            oldFiles = rhymesFolder.listFiles();
            showOldRhymesDialog();
        } else {
            proceedToNext();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every start, so the library's retry flag never carries over from a previous
        // visible session.
        AppConstants.isRetryEnabled = false;
    }

    @SuppressLint("InlinedApi")
    private void showOldRhymesDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        alertDialogBuilder.setTitle("Old Rhymes");
        alertDialogBuilder.setMessage("Thank you for updating the app. Please take a moment to backup your downloaded rhymes.");
        alertDialogBuilder
                .setPositiveButton("Yes. Copy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                        new OldFilesCopyTask(oldFiles).execute();
                    }
                });

        alertDialogBuilder.setNegativeButton("No. Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                        proceedToNext();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Loads the rhyme list off the UI thread behind a progress dialog. When that finishes it
     * builds the home items and either checks for old files or waits 2000 ms before moving on. A
     * null video list shows an error toast and enables the back key instead of continuing.
     */
    public class RhymeLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * True when the user chose to view newly downloaded songs. The stored config is then read
         * directly, without the asset fallback in loadRhymeData.
         */
        boolean forceRefresh = false;

        public RhymeLoadTask(boolean forceRefresh) {

            this.forceRefresh = forceRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog = ProgressDialog.show(SplashAct.this, "", "Please wait...", true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            if (forceRefresh) {
                try {
                    rhymeData = configLoader.loadArticlesOffline(configUrl, jsonName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loadRhymeData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after loading. It reads rhymeData as left by doInBackground,
            // which is the initial empty object if every load failed.
            rhymeItems = rhymeData.getVideos();

            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
            if (rhymeItems != null) {
                buildHomeItems();
                // COPY_DIALOG defaults to true, so the old-folder check runs until
                // OldFilesCopyTask stores false.
                if (prefs.getBoolean("COPY_DIALOG", true)) {
                    checkOldRhymesFolder();
                } else {
                    // Without the migration step the splash stays visible 2000 ms, plus
                    // splashDelay in startHomeActivity, before BaseAct opens.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            proceedToNext();
                        }
                    }, 2000);
                }
            } else {
                appHelper.showToast("Unable to load data.");
                backAllowed = true;
            }
        }
    }

    /**
     * Copies each old file into the app's external files directory and records files matching a
     * rhyme link as finished downloads. It then marks the migration done and deletes the originals
     * that copied. Progress runs as a percentage on progressDialog. Example with 3 files: 33, 66,
     * then 100, each published before that file is copied.
     */
    public class OldFilesCopyTask extends AsyncTask<String, Integer, Void> {

        File[] filesToCopy;

        public OldFilesCopyTask(File[] oldFiles) {
            this.filesToCopy = oldFiles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(SplashAct.this, "", "Please wait...", true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            showCopyProgress();
        }

        @Override
        protected Void doInBackground(String... params) {

            Logger.info("Total Old Data Files : " + filesToCopy.length, "Total Old Data Files : " + filesToCopy.length);


            // The target is Android/data/<package>/files under the external storage root, created
            // with any missing parent folders.
            File destFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getApplicationContext().getPackageName() + "/files/");
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }
            HashSet<String> copiedNames = new HashSet<>();
            for (int i = 0; i < filesToCopy.length; i++) {
                // Both streams are declared per file so the finally block can close whatever was
                // opened, even when the copy fails partway.
                FileInputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    // The message counts from one. For 4 files it reads "Copying 1 of 4" through
                    // "Copying 4 of 4".
                    progressMessage = "Copying " + (i + 1) + " of " + filesToCopy.length;
                    // Integer division rounds down, and the value is published before the copy, so
                    // 100 appears while the last file is still being copied.
                    publishProgress((i + 1) * 100 / filesToCopy.length);
                    inStream = new FileInputStream(filesToCopy[i].getAbsolutePath());
                    File destDir = new File(destFolder.getAbsolutePath());
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }

                    // Keeps the source file name. An existing file with that name in the target is
                    // truncated and overwritten by FileOutputStream.
                    File destFile = new File(destDir.getAbsolutePath(), filesToCopy[i].getName());
                    outStream = new FileOutputStream(destFile);
                    copyStream(inStream, outStream);
                    // The streams are closed here and again in finally. A second close on these
                    // streams has no effect.
                    inStream.close();
                    outStream.flush();
                    outStream.close();
                    // Only names reaching this point are deleted later, so a failed copy keeps its
                    // source.
                    copiedNames.add(filesToCopy[i].getName());
                    // Register the copied file as a completed download of the matching rhyme.
                    for (int j = 0; j < rhymeItems.size(); j++) {
                        String url = rhymeItems.get(j).getVideoLink();
                        // Matches on the last path segment of the video link, ignoring case.
                        // Example: ".../songs/jack.mp4" gives "jack.mp4", which matches a file
                        // named "Jack.MP4". The size is passed twice in whole kilobytes, so
                        // 2,500,000 bytes becomes "2441".
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        if (filesToCopy[i].getName().equalsIgnoreCase(name)) {
                            downloadsDb.insertDownload(name, url, String.valueOf(filesToCopy[i].length() / 1024), String.valueOf(filesToCopy[i].length() / 1024), "1", "1", destFolder + "/" + name);
                            break;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inStream != null) inStream.close();
                        if (outStream != null) outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Stored after the loop whatever the per-file results, so the migration dialog is not
            // offered again.
            prefsEditor.putBoolean("COPY_DIALOG", false);
            prefsEditor.commit();

            rhymesFolder = new File(Environment.getExternalStorageDirectory() + "/.Popular Collection of Nursery Rhymes");

            if (rhymesFolder.exists() && rhymesFolder.isDirectory()) {
                // The folder is listed again, reflecting its contents after the copy.
                oldFiles = rhymesFolder.listFiles();
                // Only files whose copy above succeeded are deleted; the others stay in the old
                // folder. Subfolders are not recursed into, and File.delete on a non-empty
                // directory returns false, so the folder may remain.
                for (int i = 0; i < oldFiles.length; i++) {
                    if (copiedNames.contains(oldFiles[i].getName())) oldFiles[i].delete();
                }
                rhymesFolder.delete();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progressDialog was created in onPreExecute, so it exists by the time the first
            // publishProgress arrives here.
            progressDialog.setProgress(progress[0]);
            progressDialog.setMessage(progressMessage);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
            // After both dialogs close, the flow continues to the privacy check and the home
            // screen.
            progressDialog.dismiss();
            proceedToNext();
        }
    }

    /**
     * Creates a determinate horizontal dialog with a 0 to 100 range, shown on top of the spinner
     * dialog for the whole copy.
     */
    public void showCopyProgress() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. It
     * closes neither stream; the caller does that.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Shuffles rhymeItems in place, so the video order differs between launches. Each item is
     * converted to a Video, and three entries are appended: the video list, share, and about us.
     * The video entry is first, matching FIRST_FRAGMENT_INDEX 0 in startHomeActivity. The method
     * always returns true.
     */
    private boolean buildHomeItems() {
        ArrayList<Video> songs = new ArrayList<>();
        Collections.shuffle(rhymeItems);
        for (int i = 0; i < rhymeItems.size(); i++) {
            Video song = new Video();
            song.setId(rhymeItems.get(i).getVideoId());
            song.setTitle(rhymeItems.get(i).getTitle());
            song.setUrl(rhymeItems.get(i).getVideoLink());
            song.setThumbnailUrl(rhymeItems.get(i).getThumbUrl());
            song.setDuration(rhymeItems.get(i).getDuration());
            songs.add(song);
        }

        HomeItemCls videosItem = new HomeItemCls();
        videosItem.setStrTitleText(getString(R.string.video));
        videosItem.setItemActivity(VideoListAct.class);
        videosItem.setItemFragment(VideoGridFragment.class);
        videosItem.setAlVideo(songs);
        homeItems.add(videosItem);

        HomeItemCls shareAppItem = new HomeItemCls();
        shareAppItem.setStrTitleText(context.getString(R.string.share));
        shareAppItem.setShareAppRequired(true);
        homeItems.add(shareAppItem);

        HomeItemCls aboutUsItem = new HomeItemCls();
        aboutUsItem.setStrTitleText(getString(R.string.about_us));
        aboutUsItem.setItemActivity(AboutUsAct.class);
        aboutUsItem.setItemFragment(AboutUsFragment.class);
        homeItems.add(aboutUsItem);

        return true;
    }

    /**
     * Prefers the config file already stored on external storage. Otherwise it copies the bundled
     * asset to external storage if it is mounted, or to internal storage if not, and loads from
     * the copy. A failed copy or exception leaves rhymeData unchanged.
     */
    private void loadRhymeData() {

        try {

            // The path is the external storage root, then the helper's files path, then jsonName.
            // It only matters whether a file exists there.
            File configFile = new File(Environment.getExternalStorageDirectory() + pathHelper.getFilesPath() + jsonName);
            if (configFile.exists()) {
                rhymeData = configLoader.loadArticlesOffline(configUrl, jsonName);
            } else {
                Boolean isSDPresent = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);

                if (isSDPresent) {
                    // The asset name comes from the same resource as jsonName, so the copied file
                    // is the one loadArticlesOffline then reads.
                    boolean success = configLoader.copyAssetToExternalStorage(context.getApplicationContext().getString(R.string.Json_name_in_assets));
                    if (success) {
                        rhymeData = configLoader.loadArticlesOffline(configUrl, jsonName);
                    }
                } else {
                    boolean success = configLoader.copyAssetToInternalStorage(context.getApplicationContext().getString(R.string.Json_name_in_assets));
                    if (success) {
                        rhymeData = configLoader.loadArticlesFromInternalStorage(configUrl, jsonName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchConfig() {

        // These resource strings must be resolved before VersionCheckTask and the loaders read
        // configUrl, versionUrl and jsonName.
        jsonName = getApplicationContext().getString(R.string.Json_name_in_assets);
        configUrl = getApplicationContext().getString(R.string.str_xml_url);
        versionUrl = getApplicationContext().getString(R.string.str_version_xml_url);

        // VersionCheckTask.onPreExecute replaces this loader during the execute call below.
        configLoader = new ArticleLoader(context, jsonName);

        new VersionCheckTask().execute();

    }

    /**
     * Stores the list-row layout and view ids in VideoGridFragment and the player layout in
     * VideoViewAct. Both are static settings that BaseAct's screens read when they open.
     */
    public void configureVideoScreens(Context context) {
        VideoListConfig rhymeListConfig = new VideoListConfig();
        rhymeListConfig.layoutId = R.layout.video_screen;
        rhymeListConfig.rowLayoutId = R.layout.video_row;
        rhymeListConfig.recyclerViewId = R.id.xrclvwVideos;
        rhymeListConfig.titleViewId = R.id.xtxtvwTitle;
        rhymeListConfig.startButtonId = R.id.ximgvwDownload;
        rhymeListConfig.thumbnailId = R.id.ximgvwThumb;
        rhymeListConfig.progressBarId = R.id.xprogBarvideoDownload;
        rhymeListConfig.title = context.getString(R.string.video);
        rhymeListConfig.listPlayBtnId = R.id.ximgvwListPlay;
        rhymeListConfig.playIconRes = R.drawable.play_btn;
        rhymeListConfig.showDownload = true;
        rhymeListConfig.showShare = false;
        rhymeListConfig.adEnabled = true;
        rhymeListConfig.adViewId = R.id.xadView1;
        rhymeListConfig.placeholderResId = R.drawable.ic_default;
        rhymeListConfig.showHeader = false;
        VideoGridFragment.setLayout(rhymeListConfig);

        VideoViewConfig videoViewConfig = new VideoViewConfig();
        videoViewConfig.layoutResId = R.layout.videoview_screen;
        videoViewConfig.videoViewId = R.id.xvideovw;
        VideoViewAct.setPendingData(videoViewConfig);
    }

    /**
     * Gives AboutUsFragment its layout, text and logo view ids, text color, about text and link
     * targets. Registration and rate-us views are enabled.
     */
    public void configureAboutUs(Context context) {
        AboutUsScreen aboutUsConfig = new AboutUsScreen();
        aboutUsConfig.layoutResId = R.layout.aboutus_screen;
        aboutUsConfig.aboutTextViewId = R.id.xtxtAboutText;
        aboutUsConfig.showBrandLogo = true;
        aboutUsConfig.showClientLogo = true;
        aboutUsConfig.showRegister = true;
        aboutUsConfig.brandLogoViewId = R.id.ximgvwBrandLogo;
        aboutUsConfig.clientLogoViewId = R.id.ximgvwClientLogo;
        aboutUsConfig.registerViewId = R.id.ximgvwRegister;
        aboutUsConfig.textColor = Color.BLACK;
        aboutUsConfig.aboutText = context.getString(R.string.about_us_content);
        aboutUsConfig.brandUrl = "http://www.appmaker.example";
        aboutUsConfig.clientUrl = "http://www.appmaker.example";
        aboutUsConfig.showRateUs = true;
        aboutUsConfig.rateUsViewId = R.id.xtxtvwRateus;
        AboutUsFragment.setConfig(aboutUsConfig);
    }

    /**
     * Sets up the theme BaseAct applies: layout and player control ids, toolbar color, GPS prompt
     * texts, sharing texts and the running-app notification. Sharing is switched off through
     * shareEnabled false.
     */
    public void configureBaseScreen(Context context) {
        BaseScreenConfig baseScreenConfig = new BaseScreenConfig();
        baseScreenConfig.layoutRes = R.layout.base_screen;
        baseScreenConfig.toolbarTitle = context.getString(R.string.app_name);
        baseScreenConfig.logoResId = R.drawable.wowkids;
        baseScreenConfig.toolbarId = R.id.xtoolbar;
        baseScreenConfig.menuIconRes = R.drawable.menu_btn1;
        baseScreenConfig.fragmentContainerId = R.id.xlinlayMain;
        baseScreenConfig.adContainerId = R.id.ll_ads;
        baseScreenConfig.songTitleId = R.id.xtxtvwBaseTitle;
        baseScreenConfig.playPauseId = R.id.ximgvwPlayPause;
        baseScreenConfig.toolbarColor = Color.rgb(121, 205, 239);
        baseScreenConfig.seekBarId = R.id.xskBar;
        baseScreenConfig.elapsedId = R.id.xtxtvwCurrTime;
        baseScreenConfig.durationId = R.id.xtxtvwTotalTime;
        baseScreenConfig.pausedRes = R.drawable.play_btn;
        baseScreenConfig.playingRes = R.drawable.pause_icon;
        baseScreenConfig.downloadId = R.id.ximgvwDownload;
        baseScreenConfig.nextId = R.id.ximgvwNext;
        baseScreenConfig.prevId = R.id.ximgvwPrev;
        baseScreenConfig.showLogin = false;
        baseScreenConfig.enableShuffle = true;
        baseScreenConfig.repeatEnabled = true;
        baseScreenConfig.enableDownload = true;
        baseScreenConfig.gpsDialogTitle = getString(R.string.GPSAlertDialogTitle);
        baseScreenConfig.gpsDialogMessage = getString(R.string.GPSAlertDialogMessage);
        baseScreenConfig.gpsDialogCancelText = getString(R.string.cancel);
        baseScreenConfig.checkGps = true;
        baseScreenConfig.showGpsDialog = true;
        baseScreenConfig.headerId = R.id.xtxtvwHeaderTitle;
        baseScreenConfig.shareText = context.getResources().getString(R.string.app_name);
        // The subject concatenates the app name, the client name resource and the short link
        // resource into one sentence.
        baseScreenConfig.shareSubject = "Check out '" + context.getResources().getString(R.string.app_name) + "' app by "
                + context.getString(R.string.client_name) + " at Google Play Store\n "
                + context.getString(R.string.bitly_link);
        baseScreenConfig.shareTitle = context.getResources().getString(R.string.app_name);
        baseScreenConfig.shareMimeType = "text/plain";
        baseScreenConfig.shareLink = context.getString(R.string.bitly_link);
        baseScreenConfig.chooserTitle = "Share via...";
        baseScreenConfig.notificationInfo = new NotificationInfo();
        baseScreenConfig.notificationInfo.smallIconRes = R.drawable.ic_launcher;
        baseScreenConfig.notificationInfo.ticker = "App is running!";
        baseScreenConfig.notificationInfo.title = context.getString(R.string.app_name);
        baseScreenConfig.notificationInfo.message = context.getString(R.string.app_name) + " App is running!";
        // Uses the "package/class" form for the component to reopen from the notification.
        baseScreenConfig.notificationInfo.activityName = context.getApplicationContext().getPackageName() + "/"
                + context.getApplicationContext().getPackageName() + ".SplashAct";
        baseScreenConfig.shareEnabled = false;
        baseScreenConfig.repeatId = R.id.ximgvwRepeat;
        BaseAct.setDefaultTheme(baseScreenConfig);
    }

    /**
     * Same list and player settings as configureVideoScreens, but handed to VideoListAct with the
     * launcher icon as placeholder.
     */
    private void configureVideoListAct() {
        VideoListConfig rhymeListConfig = new VideoListConfig();
        rhymeListConfig.layoutId = R.layout.video_screen;
        rhymeListConfig.rowLayoutId = R.layout.video_row;
        rhymeListConfig.titleViewId = R.id.xtxtvwTitle;
        rhymeListConfig.startButtonId = R.id.ximgvwDownload;
        rhymeListConfig.thumbnailId = R.id.ximgvwThumb;
        rhymeListConfig.progressBarId = R.id.xprogBarvideoDownload;
        rhymeListConfig.title = context.getString(R.string.video);
        rhymeListConfig.listPlayBtnId = R.id.ximgvwListPlay;
        rhymeListConfig.playIconRes = R.drawable.play_btn;
        rhymeListConfig.showDownload = true;
        rhymeListConfig.showShare = false;
        rhymeListConfig.adEnabled = true;
        rhymeListConfig.adViewId = R.id.xadView1;
        rhymeListConfig.placeholderResId = R.drawable.ic_launcher;
        rhymeListConfig.showHeader = false;

        VideoListAct.setPendingData(rhymeListConfig);

        VideoViewConfig videoViewConfig = new VideoViewConfig();
        videoViewConfig.layoutResId = R.layout.videoview_screen;
        videoViewConfig.videoViewId = R.id.xvideovw;
        VideoViewAct.setPendingData(videoViewConfig);
    }

    /**
     * The single exit point from loading. It is reached after the delay, after the copy or its
     * refusal, and from onActivityResult.
     */
    private void proceedToNext() {
        checkPrivacyAndProceed();
    }

    /**
     * After splashDelay ms it opens BaseAct with homeItems and index 0, then finishes the splash
     * so the back key cannot return here. homeItems must already be built when the runnable fires.
     */
    private void startHomeActivity() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent baseActIntent = new Intent(SplashAct.this, BaseAct.class);
                baseActIntent.putParcelableArrayListExtra("com.brabelor.musiclib.v2.HOME_ITEMS_LIST", homeItems);
                baseActIntent.putExtra("com.brabelor.musiclib.v2.FIRST_FRAGMENT_INDEX", 0);
                startActivity(baseActIntent);
                finish();
            }
        }, splashDelay);
    }

    /**
     * Called by the privacy dialog on acceptance. It stores PRIVACY_POLICY as true so later
     * launches skip the dialog, logs the choice and continues home.
     */
    @Override
    public void onPrivacyAccepted() {
        privacyPolicyDialog.hideDialog();
        appHelper.setBooleanPref("PRIVACY_POLICY", true);

        AnalyticsTracker.getInstance(this).sendEvent("Privacy Policy", "Privacy Policy Permissions Accept",
                "Privacy Policy Accept", null);
        startHomeActivity();
    }

    // Shows the privacy policy once when online and a policy URL is known.
    private void checkPrivacyAndProceed() {
        // Offline, the dialog is skipped without recording acceptance, so it appears on the next
        // online launch.
        if (appHelper.isNetworkAvailable()) {
            if (appHelper.getBooleanPref("PRIVACY_POLICY", false)) {
                startHomeActivity();
            } else {
                if (!PrivacyPolicyDialog.lastUrl.equalsIgnoreCase("")) {
                    privacyPolicyDialog = new PrivacyPolicyDialog(this, this, this);
                    privacyPolicyDialog.showDialog(PrivacyPolicyDialog.lastUrl);
                } else {
                    startHomeActivity();
                }
            }
        } else {
            startHomeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        if (backAllowed) {
            super.onBackPressed();
        }
    }

    /**
     * Example: a 1920 px tall screen gives 192 and 384. The cast truncates any fraction.
     */
    private void computeMargins() {
        double height = getResources().getDisplayMetrics().heightPixels;
        smallMargin = (int) (0.1 * height);
        largeMargin = (int) (0.2 * height);
    }

    /**
     * Builds the push registration objects and passes productCode, which initConstants must
     * already have set. It then reads the stored registration flag and calls registerUser only
     * when a registration id exists and no earlier send succeeded. Exceptions from setup are
     * printed and the check below still runs.
     */
    private void setupRegistration() {
        try {
            gcmReceiver = new GCMReceiver();
            tokenServerClient = new TokenServerClient(context);
            userRegistration = new UserRegistration();

            tokenServerClient.setDeviceInfo(AppConstants.productCode);

            userRegistration.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            userRegistered = prefs.getBoolean("UserRegistration", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!UserRegistration.registrationId.equals("") && !userRegistered) {

            registerUser();
        }
    }

    /**
     * Without a network nothing is sent and the flag stays false, so the next launch tries again.
     * The server call runs on a new thread because it does network I/O.
     */
    public void registerUser() {

        if (appHelper.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The flag is stored only when the server call returns true.
                        if (UserRegistration.registrationId != null
                                && tokenServerClient.sendTokenToServer(UserRegistration.registrationId)) {
                            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(SplashAct.this).edit();
                            prefsEditor.putBoolean("UserRegistration", true);
                            prefsEditor.commit();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Hands UserRegistration the push login form's layout and field ids, the app name and
     * VideoListAct as the activity to open. It also stores the notification settings.
     */
    private void configureLoginForm(Context context) {
        LoginFormConfig formConfig = new LoginFormConfig();
        formConfig.layoutResId = R.layout.pushnotification_loginform;
        formConfig.facebookDetailsViewId = R.id.xtxtvwFacebookDetails;
        formConfig.nameFieldId = R.id.xpushedtName;
        formConfig.locationFieldId = R.id.xpushedtlocation;
        formConfig.emailFieldId = R.id.xpushedtEmaiId;
        formConfig.registerBtnId = R.id.xpushbtnRegister;
        formConfig.checkBoxId = R.id.xpushCheckBox;
        formConfig.skipBtnId = R.id.xpushbtnSkip;
        formConfig.appName = context.getString(R.string.app_name);
        formConfig.mainActivity = VideoListAct.class;

        saveGcmSettings();

        UserRegistration.loginFormConfig = formConfig;
    }

    /**
     * Stores the icon, the app name and the launch activity name, packageName plus ".SplashAct",
     * under GCMIntentService's keys, so a push message can build its notification.
     */
    private void saveGcmSettings() {
        try {
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            prefsEditor.putInt(GCMIntentService.KEY_ICON_ID, R.drawable.ic_launcher);
            prefsEditor.putString(GCMIntentService.KEY_APP_NAME, context.getString(R.string.app_name));
            prefsEditor.putString(GCMIntentService.KEY_LAUNCH_ACTIVITY, packageName + ".SplashAct");
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the custom notification layout and the ids of its image and text views under
     * GCMIntentService's keys.
     */
    private void saveGcmLayoutSettings() {
        try {
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            prefsEditor.putInt(GCMIntentService.KEY_LAYOUT_ID, R.layout.custom_notification);
            prefsEditor.putInt(GCMIntentService.KEY_IMAGE_VIEW_ID, R.id.notification_image);
            prefsEditor.putInt(GCMIntentService.KEY_TEXT_VIEW_ID, R.id.notification_text);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the server URLs to empty and loads ids and messages from string resources into
     * AppConstants. It also sets the ad check interval to 60000 ms and the refresh interval to 15
     * s. applyAdConfig may later replace the interstitial unit id, the banner id and
     * refreshIntervalSeconds with server values.
     */
    private void initConstants(Context context) {

        AppConstants.apiUrl = "";
        AppConstants.loginUrl = "";
        AppConstants.searchUrl = "";
        AppConstants.playlistUrl = "";
        AppConstants.signupUrl = "";
        AppConstants.facebookId = context.getString(R.string.facebookId);
        AppConstants.productCode = context.getString(R.string.application_product_code);
        AppConstants.noInternetMessage = context.getString(R.string.network_error_message);
        AppConstants.serverErrorMessage = context.getString(R.string.server_error_message);
        AppConstants.dataNotAvailableMessage = context.getString(R.string.data_not_available);
        AppConstants.infoTitle = context.getString(R.string.app_name);
        AppConstants.googleAnalyticsId = context.getString(R.string.google_analytics_id);
        AppConstants.admobBannerUnitId = context.getString(R.string.admob_banner_ad_unit_id);
        AppConstants.admobInterstitialUnitId = context.getString(R.string.admob_interstitial_ad_unit_id);


        AppConstants.adCheckIntervalMillis = 60000;

        AppConstants.refreshIntervalSeconds = 15;
    }

    /**
     * Gives the older AboutUsAct its layout, texts, logos and link targets. Unlike
     * configureAboutUs, it switches rate-us off.
     */
    private void configureAboutUsAct() {
        AboutUsScreen aboutUsConfig = new AboutUsScreen();
        aboutUsConfig.layoutResId = R.layout.aboutus_screen;
        aboutUsConfig.aboutTextViewId = R.id.xtxtAboutText;
        aboutUsConfig.title = context.getString(R.string.about_us);
        aboutUsConfig.aboutText = context.getResources().getString(R.string.about_us_content);

        aboutUsConfig.brandLogoResId = R.drawable.brabelor_logo_black;
        aboutUsConfig.brandLogoViewId = R.id.ximgvwBrandLogo;
        aboutUsConfig.clientLogoResId = R.drawable.wowkids;
        aboutUsConfig.clientLogoViewId = R.id.ximgvwClientLogo;
        aboutUsConfig.clientUrl = "http://www.appmaker.example";
        aboutUsConfig.brandUrl = "http://www.appmaker.example";
        aboutUsConfig.showRegister = true;
        aboutUsConfig.registerViewId = R.id.ximgvwRegister;
        aboutUsConfig.showRateUs = false;
        aboutUsConfig.textColor = Color.BLACK;
        aboutUsConfig.showBrandLogo = true;
        aboutUsConfig.showClientLogo = true;
        AboutUsAct.setPendingScreen(aboutUsConfig);
    }

    /**
     * Fills a SkinConfig for the older BaseActivity, including player controls, header and player
     * bar heights, sharing, the dropdown menu and the notification, and caps downloads at 10. It
     * reads smallMargin, largeMargin and packageName, so computeMargins and the packageName
     * assignment must come first.
     */
    private void configureBaseActivity() {
        SkinConfig baseLayConfig = new SkinConfig();
        baseLayConfig.layoutId = R.layout.base_screen;
        baseLayConfig.enableShuffle = true;
        baseLayConfig.inAppAdLayId = R.id.ll_ads;
        baseLayConfig.contentContainerId = R.id.xlinlayMain;
        baseLayConfig.songTitleId = R.id.xtxtvwBaseTitle;
        baseLayConfig.seekBarId = R.id.xskBar;
        baseLayConfig.playPauseButtonId = R.id.ximgvwPlayPause;
        baseLayConfig.nextButtonId = R.id.ximgvwNext;
        baseLayConfig.prevButtonId = R.id.ximgvwPrev;
        baseLayConfig.pauseIcon = R.drawable.pause_icon;
        baseLayConfig.playIcon = R.drawable.play_btn;
        baseLayConfig.albumArtId = R.drawable.ic_launcher;
        baseLayConfig.playerPlayIconId = R.drawable.play_btn;
        baseLayConfig.downloadIconId = R.id.ximgvwDownload;
        baseLayConfig.shuffleBtnEnabled = false;
        baseLayConfig.headerTitleId = R.id.xtxtvwHeaderTitle;
        baseLayConfig.elapsedTimeId = R.id.xtxtvwCurrTime;
        baseLayConfig.totalTimeId = R.id.xtxtvwTotalTime;
        baseLayConfig.headerLayoutId = R.id.xlinlayheader;
        baseLayConfig.playerBarLayoutId = R.id.xrellayBottomPlayer;
        // Taken from computeMargins. Example: 1920 px height gives a header minimum of 192 px and
        // a player bar minimum of 384 px.
        baseLayConfig.headerMinHeight = smallMargin;
        baseLayConfig.playerBarMinHeight = largeMargin;
        baseLayConfig.isSizeFixed = false;
        baseLayConfig.repeatButtonId = R.id.ximgvwRepeat;
        baseLayConfig.playerBarLayoutId = R.id.xrellayBottomPlayer;
        baseLayConfig.showShareButton = false;
        baseLayConfig.shareMessage = context.getResources().getString(R.string.app_name);
        baseLayConfig.shareSubject = "Check out amazing '" + context.getResources().getString(R.string.app_name) + "' app by " + context.getResources().getString(R.string.client_name) + " at Google Play Store " + context.getResources().getString(R.string.bitly_link) + " ";
        baseLayConfig.shareTitle = context.getResources().getString(R.string.app_name);
        baseLayConfig.shareMimeType = "text/plain";
        baseLayConfig.chooserTitle = "Share via...";
        baseLayConfig.shareLink = context.getString(R.string.bitly_link);
        baseLayConfig.landscapeHeaderTitleVisible = false;
        baseLayConfig.dropdownEnabled = true;
        baseLayConfig.landscapeSpinnerVisible = true;
        baseLayConfig.dropdownLayoutId = R.layout.custom_popup;
        baseLayConfig.dropdownItemLayoutId = R.layout.dropdown_custom_item;
        baseLayConfig.dropdownListId = R.id.xlstvwDropdown;
        baseLayConfig.dropdownTitleId = R.id.xtxtvwDropdownmenu;
        baseLayConfig.toolbarTitle = context.getString(R.string.app_name);
        baseLayConfig.notificationEnabled = true;
        baseLayConfig.notificationInfo = new NotificationInfo();
        baseLayConfig.notificationInfo.iconEnabled = true;
        baseLayConfig.notificationInfo.bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        baseLayConfig.notificationInfo.smallIconRes = R.drawable.ic_launcher;
        baseLayConfig.notificationInfo.ticker = "App is running!";
        baseLayConfig.notificationInfo.title = context.getResources().getString(R.string.app_name);
        baseLayConfig.notificationInfo.message = context.getResources().getString(R.string.app_name) + " App is running!";
        baseLayConfig.notificationInfo.activityName = packageName + "/" + packageName + ".SplashAct";
        baseLayConfig.logOption = false;
        baseLayConfig.showLogin = false;
        baseLayConfig.extraOptionsEnabled = false;
        BaseActivity.maxDownloads = 10;
        BaseActivity.setLayoutConfig(baseLayConfig);
    }


    // Logs the SHA hash of each signing certificate (Base64).
    private void computeKeyHash() {
        try {
            // "SHA" names SHA-1 in the standard providers. Base64.DEFAULT ends the text with a
            // newline, so the printed and stored hash includes it.
            for (Signature signature : getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                System.out.println("keyhash = " + keyHash);
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
    }


    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, String text) {
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = new android.app.Notification(R.drawable.ic_launcher, text, when
        );
        context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, SplashAct.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.notification_text, text);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;

        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, notification);
    }


    /**
     * These four helpers read and write the default shared preferences. The setters use commit,
     * which writes synchronously before returning.
     */
    public String getStringPref(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
    }

    public void setStringPref(String key, String value) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public Boolean getBooleanPref(String key, Boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, defaultValue);
    }

    public void setBooleanPref(String key, Boolean value) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }


    // Picks between AdMob and Facebook ads from their active flags and weights, and stores the result.
    public void applyAdStatus(ConfigResponse versionData) {
        // Both AdMob preferred flags start as true on each call and are changed only by the rules
        // in the try block.
        AppConstants.admobBannerPreferred = true;
        AppConstants.admobInterstitialPreferred = true;
        AdUnit adMobBanner = null;
        AdUnit adMobInterstitial;
        AdUnit facebookBanner;
        AdUnit facebookInterstitial;
        if (versionData != null) {
            adMobBanner = versionData.getAdMobBanner();

            facebookBanner = versionData.getFaceBookBanner();
            adMobInterstitial = versionData.getAdMobInterstitial();
            facebookInterstitial = versionData.getFaceBookInterstitial();
            // This call sits outside the try, so a config without an AdMob banner entry throws out
            // of applyAdStatus before any ad setting is stored. VersionCheckTask.onPostExecute
            // catches it and goes on to handleVersionCheck.
            AppConstants.admobBannerUnitId = versionData.getAdMobBanner().getIdentifier();
            // Either branch leaves the stored id equal to the server id, whatever was stored
            // before.
            if (getStringPref(AppConstants.admobBannerPreferenceKey, "") != "") {
                if (!getStringPref(AppConstants.admobBannerPreferenceKey, "").equals(AppConstants.admobBannerUnitId)) {
                    setStringPref(AppConstants.admobBannerPreferenceKey, AppConstants.admobBannerUnitId);
                }
            } else {
                setStringPref(AppConstants.admobBannerPreferenceKey, AppConstants.admobBannerUnitId);
            }

            AppConstants.admobInterstitialUnitId = versionData.getAdMobInterstitial().getIdentifier();
            if (getStringPref(AppConstants.admobInterstitialPreferenceKey, "") != "") {
                if (!getStringPref(AppConstants.admobInterstitialPreferenceKey, "").equals(AppConstants.admobInterstitialUnitId)) {
                    setStringPref(AppConstants.admobInterstitialPreferenceKey, AppConstants.admobInterstitialUnitId);
                }
            } else {
                setStringPref(AppConstants.admobInterstitialPreferenceKey, AppConstants.admobInterstitialUnitId);
            }


            AppConstants.facebookBannerUnitId = versionData.getFaceBookBanner().getIdentifier();
            if (getStringPref(AppConstants.facebookBannerPreferenceKey, "") != "") {
                if (!getStringPref(AppConstants.facebookBannerPreferenceKey, "").equals(AppConstants.facebookBannerUnitId)) {
                    setStringPref(AppConstants.facebookBannerPreferenceKey, AppConstants.facebookBannerUnitId);
                }
            } else {
                setStringPref(AppConstants.facebookBannerPreferenceKey, AppConstants.facebookBannerUnitId);
            }

            AppConstants.facebookInterstitialUnitId = versionData.getFaceBookInterstitial().getIdentifier();
            if (getStringPref(AppConstants.facebookInterstitialPreferenceKey, "") != "") {
                if (!getStringPref(AppConstants.facebookInterstitialPreferenceKey, "").equals(AppConstants.facebookInterstitialUnitId)) {
                    setStringPref(AppConstants.facebookInterstitialPreferenceKey, AppConstants.facebookInterstitialUnitId);
                }
            } else {
                setStringPref(AppConstants.facebookInterstitialPreferenceKey, AppConstants.facebookInterstitialUnitId);
            }
        } else {
            // With no config, the ad unit ids are restored from the last stored values. The
            // preferred flags are written as true because admobBannerPreferred and admobInterstitialPreferred were just set
            // to true.
            setBooleanPref(AppConstants.admobBannerIsPreferredKey, AppConstants.admobBannerPreferred);
            setBooleanPref(AppConstants.admobInterstitialIsPreferredKey, AppConstants.admobInterstitialPreferred);
            AppConstants.admobBannerUnitId = getStringPref(AppConstants.admobBannerPreferenceKey, "");
            AppConstants.admobInterstitialUnitId = getStringPref(AppConstants.admobInterstitialPreferenceKey, "");
            AppConstants.facebookBannerUnitId = getStringPref(AppConstants.facebookBannerPreferenceKey, "");
            AppConstants.facebookInterstitialUnitId = getStringPref(AppConstants.facebookInterstitialPreferenceKey, "");
            facebookBanner = null;
            adMobInterstitial = null;
            facebookInterstitial = null;
        }

        // With no config adMobBanner is null, so the first check throws and the empty catch ends
        // the method. The preferred flags written in the else branch stay stored.
        try {
            // When both networks are active, both are preferred and the weight flag is true only
            // for a strictly greater AdMob weight. Example: weights "5" and "3" give true; "3" and
            // "5", or "4" and "4", give false. A non-numeric weight throws, and no flag below is
            // stored.
            if (adMobBanner.getActive().equals("true") && facebookBanner.getActive().equals("true")) {
                if (Integer.parseInt(adMobBanner.getWeight()) > Integer.parseInt(facebookBanner.getWeight())) {
                    AppConstants.admobBannerPreferred = true;
                    AppConstants.facebookBannerPreferred = true;
                    AppConstants.admobBannerWeightGreater = true;
                } else if (Integer.parseInt(adMobBanner.getWeight()) < Integer.parseInt(facebookBanner.getWeight())) {
                    AppConstants.admobBannerPreferred = true;
                    AppConstants.facebookBannerPreferred = true;
                    AppConstants.admobBannerWeightGreater = false;
                } else {
                    AppConstants.admobBannerPreferred = true;
                    AppConstants.facebookBannerPreferred = true;
                    AppConstants.admobBannerWeightGreater = false;
                }

            }

            if (adMobInterstitial.getActive().equals("true") && facebookInterstitial.getActive().equals("true")) {
                if (Integer.parseInt(adMobInterstitial.getWeight()) > Integer.parseInt(facebookInterstitial.getWeight())) {
                    AppConstants.admobInterstitialPreferred = true;
                    AppConstants.facebookInterstitialPreferred = true;
                    AppConstants.admobInterstitialWeightGreater = true;
                } else if (Integer.parseInt(adMobInterstitial.getWeight()) < Integer.parseInt(facebookInterstitial.getWeight())) {
                    AppConstants.admobInterstitialPreferred = true;
                    AppConstants.facebookInterstitialPreferred = true;
                    AppConstants.admobInterstitialWeightGreater = false;
                } else {
                    AppConstants.admobInterstitialPreferred = true;
                    AppConstants.facebookInterstitialPreferred = true;
                    AppConstants.admobInterstitialWeightGreater = false;
                }

            }

            // With exactly one active network, only that one is preferred; with neither active,
            // both are cleared. Active values are compared case-sensitively, so text other than
            // "true" or "false" matches no rule and leaves the earlier values.
            if (adMobBanner.getActive().equals("false") && facebookBanner.getActive().equals("true")) {
                AppConstants.admobBannerPreferred = false;
                AppConstants.facebookBannerPreferred = true;
                AppConstants.admobBannerWeightGreater = false;
            } else if (adMobBanner.getActive().equals("true") && facebookBanner.getActive().equals("false")) {
                AppConstants.admobBannerPreferred = true;
                AppConstants.facebookBannerPreferred = false;
                AppConstants.admobBannerWeightGreater = true;
            } else if (adMobBanner.getActive().equals("false") && facebookBanner.getActive().equals("false")) {
                AppConstants.admobBannerPreferred = false;
                AppConstants.facebookBannerPreferred = false;
                AppConstants.admobBannerWeightGreater = false;
            }

            if (adMobInterstitial.getActive().equals("false") && facebookInterstitial.getActive().equals("true")) {
                AppConstants.admobInterstitialPreferred = false;
                AppConstants.facebookInterstitialPreferred = true;
                AppConstants.admobInterstitialWeightGreater = false;
            } else if (adMobInterstitial.getActive().equals("true") && facebookInterstitial.getActive().equals("false")) {
                AppConstants.admobInterstitialPreferred = true;
                AppConstants.facebookInterstitialPreferred = false;
                AppConstants.admobInterstitialWeightGreater = true;
            }

            if (adMobInterstitial.getActive().equals("false") && facebookInterstitial.getActive().equals("false")) {
                AppConstants.admobInterstitialPreferred = false;
                AppConstants.facebookInterstitialPreferred = false;
                AppConstants.admobInterstitialWeightGreater = false;
            }
            // The six results are stored only when every step above completed, for later reads by
            // the ad code.
            setBooleanPref(AppConstants.admobBannerIsPreferredKey, AppConstants.admobBannerPreferred);
            setBooleanPref(AppConstants.admobInterstitialIsPreferredKey, AppConstants.admobInterstitialPreferred);
            setBooleanPref(AppConstants.facebookBannerIsPreferredKey, AppConstants.facebookBannerPreferred);
            setBooleanPref(AppConstants.facebookInterstitialIsPreferredKey, AppConstants.facebookInterstitialPreferred);
            setBooleanPref(AppConstants.admobBannerWeightGreaterKey, AppConstants.admobBannerWeightGreater);
            setBooleanPref(AppConstants.admobInterstitialWeightGreaterKey, AppConstants.admobInterstitialWeightGreater);


        } catch (Exception e) {

        }

    }

    /**
     * Returns true only when a running process named like this package has foreground importance.
     * That name matches the app's default process. A null process list counts as background.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                return true;
        }
        return false;
    }
}
