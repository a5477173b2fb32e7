/*
 * Callback that H5PluginResultManager.dispatchResult calls once for each result it forwards.
 */
package com.brinevik.mobile.h5core.h5container;

import android.content.Intent;

public interface OnH5PluginResult {
    void onResult(int requestCode, int resultCode, Intent intent);
}
