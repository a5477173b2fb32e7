/*
 * A dialog that cannot be cancelled by the user, whose content is a LoadingView set up from
 * class-wide defaults. The static setters change these defaults for dialogs created afterwards. If
 * a static ILoadingInitAnimator is registered, the constructor asks it for an animator for the
 * indicator image. onStart starts that animator and onStop cancels it, and the instance setters
 * forward to the LoadingView.
 */
package com.brinevik.mobile.ytui.widget.shapeloading;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brinevik.mobile.ui.R;

public class YTLoadingDialog extends Dialog {
    /**
     * These defaults are shared by every dialog and read only in the constructor, so changing them
     * does not affect dialogs that already exist.
     */
    private static int defaultTipInfo = R.string.ui_loading_msg;
    private static int defaultLoadingImgRes = R.drawable.ui_loading_img;
    private static int defaultBg = R.drawable.loading_img_bg_shape;
    private static int defaultTipInfoColor = R.color.white;
    /**
     * Held statically, so it applies to every dialog built after it is set until it is replaced.
     */
    private static ILoadingInitAnimator loadingInitListener;
    private LoadingView loadingView;

    public YTLoadingDialog(Context context) {
        this(context, R.style.YTBaseDialogTransparentStyle);
    }

    public YTLoadingDialog(Context context, int theme) {
        super(context, theme);

        // The String cast selects the text constructor; a null text shows the default message
        // until it is replaced below.
        loadingView = new LoadingView(context, (String) null);
        setContentView(loadingView);

        loadingView.setLoadingText(defaultTipInfo);
        loadingView.setLoadingTextColor(defaultTipInfoColor);
        loadingView.setloadingBg(defaultBg);
        // The image must be set before the animator, because setLoadingImg drops any animator;
        // reversing the order would lose the animation.
        loadingView.setLoadingImg(defaultLoadingImgRes);
        if (loadingInitListener != null) {//若设置动画效果
            Animator animator = loadingInitListener.createAnimator(loadingView.getImgView());
            if (animator != null) {
                loadingView.setLoadingAnim(animator);
            }
        }

        // The back key and outside touches cannot close the dialog, so the caller has to dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static void setDefalutBg(int bg) {
        defaultBg = bg;
    }

    public static void setDefalutLoadingImgRes(int loadingImgRes) {
        defaultLoadingImgRes = loadingImgRes;
    }

    public static void setDefalutTipInfo(int tipInfo) {
        defaultTipInfo = tipInfo;
    }

    public static void setDefalutTipInfoColor(int tipInfoColor) {
        defaultTipInfoColor = tipInfoColor;
    }

    public static void setLoadingInitListener(ILoadingInitAnimator listener) {
        loadingInitListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (loadingView != null) {
            loadingView.startAnimator();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingView != null) {
            loadingView.cancelAnimator();
        }
    }

    /**
     * An animator set here only starts at the next onStart, so setting it while the dialog is
     * showing does not run it right away.
     */
    public void setLoadingAnim(Animator animator) {
        if (loadingView != null) {
            loadingView.setLoadingAnim(animator);
        }
    }

    /**
     * Replacing the image also drops any animator that was set.
     */
    public void setLoadingImg(int imgId) {
        if (loadingView != null) {
            loadingView.setLoadingImg(imgId);
        }
    }

    public void setLoadingImg(Drawable loadingImgDrawable) {
        if (loadingView != null) {
            loadingView.setLoadingImg(loadingImgDrawable);
        }
    }

    public void setLoadingText(int msgId) {
        if (loadingView != null) {
            loadingView.setLoadingText(msgId);
        }
    }

    public void setLoadingText(CharSequence loadingText) {
        if (loadingView != null) {
            loadingView.setLoadingText(loadingText);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (loadingView != null) {
            loadingView.cancelAnimator();
        }
    }

    public interface ILoadingInitAnimator {
        Animator createAnimator(ImageView loadingImgView);
    }

}
