/*
 * Opens the camera with a requested 640x480 preview and passes the same size to CameraPreviewView
 * for its rectangle mapping; frames then arrive in onPreviewFrame. However the screen closes,
 * onDestroy releases the camera.
 */
package com.brinevik.mobile.biz.h5.plugin.qrcode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Size;

import com.brinevik.mbank.sdk.sensetime.base.utils.CameraHolder;
import com.brinevik.mbank.sdk.sensetime.base.widget.CameraPreviewView;
import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.framework.event.YTCallbackEvent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描二维码：后置相机的预览帧按二维码识别，识别出的文字以 YTCallbackEvent 发出后关闭；返回键关闭，不发事件
 */
public class QRCodeScanActivity extends Activity implements Camera.PreviewCallback {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private CameraHolder mCamera = new CameraHolder();
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjrcu_qrcode_scan_activity);
        CameraPreviewView preview = findViewById(R.id.camera_preview);
        mCamera.open(false, WIDTH, HEIGHT, getWindowManager().getDefaultDisplay().getRotation(), this);
        preview.setCamera(mCamera, WIDTH, HEIGHT);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Uses the size the camera reports instead of WIDTH and HEIGHT, so the buffer is read with
        // the layout of the frame actually delivered.
        Size size = mCamera.getPreviewSize();
        // The luminance source reads the Y plane at the start of the buffer, covers the whole
        // frame and is not mirrored (false).
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, size.getWidth(), size.getHeight(),
                0, 0, size.getWidth(), size.getHeight(), false);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // 本帧没有可识别的二维码，等下一帧
        }
        // Stopped before the event is posted and the screen finishes; onDestroy still releases it.
        mCamera.stop();
        YTCallbackEvent event = new YTCallbackEvent();
        event.data = result.getText();
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void onDestroy() {
        mCamera.release();
        super.onDestroy();
    }
}
