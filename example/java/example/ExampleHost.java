// Example host for the library's screens: it plays a host app's part and no more. It sets the static
// configs of the screens the nursery-rhymes app does not use, with its own layouts (example/res),
// gives them songs, videos and wallpapers from the stand-in server and opens them through the
// library's own navigation.
package example;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brabelor.musiclib.PhotoViewerAct;
import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.fragment.BrandVideoAdDialog;
import com.brabelor.musiclib.v2.fragment.CallertuneDialogFragment;
import com.brabelor.musiclib.v2.fragment.FavouriteListFragment;
import com.brabelor.musiclib.v2.fragment.SongExpListFragment;
import com.brabelor.musiclib.v2.fragment.SongListFragment;
import com.brabelor.musiclib.v2.fragment.SongListPagerFragment;
import com.brabelor.musiclib.v2.fragment.VideoListFragment;
import com.brabelor.musiclib.v2.fragment.WallpaperGridFragment;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.BaseScreenConfig;
import unnamed.WallpaperGridConfig;
import unnamed.DisplaySettings;
import unnamed.VideoListConfig;
import unnamed.PhotoViewerConfig;
import unnamed.CallerTuneDialogConfig;
import unnamed.ListConfig;
import unnamed.ListStyle;
import unnamed.MediaItem;
import unnamed.SearchSettings;
import unnamed.VideoViewConfig;
import unnamed.Wallpaper;
import unnamed.NotificationInfo;
import unnamed.Video;
import unnamed.VideoAdConfig;
import unnamed.ViewStyle;

/**
 * Activity behind the example's two entry buttons. Its static helpers build the sample media lists
 * and set every v2 screen config. V1Screens reuses SERVER, songs(), videos() and wallpapers().
 */
public class ExampleHost extends AppCompatActivity {

