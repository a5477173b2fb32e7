/*
 * Judges single MotionEvents for signs of synthetic input from the first pointer's tool type and
 * the gap since the previously checked event. isFakeTouch and validate both read and overwrite the
 * shared static lastTouchTs, so interleaving them changes each other's intervals. Only isFakeTouch
 * updates the streak counter and the lastResult that getLastResult exposes, and reset clears all
 * three fields. All state is static, giving one touch history per process.
 */
package yyt.qt.yimatong;

import android.view.MotionEvent;

/**
 * 触摸事件验证器
 * 
 * 用于检测触摸事件是否来自真实触屏硬件
 * 
 * 检测维度：
 * 1. 触摸事件完整性校验（toolType、source、flags）
 * 2. 戳单机脚本特征识别（连点间隔）
 */
public class TouchEventValidator {

    private static final String TAG = "TouchEventValidator";

    // ==================== 阈值配置 ====================
    private static final long MIN_VALID_INTERVAL = 8;        // 最小有效连点间隔(ms)
    private static final int UNIFORMITY_THRESHOLD = 10;      // 均匀性判定阈值(ms)
    /**
     * Number of consecutive 16, 32 or 48 ms gaps needed before isFakeTouch flags the timing.
     */
    private static final int MAX_SUSPICIOUS_COUNT = 3;       // 可疑事件累计次数阈值

    // ==================== 状态维护 ====================
    private static long lastTouchTs = 0;
    /**
     * Length of the current run of 16, 32 or 48 ms gaps; any other gap from 1 to 50 ms sets it
     * back to 0, as does reset.
     */
    private static int suspiciousCount = 0;
    private static boolean lastResult = false;

    /**
     * 判断触摸事件是否为伪造触摸
     *
     * @param event MotionEvent 触摸事件
     * @return boolean true=疑似伪造(脚本模拟)，false=正常
     */
    public static boolean isFakeTouch(MotionEvent event) {
        // A null event counts as genuine and leaves all state untouched.
        if (event == null) return false;

        boolean invalidToolType = false;  // toolType 验证失败
        boolean timeAnomaly = false;      // 连点间隔异常（脚本戳击特征）

        // 1. 触摸事件完整性校验
        // toolType 合法性：真实触屏为 TOOL_TYPE_FINGER(1)、TOOL_TYPE_STYLUS(2)、TOOL_TYPE_MOUSE(4)
        int toolType = event.getToolType(0);
        // Only pointer 0 is inspected; any other tool type, such as TOOL_TYPE_UNKNOWN or
        // TOOL_TYPE_ERASER, marks the event fake regardless of timing.
        invalidToolType = (toolType != MotionEvent.TOOL_TYPE_FINGER
                && toolType != MotionEvent.TOOL_TYPE_STYLUS
                && toolType != MotionEvent.TOOL_TYPE_MOUSE);

        // 2. 戳单机脚本特征识别
        // 检测规律性高频间隔（16ms-50ms）
        long currentTs = event.getEventTime();
        long timeDiff = currentTs - lastTouchTs;
        // The lastTouchTs > 0 test skips the first event after start or reset, and timeDiff > 0
        // skips events not later than the previous one.
        if (lastTouchTs > 0 && timeDiff > 0) {

            // 连点间隔小于预设阈值 → 高频点击，疑似脚本
            if (timeDiff < MIN_VALID_INTERVAL) {
                timeAnomaly = true;
            }

            // 检测是否为规律性高频间隔
            if (timeDiff >= 1 && timeDiff <= 50) {
                // Exact 16, 32 or 48 ms gaps extend the streak, and gaps above 50 ms leave it as
                // is. Example: gaps of 16, 32 and 16 raise the count to 1, 2 and 3, flagging the
                // third event and every further matching gap; a following 20 ms gap resets it to
                // 0.
                if (timeDiff == 16 || timeDiff == 32 || timeDiff == 48) {
                    suspiciousCount++;
                    // 规律间隔累计达到阈值 → 判定为脚本
                    if (suspiciousCount >= MAX_SUSPICIOUS_COUNT) {
                        timeAnomaly = true;
                    }
                } else {
                    suspiciousCount = 0; // 非典型间隔，重置计数
                }
            }
        }

        // Stored even for events judged fake, so every interval is measured from the last checked
        // event.
        lastTouchTs = currentTs;

        // 综合判定：至少满足一个异常特征
        boolean isFake = invalidToolType || timeAnomaly;

        // Kept so the plugin can report the verdict later without having the event.
        lastResult = isFake;
        return isFake;
    }

    /**
     * 重置状态
     */
    public static void reset() {
        lastTouchTs = 0;
        suspiciousCount = 0;
        lastResult = false;
    }

    /**
     * 验证触摸事件并返回详细信息
     */
    public static ValidationResult validate(MotionEvent event) {
        ValidationResult result = new ValidationResult();

        // A null event returns isFake false with both checks false and does not touch lastTouchTs.
        if (event == null) {
            result.isFake = false;
            result.hasValidToolType = false;
            result.hasNaturalTiming = false;
            return result;
        }

        // 检查 toolType
        int toolType = event.getToolType(0);
        result.toolType = toolType;
        result.hasValidToolType = (toolType == MotionEvent.TOOL_TYPE_FINGER
                || toolType == MotionEvent.TOOL_TYPE_STYLUS
                || toolType == MotionEvent.TOOL_TYPE_MOUSE);

        // 检查 source（简化版本，API 限制）
        // 使用 getSource() 获取来源类型
        result.source = event.getSource();

        // 检查 flags - 记录但不作为判断依据（Java层无法准确获取隐藏flags）
        int flags = event.getFlags();
        result.flags = flags;
        
        // 使用公开API检查edgeFlags
        result.edgeFlags = event.getEdgeFlags();

        // 简化检测：仅检查 source 是否属于指针类输入
        boolean notFromPointer = (event.getSource() & android.view.InputDevice.SOURCE_CLASS_POINTER) == 0;

        // A source lacking the pointer class bit, such as a keyboard source, counts as injected
        // and alone makes the result fake.
        result.isFromInjection = notFromPointer;

        // 检查时间间隔自然性
        long currentTs = event.getEventTime();
        long timeDiff = currentTs - lastTouchTs;
        result.timeDiff = timeDiff;

        if (lastTouchTs > 0 && timeDiff > 0) {
            // 人手连点间隔不会小于最小有效间隔，过短视为脚本
            boolean isRegular = timeDiff < MIN_VALID_INTERVAL;
            result.hasNaturalTiming = !isRegular;
        } else {
            result.hasNaturalTiming = true; // 首次事件或无法判断
        }

        // 最终判定
        result.isFake = !result.hasValidToolType
                || result.isFromInjection
                || !result.hasNaturalTiming;

        // 更新状态
        lastTouchTs = currentTs;
        // Unlike isFakeTouch, this leaves suspiciousCount and lastResult unchanged.
        return result;
    }

    /**
     * 获取最近一次检测结果
     */
    public static boolean getLastResult() {
        return lastResult;
    }

    /**
     * 验证结果详情类
     */
    public static class ValidationResult {
        /**
         * True when hasValidToolType is false, isFromInjection is true or hasNaturalTiming is
         * false; the remaining fields copy raw values from the event.
         */
        public boolean isFake;
        public boolean hasValidToolType;
        public boolean isFromInjection;
        public boolean hasNaturalTiming;
        public int toolType;
        public int source;
        public int flags;
        public int edgeFlags;
        /**
         * Gap to the previous checked event; on a first event lastTouchTs is 0, so this equals the
         * event time itself.
         */
        public long timeDiff;
    }
}
