/*
 * Calls DeviceDetect methods by name, running the main looper after each call and requiring the
 * call to be resolved. The first test expects every risk check to be false on the default
 * Robolectric device. It then turns on ADB, enables an accessibility service and adds a display,
 * and expects the matching checks and reason names to follow. Other tests cover FLAG_SECURE on the
 * activity window and the touch validator, whose static state is reset before and after each test
 * so touches cannot carry from one test into the next.
 */
package yyt.qt.yimatong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

/** The DeviceDetect jobs, called through MainActivity's bridge as the web layer calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectPluginTest {

    /**
     * Each name is passed to the bridge and must resolve with result false before any setting
     * below is changed.
     */
    private static final String[] RISK_CHECKS = {"detectRoot", "detectEmulator", "detectCloudPhone",
            "detectAdbDebug", "detectScreenShare", "detectScreenCast", "checkSunLoginCastRisk",
            "detectVirtualDisplay", "detectOverlayPermission", "detectDangerousAccessibility", "detectVpn",
            "detectHookFramework", "detectMediaProjection", "allScreenRiskDetect"};

    private MainActivity activity;

    @Before
    public void setUp() {
        // Reset before the activity is built, since the validator's state is static and could hold
        // touches from an earlier test.
        TouchEventValidator.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TouchEventValidator.reset();
    }

    /**
     * Passes no callback; the idle runs work posted to the main looper so the call can settle, and
     * the assertion message is the call's own string.
     */
    private JSObject call(String method) {
        PluginCall call = activity.getBridge().callPluginMethod("DeviceDetect", method, new JSObject(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.toString(), call.isResolved());
        return call.getResult();
    }

    @Test
    public void riskChecksAnswerResultAndReasonsFollowTheDevice() throws Exception {
        for (String check : RISK_CHECKS) {
            assertFalse(check, call(check).getBoolean("result"));
        }
        assertEquals(0, call("getAllDetectReasons").getJSONArray("reasons").length());
        assertEquals(0, call("getEnabledAccessibilityServices").getJSONArray("services").length());

        // The global ADB flag, the secure list of accessibility services and the added display
        // each feed one check.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.remote.helper/.TapService");
        // Adds a display beyond the default one, which detectVirtualDisplay then reports.
        ShadowDisplayManager.addDisplay("");

        assertTrue(call("detectAdbDebug").getBoolean("result"));
        assertTrue(call("detectDangerousAccessibility").getBoolean("result"));
        assertTrue(call("detectVirtualDisplay").getBoolean("result"));
        assertTrue(call("allScreenRiskDetect").getBoolean("result"));
        // The service entry comes back exactly as it was written to the setting.
        assertEquals("com.remote.helper/.TapService",
                call("getEnabledAccessibilityServices").getJSONArray("services").getString(0));
        String reasons = call("getAllDetectReasons").getJSONArray("reasons").toString();
        // The reasons must name the three triggered checks and must not include root.
        assertTrue(reasons, reasons.contains("adbDebug") && reasons.contains("dangerousAccessibility")
                && reasons.contains("virtualDisplay") && !reasons.contains("root"));
    }

    @Test
    public void installedAppsAreUnsupported() throws Exception {
        // Resolves with unsupported set to true and an empty apps array.
        JSObject ret = call("getInstalledApps");
        assertTrue(ret.getBoolean("unsupported"));
        assertEquals(0, ((JSONArray) ret.get("apps")).length());
    }

    @Test
    public void flagSecureIsAddedAndRemovedOnTheWindow() throws Exception {
        assertFalse(call("detectFlagSecure").getBoolean("result"));
        assertTrue(call("addFlagSecure").getBoolean("success"));
        // Checks the flag on the window's attributes directly, not only through the plugin's
        // report.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(call("detectFlagSecure").getBoolean("result"));
        assertTrue(call("removeFlagSecure").getBoolean("success"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertFalse(call("detectFlagSecure").getBoolean("result"));
    }

    /**
     * Builds a one-pointer ACTION_DOWN at (10, 10) with the given tool type, stamped now; its
     * source argument is 0 unless the caller sets one.
     */
    private static MotionEvent down(int toolType) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        props.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 10;
        coords.y = 10;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void scriptedTouchIsJudgedOnlyWhileTouchSecurityIsOn() throws Exception {
        // off: a touch with no real tool type is not looked at
        activity.dispatchTouchEvent(down(MotionEvent.TOOL_TYPE_UNKNOWN));
        // Before enableTouchSecurity, even an unknown tool type leaves isFake false.
        assertFalse(call("detectFakeTouch").getBoolean("isFake"));

        assertTrue(call("enableTouchSecurity").getBoolean("success"));
        // While security is on, the activity's dispatch must still report the touch as handled.
        assertTrue(activity.dispatchTouchEvent(down(MotionEvent.TOOL_TYPE_UNKNOWN)));
        assertTrue(call("detectFakeTouch").getBoolean("isFake"));

        // The reset clears the fake mark recorded by the previous touch.
        assertTrue(call("resetTouchValidator").getBoolean("success"));
        assertFalse(call("detectFakeTouch").getBoolean("isFake"));

        // A finger touch does not mark the touch as fake.
        activity.dispatchTouchEvent(down(MotionEvent.TOOL_TYPE_FINGER));
        assertFalse(call("detectFakeTouch").getBoolean("isFake"));

        assertTrue(call("disableTouchSecurity").getBoolean("success"));
        // After disableTouchSecurity, an unknown tool type is again not judged.
        activity.dispatchTouchEvent(down(MotionEvent.TOOL_TYPE_UNKNOWN));
        assertFalse(call("detectFakeTouch").getBoolean("isFake"));
    }

    @Test
    public void validateJudgesTheGapSinceTheLastTouch() {
        // The first touch has no earlier touch to compare with, the next one 5 ms later lacks
        // natural timing and is fake, and one 300 ms after that passes.
        assertFalse(TouchEventValidator.validate(screenTouch()).isFake);
        SystemClock.sleep(5);
        TouchEventValidator.ValidationResult quick = TouchEventValidator.validate(screenTouch());
        assertFalse(quick.hasNaturalTiming);
        assertTrue(quick.isFake);
        SystemClock.sleep(300);
        assertFalse(TouchEventValidator.validate(screenTouch()).isFake);
    }

    private static MotionEvent screenTouch() {
        MotionEvent event = down(MotionEvent.TOOL_TYPE_FINGER);
        // Gives the event the touchscreen source, since down() leaves it at 0.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }
}
