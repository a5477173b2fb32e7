/*
 * Checks that PermissionHelper pairs each permission request with its own answer. Each
 * runOnPermissionGranted call that has to ask gets a request code of its own.
 * onRequestPermissionsResult then runs the granted or the denied runnable registered under that
 * code. The shared ran list records which callbacks fired and in what order, so the assertions
 * show which side ran and that nothing ran twice.
 */
package com.brinevik.mobile.biz.h5.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The permission request a plugin makes and the answer the container hands back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Names of the runnables that have run, in run order; it is cleared between the phases of the
     * test.
     */
    private final List<String> ran = new ArrayList<>();

    private Runnable mark(String name) {
        return () -> ran.add(name);
    }

    @Test
    public void answerRunsTheCallbackOfItsOwnRequestOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        PermissionHelper.runOnPermissionGranted(activity, mark("g1"), mark("d1"), Manifest.permission.CAMERA);
        // The shadow keeps only the most recent request, so reading it straight after each call
        // gives that call's code.
        int first = shadow.getLastRequestedPermission().requestCode;
        PermissionHelper.runOnPermissionGranted(activity, mark("g2"), mark("d2"),
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        int second = shadow.getLastRequestedPermission().requestCode;
        assertNotEquals(first, second);
        // FragmentActivity only accepts request codes in the low 16 bits, so the generated code
        // must leave the upper bits clear.
        assertEquals(0, first & 0xFFFF0000);
        assertEquals(0, ran.size());

        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // one of two denied → onDenied; the same code again and an unknown code change nothing
        PermissionHelper.onRequestPermissionsResult(second, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        PermissionHelper.onRequestPermissionsResult(second, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        PermissionHelper.onRequestPermissionsResult(12345, both, new int[]{PackageManager.PERMISSION_GRANTED});
        // an empty answer (request cancelled) is a denial
        PermissionHelper.onRequestPermissionsResult(first, new String[0], new int[0]);
        // Only the first answer for a code counts. The repeat answer for second and the unknown
        // code 12345 add nothing, so the list holds just d2 and then d1.
        assertEquals(List.of("d2", "d1"), ran);

        ran.clear();
        PermissionHelper.runOnPermissionGranted(activity, mark("g3"), mark("d3"), Manifest.permission.CAMERA);
        PermissionHelper.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("g3"), ran);

        // already granted: runs at once, asks nothing
        ran.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Taken before the call so that assertSame can show no new request was issued for an
        // already granted permission.
        ShadowActivity.PermissionsRequest last = shadow.getLastRequestedPermission();
        PermissionHelper.runOnPermissionGranted(activity, mark("g4"), mark("d4"), Manifest.permission.CAMERA);
        assertEquals(List.of("g4"), ran);
        assertSame(last, shadow.getLastRequestedPermission());
    }
}
