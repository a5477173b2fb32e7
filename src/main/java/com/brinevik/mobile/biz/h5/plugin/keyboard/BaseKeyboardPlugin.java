/*
 * Common base for the keyboard plugins, holding the static last-shown keyboard that lets any
 * plugin hide another's, and each instance's count of shown keyboards.
 */
package com.brinevik.mobile.biz.h5.plugin.keyboard;

import android.app.Activity;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import java.util.UUID;

public abstract class BaseKeyboardPlugin extends YTBasePlugin  {

    /**
     * A fresh random value per class load, appended to input before MD5 hashing.
     */
    protected static final String KEYBOARDPLUGIN_TAG = UUID.randomUUID().toString();
    protected YTSafeKeyboard keyboard;

    protected static YTSafeKeyboard gLastShowKeyboard = null;
    protected int mShowKeyboardNumber = 0;

    public BaseKeyboardPlugin(Activity context,
            WebViewJavascriptBridgeClient client) {
        super(context, client);
    }
}
