/*
 * Shows a keyboard in a Dialog anchored to the bottom of the screen and keeps typed keys in an
 * InputBuffer: a DecimalInputBuffer for MONEY, a CryptoInputBuffer for every other type. The
 * Dialog and the first panel are made on the first showKeyboard. The number and sign panels are
 * made on the first switch to them, and every panel is reused afterwards. All panels report
 * through the single panelListener, which edits the buffer and calls afterInput, or hides the
 * keyboard. The showing flag pairs each show with one hide, so the state listener hears each
 * change once.
 */
package com.brinevik.android.widget.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinevik.android.widget.keyboard.assist.InputStateUtil;
import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.buffer.CryptoInputBuffer;
import com.brinevik.android.widget.keyboard.buffer.DecimalInputBuffer;
import com.brinevik.android.widget.keyboard.buffer.InputBuffer;
import com.brinevik.android.widget.keyboard.crypto.CipherAlgorithm;
import com.brinevik.android.widget.keyboard.crypto.DefaultCipher;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardStateListener;
import com.brinevik.android.widget.keyboard.panel.BasePanel;
import com.brinevik.android.widget.keyboard.panel.BasePanel.KeyAction;
import com.brinevik.android.widget.keyboard.panel.BasePanel.PanelBuilder;
import com.brinevik.android.widget.keyboard.panel.BasePanel.SwitchAction;
import com.brinevik.android.widget.keyboard.panel.LetterKeyboard;
import com.brinevik.android.widget.keyboard.panel.NumberPanel;
import com.brinevik.android.widget.keyboard.panel.SignPanel;

/**
 * 安全键盘:屏幕底部的键盘窗口,输入只存入加密缓冲。面板在显示时才创建。
 */
public class YTSafeKeyboard {

    private final Activity activity;
    /**
     * Chooses both the buffer and the first panel, and stays fixed for the keyboard's life.
     */
    private final KeyboardType keyboardType;
    /**
     * Read only by afterInput; getInputText returns plain text either way.
     */
    private final boolean encrypt;
    private final InputBuffer buffer;

    /**
     * Read only when a panel is created, so a change after the first show reaches only panels not
     * yet made.
     */
    private boolean keyRandom = true;
    /**
     * Read on every showKeyboard, so a change takes effect at the next show.
     */
    private boolean modalMode = false;
    private boolean showing = false;

    private KeyboardInputListener inputListener;
    private KeyboardStateListener stateListener;

    /**
     * Null until the first showKeyboard; panelContainer is set at the same time.
     */
    private Dialog dialog;
    private FrameLayout panelContainer;
    // 首个面板(字母键盘或数字面板),以及字母键盘切换出的数字、符号面板
    private BasePanel mainPanel;
    private BasePanel numberPanel;
    private BasePanel signPanel;

    /**
     * @param activity  键盘所在的界面
     * @param type      键盘类型
     * @param encrypt   true时输入回调不给出明文
     * @param maxLength 最大长度
     * @param cipher    缓冲加密算法,null时用 DefaultCipher
     */
    public YTSafeKeyboard(Activity activity, KeyboardType type, boolean encrypt, int maxLength,
            CipherAlgorithm cipher) {
        this.activity = activity;
        this.keyboardType = type;
        this.encrypt = encrypt;
        // A null cipher falls back to DefaultCipher, so the buffer always gets one.
        if (cipher == null) {
            cipher = new DefaultCipher();
        }
        if (type == KeyboardType.MONEY) {
            buffer = new DecimalInputBuffer(maxLength, 2, cipher);
        } else {
            buffer = new CryptoInputBuffer(maxLength, cipher);
        }
    }

    public void setKeyRandom(boolean random) {
        keyRandom = random;
    }

    public void setModalMode(boolean modal) {
        modalMode = modal;
    }

    public void setInputText(String text, int length) {
        // Goes straight to the buffer; the input listener is not told, even while the keyboard is
        // showing.
        buffer.restore(text, length);
    }

    /**
     * 当前输入的明文
     */
    public String getInputText() {
        // Ignores encrypt, which only masks what the input listener sees.
        return buffer.getOutput(false);
    }

    public void setKeyboardInputListener(KeyboardInputListener listener) {
        inputListener = listener;
    }

    public void setKeyboardStateListener(KeyboardStateListener listener) {
        stateListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showKeyboard() {
        // A second call while shown does nothing: keys are not re-laid and the listener is not
        // called again.
        if (showing) {
            return;
        }
        if (dialog == null) {
            createDialog();
        }
        // The first show builds the main panel. The sign panel is never re-laid on a later show.
        if (mainPanel == null) {
            mainPanel = createPanel(null);
        } else {
            // 再次显示时重新排列按键
            mainPanel.updateKeyLabels();
            if (numberPanel != null) {
                numberPanel.updateKeyLabels();
            }
        }
        // Always returns to the main panel, even if the number or sign panel was up when the
        // keyboard was last hidden.
        setPanel(mainPanel);
        // Runs before show, so the current modalMode applies to this showing.
        applyWindowMode();
        dialog.show();
        showing = true;
        if (stateListener != null) {
            stateListener.onShowKeyboard(this);
        }
    }

    public void hideKeyboard() {
        hide(KeyboardHideState.CODE);
    }

    private void hide(KeyboardHideState state) {
        if (!showing) {
            return;
        }
        // Cleared before dismiss, so any further hide while hidden returns at the guard, and the
        // state listener gets one onHideKeyboard per show.
        showing = false;
        dialog.dismiss();
        if (stateListener != null) {
            stateListener.onHideKeyboard(this, state);
        }
    }

    private void createDialog() {
        // Built once and reused; the done button and the cancel listener each end in hide with
        // their own reason.
        dialog = new Dialog(activity, R.style.SafeKeyboardDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.keyboard_container);
        panelContainer = dialog.findViewById(R.id.keyboard_panel_container);
        dialog.findViewById(R.id.keyboard_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(KeyboardHideState.OK);
            }
        });
        // 返回键、点击键盘外
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                hide(KeyboardHideState.CANCEL);
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The Activity behind the keyboard is not darkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void applyWindowMode() {
        Window window = dialog.getWindow();
        // In modal mode, touches outside the window go to the dialog. With
        // setCanceledOnTouchOutside(true) below, such a touch cancels it, giving hide(CANCEL).
        if (modalMode) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            // 非模态:键盘外的触摸交给下面的界面
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        // True only in modal mode; in non-modal mode an outside tap does not cancel the dialog.
        dialog.setCanceledOnTouchOutside(modalMode);
    }

