/*
 * Launches the system picture picker, camera and crop screens, and scales, recompresses and
 * optionally timestamps the resulting images into JPEG files. The launch helpers accept either a
 * FragmentActivity or an androidx Fragment and tag the intent with one of three request codes,
 * which the caller's onActivityResult uses to tell the results apart. decodeBitmapFromUri reads
 * the image twice: once for its bounds, then with a power-of-two sample size from
 * calculateInSampleSize. changePhotoSize and saveWaterMarkCompressBitmap build on it to write the
 * output file, and the latter first passes the bitmap through addTimestamp.
 */
package com.brinevik.mobile.ytui.widget.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.SafeCloseUtils;
import com.brinevik.mobile.framework.utils.ScreenUtils;
import com.brinevik.mobile.framework.utils.UriFromFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraImageUtil {
    public static final int REQUEST_CODE_TAKE_PICTRUE = 17;//选图片
    public static final int REQUEST_CODE_TAKE_PHOTO = 18;//拍摄
    public static final int REQUEST_CODE_TAKE_CROP = 19;//裁切

    /**
     * 添加水印时间戳
     *
     * @param bitmap
     * @return
     */
    private static Bitmap addTimestamp(Bitmap bitmap) {
        // 这样就得到了Canvas的对象
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        // createBitmap with an explicit size returns a mutable bitmap that the canvas can draw on.
        // The source is copied onto it and then recycled, so the caller's reference is unusable
        // after this returns.
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        Paint paint = new Paint();
        // 去锯齿
        paint.setAntiAlias(true);
        // 设置画笔颜色
        paint.setTextSize(30);
        paint.setColor(Color.RED);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stamps the current local time in red bold 30px text, 20px from the left, with its
        // baseline 50px from the top.
        canvas.drawText(String.format("拍摄时间：%s", simpleDateFormat.format(new Date())), 20, 50, paint);
        canvas.save();
        return newBitmap;
    }

    /**
     * 压缩尺寸
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads the bounds filled in by an inJustDecodeBounds pass. The factor doubles while both
        // halved dimensions still exceed the request, so the result is the largest power of two
        // that leaves both sides at least the requested size. Example: 4000x3000 against 720x720
        // gives halves of 2000x1500. Factor 2 passes (1000 > 720, 750 > 720) and factor 4 fails
        // (375 < 720), so 4 is returned and the image decodes at 1000x750. An image already within
        // the bounds returns 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @param context
     * @param uri
     * @param outPatn  输出路径
     * @param comRate  压缩比例 0.0~1.0
     * @param width    指定宽0代表使用默认适配
     * @param height   指定高0代表使用默认适配
     * @return 保存成功或失败
     */
    public static <T> boolean changePhotoSize(Context context, Uri uri, String outPatn, float comRate, int width, int height) {
        Bitmap bit = null;
        FileOutputStream out = null;
        try {

            // 属性值转化
            if (width <= 0 || height <= 0) {
                if (ScreenUtils.getScreenWidth(context) < 720) {
                    width = ScreenUtils.getScreenWidth(context);
                    height = width;
                } else {
                    width = 720;
                    height = 720;
                }
            }
            bit = decodeBitmapFromUri(context, uri, width, height);
            if (null != bit) {
                File outFile = new File(outPatn);
                // createNewFile only creates a file when nothing is at the path, and the
                // FileOutputStream below truncates an existing one. So the output may be the same
                // file the image came from, because decoding has fully finished by this point.
                if (!outFile.exists() || outFile.isDirectory()) {
                    outFile.createNewFile();
                }

                out = new FileOutputStream(outFile);
                // 缩放质量
                int comNum = 90;
                // A rate of zero or below keeps quality 90; otherwise the rate is scaled to a
                // percentage, so 0.6 gives 60.
                if (100 * comRate > 0) {
                    comNum = (int) (100 * comRate);
                }
                bit.compress(Bitmap.CompressFormat.JPEG, comNum, out);
                out.flush();
                out.close();
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logs.e("Exception", e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Logs.e("Exception", e.getMessage(), e);
            return false;
        } finally {
            // 回收内存
            if (null != bit && !bit.isRecycled()) {
                bit.recycle();
            }
            SafeCloseUtils.close(out);
        }
    }

    /**
     * 根据资源View宽高 加载缩放图片
     *
     * @param context
     * @param uri
     * @param width
     * @param height
     * @return
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, int width, int height) {
        // Each pass opens its own stream from the resolver because the bounds pass consumes the
        // first; both are closed at the end. Any failure, such as an unreadable URI, is logged and
        // yields null.
        ContentResolver resolver = context.getContentResolver();
        InputStream boundsIn = null;
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            boundsIn = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(boundsIn, null, opts);
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inJustDecodeBounds = false;
            decodeOpts.inSampleSize = calculateInSampleSize(opts, width, height);
            in = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, decodeOpts);
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        } finally {
            SafeCloseUtils.close(boundsIn);
            SafeCloseUtils.close(in);
        }
        return null;
    }

    /**
     * 保存掺入水印时间的图片
     *
     * @param context
     * @param uri
     * @param outPath
     * @return
     */
    public static boolean saveWaterMarkCompressBitmap(Activity context, Uri uri, String outPath) {
        final int qualityCOM = 90;
        FileOutputStream out = null;
        try {
            // 属性值转化
            int width = 600;
            int height = 600;

            // The fixed 600x600 bound only sets the sample size, so the decoded image can still be
            // larger than 600 on either side.
            Bitmap bit = decodeBitmapFromUri(context, uri, width, height);
            if (null != bit) {
                Bitmap markedBit = addTimestamp(bit);
                if (null != markedBit) {
                    File outFile = new File(outPath);
                    if (!outFile.exists() || outFile.isDirectory()) {
                        outFile.createNewFile();
                    }
                    out = new FileOutputStream(outFile);
                    markedBit.compress(Bitmap.CompressFormat.JPEG, qualityCOM, out);
                    out.flush();
                    out.close();
                    // 回收内存
                    if (!bit.isRecycled()) {
                        bit.recycle();
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logs.e("Exception", e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Logs.e("Exception", e.getMessage(), e);
            return false;
        } finally {
            SafeCloseUtils.close(out);
        }
    }

    /**
     * 裁剪图片
     *
     * @param context 上下文对象
     * @param uri     待裁剪图片的uri
     * @param outPath 裁剪后输出路径
     * @param <T>
     */
    public static <T> void takeCrop(T context, Uri uri, String outPath) {
        // Requests a 1:1 crop scaled to 800x800 and written to outPath through EXTRA_OUTPUT; the
        // result arrives under REQUEST_CODE_TAKE_CROP.
        final int SIZE = 800;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //回传Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        // 设置裁剪框比例
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", SIZE);
        intent.putExtra("outputY", SIZE);
        // FragmentActivity is checked first and cast to Activity. A context of any other type
        // starts nothing and produces no result.
        if (context instanceof FragmentActivity) {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_TAKE_CROP);
        } else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_TAKE_CROP);
        }
    }

    /**
     * 拍照
     *
     * @param context 上下文对象
     * @param outPath 拍照后输出路径
     * @param <T>
     */
    public static <T> void takePhoto(T context, String outPath) {
        //拍摄
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the capture app writes the image to the URI built from outPath,
        // which is why the caller later reads that file rather than the result Intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriFromFileUtil.fromFile(outPath));
        if (context instanceof FragmentActivity) {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_TAKE_PHOTO);
        } else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 选择图片
     *
     * @param context 上下文对象
     * @param <T>
     */
    public static <T> void takePicture(T context) {
        //选择图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picked image's content URI comes back as the data of the result Intent; unlike the
        // other launchers, no chooser is wrapped around this one.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (context instanceof FragmentActivity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTRUE);
        } else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTRUE);
        }
    }
}
