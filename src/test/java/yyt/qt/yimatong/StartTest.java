package yyt.qt.yimatong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README: {@code mvn -B test -Dtest=StartTest}): starts the host app under
 * Robolectric, plays the host web layer's part through MainActivity's bridge, prints each call's
 * result and the activity on top, and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private MainActivity main;

    private PluginCall call(String plugin, String method, JSObject options) {
        PluginCall call = main.getBridge().callPluginMethod(plugin, method, options,
                c -> System.out.println("[start] " + c));
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("[start] application " + main.getApplication().getClass().getName());

        assertTrue(call("DeviceDetect", "getAllDetectReasons", new JSObject()).isResolved());
        assertTrue(call("DeviceDetect", "allScreenRiskDetect", new JSObject()).isResolved());

        Activity top = main;
        System.out.println("[start] activity on top: " + top.getClass().getName());
        File png = screenshot(top, new File("target/start-screen.png"));
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }

    private static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
        return file;
    }
}
