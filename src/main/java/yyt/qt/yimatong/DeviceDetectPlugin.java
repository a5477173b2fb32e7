/*
 * Exposes device-risk checks and window and touch security controls to the web layer as a
 * Capacitor plugin named DeviceDetect. Most methods pass the plugin's Context to one shared
 * DeviceDetectManager instance, obtained in load. Each wraps the returned boolean under the key
 * result, or a returned string list as a JSON array, and turns any exception into a logged
 * rejection carrying its message. The FLAG_SECURE methods act on the current Activity's Window.
 * The touch methods read or reset the static state of TouchEventValidator, and the touch-security
 * toggles succeed only when the current Activity is MainActivity.
 */
package yyt.qt.yimatong;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.simon.detectnative.DeviceDetectManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

@CapacitorPlugin(name = "DeviceDetect")
public class DeviceDetectPlugin extends Plugin {
    /**
     * Single log tag shared by every error and debug message in the plugin, so filtering on it
     * shows all plugin output.
     */
    private static final String TAG = "DeviceDetectPlugin";
    /**
     * Set only in load, and every manager-backed method reads it; a call arriving while it is
     * still null throws NullPointerException, which each method's catch-all turns into a
     * rejection.
     */
    private DeviceDetectManager manager;

    @Override
    public void load() {
        super.load();
        // 直接获取单例
        manager = DeviceDetectManager.getInstance();
        Log.d(TAG, "===== DeviceDetectPlugin : load =====");
    }

