/*
 * Runs the app end to end in a single test. It starts BankServer with port 0, passing stubs/h5
 * only when that folder exists, builds MainActivity, and makes the plugin calls with initZjrc
 * before toH5Url. It then polls for the activity those calls started, builds it, draws its decor
 * view to a PNG and requires it to differ from MainActivity. The server is stopped in finally
 * whether or not a step fails.
 */
package yyt.qt.yimatong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import bankserver.BankServer;

/**
 * The program's start (README: {@code mvn -B test -Dtest=StartTest}): starts MainApplication and
 * MainActivity under Robolectric with the bank-server stand-in on 127.0.0.1, plays the host web
 * layer's part through MainActivity's bridge (DeviceDetect checks, ZJRC.initZjrc with the local
 * server, ZJRC.toH5Url), prints each call's result and the activity on top, and writes a screenshot
 * of that screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Set in start before the first call, which dereferences it.
     */
    private MainActivity main;

    /**
     * The callback prints each result with a "[start]" prefix; the call is returned whether or not
     * it has settled, so the caller makes the assertion.
     */
    private PluginCall call(String plugin, String method, JSObject options) {
        PluginCall call = main.getBridge().callPluginMethod(plugin, method, options,
                c -> System.out.println("[start] " + c));
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void start() throws Exception {
        File h5 = new File("stubs/h5");
        // The folder is passed only when it is a directory; otherwise null.
        BankServer server = BankServer.startDefault(0, h5.isDirectory() ? h5 : null);
        try {
            String base = server.url();
            System.out.println("[start] bank server stand-in at " + base);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("[start] application " + main.getApplication().getClass().getName());

            assertTrue(call("DeviceDetect", "getAllDetectReasons", new JSObject()).isResolved());
            assertTrue(call("DeviceDetect", "allScreenRiskDetect", new JSObject()).isResolved());

            // frmsBSURL carries a second URL as a query value, so Uri.encode escapes its "/", "?"
            // and "&" to keep them from splitting the outer query.
            JSObject init = new JSObject()
                    .put("resourceBaseUrl", base)
                    .put("innerServiceBaseUrl", base)
                    .put("frmsBSURL", base + "/public/downloads/frms-fingerprint.js?custID=zjrc&serviceUrl="
                            + Uri.encode(base + "/public/generate/jsonp") + "&channel=AND&loadSource=script")
                    .put("frmsTXURL", base + "/f1");
            assertTrue(call("ZJRC", "initZjrc", init).isResolved());
            assertTrue(call("ZJRC", "toH5Url", new JSObject().put("url", base + "/index.html")).isResolved());

            // Waits up to 20 seconds; if no activity starts, main comes back and the final
            // assertion fails.
            Activity top = openStarted(main, 20000);
            System.out.println("[start] activity on top: " + top.getClass().getName()
                    + (top.getIntent().hasExtra("URL") ? " URL=" + top.getIntent().getStringExtra("URL") : ""));
            File png = screenshot(top, new File("target/start-screen.png"));
            System.out.println("[start] screenshot: " + png.getAbsolutePath());
            // Checked after the screenshot, so the image is written even when no new activity was
            // started.
            assertTrue(top != main);
        } finally {
            server.stop();
        }
    }

    /** Waits for the activity the calls start (the server answers on other threads) and creates it. */
    private static Activity openStarted(Activity current, long timeoutMillis) throws Exception {
        // Uses a wall-clock deadline because the server answers on other threads; each pass idles
        // the looper so posted results can run, then looks for a started intent.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so an intent with no component
            // is dropped and polling goes on.
            if (next != null && next.getComponent() != null) {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // Built with the intent so getIntent returns it, extras included.
                Activity started = Robolectric.buildActivity(cls, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return started;
            }
            // A 50 ms pause between polls.
            Thread.sleep(50);
        }
        return current;
    }

    private static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Clamped to at least 1, because createBitmap rejects a zero width or height.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with white first, so areas the views leave transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Creates target/ when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG must be non-empty.
        assertTrue(file.length() > 0);
        return file;
    }
}