    /**
     * 按键盘类型创建面板
     *
     * @param action null 为首个面板,否则为字母键盘切换出的面板
     */
    private BasePanel createPanel(SwitchAction action) {
        // Shuffle and feature flags are taken now and stay with the panel, since panels are
        // cached.
        PanelBuilder builder = new PanelBuilder(activity).setShuffle(keyRandom)
                .setFeatures(featureFlags())
                .setLabel(activity.getString(R.string.keyboard_title));
        BasePanel panel;
        // Switch actions are checked before the keyboard type. Any other action falls through to
        // the type, and NUMBER, or any type not listed, gets the plain number panel.
        if (action == SwitchAction.CHANGE_NUMBER) {
            panel = new NumberPanel(builder, KeyboardViewType.NUMBER_ABC);
        } else if (action == SwitchAction.CHANGE_SIGN) {
            panel = new SignPanel(builder);
        } else if (keyboardType == KeyboardType.CHARACTER) {
            panel = new LetterKeyboard(builder);
        } else if (keyboardType == KeyboardType.MONEY) {
            panel = new NumberPanel(builder, KeyboardViewType.MONEY);
        } else if (keyboardType == KeyboardType.IDCARD) {
            panel = new NumberPanel(builder, KeyboardViewType.IDCARD);
        } else {
            panel = new NumberPanel(builder, KeyboardViewType.NUMBER);
        }
        // Every panel shares this one listener, so all input reaches the same buffer.
        panel.setListener(panelListener);
        return panel;
    }

    /**
     * 按下效果、按键预览;系统“触摸提示音”开关打开时加按键声音
     */
    private int featureFlags() {
        int flags = InputStateUtil.FEATURE_PRESS_EFFECT | InputStateUtil.FEATURE_PREVIEW;
        // A missing setting counts as on (default 1). With sounds off the flags are 8|4 = 12; with
        // sounds on they are 12|2 = 14. Vibration is never requested.
        if (Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0) {
            flags |= InputStateUtil.FEATURE_SOUND;
        }
        return flags;
    }

    private void setPanel(BasePanel panel) {
        // The container holds exactly one panel at a time: the old one is removed before the new
        // one is added.
        panelContainer.removeAllViews();
        panelContainer.addView(panel.getRootView());
    }

    private void afterInput() {
        // Without an input listener, the buffer is not read at all.
        if (inputListener == null) {
            return;
        }
        int count = buffer.getLength();
        String text;
        if (encrypt) {
            // 加密键盘不给出明文
            StringBuilder mask = new StringBuilder();
            // One '*' per stored character, so a length of 3 gives "***"; count is passed on
            // unchanged.
            for (int i = 0; i < count; i++) {
                mask.append('*');
            }
            text = mask.toString();
        } else {
            text = buffer.getOutput(false);
        }
        inputListener.afterKeyInput(this, text, count);
    }

    /**
     * Declared after the methods but set during construction, before any panel can exist to use
     * it.
     */
    private final BasePanel.PanelListener panelListener = new BasePanel.PanelListener() {
        @Override
        public void onSwitch(SwitchAction action) {
            // CHANGE_ABC returns to mainPanel, which for the CHARACTER type is the letter
            // keyboard.
            if (action == SwitchAction.CHANGE_ABC) {
                setPanel(mainPanel);
            } else if (action == SwitchAction.CHANGE_NUMBER) {
                // Made on the first switch and kept, so switching back and forth keeps its key
                // layout.
                if (numberPanel == null) {
                    numberPanel = createPanel(action);
                }
                setPanel(numberPanel);
            } else if (action == SwitchAction.CHANGE_SIGN) {
                if (signPanel == null) {
                    signPanel = createPanel(action);
                }
                setPanel(signPanel);
            }
        }

        @Override
        public void onAction(KeyAction action) {
            // DELETE and CLEAN change the buffer and report the change; OK and CANCEL only hide;
            // any other action is ignored.
            if (action == KeyAction.DELETE) {
                buffer.deleteLast();
                afterInput();
            } else if (action == KeyAction.CLEAN) {
                buffer.reset();
                afterInput();
            } else if (action == KeyAction.OK) {
                hide(KeyboardHideState.OK);
            } else if (action == KeyAction.CANCEL) {
                hide(KeyboardHideState.CANCEL);
            }
        }

        @Override
        public void onText(String text) {
            // Each text from a key is appended, then the listener gets the new masked or plain
            // text.
            buffer.append(text);
            afterInput();
        }
    };
}
