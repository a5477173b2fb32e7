/*
 * Checks both QR handlers end to end through a PluginPage. The reply of geneQRC is unwrapped from
 * its callback script, its img field is Base64-decoded to PNG bytes, and ZXing reads those bytes
 * back. The test therefore passes whenever the image scans to the same text, whatever its exact
 * pixels are. sweepQRC is followed to the QRCodeScanActivity it starts. The LastCamera shadow
 * keeps the camera that screen opens, so the test can push a synthetic preview frame into it and
 * read the callback the page receives.
 */
package com.brinevik.mobile.biz.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.brinevik.mobile.biz.h5.plugin.qrcode.QRCodeScanActivity;
import com.brinevik.mobile.security.codec.Base64Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** geneQRC and sweepQRC, sent from a page. */
@RunWith(RobolectricTestRunner.class)
public class QRCodePluginsTest {

    /**
     * Native graphics makes BitmapFactory really decode the PNG, so getPixels returns its actual
     * pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void geneQRCAnswersAnImageOfTheText() throws Exception {
        PluginPage page = new PluginPage();
        // One ASCII URL and one non-ASCII text check that the text survives both encoding and
        // decoding.
        for (String text : new String[]{"https://127.0.0.1/pay?id=42", "转账给张三 100 元"}) {
            String js = page.send("geneQRC", new JSONObject().put("data", text).put("callback", "cb").toString());
            // Cutting off "javascript:cb(" and the final ")" leaves just the JSON argument of the
            // callback.
            JSONObject answer = new JSONObject(js.substring("javascript:cb(".length(), js.length() - 1));
            byte[] png = Base64Util.decode(answer.getString("img"));
            Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // RGBLuminanceSource takes the ARGB ints that getPixels filled in. HybridBinarizer
            // turns them into black and white for QRCodeReader.
            RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
            assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        }
    }

    @Test
    @Config(shadows = LastCamera.class)
    public void sweepQRCAnswersTheTextTheCameraSees() throws Exception {
        // Camera permission and a registered camera 0 let the scan screen open a camera when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PluginPage page = new PluginPage();
        // Two rounds on the same page show that each scan opens a fresh screen and answers with
        // the text of its own frame.
        for (String text : new String[]{"ZJRC-0001", "ZJRC-0002"}) {
            page.send("sweepQRC", "{\"callback\":\"cb\"}");
            // getNextStartedActivity removes the intent from the queue, so each round sees only
            // the screen it started.
            Intent started = shadowOf(page.activity).getNextStartedActivity();
            assertEquals(QRCodeScanActivity.class.getName(), started.getComponent().getClassName());
            QRCodeScanActivity screen = Robolectric.buildActivity(QRCodeScanActivity.class, started).setup().get();

            // a 640x480 NV21 frame whose Y plane shows the code
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
            // An NV21 frame is a full-size Y plane followed by interleaved VU samples at quarter
            // size: 640*480 = 307200 bytes plus 153600 bytes, 460800 in total. The colour bytes
            // stay zero.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            for (int i = 0; i < 640 * 480; i++) {
                // Byte i is the pixel at column i % 640 and row i / 640. A set module becomes
                // luminance 0 and an empty one 255, which the cast stores as -1.
                frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
            }
            ((ShadowCamera) Shadow.extract(LastCamera.last)).invokePreviewCallback(frame);
            // lastJs idles the main looper first, so any work the scan posted there has run before
            // the script is read.
            assertEquals("javascript:cb(\"" + text + "\")", page.lastJs());
            assertTrue(screen.isFinishing());
        }
    }

    /** Keeps the camera the screen opened, to feed it frames. */
    @Implements(Camera.class)
    public static class LastCamera extends ShadowCamera {
        /**
         * Static, so the test can reach the camera after the screen's own code has opened it. It
         * holds whichever camera was opened last.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegating to ShadowCamera.open still builds the normal shadow camera, which is also
            // recorded here.
            return last = ShadowCamera.open(cameraId);
        }
    }
}
