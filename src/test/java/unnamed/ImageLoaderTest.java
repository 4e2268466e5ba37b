/*
 * Runs ImageLoader against a local StandInServer that serves files from stubs/www, and checks its
 * three sources in turn. The first display fetches over HTTP and fills both the memory cache and
 * the disk cache. A second display is served at once from memory. After the memory cache is
 * cleared, the cached file is decoded again without another request. The server's request log
 * counts the fetches, and awaitShown waits for a view to get its drawable.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File("stubs/www"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadedImageComesFromMemoryThenFromTheCacheFolderWithoutASecondFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The URL is built from getPort rather than from the 0 passed to start, so it reaches
        // whatever port the server ended up on.
        String url = "http://127.0.0.1:" + server.getPort() + "/thumbs/baa_baa.png";
        ImageLoader loader = new ImageLoader(app, false);
        ImageView view = new ImageView(app);

        loader.displayImage(url, view);
        Bitmap loaded = awaitShown(view);
        assertSame(loaded, loader.memoryCache.getBitmap(url));
        assertEquals(1, server.getRequests().size());

        // Served from memory at once, with no task and no fetch.
        ImageView other = new ImageView(app);
        loader.displayImage(url, other);
        // There is no awaitShown here, so the drawable must already be set when displayImage
        // returns; with a null drawable the call on it fails the test.
        assertSame(loaded, ((BitmapDrawable) other.getDrawable()).getBitmap());

        // With memory cleared it is decoded again from the cache folder, still without a fetch.
        loader.memoryCache.clear();
        assertTrue(loader.diskCache.getCacheFile(url).length() > 0);
        ImageView third = new ImageView(app);
        loader.displayImage(url, third);
        assertNotNull(awaitShown(third));
        assertNotNull(loader.memoryCache.getBitmap(url));
        // The count is still one request, so the third display came from the cache file checked
        // above and not from the network.
        assertEquals(1, server.getRequests().size());
    }

    static Bitmap awaitShown(ImageView view) throws InterruptedException {
        // Waits up to 600 rounds of 50 ms, about 30 seconds. Each round idles the main looper so
        // that work posted to it can set the drawable. If time runs out, the drawable is null and
        // the return line throws.
        for (int i = 0; i < 600 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
