/*
 * The base for liveness screens. onCreate inflates the layout (the default one when
 * getContentLayout returns 0), finds the preview, mask and hint views, creates the motion steps
 * fragment and opens the front camera at 640x480. Only then does it call initView and initData, so
 * subclasses find everything ready. The hint setters post to the UI thread, so they can be called
 * from frame or SDK callback threads.
 */
package com.brinevik.mbank.sdk.sensetime.base.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.sensetime.base.utils.CameraHolder;
import com.brinevik.mbank.sdk.sensetime.base.widget.CameraPreviewView;
import com.brinevik.mbank.sdk.sensetime.base.widget.MaskOverlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * The liveness screen's frame: front camera preview (NV21 frames of WIDTH x HEIGHT to
 * onPreviewFrame), face mask, hint texts and the motion steps.
 */
public abstract class AbstractCameraActivity extends FragmentActivity implements Camera.PreviewCallback {
    protected static final int WIDTH = 640;
    protected static final int HEIGHT = 480;

    protected CameraHolder mCamera = new CameraHolder();
    protected CameraPreviewView mCameraPreview;
    protected MaskOverlayView mFaceOverlayView;
    protected TextView mTxtHint;
    protected TextView mTxtMotionHint;
    protected MotionsControlFragment mMotionsControlFragment;

    protected abstract void initView();

    protected abstract void initData();

    /** The screen's layout; 0 keeps the default one. */
    protected abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getContentLayout();
        // A subclass layout must still contain the camera_preview, overlay_mask, txt_hint and
        // txt_motion_hint ids, because they are looked up right after.
        setContentView(layout != 0 ? layout : R.layout.common_activity_interactive);
        mCameraPreview = findViewById(R.id.camera_preview);
        mFaceOverlayView = findViewById(R.id.overlay_mask);
        mTxtHint = findViewById(R.id.txt_hint);
        mTxtMotionHint = findViewById(R.id.txt_motion_hint);
        mMotionsControlFragment = MotionsControlFragment.newInstance();
        mCamera.open(true, WIDTH, HEIGHT, getWindowManager().getDefaultDisplay().getRotation(), this);
        mCameraPreview.setCamera(mCamera, WIDTH, HEIGHT);
        // Runs after the camera is opened, so subclass setup can rely on mCamera and
        // mCameraPreview.
        initView();
        initData();
    }

    protected void changeHint(final int stringRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because a TextView may only be changed there.
                mTxtHint.setText(stringRes);
            }
        });
    }

    protected void changeMotionHint(final int stringRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtMotionHint.setText(stringRes);
            }
        });
    }

    /** One step per motion type, shown in the steps bar. */
    protected void changeMotionsControl(int[] motions) {
        List<MotionStatus> list = new ArrayList<>();
        for (int motion : motions) {
            // Types 1 to 3 map to blink, mouth and nod; any other value shows yaw. For example,
            // {1, 3} builds the steps blink and nod.
            list.add(motion == 1 ? new MotionStatus(1, R.string.common_blink, R.string.common_blink_description)
                    : motion == 2 ? new MotionStatus(2, R.string.common_mouth, R.string.common_mouth_description)
                    : motion == 3 ? new MotionStatus(3, R.string.common_nod, R.string.common_nod_description)
                    : new MotionStatus(motion, R.string.common_yaw, R.string.common_yaw_description));
        }
        mMotionsControlFragment.addAllMotions(list);
        // commitNow runs the replace before returning, so the fragment shows the new steps right
        // away. Like any commit, it fails once the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.motions_container, mMotionsControlFragment)
                .commitNow();
    }

    @Override
    protected void onDestroy() {
        mCamera.release();
        super.onDestroy();
    }
}
