/*
 * Drives PermissionActivity the way a caller does. requestPermissionForActivity starts it with
 * request code 7, a mustGrant flag, the permissions and hash code 42. The result arrives as a
 * PermissonResultEvent on the default EventBus, which this test subscribes to between setUp and
 * tearDown. The tests deny the system request and follow the dialogs. A rationale dialog asks
 * again, and when the permission must be granted, a dialog leads to app settings and back.
 */
package com.brinevik.mobile.component.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brinevik.mobile.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Result events received while subscribed, in arrival order.
     */
    private final List<PermissonResultEvent> events = new ArrayList<>();
    private Application app;

    @Subscribe
    public void onResult(PermissonResultEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events after its test ends.
        EventBus.getDefault().unregister(this);
    }

    /** Starts the screen the way CallPhonePlugin does and returns it. */
    private PermissionActivity start(boolean mustGrant) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionActivity.requestPermissionForActivity(caller, mustGrant, 7,
                new String[]{Manifest.permission.CAMERA}, null, 42);
        // The helper only starts an intent, so the test builds the screen from that intent itself.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    private void deny(PermissionActivity activity) {
        // The screen asks with request code 2432; the test calls the result handler directly with
        // the same code.
        assertEquals(2432, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2432, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    private void assertResult(PermissionActivity activity, int code) {
        // Exactly one event, carrying the caller's request code and hash code, and the screen is
        // finishing.
        assertEquals(1, events.size());
        assertEquals(7, events.get(0).mRequsetCode);
        assertEquals(code, events.get(0).mResutCode);
        assertEquals(42, events.get(0).mHashcode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalIsPostedAndGrantSucceedsAtOnce() {
        PermissionActivity activity = start(false);
        assertTrue(events.isEmpty());
        deny(activity);
        assertResult(activity, PermissionActivity.RESULT_CODE_PERMISSIONS_FAIL);

        events.clear();
        // With the permission already granted, a new screen reports success without any denial
        // step.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity = start(false);
        assertResult(activity, PermissionActivity.RESULT_CODE_PERMISSIONS_SUCC);
        assertTrue(PermissionActivity.hasPermissions(app, new String[]{Manifest.permission.CAMERA}));
    }

    @Test
    public void refusalWithRationaleShowsTheExplanationAndAsksAgain() {
        // With rationale enabled, a denial shows an explanation naming the camera instead of
        // failing at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionActivity activity = start(false);
        deny(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(R.id.tv_yt_alert_msg);
        assertTrue(msg.getText().toString().contains(app.getString(R.string.permission_name_camera)));
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());

        // "授权" asks again; granted this time
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The confirm button asks again; since the permission is now granted, the screen reports
        // success.
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertResult(activity, PermissionActivity.RESULT_CODE_PERMISSIONS_SUCC);
    }

    @Test
    public void permanentRefusalThatMustBeGrantedOffersSettings() {
        // mustGrant is true and no rationale is set, so the denial leads to the settings dialog.
        PermissionActivity activity = start(true);
        deny(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // back from settings, still refused: the dialog again; cancel fails
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // receiveResult above simulates returning from settings; with the permission still
        // refused, the dialog shows again and cancelling reports failure.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertResult(activity, PermissionActivity.RESULT_CODE_PERMISSIONS_FAIL);
    }

    @Test
    public void backFromSettingsWithOneOfTwoGrantedAsksOnlyForTheOther() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionActivity.requestPermissionForActivity(caller, true, 7,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, null, 42);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        activity.onRequestPermissionsResult(2432, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();

        // Only the camera is granted in settings, so the new dialog names the microphone alone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_yt_alert_msg)).getText().toString();
        assertTrue(msg, msg.contains(app.getString(R.string.permission_name_microphone)));
        assertFalse(msg, msg.contains(app.getString(R.string.permission_name_camera)));
    }
}
