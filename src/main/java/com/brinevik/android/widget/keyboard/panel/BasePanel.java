/*
 * Provides the common state and behaviour of a keyboard panel. A PanelBuilder collects the
 * context, feature and style flags, label and shuffle choice; the constructor copies them and
 * creates the vibration, sound and preview helpers only for the features the flags enable.
 * Subclasses build rootView and call updateKeyLabels, which picks shuffled or sequential labels.
 * Value-key clicks give feedback and pass the button text to the PanelListener through onText, and
 * a long press sends CLEAN. Events are dropped while no listener is set.
 */
package com.brinevik.android.widget.keyboard.panel;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.assist.InputStateUtil;
import com.brinevik.android.widget.keyboard.util.KeySoundPlayer;

public abstract class BasePanel {
    protected Context context;
    /**
     * Bit flags read through InputStateUtil to turn vibration, sound, key preview and press
     * effects on.
     */
    protected int featureFlags;
    protected int styleFlags;

    protected String label;

    /**
     * Read by updateKeyLabels: true shows the keys in shuffled order, false in sequence.
     */
    protected boolean shuffleKeys;
    protected View rootView;
    /**
     * Receives every text, action and switch event; it may stay null, in which case events are
     * ignored.
     */
    protected PanelListener listener;

    protected Vibrator vibrator;
    protected KeySoundPlayer soundFeedback;
    /**
     * Stays null unless the preview feature flag was set, so users must check it before calling
     * it.
     */
    protected KeyPreview keyPopup;

    protected abstract void setSequentialLabels();

    protected abstract void setShuffledLabels();

    /**
     * Shared by subclasses for value keys. Feedback runs even with no listener, and the button's
     * current label is sent, so shuffled labels are reported as they are shown.
     */
    protected OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btnCurrent = (Button) v;
            giveFeedback();

            if (listener != null) {
                String text = btnCurrent.getText().toString();
                listener.onText(text);
            }
        }
    };

    protected OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onAction(KeyAction.CLEAN);
            }
            // Returning true consumes the long press, so the key's click listener does not also
            // fire a DELETE after the CLEAN.
            return true;
        }
    };

    /**
     * 构建键盘显示视图与行为
     */
    public BasePanel(PanelBuilder builder) {
        context = builder.context;
        shuffleKeys = builder.shuffle;
        featureFlags = builder.features;
        styleFlags = builder.style;
        label = builder.label;

        // Helpers are created only when their feature is enabled; the others stay null, which
        // giveFeedback tolerates.
        if (InputStateUtil.isVibrateEnabled(featureFlags)) {
            // 初始化震动反馈对象
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (InputStateUtil.isSoundEnabled(featureFlags)) {
            // 初始化声音反馈对象
            soundFeedback = new KeySoundPlayer(context);
            soundFeedback.load();
        }

        if (InputStateUtil.isPreviewEnabled(featureFlags)) {
            keyPopup = new KeyPreview(context);
        }
    }

    /**
     * 设置监听
     *
     * @param listener 监听接口
     */
    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * 获取当前键盘的视图对象。
     *
     * @return 视图对象
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 重新设置多有按钮上的文字。
     */
    public void updateKeyLabels() {
        // Subclasses supply both label strategies; this only picks one by the shuffle flag copied
        // at construction.
        if (shuffleKeys) {
            setShuffledLabels();
        } else {
            setSequentialLabels();
        }
    }

    /**
     * Fluent setter chain. Fields that are never set keep Java defaults: no features, style 0, a
     * null label and no shuffle.
     */
    public static class PanelBuilder {
        private Context context;
        private int features;
        private int style;
        private String label;
        private boolean shuffle;

        public PanelBuilder(Context context) {
            this.context = context;
        }

        public PanelBuilder setFeatures(int features) {
            this.features = features;
            return this;
        }

        public PanelBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public PanelBuilder setShuffle(boolean shuffle) {
            this.shuffle = shuffle;
            return this;
        }

        public PanelBuilder setStyle(int style) {
            this.style = style;
            return this;
        }
    }

    /**
     * 键盘按钮操作
     */
    public enum KeyAction {
        OK, CANCEL, DELETE, CLEAN
    }

    /**
     * 键盘切换行为
     */
    public enum SwitchAction {
        CHANGE_NUMBER, CHANGE_ABC, CHANGE_SIGN
    }


    /**
     * Checks the flag as well as null, so feedback stays off when the feature is disabled. When
     * enabled, it vibrates for 100 ms and plays the key sound.
     */
    protected void giveFeedback() {
        if (InputStateUtil.isVibrateEnabled(featureFlags)) {
            // 根据开关判断是否需要震动
            if (vibrator != null) {
                vibrator.vibrate(100L);
            }
        }
        if (InputStateUtil.isSoundEnabled(featureFlags)) {
            // 根据开关判断是否需要播放声音
            if (soundFeedback != null) {
                soundFeedback.play();
            }
        }
    }

    /**
     * Keyboard监听事件接口
     */
    public interface PanelListener {
        /**
         * Called for mode switches such as CHANGE_ABC or CHANGE_NUMBER coming from operation keys.
         */
        void onSwitch(SwitchAction action);

        void onAction(KeyAction action);

        /**
         * 文字变化事件
         *
         * @param text 文字内容
         */
        void onText(String text);
    }
}
