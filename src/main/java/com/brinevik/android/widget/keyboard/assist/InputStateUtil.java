/*
 * Each feature is its own bit (1, 2, 4, 8); bits are combined with | and tested with &. For flags
 * 12, the preview and press-effect checks are true and the vibrate and sound checks false.
 */
package com.brinevik.android.widget.keyboard.assist;

/**
 * 键盘功能开关(位标志)
 */
public class InputStateUtil {

    // 按键震动
    public static final int FEATURE_VIBRATE = 1;
    // 按键声音
    public static final int FEATURE_SOUND = 1 << 1;
    // 按键预览
    public static final int FEATURE_PREVIEW = 1 << 2;
    // 按下效果
    public static final int FEATURE_PRESS_EFFECT = 1 << 3;

    public static boolean isVibrateEnabled(int flags) {
        return (flags & FEATURE_VIBRATE) != 0;
    }

    public static boolean isSoundEnabled(int flags) {
        return (flags & FEATURE_SOUND) != 0;
    }

    public static boolean isPreviewEnabled(int flags) {
        return (flags & FEATURE_PREVIEW) != 0;
    }

    public static boolean isPressEffectEnabled(int flags) {
        return (flags & FEATURE_PRESS_EFFECT) != 0;
    }
}
