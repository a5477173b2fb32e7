/*
 * Draws a centred icon and, between start and stop, one ring that grows from the centre and fades
 * as it grows, starting again from zero once it would reach half the view's shorter side. Each
 * onDraw that draws the ring posts the next frame, so the animation runs only while running is set
 * and the view has a size; stop simply lets that chain of frames end.
 */
package com.brinevik.mbank.sdk.sensetime.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brinevik.mbank.app.R;

/**
 * A step marker: a centre icon and, while started, rings that spread out from it.
 */
public class WaterRippleView extends View {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable centerIcon;
    private float centerImageRatio = 1f;
    /**
     * Counted in tenths of a pixel, since onDraw adds rippleSpeed / 10f per frame: the default 10
     * grows the ring by 1 px each frame.
     */
    private int rippleSpeed = 10;
    private float rippleRadius;
    private boolean running;

    public WaterRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setStyle(Paint.Style.STROKE);
        // the alpha is set per frame in onDraw
        ripplePaint.setColor(context.getColor(R.color.common_interaction_ginger_yellow));
        ripplePaint.setStrokeWidth(dip2px(context, 2f));
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 2 dp at density 2.75 is 5.5,
        // which becomes 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCenterIconResource(int drawableRes) {
        centerIcon = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    /** The icon's share of the view's shorter side. */
    public void setCenterImageRatio(float ratio) {
        centerImageRatio = ratio;
        invalidate();
    }

    /** Pixels the rings grow per frame. */
    public void setRippleSpeed(int speed) {
        rippleSpeed = speed;
    }

    public void setRippleStrokeWidth(int px) {
        ripplePaint.setStrokeWidth(px);
    }

    public void start() {
        running = true;
        rippleRadius = 0;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // half stays 0 until the view is laid out, or when the ratio is 0, and that also keeps the
        // ring from being drawn.
        int half = (int) (Math.min(cx, cy) * centerImageRatio);
        if (running && half > 0) {
            float max = Math.min(cx, cy);
            // Alpha falls in a straight line as the radius grows: with max 100 and radius 50, the
            // ring is drawn at 127.
            ripplePaint.setAlpha((int) (255 * (1 - rippleRadius / max)));
            canvas.drawCircle(cx, cy, rippleRadius, ripplePaint);
            rippleRadius = rippleRadius + rippleSpeed / 10f >= max ? 0 : rippleRadius + rippleSpeed / 10f;
            postInvalidateOnAnimation();
        }
        if (centerIcon != null) {
            centerIcon.setBounds(cx - half, cy - half, cx + half, cy + half);
            centerIcon.draw(canvas);
        }
    }
}
