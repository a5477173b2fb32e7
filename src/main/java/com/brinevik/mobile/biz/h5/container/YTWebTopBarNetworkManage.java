/*
 * Drives a simpler title bar variant: a left control that is either an icon or a text label, a
 * title text, and an optional logo image over the title. Views are resolved once in the
 * constructor. setLeftImg chooses icon or text from a single string, and setTitleImg shows or
 * hides the logo. The JavaScript function name and bridge callback are only stored for callers to
 * read.
 */
package com.brinevik.mobile.biz.h5.container;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.ytui.widget.topbar.TopBarManage;

public class YTWebTopBarNetworkManage extends TopBarManage {

    private View topBarView;
    private TextView tvTitle;
    private ImageView ivTopLeft;
    private String leftJsFunc = "";
    private String backJsFunc = "";
    private WVJBResponseCallback responseCallback;
    private LinearLayout llTopLeft;
    private TextView tvTopLeft;
    private ImageView iv_TopTitle;

    public YTWebTopBarNetworkManage(Context context, View view) {
        super(context, view);
        // The default back handler is stored here, and this class exposes no getter or setter for
        // it.
        this.backJsFunc = "gotoHomePage()";
        commonInit(view);
    }

    private void commonInit(View view) {
        this.topBarView = view;
        tvTitle = (TextView) topBarView.findViewById(R.id.tvTopTextTitle);
        ivTopLeft = (ImageView) topBarView.findViewById(R.id.ivTopLeft);
        llTopLeft = (LinearLayout) topBarView.findViewById(R.id.llTopLeft);
        iv_TopTitle = (ImageView) topBarView.findViewById(R.id.iv_TopTitle);
        tvTopLeft = (TextView) topBarView.findViewById(R.id.tvTopLeft);
    }

    public void initTopTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setOnClickListener(null);
    }

    public String getLeftJsFunc() {
        return leftJsFunc;
    }

    public void setLeftJsFunc(String leftJsFunc) {
        this.leftJsFunc = leftJsFunc;
    }

    public WVJBResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void setLeftImg(String defaultImg, View.OnClickListener onClickListener) {
        setImageView(llTopLeft, tvTopLeft, defaultImg, ivTopLeft, onClickListener);
    }

    /**
     * The left container is always made visible, whatever the value. "back" shows the back icon.
     * "close" and the empty string both show the close icon. Any other string hides the icon and
     * appears as the label, so "Cancel" gives a text button reading Cancel. A null value throws at
     * the first equals call.
     */
    private void setImageView(LinearLayout llIvTopLeft, TextView textView, String defaultImg, ImageView ivTopLeft, View.OnClickListener onClickListener) {
        llIvTopLeft.setVisibility(View.VISIBLE);
        llIvTopLeft.setOnClickListener(onClickListener);
        if (defaultImg.equals("back")) {
            ivTopLeft.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            ivTopLeft.setImageResource(R.drawable.zjrcu_network_back);
        } else if (defaultImg.equals("close")) {
            ivTopLeft.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            ivTopLeft.setImageResource(R.drawable.zjrcu_network_close);
        } else if (defaultImg.equals("")) {
            ivTopLeft.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            ivTopLeft.setImageResource(R.drawable.zjrcu_network_close);
        } else {
            ivTopLeft.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(defaultImg);
        }
    }

    public void setTitleImg(int type) {
        setTitleImageView(type, iv_TopTitle);
    }

    /**
     * 0 hides the logo and 1 shows the bundled logo image. Any other type leaves the view as it
     * was.
     */
    private void setTitleImageView(int type, ImageView ivTopTitle) {
        if (type == 0) {
            ivTopTitle.setVisibility(View.GONE);
        } else if (type == 1) {
            ivTopTitle.setVisibility(View.VISIBLE);
            ivTopTitle.setImageResource(R.drawable.zjrcu_logo);
        }
    }
}
