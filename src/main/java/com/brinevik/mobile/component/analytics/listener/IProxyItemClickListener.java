/*
 * Wraps an AdapterView item-click listener so that a proxy sees each item click first, with the
 * same parent, view, position and id, and may consume it. The activity and fragment names are
 * stored at construction and exposed through the getters.
 */
package com.brinevik.mobile.component.analytics.listener;

import android.view.View;
import android.widget.AdapterView;

public interface IProxyItemClickListener {

    /**
     * Return true to consume the item click so the wrapped listener is not called; return false to
     * pass it on.
     */
    boolean onProxyClick(WrapClickListener wrapListener, AdapterView<?> parent, View view, int position, long id);

    class WrapClickListener implements AdapterView.OnItemClickListener {
        AdapterView.OnItemClickListener itemClickListener;
        IProxyItemClickListener proxyListener;
        String activityName;
        String fragmentName;

        public WrapClickListener(AdapterView.OnItemClickListener listener, String actName, String fragName, IProxyItemClickListener proxyListener) {
            this.itemClickListener = listener;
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
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With a null proxy nothing is consumed, and the wrapped listener runs only if it is
            // non-null.
            boolean eatIt = proxyListener != null && proxyListener.onProxyClick(this, parent, view, position, id);
            if (!eatIt) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        }
    }
}
