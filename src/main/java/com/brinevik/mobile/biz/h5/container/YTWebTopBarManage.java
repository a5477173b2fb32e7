/*
 * Manages the native title bar shown above a web page: it looks up the bar's child views once,
 * applies the visibility and background settings from ZjnxConfig, and then lets callers switch the
 * left button, the close button and the right-hand text or icon slots on or off. Each public
 * setter goes through a small private helper that either hides a view or shows it with a fresh
 * click listener and content. The class also stores JavaScript function names and a bridge
 * response callback for callers to read back, and it never invokes them itself. The constructor
 * must finish before any setter is used, because every view field is filled in commonInit.
 */
package com.brinevik.mobile.biz.h5.container;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.sdk.ZjnxConfig;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.mobile.ytui.widget.topbar.TopBarManage;

public class YTWebTopBarManage extends TopBarManage {

    private View topBarView;
    private TextView tvTitle;
    private ImageView ivTopLeft,ivTopLeftClose;
    private String leftJsFunc = "";
    private String rightJsFunc = "";
    private String backJsFunc = "";
    private String icon = "";
    private RelativeLayout rlTopRight;
    private TextView tvTopRightThree;
    private TextView tvTopRightTwo;
    private TextView tvTopRightOne;
    private WVJBResponseCallback responseCallback;
    private LinearLayout llIvTopRight;
    private LinearLayout llTvTopRight;
    private ImageView ivTopRightOne;
    private ImageView ivTopRightTwo;
    private ImageView ivTopRightThree;
    private LinearLayout llTopLeft;
    private LinearLayout llTopLeftCancel;

    public YTWebTopBarManage(Context context, View view) {
        super(context, view);
        // Default back handler; it stays in place until setBackJsFunc replaces it.
        this.backJsFunc = "gotoHomePage()";
        commonInit(view);
    }

    /**
     * Resolves every child view by id from the supplied bar, so the bar's layout must contain all
     * of these ids. The close group starts hidden, and the configuration is applied only after all
     * lookups, because initTitleBarConfig dereferences llTopLeft and llTopLeftCancel.
     */
    private void commonInit(View view) {
        this.topBarView = view;
        tvTitle = (TextView) topBarView.findViewById(R.id.tvTopTextTitle);
        ivTopLeft = (ImageView) topBarView.findViewById(R.id.ivTopLeft);
        rlTopRight = (RelativeLayout) topBarView.findViewById(R.id.rlTopRight);
        llIvTopRight = (LinearLayout) topBarView.findViewById(R.id.llIvTopRight);
        llTvTopRight = (LinearLayout) topBarView.findViewById(R.id.llTvTopRight);
        ivTopRightOne = (ImageView) topBarView.findViewById(R.id.ivTopRightOne);
        ivTopRightTwo = (ImageView) topBarView.findViewById(R.id.ivTopRightTwo);
        ivTopRightThree = (ImageView) topBarView.findViewById(R.id.ivTopRightThree);
        tvTopRightOne = (TextView) topBarView.findViewById(R.id.tvTopRightOne);
        tvTopRightTwo = (TextView) topBarView.findViewById(R.id.tvTopRightTwo);
        tvTopRightThree = (TextView) topBarView.findViewById(R.id.tvTopRightThree);
        llTopLeft = (LinearLayout) topBarView.findViewById(R.id.llTopLeft);
        llTopLeftCancel = (LinearLayout) topBarView.findViewById(R.id.llTopLeftCancel);
        ivTopLeftClose = (ImageView) topBarView.findViewById(R.id.ivTopLeftCancel);
        llTopLeftCancel.setVisibility(View.GONE);

        // 配置标题栏
        initTitleBarConfig();
    }

