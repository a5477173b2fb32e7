package yyt.qt.yimatong.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 手机厂商判断（Build.MANUFACTURER）
 */
public class RomUtil {

    private static boolean is(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static boolean isLenovo() {
        return is("lenovo", "zuk");
    }

    public static boolean isHtc() {
        return is("htc");
    }

    public static boolean isSony() {
        return is("sony");
    }

    public static boolean isOneplus() {
        return is("oneplus");
    }
}
