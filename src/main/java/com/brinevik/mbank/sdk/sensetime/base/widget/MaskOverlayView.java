/*
 * Draws a translucent black layer over the preview with a clear window cut out, and a yellow
 * outline around the window. setCardMask chooses between a card rectangle and a face oval and
 * redraws. getMaskBounds is computed from the current view size, so it is empty before layout and
 * follows any resize.
 */
package com.brinevik.mbank.sdk.sensetime.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinevik.mbank.app.R;

/**
 * Dims the preview around a window: an oval for the face, or a card-shaped (85.6 x 54 mm)
 * rectangle for a card. getMaskBounds gives the window in view coordinates.
 */
public class MaskOverlayView extends View {
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean cardMask;

    public MaskOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 0x99, so the preview stays visible behind the dim layer.
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(context.getColor(R.color.common_interaction_ginger_yellow));
    }

    public void setCardMask(boolean cardMask) {
        this.cardMask = cardMask;
        invalidate();
    }

    public Rect getMaskBounds() {
        int w = getWidth();
        int h = getHeight();
        if (cardMask) {
            // The card is 90% of the view width, with 54/86 as its height ratio. For a 1000x1600
            // view: cw=900, ch=565, giving the rectangle (50, 517, 950, 1082).
            int cw = w * 9 / 10;
            int ch = cw * 54 / 86;
            return new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        }
        // The oval is 3/4 of the shorter side wide and 5/4 of that tall. For 1000x1600: d=750 and
        // height 937, giving the rectangle (125, 331, 875, 1268).
        int d = Math.min(w, h) * 3 / 4;
        return new Rect((w - d) / 2, (h - d * 5 / 4) / 2, (w + d) / 2, (h + d * 5 / 4) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF window = new RectF(getMaskBounds());
        Path path = new Path();
        // With even-odd filling, the window lies inside both shapes and is left undrawn, so the
        // preview shows through it.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cardMask) {
            path.addRoundRect(window, 16f, 16f, Path.Direction.CW);
        } else {
            path.addOval(window, Path.Direction.CW);
        }
        canvas.drawPath(path, dimPaint);
        if (cardMask) {
            canvas.drawRoundRect(window, 16f, 16f, framePaint);
        } else {
            canvas.drawOval(window, framePaint);
        }
    }
}
