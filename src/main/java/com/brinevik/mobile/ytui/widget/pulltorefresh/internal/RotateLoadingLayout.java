/*
 * Draws the pull-to-refresh indicator as an image rotated through its image matrix while the user
 * pulls, then spins it endlessly while refreshing. onLoadingDrawableSet stores the drawable's
 * centre, and onPullImpl rotates the matrix about that point. refreshingImpl starts the spin
 * animation, and resetImpl stops it and clears the matrix so the next pull starts from an upright
 * image.
 */
package com.brinevik.mobile.ytui.widget.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.widget.pulltorefresh.PullToRefreshBase;

public class RotateLoadingLayout extends LoadingLayout {

    private final Animation rotateAnimation;
    private final Matrix matrix;

    private float pivotX;
    private float pivotY;

    private final boolean rotateWhilePulling;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
                               TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // Defaults to true, so the image turns for the whole pull unless the attribute turns this
        // off.
        rotateWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

        // The MATRIX scale type is needed for setImageMatrix to have any effect on how the image
        // is drawn.
        headerImage.setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        headerImage.setImageMatrix(matrix);

        // Two full turns per 1200 ms cycle about the view's own centre, restarting forever until
        // resetImpl clears it.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(animationInterpolator);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // With a null drawable the pivots keep their last values, or 0 if none was ever set,
            // which rotates about the top-left corner.
            pivotX = imageDrawable.getIntrinsicWidth() / 2f;
            pivotY = imageDrawable.getIntrinsicHeight() / 2f;
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        float angle;
        if (rotateWhilePulling) {
            // No clamp here: a scale of 0.5 gives 45°, 1 gives 90°, and 2 gives 180°.
            angle = scaleOfLayout * 90f;
        } else {
            // The image stays still for the first half of the pull, then turns to 180°: 0.5 gives
            // 0°, 0.75 gives 90°, and 1 or more gives 180°.
            angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
        }

        matrix.setRotate(angle, pivotX, pivotY);
        headerImage.setImageMatrix(matrix);
    }

    @Override
    protected void refreshingImpl() {
        headerImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void resetImpl() {
        headerImage.clearAnimation();
        resetMatrix();
    }

    @Override
    protected void pullToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected void releaseToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.pulltorefresh_default_ptr_rotate;
    }

    private void resetMatrix() {
        if (null != matrix) {
            matrix.reset();
            headerImage.setImageMatrix(matrix);
        }
    }

}
