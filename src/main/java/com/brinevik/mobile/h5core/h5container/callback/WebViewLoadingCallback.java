/*
 * Two hooks that implementers fill in to show and hide a waiting panel.
 */
package com.brinevik.mobile.h5core.h5container.callback;

public interface WebViewLoadingCallback {
    void showWaitPanel();

    void hideWaitPanel();
}
