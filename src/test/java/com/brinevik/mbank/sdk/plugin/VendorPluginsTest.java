/*
 * Drives vendor plugin jobs the way a web page would, through the container's bridge, against an
 * in-process bank server that also serves the page. Each test opens a WebViewActivity on the
 * server's page, sends a bridge message with BridgeHarness, and then checks either the activity
 * the job starts, through its extras, or the javascript: URL the job loads back into the page.
 * Vendor screens are built from the started intent and their result is handed back through answer,
 * as the system would do; these screens finish with LICENSE_FILE_NOT_FOUND, which the page
 * receives. One test starts the fingerprint and token set-up from the host activity instead of the
 * page.
 */
package com.brinevik.mbank.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import bankserver.BankServer;
import cn.com.dorrario.dfp.android.DfpPage;
import cn.com.dorrario.dfp.android.webview.RequestState;

import com.getcapacitor.JSObject;
import com.brinevik.mbank.sdk.bankcard.BankCardActivity;
import com.brinevik.mbank.sdk.idcard.IdCardActivity;
import com.brinevik.mbank.sdk.sensetime.interactive.ui.InteractiveActivity;
import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yyt.qt.yimatong.MainActivity;

/** The vendor jobs a page calls through the container's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DfpPage.LastWebView.class)
public class VendorPluginsTest {
    /**
     * The test application, which also owns the preferences the token job writes.
     */
    private Application app;
    private BankServer server;
    /**
     * The container screen opened in setUp on the server's page; bridge jobs report to it and
     * reply into web.
     */
    private WebViewActivity page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BankServer.startDefault(0, null);
        // Static state shared with the DfpPage helpers, so every setUp sets it again before a page
        // opens.
        RequestState.idle = true;
        // setup() runs the screen through resume, so the WebView and its bridge client exist
        // before any message is sent.
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra(WebViewActivity.NAME_URL, server.url() + "/p.html")).setup().get();
        web = BridgeHarness.webView(page);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initZjrcStartsTheFingerprintAndTokenThatPagesThenGet() throws Exception {
        String base = server.url();
        // initZjrc is called through the host activity's bridge, not through the page.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fingerprint script URL carries its own serviceUrl, URL-encoded so that its query
        // does not split the outer query.
        JSObject init = new JSObject().put("resourceBaseUrl", base).put("innerServiceBaseUrl", base)
                .put("frmsBSURL", base + "/public/downloads/frms-fingerprint.js?custID=c1&serviceUrl="
                        + Uri.encode(base + "/public/generate/jsonp") + "&channel=AND&loadSource=script")
                .put("frmsTXURL", base + "/f1");
        // The call resolves at once; the token and fingerprint are fetched afterwards.
        assertTrue(host.getBridge().callPluginMethod("ZJRC", "initZjrc", init, null).isResolved());
        // the token arrives from the server; the fingerprint page never answers: time out, toast
        DfpPage.await(() -> prefs().contains("TokenID"));
        // Advances the main looper six seconds, past the fingerprint wait, so its time-out toast
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("获取邦盛设备指纹失败：time out", ShadowToast.getTextOfLatestToast());
        // TokenID is stored with a suffix after a hash sign; only the part before the first one,
        // for example abc from abc#x, is what a page gets.
        String token = prefs().getString("TokenID", "").split("#")[0];

        // The token job answers at once, calling the page's CallBack with the stored token.
        assertEquals("javascript:tk(\"" + token + "\")", BridgeHarness.send(web, "TXDeviceFingerPrint", "{\"CallBack\":\"tk\"}"));
        // This job gives no reply yet; the reply comes only after DfpPage.play drives the last
        // WebView the shadow recorded and returns the fingerprint.
        BridgeHarness.send(web, "BSDeviceFingerPrint", "{\"CallBack\":\"fp\"}");
        String dfp = DfpPage.play(DfpPage.LastWebView.last);
        assertEquals("javascript:fp(\"" + dfp + "\")", BridgeHarness.lastUrl(web));
    }

    /**
     * The preferences file the token job writes TokenID to, named as the job names it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("9eb50bc4924533ef", Context.MODE_PRIVATE);
    }

    @Test
    public void idCardScanAsksForTheCameraThenReportsTheLicenceRefusal() {
        BridgeHarness.send(web, "idCardScan", "{\"IdCardScanResult\":\"ok\",\"failResult\":\"fail\","
                + "\"ScanMode\":\"ScanSingle\",\"ScanSide\":\"ScanFrontal\",\"OverTime\":30}");
        // Without the camera permission the job first asks for it and waits.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Grants in the shadow application and reports the grants to the page, which is what lets
        // the scan start.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(IdCardActivity.class.getName(), started.getComponent().getClassName());
        // ScanSingle becomes scan mode 1 and ScanFrontal scan side 1.
        assertEquals(1, started.getIntExtra("extra_scan_mode", 0));
        assertEquals(1, started.getIntExtra("extra_scan_side", 0));
        assertEquals(255, started.getIntExtra("extra_key_require", 0));
        // Built from the started intent, the scan screen finishes at once because no licence file
        // is present.
        IdCardActivity screen = Robolectric.buildActivity(IdCardActivity.class, started).setup().get();
        // The failure goes to the callback named by failResult, with code 20001.
        assertEquals("javascript:fail({\"errCode\":\"20001\",\"errMsg\":\"LICENSE_FILE_NOT_FOUND\"})", answer(screen, started));
    }

    @Test
    public void bankCardScanAndLivenessReportTheirScreensFailure() {
        // Permissions are granted beforehand, so both jobs start their screens without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        BridgeHarness.send(web, "bankCardScan", "{\"BankCardScanResult\":\"ok\",\"failResult\":\"bankFail\",\"ScanDirection\":\"Crosswise\"}");
        Intent bank = shadowOf(page).getNextStartedActivityForResult().intent;
        // Crosswise becomes card orientation 2.
        assertEquals(2, bank.getIntExtra("extra_card_orientation", 0));
        BankCardActivity bankScreen = Robolectric.buildActivity(BankCardActivity.class, bank).setup().get();
        assertEquals("javascript:bankFail({\"errCode\":\"20001\",\"errMsg\":\"LICENSE_FILE_NOT_FOUND\"})", answer(bankScreen, bank));

        BridgeHarness.send(web, "callLiveness", "{\"LiveFaceResult\":\"ok\",\"failResult\":\"liveFail\","
                + "\"Overtime\":\"20\",\"LivenessSequence\":\"1,2\",\"IsRandom\":\"0\"}");
        Intent live = shadowOf(page).getNextStartedActivityForResult().intent;
        // Overtime is given in seconds as a string: 20 becomes 20000 ms.
        assertEquals(20000, live.getIntExtra(InteractiveActivity.EXTRA_OVERTIME, 0));
        InteractiveActivity liveScreen = Robolectric.buildActivity(InteractiveActivity.class, live).setup().get();
        // Lets the work the screen posted at start-up run before the back press.
        shadowOf(Looper.getMainLooper()).idle();
        // Backing out of the liveness screen counts as a user cancel, answered with code 10000.
        liveScreen.onBackPressed();
        assertEquals("javascript:liveFail({\"errCode\":\"10000\",\"errMsg\":\"用户取消操作\"})", answer(liveScreen, live));
    }

    @Test
    public void idCardAutoScanAnswersBothSidesImages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // No failResult is named, and the scan screen is never built here; its result is delivered
        // directly below.
        BridgeHarness.send(web, "idCardScan", "{\"IdCardScanResult\":\"ok\",\"ScanMode\":\"ScanDouble\",\"ScanSide\":\"ScanAuto\"}");
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        File back = new File(app.getFilesDir(), "back.jpg");
        File front = new File(app.getFilesDir(), "front.jpg");
        // Known bytes: the reply must carry each file Base64-encoded, {1,2,3} as AQID and {4,5,6}
        // as BAUG.
        Files.write(back.toPath(), new byte[]{1, 2, 3});
        Files.write(front.toPath(), new byte[]{4, 5, 6});
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra("extra_timelimit", "20200101-20400101").putExtra("extra_back_result_image", back.getPath())
                .putExtra("extra_name", "张三").putExtra("extra_front_result_image", front.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        String url = BridgeHarness.lastUrl(web);
        // Strips javascript:ok( and the closing parenthesis so the JSON argument can be parsed.
        JSONObject reply = new JSONObject(url.substring("javascript:ok(".length(), url.length() - 1));
        assertEquals("AQID", reply.getString("idCardBackImage"));
        assertEquals("BAUG", reply.getString("idCardImage"));
        // The expiry date is the part of extra_timelimit after the dash.
        assertEquals("20400101", reply.getString("idCardExpireDate"));
    }

    @Test
    public void datePickerWithoutFormatAnswersTheDate() {
        BridgeHarness.send(web, "datePicker", "{\"id\":\"d\",\"text\":\"2024-01-02\",\"callback\":\"cb\"}");
        ArrayList<View> submit = new ArrayList<>();
        // The picker dialog's confirm button is found by its label.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(submit, "确定", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        // With no format given, the date comes back in the same form it was passed in text.
        assertEquals("javascript:cb(\"2024-01-02\")", BridgeHarness.lastUrl(web));
    }

    /** Hands the screen's result back to the container, as the system would; the page's reply. */
    private String answer(Activity screen, Intent started) {
        // A screen that has not finished has no result to hand back.
        assertTrue(screen.isFinishing());
        shadowOf(page).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets any work the container posted run before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return BridgeHarness.lastUrl(web);
    }
}
