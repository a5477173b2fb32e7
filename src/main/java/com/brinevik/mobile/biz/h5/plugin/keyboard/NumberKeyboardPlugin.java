/*
 * Shows a non-randomised number keyboard for a page input and reports the typed digits back to the
 * page. execute returns early if this plugin's keyboard is still visible, hides the keyboard most
 * recently shown by any keyboard plugin, reads the request and opens a modal keyboard with the
 * requested length limit. The input listener forwards the full text to the request's callback
 * after each key. The state listener decrements the shown count and, once it reaches zero,
 * evaluates _hideKeyboard for the input id in the page.
 */
package com.brinevik.mobile.biz.h5.plugin.keyboard;

import android.app.Activity;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardStateListener;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberKeyboardPlugin extends BaseKeyboardPlugin {
    private static final String TAG = "NumberKeyboardPlugin";

    private final String PLUGIN_NAME = "showNumberKeyboard";

    /**
     * Replaced by each accepted execute and read by both listeners when their events fire.
     */
    WVJBResponseCallback responseCallback;
    String inputId;
    String inputCallback;

    public NumberKeyboardPlugin(Activity context, WebViewJavascriptBridgeClient client) {
        super(context, client);
    }

    @Override
    public void execute(String data, WVJBResponseCallback wvjbResponseCallback) {
        try {
            // Ignoring the request here keeps the listeners bound to the request that opened the
            // visible keyboard.
            if(keyboard != null && keyboard.isShowing()){
                return;
            }
            // Clears the shared slot before parsing, so a failing request still hides the previous
            // keyboard.
            if(gLastShowKeyboard != null){
                if(gLastShowKeyboard.isShowing()){
                    gLastShowKeyboard.hideKeyboard();
                }
                gLastShowKeyboard = null;
            }
            responseCallback = wvjbResponseCallback;
            JSONObject objData = new JSONObject(data);

            String showDefaultText = objData.optString("text");
            // len is required; without it getInt throws, the error is logged and neither the count
            // nor the keyboard changes.
            int limitLength = objData.getInt("len");
            mShowKeyboardNumber++;
            inputId = objData.optString("id");
            inputCallback = objData.optString("callback");
            keyboard = new YTSafeKeyboard(activity , KeyboardType.NUMBER , false,limitLength, null);
            keyboard.setKeyRandom(false);
            keyboard.setModalMode(true);

            // Only a non-empty text prefills the keyboard; optString gives an empty string for a
            // missing key.
            if (!StringUtil.isEmpty(showDefaultText)) {
                keyboard.setInputText(showDefaultText, showDefaultText.length());
            }

            keyboard.setKeyboardInputListener(normalInputListener);
            keyboard.setKeyboardStateListener(normalStateListener);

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


    private KeyboardStateListener normalStateListener = new KeyboardStateListener() {
        @Override
        public void onShowKeyboard(YTSafeKeyboard keyboardView) {

        }

        @Override
        public void onHideKeyboard(YTSafeKeyboard keyboardView, KeyboardHideState hideState) {
            mShowKeyboardNumber--;
            // With a single open keyboard the count returns to 0 here, so for id "pin" the page
            // runs _hideKeyboard('pin').
            if(mShowKeyboardNumber == 0){
                String onHideKeyboard = "_hideKeyboard('" + inputId + "')";
                bridge.evaluateJavascript(onHideKeyboard);
            }
        }
    };

    private KeyboardInputListener normalInputListener = new KeyboardInputListener() {
        @Override
        public void afterKeyInput(YTSafeKeyboard keyboardView, String text, int charCount) {
            Logs.d(TAG, "afterKeyInput-normalInputListener" );
            // Each call carries the entire input so far, not only the digit just pressed.
            responseCallback.onCallback(inputCallback,text);
        }
    };
}
