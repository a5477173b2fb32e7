/*
 * The common base for card scan screens. In onCreate it inflates the card-scan layout and switches
 * the overlay to the card window. It then reads the scan extras, copies the licence and the model
 * named by getModelFileName into FILES_PATH, and opens the back camera at 640x480, sending frames
 * to this activity's onPreviewFrame. Subclasses add the OCR engine and must wait for onCreate to
 * finish before using FILES_PATH.
 */
package com.brinevik.mbank.sdk.idcard;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.sensetime.base.utils.CameraHolder;
import com.brinevik.mbank.sdk.sensetime.base.widget.CameraPreviewView;
import com.brinevik.mbank.sdk.sensetime.base.widget.MaskOverlayView;
import com.sensetime.senseid.sdk.ocr.common.util.FileUtil;

/**
 * The card scan screen's frame: back camera preview, card mask and tips; the licence and model
 * are copied from the assets into FILES_PATH.
 */
public abstract class AbstractIdCardActivity extends Activity implements Camera.PreviewCallback {
    protected static final int WIDTH = 640;
    protected static final int HEIGHT = 480;

    /**
     * Ends with a slash, so file names are appended to it directly.
     */
    protected String FILES_PATH;
    protected TextView mTipsView;
    protected CameraHolder mCamera = new CameraHolder();
    protected CameraPreviewView mCameraPreview;
    protected MaskOverlayView mOverlayView;
    protected int mScanMode;
    protected int mScanSide;
    protected int mKeyRequires;
    protected boolean mOnlyNameNumber;

    /** The OCR model this screen needs besides the licence. */
    protected String getModelFileName() {
        return "SenseID_Ocr_Idcard.model";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_card_scan);
        mTipsView = findViewById(R.id.txt_tips);
        mCameraPreview = findViewById(R.id.camera_preview);
        mOverlayView = findViewById(R.id.overlay_mask);
        mOverlayView.setCardMask(true);

        // Defaults when an extra is missing: mode 1, side 0, key requires 255, only-name false.
        mScanMode = getIntent().getIntExtra("extra_scan_mode", 1);
        mScanSide = getIntent().getIntExtra("extra_scan_side", 0);
        mKeyRequires = getIntent().getIntExtra("extra_key_require", 255);
        mOnlyNameNumber = getIntent().getBooleanExtra("extra_is_only_name", false);

        // Must be set before the copies below, since they build their target paths from it.
        FILES_PATH = getFilesDir().getAbsolutePath() + "/sensetime/";
        FileUtil.copyAssetsToFile(getApplicationContext(), "SenseID_OCR.lic", FILES_PATH + "SenseID_OCR.lic");
        FileUtil.copyAssetsToFile(getApplicationContext(), getModelFileName(), FILES_PATH + getModelFileName());

        // Only side 2 shows the back-side tip. Any other value, including the default 0, shows the
        // front-side tip.
        mTipsView.setText(mScanSide == 2 ? R.string.scan_tip_back : R.string.scan_tip_front);
        mCamera.open(false, WIDTH, HEIGHT, getWindowManager().getDefaultDisplay().getRotation(), this);
        // Gives the preview view its camera here, so the preview can start once the view's surface
        // is created.
        mCameraPreview.setCamera(mCamera, WIDTH, HEIGHT);
    }

    @Override
    protected void onDestroy() {
        mCamera.release();
        super.onDestroy();
    }
}
