// The example host's v1 part: it sets BaseActivity's skin, the header dropdown's home items and
// click listener and the v1 screens' configs with its own layouts (example/res/layout/ex1_*), as
// a host app would, then opens the first v1 screen. SearchAct, PhotoViewerAct and CallerTuneAct
// take the configs ExampleHost sets.
package example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.brabelor.musiclib.AboutUsAct;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.MusicPlayerAct;
import com.brabelor.musiclib.PlaylistAct;
import com.brabelor.musiclib.PlaylistPlayerAct;
import com.brabelor.musiclib.SongExpListAct;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.SongListPagerAct;
import com.brabelor.musiclib.TriviaAct;
import com.brabelor.musiclib.VideoListAct;
import com.brabelor.musiclib.WallPaperAct;
import com.brabelor.musiclib.template.HomeItemCls;
import com.brabelor.musiclib.test.DragNDropListAppActivity;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import java.util.ArrayList;

import unnamed.AboutUsScreen;
import unnamed.SongListConfig;
import unnamed.VideoListConfig;
import unnamed.ListLayoutConfig;
import unnamed.ListStyleConfig;
import unnamed.PagerConfig;
import unnamed.PlayerSettings;
import unnamed.PlaylistPlayerSettings;
import unnamed.PlaylistSettings;
import unnamed.SkinConfig;
import unnamed.NotificationInfo;
import unnamed.TriviaConfig;
import unnamed.WallpaperScreenData;

/**
 * Static helpers only: it keeps no state of its own and writes everything into BaseActivity's
 * statics and each v1 screen's config setter.
 */
public class V1Screens {

    /**
     * Text colors shared by every v1 config: black for normal rows, blue for the playing or
     * highlighted one.
     */
    static final int NORMAL = Color.BLACK, PLAYING = Color.BLUE;
    /**
     * Framework star drawables, used as the favourite on and off icons of every v1 list that shows
     * favourites.
     */
    static final int STAR_ON = android.R.drawable.btn_star_big_on, STAR_OFF = android.R.drawable.btn_star_big_off;

    /**
     * Everything is set again on each call, so a second open rebuilds the skin, the home items and
     * all configs.
     */
    public static void open(Activity host) {
        setSkin(host);
        setScreens();
        // Order matters: setSkin fills BaseActivity.homeItems, so get(0) reads the "Songs" item
        // built there rather than a list left from earlier or an unset one. That item opens
        // SongListAct with the five songs.
        host.startActivity(intentFor(host, BaseActivity.homeItems.get(0)));
    }

