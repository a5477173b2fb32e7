/*
 * Shows a modal character keyboard for a password field and never passes the typed text itself to
 * the page. While typing, the input listener reports only a placeholder and an asterisk mask. When
 * the keyboard hides, the state listener encrypts the whole input with CryptoUtil.sm2Encrypt and
 * sends it to the named callback, together with an MD5 of the input joined with KEYBOARDPLUGIN_TAG
 * and the mask. execute follows the same opening steps as the other keyboard plugins, and the
 * per-request fields are cleared once a result is sent.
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

public class LPwdKeyboardPlugin extends BaseKeyboardPlugin {
    private static final String TAG = "LPwdKeyboardPlugin";

    private final String PLUGIN_NAME = "showLPwdKeyboard";

    WVJBResponseCallback responseCallback;
    String inputId;
    String inputCallback;
    /**
     * Read only in the emptiness check of onHideKeyboard.
     */
    String inputRandomKey;

    public LPwdKeyboardPlugin(Activity context, WebViewJavascriptBridgeClient client) {
        super(context, client);
    }

    @Override
    public void execute(String data, WVJBResponseCallback wvjbResponseCallback) {
        try {
            if(keyboard != null && keyboard.isShowing()){
                return;
            }

            if(gLastShowKeyboard != null){
                if(gLastShowKeyboard.isShowing()){
                    gLastShowKeyboard.hideKeyboard();
                }
                gLastShowKeyboard = null;
            }
            responseCallback = wvjbResponseCallback;
            JSONObject objData = new JSONObject(data);
            // len is mandatory; a missing value throws before the count is raised or any keyboard
            // is built.
            int limitLength = objData.getInt("len");
            mShowKeyboardNumber++;
            inputId = objData.optString("id");
            inputCallback = objData.optString("callback");
            inputRandomKey = objData.optString("random");

            keyboard = new YTSafeKeyboard(activity , KeyboardType.CHARACTER , true,limitLength, null);
            keyboard.setModalMode(true);

            keyboard.setKeyboardInputListener(encryptInputListener);
            keyboard.setKeyboardStateListener(encryptStateListener);

            keyboard.showKeyboard();
            gLastShowKeyboard = keyboard;
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    /**
     * 键盘隐藏时加密输入内容，连同MD5和掩码一起回调
     */
    private KeyboardStateListener encryptStateListener = new KeyboardStateListener() {
        @Override
        public void onShowKeyboard(YTSafeKeyboard keyboardView) {

        }

        @Override
        public void onHideKeyboard(YTSafeKeyboard keyboardView, KeyboardHideState hideState) {
            mShowKeyboardNumber--;
            // The three fields are emptied at the end of this method, so a further hide without a
            // new execute returns here and sends no second result; the count was already lowered
            // above.
            if (StringUtil.isEmpty(inputId) && StringUtil.isEmpty(inputCallback) && StringUtil.isEmpty(inputRandomKey)) {
                return;
            }

            if(mShowKeyboardNumber == 0){
                String onHideKeyboard = "_hideKeyboard('" + inputId + "')";
                bridge.evaluateJavascript(onHideKeyboard);
            }

            String input = keyboardView.getInputText();
            String encryptedData = "";
            String showKey = "";
            if (!StringUtil.isEmpty(input)) {
                encryptedData = CryptoUtil.sm2Encrypt(YTBaseApplication.getInstance(), input);
                // One asterisk per character, so input "ab12" gives "****".
                for (int i = 0; i < input.length(); i++) {
                    showKey += "*";
                }
            }

            JSONObject json = new JSONObject();
            try {
                json = new JSONObject();
                json.put("passVal", encryptedData);
                // The hash is taken even for empty input, in which case it covers the tag alone
                // while passVal and showVal stay empty.
                json.put("passMd5", Md5Util.encode(input + KEYBOARDPLUGIN_TAG));
                json.put("showVal", showKey);
            } catch (JSONException ex) {
                Logs.e("Exception", ex.getMessage(), ex);
            }
            // The result goes out before the fields are cleared, because inputCallback names its
            // target.
            responseCallback.onCallback(inputCallback, json);
            // random key clear.
            inputId = "";
            inputCallback = "";
            inputRandomKey = "";
        }
    };

    private KeyboardInputListener encryptInputListener = new KeyboardInputListener() {
        @Override
        public void afterKeyInput(YTSafeKeyboard keyboardView, String text, int charCount) {
            String showTxt = "";
            // charCount sets the mask length; for 3 characters showTxt is "***".
            for (int i = 0; i < charCount; i++) {
                showTxt += "*";
            }

            JSONObject json = new JSONObject();
            try {
                json = new JSONObject();
                // passVal is a fixed "1", so each keystroke tells the page only that input exists
                // and how long it is.
                json.put("passVal", "1");
                json.put("showVal", showTxt);
            } catch (JSONException ex) {
                Logs.e("Exception", ex.getMessage(), ex);
            }
            responseCallback.onCallback(inputCallback,json);
        }

    };
}
