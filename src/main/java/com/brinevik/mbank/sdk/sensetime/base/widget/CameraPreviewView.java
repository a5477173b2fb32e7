package com.brinevik.mbank.sdk.sensetime.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinevik.mbank.sdk.sensetime.base.utils.CameraHolder;

/**
 * Shows the camera preview and maps rectangles of the view onto the preview frame.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private CameraHolder camera;
    private int frameWidth;
    private int frameHeight;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** The camera to show, and its frame size (as the sensor delivers it). */
    public void setCamera(CameraHolder camera, int frameWidth, int frameHeight) {
        this.camera = camera;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * The part of the (upright) preview frame that viewRect covers. The view shows the whole
     * frame, turned upright when the camera is turned by 90 or 270 degrees. An unlaid view (size
     * 0) or no rect gives the whole frame.
     */
    public Rect convertViewRectToCameraPreview(Rect viewRect) {
        boolean turned = camera != null && camera.getRotationDegrees() % 180 != 0;
        int w = turned ? frameHeight : frameWidth;
        int h = turned ? frameWidth : frameHeight;
        if (viewRect == null || getWidth() == 0 || getHeight() == 0) {
            return new Rect(0, 0, w, h);
        }
        float sx = (float) w / getWidth();
        float sy = (float) h / getHeight();
        return new Rect((int) (viewRect.left * sx), (int) (viewRect.top * sy),
                (int) (viewRect.right * sx), (int) (viewRect.bottom * sy));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            camera.startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stop();
        }
    }
}
