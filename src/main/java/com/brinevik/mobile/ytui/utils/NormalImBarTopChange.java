/*
 * Extends a top bar under the status bar by adding the status-bar height to both its layout height
 * and its top padding, so the content keeps its old area below the bar.
 */
package com.brinevik.mobile.ytui.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brinevik.mobile.framework.utils.ScreenUtils;

/**
 * 将顶部View的高度和上内边距加上状态栏的高度
 */
public class NormalImBarTopChange {

    /**
     * @param topView 顶部需要改变的高度的View
     */
    public static synchronized void changNormalTopView(Context con , View topView){
        if(con==null || topView==null){
            return;
        }
        int statusBarHeight = ScreenUtils.getStatusHeight(con);

        // The cast needs MarginLayoutParams with an exact height, and each call adds the offset
        // again: height 48 with a 24 pixel status bar becomes 72, and top padding 0 becomes 24.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        margin.height += statusBarHeight;
        topView.setLayoutParams(margin); // 先将整个的高度变了
        int topViewPl = topView.getPaddingLeft(); // 获取padding
        int topViewPt = topView.getPaddingTop();
        int topViewPr = topView.getPaddingRight();
        int topViewPb = topView.getPaddingBottom();
        // 后将padding变了
        topView.setPadding(topViewPl, topViewPt + statusBarHeight, topViewPr, topViewPb);
    }

}