    /**
     * Reads the shared ZjnxConfig singleton on each construction, so a change to it affects only
     * bars created afterwards.
     */
    private void initTitleBarConfig() {
        ZjnxConfig config = ZjnxConfig.getInstance();
        String iconConfig = config.getIconConfig();
        boolean isShowBackBtn = config.isShowBackIcon();
        boolean isShowCloseBtn = config.isShowCloseIcon();

        int titleBarBgResId = config.getTitleBarBgResId();

        // An iconConfig other than "yes" or "no", including null, leaves the close group as
        // commonInit set it. In every case the isShowCloseIcon step further down runs afterwards
        // and sets the close group's final visibility.
        if ("yes".equals(iconConfig)) {
            llTopLeftCancel.setVisibility(View.VISIBLE);
        } else if ("no".equals(iconConfig)) {
            llTopLeftCancel.setVisibility(View.GONE);
        }

        // -1 means no background override, so the layout's own background is kept.
        if (titleBarBgResId != -1) {
            topBarView.setBackgroundResource(titleBarBgResId);
        }
        llTopLeft.setVisibility(isShowBackBtn ? View.VISIBLE : View.GONE);
        llTopLeftCancel.setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);

    }

    /**
     * Sets the title text and removes any click handler that earlier code put on the title.
     */
    public void initTopTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setOnClickListener(null);
    }

    public String getLeftJsFunc() {
        return leftJsFunc;
    }

    public String getLeftJsIcon() {
        return icon;
    }

    public void setLeftJsFunc(String leftJsFunc) {
        this.leftJsFunc = leftJsFunc;
    }

    public void setLeftJsIcon(String icon) {
        this.icon = icon;
    }

    public String getRightJsFunc() {
        return rightJsFunc;
    }

    public void setRightJsFunc(String rightJsFunc) {
        this.rightJsFunc = rightJsFunc;
    }

    public String getBackJsFunc() {
        return backJsFunc;
    }

    public void setBackJsFunc(String backJsFunc) {
        this.backJsFunc = backJsFunc;
    }

    public WVJBResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * The click listener goes on the container llTopLeft rather than on the arrow image, so the
     * whole left area responds to taps.
     */
    public void setLeftImg(boolean visible, String defaultImg, View.OnClickListener onClickListener) {
        setImageView(llTopLeft, ivTopLeft, visible, defaultImg, onClickListener);
    }

    /**
     * Only attaches the handler; visibility is controlled separately, by the configuration or by
     * setLeftCancelVisible.
     */
    public void setLeftCancel(View.OnClickListener onClickListener) {
        llTopLeftCancel.setOnClickListener(onClickListener);
    }

    public void setLeftCancelVisible() {
        llTopLeftCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the whole right-hand area, which covers both the text group and the icon
     * group.
     */
    public void setRightImg(boolean visible) {
        setTopRightVorG(rlTopRight, visible);
    }

    public void setRightTvOne(boolean visible, String defalutText, View.OnClickListener onClickListener) {
        setTVTopRight(tvTopRightOne, defalutText, visible, onClickListener);
    }

    /**
     * Index 0, 1 and 2 select the first, second and third text slot. Any other index changes
     * nothing, with no error.
     */
    public void setRightTvTwoOrThree(int index, boolean visible, String defalutText,
                                     View.OnClickListener onClickListener) {
        if (index == 0) {
            setTVTopRight(tvTopRightOne, defalutText, visible, onClickListener);
        }
        if (index == 1) {
            setTVTopRight(tvTopRightTwo, defalutText, visible, onClickListener);
        }
        if (index == 2) {
            setTVTopRight(tvTopRightThree, defalutText, visible, onClickListener);
        }
    }

    public void setRightIvOne(boolean visible, String defaultImgUrl, View.OnClickListener onClickListener) {
        setIvTopRight(ivTopRightOne, defaultImgUrl, visible, onClickListener);
    }

    /**
     * Index 0, 1 and 2 select the first, second and third icon slot, and any other index is
     * ignored.
     */
    public void setRightIvTwoOrThree(int index, boolean visible, String defaultImgUrl,
                                     View.OnClickListener onClickListener) {
        if (index == 0) {
            setIvTopRight(ivTopRightOne, defaultImgUrl, visible, onClickListener);
        }
        if (index == 1) {
            setIvTopRight(ivTopRightTwo, defaultImgUrl, visible, onClickListener);
        }
        if (index == 2) {
            setIvTopRight(ivTopRightThree, defaultImgUrl, visible, onClickListener);
        }
    }

    /**
     * Hiding keeps the old listener and image, so they come back as they were if another caller
     * only changes visibility. When shown, the path is turned into an absolute URL by
     * ServiceUrlManager, and ImageLoader loads it into the view.
     */
    private void setIvTopRight(ImageView imageView, String defaultImgUrl, boolean visible,
                               View.OnClickListener onClickListener) {
        if (!visible) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(onClickListener);
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getResourceAbsUrl(defaultImgUrl), imageView);
        }
    }

    /**
     * Makes the two right-hand groups mutually exclusive. For example, flag "name" with visible
     * false hides the text group and shows the icon group. Any other flag changes nothing, and a
     * null flag throws because equals is called on it.
     */
    public void setRightImgOrTv(boolean visible, String flag) {
        if (flag.equals("name")) {
            setTopRightIVorTV(llTvTopRight, visible);
            setTopRightIVorTV(llIvTopRight, !visible);
        }
        if (flag.equals("icon")) {
            setTopRightIVorTV(llIvTopRight, visible);
            setTopRightIVorTV(llTvTopRight, !visible);
        }
    }

    public void setRightIvAdd(boolean visible, View.OnClickListener onClickListener) {
        setTightAdd(ivTopRightOne, visible, onClickListener);
    }

    /**
     * Reuses the first right icon slot with a fixed bundled add image in place of a remote URL, so
     * a later setRightIvOne call on that slot replaces it.
     */
    private void setTightAdd(ImageView imageView, boolean visible, View.OnClickListener onClickListener) {
        if (!visible) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(onClickListener);
            imageView.setImageResource(R.drawable.zjrcu_add);
        }
    }

    /**
     * defaultImg is only read when visible is true, and it must then be non-null. A value other
     * than "back" or "close" keeps whatever image the view already has.
     */
    private void setImageView(LinearLayout llIvTopLeft, ImageView ivTopLeft, boolean visible, String defaultImg,
                              View.OnClickListener onClickListener) {
        if (!visible) {
            llIvTopLeft.setVisibility(View.GONE);
        } else {
            llIvTopLeft.setVisibility(View.VISIBLE);
            llIvTopLeft.setOnClickListener(onClickListener);
            if (defaultImg.equals("back")) {
                ivTopLeft.setImageResource(R.drawable.zjrcu_left_white_arrow);
            } else if (defaultImg.equals("close")) {
                ivTopLeft.setImageResource(R.drawable.zjrcu_nav_close_white);
            }
        }
    }

    private void setTopRightVorG(RelativeLayout rlTopRight, boolean visible) {
        if (visible) {
            rlTopRight.setVisibility(View.VISIBLE);
        } else {
            rlTopRight.setVisibility(View.GONE);
        }
    }

    private void setTopRightIVorTV(LinearLayout linearLayout, boolean visible) {
        if (visible) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When hidden, the previous text and listener stay on the view.
     */
    private void setTVTopRight(TextView textView, String defaultText, boolean visible,
                               View.OnClickListener onClickListener) {
        if (visible) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(defaultText);
            textView.setOnClickListener(onClickListener);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
