/*
 * Runs an interactive face-liveness check on the camera preview. It reads a motion sequence, a
 * timeout and an optional HTML note from the launching intent. It copies a license and seven model
 * files from assets into the cache on a thread pool, waits for all eight, then configures and
 * starts STLivenessDetector. Each preview frame is pushed into the detector, whose callbacks drive
 * the hint text, the motion-step fragment and a notice played through MediaController. On success
 * the Base64 JPEGs and signatures go into the MotionLivenessApi singleton with RESULT_OK; on
 * failure or back press the activity finishes with an errMsg extra and a non-OK result code.
 */
package com.brinevik.mbank.sdk.sensetime.interactive.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sensetime.ssidmobile.sdk.liveness.interactive.OnInteractiveLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.interactive.OnLogsCallback;
import com.sensetime.ssidmobile.sdk.liveness.interactive.STException;
import com.sensetime.ssidmobile.sdk.liveness.interactive.STLivenessDetector;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.InteractiveResult;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Motion;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.STImage;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.InteractiveConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.config.ThresholdConfig;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.sensetime.base.ui.AbstractCameraActivity;
import com.brinevik.mbank.sdk.sensetime.base.ui.MotionStatus;
import com.brinevik.mbank.sdk.sensetime.base.utils.FileUtil;
import com.brinevik.mbank.sdk.sensetime.entity.LivenessResultVo;
import com.brinevik.mbank.sdk.sensetime.interactive.utils.MediaController;
import com.brinevik.mbank.sdk.sensetime.interactive.utils.MotionLivenessApi;
import com.brinevik.mobile.component.logging.Logs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class InteractiveActivity extends AbstractCameraActivity
        implements OnInteractiveLivenessListener, OnLogsCallback {

    public static final String EXTRA_SEQUENCES = "extra_sequences";
    public static final String EXTRA_OVERTIME = "over_time";
    public static final String EXTRA_INFOS= "extra_infos";
    /**
     * Motion codes used when the intent carries no sequence or an empty one; getDescription maps 1
     * to blink, 2 to mouth, 3 to nod and 4 to yaw descriptions.
     */
    static final int[] DEFAULT_MOTIONS = new int[]{1, 2, 3, 4};
    /**
     * Holds the last sequence index reported by onMotionSet, so the step before it can be marked
     * completed.
     */
    private int mCurrentMotionIndex = -1;
    private int[] mSequences = DEFAULT_MOTIONS;
    private STLivenessDetector mDetector;
    /**
     * Passed to the detector as its motion timeout; it is 15000 when the intent has no
     * EXTRA_OVERTIME.
     */
    private int mOverTime;
    private long mFaceCount;
    private Activity mAct;
    /**
     * Shared with every task built by copyFutureTask; it is recreated in init before any task is
     * submitted, so each task counts down the latch of the current run.
     */
    private CountDownLatch countDownLatch;
    static {
        // A failed native load raises UnsatisfiedLinkError; the class still loads without it.
        try {
            System.loadLibrary("llvminteractive");
        } catch (Exception | UnsatisfiedLinkError e) {
        }
    }
    long startTimeMillis ;
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The base class is created first, so the views used below (the overlay, the preview and
        // the hint) exist by the time init runs.
        super.onCreate(savedInstanceState);
        //分段测试时间
        Logs.d("INIT", "startTime:" + SystemClock.currentThreadTimeMillis());
        mAct = this;
        mDetector = new STLivenessDetector();
        // Clears any images kept in the singleton from an earlier run before this detection
        // starts.
        MotionLivenessApi.getInstance().setLastDetectImages(null);

        int[] sequences = getIntent().getIntArrayExtra(EXTRA_SEQUENCES);
        mOverTime = getIntent().getIntExtra(EXTRA_OVERTIME, 15000);
        String extraDescription= getIntent().getStringExtra(EXTRA_INFOS);

        // A null or zero-length sequence keeps DEFAULT_MOTIONS, so the detector is never given an
        // empty motion list.
        if (sequences != null && sequences.length > 0) {
            mSequences = sequences;
        }
        // An empty or absent note hides the text view; otherwise the note is rendered as HTML.
        if (TextUtils.isEmpty(extraDescription)){
            findViewById(R.id.tv_showword).setVisibility(View.GONE);
        }else {
            findViewById(R.id.tv_showword).setVisibility(View.VISIBLE);
            TextView tv = findViewById(R.id.tv_showword);
            tv.setText(Html.fromHtml(extraDescription));
        }
        // The step fragment is built from the final sequence before init, because onMotionSet
        // later updates its steps by index.
        changeMotionsControl(mSequences);
        init();
    }




    /**
     * Copies every asset in parallel, blocks the calling thread until all eight copies have
     * counted down, then initialises the detector from the returned paths. Starting the detector
     * is deferred to a posted runnable. Any SDK or task error shows the load-error hint and a
     * toast, and the detector is then never started.
     */
    private void init() {
        Logs.e("TAG", "INIT");
        //分段测试时间
        Logs.d("INIT", "init startTime:" + SystemClock.currentThreadTimeMillis());
        changeHint(R.string.common_loading);
        FutureTask licenseFTask = copyFutureTask("liveness_license.lic");
        FutureTask<String> alignModelFTask = copyFutureTask("KM_Align_occlusion.model");
        FutureTask<String> augustModelFTask = copyFutureTask("KM_August_Face_Gray.model");
        FutureTask<String> eyeStateModelFTask = copyFutureTask("KM_eyestate_ppl.model");
        FutureTask<String> headPoseModelFTask = copyFutureTask("KM_Headpose.model");
        FutureTask<String> hunterModelFTask = copyFutureTask("KM_Hunter_SmallFace_Gray_ppl_9.6.1_half_compression_v1_weak.model");
        FutureTask<String> pageantModelFTask = copyFutureTask("KM_Pageant.model");
        FutureTask<String> livenessModelFTask = copyFutureTask("KM_RGB_Liveness_General_Face_FP32_12.1.44_half_compression_v2_origin.model");
        // The count of 8 must equal the number of tasks submitted below. A larger count would
        // leave await waiting forever, and a smaller one would let init continue before all files
        // exist.
        countDownLatch = new CountDownLatch(8);
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(licenseFTask);
        executorService.submit(alignModelFTask);
        executorService.submit(augustModelFTask);
        executorService.submit(eyeStateModelFTask);
        executorService.submit(headPoseModelFTask);
        executorService.submit(hunterModelFTask);
        executorService.submit(pageantModelFTask);
        executorService.submit(livenessModelFTask);
        try {
            // The count drops only when a copy returns its path, so this line waits until all
            // eight copies have returned.
            countDownLatch.await();
        } catch (InterruptedException e) {
        }

        Logs.d("INIT", "init copy endTime:" + SystemClock.currentThreadTimeMillis());
        //分段测试时间
        Logs.e("TAG","Go:");
        // get() still waits on each task's value, because countDown runs just before the task
        // returns its path. An exception thrown inside a task reaches here as ExecutionException.
        try {

            // The second argument registers this activity as the OnLogsCallback, so SDK log lines
            // arrive in onLogs.
            STLivenessDetector.enableLog(false,this);
            mDetector.initWithConfig(this.getApplicationContext(),
                    new InteractiveConfig.Builder()
                            .withLicensePath((String) licenseFTask.get())
                            .withModelsConfig(new ModelsConfig.Builder()
                                    .withAlignModelPath(alignModelFTask.get())
                                    .withAugustModelPath(augustModelFTask.get())
                                    .withEyeStateModelPath(eyeStateModelFTask.get())
                                    .withHeadPoseModelPath(headPoseModelFTask.get())
                                    .withHunterModelPath(hunterModelFTask.get())
                                    .withPageantModelPath(pageantModelFTask.get())
                                    .withLivenessModelPath(livenessModelFTask.get())
                                    .build())
                            .withThresholdConfig(new ThresholdConfig.Builder()
                                    .withEyeOcclusionEnable(false).build())
                            .build(),
                    this);
            Logs.d("INIT", "endTime:" + SystemClock.currentThreadTimeMillis());
            //分段测试时间
            mFaceOverlayView.post(new Runnable() {
                @Override
                public void run() {
                    // This runnable runs on the UI thread after onCreate returns. The overlay's
                    // mask bounds are converted to preview coordinates at that point and become
                    // the detector's target rect.
                    mDetector.setOrientation(3);
                    Rect targetRect = mCameraPreview.convertViewRectToCameraPreview(mFaceOverlayView.getMaskBounds());
                    mDetector.setTargetRect(targetRect);

                    // Sequence and timeout are set before start(), so the first onMotionSet
                    // already uses them.
                    mDetector.setDetectMotionTypes(mSequences);
                    mDetector.setMotionTimeoutDuration(mOverTime);
                    mDetector.start();
                    changeHint(R.string.common_ready);
                }
            });
        } catch (STException e) {
            e.printStackTrace();
            changeHint(R.string.common_load_error);
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
            changeHint(R.string.common_load_error);
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } catch (ExecutionException e) {
            e.printStackTrace();
            changeHint(R.string.common_load_error);
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        // Shutdown lets the already-finished tasks' threads end; no new work is submitted
        // afterwards.
        executorService.shutdown();
    }
    /**
     * Builds an unsubmitted task that copies one asset into cacheDir/assets/ and yields the copied
     * file's absolute path. The task counts down the shared latch only after the copy returns.
     */
    private FutureTask<String> copyFutureTask(final String name) {
        return new FutureTask<>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String root = getCacheDir().getAbsolutePath() + "/assets/";
                        String assetFileAbsolutePath = FileUtil.copyAssetsToFile(getApplicationContext(), name, root);
                        Logs.e("TAG", "destAbsolutePath:" + assetFileAbsolutePath);
                        countDownLatch.countDown();
                        return assetFileAbsolutePath;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the native detector before the shared MediaController is released.
        mDetector.destroy();
        MediaController.getInstance().release();
    }

    @Override
    public void onFaceLocation(Location location) {

    }

    @Override
    public void onFaceCount(int count) {
        // Throttles the multi-face branch: if less than 50 passed since the last recorded update,
        // the callback returns early. The timestamp is written only inside the posted runnable, on
        // the UI thread.
        mFaceCount = count;
        if (count > 1) {
            //异步更新UI
            long currentTimeMillis = System.currentTimeMillis();
            if(currentTimeMillis - viewUpdateMillis < 50){
                return;
            }
            mTxtHint.post(new Runnable() {
                @Override
                public void run() {
                    viewUpdateMillis = System.currentTimeMillis();
                }
            });

        }
    }

    private long viewUpdateMillis;

    /**
     * A back press finishes with result code 10000 and an errMsg extra, the same extra that
     * onFailure uses.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("errMsg", "用户取消操作");
        setResult(10000, intent);
        finish();
    }

    /**
     * Maps the detector's status codes to hint strings; 3002 restores the ready hint. Any other
     * code shows the current motion's description. If reading that description throws, for example
     * before any motion is set, the ready hint is shown instead.
     */
    @Override
    public void onStatusUpdate(int status) {
        Log.d("TAG", "onStatusUpdate: "+status);
        if (status == 2006) {
            changeHint(R.string.error_status_occlusion_brow);
        } else if (status == 2003) {
            changeHint(R.string.error_status_occlusion_eye);
        } else if (status == 2007){
            changeHint(R.string.error_status_eye_closed);
        }
        else if (status == 2004) {
            changeHint(R.string.error_status_occlusion_nose);
        } else if (status == 2005) {
            changeHint(R.string.error_status_occlusion_mouth);
        } else if (status == 2010) {
            changeHint(R.string.error_status_too_close);
        } else if (status == 2009) {
            changeHint(R.string.error_status_too_far);
        } else if (status == 2008) {
            changeHint(R.string.error_status_out_bound);
        } else if (status == 22) {
            changeHint(R.string.error_face_angle_error);
        } else if (status == 23) {
            changeHint(R.string.error_pageant_blur);
        } else if (status == 24 || status == 25) {
            changeHint(R.string.error_light_to_dim);
        }
       else if (status == 3002) {
            changeHint(R.string.common_ready);
        }else {
            try{
                changeHint(mMotionsControlFragment.getCurrentMotionStatus().descriptionResID);
            }catch (Exception e){
                changeHint(R.string.common_ready);
            }

        }
    }

    @Override
    public void onSuccess(InteractiveResult[] images) {

        // A null array clears both stored values, and the activity still finishes with RESULT_OK.
        if (null == images) {
            MotionLivenessApi.getInstance().setLastDetectImages(null);
            MotionLivenessApi.getInstance().setLivenessResultList(null);

        } else {

            // Null entries are skipped, so the list can be shorter than the array. Each JPEG is
            // Base64-encoded with DEFAULT flags, which add line breaks, and those breaks are
            // stripped so each image is one unbroken string.
            List<LivenessResultVo> resultVoList = new ArrayList<>();
            for (InteractiveResult result : images) {
                if (null != result) {
                    resultVoList.add(new LivenessResultVo(Base64.encodeToString(result.resultJPEGImage, Base64.DEFAULT).replaceAll("\n", "").replaceAll("\r\n", ""), result.resultJPEGImageSign));
                }
            }

            MotionLivenessApi.getInstance().setLivenessResultList(resultVoList);

        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The SDK error code itself becomes the activity result code. Codes 103, 104, 30 and 105 get
     * specific messages; every other code gets the canceled message.
     */
    @Override
    public void onFailure(int errorCode, InteractiveResult[] images) {
        Intent intent = new Intent();
        if (errorCode == 103) {
            intent.putExtra("errMsg", getString(R.string.txt_detect_fail));
        } else if (errorCode == 104) {
            intent.putExtra("errMsg", getString(R.string.txt_error_timeout));
        }else if(errorCode ==30){
            intent.putExtra("errMsg", getString(R.string.txt_error_face_lost));
        }else if(errorCode == 105){
            intent.putExtra("errMsg", getString(R.string.txt_error_ready_timeout));
        } else {
            intent.putExtra("errMsg", getString(R.string.txt_error_canceled));
        }
        setResult(errorCode, intent);

        finish();
    }

    /**
     * Encodes an NV21 frame as a quality-100 JPEG. The crop is the frame's face location when
     * there is one, and the whole frame otherwise. Any Throwable is logged and null is returned.
     */
    private byte[] getByte(STImage stImage) {
        try {
            YuvImage image = new YuvImage(stImage.data, ImageFormat.NV21, stImage.width, stImage.height, null);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            Rect cropRect = new Rect(0, 0, image.getWidth(), image.getHeight());
            Location location = stImage.location;
            if (null != location) {
                cropRect.set(location.left, location.top, location.right, location.bottom);
            }
            image.compressToJpeg(cropRect, 100, bout);
            return bout.toByteArray();
        } catch (Throwable e) {
            Logs.e("TAG", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Format 3 is decoded as NV21 and format 5 as BGR, each rotated by the frame's orientation.
     * Any other format yields null. The intermediate bitmap is recycled in finally, after its JPEG
     * bytes have been copied out.
     */
    private byte[] getImageByte(STImage stImage) {
        Bitmap iconBitmap = null;
        try {
            if (3 == stImage.format) {
                iconBitmap = nv21ToBitmap(stImage.data, stImage.width, stImage.height, stImage.orientation, null);//高耗时操作
            } else if (5 == stImage.format) {
                iconBitmap = bgr2Bitmap(stImage.data, stImage.width, stImage.height, stImage.orientation);//高耗时操作
            }
            if (null != iconBitmap) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                return stream.toByteArray();
            }
        } catch (Throwable e) {
            Logs.e("TAG", e.getMessage(), e);
        } finally {
            try {
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    iconBitmap.recycle();
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }


    /**
     * Walks the buffer backwards three bytes per pixel, filling from the bottom-right. Byte
     * position-2 becomes the low byte, position-1 the middle byte and position the high byte of
     * the color. For a 2x1 image with 6 bytes, position 5 reads bytes 3,4,5 into pixel (1,0),
     * position 2 reads bytes 0,1,2 into pixel (0,0), and the loop stops at -1.
     */
    private Bitmap bgr2Bitmap(byte[] bytes, int imageWidth, int imageHeight, int orientation) {
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);

        for (int y = imageHeight - 1, x = imageWidth - 1, position = bytes.length - 1;
             position >= 2;
             position -= 3) {
            int color = bytes[position - 2] & 0xFF;
            color += (bytes[position - 1] << 8) & 0xFF00;
            color += (bytes[position] << 16) & 0xFF0000;
            bitmap.setPixel(x--, y, color);
            // When a row is finished, the walk moves up one row and restarts at the right edge.
            if (x < 0) {
                y--;
                x = imageWidth - 1;
            }
        }

        // Orientation counts quarter turns, so 1 rotates by 90 degrees and 3 by 270. The rotated
        // copy replaces the bitmap.
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation * 90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }


    /**
     * Goes through a quality-100 JPEG to get a Bitmap, cropping first when a location is given. It
     * then rotates by orientation*90 in the same way as bgr2Bitmap.
     */
    private Bitmap nv21ToBitmap(byte[] data, int width, int height, int orientation, Location rect) {

        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        //将data数据转换为jpeg对象
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Rect cropRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        if (null != rect) {
            cropRect.set(rect.left, rect.top, rect.right, rect.bottom);
        }
        image.compressToJpeg(cropRect, 100, stream);
        byte[] array = stream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation * 90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * sequence is the index of the motion now in progress. For sequence 2, step 2 becomes CURRENT
     * and step 1 becomes COMPLETED. Index 0 has no earlier step, so nothing is completed.
     */
    @Override
    public void onMotionSet(int sequence, int motionType) {
        Logs.e("TAG", "onMotionSet::"+sequence+" motion:"+motionType);
        changeMotionHint(getDescription(motionType));
        mCurrentMotionIndex = sequence;
        mMotionsControlFragment.updateMotionStep(sequence, MotionStatus.MotionPhase.CURRENT);
        MediaController.getInstance().playNotice(InteractiveActivity.this, motionType);
        if (sequence > 0) {
            mMotionsControlFragment.updateMotionStep(mCurrentMotionIndex - 1, MotionStatus.MotionPhase.COMPLETED);
        }
    }
    /**
     * Any motion code other than 1 to 4 falls through to the unknown-tag string.
     */
    private int getDescription(@Motion int motionType) {
        return 4 == motionType ? R.string.common_yaw_description :
                1 == motionType ? R.string.common_blink_description :
                        2 == motionType ? R.string.common_mouth_description :
                                3 == motionType ? R.string.common_nod_description :
                                        R.string.common_unknow_tag;
    }
    @Override
     public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while no detector exists are dropped. Each frame is passed as format
        // 3, the same code that getImageByte treats as NV21, with the base class's WIDTH and
        // HEIGHT.
        if (mDetector != null) {
            mDetector.input(data,3, WIDTH, HEIGHT);
        }
    }

    /**
     * Receives SDK log lines through the callback registered in init; the level is ignored and
     * only the text is logged.
     */
    @Override
    public void onLogs(int level, String log) {
        Log.d("InteractiveActivity", "onLogs: "+log);
    }

    @Override
    protected int getContentLayout() {
        return 0;
    }
}
