/*
 * Hosts the Capacitor bridge with two plugins registered. While touch security is on, each gesture
 * is judged at its first touch by TouchEventValidator, and a gesture judged fake is swallowed
 * whole up to its lift or cancel.
 */
package yyt.qt.yimatong;

import android.os.Bundle;
import android.view.MotionEvent;

import com.getcapacitor.BridgeActivity;

/**
 * 宿主启动页：注册 ZJRC、DeviceDetect 插件；开启触控安全时，每次按下经 TouchEventValidator 判定，
 * 判为伪造的整个手势被丢弃
 */
public class MainActivity extends BridgeActivity {

    private volatile boolean touchSecurityEnabled = false;
    /** 当前手势已判为伪造，丢弃到抬起/取消为止 */
    private boolean droppingGesture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate, because the bridge is built there.
        registerPlugin(ZJRCPlugin.class);
        registerPlugin(DeviceDetectPlugin.class);
        super.onCreate(savedInstanceState);
    }

    public void setTouchSecurityEnabled(boolean enabled) {
        touchSecurityEnabled = enabled;
        if (!enabled) {
            // Turning the check off also ends any drop in progress, so the rest of that gesture
            // goes through.
            droppingGesture = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only ACTION_DOWN is judged. Every later event of the gesture inherits its verdict.
        if (touchSecurityEnabled && action == MotionEvent.ACTION_DOWN) {
            droppingGesture = TouchEventValidator.isFakeTouch(ev);
        }
        if (droppingGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                droppingGesture = false;
            }
            // Returning true marks the event as consumed without passing it to the views.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