    @PluginMethod
    public void detectRoot(PluginCall call) {
        try {
            // The detection methods below all follow this shape: nothing is read from the call's
            // options, the manager's boolean becomes { result: true or false }, and any exception
            // becomes a rejection.
            boolean result = manager.detectRoot(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectRoot error", e);
            // Rejection text is the method name plus the exception message; an exception without a
            // message yields text ending in null, since string concatenation prints null.
            call.reject("detectRoot failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectEmulator(PluginCall call) {
        try {
            // Same resolve and reject contract as detectRoot; the check itself lives entirely in
            // the manager.
            boolean result = manager.detectEmulator(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectEmulator error", e);
            call.reject("detectEmulator failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectCloudPhone(PluginCall call) {
        try {
            boolean result = manager.detectCloudPhone(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectCloudPhone error", e);
            call.reject("detectCloudPhone failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectAdbDebug(PluginCall call) {
        try {
            boolean result = manager.detectAdbDebug(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectAdbDebug error", e);
            call.reject("detectAdbDebug failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectScreenShare(PluginCall call) {
        try {
            boolean result = manager.detectScreenShare(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectScreenShare error", e);
            call.reject("detectScreenShare failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectScreenCast(PluginCall call) {
        try {
            boolean result = manager.detectScreenCast(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectScreenCast error", e);
            call.reject("detectScreenCast failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void checkSunLoginCastRisk(PluginCall call) {
        try {
            // Same contract as detectRoot, forwarding to the manager's cast-risk check and
            // reporting only its boolean.
            boolean result = manager.checkSunLoginCastRisk(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "checkSunLoginCastRisk error", e);
            call.reject("checkSunLoginCastRisk failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectVirtualDisplay(PluginCall call) {
        try {
            boolean result = manager.detectVirtualDisplay(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectVirtualDisplay error", e);
            call.reject("detectVirtualDisplay failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectOverlayPermission(PluginCall call) {
        try {
            boolean result = manager.detectOverlayPermission(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectOverlayPermission error", e);
            call.reject("detectOverlayPermission failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectDangerousAccessibility(PluginCall call) {
        try {
            boolean result = manager.detectDangerousAccessibility(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectDangerousAccessibility error", e);
            call.reject("detectDangerousAccessibility failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void getEnabledAccessibilityServices(PluginCall call) {
        try {
            // The list is wrapped in a JSONArray so it reaches the web side as a JS array under
            // services; an empty list gives an empty array.
            ArrayList<String> services = manager.getEnabledAccessibilityServices(getContext());
            JSObject ret = new JSObject();
            ret.put("services", new JSONArray(services));
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "getEnabledAccessibilityServices error", e);
            call.reject("getEnabledAccessibilityServices failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectVpn(PluginCall call) {
        try {
            boolean result = manager.detectVpn(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectVpn error", e);
            call.reject("detectVpn failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectHookFramework(PluginCall call) {
        try {
            boolean result = manager.detectHookFramework(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectHookFramework error", e);
            call.reject("detectHookFramework failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void detectMediaProjection(PluginCall call) {
        try {
            boolean result = manager.detectMediaProjection(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectMediaProjection error", e);
            call.reject("detectMediaProjection failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void allScreenRiskDetect(PluginCall call) {
        try {
            // Only one boolean comes back, so a caller needing to know which condition triggered
            // it must call the individual detection methods.
            boolean result = manager.allScreenRiskDetect(getContext());
            JSObject ret = new JSObject();
            ret.put("result", result);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "allScreenRiskDetect error", e);
            call.reject("allScreenRiskDetect failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void getInstalledApps(PluginCall call) {
        // 反射调用 SDK 中的 getInstalledApps 方法
        try {
            // Looks the method up at run time by name and a single Context parameter, so the
            // plugin builds and loads against a manager that lacks it; a mismatch in name or
            // parameter type takes the NoSuchMethodException path.
            java.lang.reflect.Method method = manager.getClass().getMethod("getInstalledApps", Context.class);
            // The unchecked cast assumes an ArrayList<String> return; any other type raises
            // ClassCastException and falls to the generic catch. Exceptions thrown inside the
            // invoked method arrive wrapped in InvocationTargetException and are rejected the same
            // way.
            ArrayList<String> apps = (ArrayList<String>) method.invoke(manager, getContext());
            JSObject ret = new JSObject();
            ret.put("apps", new JSONArray(apps));
            call.resolve(ret);
        } catch (NoSuchMethodException e) {
            // 当前 AAR 版本无此接口，返回占位结果，避免抛错
            Log.w(TAG, "getInstalledApps not available in this AAR version");
            JSObject ret = new JSObject();
            // Resolves rather than rejects, so the web side gets apps as an empty array plus
            // unsupported: true and must check that flag to tell an absent method from an empty
            // result.
            ret.put("apps", new JSONArray(Collections.emptyList()));
            ret.put("unsupported", true);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "getInstalledApps error", e);
            call.reject("getInstalledApps failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void getAllDetectReasons(PluginCall call) {
        try {
            // DeviceDetectManager.getAllDetectReasons 需要 Context 参数
            Context context = getContext();
            Object obj = manager.getAllDetectReasons(context);
            // The unchecked cast means a result that is not an ArrayList surfaces as
            // ClassCastException and a rejection, not as a malformed response.
            ArrayList<String> reasons = (ArrayList<String>) obj;
            JSObject ret = new JSObject();
            ret.put("reasons", new JSONArray(reasons));
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "getAllDetectReasons error", e);
            call.reject("getAllDetectReasons failed: " + e.getMessage());
        }
    }

    /**
     * 检测当前 Activity 是否设置了 FLAG_SECURE
     * 用于检测应用是否已启用防截屏保护
     */
    @PluginMethod
    public void detectFlagSecure(PluginCall call) {
        try {
            // Only reads the Activity's current window attributes and changes nothing. A null
            // Activity is rejected before the window is touched.
            Activity activity = getActivity();
            if (activity == null) {
                call.reject("Activity is null");
                return;
            }
            
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Bitwise AND isolates the FLAG_SECURE bit, so other window flags that are set do not
            // affect the answer.
            boolean hasFlagSecure = (params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            
            JSObject ret = new JSObject();
            ret.put("result", hasFlagSecure);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectFlagSecure error", e);
            call.reject("detectFlagSecure failed: " + e.getMessage());
        }
    }

    /**
     * 添加 FLAG_SECURE 到当前 Activity
     * 调用后，应用将无法被截屏
     */
    @PluginMethod
    public void addFlagSecure(PluginCall call) {
        Activity activity = getActivity();
        if (activity == null) {
            // Even the null path is posted to the main looper, so the call always settles on the
            // main thread and only after this method has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                call.reject("Activity is null");
            });
            return;
        }
        
        // The flag change and the resolve both run on the UI thread, which is where the Android
        // view system requires window changes; the plugin method returns at once and the call
        // settles later.
        activity.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                // addFlags ORs the bit in, so calling this when the flag is already set leaves the
                // window unchanged and still resolves success.
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                
                JSObject ret = new JSObject();
                ret.put("success", true);
                call.resolve(ret);
            } catch (Exception e) {
                Log.e(TAG, "addFlagSecure error", e);
                call.reject("addFlagSecure failed: " + e.getMessage());
            }
        });
    }

    /**
     * 移除 FLAG_SECURE 从当前 Activity
     * 调用后，应用可以被截屏
     */
    @PluginMethod
    public void removeFlagSecure(PluginCall call) {
        Activity activity = getActivity();
        if (activity == null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                call.reject("Activity is null");
            });
            return;
        }
        
        activity.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                // clearFlags removes only this bit; other window flags stay as they were, and
                // clearing an unset flag changes nothing.
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                
                JSObject ret = new JSObject();
                ret.put("success", true);
                call.resolve(ret);
            } catch (Exception e) {
                Log.e(TAG, "removeFlagSecure error", e);
                call.reject("removeFlagSecure failed: " + e.getMessage());
            }
        });
    }

    /**
     * 检测最近的触摸事件是否为伪造触摸
     */
    @PluginMethod
    public void detectFakeTouch(PluginCall call) {
        try {
            // Returns the verdict stored by the most recent TouchEventValidator.isFakeTouch call,
            // not a fresh check. Before any checked touch, or after a reset, it is false, and
            // validate never updates it.
            boolean isFake = TouchEventValidator.getLastResult();
            JSObject ret = new JSObject();
            ret.put("isFake", isFake);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "detectFakeTouch error", e);
            call.reject("detectFakeTouch failed: " + e.getMessage());
        }
    }

    /**
     * 重置触摸事件验证器
     */
    @PluginMethod
    public void resetTouchValidator(PluginCall call) {
        try {
            // Clears the timestamp, streak counter and stored verdict, so the next checked touch
            // is treated as a first event with no interval test.
            TouchEventValidator.reset();
            JSObject ret = new JSObject();
            ret.put("success", true);
            call.resolve(ret);
        } catch (Exception e) {
            Log.e(TAG, "resetTouchValidator error", e);
            call.reject("resetTouchValidator failed: " + e.getMessage());
        }
    }

    /**
     * 启用触摸事件安全检测
     */
    @PluginMethod
    public void enableTouchSecurity(PluginCall call) {
        try {
            // getActivity yields an AppCompatActivity here, and only a MainActivity instance can
            // receive the toggle.
            AppCompatActivity activity = getActivity();
            if (activity == null) {
                call.reject("Activity is null");
                return;
            }
            // Other activities still resolve, with success false and a message, so the caller must
            // read success instead of relying on rejection.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setTouchSecurityEnabled(true);
                JSObject ret = new JSObject();
                ret.put("success", true);
                call.resolve(ret);
            } else {
                // 当前 Activity 不支持触控安全检测
                JSObject ret = new JSObject();
                ret.put("success", false);
                ret.put("message", "Activity 需要集成触控安全检测功能");
                call.resolve(ret);
            }
        } catch (Exception e) {
            Log.e(TAG, "enableTouchSecurity error", e);
            call.reject("enableTouchSecurity failed: " + e.getMessage());
        }
    }

    /**
     * 禁用触摸事件安全检测
     */
    @PluginMethod
    public void disableTouchSecurity(PluginCall call) {
        try {
            AppCompatActivity activity = getActivity();
            if (activity == null) {
                call.reject("Activity is null");
                return;
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setTouchSecurityEnabled(false);
                JSObject ret = new JSObject();
                ret.put("success", true);
                call.resolve(ret);
            } else {
                // Unlike enableTouchSecurity, this failure case carries no message field.
                JSObject ret = new JSObject();
                ret.put("success", false);
                call.resolve(ret);
            }
        } catch (Exception e) {
            Log.e(TAG, "disableTouchSecurity error", e);
            call.reject("disableTouchSecurity failed: " + e.getMessage());
        }
    }

}
