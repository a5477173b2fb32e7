/*
 * Draws a vertical picker whose centre row is currentItem, shifted by the pixel offset. Drags go
 * from onTouchEvent through the GestureDetector to scrollBy. A fling drives a Scroller, and
 * frameTask feeds its positions to scrollBy every 16 ms on the main looper. When the fling ends,
 * justify runs a short second scroll that brings offset back to 0. finishScrolling then tells the
 * scroll listeners that the wheel has settled.
 */
package com.brinevik.mobile.ytui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：显示固定行数，中间一行为选中项；上下拖动、惯性滚动后停在整行，可循环。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int FRAME_DELAY = 16;
    private static final int JUSTIFY_DURATION = 300;
    private static final int TEXT_SIZE_SP = 17;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    /**
     * 内容相对当前项向上移动的像素，拖动时在 ±itemHeight/2 之间
     */
    private float offset = 0;
    /**
     * Set to 2.2 times the text size in pixels; for example, 17 sp at a scale of 2 is 34 px,
     * giving a 74 px row.
     */
    private final int itemHeight;

    private final TextPaint itemPaint;
    private final TextPaint centerPaint;
    private final Paint linePaint;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * scrolling stays true from the first drag or fling until finishScrolling, so listeners hear
     * one start and one finish per gesture. justifying marks the running Scroller as the snap-back
     * rather than a fling.
     */
    private boolean scrolling;
    private boolean justifying;
    /**
     * Scroller positions are absolute from 0, so this holds the last one read. It is reset to 0
     * before every fling and every snap-back.
     */
    private int lastScrollerY;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                scrollBy(delta);
            }
            // Keeps posting frames while the Scroller moves. Once it stops, a finished snap-back
            // ends the gesture, and a finished fling hands over to justify so the wheel rests on a
            // whole row.
            if (more && !scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (justifying) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);

        itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.parseColor("#888888"));

        centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#222222"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#D0D0D0"));
        linePaint.setStrokeWidth(Math.max(1f, textSize / 16f));

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling stops it at once, so the finger catches the wheel where
                // it is.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    handler.removeCallbacks(frameTask);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                justifying = false;
                lastScrollerY = 0;
                int max = itemHeight * Math.max(1, getItemsCount()) * 2;
                // The velocity is negated because a downward fling is positive yet must show
                // earlier items. Travel is bounded to twice the list height, for example ±1480 px
                // for 10 rows of 74 px.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
                handler.removeCallbacks(frameTask);
                handler.post(frameTask);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        // 当前项保持不变，由调用者自行校正
        this.adapter = adapter;
        // New data may change the longest item and so the width, which is why layout is requested
        // again.
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 越界时：循环模式取模，非循环模式忽略；无数据源时忽略
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // For example, with 12 items -1 becomes 11 and 13 becomes 1. Scroll listeners are not
            // told, and change listeners are told only if the index differs.
            index = ((index % count) + count) % count;
        }
        offset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Listeners are called on a copy of the list, so one may add another during the callback
        // without a ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        handler.removeCallbacks(frameTask);
        justifying = false;
        offset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * 滚动后回弹到整行
     */
    private void justify() {
        int distance = Math.round(offset);
        if (distance == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        // Scrolling by -distance brings offset back to about 0; for example, offset 20 starts a
        // 300 ms scroll of -20 px whose deltas sum to -20.
        scroller.startScroll(0, 0, 0, -distance, JUSTIFY_DURATION);
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    /**
     * 内容向上移动 dy 像素（负值向下），越过半行即换项
     */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        // For example, with 74 px rows, currentItem 3, offset 0 and dy 40 give offset 40, shift
        // round(0.54) = 1, target 4 and offset -34. The item therefore changes once the content
        // passes half a row.
        int shift = Math.round(offset / itemHeight);
        int target = currentItem + shift;
        if (cyclic) {
            target = ((target % count) + count) % count;
        } else {
            target = Math.min(Math.max(target, 0), count - 1);
            shift = target - currentItem;
        }
        offset -= shift * itemHeight;
        if (!cyclic) {
            // 两端不能越出半行
            float half = itemHeight / 2f;
            // For example, with 5 items at the last one, dy 100 gives shift 1, which is clamped to
            // 0, and offset 100 is cut to 37.
            if (target == 0 && offset < -half) {
                offset = -half;
            } else if (target == count - 1 && offset > half) {
                offset = half;
            }
        }
        changeItem(target);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (getParent() != null) {
            // Stops a scrolling parent from taking vertical drags away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A release without a fling snaps back here. If the release started a fling, the Scroller
        // is running and frameTask snaps back later. A plain tap finishes at once without calling
        // any listener.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
        // For example, maxLength 4 with a 20 px "0" gives 128 px plus padding. At least 2
        // characters are assumed, or 4 when there is no adapter.
        int desiredWidth = (int) (centerPaint.measureText("0") * maxLength * 1.6f) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // half is 3, so seven rows are drawn: the five visible ones plus one above and one below
        // that slide in while offset is nonzero.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            TextPaint paint = distance < 0.5f ? centerPaint : itemPaint;
            // Fades with distance in rows: 0 is opaque, 1 gives 255 × (1 − 1/3) = 170, and 0.15 is
            // the floor. The centre paint applies within half a row.
            paint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance / half)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending frames so that no scroll step runs after the view leaves the window.
        handler.removeCallbacks(frameTask);
    }
}
