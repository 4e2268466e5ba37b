/*
 * Shows network images in ImageViews, trying a memory cache, then a disk cache file, then a
 * download on a five-thread pool. displayImage records in imageViews the URL each view currently
 * wants, shows a cached bitmap at once, and otherwise queues a BitmapLoadTask and shows the stub
 * image. The task reads the disk file or downloads into it, decodes it with power-of-two
 * subsampling, stores the result in memoryCache and posts a BitmapDisplayer to the handler. The
 * task and the displayer both check isImageViewReused, so a recycled view that now wants another
 * URL is never given a stale image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{

    MemoryCache memoryCache = new MemoryCache();
    FileCache diskCache;
    /**
     * Maps each view to the URL it last asked for. Weak keys let views that are no longer in use
     * drop out, and the synchronized wrapper lets pool threads read the map while the UI thread
     * writes to it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the loader must be
     * built on the UI thread for BitmapDisplayer to touch views.
     */
    Handler handler = new Handler();
    /**
     * Set only when shouldScale is true and left at 0 otherwise.
     */
    int stubImageId;
    boolean shouldScale = true;

    public ImageLoader(Context context, boolean shouldScale)
    {
        diskCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
        this.shouldScale = shouldScale;
        if (this.shouldScale)
            stubImageId = R.drawable.ic_launcher;
    }

    /**
     * Writing the map entry first makes any in-flight task for an older URL on this view see
     * itself as reused and drop its result.
     */
    public void displayImage(String url, ImageView imageView)
    {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        } else
        {
            queuePhoto(url, imageView);
            imageView.setImageResource(stubImageId);
        }
    }

    /**
     * Runs on the caller's thread and only enqueues work; the fixed pool runs at most five loads
     * at once and queues the rest.
     */
    private void queuePhoto(String url, ImageView imageView)
    {
        ImageRequest request = new ImageRequest(url, imageView);
        executor.submit(new BitmapLoadTask(request));
    }

    /**
     * Disk first: decodeFile returns null when the cache file does not exist. On a miss the
     * download is written into that same file, which fills the disk cache, and is then decoded
     * from it.
     */
    private Bitmap getBitmap(String url)
    {
        File f = diskCache.getCacheFile(url);
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null)
        {
            return bitmap;
        }
        try
        {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // try-with-resources closes both streams before the finally block disconnects.
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(f))
            {
                StreamUtils.copyStream(is, os);
            } finally
            {
                connection.disconnect();
            }
            return decodeFile(f);
        } catch (Throwable ex)
        {
            ex.printStackTrace();
            // Any failure, including OutOfMemoryError, returns null. On out-of-memory the memory
            // cache is emptied to free space for later loads.
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    /**
     * Decodes twice. The first pass reads only the dimensions, and the second decodes with
     * inSampleSize set to the computed power of two. Returns null when the file is missing,
     * silently, because that is the normal disk-cache miss.
     */
    private Bitmap decodeFile(File f)
    {
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            // Target is 15% of the screen width, for example 150 px on a 1000 px screen.
            final int REQUIRED_SIZE = (int) (BaseAct.screenWidth * .15);

            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            if (shouldScale)
            {
                // Halves while both halves stay at or above the target. For a 1200x800 image and a
                // 150 target: 600x400 gives scale 2, then 300x200 gives scale 4, then 100 is below
                // 150 and the loop stops, so the image decodes at about 300x200.
                while (true)
                {
                    if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                        break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e)
        {
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the view has no entry or now wants a different URL, meaning this request's result
     * must not be shown.
     */
    boolean isImageViewReused(ImageRequest imageRequest)
    {
        String tag = imageViews.get(imageRequest.imageView);
        return tag == null || !tag.equals(imageRequest.url);
    }

    /**
     * Empties both the in-memory bitmaps and the cache files on disk.
     */
    public void clearCache()
    {
        memoryCache.clear();
        diskCache.clearCache();
    }

    /**
     * Runs on a pool thread and does the blocking disk and network work off the UI thread.
     */
    class BitmapLoadTask implements Runnable
    {
        ImageRequest photoToLoad;

        BitmapLoadTask(ImageRequest photoToLoad)
        {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run()
        {
            try
            {
                // Skips the load entirely when the view was reassigned while the task waited in
                // the queue.
                if (isImageViewReused(photoToLoad))
                    return;
                Bitmap bmp = getBitmap(photoToLoad.url);
                memoryCache.putBitmap(photoToLoad.url, bmp);
                // Checks again after the slow load, since the view may have been recycled
                // meanwhile.
                if (isImageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            } catch (Throwable th)
            {
                // Errors end only this task; the pool thread stays usable.
                th.printStackTrace();
            }
        }
    }

    /**
     * Runs on the handler's thread, where view updates are allowed.
     */
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageRequest photoToLoad;

        public BitmapDisplayer(Bitmap b, ImageRequest p)
        {
            bitmap = b;
            photoToLoad = p;
        }

        public void run()
        {
            // Checks a third time, because the view can change between the post and this run.
            if (isImageViewReused(photoToLoad))
                return;
            // A null bitmap from a failed load falls back to the stub image.
            if (bitmap != null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(stubImageId);
        }
    }

    class ImageRequest
    {
        public String url;
        public ImageView imageView;

        public ImageRequest(String u, ImageView i)
        {
            url = u;
            imageView = i;
        }
    }

}
