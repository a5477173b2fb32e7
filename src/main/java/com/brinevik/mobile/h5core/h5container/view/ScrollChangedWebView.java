/*
 * WebView that sorts each scroll change into one of three cases: reaching the bottom, sitting at
 * the top, or ordinary scrolling. It reports exactly one of these to an optional listener set
 * through setOnScrollChangeListener.
 */
package com.brinevik.mobile.h5core.h5container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollChangedWebView extends WebView {

    private OnScrollChangeListener scrollChangeListener;

    public ScrollChangedWebView(Context context) {
        super(context);
    }

    public ScrollChangedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollChangedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {



        // The base class runs first, even when no listener is set.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollChangeListener == null) {
            return;
        }
        // The bottom test checks whether scaled content height equals view height plus scroll
        // offset, within one pixel: content 1000 at scale 2.0 gives 2000, and height 800 plus
        // scrollY 1200 also gives 2000, so onPageEnd fires. This test runs before the top test, so
        // a page whose content exactly fits the view reports the end.
        if (Math.abs(this.getContentHeight() * this.getScale() - (this.getHeight() + this.getScrollY())) < 1) {
            //已经处于底端
            scrollChangeListener.onPageEnd(x, y, oldx, oldy);
        } else if (this.getScrollY() == 0) {
            //处于顶端
            scrollChangeListener.onPageTop(x, y, oldx, oldy);
        }else {
            scrollChangeListener.onScrollChanged(x, y, oldx, oldy);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.scrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
        void onPageEnd(int x, int y, int oldx, int oldy);
        void onPageTop(int x, int y, int oldx, int oldy);
    }
}
