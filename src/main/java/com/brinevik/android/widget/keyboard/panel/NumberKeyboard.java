/*
 * Builds the numeric panel from keyboard_dial. bindKeys walks the layout, records the blank,
 * letter-switch and special keys, and attaches a text listener or an operation listener to each
 * control. updateVisibility then shows or hides the three recorded keys according to viewType. The
 * text listener sends a key's label, or the tag of a layout made clickable in place of a disabled
 * key. The two label hooks are empty, so the digit layout stays as it is.
 */
package com.brinevik.android.widget.keyboard.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.InputStateUtil;
import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.CharKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.NoneKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

/**
 * <p>
 * Title: NumberKeyboard.java
 * </p>
 * <p>
 * Description: 数字键盘
 * </p>
 */
public class NumberKeyboard extends BasePanel {
    // 键盘类型
    private KeyboardViewType viewType;

    // 空白按钮
    private NoneKey noneKey;
    // 切换字母
    private ChangeABCKey changeAbcKey;
    // 特殊按钮
    private CharKey charKey;

    /**
     * 数字键盘构造函数
     * 
     * @param builder
     * @param viewType
     */
    public NumberKeyboard(PanelBuilder builder, KeyboardViewType viewType) {
        super(builder);

        this.viewType = viewType;
        inflateView();
        // updateVisibility dereferences noneKey, changeAbcKey and charKey, so it must follow
        // inflateView, and the layout must contain all three.
        updateVisibility();
    }

    /**
     * Left empty: the labels of the digit keys are not changed.
     */
    @Override
    protected void setSequentialLabels() {}

    @Override
    protected void setShuffledLabels() {}

    /**
     * 数字键盘按键事件监听器
     */
    private View.OnClickListener charClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = null;
            // 按键所在的布局
            if (v instanceof LinearLayout) {
                key = v.getTag().toString();
            } else if (v instanceof ValueKey) {
                key = ((ValueKey) v).getText().toString();
            }

            // Feedback is given on every such click, even when no listener is set or no value was
            // found.
            giveFeedback();

            if (key != null && listener != null) {
                listener.onText(key);
            }
        }
    };

    /**
     * 操作按钮点击事件监听器
     */
    private View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 监听器为空,直接退出
            if (listener == null) {
                // Without a listener, operation keys do nothing.
                return;
            }

            // 删除按钮
            if (v instanceof DeleteKey) {
                listener.onAction(KeyAction.DELETE);
            }
            // 切换字母
            else if (v instanceof ChangeABCKey) {
                // A NoneKey gets this listener too but matches no branch, so its clicks do
                // nothing.
                listener.onSwitch(SwitchAction.CHANGE_ABC);
            }
        }
    };

    /**
     * 绑定按钮事件监听器
     * 
     * @param root
     */
    private void bindKeys(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // This stays null for groups and for disabled keys, so they get no listener of their
            // own.
            View.OnClickListener listener = null;
            if (v instanceof ViewGroup) {
                bindKeys((ViewGroup) v);
            } else if (v instanceof OperationKey) {
                if (v instanceof NoneKey) {
                    // The blank and letter-switch keys are kept only so updateVisibility can show
                    // or hide them.
                    noneKey = (NoneKey) v;
                } else if (v instanceof ChangeABCKey) {
                    changeAbcKey = (ChangeABCKey) v;
                } else if (v instanceof DeleteKey) {
                    v.setOnLongClickListener(longClickListener);
                }
                listener = operationClickListener;
            } else if (v instanceof ValueKey) {
                // A ValueKey is handled in one of three ways. The special key is recorded and gets
                // the text listener. A disabled key gets no listener; its parent group becomes
                // clickable with the text listener, and the group's tag supplies the value. Every
                // other key gets the text listener.
                if (v instanceof CharKey) {
                    // 特殊按钮
                    charKey = (CharKey) v;
                    listener = charClickListener;
                    v.setBackgroundResource(InputStateUtil.isPressEffectEnabled(featureFlags) ? R.drawable.keyboard_char_key_background_selector
                            : R.drawable.keyboard_char_key_background_normal);
                }
                // 不可用的按钮
                else if (!v.isEnabled() && v.getParent() != null) {
                    ((ViewGroup) v.getParent()).setOnClickListener(charClickListener);
                    ((ViewGroup) v.getParent()).setBackgroundResource(InputStateUtil
                            .isPressEffectEnabled(featureFlags) ? R.drawable.keyboard_num_key_background_selector
                            : R.drawable.keyboard_num_key_background_normal);
                }
                // 普通按钮
                else {
                    listener = charClickListener;
                }
            }
            // 设置监听器
            if (listener != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    /**
     * 根据布局文件R.layout.keyboard_dial初始化数字键盘
     */
    private void inflateView() {
        // No parent is passed to inflate, so the layout's root comes back detached.
        rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_dial, null);
        // 遍历所有ViewGroup并绑定OnClickListener
        if (rootView instanceof ViewGroup) {
            bindKeys((ViewGroup) rootView);
        }
    }

    /**
     * 根据键盘类型设置界面
     */
    private void updateVisibility() {
        // 设置全部按钮为隐藏状态
        charKey.setVisibility(View.GONE);
        noneKey.setVisibility(View.GONE);
        changeAbcKey.setVisibility(View.GONE);
        // A viewType matching none of these branches leaves all three keys hidden.
        if (viewType == KeyboardViewType.NUMBER_ABC) {
            // 带字母切换按钮的纯数字键盘
            // 特殊按钮,隐藏
            charKey.setVisibility(View.GONE);
            // 切换字母按钮,显示
            changeAbcKey.setVisibility(View.VISIBLE);
            noneKey.setVisibility(View.GONE);
        } else if (viewType == KeyboardViewType.NUMBER) {
            // 纯数字
            // 隐藏特殊按钮
            charKey.setVisibility(View.GONE);
            noneKey.setVisibility(View.VISIBLE);
            changeAbcKey.setVisibility(View.GONE);
        } else if (viewType == KeyboardViewType.TEL) {
            // 电话
            // 隐藏特殊按钮
            charKey.setVisibility(View.GONE);
            // 空白按钮
            noneKey.setVisibility(View.VISIBLE);
            // 切换隐藏
            changeAbcKey.setVisibility(View.GONE);
        } else if (viewType == KeyboardViewType.MONEY) {
            // 带小数点的纯数字
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            // For MONEY, the special key types "." through the text listener. It gets the operator
            // background whatever featureFlags says, replacing what bindKeys set.
            charKey.setVisibility(View.VISIBLE);
            // 小数点
            charKey.setText(".");
            charKey.setBackgroundResource(R.drawable.keyboard_num_operator_key_background_normal);
        } else if (viewType == KeyboardViewType.IDCARD) {
            // 身份证键盘
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            charKey.setVisibility(View.VISIBLE);
            // For IDCARD, the special key types "X" and gets the press selector background.
            charKey.setText("X");
            charKey.setBackgroundResource(R.drawable.keyboard_num_key_background_selector);
        }
    }
}
