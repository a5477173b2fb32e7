/*
 * Bank card scanning built on the card-scan frame. The parent onCreate copies the licence and,
 * through the getModelFileName override, the bank card model, and opens the back camera.
 * onPostCreate starts BankCardApi with the listener and the orientation extra. Each preview frame
 * then goes to the API cropped to the on-screen mask. The listener turns the API's answer into an
 * activity result and closes the screen.
 */
package com.brinevik.mbank.sdk.bankcard;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.idcard.AbstractIdCardActivity;
import com.brinevik.mbank.sdk.idcard.ActivityUtils;
import com.sensetime.senseid.sdk.ocr.bank.BankCardApi;
import com.sensetime.senseid.sdk.ocr.bank.BankCardInfo;
import com.sensetime.senseid.sdk.ocr.bank.OnBankCardScanListener;
import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;
import com.sensetime.senseid.sdk.ocr.common.util.ImageUtil;

/**
 * 银行卡扫描：extra_card_orientation 1 竖向，2 横向
 */
public class BankCardActivity extends AbstractIdCardActivity {

    private OnBankCardScanListener mListener = new OnBankCardScanListener() {
        @Override
        public void onError(ResultCode resultCode) {
            // Errors map through ActivityUtils to codes 20000 to 20002, with the enum name as
            // errMsg.
            Intent intent = new Intent();
            intent.putExtra("errMsg", resultCode.name());
            setResult(ActivityUtils.convertResultCode(resultCode), intent);
            finish();
        }

        @Override
        public void onSuccess(BankCardInfo info) {
            // With a null info no result is set, so the caller receives the Android default
            // RESULT_CANCELED.
            if (info != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_card_number", info.getCardNumber());
                intent.putExtra("extra_bank_name", info.getBankName());
                intent.putExtra("extra_bank_id", info.getBankId());
                intent.putExtra("extra_card_name", info.getCardName());
                intent.putExtra("extra_card_type", info.getCardType());
                if (info.getCardImage() != null) {
                    // The image path is fixed, and the caller gets the path rather than the
                    // bitmap.
                    String cardFilePath = getFilesDir() + "/sensetime/bankcard/card.jpg";
                    ImageUtil.saveBitmapToFile(info.getCardImage(), cardFilePath);
                    intent.putExtra("extra_card_result_image", cardFilePath);
                }
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    };

    @Override
    protected String getModelFileName() {
        return "SenseID_Ocr_Bankcard.model";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTipsView.setText(R.string.scan_tip_bank_card);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the licence and model copied there are already in
        // FILES_PATH.
        BankCardApi.init(FILES_PATH + "SenseID_OCR.lic", FILES_PATH + getModelFileName(), mListener);
        // Without the extra, 1 (vertical) is used.
        BankCardApi.setScanOptions(getIntent().getIntExtra("extra_card_orientation", 1));
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // The mask rectangle is in view pixels and is scaled into upright frame coordinates. The
        // API then reads only the part of the frame inside the card window.
        BankCardApi.inputScanImage(bytes, mCamera.getPreviewSize(), mCameraPreview.convertViewRectToCameraPreview(mOverlayView.getMaskBounds()), mCamera.getRotationDegrees());
    }

    @Override
    public void onBackPressed() {
        // The preview callback is cleared before release, so no frame reaches the released API
        // while the screen closes.
        mCamera.stop();
        mCamera.release();
        Intent intent = new Intent();
        intent.putExtra("errMsg", "用户取消操作");
        // 10000 lets the caller tell a user cancel apart from SDK errors (20000 and up).
        setResult(10000, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Released before super, which then releases the camera. A second release of the camera
        // does nothing.
        BankCardApi.release();
        super.onDestroy();
    }
}
