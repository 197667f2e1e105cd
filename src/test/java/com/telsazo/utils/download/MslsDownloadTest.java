/*
 * Serves a package book from a loopback HTTP server that returns an msls config and answers ranged
 * requests with slices of one package file. The tests drive MslsManager, ProgressiveDownloader and
 * the MSPSBackGroundDownloadManager service against that server. setUp reads each entry's offset
 * and size from the package with MspsFileManager, so the config and the expected bytes match the
 * real container. The tests cover loading and caching the config, resuming a partial file by
 * range, and opening the downloaded files as a book. They also check the service's event order and
 * broadcasts, its queue restored from a cache file, a mid-file pause, and a failed task rerun on a
 * network broadcast.
 */
package com.telsazo.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** An msls config on a loopback server whose entries are byte ranges of one package file. */
@RunWith(RobolectricTestRunner.class)
public class MslsDownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private byte[] book;
    /**
     * Each Range header the server receives, in arrival order; tests read the last one to see
     * where a download resumed.
     */
    private final List<String> ranges = new ArrayList<String>();
    private String base;
    /**
     * When set, the next ranged response over 100 bytes stalls after its first 100 bytes; volatile
     * because the server thread reads and clears it while the test thread sets it.
     */
    private volatile CountDownLatch hold;
    private Activity activity;
    private DownloadFile content;
    private DownloadFile page;

    @Before
    public void setUp() throws Exception {
        // Reports the external storage as having ample free blocks, so any free-space check made
        // before a download sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1000000, 1000000, 1000000);
        ViewerErrorState.reset();
        BookBase.mode = 1;
        BookBase.getInstance().reset();
        // Mode 1 selects the package book, which a later test casts to AutoRotateBook; it is set
        // again so it is 1 whatever reset left.
        BookBase.mode = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        book = PackageBookTest.book();
        // The entries' places in the package, read with the app's own container reader.
        String local = PackageBookTest.write(tmp.newFile("whole.sps"), book);
        MspsFileInfo info = MspsFileManager.getInstance().parseHeader(local, 0);
        MspsFileManager.getInstance().readFileInfo(local, info);
        content = (DownloadFile) info.entries.get("content.sps");
        page = (DownloadFile) info.entries.get("p1.sps");

        // Port 0 lets the system pick a free port, which is read back to build every URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each entry line gives the URL, the entry's start offset, offset plus size (one past its
        // last byte) and a trailing 1; an entry at offset 500 with size 300 reads 500,800.
        final String cfg = "#msls:1\n#content:" + base + "/book.sps," + content.offset + "," + (content.offset + content.size) + ",1\n"
                + "#sequence_begin\n#sequence:p1," + base + "/book.sps," + page.offset + "," + (page.offset + page.size) + ",1\n#sequence_end\n";
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            if (exchange.getRequestURI().getPath().equals("/msls.cfg")) {
                body = cfg.getBytes("UTF-8");
            } else if (exchange.getRequestURI().getPath().equals("/book.sps")) {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                // The Range end is inclusive, so one is added for copyOfRange: bytes=500-799
                // returns 300 bytes.
                String[] se = range.substring("bytes=".length()).split("-");
                body = Arrays.copyOfRange(book, Integer.parseInt(se[0]), Integer.parseInt(se[1]) + 1);
                status = 206;
            } else {
                body = new byte[0];
                status = 404;
            }
            // A length of -1 tells HttpServer there is no body, as for the empty 404; 0 would
            // instead mean a chunked body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The latch is read once into a local and cleared below, so only one response is
                // split even though the test thread may set the field.
                CountDownLatch gate = hold;
                if (gate != null && status == 206 && body.length > 100) {
                    // Sends the start of the page, then waits until the test lets the rest go.
                    hold = null;
                    out.write(body, 0, 100);
                    out.flush();
                    // The wait is capped at five seconds, so the response still finishes if the
                    // test never counts down.
                    gate.await(5, TimeUnit.SECONDS);
                    out.write(body, 100, body.length - 100);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
        });
        server.start();
        ViewerPaths.bookPath = tmp.newFolder("mag").getPath();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The bytes an entry occupies in the package, which a finished download must equal.
     */
    private byte[] slice(DownloadFile entry) {
        return Arrays.copyOfRange(book, entry.offset, entry.offset + entry.size);
    }

    /**
     * Records start, ready, cancel, complete and error callbacks as strings in call order;
     * progress is not recorded, and -1 is returned for the current page index.
     */
    private static List<String> listen(MSPSBackGroundDownloadManager service) {
        final List<String> events = new ArrayList<String>();
        service.setListener(new DownloadCallback() {
            public int getCurrentPageIndex(int[] pageIndex) { return -1; }
            public boolean onCancel(MslsManager session) { events.add("cancel"); return true; }
            public boolean onStart(MslsManager session, int magazineId) { events.add("start " + magazineId); return true; }
            public boolean onPageReady(MslsManager session, DownloadFile file, long size) { events.add("ready " + file.pageId); return true; }
            public boolean onProgress(MslsManager session, String fileName, long current, long total, long downloadedBytes, long totalBytes) { return true; }
            public boolean onComplete(MslsManager session, int errorCode) { events.add("complete " + errorCode); return true; }
            public boolean onError(MslsManager session, int errorCode) { events.add("error " + errorCode); return true; }
        });
        return events;
    }

    /**
     * Idles the main looper so posted callbacks run, polling up to 500 times at 10 ms (about five
     * seconds); on timeout it returns quietly and the next assertion reports the failure.
     */
    private static void runUntil(List<String> events, String last) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(last); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsConfigAndFetchesEntriesAsResumableByteRanges() throws Exception {
        MslsManager msls = new MslsManager();
        // The 7 given here comes back as the magazine id in start events.
        msls.setParams(0, 7, "device", "Sample", 1);
        assertTrue(msls.loadConfig(activity, base + "/msls.cfg", false, 0));
        assertTrue(new File(ViewerPaths.bookPath, "msls.cfg").exists());
        assertEquals(1, msls.sequence.size());
        DownloadFile p1 = (DownloadFile) msls.sequence.get(0);
        assertEquals("p1", p1.pageId);
        assertEquals(ViewerPaths.bookPath + "/p1", p1.path);
        // The total adds both entry sizes, content included, though only p1 is in the sequence.
        assertEquals(content.size + page.size, msls.totalBytes);

        assertTrue(ProgressiveDownloader.getInstance().download(activity, msls.contentInfo, null));
        assertArrayEquals(slice(content), Files.readAllBytes(new File(msls.contentInfo.path).toPath()));
        // A partial page file is completed from where it stopped.
        PackageBookTest.write(new File(p1.path), Arrays.copyOf(slice(page), 10));
        final long[] last = new long[2];
        // The callback keeps the last index and total it is given; the final index equals the page
        // size.
        assertTrue(ProgressiveDownloader.getInstance().download(activity, p1, (key, index, total) -> {
            last[0] = index;
            last[1] = total;
            return true;
        }));
        // Resuming after 10 saved bytes asks only for the rest: with offset 500 and size 300 the
        // header is bytes=510-799.
        assertEquals("bytes=" + (page.offset + 10) + "-" + (page.offset + page.size - 1), ranges.get(ranges.size() - 1));
        assertArrayEquals(slice(page), Files.readAllBytes(new File(p1.path).toPath()));
        assertEquals(page.size, last[0]);

        // The downloaded files open as the book, with the config's catalog as the main file.
        AutoRotateBook bookView = (AutoRotateBook) BookBase.getInstance();
        MspsFileManager files = MspsFileManager.getInstance();
        // The catalog loaded from the config serves as the main file when the content file is
        // opened.
        files.mainFile = msls.catalog;
        ToolBarBase toolbar = new ToolBarBase(activity);
        assertTrue(files.openContentFile(activity, bookView, msls.contentInfo.path, msls.contentInfo, toolbar, null));
        assertTrue(files.openSpsFile(activity, bookView, p1.path, p1, false));
        assertTrue(bookView.getPage(true, "p1").pageInfo.locked);
        // Page views are tagged with the uuid, which names the page's package.
        assertTrue(ImageUtils.readMspsBitmap("img1.png", "p1", 1f, null) != null);

        // With the finished copy deleted and the URL pointing at a path the server answers with
        // 404, the download fails and records -3001.
        p1.url = base + "/missing.sps";
        new File(p1.path).delete();
        assertFalse(ProgressiveDownloader.getInstance().download(activity, p1, null));
        assertEquals(-3001, ViewerErrorState.viewerErrorCode);
    }

    @Test
    public void reloadingFromTheCachedConfigCountsEachEntryOnce() throws Exception {
        MslsManager first = new MslsManager();
        first.setParams(0, 7, "device", "Sample", 1);
        // This first load downloads msls.cfg and stores it in the book folder.
        assertTrue(first.loadConfig(activity, base + "/msls.cfg", false, 0));
        assertEquals(content.size + page.size, first.totalBytes);

        // The cached msls.cfg is now present, so this load reads it instead of downloading.
        MslsManager again = new MslsManager();
        again.setParams(0, 7, "device", "Sample", 1);
        assertTrue(again.loadConfig(activity, base + "/msls.cfg", false, 0));
        assertEquals(1, again.sequence.size());
        // The same total as the first load shows that reading the cached file does not add the
        // entries' sizes a second time.
        assertEquals(content.size + page.size, again.totalBytes);
    }

    @Test
    public void backgroundServiceDownloadsTheSequenceAndReports() throws Exception {
        MslsManager msls = new MslsManager();
        msls.setParams(0, 7, "device", "Sample", 1);
        assertTrue(msls.loadConfig(activity, base + "/msls.cfg", false, 0));
        MSPSBackGroundDownloadManager service = Robolectric.buildService(MSPSBackGroundDownloadManager.class, new Intent()).create().get();
        final List<String> events = listen(service);

        assertTrue(service.enqueueRequest(msls));
        // enqueueRequest asks for the service to be started; Robolectric only records that start,
        // so the intent is passed to onStartCommand by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MSPSBackGroundDownloadManager.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        runUntil(events, "complete 0");
        assertEquals(Arrays.asList("start 7", "ready p1", "complete 0"), events);
        assertArrayEquals(slice(page), Files.readAllBytes(new File(ViewerPaths.bookPath, "p1").toPath()));
        Intent done = null;
        // The loop leaves done at the last broadcast sent, which is the one checked.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            done = sent;
        }
        assertEquals("action.msps.background.download.cancel", done.getAction());
        // The -9 default makes an absent extra fail the check rather than read as 0.
        assertEquals(0, done.getIntExtra("extra.msps.background.error.type", -9));
        assertEquals(msls.totalBytes, done.getLongExtra("extra.msps.background.progress.max", 0));
        service.onDestroy();
    }

    @Test
    public void queueSavedInTheCacheIsResumedWhenTheServiceRestarts() throws Exception {
        MslsManager msls = new MslsManager();
        msls.setParams(0, 7, ViewerPaths.bookPath, "Sample", 1);
        assertTrue(msls.loadConfig(activity, base + "/msls.cfg", false, 0));
        MSPSBackGroundDownloadManager first = Robolectric.buildService(MSPSBackGroundDownloadManager.class).create().get();
        // Queuing a task writes the queue to downloadCacheInfo.dat; the loop polls for up to about
        // two seconds, since the save can land after addTaskFirst returns.
        first.addTaskFirst(new DownloadTask(first, msls));
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloadCacheInfo.dat");
        for (int i = 0; i < 200 && DownloadCacheInfo.loadCacheInfo(first).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(cache.exists());

        // A restarted service gets no intent and rebuilds its queue from the cache.
        MSPSBackGroundDownloadManager restarted = Robolectric.buildService(MSPSBackGroundDownloadManager.class).create().get();
        List<String> events = listen(restarted);
        restarted.onStartCommand(null, 0, 1);
        runUntil(events, "complete 0");
        assertEquals(Arrays.asList("start 7", "ready p1", "complete 0"), events);
        assertArrayEquals(slice(page), Files.readAllBytes(new File(ViewerPaths.bookPath, "p1").toPath()));
    }

    @Test
    public void pausedDownloadIsCancelledAndResumesWhereItStopped() throws Exception {
        MslsManager msls = new MslsManager();
        msls.setParams(0, 7, ViewerPaths.bookPath, "Sample", 1);
        assertTrue(msls.loadConfig(activity, base + "/msls.cfg", false, 0));
        MSPSBackGroundDownloadManager service = Robolectric.buildService(MSPSBackGroundDownloadManager.class, new Intent()).create().get();
        List<String> events = listen(service);
        CountDownLatch gate = new CountDownLatch(1);
        // Set before the service starts, so the page's ranged response is the one split after 100
        // bytes.
        hold = gate;
        service.enqueueRequest(msls);
        service.onStartCommand(new Intent(), 0, 1);
        File p1 = new File(ViewerPaths.bookPath, "p1");
        // Polls until the first 100 bytes have reached p1, for at most about five seconds.
        for (int i = 0; i < 500 && p1.length() < 100; i++) {
            Thread.sleep(10);
        }
        assertTrue(service.pauseCurrentTask());
        // The gate is opened after pausing so the stalled handler can finish instead of waiting
        // out its five seconds.
        gate.countDown();
        runUntil(events, "cancel");
        // Only the 100 bytes written before the pause stay on disk; the rest of that response is
        // not saved.
        assertEquals(100, p1.length());

        // The copy that pausing queued picks up from the saved bytes.
        service.startNextTask();
        runUntil(events, "complete 0");
        assertEquals(Arrays.asList("start 7", "cancel", "start 7", "ready p1", "complete 0"), events);
        // The rerun resumes after the 100 saved bytes: with offset 500 and size 300 it asks for
        // bytes=600-799.
        assertEquals("bytes=" + (page.offset + 100) + "-" + (page.offset + page.size - 1), ranges.get(ranges.size() - 1));
        assertArrayEquals(slice(page), Files.readAllBytes(p1.toPath()));
    }

    @Test
    public void taskThatFailedOffWifiRerunsWhenTheNetworkComesBack() throws Exception {
        MslsManager msls = new MslsManager();
        msls.setParams(0, 7, ViewerPaths.bookPath, "Sample", 1);
        assertTrue(msls.loadConfig(activity, base + "/msls.cfg", false, 0));
        MSPSBackGroundDownloadManager service = Robolectric.buildService(MSPSBackGroundDownloadManager.class).create().get();
        List<String> events = listen(service);
        DownloadTask failed = new DownloadTask(service, msls);
        // The error code is set before queuing, so the task sits in the queue as a failed one.
        failed.errorCode = -11;
        service.addTaskFirst(failed);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        // Idling the main looper two seconds ahead lets any delayed handling of the Wi-Fi
        // broadcast run before waiting for completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runUntil(events, "complete 0");
        assertEquals(Arrays.asList("start 7", "ready p1", "complete 0"), events);
        service.onDestroy();
    }
}
