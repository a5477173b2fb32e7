/*
 * Runs ID card scanning through the OCR SDK's IdCardApi and returns what it reads as an activity
 * result. onPostCreate copies a model asset into FILES_PATH, then initialises the API with file
 * paths and the listener, then applies the scan options held in inherited fields. Each camera
 * preview frame is passed to the API together with the overlay mask area. The listener's callbacks
 * set the result Intent and finish the activity. onDestroy releases the API, and back press stops
 * the camera and returns a cancel result.
 */
package com.brinevik.mbank.sdk.idcard;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;
import com.sensetime.senseid.sdk.ocr.common.util.FileUtil;
import com.sensetime.senseid.sdk.ocr.common.util.ImageUtil;
import com.sensetime.senseid.sdk.ocr.id.IdCardApi;
import com.sensetime.senseid.sdk.ocr.id.IdCardInfo;
import com.sensetime.senseid.sdk.ocr.id.OnIdCardScanListener;
import com.brinevik.mbank.app.R;

/**
 * @description 身份证：实现正面、反面、正反面扫描功能
 */
public class IdCardActivity extends AbstractIdCardActivity {

    /**
     * The model is copied from assets to FILES_PATH under this same name, because init reads it by
     * file path.
     */
    private static final String SOURCE_DETECT_MODEL_FILE_NAME = "SenseID_Ocr_Idcard_Hack_1.0.0.model";

    /**
     * Registered with IdCardApi.init, so every scan outcome reaches the caller only through these
     * callbacks.
     */
    private OnIdCardScanListener mListener = new OnIdCardScanListener() {
        @Override
        public void onError(ResultCode resultCode) {
            Intent intent = new Intent();
            // The error's enum constant name goes in errMsg, while ActivityUtils maps the code to
            // the activity result code.
            intent.putExtra("errMsg", resultCode.name());
            setResult(ActivityUtils.convertResultCode(resultCode), intent);
            finish();
        }

        @Override
        public void onSuccess(IdCardInfo idCardInfo) {
            // When idCardInfo is null, no result is set here but finish still runs below, so the
            // caller gets the activity's default result.
            if (idCardInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_card_side", idCardInfo.getSide());
                // side: 0 = both, 1 = front, 2 = back
                if (idCardInfo.getSide() == 2 || idCardInfo.getSide() == 0) {
                    intent.putExtra("extra_authority", idCardInfo.getAuthority());
                    intent.putExtra("extra_timelimit", idCardInfo.getTimeLimit());
                    intent.putExtra("extra_back_image_source", idCardInfo.getBackImageType().name());

                    if (idCardInfo.getBackImage() != null) {
                        // file命名规则：应用私有目录/sensetime/idcard + back/front + 扩展名
                        String backFilePath = getFilesDir() + "/sensetime/idcard/back.jpg";
                        ImageUtil.saveBitmapToFile(idCardInfo.getBackImage(), backFilePath);
                        intent.putExtra("extra_back_result_image", backFilePath);
                    }
                }

                if (idCardInfo.getSide() == 1 || idCardInfo.getSide() == 0) {
                    intent.putExtra("extra_name", idCardInfo.getName());
                    intent.putExtra("extra_sex", idCardInfo.getGender());
                    intent.putExtra("extra_nation", idCardInfo.getNation());

                    // The birthday extra is added only when year, month and day are all non-empty,
                    // joined with hyphens: "1990", "1", "2" gives "1990-1-2".
                    if (!TextUtils.isEmpty(idCardInfo.getBirthdayYear()) && !TextUtils.isEmpty(idCardInfo.getBirthdayMonth())
                            && !TextUtils.isEmpty(idCardInfo.getBirthdayDay())) {
                        intent.putExtra("extra_birthday", idCardInfo.getBirthdayYear() + "-" + idCardInfo.getBirthdayMonth() + "-" + idCardInfo.getBirthdayDay());
                    }
                    intent.putExtra("extra_address", idCardInfo.getAddress());
                    intent.putExtra("extra_number", idCardInfo.getNumber());
                    intent.putExtra("extra_front_image_source", idCardInfo.getFrontImageType().name());

                    if (idCardInfo.getFrontImage() != null) {
                        // file命名规则：应用私有目录/sensetime/idcard + back/front + 扩展名
                        String frontFilePath = getFilesDir() + "/sensetime/idcard/front.jpg";
                        ImageUtil.saveBitmapToFile(idCardInfo.getFrontImage(), frontFilePath);
                        intent.putExtra("extra_front_result_image", frontFilePath);
                    }
                    // Sends back the inherited mOnlyNameNumber flag unchanged.
                    intent.putExtra("extra_is_only_name", mOnlyNameNumber);

                    // The three rects go into a Bundle as Parcelables, and putExtras then merges
                    // them into the Intent.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_name_rect", idCardInfo.getNameRect());
                    bundle.putParcelable("extra_number_rect", idCardInfo.getNumberRect());
                    bundle.putParcelable("extra_photo_rect", idCardInfo.getPhotoRect());

                    intent.putExtras(bundle);
                }

                // RESULT_OK is set only on this path, where idCardInfo is non-null.
                IdCardActivity.this.setResult(RESULT_OK, intent);
            }
            IdCardActivity.this.finish();
        }

        @Override
        public void onOneSideSuccess(final IdCardInfo idCardInfo) {
            // The SDK callback can arrive off the UI thread, so the text is changed through post;
            // after 1000 ms the tip asks for the other side, the back tip after side 1 and
            // otherwise the front tip.
            mTipsView.post(new Runnable() {
                @Override
                public void run() {
                    mTipsView.setText(R.string.scan_success);
                }
            });
            mTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTipsView.setText(idCardInfo.getSide() == 1 ? R.string.scan_tip_back : R.string.scan_tip_front);
                }
            }, 1000);
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This must run before init, which opens the model at this path; the license and the other
        // model are read from FILES_PATH as they are.
        FileUtil.copyAssetsToFile(getApplicationContext(), SOURCE_DETECT_MODEL_FILE_NAME, FILES_PATH + SOURCE_DETECT_MODEL_FILE_NAME);
        IdCardApi.init(FILES_PATH + "SenseID_OCR.lic", FILES_PATH + "SenseID_Ocr_Idcard.model", FILES_PATH + SOURCE_DETECT_MODEL_FILE_NAME, mListener);

        // Options come from inherited fields and are applied only after init.
        IdCardApi.setScanOptions(mScanMode, mScanSide, mKeyRequires);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // The mask bounds are converted from view coordinates to preview coordinates, so the SDK
        // scans the area shown in the overlay, with rotation passed along.
        IdCardApi.inputScanImage(bytes, mCamera.getPreviewSize(), mCameraPreview.convertViewRectToCameraPreview(mOverlayView.getMaskBounds()), mCamera.getRotationDegrees());
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before the superclass teardown.
        IdCardApi.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The camera is stopped and released before the result is set and the activity finishes.
        mCamera.stop();
        mCamera.release();
        Intent intent = new Intent();
        // A fixed cancel message goes in errMsg, with 10000 as the result code.
        intent.putExtra("errMsg", "用户取消操作");
        setResult(10000, intent);
        finish();
    }
}
