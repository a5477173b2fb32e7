/*
 * Plays the result of each scan handler's screen back into the page's activity and checks the
 * callback the page receives. A screen closed as cancelled with no data has to reach the fail
 * callback with errCode "0". A liveness result has to be mapped, following the page's own
 * sequence, to imageData and imageSign for each motion. DevicePluginsTest.reply reads the JSON
 * argument out of a callback script.
 */
package com.brinevik.mobile.biz.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brinevik.mbank.sdk.sensetime.entity.LivenessResultVo;
import com.brinevik.mbank.sdk.sensetime.interactive.utils.MotionLivenessApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The mended result rules of the scan handlers, played through WebViewActivity's results. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultRulesTest {

    /**
     * Built fresh before each test.
     */
    private PluginPage page;

    @Before
    public void open() {
        // Both permissions are granted before the page is built, so the permission checks pass and
        // each handler starts its screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        page = new PluginPage();
    }

    @Test
    public void aScreenClosedWithoutDataReachesTheFailCallback() throws Exception {
        // Each row holds a handler name and its payload. The success callback is "ok" and the fail
        // callback is "ko", so the reply shows which path ran.
        String[][] requests = {
                {"idCardScan", "{\"ScanMode\":\"ScanSingle\",\"ScanSide\":\"ScanFrontal\",\"IdCardScanResult\":\"ok\",\"failResult\":\"ko\"}"},
                {"bankCardScan", "{\"ScanDirection\":\"Crosswise\",\"BankCardScanResult\":\"ok\",\"failResult\":\"ko\",\"OverTime\":5}"},
                {"callLiveness", "{\"Overtime\":\"10\",\"LivenessSequence\":\"[\\\"Blink\\\"]\",\"IsRandom\":\"0\",\"LiveFaceResult\":\"ok\",\"failResult\":\"ko\"}"},
        };
        for (String[] request : requests) {
            page.send(request[0], request[1]);
            // The handler's screen intent is taken from the queue, and receiveResult hands it a
            // result matched to that same request.
            Intent screen = shadowOf(page.activity).getNextStartedActivityForResult().intent;
            shadowOf(page.activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
            JSONObject err = DevicePluginsTest.reply(page.lastJs(), "ko");
            // The handler name is the assertion message, so a failure shows which row broke.
            assertEquals(request[0], "0", err.getString("errCode"));
        }
    }

    @Test
    public void livenessWithThePagesSequenceAnswersImageAndSignPerMotion() throws Exception {
        page.send("callLiveness", "{\"Overtime\":\"10\",\"LivenessSequence\":\"[\\\"Blink\\\",\\\"Nod\\\"]\",\"IsRandom\":\"0\",\"LiveFaceResult\":\"ok\",\"failResult\":\"ko\"}");
        // The page asks for the fixed, non-random sequence Blink, then Nod.
        Intent screen = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // the screen keeps a best frame first, then one per motion
        MotionLivenessApi.getInstance().setLivenessResultList(new ArrayList<>(Arrays.asList(
                new LivenessResultVo("best", "s0"), new LivenessResultVo("blink", "s1"), new LivenessResultVo("nod", "s2"))));
        shadowOf(page.activity).receiveResult(screen, Activity.RESULT_OK, new Intent());

        // Motion n of the page's sequence takes list entry n + 1: Blink gets the image "blink"
        // from entry 1, and Nod gets the sign "s2" from entry 2.
        JSONObject ok = DevicePluginsTest.reply(page.lastJs(), "ok");
        assertEquals("blink", ok.getJSONObject("Blink").getString("imageData"));
        assertEquals("s2", ok.getJSONObject("Nod").getString("imageSign"));
    }
}
