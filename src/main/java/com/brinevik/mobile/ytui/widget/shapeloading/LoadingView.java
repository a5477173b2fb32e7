/*
 * Shows a loading layout with a message, a background and an indicator image, plus an optional
 * Animator for the indicator. The XML constructors read the loadingText and loadingImg attributes,
 * while the text constructor uses only its text. A null text or image falls back to the default
 * string or drawable. setLoadingAnim replaces the animator, and any image setter drops it, so the
 * image must be set before the animator. startAnimator and cancelAnimator run it and log any
 * exception instead of throwing.
 */
package com.brinevik.mobile.ytui.widget.shapeloading;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.ui.R;

public class LoadingView extends FrameLayout {
    private TextView loadingTextView;
    private View loadingBgView;
    private ImageView loadingImgView;
    /**
     * Null until setLoadingAnim gives one; reset to null whenever an image is set.
     */
    private Animator loadingAnimator;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initFromAttributes(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    public LoadingView(Context context, String loadingText) {
        super(context);
        initWithText(context, loadingText);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // The values are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);

        String loadingText = a.getString(R.styleable.LoadingView_loadingText);
        Drawable loadingImgDrawable = a.getDrawable(R.styleable.LoadingView_loadingImg);
        a.recycle();

        // Inflated without a parent and then added, so the layout attributes on the inflated root
        // are not applied; addView uses the frame's default parameters.
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
        loadingTextView = (TextView) loadingView.findViewById(R.id.tv_ui_loading_msg);
        loadingBgView = loadingView.findViewById(R.id.iv_ui_loading_bg);
        loadingImgView = (ImageView) loadingView.findViewById(R.id.iv_ui_loading_indication);

        setLoadingText(loadingText);
        setLoadingImg(loadingImgDrawable);
        addView(loadingView);
    }

    private void initWithText(Context context, String loadingText) {

        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
        loadingTextView = (TextView) loadingView.findViewById(R.id.tv_ui_loading_msg);
        loadingBgView = loadingView.findViewById(R.id.iv_ui_loading_bg);
        loadingImgView = (ImageView) loadingView.findViewById(R.id.iv_ui_loading_indication);

        setLoadingText(loadingText);
        // The cast selects the Drawable overload, which shows the default indicator image.
        setLoadingImg((Drawable) null);
        addView(loadingView);
    }

    public void cancelAnimator() {
        try {
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    public ImageView getImgView() {
        return loadingImgView;
    }

    public void setLoadingAnim(Animator animator) {
        // A null animator is ignored, and the current animator stays in place.
        if (animator == null) {
            return;
        }
        cancelAnimator();
        if (loadingImgView != null) {
            // The indicator loses its background image; setting an image again would restore one
            // but also drop this animator.
            loadingImgView.setBackgroundDrawable(null);
        }
        loadingAnimator = animator;
    }

    public void setLoadingImg(int imgId) {
        if (loadingImgView != null) {
            Drawable loadingImgDrawable = null;
            try {
                // A missing resource is logged and handled like a null drawable, so the default
                // image is shown.
                loadingImgDrawable = getResources().getDrawable(imgId);
            } catch (Resources.NotFoundException ex) {
                Logs.e("NotFoundException", ex.getMessage(), ex);
            }
            if (loadingImgDrawable == null) {
                loadingImgView.setBackgroundResource(R.drawable.ui_loading_img);
            } else {
                loadingImgView.setBackgroundDrawable(loadingImgDrawable);
            }
            // Only the reference is dropped; startAnimator does nothing until setLoadingAnim is
            // called again.
            loadingAnimator = null;
        }
    }

    public void setLoadingImg(Drawable loadingImgDrawable) {
        if (loadingImgView != null) {
            if (loadingImgDrawable == null) {
                loadingImgView.setBackgroundResource(R.drawable.ui_loading_img);
            } else {
                loadingImgView.setBackgroundDrawable(loadingImgDrawable);
            }
            loadingAnimator = null;
        }
    }

    public void setLoadingText(int msgId) {
        if (loadingTextView != null) {
            String msg = null;
            try {
                // A missing string resource is logged, and the default message is shown instead.
                msg = getResources().getString(msgId);
            } catch (Resources.NotFoundException ex) {
                Logs.e("NotFoundException", ex.getMessage(), ex);
            }
            if (msg == null) {
                loadingTextView.setText(R.string.ui_loading_msg);
            } else {
                loadingTextView.setText(msg);
            }
        }
    }

    public void setLoadingText(CharSequence loadingText) {
        if (loadingTextView != null) {
            if (loadingText == null) {
                loadingTextView.setText(R.string.ui_loading_msg);
            } else {
                loadingTextView.setText(loadingText);
            }
        }
    }

    public void setLoadingTextColor(int color) {
        if (loadingTextView != null) {
            // The argument is a colour resource id, not a colour value; 0 or a negative value
            // leaves the colour unchanged.
            if (color > 0) {
                loadingTextView.setTextColor(getResources().getColor(color));
            }
        }
    }

    public void setloadingBg(int loadingBg) {
        if (loadingBgView != null) {
            // The argument is a drawable resource id; 0 or a negative value keeps the current
            // background.
            if (loadingBg > 0) {
                loadingBgView.setBackgroundResource(loadingBg);
            }
        }
    }

    public void startAnimator() {
        try {
            if (loadingAnimator != null) {
                loadingAnimator.start();
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }
}