    static void setSkin(Activity host) {
        // Player shell of every v1 screen; each id set on it must exist in R.layout.ex1_skin.
        SkinConfig skin = new SkinConfig();
        skin.layoutId = R.layout.ex1_skin;
        skin.contentContainerId = R.id.ex1_content;
        skin.headerTitleId = R.id.ex1_header;
        skin.songTitleId = R.id.ex1_song_title;
        skin.elapsedTimeId = R.id.ex1_elapsed;
        skin.seekBarId = R.id.ex1_seek;
        skin.totalTimeId = R.id.ex1_total;
        skin.playPauseButtonId = R.id.ex1_play;
        skin.prevButtonId = R.id.ex1_prev;
        skin.nextButtonId = R.id.ex1_next;
        skin.downloadIconId = R.id.ex1_download;
        skin.playIcon = R.drawable.play_btn;
        skin.pauseIcon = R.drawable.pause_icon;
        skin.repeatEnabled = true;
        skin.repeatButtonId = R.id.ex1_repeat;
        skin.repeatOffIcon = R.drawable.repeat_btn;
        skin.repeatOneIcon = R.drawable.repeat_one_btn;
        skin.repeatAllIcon = R.drawable.repeat_all_btn;
        skin.showVisualizer = true;
        skin.visualizerViewId = R.id.ex1_visualizer;
        // Two bars with two colors; the count and the array length are kept equal here.
        skin.visualizerBarCount = 2;
        skin.visualizerColors = new int[]{Color.BLUE, Color.MAGENTA};
        skin.showShareButton = true;
        skin.shareButtonId = R.id.ex1_share;
        skin.shareSubject = "Example songs";
        skin.shareMessage = "Sing along with the example host's songs.";
        skin.shareTitle = "Example songs";
        // Same base link as the v2 share settings in ExampleHost.
        skin.shareLink = ExampleHost.SERVER + "example/";
        skin.chooserTitle = "Share via...";
        skin.dropdownEnabled = true;
        skin.dropdownLayoutId = R.layout.ex1_popup;
        skin.dropdownListId = R.id.ex1_popup_list;
        skin.dropdownItemLayoutId = R.layout.ex1_popup_item;
        skin.dropdownTitleId = R.id.ex1_popup_title;
        skin.exitDialogTitle = "Example host";
        skin.notificationInfo = new NotificationInfo();
        skin.notificationInfo.smallIconRes = R.drawable.ic_launcher;
        skin.notificationInfo.title = "Example host";
        // Taken from the activity that called open, in package/class form, so the notification
        // target follows that activity if it is renamed. ExampleHost writes the same form by hand.
        skin.notificationInfo.activityName = host.getComponentName().flattenToString();
        BaseActivity.setLayoutConfig(skin);

        // Eleven items in dropdown order. The listener below reads BaseActivity.homeItems at click
        // time, so position 0 maps to "Songs" and position 10 to "Drag demo".
        ArrayList<HomeItemCls> items = new ArrayList<HomeItemCls>();
        items.add(item("Songs", SongListAct.class));
        items.add(item("Song chart", SongExpListAct.class));
        items.add(item("Song pages", SongListPagerAct.class));
        items.add(item("My music", MusicPlayerAct.class));
        items.add(item("Playlists", PlaylistAct.class));
        items.add(item("Favourites", FavouriteListActivity.class));
        items.add(item("Videos", VideoListAct.class));
        items.add(item("Wallpapers", WallPaperAct.class));
        items.add(item("Trivia", TriviaAct.class));
        items.add(item("About", AboutUsAct.class));
        items.add(item("Drag demo", DragNDropListAppActivity.class));
        BaseActivity.homeItems = items;
        // The listener is static and holds no activity. It takes the Context from the clicked row
        // view, so one listener serves whichever v1 screen shows the dropdown.
        BaseActivity.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dropdown before the next screen starts.
                BaseActivity.popupMenu.dismiss();
                view.getContext().startActivity(intentFor(view.getContext(), BaseActivity.homeItems.get(position)));
            }
        };
    }

    /**
     * Gives media lists only to screens that take them: the three song screens get songs,
     * VideoListAct gets videos and WallPaperAct gets wallpapers. The other six items get no list
     * set, so intentFor adds no extras for them if unset lists read back as null.
     */
    static HomeItemCls item(String title, Class<?> screen) {
        HomeItemCls item = new HomeItemCls();
        item.setStrTitleText(title);
        item.setItemActivity(screen);
        // Class objects are compared with ==, which matches only these exact classes, not
        // subclasses.
        if (screen == SongListAct.class || screen == SongExpListAct.class || screen == SongListPagerAct.class) {
            item.setAlAudio(ExampleHost.songs());
        } else if (screen == VideoListAct.class) {
            item.setAlVideo(ExampleHost.videos());
        } else if (screen == WallPaperAct.class) {
            item.setAlWallpaper(ExampleHost.wallpapers());
        }
        return item;
    }

    /**
     * The target class comes from the item, so item.getItemActivity() must not be null here.
     */
    static Intent intentFor(Context context, HomeItemCls item) {
        Intent intent = new Intent(context, item.getItemActivity());
        // Song lists go under SongListAct's key even for SongExpListAct and SongListPagerAct. Each
        // list type has its own key, so an item carrying several lists would send all of them.
        if (item.getAlAudio() != null) intent.putParcelableArrayListExtra(SongListAct.songListKey, item.getAlAudio());
        if (item.getAlVideo() != null) intent.putParcelableArrayListExtra(VideoListAct.VIDEO_LIST_EXTRA, item.getAlVideo());
        if (item.getAlWallpaper() != null) intent.putParcelableArrayListExtra(WallPaperAct.EXTRA_WALLPAPER_LIST, item.getAlWallpaper());
        return intent;
    }

    static void setScreens() {
        // Each v1 screen reads its ids from its own ex1_* layouts, through a setter whose name
        // differs by class.
        SongListConfig songs = new SongListConfig();
        songs.layoutResId = R.layout.ex1_list;
        songs.listViewId = R.id.ex1_list;
        songs.headerTitle = "Songs";
        songs.showExitDialogOnBack = true;
        songs.rowLayoutId = R.layout.ex1_song_row;
        songs.titleViewId = R.id.ex1_title;
        songs.subtitleViewId = R.id.ex1_subtitle;
        songs.progressBarId = R.id.ex1_progress;
        songs.playButtonId = R.id.ex1_row_play;
        // R.id.ex1_row_ringtone is the delete button here and in the pager, and the info button in
        // favourites.
        songs.deleteButtonId = R.id.ex1_row_ringtone;
        songs.favouriteButtonId = R.id.ex1_row_favourite;
        songs.downloadButtonId = R.id.ex1_row_download;
        songs.cancelButtonId = R.id.ex1_row_cancel;
        // Chained assignment: all four flags become true.
        songs.showPlayButton = songs.showDeleteButton = songs.showFavouriteButton = songs.showDownloadButton = true;
        songs.textColor = NORMAL;
        songs.playingTextColor = PLAYING;
        songs.favouriteIconRes = STAR_ON;
        songs.notFavouriteIconRes = STAR_OFF;
        songs.playIconRes = R.drawable.play_btn;
        SongListAct.setConfig(songs);

        // Expandable chart: group rows hold title, subtitle and progress, and child rows hold the
        // action buttons.
        ListStyleConfig chart = new ListStyleConfig();
        chart.layoutId = R.layout.ex1_exp;
        chart.listViewId = R.id.ex1_exp_list;
        chart.headerText = "Song chart";
        chart.normalTextColor = NORMAL;
        chart.playingTextColor = PLAYING;
        chart.groupLayoutId = R.layout.ex1_exp_group;
        chart.groupTitleId = R.id.ex1_title;
        chart.subtitleId = R.id.ex1_subtitle;
        chart.progressBarId = R.id.ex1_progress;
        chart.childLayoutId = R.layout.ex1_exp_child;
        // Each field names a role, and the id comes from the child layout. So childTitleId points
        // at ex1_child_play, pauseButtonId at ex1_child_cancel and shareButtonId at
        // ex1_child_tune.
        chart.childTitleId = R.id.ex1_child_play;
        chart.downloadButtonId = R.id.ex1_child_download;
        chart.pauseButtonId = R.id.ex1_child_cancel;
        chart.deleteButtonId = R.id.ex1_child_ringtone;
        chart.favouriteButtonId = R.id.ex1_child_favourite;
        chart.shareButtonId = R.id.ex1_child_tune;
        chart.favouriteOnDrawable = STAR_ON;
        chart.favouriteOffDrawable = STAR_OFF;
        chart.favouriteOnTextColor = PLAYING;
        chart.favouriteOffTextColor = NORMAL;
        SongExpListAct.setPendingData(chart);

        PagerConfig pages = new PagerConfig();
        pages.layoutRes = R.layout.ex1_pager;
        pages.viewPagerId = R.id.ex1_pager_view;
        pages.pageCounterId = R.id.ex1_page_counter;
        pages.prevButtonId = R.id.ex1_page_prev;
        pages.nextButtonId = R.id.ex1_page_next;
        pages.headerText = "Song pages";
        pages.searchEnabled = true;
        pages.searchButtonId = R.id.ex1_search;
        pages.searchIconRes = android.R.drawable.ic_menu_search;
        // Same page size of three as the v2 pager in ExampleHost.
        pages.itemsPerPage = 3;
        pages.pageLayoutId = R.layout.ex1_list;
        pages.listViewId = R.id.ex1_list;
        pages.rowLayoutId = R.layout.ex1_song_row;
        pages.titleViewId = R.id.ex1_title;
        pages.subtitleViewId = R.id.ex1_subtitle;
        pages.progressBarId = R.id.ex1_progress;
        pages.playButtonId = R.id.ex1_row_play;
        pages.deleteButtonId = R.id.ex1_row_ringtone;
        pages.favouriteButtonId = R.id.ex1_row_favourite;
        pages.downloadButtonId = R.id.ex1_row_download;
        pages.cancelButtonId = R.id.ex1_row_cancel;
        // Only the delete and favourite flags are set to true here; the play and download flags
        // are left as the config object starts.
        pages.showDeleteButton = pages.showFavouriteButton = true;
        pages.itemClicksDisabled = true;
        pages.textColor = NORMAL;
        pages.playingTextColor = PLAYING;
        pages.favouriteIconRes = STAR_ON;
        pages.notFavouriteIconRes = STAR_OFF;
        pages.playIconRes = R.drawable.play_btn;
        SongListPagerAct.setPendingConfig(pages);

        // "My music" rows show cover, title and artist, and get no download or progress ids.
        PlayerSettings music = new PlayerSettings();
        music.layoutId = R.layout.ex1_list;
        music.listViewId = R.id.ex1_list;
        music.headerTitle = "My music";
        music.rowLayoutId = R.layout.ex1_music_row;
        music.titleViewId = R.id.ex1_title;
        music.artistViewId = R.id.ex1_subtitle;
        music.coverViewId = R.id.ex1_row_icon;
        music.showFavouriteIcon = true;
        music.favouriteIconId = R.id.ex1_row_favourite;
        music.favouriteIconRes = STAR_ON;
        music.notFavouriteIconRes = STAR_OFF;
        music.textColor = NORMAL;
        music.playingTextColor = PLAYING;
        MusicPlayerAct.setSharedTheme(music);

        // Each playlist row shows only a name and a count.
        PlaylistSettings playlists = new PlaylistSettings();
        playlists.layoutId = R.layout.ex1_list;
        playlists.listViewId = R.id.ex1_list;
        playlists.headerTitle = "Playlists";
        playlists.rowLayoutId = R.layout.ex1_playlist_name_row;
        playlists.nameViewId = R.id.ex1_title;
        playlists.countViewId = R.id.ex1_subtitle;
        PlaylistAct.setPendingConfig(playlists);

        // PlaylistPlayerAct has no home item in the list above. Its drag list shares
        // R.layout.ex1_drag_list and R.id.ex1_drag_list with the drag demo.
        PlaylistPlayerSettings playlist = new PlaylistPlayerSettings();
        playlist.layoutId = R.layout.ex1_drag_list;
        playlist.listViewId = R.id.ex1_drag_list;
        playlist.draggingEnabled = true;
        playlist.rowLayoutId = R.layout.ex1_playlist_row;
        playlist.titleViewId = R.id.ex1_title;
        playlist.artistViewId = R.id.ex1_subtitle;
        playlist.playingIconId = R.id.ex1_row_icon;
        playlist.dragHandleId = R.id.ex1_row_handle;
        playlist.showFavouriteIcon = true;
        playlist.favouriteIconId = R.id.ex1_row_favourite;
        playlist.favouriteIconRes = STAR_ON;
        playlist.notFavouriteIconRes = STAR_OFF;
        playlist.playingTextColor = PLAYING;
        playlist.textColor = NORMAL;
        PlaylistPlayerAct.setPendingConfig(playlist);

        ListLayoutConfig favourites = new ListLayoutConfig();
        favourites.layoutId = R.layout.ex1_list;
        favourites.listViewId = R.id.ex1_list;
        favourites.headerTitle = "Favourites";
        favourites.rowLayoutId = R.layout.ex1_song_row;
        favourites.titleViewId = R.id.ex1_title;
        favourites.subtitleViewId = R.id.ex1_subtitle;
        favourites.progressBarId = R.id.ex1_progress;
        favourites.showPlayButton = true;
        favourites.playButtonId = R.id.ex1_row_play;
        favourites.showInfoButton = true;
        favourites.infoButtonId = R.id.ex1_row_ringtone;
        favourites.showFavouriteButton = true;
        favourites.favouriteButtonId = R.id.ex1_row_favourite;
        favourites.showDownloadButtons = true;
        favourites.downloadButtonId = R.id.ex1_row_download;
        favourites.cancelButtonId = R.id.ex1_row_cancel;
        favourites.favouriteIconRes = STAR_ON;
        favourites.notFavouriteIconRes = STAR_OFF;
        favourites.playIconRes = R.drawable.play_btn;
        favourites.textColor = NORMAL;
        // Chained assignment: the highlight and playing colors both become PLAYING.
        favourites.highlightColor = favourites.playingTextColor = PLAYING;
        FavouriteListActivity.setPendingConfig(favourites);

        // The same VideoListConfig type ExampleHost fills for the v2 fragment, here filled through
        // other fields such as listViewId, title, thumbnailContainerId and completedIconId.
        VideoListConfig videos = new VideoListConfig();
        videos.layoutId = R.layout.ex1_list;
        videos.listViewId = R.id.ex1_list;
        videos.title = "Videos";
        videos.rowLayoutId = R.layout.ex1_video_row;
        videos.titleViewId = R.id.ex1_title;
        videos.subtitleViewId = R.id.ex1_subtitle;
        videos.percentViewId = R.id.ex1_percent;
        videos.startButtonId = R.id.ex1_row_download;
        videos.cancelButtonId = R.id.ex1_row_cancel;
        videos.thumbnailId = R.id.ex1_thumb;
        videos.thumbnailContainerId = R.id.ex1_thumb_box;
        videos.progressBarId = R.id.ex1_progress;
        videos.completedIconId = R.id.ex1_row_done;
        videos.showDuration = true;
        VideoListAct.setPendingData(videos);

        // A grid rather than a list: R.layout.ex1_grid with its own cell layout.
        WallpaperScreenData wallpapers = new WallpaperScreenData();
        wallpapers.layoutId = R.layout.ex1_grid;
        wallpapers.gridViewId = R.id.ex1_grid;
        wallpapers.headerTitle = "Wallpapers";
        wallpapers.cellLayoutId = R.layout.ex1_wallpaper_cell;
        wallpapers.coverImageId = R.id.ex1_cover;
        wallpapers.startButtonId = R.id.ex1_row_download;
        wallpapers.progressViewId = R.id.ex1_wheel;
        WallPaperAct.setPendingData(wallpapers);

        // Only a layout and a title are set; no view ids are given for trivia.
        TriviaConfig trivia = new TriviaConfig();
        trivia.layoutRes = R.layout.ex1_trivia;
        trivia.titleText = "Trivia";
        TriviaAct.setConfig(trivia);

        AboutUsScreen about = new AboutUsScreen();
        about.layoutResId = R.layout.ex1_about;
        about.title = "About";
        about.aboutTextViewId = R.id.ex1_about_text;
        about.aboutText = "An example host of the screen library.";
        about.textColor = NORMAL;
        // The brand and client logo views and the register view are given by id only; no images or
        // text are set for them here.
        about.brandLogoViewId = R.id.ex1_brand_logo;
        about.clientLogoViewId = R.id.ex1_client_logo;
        about.registerViewId = R.id.ex1_register;
        AboutUsAct.setPendingScreen(about);

        // The drag demo takes plain static fields rather than a config object, so each one is
        // assigned on the class directly. idViewId reuses ex1_row_handle, the drag handle id of
        // the playlist rows.
        DragNDropListAppActivity.contentLayoutId = R.layout.ex1_drag_list;
        DragNDropListAppActivity.dragListViewId = R.id.ex1_drag_list;
        DragNDropListAppActivity.rowLayoutId = R.layout.ex1_drag_row;
        DragNDropListAppActivity.titleViewId = R.id.ex1_title;
        DragNDropListAppActivity.artistViewId = R.id.ex1_subtitle;
        DragNDropListAppActivity.idViewId = R.id.ex1_row_handle;
    }
}
