// Stand-in for the native device-detection library (com.simon.detectnative, an AAR in no public
// registry): each check is a plain one on public Android APIs. Called members only; like the AAR in
// use, it has no getInstalledApps.
package com.simon.detectnative;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class DeviceDetectManager {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};
    private static final String[] EMULATOR_MARKERS = {"generic", "emulator", "goldfish", "ranchu",
            "sdk_gphone", "vbox", "genymotion"};
    private static final String[] CLOUD_PHONE_MARKERS = {"cloudphone", "cloud_phone", "redfinger",
            "armcloud", "vmos"};
    /** Remote-control / screen-sharing apps */
    private static final String[] REMOTE_CONTROL_PACKAGES = {"com.oray.sunlogin", "com.oray.sunlogin.android",
            "com.teamviewer.teamviewer.market.mobile", "com.teamviewer.quicksupport.market",
            "com.anydesk.anydeskandroid", "com.todesk"};
    private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers", "com.saurik.substrate.MS$2"};
    private static final String[] HOOK_PACKAGES = {"de.robv.android.xposed.installer",
            "org.lsposed.manager", "io.github.lsposed.manager", "com.saurik.substrate",
            "org.meowcat.edxposed.manager", "top.canyie.dreamland.manager"};

    private static final DeviceDetectManager INSTANCE = new DeviceDetectManager();

    public static DeviceDetectManager getInstance() {
        return INSTANCE;
    }

    /** su present, or a test-keys build */
    public boolean detectRoot(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public boolean detectEmulator(Context context) {
        return buildContains(EMULATOR_MARKERS);
    }

    public boolean detectCloudPhone(Context context) {
        return buildContains(CLOUD_PHONE_MARKERS);
    }

    public boolean detectAdbDebug(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public boolean detectScreenShare(Context context) {
        return hasSecondaryDisplay(context);
    }

    public boolean detectScreenCast(Context context) {
        return hasSecondaryDisplay(context);
    }

    /** A remote-control app is installed while the screen is shared */
    public boolean checkSunLoginCastRisk(Context context) {
        return anyInstalled(context, REMOTE_CONTROL_PACKAGES)
                && (hasSecondaryDisplay(context) || detectDangerousAccessibility(context));
    }

    public boolean detectVirtualDisplay(Context context) {
        return hasSecondaryDisplay(context);
    }

    /** Another app may draw over this one */
    public boolean detectOverlayPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        for (android.content.pm.PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.packageName.equals(context.getPackageName()) || info.requestedPermissions == null) {
                continue;
            }
            for (String permission : info.requestedPermissions) {
                if (android.Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                        && pm.checkPermission(permission, info.packageName) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Any enabled accessibility service of another app */
    public boolean detectDangerousAccessibility(Context context) {
        for (String service : getEnabledAccessibilityServices(context)) {
            if (!service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<String> getEnabledAccessibilityServices(Context context) {
        ArrayList<String> list = new ArrayList<>();
        String value = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(value)) {
            for (String service : value.split(":")) {
                if (service.trim().length() > 0) {
                    list.add(service.trim());
                }
            }
        }
        return list;
    }

    /** The active network is a VPN, or a tun/ppp interface is up */
    public boolean detectVpn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        } catch (Exception e) {
            // no connectivity information: fall back to the interfaces
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName().toLowerCase(Locale.ROOT);
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no interface list
        }
        return false;
    }

    public boolean detectHookFramework(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable e) {
                // not present
            }
        }
        return anyInstalled(context, HOOK_PACKAGES);
    }

    public boolean detectMediaProjection(Context context) {
        return hasSecondaryDisplay(context);
    }

    /** Any screen-related risk */
    public boolean allScreenRiskDetect(Context context) {
        return detectScreenShare(context) || detectScreenCast(context) || detectVirtualDisplay(context)
                || detectMediaProjection(context) || checkSunLoginCastRisk(context)
                || detectOverlayPermission(context) || detectDangerousAccessibility(context);
    }

    /** One name per check that found a risk */
    public ArrayList<String> getAllDetectReasons(Context context) {
        ArrayList<String> reasons = new ArrayList<>();
        if (detectRoot(context)) reasons.add("root");
        if (detectEmulator(context)) reasons.add("emulator");
        if (detectCloudPhone(context)) reasons.add("cloudPhone");
        if (detectAdbDebug(context)) reasons.add("adbDebug");
        if (detectScreenShare(context)) reasons.add("screenShare");
        if (detectScreenCast(context)) reasons.add("screenCast");
        if (checkSunLoginCastRisk(context)) reasons.add("sunLoginCast");
        if (detectVirtualDisplay(context)) reasons.add("virtualDisplay");
        if (detectOverlayPermission(context)) reasons.add("overlayPermission");
        if (detectDangerousAccessibility(context)) reasons.add("dangerousAccessibility");
        if (detectVpn(context)) reasons.add("vpn");
        if (detectHookFramework(context)) reasons.add("hookFramework");
        if (detectMediaProjection(context)) reasons.add("mediaProjection");
        return reasons;
    }

    private static boolean buildContains(String[] markers) {
        String build = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT
                + "|" + Build.MANUFACTURER + "|" + Build.BRAND).toLowerCase(Locale.ROOT);
        for (String marker : markers) {
            if (build.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSecondaryDisplay(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) {
            return false;
        }
        for (Display display : dm.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyInstalled(Context context, String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