    /**
     * Every media, share and ad link below is built from this by plain string concatenation, so it
     * must end with a slash. For example, SERVER + "videos/" + "baa_baa" + ".mp4" gives the
     * videos/baa_baa.mp4 path under it.
     */
    public static final String SERVER = "http://127.0.0.1:18080/";
    /**
     * Pairs of file key then display title: songs() reads index i as the key for the .mp3 name and
     * i + 1 as the title. The length must stay even, or SONGS[i + 1] throws
     * ArrayIndexOutOfBoundsException on the last pass.
     */
    static final String[] SONGS = {"hickory_dickory", "Hickory Dickory Dock", "ding_dong", "Ding Dong Bell",
            "pop_goes_the_weasel", "Pop Goes the Weasel", "three_blind_mice", "Three Blind Mice",
            "yankee_doodle", "Yankee Doodle"};
    /**
     * Same key/title pairing as SONGS, read by videos() for both the .mp4 and the .png name. Six
     * entries make three videos.
     */
    static final String[] VIDEOS = {"twinkle_twinkle", "Twinkle Twinkle", "baa_baa", "Baa Baa Black Sheep",
            "jacknjill", "Jack and Jill"};
    /**
     * Bare names only; wallpapers() adds the folder and the .png extension.
     */
    static final String[] WALLPAPERS = {"sea", "meadow", "sunset"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configs are set before the layout is inflated and before either button can be clicked,
        // so every v2 screen opened from here finds its static config in place. Because this runs
        // on every creation, the statics are set again after a process restart.
        configureScreens();
        setContentView(R.layout.ex_host);
        findViewById(R.id.ex_v2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The v2 home receives the whole item list as a parcelable extra, so HomeItemCls
                // must be Parcelable for this to compile. homeItems() builds fresh lists on each
                // click.
                Intent intent = new Intent(ExampleHost.this, BaseAct.class);
                intent.putParcelableArrayListExtra(BaseAct.HOME_ITEMS_LIST_EXTRA, homeItems());
                startActivity(intent);
            }
        });
        findViewById(R.id.ex_v1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The v1 screens use a separate set of static configs, which V1Screens.open sets
                // at click time rather than in configureScreens.
                V1Screens.open(ExampleHost.this);
            }
        });
    }

    /**
     * The v2 home: the paged list first (the menu cannot open it), then one item per other screen.
     */
    static ArrayList<HomeItemCls> homeItems() {
        // Eight items in all, handed to BaseAct in this order.
        ArrayList<HomeItemCls> items = new ArrayList<HomeItemCls>();
        items.add(item("Song pages", SongListPagerFragment.class));
        items.add(item("Song list", SongListFragment.class));
        items.add(item("Expandable list", SongExpListFragment.class));
        items.add(item("Videos", VideoListFragment.class));
        items.add(item("Wallpapers", WallpaperGridFragment.class));
        items.add(item("Favourites", FavouriteListFragment.class));
        // This item and the settings item below carry a null fragment class; each is marked only
        // by its flag setter.
        HomeItemCls moreApps = item("More apps", null);
        moreApps.setMoreAppsRequired(true);
        // Reuses SERVER, so changing the base URL moves this link too.
        moreApps.setMoreAppsLink(SERVER + "example/");
        items.add(moreApps);
        HomeItemCls settings = item("Audio quality", null);
        settings.setSettingRequired(true);
        items.add(settings);
        return items;
    }

    /**
     * Every item gets all three media lists, whether or not its screen uses them. Each call builds
     * new lists, so no two items share a list instance.
     */
    private static HomeItemCls item(String title, Class<?> fragment) {
        HomeItemCls item = new HomeItemCls();
        item.setStrTitleText(title);
        item.setItemFragment(fragment);
        item.setAlAudio(songs());
        item.setAlVideo(videos());
        item.setAlWallpaper(wallpapers());
        return item;
    }

    /**
     * Five songs; the first, third and fifth have caller tunes.
     */
    public static ArrayList<AudioCls> songs() {
        ArrayList<AudioCls> songs = new ArrayList<AudioCls>();
        // Steps by 2 over key/title pairs: i = 0, 2, 4, 6, 8 gives ids i / 2 + 1 = 1 to 5, one per
        // pair, starting at 1 rather than 0.
        for (int i = 0; i < SONGS.length; i += 2) {
            AudioCls song = new AudioCls();
            song.setiId(i / 2 + 1);
            song.setStrTitle(SONGS[i + 1]);
            song.setStrArtist("Example Rhymes");
            song.setStrSLink(SERVER + "example/songs/" + SONGS[i] + ".mp3");
            song.setStrDura("00:05");
            // i % 4 == 0 holds for i = 0, 4 and 8, which are ids 1, 3 and 5. The other songs never
            // get setAlCallerTuneCls called.
            if (i % 4 == 0) {
                ArrayList<MediaItem> tunes = new ArrayList<MediaItem>();
                // The tune text carries the song id, so song 3 gets "CT 3" and "TUNE 3". Provider
                // names and numbers are the same for every song.
                tunes.add(callerTune("Operator One", "56789", "CT " + (i / 2 + 1)));
                tunes.add(callerTune("Operator Two", "54321", "TUNE " + (i / 2 + 1)));
                song.setAlCallerTuneCls(tunes);
            }
            songs.add(song);
        }
        return songs;
    }

    // MediaItem is built only from a parcel
    private static MediaItem callerTune(String provider, String number, String text) {
        Parcel parcel = Parcel.obtain();
        // The three strings must be written in the order MediaItem's CREATOR reads them. Since all
        // three are strings, swapping two lines would put values in the wrong fields without any
        // error.
        parcel.writeString(provider);
        parcel.writeString(number);
        parcel.writeString(text);
        // Rewinds to the start. Without it, the read would begin after the last written string and
        // find no data.
        parcel.setDataPosition(0);
        MediaItem item = MediaItem.CREATOR.createFromParcel(parcel);
        // Recycled only after the item is built; the parcel must not be touched past this line.
        parcel.recycle();
        return item;
    }

    static ArrayList<Video> videos() {
        ArrayList<Video> videos = new ArrayList<Video>();
        // Same pair walk as songs(): i = 0, 2, 4 gives ids 1, 2 and 3, with titles from VIDEOS[1],
        // VIDEOS[3] and VIDEOS[5].
        for (int i = 0; i < VIDEOS.length; i += 2) {
            Video video = new Video();
            video.setId(i / 2 + 1);
            video.setTitle(VIDEOS[i + 1]);
            // One key names both the video and its thumbnail, in different folders. Videos and
            // thumbnails sit directly under SERVER, while songs and wallpapers sit under its
            // example/ folder.
            video.setUrl(SERVER + "videos/" + VIDEOS[i] + ".mp4");
            video.setThumbnailUrl(SERVER + "thumbs/" + VIDEOS[i] + ".png");
            video.setDuration("00:05");
            videos.add(video);
        }
        return videos;
    }

    static ArrayList<Wallpaper> wallpapers() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
        for (String name : WALLPAPERS) {
            Wallpaper wallpaper = new Wallpaper();
            // Wallpapers get only a URL; no id or title is set here.
            wallpaper.setUrl(SERVER + "example/wallpapers/" + name + ".png");
            wallpapers.add(wallpaper);
        }
        return wallpapers;
    }

    /**
     * The static configs, as a host app sets them before it opens the screens.
     */
    public static void configureScreens() {
        // Player shell shared by the v2 screens. Every id set on it must exist in
        // R.layout.ex_base, which holds the toolbar, fragment container, ad slot, header and
        // player bar.
        BaseScreenConfig theme = new BaseScreenConfig();
        theme.layoutRes = R.layout.ex_base;
        theme.toolbarId = R.id.ex_toolbar;
        // Color.rgb sets alpha to 255, so 121, 134, 203 packs to 0xFF7986CB.
        theme.toolbarColor = Color.rgb(121, 134, 203);
        theme.menuIconRes = R.drawable.menu_btn1;
        theme.fragmentContainerId = R.id.ex_container;
        theme.adContainerId = R.id.ex_ads;
        theme.headerId = R.id.ex_header;
        theme.songTitleId = R.id.ex_bar_title;
        theme.elapsedId = R.id.ex_elapsed;
        theme.durationId = R.id.ex_duration;
        theme.seekBarId = R.id.ex_seek;
        theme.playPauseId = R.id.ex_play_pause;
        theme.prevId = R.id.ex_prev;
        theme.nextId = R.id.ex_next;
        theme.downloadId = R.id.ex_bar_download;
        theme.pausedRes = R.drawable.play_btn;
        theme.playingRes = R.drawable.pause_icon;
        theme.repeatEnabled = true;
        theme.repeatId = R.id.ex_repeat;
        theme.repeatOffRes = R.drawable.repeat_btn;
        theme.repeatOneRes = R.drawable.repeat_one_btn;
        theme.repeatAllRes = R.drawable.repeat_all_btn;
        theme.showExitAd = true;
        theme.shareSubject = "Example Rhymes";
        theme.shareText = "Example Rhymes";
        theme.shareTitle = "Example Rhymes";
        theme.shareLink = SERVER + "example/";
        theme.chooserTitle = "Share via...";
        theme.notificationEnabled = true;
        theme.notificationInfo = new NotificationInfo();
        theme.notificationInfo.smallIconRes = R.drawable.ic_launcher;
        theme.notificationInfo.title = "Example Rhymes";
        // Written by hand as package name, slash, full class name: the form
        // ComponentName.flattenToString gives. V1Screens derives its value from the host at run
        // time instead, so renaming or moving this class must be mirrored here.
        theme.notificationInfo.activityName = "com.brabelor.popular_collection_of_nurseryrhymes/example.ExampleHost";
        // Each screen type takes its config through its own static setter, and the names differ by
        // class (setDefaultTheme, setConfig, setSharedConfig, setLayout, setResources,
        // setPendingConfig, setSharedLayout, setPendingData). Each setter must stay matched to its
        // class.
        BaseAct.setDefaultTheme(theme);

        // One list layout, R.layout.ex_list with R.id.ex_list, backs the song, expandable, pager
        // page, video, wallpaper and favourites configs; only the row layouts differ.
        ViewStyle songList = new ViewStyle();
        songList.layoutId = R.layout.ex_list;
        songList.recyclerViewId = R.id.ex_list;
        songList.rowLayoutId = R.layout.ex_song_row;
        songList.titleViewId = R.id.ex_title;
        songList.subtitleViewId = R.id.ex_subtitle;
        songList.progressBarId = R.id.ex_progress;
        songList.playButtonId = R.id.ex_play;
        songList.downloadButtonId = R.id.ex_download;
        songList.cancelButtonId = R.id.ex_cancel;
        // R.id.ex_ringtone has a different role per screen: remove button here, delete button in
        // the expandable list, complete icon in the pager and more button in favourites. Each of
        // those row layouts must hold a view with that id.
        songList.removeButtonId = R.id.ex_ringtone;
        songList.favouriteButtonId = R.id.ex_favourite;
        songList.shareButtonId = R.id.ex_share;
        songList.showPlayButton = true;
        songList.showDownloadButtons = true;
        songList.showFavouriteButton = true;
        songList.showRemoveButton = true;
        songList.showShareButton = true;
        songList.normalTextColor = Color.BLACK;
        songList.highlightColor = Color.BLUE;
        songList.playIconRes = R.drawable.play_btn;
        songList.favouriteIconRes = android.R.drawable.btn_star_big_on;
        songList.notFavouriteIconRes = android.R.drawable.btn_star_big_off;
        SongListFragment.setConfig(songList);

        DisplaySettings expList = new DisplaySettings();
        expList.layoutId = R.layout.ex_list;
        expList.recyclerViewId = R.id.ex_list;
        expList.rowLayout = R.layout.ex_exp_row;
        expList.titleId = R.id.ex_title;
        expList.subtitleId = R.id.ex_subtitle;
        expList.progressBarId = R.id.ex_progress;
        expList.detailsPanelId = R.id.ex_details;
        expList.playButtonId = R.id.ex_play;
        expList.downloadButtonId = R.id.ex_download;
        expList.cancelButtonId = R.id.ex_cancel;
        expList.favouriteButtonId = R.id.ex_favourite;
        expList.deleteButtonId = R.id.ex_ringtone;
        // The caller-tune button id is set only for this expandable row layout. In songs(), only
        // songs 1, 3 and 5 carry tunes.
        expList.moreButtonId = R.id.ex_caller_tune;
        expList.highlightColor = Color.BLUE;
        expList.normalColor = Color.BLACK;
        expList.favouriteOnDrawable = android.R.drawable.btn_star_big_on;
        expList.favouriteOffDrawable = android.R.drawable.btn_star_big_off;
        expList.favouriteOnColor = Color.BLUE;
        expList.favouriteOffColor = Color.BLACK;
        SongExpListFragment.setConfig(expList);

        ListStyle pager = new ListStyle();
        pager.layoutId = R.layout.ex_pager;
        pager.viewPagerId = R.id.ex_pager;
        pager.pageIndicatorId = R.id.ex_page;
        pager.prevButtonId = R.id.ex_prev_page;
        pager.nextButtonId = R.id.ex_next_page;
        pager.searchEnabled = true;
        pager.searchButtonId = R.id.ex_search;
        // Three rows per page. With the five songs from songs(), that is one full page and a page
        // of two if pages fill in order.
        pager.itemsPerPage = 3;
        pager.pageLayoutId = R.layout.ex_list;
        pager.recyclerViewId = R.id.ex_list;
        pager.rowLayout = R.layout.ex_pager_row;
        pager.titleId = R.id.ex_title;
        pager.subtitleId = R.id.ex_subtitle;
        pager.playButtonId = R.id.ex_play;
        pager.progressBarId = R.id.ex_progress;
        pager.downloadButtonId = R.id.ex_download;
        pager.cancelButtonId = R.id.ex_cancel;
        pager.completeIconId = R.id.ex_ringtone;
        pager.favouriteButtonId = R.id.ex_favourite;
        pager.showCompleteIcon = true;
        pager.showFavourite = true;
        pager.normalColor = Color.BLACK;
        pager.highlightColor = Color.BLUE;
        pager.favouriteOnIcon = android.R.drawable.btn_star_big_on;
        pager.favouriteOffIcon = android.R.drawable.btn_star_big_off;
        pager.playIcon = R.drawable.play_btn;
        SongListPagerFragment.setSharedConfig(pager);

        VideoListConfig videoList = new VideoListConfig();
        videoList.layoutId = R.layout.ex_list;
        videoList.recyclerViewId = R.id.ex_list;
        videoList.rowLayoutId = R.layout.ex_video_row;
        videoList.thumbnailId = R.id.ex_thumb;
        videoList.titleViewId = R.id.ex_title;
        videoList.subtitleViewId = R.id.ex_subtitle;
        videoList.percentViewId = R.id.ex_percent;
        videoList.progressContainerId = R.id.ex_progress_box;
        videoList.progressBarId = R.id.ex_progress;
        // The video start button and queued icon reuse the download and cancel ids of the song
        // rows.
        videoList.startButtonId = R.id.ex_download;
        videoList.queuedIconId = R.id.ex_cancel;
        videoList.listPlayBtnId = R.id.ex_play;
        videoList.shareButtonId = R.id.ex_share;
        videoList.showDuration = true;
        VideoListFragment.setLayout(videoList);

        WallpaperGridConfig wallpaperGrid = new WallpaperGridConfig();
        wallpaperGrid.layoutId = R.layout.ex_list;
        wallpaperGrid.recyclerViewId = R.id.ex_list;
        wallpaperGrid.cellLayoutId = R.layout.ex_cover;
        wallpaperGrid.coverImageId = R.id.ex_cover_image;
        wallpaperGrid.startButtonId = R.id.ex_download;
        // Progress in the cover cell is R.id.ex_ring, not the ex_progress id the list rows use.
        wallpaperGrid.progressViewId = R.id.ex_ring;
        WallpaperGridFragment.setLayout(wallpaperGrid);

        ListConfig favourites = new ListConfig();
        favourites.fragmentLayout = R.layout.ex_list;
        favourites.recyclerViewId = R.id.ex_list;
        favourites.itemLayoutId = R.layout.ex_fav_row;
        favourites.titleViewId = R.id.ex_title;
        favourites.subtitleViewId = R.id.ex_subtitle;
        favourites.playButtonId = R.id.ex_play;
        favourites.progressBarId = R.id.ex_progress;
        favourites.downloadButtonId = R.id.ex_download;
        favourites.cancelButtonId = R.id.ex_cancel;
        favourites.moreButtonId = R.id.ex_ringtone;
        favourites.favouriteButtonId = R.id.ex_favourite;
        favourites.textColor = Color.BLACK;
        favourites.highlightColor = Color.BLUE;
        favourites.favouriteIcon = android.R.drawable.btn_star_big_on;
        favourites.notFavouriteIcon = android.R.drawable.btn_star_big_off;
        favourites.playIcon = R.drawable.play_btn;
        favourites.showPlayButton = true;
        favourites.showMoreButton = true;
        favourites.downloadsEnabled = true;
        favourites.favouritesEnabled = true;
        FavouriteListFragment.setResources(favourites);

        CallerTuneDialogConfig callerTune = new CallerTuneDialogConfig();
        callerTune.dialogLayout = R.layout.ex_callertune;
        // R.id.ex_title appears again in the dialog layout. findViewById looks up ids within the
        // inflated view it is called on, so reuse across layouts does not clash.
        callerTune.titleTextId = R.id.ex_title;
        callerTune.providerTextId = R.id.ex_provider;
        callerTune.spinnerId = R.id.ex_spinner;
        callerTune.setButtonId = R.id.ex_set;
        callerTune.popupLayout = R.layout.ex_popup;
        callerTune.popupListId = R.id.ex_popup_list;
        // The caller-tune popup rows and the search result rows share R.layout.ex_item with
        // R.id.ex_item_text.
        callerTune.itemLayout = R.layout.ex_item;
        callerTune.itemTextId = R.id.ex_item_text;
        CallertuneDialogFragment.setResources(callerTune);

        SearchSettings search = new SearchSettings();
        search.layoutId = R.layout.ex_search;
        search.searchInputId = R.id.ex_query;
        search.searchButtonId = R.id.ex_search_go;
        search.resultsListId = R.id.ex_results;
        search.itemLayoutId = R.layout.ex_item;
        search.itemTitleId = R.id.ex_item_text;
        // Unlike the int colors in the other configs, this highlight is given as a hex string.
        search.highlightColor = "#FF0000";
        SearchAct.setPendingConfig(search);

        PhotoViewerConfig photos = new PhotoViewerConfig();
        photos.layoutId = R.layout.ex_photos;
        photos.pagerId = R.id.ex_photo_pager;
        photos.pageLayoutId = R.layout.ex_photo_page;
        photos.photoViewId = R.id.ex_photo;
        PhotoViewerAct.setSharedLayout(photos);

        VideoViewConfig videoView = new VideoViewConfig();
        videoView.layoutResId = R.layout.ex_video_view;
        videoView.videoViewId = R.id.ex_video;
        VideoViewAct.setPendingData(videoView);

        VideoAdConfig videoAd = new VideoAdConfig();
        videoAd.layoutResId = R.layout.ex_video_ad;
        videoAd.videoViewId = R.id.ex_ad_video;
        videoAd.closeBtnId = R.id.ex_close;
        videoAd.adContainerId = R.id.ex_ad_box;
        // ex_ad_box is an ad slot inside the video ad layout, separate from the ex_ads container
        // of the base layout.
        BrandVideoAdDialog.setConfig(videoAd);

        // an active campaign with its exit video, as the config fetch would set it
        AppConstants.campaignActive = true;
        // These are process-wide statics, set after all screen configs. Both URLs reuse SERVER,
        // and the click URL is the same example/ link used for sharing and more apps.
        AppConstants.exitVideoAdActive = true;
        AppConstants.exitVideoAdUrl = SERVER + "ads/exit.mp4";
        AppConstants.exitVideoAdClickUrl = SERVER + "example/";
    }
}
