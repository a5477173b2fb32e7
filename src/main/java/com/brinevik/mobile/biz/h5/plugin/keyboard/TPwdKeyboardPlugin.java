/*
 * Serves the "showTPwdKeyboard" bridge call from web pages. It opens a modal numeric safe keyboard
 * and reports input back through the page's callback. execute stores the request's id, callback
 * and random fields and the response callback in shared fields, closes the keyboard last shown
 * through the base class, and then builds and shows a new keyboard wired to the two listeners.
 * While the user types, the input listener sends a masked preview on each key. When the keyboard
 * hides, the state listener sends the SM2-encrypted text, an MD5 digest and the mask, then clears
 * the request fields.
 */
package com.brinevik.mobile.biz.h5.plugin.keyboard;

import android.app.Activity;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardStateListener;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.security.codec.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TPwdKeyboardPlugin extends BaseKeyboardPlugin {
    
    public TPwdKeyboardPlugin(Activity activitySource,
            WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    private static final String TAG = "TPwdKeyboardPlugin";
    
    private final String PLUGIN_NAME = "showTPwdKeyboard"; //调起密码键盘
    /**
     * Request fields are set by execute and read by both listeners. The hide listener resets them
     * to empty strings, so its empty check skips a hide that has no pending request.
     */
    String inputId;
    String  inputCallback;
    String  inputRandomKey;
    /**
     * Holds the latest callback passed to execute, and both listeners reply through it, so it must
     * be set before the keyboard is shown.
     */
    WVJBResponseCallback responseCallback;
    
    /**
     * 加密状态监听器
     */
    private KeyboardStateListener encryptStateListener = new KeyboardStateListener() {

        @Override
        public void onHideKeyboard(YTSafeKeyboard source,
                KeyboardHideState state) {
            // The counter is shared with the base class: execute increments it and each hide
            // decrements it, even when the early return below is taken. The page's _hideKeyboard
            // is called only once it is back to zero.
            mShowKeyboardNumber--;
            if (StringUtil.isEmpty(inputId)
                    && StringUtil.isEmpty(inputCallback)
                    && StringUtil.isEmpty(inputRandomKey))
                return;
            if (mShowKeyboardNumber == 0) {
                // JSONObject.quote turns the id into a quoted, escaped JS string, e.g. a1 gives
                // the script _hideKeyboard("a1").
                String script = "_hideKeyboard(" + JSONObject.quote(inputId) + ")";
                bridge.evaluateJavascript(script);
            }
            String text = source.getInputText();
            String encryptStr = "";
            String showValStr = "";
            // On empty input, passVal and showVal stay empty strings and no encryption is done.
            if (!StringUtil.isEmpty(text)) {
                //SM2加密
                encryptStr = CryptoUtil.sm2Encrypt(YTBaseApplication.getInstance(), text);
                // The mask has one asterisk per entered character, e.g. 6 digits give ******.
                for (int i = 0; i < text.length(); i++) {
                    showValStr += "*";
                }
            }
            JSONObject result = new JSONObject();
            try {
                result = new JSONObject();
                result.put("passVal", encryptStr);
                // The digest covers the plain text with KEYBOARDPLUGIN_TAG appended, so for empty
                // input it is the digest of the tag alone.
                result.put("passMd5", Md5Util.encode(text + KEYBOARDPLUGIN_TAG));
                result.put("showVal", showValStr);
            } catch (JSONException e) {
                Logs.e("Exception", e.getMessage(), e);
            }
            responseCallback.onCallback(inputCallback, result);
            // Clearing after the reply makes a later hide with no new execute return early.
            inputId = "";
            inputCallback = "";
            inputRandomKey = "";
        }

        @Override
        public void onShowKeyboard(YTSafeKeyboard source) {
        }
    };

    /**
     * 加密输入监听器
     */
    private KeyboardInputListener encryptInputListener = new KeyboardInputListener() {

        @Override
        public void afterKeyInput(YTSafeKeyboard source, String keyValue,
                int charCount) {
            String showValStr = "";
            // charCount comes from the keyboard, so the preview follows the current length, e.g. 3
            // gives ***. passVal here is a fixed "1" and carries no input.
            for (int i = 0; i < charCount; i++) {
                showValStr += "*"; //先用*号回显密码，如果要用于业务应对其进行加密
            }
            JSONObject result = new JSONObject();
            try {
                result = new JSONObject();
                result.put("passVal", "1");
                result.put("showVal", showValStr);
            } catch (JSONException e) {
                Logs.e("Exception", e.getMessage(), e);
            }
            responseCallback.onCallback(inputCallback, result);
        }
    };
    
    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            // While a keyboard from this plugin is showing, a new request returns without any
            // reply.
            if(keyboard!=null && keyboard.isShowing()){
                return;
            }
            // The keyboard recorded as last shown is closed and forgotten before the new one is
            // built, so two keyboards are never open together through this path.
            if (this.gLastShowKeyboard != null) {
                if (this.gLastShowKeyboard.isShowing()) {
                    this.gLastShowKeyboard.hideKeyboard();
                }
                this.gLastShowKeyboard = null;
            }
            this.responseCallback = responseCallback;
            JSONObject jsonObj = new JSONObject(params);
            // getInt throws when len is missing or not a number; the catch below logs it and no
            // keyboard is shown. id, callback and random default to empty strings.
            int  maxLen = jsonObj.getInt("len");
            // The counter is incremented only after len parses, so a bad request doesn't raise it
            // without a matching hide.
            mShowKeyboardNumber++;
            inputId = jsonObj.optString("id");
            inputCallback = jsonObj.optString("callback");
            inputRandomKey = jsonObj.optString("random");

            // Builds a number keyboard limited to maxLen characters; modal mode and both listeners
            // are set before it is shown.
            keyboard = new YTSafeKeyboard(activity, KeyboardType.NUMBER, true, maxLen, null);
            keyboard.setModalMode(true);
            keyboard.setKeyboardInputListener(encryptInputListener);
            keyboard.setKeyboardStateListener(encryptStateListener);
            keyboard.showKeyboard();
            this.gLastShowKeyboard = keyboard;
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }

}
