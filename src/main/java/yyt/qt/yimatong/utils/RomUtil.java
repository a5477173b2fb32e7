/*
 * Tells the phone maker's family by looking for any of several tokens in the lowercased
 * Build.MANUFACTURER. Each public check passes its own tokens to one shared matcher.
 */
package yyt.qt.yimatong.utils;

import android.os.Build;

/**
 * The phone maker's family, from Build.MANUFACTURER (the launcher's badge API depends on it).
 */
public class RomUtil {

    private static boolean is(String... makers) {
        // A null manufacturer becomes an empty string, so nothing matches. Lowercasing makes the
        // manufacturer's case irrelevant, but the tokens themselves must be lowercase.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String maker : makers) {
            // This is a substring match, so a token also matches any longer maker string that
            // contains it.
            if (m.contains(maker)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        // Two tokens, so either name counts as this family.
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
