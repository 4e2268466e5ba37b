package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabelor.dm.DownloadActivity;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.v2.BaseAct;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import unnamed.PrivacyPolicyDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device the start host plays, shared with the tests that use the screens as a user does: the
 * stand-in server, media, a storage card, the app's signature, the media store, the services, the
 * main looper; finding, tapping and typing into what shows, the options menu, popup windows, long
 * presses and gestures, and the audio visualizer's captures.
 */
public class Device {

    /** A stream's media that never prepares. */
    private static final ShadowMediaPlayer.MediaInfo UNFETCHED = new ShadowMediaPlayer.MediaInfo(0, -1);

    /** The manifest's services the device runs, by class name. */
    private static final Map<String, Service> running = new HashMap<>();

    /**
     * Starts the stand-in server on port 18080 serving that folder and readies the device: 5-second media (streams it can fetch),
     * a card of 4 GB with 2 GB free, the app's signature, the media store, the manifest's services bound,
     * and the library's static state as a new process has it.
     */
    public static StandInServer start(File www) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(18080, www);
        ShadowMediaPlayer.setMediaInfoProvider(source -> fetches(ReflectionHelpers.getField(source, "dataSource")) ? new ShadowMediaPlayer.MediaInfo(5000, 500) : UNFETCHED);
        // A player with no source yet reports a length of 0, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0)));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(app.getPackageName().getBytes("UTF-8"))};
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        // Binding a service hands back the binder the service itself returns, as the device would.
        running.clear();
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<?> type = Class.forName(info.name);
            if (IntentService.class.isAssignableFrom(type)) continue;
            Intent intent = new Intent().setClassName(app, info.name);
            running.put(info.name, Robolectric.buildService(type.asSubclass(Service.class), intent).create().get());
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), running.get(info.name).onBind(intent));
        }
        // what an earlier test left in this process
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(BaseAct.class, "callInterrupted", false);
        BaseAct.mediaPlayer = BaseActivity.mediaPlayer = null;
        BaseAct.playlist = BaseActivity.playlist = null;
        BaseAct.songUrl = BaseActivity.currentSongUrl = null;
        BaseAct.songIndex = BaseActivity.currentSongIndex = 0;
        BaseAct.songTitle = BaseActivity.currentSongTitle = "";
        BaseAct.songPlaying = BaseActivity.songPlaying = false;
        BaseAct.songPaused = BaseActivity.songPaused = true;
        BaseActivity.repeatOne = BaseActivity.repeatAll = false;
        DownloadActivity.downloadProgress.clear();
        FavouriteListActivity.favouritesMode = 0;
        SearchAct.songs = new ArrayList<>();
        PrivacyPolicyDialog.lastUrl = "";
        return server;
    }

    /** Whether the device can fetch a media source: a local file, or a stream the network is up for and the server answers. */
    public static boolean fetches(String source) {
        if (!source.startsWith("http")) return true;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() == null) return false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() < 400;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends a test: the downloads still running are cancelled and the server stops. */
    public static void stop(StandInServer server) {
        DownloadManager downloads = ReflectionHelpers.getStaticField(DownloadManager.class, "instance");
        for (Downloader downloader : downloads == null ? new ArrayList<Downloader>() : downloads.getDownloaders()) downloader.cancel();
        server.stop();
    }

    /** The services the app started since the last look, run as the device runs them; the intents of those that are not intent services. */
    public static List<Intent> startServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = next.getComponent() == null ? null : ReflectionHelpers.loadClass(Device.class.getClassLoader(), next.getComponent().getClassName());
            if (type != null && IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), next).create().handleIntent();
            } else if (type != null) {
                if (!running.containsKey(type.getName())) running.put(type.getName(), Robolectric.buildService(type.asSubclass(Service.class), next).create().get());
                running.get(type.getName()).onStartCommand(next, 0, 1);
                started.add(next);
            }
        }
        return started;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper 50 ms a step, and the app's threads in real time, until the condition holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 600) fail("the app did not get there");
            Thread.sleep(20);
            idle(50);
        }
    }

    /** Commands beyond Host's: hold TEXT, drag TEXT to TEXT, swipe left|right, doubletap TEXT. False for an unknown verb. */
    public static boolean command(String verb, String arg, View root) {
        switch (verb) {
            case "hold":
                View view = find(root, arg);
                View row = itemOf(view);
                if (row != null && row.getParent() instanceof AbsListView && ((AbsListView) row.getParent()).getOnItemLongClickListener() != null) {
                    AbsListView list = (AbsListView) row.getParent();
                    int position = list.getPositionForView(row);
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                } else if (view != null) {
                    view.performLongClick();
                }
                break;
            case "drag":
                View handle = find(root, arg.substring(0, arg.lastIndexOf(" to ")));
                View target = row(root, arg.substring(arg.lastIndexOf(" to ") + 4));
                ViewGroup list = (ViewGroup) itemOf(handle).getParent();
                float[] from = centre(list, handle), to = centre(list, target);
                gesture(list, 0, new float[][]{from, {from[0], (from[1] + to[1]) / 2}, to});
                break;
            case "swipe":
                for (View pager : views(root)) {
                    if (!pager.isShown() || !pager.getClass().getSimpleName().equals("ViewPager")) continue;
                    float y = pager.getHeight() / 2f, w = pager.getWidth(), dir = arg.equals("left") ? -1 : 1;
                    gesture(pager, 0, new float[][]{{w / 2 - dir * w * 0.3f, y}, {w / 2, y}, {w / 2 + dir * w * 0.3f, y}});
                    break;
                }
                break;
            case "doubletap":
                View image = find(root, arg);
                float[] c = centre(image, image);
                gesture(image, 0, new float[][]{c});
                gesture(image, 100, new float[][]{c});
                break;
            default:
                return false;
        }
        return true;
    }

    /** A display frame: scrolling views take their next scroll step, and the visualizers take a capture. */
    public static void frame(View root) {
        for (View view : views(root)) view.computeScroll();
        for (CapturingVisualizer visualizer : new ArrayList<>(CapturingVisualizer.linked)) visualizer.triggerDataCapture();
    }

    /** The open dialog on top, null when none shows; a destroyed screen's dialogs are gone with it. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) return shown.get(i);
        }
        return null;
    }

    /** The topmost popup window's view, null when none shows. */
    public static View popup() {
        View top = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) top = root;
        }
        return top;
    }

    /** What is on top: the popup window, else the open dialog, else the screen. */
    public static View root(Activity activity) {
        Dialog dialog = dialog();
        return popup() != null ? popup() : (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    /** The list row that shows the text, for "LABEL @ ROW TEXT". */
    public static View row(View root, String text) {
        for (View view : views(root)) {
            if (view.isShown() && !offPage(view) && text.equalsIgnoreCase(label(view)) && itemOf(view) != null) return itemOf(view);
        }
        return null;
    }

    /** The shown view with that label; "LABEL @ ROW TEXT" looks in the list row showing ROW TEXT only, "@ ROW TEXT" is that row. */
    public static View find(View root, String text) {
        if (text.contains("@ ")) root = row(root, text.substring(text.indexOf("@ ") + 2));
        String label = wanted(text);
        for (View view : root == null ? new ArrayList<View>() : views(root)) {
            if (view.isShown() && !offPage(view) && label.equalsIgnoreCase(label(view))) return view;
        }
        return null;
    }

    /** The label a text for find names: LABEL of "LABEL @ ROW TEXT", ROW TEXT of "@ ROW TEXT". */
    static String wanted(String text) {
        if (!text.contains("@ ")) return text;
        return text.startsWith("@ ") ? text.substring(2) : text.substring(0, text.indexOf(" @ "));
    }

    /** Taps the view find finds; false when nothing shows the text. */
    public static boolean tap(View root, String text) {
        View view = find(root, text);
        if (view != null) click(view);
        return view != null;
    }

    /** A tap on the view: the list row it is in takes it as an item click, else the nearest view up that takes taps. */
    public static void click(View view) {
        if (view instanceof EditText) view.requestFocus(); // a touch puts the cursor in a field
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.getParent() instanceof AdapterView && !target.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable() || target.hasOnClickListeners()) {
                target.performClick();
                return;
            }
        }
        view.performClick();
    }

    /** Types into the focused field, else the first empty one; false when there is no field. */
    public static boolean type(View root, String text) {
        EditText target = null;
        for (View view : views(root)) {
            if (view instanceof EditText && (view.isFocused() || (target == null && ((EditText) view).getText().length() == 0))) {
                target = (EditText) view;
            }
        }
        if (target != null) target.setText(text);
        return target != null;
    }

    /** The options menu's items, each submenu's after its item. */
    public static List<MenuItem> menu(Activity activity) {
        List<MenuItem> items = new ArrayList<>();
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(item);
            if (item.hasSubMenu()) {
                for (int j = 0; j < item.getSubMenu().size(); j++) items.add(item.getSubMenu().getItem(j));
            }
        }
        return items;
    }

    /** Picks the options-menu item with that title; false when there is none. */
    public static boolean select(Activity activity, String title) {
        for (MenuItem item : menu(activity)) {
            if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                activity.onOptionsItemSelected(item);
                return true;
            }
        }
        return false;
    }

    /** A pager shows one page; the pages beside it are laid out off the screen. */
    static boolean offPage(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) v.getParent();
                if (Math.round((float) v.getLeft() / Math.max(1, pager.getWidth())) != pager.getCurrentItem()) return true;
            }
        }
        return false;
    }

    static String label(View view) {
        if (view instanceof EditText) {
            CharSequence text = ((EditText) view).getText();
            return text.length() > 0 ? text.toString() : String.valueOf(((EditText) view).getHint());
        }
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) all.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return all;
    }

    /** The row of a list view or a recycler view that the view is in. */
    private static View itemOf(View view) {
        for (; view != null && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView) return view;
        }
        return null;
    }

    private static float[] centre(View in, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        if (view != in) ((ViewGroup) in).offsetDescendantRectToMyCoords(view, rect);
        return new float[]{rect.exactCenterX(), rect.exactCenterY()};
    }

    /** A finger down at the first point after some milliseconds, moved through the others and lifted at the last, 20 ms a step. */
    private static void gesture(View view, long after, float[][] points) {
        long down = SystemClock.uptimeMillis() + after;
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] at = points[Math.min(i, points.length - 1)];
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, at[0], at[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The media store's audio: the mp3 files on external storage, as its scanner finds them (title from the file name). */
    public static class MediaFiles extends ContentProvider {
        private int inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.COMPOSER,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION});
            List<File> files = new ArrayList<>();
            mp3s(Environment.getExternalStorageDirectory(), files);
            for (File file : files) {
                cursor.addRow(new Object[]{cursor.getCount() + 1, file.getName().replaceAll("\\.mp3$", ""), "", "", "", file.getPath(), 0, 5000});
            }
            return cursor;
        }

        private static void mp3s(File dir, List<File> found) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isDirectory()) mp3s(file, found);
                else if (file.getName().endsWith(".mp3")) found.add(file);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1000 + ++inserted);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The media player as a device has it: a stream it cannot fetch fails while it prepares, with an I/O error. */
    @Implements(MediaPlayer.class)
    public static class FetchingMediaPlayer extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void prepareAsync() {
            super.prepareAsync();
            if (getMediaInfo() == UNFETCHED) postEvent((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    /** The visualizer as a device has it: a capture range, and captures of a steady tone when the host asks. */
    @Implements(Visualizer.class)
    public static class CapturingVisualizer extends ShadowVisualizer {
        static final List<CapturingVisualizer> linked = new ArrayList<>();

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            setSource(new VisualizerSource() {
                @Override
                public int getWaveForm(byte[] bytes) {
                    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                    return Visualizer.SUCCESS;
                }

                @Override
                public int getFft(byte[] bytes) {
                    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (40 - i % 40);
                    return Visualizer.SUCCESS;
                }
            });
            linked.add(this);
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }

        @Override
        @Implementation
        protected void native_release() {
            linked.remove(this);
            super.native_release();
        }
    }
}
