/*
 * Builds a numeric keypad from the keyboard_number layout for one KeyboardViewType. Construction
 * inflates the layout, walks it to wire every key, shows or hides the extra keys for the type,
 * then sets the digit labels. Digit keys report their label through the shared click listener.
 * Delete and the ABC switch go through operationListener, which maps them to DELETE and
 * CHANGE_ABC. The layout must contain a NoneKey, a ChangeABCKey and a CharKey, since
 * applyKeyVisibility uses all three.
 */
package com.brinevik.android.widget.keyboard.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.InputStateUtil;
import com.brinevik.android.widget.keyboard.assist.KeyboardViewType;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.CharKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.NoneKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NumberPanel extends BasePanel {
    /**
     * Digit keys in layout traversal order; both label methods assign labels by this order.
     */
    private List<ValueKey> valueKeys = null;
    private NoneKey noneKey;
    private ChangeABCKey changeAbcKey;
    /**
     * The one extra value key, shown as "." for MONEY or "X" for IDCARD. It is kept out of
     * valueKeys, so it is never relabelled.
     */
    private CharKey specialKey;
    private KeyboardViewType keyboardType;

    public NumberPanel(PanelBuilder builder, KeyboardViewType keyboardType) {
        super(builder);

        this.keyboardType = keyboardType;

        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflated with no parent, so the caller attaches rootView to its own container.
        rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_number, null);

        valueKeys = new ArrayList<>();
        if (rootView instanceof ViewGroup) {
            bindKeys((ViewGroup) rootView);
        }

        // Must run after bindKeys, because it uses the special, none and ABC keys found there.
        applyKeyVisibility();

        updateKeyLabels();
    }

    /**
     * 绑定按键事件与布局属性
     *
     * @param keyboard 键盘布局
     */
    private void bindKeys(ViewGroup keyboard) {
        // Depth-first walk over nested rows. For the single-key fields, the last matching key
        // found is the one kept.
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            View keyView = keyboard.getChildAt(i);
            if (keyView instanceof ViewGroup) {
                bindKeys((ViewGroup) keyView);
                continue;
            }

            // Every operation key gets operationListener; a DeleteKey also gets the long-press
            // CLEAN.
            if (keyView instanceof OperationKey) {
                if (keyView instanceof NoneKey) {
                    noneKey = (NoneKey) keyView;
                } else if (keyView instanceof ChangeABCKey) {
                    changeAbcKey = (ChangeABCKey) keyView;
                } else if (keyView instanceof DeleteKey) {
                    keyView.setOnLongClickListener(longClickListener);
                }

                keyView.setOnClickListener(operationListener);
            } else if (keyView instanceof ValueKey) {
                if (keyView instanceof CharKey) {
                    specialKey = (CharKey) keyView;
                } else {
                    valueKeys.add((ValueKey) keyView);
                }

                // The press-effect flag picks a selector background, which shows the pressed
                // state, over a flat one. The special key's background may be replaced later in
                // applyKeyVisibility.
                int bgId;
                if (InputStateUtil.isPressEffectEnabled(featureFlags)) {
                    bgId = R.drawable.keyboard_num_key_background_selector;
                } else {
                    bgId = R.drawable.keyboard_num_key_background_normal;
                }
                keyView.setBackgroundResource(bgId);
                keyView.setOnClickListener(keyClickListener);
            }
        }
    }

    /**
     * 根据键盘类型设置按键的显隐
     */
    private void applyKeyVisibility() {
        // All three extras start hidden, so a type that matches no branch shows only digits.
        specialKey.setVisibility(View.GONE);
        noneKey.setVisibility(View.GONE);
        changeAbcKey.setVisibility(View.GONE);

        if (keyboardType == KeyboardViewType.NUMBER_ABC) {
            specialKey.setVisibility(View.GONE);
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.VISIBLE);
        } else if (keyboardType == KeyboardViewType.NUMBER) {
            specialKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            noneKey.setVisibility(View.VISIBLE);
        } else if (keyboardType == KeyboardViewType.MONEY) {
            specialKey.setVisibility(View.VISIBLE);
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            // MONEY gets a decimal point with operator styling; IDCARD below gets "X" with the
            // digit-key style.
            specialKey.setText(".");
            specialKey.setBackgroundResource(R.drawable.keyboard_num_operator_key_background_normal);
        } else if (keyboardType == KeyboardViewType.IDCARD) {
            specialKey.setVisibility(View.VISIBLE);
            noneKey.setVisibility(View.GONE);
            changeAbcKey.setVisibility(View.GONE);
            specialKey.setText("X");
            specialKey.setBackgroundResource(R.drawable.keyboard_num_key_background_selector);
        }
    }

    @Override
    public void setSequentialLabels() {
        // Labels follow traversal order. With ten keys, (i + 1) % 10 gives 1 to 9 and then 0, like
        // a phone keypad.
        for (int i = 0; i < valueKeys.size(); i++) {
            ValueKey valueKey = valueKeys.get(i);
            valueKey.setText(String.valueOf((i + 1) % 10));
        }
    }

    @Override
    public void setShuffledLabels() {
        // 产生不重复随机数
        Random random = new SecureRandom();
        List<Integer> numbers = new ArrayList<>();

        // Keeps drawing until each value in 0..size-1 is present exactly once, redrawing on
        // repeats. With ten keys, every digit 0 to 9 appears once in a random position.
        while (numbers.size() < valueKeys.size()) {
            int number = random.nextInt(valueKeys.size());
            if (!numbers.contains(number)) {
                numbers.add(number);
            }
        }

        // 设置随机值。
        for (int i = 0; i < valueKeys.size(); i++) {
            ValueKey valueKey = valueKeys.get(i);
            int number = numbers.get(i);
            valueKey.setText(String.valueOf(number));
        }
    }

    /**
     * Ignores every click when no listener is set; a NoneKey click matches neither branch and does
     * nothing.
     */
    private OnClickListener operationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            if (v instanceof DeleteKey) {
                listener.onAction(KeyAction.DELETE);
            } else if (v instanceof ChangeABCKey) {
                listener.onSwitch(SwitchAction.CHANGE_ABC);
            }
        }
    };
}
