/*
 * Shows an enlarged copy of a pressed key in a floating window above it. show sizes the window
 * from the key's width and the aspect ratio of the background image, and places it centred over
 * the key with its bottom at the key's bottom. It then draws the key's text into a new bitmap and
 * adds one shared ImageView to the WindowManager. A non-null parent on that view marks it as
 * shown. dismiss removes the view at once, and dismissDelayed posts the removal on a handler,
 * which show clears first. Because the view and layout params are reused, only one preview exists
 * at a time.
 */
package com.brinevik.android.widget.keyboard.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.util.ScreenUtil;

/**
 * <p>
 * Title: KeyPreview.java
 * </p>
 * <p>
 * Description: 按键预览
 * </p>
 */
public class KeyPreview {

    protected WindowManager windowManager;
    protected ImageView previewView;
    protected WindowManager.LayoutParams layoutParams;
    protected Context context;

    /**
     * One Paint is shared by all draws, so drawKeyText sets every attribute it relies on each
     * time.
     */
    Paint paint = new Paint();
    /**
     * This bitmap is only read for its aspect ratio in show.
     */
    Bitmap enlargeBitmap = null;
    // Binds to the constructing (UI) thread's looper; holds the pending delayed dismiss.
    private final Handler handler = new Handler();

    /**
     * 构造方法，新建预览View，并设置其对应布局参数
     * 
     * @param context
     *            上下文
     */
    public KeyPreview(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        previewView = new ImageView(context);
        // The drawable is the view's background; the bitmap with the text is set as its image on
        // top of it.
        previewView.setBackgroundResource(R.drawable.key_qwerty_enlarge);

        enlargeBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.key_qwerty_enlarge);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Because the window takes neither focus nor touches, the gesture under it keeps going to
        // the keyboard.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // TRANSLUCENT keeps the transparent parts of the background image see-through.
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * 画文字
     * 
     * @param displayText
     *            要绘制的文字
     * @param canvas
     *            画板
     * @param rect
     *            坐标信息
     */
    private void drawKeyText(String displayText, Canvas canvas, RectF rect) {
        // Typeface, shader and underline are cleared because the shared Paint may still hold
        // earlier settings.
        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setFakeBoldText(true);
        paint.setTextSize(context.getResources().getDimension(R.dimen.keyboard_enlarge_text_size));
        paint.setColor(context.getResources().getColor(R.color.keyboard_enlarge_text_color));
        paint.setUnderlineText(false);
        // x is the rect's midpoint minus half the measured text width. y takes the point 30% down
        // from the top (top × 0.7 + bottom × 0.3) and moves the baseline down by half the font
        // height minus the descent, which centres the text on that point.
        canvas.drawText(displayText,// 需要显示的字符
                (rect.left + rect.right) / 2 - paint.measureText(displayText) / 2,// 字符的左端间距
                (float) (rect.top * 0.7 + rect.bottom * 0.3
                        + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2 - paint
                        .getFontMetrics().descent), paint);// 基线的间距
    }

    /**
     * 隐藏预览
     */
    void dismiss() {

        // getParent is non-null only while the view is added to the window, so removal is skipped
        // when nothing is shown.
        if (previewView.getParent() != null) {

            windowManager.removeViewImmediate(previewView);
        }
    }

    /**
     * 显示预览
     * 
     * @param button
     *            需要预览的控件
     */
    void show(Button button) {

        // A preview already shown is left as it is; callers dismiss before showing a different
        // key. A pending delayed dismiss of the last key would hide this one, so it is dropped.
        handler.removeCallbacksAndMessages(null);
        if (button != null && previewView.getParent() == null) {

            // The size uses integer maths. For a 100 px key and a 200×100 image, the width is 190
            // and the height is 190 × 100 / 200 + 10 = 105.
            int previewWidth = button.getWidth() * 2 - 10;
            int previewHeight = (previewWidth) * enlargeBitmap.getHeight() / enlargeBitmap.getWidth()
                    + 10;

            // The offset shifts the window left so it is centred on the key. In the example, (190
            // − 100) / 2 = 45 px.
            int offset = (previewWidth - button.getWidth()) / 2;

            int[] buttonLoc = new int[2];
            // The window top is the key's screen top, minus the status bar height, minus the
            // preview height, plus the key height, which puts the preview's bottom at the key's
            // bottom. ScreenUtil returns -1 on failure, which moves the window 1 px down.
            button.getLocationOnScreen(buttonLoc);

            // 窗口X坐标
            layoutParams.x = buttonLoc[0] - offset;

            // 窗口Y坐标
            layoutParams.y = buttonLoc[1] - ScreenUtil.getStatusBarHeight(context) - previewHeight
                    + button.getHeight();

            // 窗口宽度
            layoutParams.width = previewWidth;

            // 窗口高度
            layoutParams.height = previewHeight;

            // A new bitmap of the window's size is drawn on each show. The text is centred across
            // the whole rect.
            RectF rect = new RectF(0, 0, layoutParams.width, layoutParams.height);
            // 创建Bitmap对象
            Bitmap resultBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
                    Bitmap.Config.ARGB_8888);
            // 创建Canvas对象并绑定相应的位图对象
            Canvas canvas = new Canvas(resultBitmap);

            // 获取需要显示的字符
            String displayText = button.getText().toString();
            // 画文字
            drawKeyText(displayText, canvas, rect);
            // 将Bitmap显示在View上
            previewView.setImageBitmap(resultBitmap);
            // 添加到窗口
            windowManager.addView(previewView, layoutParams);
        }

    }

    /**
     * 延迟隐藏预览
     */
    void dismissDelayed() {
        // The removal runs 150 ms later on the handler's thread. A show in between cancels it, and
        // if the view is already gone, dismiss does nothing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 150);
    }

}
