/*
 * Exercises the offline H5 cache end to end against a local BankServer that serves files from a
 * temporary "h5" folder. setUp writes one file, starts the server and clears the H5CacheService
 * singleton so each test builds its own. The main test runs initH5 and waits until the version
 * check has listed and downloaded the file. It then checks disk hits, the container's
 * WebViewClient, MD5 re-validation and the on/off switch. The other tests cover a scheme start
 * with no init, and a page request racing the preload for the same file.
 */
package com.brinevik.mobile.h5core.h5cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheResourceVo;
import com.brinevik.mobile.h5core.h5cache.downloader.H5ResourceDownloader;
import com.brinevik.mobile.h5core.h5container.YTWebViewManage;
import com.brinevik.mobile.network.NetTestSupport;
import com.brinevik.mobile.security.codec.HexUtil;
import com.brinevik.mobile.security.codec.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import bankserver.BankServer;

/**
 * The offline H5 cache as ZjnxSdk.initH5 starts it: the version check against the server stand-in
 * fills the index (R.version, then R.info for one block, R/R.<n>.conf for more), and resources are
 * then served from the MD5-checked disk cache, also through the container's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class H5CacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BankServer server;
    private File h5;

    @Before
    public void setUp() throws Exception {
        h5 = tmp.newFolder("h5");
        // The nested path makes the served URL "/app/a.js", which the tests below request.
        write(new File(h5, "app/a.js"), "var a = 1;");
        server = BankServer.startDefault(0, h5);
        // the service keeps its first config for the process: start this test's own one
        Field instance = H5CacheService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field, so the next getInstance call builds a new service
        // with this test's server URL.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // The main test switches the cache off at its end; switching it back on keeps later tests
        // from starting with it disabled.
        YTWebViewManage.h5CacheSwitch(true);
        server.stop();
    }

    @Test
    public void versionCheckFillsTheIndexAndResourcesComeFromTheCheckedCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZjnxSdk.getInstance().settingConfig(server.url());
        ZjnxSdk.getInstance().initH5(app);
        YTWebViewManage.h5CacheSwitch(true);
        H5CacheService cache = H5CacheService.getInstance();
        String url = server.url() + "/app/a.js";

        final InputStream[] first = new InputStream[1];
        // A one-element array holds the stream because the lambda can only capture effectively
        // final locals; polling continues until the version check has indexed and saved the file,
        // so loadResource stops returning null.
        NetTestSupport.await(() -> (first[0] = cache.loadResource(url)) != null);
        assertEquals("var a = 1;", read(first[0]));
        // With a single block on the server, the first check reads R.info exactly once.
        assertEquals(1, server.requests("R.info").size());
        // a second block on the server: the next check reads its R/R.1.conf
        write(new File(h5, "lib/b.css"), "body { color: red }");
        // Moving the main looper's clock ten minutes forward runs every task posted with a delay
        // up to that long; the test relies on the next version check being among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        NetTestSupport.await(() -> cache.loadResource(server.url() + "/lib/b.css") != null);
        assertEquals(1, server.requests("R/R.1.conf").size());
        // The expected cache file name is the MD5 of the resource URL followed directly by the MD5
        // of its content, e.g. Md5Util.encode(url) + md5("var a = 1;").
        File cached = new File(app.getFilesDir(), "pnc_h5cache/" + Md5Util.encode(url) + md5("var a = 1;"));
        assertTrue(cached.exists());

        // served from disk: no new request
        int hits = server.requests("app/a.js").size();
        // The "#top" anchor is ignored when matching, so this hits the same entry and the server's
        // count for app/a.js stays unchanged.
        assertEquals("var a = 1;", read(cache.loadResource(url + "#top")));
        assertEquals(hits, server.requests("app/a.js").size());

        // the container's client answers WebView's request from the cache (query and anchor dropped)
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.NAME_URL, server.url() + "/app/p.html")).setup().get();
        WebView wv = BridgeHarness.webView(activity);
        WebViewClient client = BridgeHarness.client(wv);
        // Both "?v=3" and "#x" are dropped before lookup, so the client answers from a.js's cached
        // copy.
        WebResourceResponse response = client.shouldInterceptRequest(wv, url + "?v=3#x");
        assertEquals("var a = 1;", read(response.getData()));
        // A file the index does not list gets null, which tells WebView to load it from the
        // network itself.
        assertNull(client.shouldInterceptRequest(wv, server.url() + "/app/unlisted.js"));

        // a changed file fails the MD5 check and is fetched again
        Files.write(cached.toPath(), "tampered".getBytes(StandardCharsets.UTF_8));
        // The stored file no longer matches its MD5, so the cache fetches it again, and the server
        // sees exactly one more request.
        assertEquals("var a = 1;", read(cache.loadResource(url)));
        assertEquals(hits + 1, server.requests("app/a.js").size());

        // with the cache switched off WebView loads from the network
        YTWebViewManage.h5CacheSwitch(false);
        // With the switch off, the client returns null even for an indexed URL.
        assertNull(client.shouldInterceptRequest(wv, url));
    }

    @Test
    public void aColdSchemeStartBeforeInitLoadsFromTheNetwork() {
        // The page URL travels as JSON in the scheme URI's "param" query value, URL-encoded.
        String page = "{\"url\":\"" + server.url() + "/app/p.html\"}";
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("yimatong://WebViewActivity?param=" + Uri.encode(page)))).setup().get();
        WebView wv = BridgeHarness.webView(a);
        // initH5 is never called here and setUp cleared the service, so the client must fall
        // through to the network rather than fail.
        assertNull(BridgeHarness.client(wv).shouldInterceptRequest(wv, server.url() + "/app/a.js"));
    }

    @Test
    public void aPageRequestWhileThePreloadDownloadsTheSameFileGetsItsSavedCopy() throws Exception {
        String text = "var c = 3;";
        // The resource info carries the URL and the MD5 of its expected content.
        H5CacheResourceVo vo = new H5CacheResourceVo(server.url() + "/app/c.js", md5(text), 0);
        // The three latches order the race: preloading opens when the preload's download has
        // started, answered when the page's download has read to the end, and preloaded when the
        // preload's stream is closed by whoever saved it.
        CountDownLatch preloading = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        CountDownLatch preloaded = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        // a slow network: the preload's answer comes while the page's download is being saved
        H5ResourceDownloader network = new H5ResourceDownloader() {
            @Override
            public InputStream loadFromServer(String url) {
                // The first call is the preload started by startDefault-style startDownload below;
                // it holds its answer back until the page's own download has read everything.
                if (calls.incrementAndGet() == 1) {
                    preloading.countDown();
                    // Five seconds bounds the wait so a page request that never arrives cannot
                    // hang the test.
                    await(answered, 5);
                    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) {
                        @Override
                        public void close() {
                            preloaded.countDown();
                        }
                    };
                }
                // Every later call is the page's fetch; its stream signals on end of data and then
                // gives the preload up to one second to finish saving, so both writes of the same
                // file overlap.
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        int n = super.read(b, off, len);
                        if (n < 0) {
                            answered.countDown();
                            await(preloaded, 1);
                        }
                        return n;
                    }
                };
            }
        };
        H5ResourceDownloaderService service = new H5ResourceDownloaderService(network,
                new H5ResourceDiskCache(tmp.newFolder("cache").getPath()));
        service.addResourceInfos(Collections.singletonList(vo));
        service.startDownload();
        try {
            // loadResource is called only after the preload is in flight, so the page's request
            // meets a download already running for the same file.
            assertTrue(preloading.await(5, TimeUnit.SECONDS));
            InputStream got = service.loadResource(vo);
            assertTrue(got != null);
            assertEquals(text, read(got));
        } finally {
            // Stopping in finally ends the download thread even when an assertion fails.
            service.stopDownload();
        }
    }

    /**
     * The boolean result of await is ignored: a timeout just lets the stream continue, and an
     * interrupt is passed on by restoring the thread's flag.
     */
    private static void await(CountDownLatch latch, int seconds) {
        try {
            latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void write(File f, String text) throws Exception {
        // Creates parent folders so nested paths such as "lib/b.css" can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        // Lower-level MD5 in hex, the form the cache names and index entries use.
        return HexUtil.encode(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // InputStream.read with a non-empty buffer returns -1 at the end and at least one byte
        // otherwise, so "> 0" ends the loop exactly at end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Closing here also fires any close override on the stream under test.
        in.close();
        return out.toString("UTF-8");
    }
}
