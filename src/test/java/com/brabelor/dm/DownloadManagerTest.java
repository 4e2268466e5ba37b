package com.brabelor.dm;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import unnamed.DownloadsDb;
import unnamed.FileDownloadHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    static final File WWW = new File("stubs/www");

    StandInServer server;
    Application app;
    DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed here, and url() reads the real port back from getPort(), so each url
        // points at this run's server.
        server = StandInServer.start(0, WWW);
        app = RuntimeEnvironment.getApplication();
        // The singleton is cleared before getInstance so this test gets a manager built on the
        // current application rather than one left by an earlier test; tearDown clears it again.
        DownloadManager.instance = null;
        manager = DownloadManager.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
        DownloadManager.instance = null;
    }

    @Test
    public void downloadCompletesAndStaysCompleteInTheDb() throws Exception {
        Recorder screen = Robolectric.buildActivity(Recorder.class).setup().get();
        String url = url("twinkle_twinkle.mp4");
        // The quality label selects a subfolder: the expected path below is the helper's download
        // path with "3G" appended.
        manager.setDownloadQuality("3G/Wi-Fi");
        manager.addDownload(url);
        waitFor(() -> manager.getStatus(url) == DownloadManager.Status.COMPLETE);

        String path = manager.getFilePath(url);
        assertEquals(new File(new FileDownloadHelper(app).getDownloadPath() + "3G", "twinkle_twinkle.mp4").getPath(), path);
        assertArrayEquals(served("twinkle_twinkle.mp4"), Files.readAllBytes(new File(path).toPath()));
        assertTrue(screen.events.contains("DOWNLOADING"));
        assertTrue(screen.events.contains("100%"));
        assertEquals("COMPLETE", screen.events.get(screen.events.size() - 1));

        // a restart reads the state back; SplashAct's copied old files count as downloaded
        new DownloadsDb(app).insertDownload("baa_baa.mp4", url("baa_baa.mp4"), "43", "43", "1", "1", "/old/files/baa_baa.mp4");
        // A second manager, built without getInstance, must report both the finished download and
        // the hand-inserted row as COMPLETE, with their stored paths.
        DownloadManager restarted = new DownloadManager(app);
        assertEquals(DownloadManager.Status.COMPLETE, restarted.getStatus(url));
        assertEquals(path, restarted.getFilePath(url));
        assertEquals(DownloadManager.Status.COMPLETE, restarted.getStatus(url("baa_baa.mp4")));
        assertEquals("/old/files/baa_baa.mp4", restarted.getFilePath(url("baa_baa.mp4")));
    }

    @Test
    public void cutDownloadResumesWithRangeRequest() throws Exception {
        String url = url("jacknjill.mp4");
        // Resume is enabled before the download so that resumeAll below restarts it. The server
        // cuts the body after 20000 bytes, which leaves the download INCOMPLETE with exactly those
        // bytes on disk.
        manager.setResumeEnabled(true);
        server.cutAfter("/videos/jacknjill.mp4", 20000);
        manager.addDownload(url);
        waitFor(() -> manager.getStatus(url) == DownloadManager.Status.INCOMPLETE);
        assertEquals(20000, new File(manager.getFilePath(url)).length());

        DownloadManager.resumeAll();
        waitFor(() -> manager.getStatus(url) == DownloadManager.Status.COMPLETE);
        // The resumed request asks only for the missing tail: 20000 bytes already saved gives the
        // range bytes=20000-.
        assertTrue(server.getRequests().contains("GET /videos/jacknjill.mp4 bytes=20000-"));
        assertArrayEquals(served("jacknjill.mp4"), Files.readAllBytes(new File(manager.getFilePath(url)).toPath()));
    }

    @Test
    public void secondDownloadWaitsForTheFreeSlot() throws Exception {
        String first = url("johny_johny.mp4");
        String second = url("itsy_bitsy_spider.mp4");
        // With one slot and a 200 ms delay per chunk, the first download is still running when the
        // second is queued. The second must therefore wait as IN_QUEUE, and the server sees a
        // single request.
        manager.setMaxConcurrentDownloads(1);
        server.setChunkDelayMillis(200);
        manager.addDownload(first);
        manager.addDownload(second);
        assertEquals(DownloadManager.Status.IN_PROGRESS, manager.getStatus(first));
        waitFor(() -> new File(manager.getFilePath(first)).length() > 0);
        assertEquals(DownloadManager.Status.IN_QUEUE, manager.getStatus(second));
        assertEquals(1, server.getRequests().size());

        waitFor(() -> manager.getStatus(second) == DownloadManager.Status.COMPLETE);
        assertEquals(DownloadManager.Status.COMPLETE, manager.getStatus(first));
        assertArrayEquals(served("itsy_bitsy_spider.mp4"), Files.readAllBytes(new File(manager.getFilePath(second)).toPath()));
    }

    @Test
    public void cancelLeavesIncompleteAndRemoveDeletesFileAndRecord() throws Exception {
        String url = url("the_wheels_of_the_bus.mp4");
        // A one-second delay per chunk keeps the transfer running long enough to cancel it after
        // its first bytes are written.
        server.setChunkDelayMillis(1000);
        manager.addDownload(url);
        waitFor(() -> new File(manager.getFilePath(url)).length() > 0);
        manager.cancelDownload(url);
        assertEquals(DownloadManager.Status.INCOMPLETE, manager.getStatus(url));
        // Waiting for the downloader list to empty and then calling resumeAll checks that a
        // cancelled download is not restarted, and that its partial file stays shorter than the
        // served one.
        waitFor(() -> manager.getDownloaders().isEmpty());
        DownloadManager.resumeAll();
        assertEquals(DownloadManager.Status.INCOMPLETE, manager.getStatus(url));
        File file = new File(manager.getFilePath(url));
        assertTrue(file.length() > 0 && file.length() < served("the_wheels_of_the_bus.mp4").length);

        // removeDownload deletes the partial file and its path: afterwards getFilePath is null
        // while the status still reads INCOMPLETE.
        manager.removeDownload(url);
        assertFalse(file.exists());
        assertEquals(DownloadManager.Status.INCOMPLETE, manager.getStatus(url));
        assertNull(manager.getFilePath(url));
    }

    String url(String video) {
        return "http://127.0.0.1:" + server.getPort() + "/videos/" + video;
    }

    static byte[] served(String video) throws Exception {
        return Files.readAllBytes(new File(WWW, "videos/" + video).toPath());
    }

    /**
     * Polls for up to 20 seconds. Each pass runs pending main-looper tasks, checks the condition,
     * then sleeps 20 ms. On timeout the test fails with "timed out", and an exception from the
     * condition propagates and fails the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Activity that records each onProgress call as a percent string such as "100%" and each
     * status callback by its enum name, in arrival order.
     */
    public static class Recorder extends DownloadActivity {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onProgress(String url, int percent) {
            events.add(percent + "%");
        }

        @Override
        public void onDownloadStatus(Downloader.DownloadStatus status, String url, String localPath) {
            events.add(status.name());
        }
    }
}
