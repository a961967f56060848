/*
 * Runs DownloadManager against a local HttpServer on the loopback address. The server has three
 * routes: a 20000-byte patterned body, a slow 100 KiB body, and a 404. Each test queues a
 * DownloadInfo and waits on the shared observer's event list or on the state broadcasts
 * Robolectric recorded. It then checks the file on disk, the broadcast order and the install
 * activity. setUp clears the DownloadManager and NotiManager singletons so each test builds fresh
 * ones. tearDown shuts the manager's executor down and waits for it before it unregisters the
 * observer and stops the server.
 */
package com.calvafen.launcher.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher3.LauncherTestSupport;
import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.RuiIntent;
import com.dorletec.launcher.xiaohuo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Static, so setUp refills it each run. Byte i holds (byte) i, so index 300 holds 44. A
     * byte-for-byte compare of the downloaded file therefore catches reordered or dropped chunks,
     * not only a wrong length.
     */
    private static final byte[] APK = new byte[20000];

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the observer callbacks add to it while the test thread polls it through
     * waitFor and reads it in the assertions.
     */
    private final List<String> observed = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;

    /**
     * Records each callback as a word, so a test can compare the whole sequence at once, for
     * example start, position, end.
     */
    private final DownloadObserver observer = new DownloadObserver() {
        public void onLoadStart(String key) { observed.add("start"); }
        // Any number of progress calls is recorded as a single "position", so the expected list
        // does not depend on how many chunks the transfer took.
        public void onLoadPosition(String key, long val) { if (!observed.contains("position")) observed.add("position"); }
        public void onLoadEnd(String key) { observed.add("end"); }
        public void onLoadError(String key) { observed.add("error"); }
        public void onLoadCancel(String key) { observed.add("cancel"); }
    };

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        // Resetting the singletons gives each test a manager whose executor was not shut down by
        // the previous test's tearDown.
        LauncherTestSupport.clearStatic(DownloadManager.class, "sInstance");
        LauncherTestSupport.clearStatic(NotiManager.class, "sInstance");
        // Port 0 lets the system pick a free port, and backlog 0 takes the default, so parallel
        // runs do not clash. base is built from the port that was actually chosen.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.createContext("/slow.apk", exchange -> {
            // Announces 100 * 1024 = 102400 bytes but writes 1 KiB every 30 ms, about 3 seconds in
            // all. That leaves time to see progress and to cancel mid-transfer. The catch ends the
            // handler quietly when the client closes the connection.
            exchange.sendResponseHeaders(200, 100 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(30);
                }
            } catch (Exception e) {
                // The client went away.
            }
        });
        server.createContext("/missing.apk", exchange -> {
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The observable is a process-wide singleton, so this registration must be undone in
        // tearDown. Otherwise a later test's events would also land in this instance's list.
        DownLoadObserverable.getInstance().registerObserver(observer);
    }

    @After
    public void tearDown() throws Exception {
        // Tasks still queued or running end here, so that what they report stays in this test.
        DownloadManager manager = DownloadManager.getInstance(app);
        manager.shutDown();
        // exec is private, so it is read by reflection. The wait is capped at 10 seconds, and its
        // boolean result is not checked.
        Field exec = DownloadManager.class.getDeclaredField("exec");
        exec.setAccessible(true);
        ((ExecutorService) exec.get(manager)).awaitTermination(10, TimeUnit.SECONDS);
        // Unregistered only after the executor has stopped, so the last callbacks of this test
        // still reach this list rather than the next test's.
        DownLoadObserverable.getInstance().unregisterObserver(observer);
        server.stop(0);
    }

    /** The download states broadcast so far, in order. */
    private List<Integer> states() {
        // Re-reads every broadcast recorded so far on each call, so callers see the latest states.
        // An intent of the right action without the extra counts as -1.
        ArrayList<Integer> states = new ArrayList<Integer>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RuiIntent.getAction4DownloadStateChange().equals(intent.getAction())) {
                // Only intents with the download-state action are kept; other broadcasts the
                // manager or launcher send are skipped.
                states.add(intent.getIntExtra("downloadState", -1));
            }
        }
        return states;
    }

    /**
     * The target is the cache folder's "downloads" plus the path, so "/app.apk" lands in
     * downloads/app.apk. Two calls with one path give separate objects with equal fields. The
     * repeat and cancel tests expect the manager to match tasks by those values.
     */
    private DownloadInfo download(String path) {
        return new DownloadInfo(base + path, new ComponentName("com.example.game", "com.example.game.Main"),
                "Game", DownloadManager.DOWNLOAD_TYPE_APK, new File(app.getCacheDir(), "downloads" + path));
    }

    @Test
    public void downloadLandsInItsFileAndAsksToBeInstalled() throws Exception {
        DownloadInfo info = download("/app.apk");
        DownloadManager.getInstance(app).addDownloadTask(info);
        // "end" is the signal that the file is complete; the byte compare and broadcast checks
        // only run after it.
        LauncherTestSupport.waitFor(() -> observed.contains("end"));

        assertArrayEquals(APK, Files.readAllBytes(info.getContent().toPath()));
        // The first broadcast must be START, at least one ING must appear, and the last must be
        // DONE.
        assertEquals(DownloadManager.STAT_DOWNLOAD_START, (int) states().get(0));
        assertTrue(states().contains(DownloadManager.STAT_DOWNLOAD_ING));
        assertEquals(DownloadManager.STAT_DOWNLOAD_DONE, (int) states().get(states().size() - 1));
        assertEquals(java.util.Arrays.asList("start", "position", "end"), observed);
        // The finished download is expected to start an ACTION_VIEW of the APK MIME type whose
        // data path is the downloaded file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(info.getContent().getPath(), install.getData().getPath());
    }

    @Test
    public void addingTheSameDownloadTwiceToastsRepeat() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        // The slow route keeps the first task running while the second, equal one is added.
        manager.addDownloadTask(download("/slow.apk"));
        // This second add is what should raise the repeat toast with the title "Game". waitFor is
        // used because the toast need not appear synchronously.
        manager.addDownloadTask(download("/slow.apk"));
        LauncherTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.rui_download_repeat, "Game"), ShadowToast.getTextOfLatestToast());
        // Cancels with a fresh but equal DownloadInfo, and then waits for "cancel", so the slow
        // transfer does not run on into tearDown.
        manager.cancelTask(download("/slow.apk"));
        LauncherTestSupport.waitFor(() -> observed.contains("cancel"));
    }

    @Test
    public void cancelledDownloadDeletesItsFileAndSaysCancel() throws Exception {
        DownloadInfo info = download("/slow.apk");
        DownloadManager manager = DownloadManager.getInstance(app);
        manager.addDownloadTask(info);
        // Waiting for the first progress call makes sure the partial file exists before the
        // cancel, so the later deletion check is meaningful.
        LauncherTestSupport.waitFor(() -> observed.contains("position"));
        assertTrue(info.getContent().exists());

        manager.cancelTask(info);
        // Waits for the cancel broadcast and the deletion together, since the two need not happen
        // at the same moment.
        LauncherTestSupport.waitFor(() -> states().contains(DownloadManager.STAT_DOWNLOAD_CANCEL)
                && !info.getContent().exists());
        assertTrue(observed.contains("cancel"));
        assertFalse(info.getContent().exists());
        // A cancelled task must never reach the DONE state.
        assertFalse(states().contains(DownloadManager.STAT_DOWNLOAD_DONE));
    }

    @Test
    public void serverErrorSaysFailed() throws Exception {
        // The 404 route sends no body, so the task must fail before any progress.
        DownloadInfo info = download("/missing.apk");
        DownloadManager.getInstance(app).addDownloadTask(info);
        LauncherTestSupport.waitFor(() -> observed.contains("error"));
        assertTrue(states().contains(DownloadManager.STAT_DOWNLOAD_FAIL));
        // Exactly start then error: no position, no end, and no leftover file.
        assertEquals(java.util.Arrays.asList("start", "error"), observed);
        assertFalse(info.getContent().exists());
    }
}
