package example;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brabelor.dm.DownloadManager;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.helper.NotificationService;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.fragment.SongListPagerFragment;
import com.brabelor.popular_collection_of_nurseryrhymes.R;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and the v2 home for the tests of the library's v2 screens as the example host sets
 * them up: the stand-in server, a storage card, 5-second media, the main looper, and BaseAct opened
 * with the example's home items.
 */
class V2Home {

    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    final BaseAct home;

    V2Home() throws Exception {
        server = StandInServer.start(18080, new File("stubs/www"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 500));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                Robolectric.buildService(NotificationService.class).create().get().onBind(null));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // what earlier tests left in this process
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(SongListPagerFragment.class, "cachedView", null);
        BaseAct.mediaPlayer = null;
        BaseAct.playlist = null;
        BaseAct.songUrl = null;
        BaseAct.songIndex = 0;
        BaseAct.songTitle = "";
        BaseAct.songPlaying = false;
        BaseAct.songPaused = true;
        BaseAct.downloadProgress.clear();
        FavouriteListActivity.favouritesMode = 0;
        SearchAct.songs = new ArrayList<>();
        ExampleHost.configureScreens();
        Intent intent = new Intent(app, BaseAct.class).putParcelableArrayListExtra(BaseAct.HOME_ITEMS_LIST_EXTRA, ExampleHost.homeItems());
        home = Robolectric.buildActivity(BaseAct.class, intent).setup().get();
        idle(0);
    }

    void stop() {
        for (com.brabelor.dm.Downloader downloader : home.downloadManager.getDownloaders()) downloader.cancel();
        server.stop();
    }

    /** Picks the home item with that title from the options menu. */
    void open(String title) {
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        MenuItem options = menu.getItem(0);
        for (int i = 0; i < options.getSubMenu().size(); i++) {
            if (title.contentEquals(options.getSubMenu().getItem(i).getTitle())) {
                home.onOptionsItemSelected(options.getSubMenu().getItem(i));
                idle(0);
                return;
            }
        }
        fail("no home item " + title);
    }

    /** The shown view with that text: in the open dialog, else in the screen's content, else in the player bar. */
    View view(String text) {
        Dialog dialog = dialog();
        View found = dialog != null ? find(dialog.getWindow().getDecorView(), text) : find(home.findViewById(R.id.ex_container), text);
        if (found == null && dialog == null) found = find(home.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    boolean shows(String text) {
        Dialog dialog = dialog();
        return find(dialog != null ? dialog.getWindow().getDecorView() : home.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view showing the text, or the row that takes the tap. */
    void tap(String text) {
        for (View view = view(text); view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                break;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                break;
            }
        }
        idle(0);
    }

    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper 50 ms a step, and the download threads in real time, until the condition holds. */
    void until(BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 400) fail("did not get there");
            Thread.sleep(20);
            idle(50);
        }
    }

    static View find(View root, String text) {
        if (root == null || !root.isShown() || onOtherPage(root)) return null;
        CharSequence shown = root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription();
        if (shown != null && text.equalsIgnoreCase(shown.toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean onOtherPage(View view) {
        if (!(view.getParent() instanceof ViewPager)) return false;
        ViewPager pager = (ViewPager) view.getParent();
        return Math.round((float) view.getLeft() / Math.max(1, pager.getWidth())) != pager.getCurrentItem();
    }
}
