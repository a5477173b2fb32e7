/*
 * Wraps a View click listener so that a proxy sees each click first and may consume it. The
 * wrapper keeps the activity and fragment names given at construction, and the proxy can read them
 * through the getters.
 */
package com.brinevik.mobile.component.analytics.listener;

import android.view.View;

/**
 * 代理OnClickListener事件
 */

public interface IProxyClickListener {

    /**
     * Return true to consume the click so the wrapped listener is skipped; return false to let it
     * run.
     */
    boolean onProxyClick(WrapClickListener wrapListener, View view);

    class WrapClickListener implements View.OnClickListener {

        View.OnClickListener clickListener;
        IProxyClickListener proxyListener;
        String activityName;
        String fragmentName;

        public WrapClickListener(View.OnClickListener listener, String actName, String fragName, IProxyClickListener proxyListener) {
            this.clickListener = listener;
            this.proxyListener = proxyListener;
            this.activityName = actName;
            this.fragmentName = fragName;
        }

        public String getmActivityName() {
            return activityName;
        }

        public String getmFragmentName() {
            return fragmentName;
        }

        @Override
        public void onClick(View v) {
            // The check short-circuits, so with a null proxy the click is never consumed and the
            // original listener runs if it is non-null.
            boolean eatIt = proxyListener != null && proxyListener.onProxyClick(this, v);
            if (!eatIt) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        }
    }
}
