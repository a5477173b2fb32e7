/*
 * Runs a one-shot image capture flow and delivers the result as Base64 over EventBus. onCreate
 * reads the source type, compression rate and size limits from the extras, then opens the camera,
 * the picker or a two-option dialog. The camera path first checks the camera permission and, when
 * it has to ask, waits for a PermissonResultEvent. Every result goes through one fixed cache file:
 * onActivityResult resizes it with CameraImageUtil, then it is read, encoded and posted before the
 * activity finishes, and onDestroy deletes it.
 */
package com.brinevik.mobile.ytui.widget.photo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.permission.PermissionActivity;
import com.brinevik.mobile.component.permission.PermissonResultEvent;
import com.brinevik.mobile.framework.utils.FileUtil;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.framework.utils.UriFromFileUtil;
import com.brinevik.mobile.security.codec.Base64Util;
import com.brinevik.mobile.security.codec.Md5Util;
import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.widget.operatedialog.OperatorDialog;
import com.brinevik.mobile.ytui.widget.operatedialog.WebOperatorVo;
import com.brinevik.mobile.ytui.widget.photo.event.ImageDataEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OpenMobilePhotoActivity extends FragmentActivity {

    private static final String[] permissions = new String[]{Manifest.permission.CAMERA};
    public static final int TYPE_ALBUM = 0x0001;//相册
    public static final int TYPE_CAMERA = 0x0002;//照相
    public static final int TYPE_BOTH_CHOOSE = 0x0003;//双项选择

    /**
     * Cache file shared by the camera output, the resized result and the crop output. Its name
     * comes from a hash of a constant, so every launch uses the same path.
     */
    private String tempPath;
    private float compressRate;
    private int width;
    private int height;
    /**
     * True once the camera or the picker is open; kept over a recreation, whose result is still to
     * come.
     */
    private boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before any permission request, since the outcome arrives only
        // as an event; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Deleting a leftover file keeps a stale image from an earlier run from being taken as a
        // new result; recreated while the camera is open, the file is this run's.
        launched = savedInstanceState != null && savedInstanceState.getBoolean("launched");
        File file = new File(FileUtil.getDiskCachePath(this), Md5Util.encode("openmobilephoto_temp") + ".jpg");
        if (file.exists() && !launched) {
            file.delete();
        }
        tempPath = file.getPath();
        int type = getIntent().getIntExtra("type", TYPE_BOTH_CHOOSE);
        String compRate = getIntent().getStringExtra("compRate");
        String height = getIntent().getStringExtra("height");
        String width = getIntent().getStringExtra("width");
        // A missing or unparsable extra becomes -1. As a size, that makes changePhotoSize pick its
        // default bound; as a rate, it keeps quality 90.
        compressRate = parseFloat(compRate);
        this.height = (int) parseFloat(height);
        this.width = (int) parseFloat(width);
        if (launched) {
            return;
        }
        switch (type) {
            case TYPE_CAMERA:
                takePhotoWithPermission();
                break;
            case TYPE_ALBUM:
                pickPhoto();
                break;
            case TYPE_BOTH_CHOOSE:
            default:
                showChooseDialog();
        }
    }


    /**
     * Request code 1 and this instance's hashCode go out with the request and come back in the
     * PermissonResultEvent that resumes the flow.
     */
    private void takePhotoWithPermission() {
        if (PermissionActivity.hasPermissions(OpenMobilePhotoActivity.this, permissions)) {
            takePhoto();
        } else {
            // Request one permission
            PermissionActivity.requestPermissionForActivity(OpenMobilePhotoActivity.this, true, 1, permissions, getString(R.string.permissions_rc_camera_perm), this.hashCode());
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("launched", launched);
    }

    @Override
    protected void onDestroy() {
        // The temp file is deleted only here, after finishWithResult has already read and posted
        // its bytes; a recreation keeps it for the new instance.
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
            if (!StringUtil.isBlank(tempPath) && !isChangingConfigurations()) {
                File file = new File(tempPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logs.e("Exception", e.toString(), e);
        }
    }

    /**
     * Reads the whole temp file into memory and Base64-encodes it, so the event carries the image
     * itself rather than a path; on failure nothing is posted.
     */
    private void finishWithResult(boolean successFlag) {
        if (successFlag) {
            File file = new File(tempPath);
            ImageDataEvent imageDataEvent = new ImageDataEvent();
            imageDataEvent.imageData = Base64Util.encode(FileUtil.getFileByte(file));
            EventBus.getDefault().post(imageDataEvent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result or an unknown request code just finishes without posting.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CameraImageUtil.REQUEST_CODE_TAKE_PICTRUE) {
                boolean success = false;
                if (data != null) {
                    // The picked image is read from the returned content URI and written, resized,
                    // to tempPath; a missing Intent counts as failure.
                    success = CameraImageUtil.changePhotoSize(OpenMobilePhotoActivity.this, data.getData(), tempPath, compressRate, width, height);
                }
                finishWithResult(success);
                return;
            } else if (requestCode == CameraImageUtil.REQUEST_CODE_TAKE_PHOTO) {
                // The camera wrote to tempPath, so that path is both source and destination.
                // changePhotoSize finishes decoding before it reopens the path for writing.
                boolean success = CameraImageUtil.changePhotoSize(OpenMobilePhotoActivity.this, UriFromFileUtil.fromFile(tempPath), tempPath, compressRate, width, height);
                finishWithResult(success);
                return;
            } else if (requestCode == CameraImageUtil.REQUEST_CODE_TAKE_CROP) {
                // The crop output is taken as written to tempPath, with no resizing or check.
                finishWithResult(true);
                return;
            }
        }
        finish();
    }

    private void takePhoto() {
        launched = true;
        CameraImageUtil.takePhoto(OpenMobilePhotoActivity.this, tempPath);
    }

    private void pickPhoto() {
        launched = true;
        CameraImageUtil.takePicture(OpenMobilePhotoActivity.this);
    }

    private void showChooseDialog() {
        List<WebOperatorVo> items = new ArrayList();
        items.add(new WebOperatorVo("相机拍摄", "camera"));
        items.add(new WebOperatorVo("手机相册", "album"));
        // Only the func value "album" opens the picker; any other row goes to the camera.
        OperatorDialog chooseDialog = new OperatorDialog(OpenMobilePhotoActivity.this, items, new OperatorDialog.OperatorListener<WebOperatorVo>() {
            @Override
            public void onSelectOperator(WebOperatorVo item) {
                if ("album".equals(item.getFunc())) {
                    pickPhoto();
                } else {
                    takePhotoWithPermission();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }

        });
        // The cancel button, an outside touch and Back all finish the activity, so dropping the
        // choice never leaves it waiting.
        chooseDialog.setDialogancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        chooseDialog.showDialog();
    }

    @Subscribe
    public void onPermissonResultEvent(final PermissonResultEvent permissonResultEvent) {
        // Events from other instances are ignored by comparing the hash code sent with the
        // request. For request 1, a granted result launches the camera and a refused one finishes.
        if (permissonResultEvent.mHashcode == this.hashCode()) {
            if (permissonResultEvent.mResutCode == PermissionActivity.RESULT_CODE_PERMISSIONS_SUCC) {
                switch (permissonResultEvent.mRequsetCode) {
                    case 1:
                        takePhoto();
                        break;
                }
            } else if (permissonResultEvent.mResutCode == PermissionActivity.RESULT_CODE_PERMISSIONS_FAIL) {
                switch (permissonResultEvent.mRequsetCode) {
                    case 1:
                        this.finish();
                        break;
                }
            }
        }
    }
    /**
     * Returns -1 for null, empty or non-numeric text.
     */
    public float parseFloat(String text) {
        float result = -1;
        if(TextUtils.isEmpty(text)){
            return result;
        }
        try {
            result = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            Logs.e("NumberFormatException", e.getMessage(), e);
        }
        return result;
    }

    /**
     * @param activity     activity上下文
     * @param type         打开方式：相册、照相或双项选择
     * @param compressRate 压缩率，0.0到1.0
     * @param limitWidth   最大宽度
     * @param limitHeight  最大高度
     * */
    public static void startOpenMobilePhotoActivity(Activity activity, int type,String compressRate, String limitWidth, String limitHeight) {
        // The activity is started without a result request, so the caller gets the image only by
        // subscribing to ImageDataEvent; the rate and limits travel as strings.
        Intent intent = new Intent(activity, OpenMobilePhotoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("compRate", compressRate);
        intent.putExtra("height", limitHeight);
        intent.putExtra("width", limitWidth);
        activity.startActivity(intent);
    }
}
