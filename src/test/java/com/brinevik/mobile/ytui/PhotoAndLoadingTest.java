/*
 * Robolectric tests that launch OpenMobilePhotoActivity for the camera, the album, or a choice of
 * both. Each test answers the activity the photo activity starts with a prepared picture or a
 * cancel, then reads any ImageDataEvent off the default EventBus. A Collector registered in setUp
 * and unregistered in tearDown gathers those events. Every picture is a 400 by 300 blue bitmap and
 * must come back as Base64 JPEG that decodes at 200 by 150. The loading-dialog test changes static
 * defaults on YTLoadingDialog, which tearDown restores.
 */
package com.brinevik.mobile.ytui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brinevik.mobile.framework.utils.FileUtil;
import com.brinevik.mobile.security.codec.Base64Util;
import com.brinevik.mobile.security.codec.Md5Util;
import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.widget.photo.OpenMobilePhotoActivity;
import com.brinevik.mobile.ytui.widget.photo.event.ImageDataEvent;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndLoadingTest {
    public static class Collector {
        public final List<ImageDataEvent> events = new ArrayList<>();

        @Subscribe
        public void onImage(ImageDataEvent event) {
            events.add(event);
        }
    }

    private final Collector collector = new Collector();

    @Before
    public void setUp() throws Exception {
        // Registered before the activity launches, so any event it posts during the test is
        // caught.
        EventBus.getDefault().register(collector);
        // FileProvider keeps the roots of the first app that asked (an earlier test's data folder)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(collector);
        // Restores the static listener and tip colour that the loading-dialog test changes, so
        // later tests start from the usual defaults.
        YTLoadingDialog.setLoadingInitListener(null);
        YTLoadingDialog.setDefalutTipInfoColor(R.color.white);
    }

    private OpenMobilePhotoActivity start(int type) {
        return launch(type).get();
    }

    private ActivityController<OpenMobilePhotoActivity> launch(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenMobilePhotoActivity.class)
                .putExtra("type", type).putExtra("compRate", "0.5").putExtra("width", "100").putExtra("height", "100");
        // setup() runs create, start and resume, so by the time it returns the activity has
        // already started its request.
        return Robolectric.buildActivity(OpenMobilePhotoActivity.class, intent).setup();
    }

    private static Bitmap picture() {
        // A 400 by 300 solid blue bitmap, large enough to be scaled down against the 100 by 100
        // target.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        return source;
    }

    private void assertPostedAtHalfSize() {
        assertEquals(1, collector.events.size());
        // imageData is Base64 text; only the bounds are decoded, which gives the size without
        // decoding any pixels.
        byte[] image = Base64Util.decode(collector.events.get(0).imageData);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        // 400x300 against 100x100 decodes at half size
        assertEquals(200, bounds.outWidth);
        assertEquals(150, bounds.outHeight);
    }

    @Test
    public void cameraPictureIsResizedAndPosted() throws Exception {
        // Granted up front, so the camera path skips the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        OpenMobilePhotoActivity activity = start(OpenMobilePhotoActivity.TYPE_CAMERA);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent wraps the capture intent in EXTRA_INTENT, as a chooser intent does.
        Intent capture = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // the camera app writes the picture to the file behind that uri
        File file = new File(FileUtil.getDiskCachePath(activity), Md5Util.encode("openmobilephoto_temp") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data, so the activity reads the picture from its own output
        // file, posts it and finishes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertPostedAtHalfSize();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPictureOutlivesARecreationWhileTheCameraIsOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<OpenMobilePhotoActivity> controller = launch(OpenMobilePhotoActivity.TYPE_CAMERA);
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The file is written before the recreation, so the new instance can find it.
        File file = new File(FileUtil.getDiskCachePath(controller.get()), Md5Util.encode("openmobilephoto_temp") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // turned while the camera app is open: the new screen waits for the same picture
        controller.recreate();
        OpenMobilePhotoActivity activity = controller.get();
        // The recreated activity starts no new camera request, yet still handles the result for
        // the old one.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertPostedAtHalfSize();
    }

    @Test
    public void albumPictureIsResizedAndPosted() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Every open of the picked uri returns the same JPEG bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        OpenMobilePhotoActivity activity = start(OpenMobilePhotoActivity.TYPE_ALBUM);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // the user's pictures, not the system's
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        // The picked uri comes back as the data of the result.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertPostedAtHalfSize();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothChoiceOffersCameraAndAlbumAndCancelFinishes() {
        OpenMobilePhotoActivity activity = start(OpenMobilePhotoActivity.TYPE_BOTH_CHOOSE);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.listView);
        assertEquals("相机拍摄", list.getAdapter().getItem(0).toString());
        assertEquals("手机相册", list.getAdapter().getItem(1).toString());
        // Clicking position 1, the album entry, starts ACTION_PICK.
        list.performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A canceled pick finishes the activity without posting any event.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertTrue(collector.events.isEmpty());

        OpenMobilePhotoActivity second = start(OpenMobilePhotoActivity.TYPE_BOTH_CHOOSE);
        // The sheet's cancel button also finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancle_three).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void loadingDialogUsesDefaultsAndRunsItsAnimatorWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectAnimator[] made = new ObjectAnimator[1];
        // Both setters are static, which is why tearDown resets them.
        YTLoadingDialog.setDefalutTipInfoColor(R.color.black);
        // The listener receives the dialog's image view and returns the animator to run, here an
        // endless 2000 ms cycle of the image level.
        YTLoadingDialog.setLoadingInitListener(iv -> {
            made[0] = ObjectAnimator.ofInt(iv, "imageLevel", 1, 64);
            made[0].setRepeatCount(-1);
            made[0].setDuration(2000);
            return made[0];
        });
        YTLoadingDialog dialog = new YTLoadingDialog(activity);
        TextView message = dialog.findViewById(R.id.tv_ui_loading_msg);
        assertEquals(activity.getString(R.string.ui_loading_msg), message.getText().toString());
        assertEquals(Color.BLACK, message.getCurrentTextColor());
        // The animator already exists right after construction, before show is called.
        assertNotNull(made[0]);

        dialog.show();
        // Showing the dialog starts the animator, and a back press leaves the dialog up.
        assertTrue(made[0].isStarted());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.setLoadingText("x");
        assertEquals("x", message.getText().toString());
        dialog.dismiss();
        // Dismissing the dialog stops the animator.
        assertFalse(made[0].isStarted());
    }

    @Test
    public void cameraRefusedFinishesWithoutPicture() {
        OpenMobilePhotoActivity activity = start(OpenMobilePhotoActivity.TYPE_CAMERA);
        // no CAMERA permission: the permission screen is asked first
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.brinevik.mobile.component.permission.PermissionActivity.class.getName(),
                asked.getComponent().getClassName());
        // Posting a result event that carries this activity's hashCode makes it finish, and no
        // image event is posted.
        EventBus.getDefault().post(new com.brinevik.mobile.component.permission.PermissonResultEvent(1, 2434, activity.hashCode()));
        assertTrue(activity.isFinishing());
        assertTrue(collector.events.isEmpty());
    }
}
