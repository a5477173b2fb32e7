/*
 * Wraps the old Camera API for the scan screens. open picks a camera by facing, works out the
 * display rotation, sets the preview size and NV21 format, and registers the frame callback.
 * CameraPreviewView then calls startPreview once its surface exists. stop ends frames but keeps
 * the camera; release frees it and makes later calls do nothing. Errors are logged instead of
 * thrown.
 */
package com.brinevik.mbank.sdk.sensetime.base.utils;

import android.hardware.Camera;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.brinevik.mobile.component.logging.Logs;

/**
 * The camera of the scan screens: opened with a preview size and NV21 frames to a callback.
 * A camera that cannot be opened leaves the screen without frames, not crashed.
 */
public class CameraHolder {
    private Camera camera;
    /**
     * Null until open has succeeded, because it is set as the last step.
     */
    private Size previewSize;
    private int rotationDegrees;

    public void open(boolean front, int width, int height, int displayRotation, Camera.PreviewCallback callback) {
        try {
            int cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                // Falls back to the first camera when none has the wanted facing, and otherwise
                // keeps the last match. With cameras 0 (back) and 1 (front) and front=true, index
                // 0 is taken first and then replaced by 1.
                if (info.facing == wanted || cameraId < 0) {
                    cameraId = i;
                    rotationDegrees = rotation(info, displayRotation);
                }
            }
            if (cameraId < 0) {
                Logs.w("CameraHolder", "no camera");
                return;
            }
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            // setParameters throws on a size the device rejects; the catch below then releases the
            // half-opened camera.
            camera.setParameters(parameters);
            camera.setDisplayOrientation(rotationDegrees);
            camera.setPreviewCallback(callback);
            previewSize = new Size(width, height);
        } catch (Exception e) {
            Logs.e("CameraHolder", "open failed: " + e.getMessage());
            // Releasing here leaves camera null, so startPreview, stop and a later release do
            // nothing.
            release();
        }
    }

    /** Starts the preview on the given surface. */
    public void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logs.e("CameraHolder", "preview failed: " + e.getMessage());
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** How far the frames are turned from the screen, in degrees. */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives while the preview stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private static int rotation(Camera.CameraInfo info, int displayRotation) {
        int degrees = displayRotation == Surface.ROTATION_90 ? 90
                : displayRotation == Surface.ROTATION_180 ? 180
                : displayRotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is reversed. A front sensor at 270 with
            // display 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back sensor at 90 with the display turned to ROTATION_90 gives (90 - 90 + 360) % 360 =
        // 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
