/*
 * Builds the symbol keyboard from the keyboard_sign layout, where a key is chosen by touch
 * position rather than by its own click. Value keys are made non-clickable so their touches reach
 * the root view's touchListener. That listener finds the key under the finger, highlights it,
 * gives feedback and shows the preview, follows drags onto other keys, and on release sends the
 * selected key's text through onText. pressedButton and pressTime carry state from the press to
 * the release. Operation keys keep normal click handling for delete and mode switches.
 */
package com.brinevik.android.widget.keyboard.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.assist.InputStateUtil;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.ChangeNumKey;
import com.brinevik.android.widget.keyboard.key.DeleteKey;
import com.brinevik.android.widget.keyboard.key.OperationKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;

import java.util.ArrayList;
import java.util.List;

public class SignPanel extends BasePanel {
    private List<ValueKey> valueKeys = null;
    /**
     * Time of the last ACTION_DOWN, used on release to decide how the preview is dismissed.
     */
    private long pressTime;

    public SignPanel(PanelBuilder builder) {
        super(builder);

        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.keyboard_sign, null);
        // The root handles all value-key touches; bindKeys explains why they reach it.
        rootView.setOnTouchListener(touchListener);


        valueKeys = new ArrayList<>();
        if (rootView instanceof ViewGroup) {
            bindKeys((ViewGroup) rootView);
        }

        // Both label methods are empty here, so the symbols defined in the layout are kept.
        updateKeyLabels();
    }

    /**
     * 绑定按键事件与布局属性
     *
     * @param keyboard 键盘布局
     */
    private void bindKeys(ViewGroup keyboard) {
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            View keyView = keyboard.getChildAt(i);
            if (keyView instanceof ViewGroup) {
                bindKeys((ViewGroup) keyView);
                continue;
            }

            if (keyView instanceof OperationKey) {
                keyView.setOnClickListener(operationListener);

                if (keyView instanceof DeleteKey) {
                    keyView.setOnLongClickListener(longClickListener);
                }
            } else if (keyView instanceof ValueKey) {
                keyView.setOnClickListener(keyClickListener);

                int bgResId = InputStateUtil.isPressEffectEnabled(featureFlags)
                        ? R.drawable.keyboard_char_key_background_selector
                        : R.drawable.keyboard_char_key_background_normal;
                keyView.setBackgroundResource(bgResId);
                // Must follow setOnClickListener, which makes the view clickable. A non-clickable
                // key does not consume the touch, so the press is handled by position in
                // touchListener.
                keyView.setClickable(false);

                // Only value keys are hit-tested by findButtonAt.
                valueKeys.add((ValueKey) keyView);
            }
        }
    }

    @Override
    protected void setSequentialLabels() {
    }

    @Override
    protected void setShuffledLabels() {
    }

    /**
     * The symbol panel can switch to either the number panel or the ABC panel; nothing happens
     * without a listener.
     */
    private OnClickListener operationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            if (v instanceof DeleteKey) {
                listener.onAction(KeyAction.DELETE);
            } else if (v instanceof ChangeNumKey) {
                listener.onSwitch(SwitchAction.CHANGE_NUMBER);
            } else if (v instanceof ChangeABCKey) {
                listener.onSwitch(SwitchAction.CHANGE_ABC);
            }
        }
    };

    /**
     * 拖动选择按钮
     */
    private Button pressedButton = null;

    /**
     * 触摸按键操作
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Hit-testing uses raw screen coordinates because the event arrives at the
                    // root, not at the key.
                    pressTime = System.currentTimeMillis();
                    pressedButton = findButtonAt(event.getRawX(), event.getRawY());
                    if (pressedButton != null) {
                        highlightButton(pressedButton, true);

                        giveFeedback();

                        if (keyPopup != null) {
                            // Dismissing before showing replaces a popup that may still be visible
                            // from a quick previous tap.
                            keyPopup.dismiss();
                            keyPopup.show(pressedButton);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Button selected = findButtonAt(event.getRawX(), event.getRawY());
                    // Sliding into a gap between keys keeps the previous key selected. Only a move
                    // onto a different key shifts the highlight and repeats the feedback.
                    if (selected != null && selected != pressedButton) {
                        highlightButton(pressedButton, false);
                        pressedButton = selected;
                        highlightButton(pressedButton, true);

                        giveFeedback();

                        if (keyPopup != null) {
                            keyPopup.dismiss();
                            keyPopup.show(selected);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    long span = System.currentTimeMillis() - pressTime;

                    if (keyPopup != null) {
                        // Example: a tap released after 150 ms leaves the preview up briefly
                        // through dismissDelayed, while a press held for 300 ms closes it at once.
                        if (span < 200) {
                            keyPopup.dismissDelayed();
                        } else {
                            keyPopup.dismiss();
                        }
                    }

                    // Sends the last key selected during the gesture, so a drag that ends on
                    // another key enters that key. A touch that never hit a key sends nothing.
                    if (listener != null && pressedButton != null) {
                        String text = pressedButton.getText().toString();
                        listener.onText(text);
                    }

                    highlightButton(pressedButton, false);
                    pressedButton = null;
                    break;

                // Cancel clears the selection without sending any text.
                case MotionEvent.ACTION_CANCEL:
                    if (keyPopup != null) {
                        keyPopup.dismiss();
                    }
                    highlightButton(pressedButton, false);
                    pressedButton = null;
                    break;
            }

            // Consuming every event keeps MOVE and UP coming to this listener after DOWN.
            return true;
        }
    };

    /**
     * 查找指定位置的按钮
     *
     * @param x x坐标
     * @param y y坐标
     * @return 返回按钮
     */
    private Button findButtonAt(float x, float y) {
        Button target = null;
        // Bounds are exclusive. A key at screen x 100 with width 50 matches only when 100 < x <
        // 150, and if keys overlap, the last one in the list wins.
        for (int i = 0; i < valueKeys.size(); i++) {
            Button button = valueKeys.get(i);
            int[] rawpos = new int[2];
            button.getLocationOnScreen(rawpos);

            if (x > rawpos[0] && x < rawpos[0] + button.getWidth() && y > rawpos[1] && y < rawpos[1] + button.getHeight()) {
                target = button;
            }
        }

        return target;
    }

    /**
     * 根据按钮状态设置按钮的背景
     *
     * @param button  要处理的按钮
     * @param pressed 是否按下
     */
    private void highlightButton(Button button, boolean pressed) {
        // UP and CANCEL can arrive with no selected key, so null is ignored here.
        if (button == null) {
            return;
        }

        // A highlighted key uses the operator background only when press effect is on. Otherwise,
        // and on release, the key gets the selector background.
        if (InputStateUtil.isPressEffectEnabled(featureFlags) && pressed) {
            button.setBackgroundResource(R.drawable.keyboard_char_operator_key_background_normal);
        } else {
            button.setBackgroundResource(R.drawable.keyboard_char_key_background_selector);
        }
    }
}
