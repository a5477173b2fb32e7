/*
 * Forwards each global layout pass to a proxy together with the activity name captured at
 * construction. Despite the method name, this fires on layout, not on clicks.
 */
package com.brinevik.mobile.component.analytics.listener;

import android.view.ViewTreeObserver;

public interface IProxyOnGlobalLayoutListener {

    boolean onProxyClick(WrapClickListener wrapListener, String activityName);


    class WrapClickListener implements ViewTreeObserver.OnGlobalLayoutListener {
        IProxyOnGlobalLayoutListener proxyListener;
        String activityName;

        public WrapClickListener(String actName, IProxyOnGlobalLayoutListener proxyListener) {
            this.activityName = actName;
            this.proxyListener = proxyListener;
        }

        @Override
        public void onGlobalLayout() {
            if (proxyListener != null) {
                // The proxy's boolean result is ignored, because a layout pass cannot be consumed.
                proxyListener.onProxyClick(this, activityName);
            }
        }
    }
}
