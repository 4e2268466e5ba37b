package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * More of the device the start host plays: popup windows, long presses and gestures, the media
 * store's audio files and the audio visualizer's captures.
 */
public class Device {

    static void start() {
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /** Commands beyond Host's: hold TEXT, drag TEXT to TEXT, swipe left|right, doubletap TEXT. False for an unknown verb. */
    public static boolean command(String verb, String arg, View root) {
        switch (verb) {
            case "hold":
                View view = find(root, arg);
                View row = rowOf(view);
                if (row != null && ((AbsListView) row.getParent()).getOnItemLongClickListener() != null) {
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
                ViewGroup list = (ViewGroup) rowOf(handle).getParent();
                float[] from = centre(list, handle), to = centre(list, target);
                gesture(list, 0, new float[][]{from, {from[0], (from[1] + to[1]) / 2}, to});
                break;
            case "swipe":
                for (View pager : Host.views(root)) {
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
        for (View view : Host.views(root)) view.computeScroll();
        for (CapturingVisualizer visualizer : new ArrayList<>(CapturingVisualizer.linked)) visualizer.triggerDataCapture();
    }

    /** The topmost popup window's view, null when none shows. */
    public static View popup() {
        View top = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) top = root;
        }
        return top;
    }

    /** The list row that shows the text, for "LABEL @ ROW TEXT". */
    public static View row(View root, String text) {
        for (View view : Host.views(root)) {
            if (view.isShown() && !Host.offPage(view) && text.equalsIgnoreCase(Host.label(view)) && itemOf(view) != null) return itemOf(view);
        }
        return null;
    }

    /** The shown view with that label; "LABEL @ ROW TEXT" looks in the list row showing ROW TEXT only, "@ ROW TEXT" is that row. */
    public static View find(View root, String text) {
        if (text.contains("@ ")) {
            String rowText = text.substring(text.indexOf("@ ") + 2);
            root = row(root, rowText);
            text = text.startsWith("@ ") ? rowText : text.substring(0, text.indexOf(" @ "));
        }
        for (View view : root == null ? new ArrayList<View>() : Host.views(root)) {
            if (view.isShown() && !Host.offPage(view) && text.equalsIgnoreCase(Host.label(view))) return view;
        }
        return null;
    }

    /** For a picture the user can zoom: the size it shows at. */
    static String shown(ImageView view) {
        if (view.getScaleType() != ImageView.ScaleType.MATRIX || view.getDrawable() == null) return "";
        RectF bounds = new RectF(view.getDrawable().getBounds());
        new Matrix(view.getImageMatrix()).mapRect(bounds);
        return " (shown " + Math.round(bounds.width()) + "x" + Math.round(bounds.height()) + ")";
    }

    /** The row of a list view or a recycler view that the view is in. */
    private static View itemOf(View view) {
        for (; view != null && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView) return view;
        }
        return null;
    }

    private static View rowOf(View view) {
        for (; view != null && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) return view;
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
