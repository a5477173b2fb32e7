/*
 * Drives the ZJRC permission requests and status reads, the location service check, the settings
 * screens, installApk and messageNum, idling the main looper after each call. Permission requests
 * stay pending until answer plays back the system dialog's result through the activity shadow, so
 * a test can first see that a request is unsettled and then see it resolved or rejected. Started
 * intents, broadcasts and notifications are read from Robolectric shadows.
 */
package yyt.qt.yimatong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** ZJRC permissions, settings screens, installApk and messageNum, through MainActivity's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ZjrcSettingsAndExtrasTest {
    /**
     * Built fresh for each test in setUp.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private PluginCall call(String method, JSObject options) {
        // Passes no callback; callers read the outcome from the returned call.
        PluginCall call = activity.getBridge().callPluginMethod("ZJRC", method, options, null);
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    /**
     * Sends an empty JSObject as the options.
     */
    private PluginCall call(String method) {
        return call(method, new JSObject());
    }

    /** The user's answer to the permission dialog, handed back the way the system does. */
    private void answer(boolean grant) {
        // Takes the last permission request and fills in one result per requested permission; a
        // grant is also applied to the application shadow so later status reads see it, while a
        // denial leaves the permissions ungranted.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The request appears as an activity started for result, and it is answered with RESULT_OK
        // and the platform's permission-name and permission-result extras.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void permissionRequestsSettleWithTheUsersAnswerAndTheStatusReadsFollow() {
        // Before any request, location is not granted and its state is "prompt".
        assertEquals("{\"res\":false,\"state\":\"prompt\"}", call("getLocationPermissionStatus").getResult().toString());
        List<String> requests = Arrays.asList("requestCameraPermission", "requestLocationPermission",
                "requestStoragePermission", "requestCallPhonePermission", "requestNotificationPermission");
        for (int i = 0; i < requests.size(); i++) {
            PluginCall request = call(requests.get(i));
            // The request stays pending until answer is called.
            assertFalse(request.toString(), request.isSettled());
            if (requests.get(i).equals("requestNotificationPermission")) {
                // The notification request must ask for POST_NOTIFICATIONS.
                assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            }
            // Even indexes are granted and odd ones denied: camera, storage and notification are
            // granted, while location and call phone are denied.
            answer(i % 2 == 0);
            assertEquals(requests.get(i), i % 2 == 0, request.isResolved());
            if (i % 2 != 0) {
                // A denied request is rejected with this message.
                assertEquals("Permission is denied", request.getErrorMessage());
            }
        }
        // Camera was granted earlier, so this call resolves with no answer given.
        assertTrue(call("requestCameraPermission").isResolved());
        // After a denial, the state reads "denied" instead of "prompt".
        assertEquals("{\"res\":false,\"state\":\"denied\"}", call("getLocationPermissionStatus").getResult().toString());
        // A granted permission reads true with no state key.
        assertEquals("{\"res\":true}", call("getStoragePermissionStatus").getResult().toString());
        assertEquals("{\"res\":false,\"state\":\"denied\"}", call("getCallPhonePermissionStatus").getResult().toString());
        assertTrue(call("getNotificationPermissionStatus").isResolved());
    }

    @Test
    public void locationServiceAndSettingsScreens() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With GPS on and network off, enabled reads true.
        assertEquals("{\"enabled\":true,\"gps\":true,\"network\":false}",
                call("checkLocationServiceEnabled").getResult().toString());

        assertTrue(call("openLocationSettings").isResolved());
        // Each settings call starts one intent, taken from the shadow in the order the calls were
        // made.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(call("openAppSettings").isResolved());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is a package URI naming the app itself.
        assertEquals("package:yyt.qt.yimatong", details.getDataString());
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        // The file is created in the cache directory, which appears under "cache" in the provider
        // URI checked below.
        File apk = new File(activity.getCacheDir(), "update.apk");
        apk.createNewFile();
        PluginCall install = call("installApk", new JSObject().put("path", apk.getAbsolutePath()));
        assertTrue(install.toString(), install.isResolved());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("content://yyt.qt.yimatong.provider/cache/update.apk", view.getDataString());
        // The installer is granted read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing path rejects the call instead of leaving it pending.
        assertEquals("installApk: path不能为空", call("installApk").getErrorMessage());
        // outside the provider's folders: rejected, not left hanging
        String outside = call("installApk", new JSObject().put("path", "/proc/update.apk")).getErrorMessage();
        // The rejection carries the same "installApk: " prefix as the empty-path message.
        assertTrue(outside, outside.startsWith("installApk: "));
    }

    @Test
    public void messageNumSetsTheBadgeOfTheLaunchersFamily() {
        // For this manufacturer value, the count goes out as a broadcast carrying the count and
        // package extras.
        ShadowBuild.setManufacturer("samsung");
        assertTrue(call("messageNum", new JSObject().put("msgNum", "5")).isResolved());
        // The first broadcast sent during this test.
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals("yyt.qt.yimatong", badge.getStringExtra("badge_count_package_name"));

        // For this manufacturer value, the count goes on a posted notification's number field
        // instead.
        ShadowBuild.setManufacturer("Xiaomi");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(call("messageNum", new JSObject().put("msgNum", "3")).isResolved());
        assertEquals(3, shadowOf(nm).getAllNotifications().get(0).number);
        // no unread messages: the badge is cleared and the call rejected
        assertEquals("messagesNum: 没有未读信息", call("messageNum").getErrorMessage());
        // Read from the same NotificationManager shadow that held the count-3 notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
