/*
 * YTSafeKeyboard calls onShowKeyboard after its dialog is shown and onHideKeyboard after dismiss,
 * once each per showing, passing the hide reason.
 */
package com.brinevik.android.widget.keyboard.listener;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;

/**
 * 键盘显示、隐藏监听
 */
public interface KeyboardStateListener {

    void onShowKeyboard(YTSafeKeyboard keyboard);

    void onHideKeyboard(YTSafeKeyboard keyboard, KeyboardHideState state);
}
