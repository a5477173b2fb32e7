/*
 * Builds the letter panel from keyboard_abc. Letter keys are made non-clickable, and one touch
 * listener on the root hit-tests raw screen coordinates against every letter key. It tracks the
 * key under the finger, highlights it, gives feedback, shows its preview, and on release sends
 * that key's current text to the inherited listener. Operation keys (delete, caps lock, switches,
 * space) use an ordinary click listener instead. The letter texts come from setSequentialLabels or
 * setShuffledLabels according to shifted, and toggleCase changes the case of the shown texts in
 * place.
 */
package com.brinevik.android.widget.keyboard.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.InputStateUtil;
import com.brinevik.android.widget.keyboard.key.CapsLockKey;
import com.brinevik.android.widget.keyboard.key.ChangeNumKey;
import com.brinevik.android.widget.keyboard.key.ChangeSymKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.SpaceKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * Title: LetterKeyboard.java
 * </p>
 * <p>
 * Description: 字母键盘
 * </p>
 */
public class LetterKeyboard extends BasePanel {
    // 按键控件
    private List<ValueKey> keys = null;
    // 字母值
    private String[] lowerLetters = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s",
            "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m" };
    /**
     * Keys are matched to these 26 entries by their position in keys, so the layout may hold no
     * more than 26 letter keys.
     */
    private String[] upperLetters = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S",
            "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M" };
    // 是否大写
    private boolean shifted; // false为小写，true为大写。

    /**
     * 字母键盘构造函数
     * 
     * @param builder
     */
    public LetterKeyboard(PanelBuilder builder) {
        super(builder);
        // initView inflates with the inherited context, so it runs after the base constructor.
        initView();
    }

    /**
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Caps lock works even when no listener is set.
            if (v instanceof CapsLockKey) {
                toggleCase(v);
            } else {
                // 监听器为空,直接退出
                if (listener == null) {
                    return;
                }

                // 删除按钮
                if (v instanceof DeleteKey) {
                    listener.onAction(KeyAction.DELETE);
                }
                // 切换纯数字键盘
                else if (v instanceof ChangeNumKey) {
                    listener.onSwitch(SwitchAction.CHANGE_NUMBER);
                }
                // 空格
                else if (v instanceof SpaceKey) {
                    listener.onText(" ");
                } else if (v instanceof ChangeSymKey) {
                    listener.onSwitch(SwitchAction.CHANGE_SIGN);
                } else {
                    // Other operation keys do nothing. Letter keys are not clickable, so they
                    // never reach this listener.
                    return;
                }
            }
        }
    };

    // 按下的按钮
    private Button pressedButton = null;
    // 按下时间
    private long lastTouchTime;

    /**
     * 根据坐标寻找View
     * 
     * @param x
     *            X坐标
     * @param y
     *            Y坐标
     */
    private Button findButtonAt(float x, float y) {
        // Raw event coordinates and getLocationOnScreen are both screen coordinates. The bounds
        // are strict, so a point exactly on an edge matches no key, and where keys overlap the
        // last one in keys wins. Returns null over a gap.
        Button result = null;

        for (int i = 0; i < keys.size(); i++) {
            Button button = keys.get(i);

            int loc[] = new int[2];
            button.getLocationOnScreen(loc);

            // 是否在坐标内
            if (x > loc[0] && x < loc[0] + button.getWidth() && y > loc[1]
                    && y < loc[1] + button.getHeight()) {
                result = button;
            }
        }

        return result;
    }

    /**
     * 大小写切换
     * 
     * @param view
     *            切换按钮
     */
    private void toggleCase(View view) {
        // Only the case of each shown text changes, so a shuffled layout stays shuffled. The key
        // sends its text on release, so the case follows.
        if (shifted) {
            shifted = false;
            view.setSelected(false);
            for (int i = 0; i < keys.size(); i++) {
                keys.get(i).setText(keys.get(i).getText().toString().toLowerCase());
            }
        } else {
            shifted = true;
            view.setSelected(true);
            for (int i = 0; i < keys.size(); i++) {
                keys.get(i).setText(keys.get(i).getText().toString().toUpperCase());
            }
        }
    }

    /**
     * 绑定按钮
     * 
     * @param root
     *            根视图
     */
    private void bindKeys(ViewGroup root) {
        // The walk is depth-first in layout order, and that order fixes each key's index in keys
        // and so its letter.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ViewGroup) {
                bindKeys((ViewGroup) v);
            } else if (v instanceof OperationKey) {
                // Operation keys stay clickable and get clickListener; of these, only delete also
                // gets the inherited long-click listener.
                v.setOnClickListener(clickListener);

                if (v instanceof DeleteKey) {
                    v.setOnLongClickListener(longClickListener);
                } else if (v instanceof SpaceKey) {
                    v.setBackgroundResource(InputStateUtil.isPressEffectEnabled(featureFlags) ? R.drawable.keyboard_char_key_background_selector
                            : R.drawable.keyboard_char_key_background_normal);
                }
            } else if (v instanceof ValueKey) {
                v.setBackgroundResource(InputStateUtil.isPressEffectEnabled(featureFlags) ? R.drawable.keyboard_char_key_background_selector
                        : R.drawable.keyboard_char_key_background_normal);
                // A non-clickable key does not consume the touch, so events reach the root's touch
                // listener, which does the hit-testing.
                v.setClickable(false);
                keys.add((ValueKey) v);
            }
        }
    }

    /**
     * 设置某个按钮的按下状态
     * 
     * @param v
     *            按钮
     * @param pressed
     *            是否被按下
     */
    private void setButtonPressed(Button v, boolean pressed) {
        if (v == null) {
            return;
        }
        // With the press effect on, a pressed key shows the operator background; in every other
        // case the selector is set.
        v.setBackgroundResource(InputStateUtil.isPressEffectEnabled(featureFlags) && pressed ? R.drawable.keyboard_char_operator_key_background_normal
                : R.drawable.keyboard_char_key_background_selector);
    }

    /**
     * 按钮按下监听器
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // lastTouchTime decides on release whether the preview is dismissed at once or
                // after a delay.
                lastTouchTime = System.currentTimeMillis();
                pressedButton = findButtonAt(event.getRawX(), event.getRawY());
                if (pressedButton != null) {
                    setButtonPressed(pressedButton, true);

                    giveFeedback();

                    if (keyPopup != null) {
                        // 显示预览 (a quick tap's preview may still be shown)
                        keyPopup.dismiss();
                        keyPopup.show(pressedButton);
                    }
                }
                break;

            // 移动
            case MotionEvent.ACTION_MOVE:
                Button buttonAt = findButtonAt(event.getRawX(), event.getRawY());
                // Moving within the same key, or into a gap, keeps the current key pressed.
                if (buttonAt == null || buttonAt == pressedButton) {
                    return true;
                }

                // Sliding onto another key moves the press and its preview to that key.
                setButtonPressed(pressedButton, false);
                pressedButton = buttonAt;
                setButtonPressed(pressedButton, true);

                giveFeedback();

                if (keyPopup != null) {
                    // 隐藏预览再显示
                    keyPopup.dismiss();
                    keyPopup.show(buttonAt);
                }
                break;

            // 松开
            case MotionEvent.ACTION_UP:
                long time = System.currentTimeMillis() - lastTouchTime;

                if (keyPopup != null) {
                    // A tap shorter than 200 ms keeps its preview for another 150 ms so it can be
                    // seen.
                    if (time < 200) {
                        // 延迟隐藏
                        keyPopup.dismissDelayed();
                    } else {
                        keyPopup.dismiss();
                    }
                }
                // Text is sent on release, so the key last under the finger is typed. If the touch
                // ended over no key, nothing is sent.
                if ((listener != null) && (pressedButton != null)) {
                    // 通知输入
                    listener.onText(pressedButton.getText().toString());

                }
                setButtonPressed(pressedButton, false);
                pressedButton = null;
                break;

            // 取消: nothing is sent
            case MotionEvent.ACTION_CANCEL:
                if (keyPopup != null) {
                    keyPopup.dismiss();
                }
                setButtonPressed(pressedButton, false);
                pressedButton = null;
                break;
            }
            // Consuming every event keeps the later MOVE and UP events coming to the root.
            return true;
        }

    };

    /**
     * 初始化字母键盘
     */
    private void initView() {
        shifted = false;
        rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_abc, null);
        rootView.setOnTouchListener(touchListener);

        // keys must exist before bindKeys fills it.
        keys = new ArrayList<ValueKey>();
        // 遍历所有ViewGroup并绑定OnClickListener
        if (rootView instanceof ViewGroup) {
            bindKeys((ViewGroup) rootView);
        }
        // This runs last, once keys holds every letter key.
        updateKeyLabels();
    }

    @Override
    protected void setSequentialLabels() {
        // 按顺序设置按键文字
        for (int i = 0; i < keys.size(); i++) {
            // The key at index i gets letter i.
            if (shifted) {
                keys.get(i).setText(upperLetters[i] + "");
            } else {
                keys.get(i).setText(lowerLetters[i] + "");
            }
        }
    }

    @Override
    protected void setShuffledLabels() {
        // 顺序混乱
        Random random = new Random();
        // Draws random indexes and keeps only new ones until each has been drawn once, so every
        // key gets a different letter. With no keys, the loop ends at once.
        List<Integer> indexes = new ArrayList<Integer>();
        while (indexes.size() < keys.size()) {
            int index = random.nextInt(keys.size());
            if (!indexes.contains(index)) {
                indexes.add(index);
            }
        }

        for (int i = 0; i < keys.size(); i++) {
            if (shifted) {
                // shifted is kept, so a shuffle keeps the current case.
                keys.get(i).setText(upperLetters[indexes.get(i)] + "");
            } else {
                keys.get(i).setText(lowerLetters[indexes.get(i)] + "");
            }
        }
    }

}
