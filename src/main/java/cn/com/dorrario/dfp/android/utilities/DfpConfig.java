/*
 * Process-wide settings held in public static fields. TokenClient reads serverUrl and timeoutMs
 * from here, and a timeoutMs of 0 leaves Volley's default retry policy in place.
 */
package cn.com.dorrario.dfp.android.utilities;

public class DfpConfig {
    public static final String SDK_VERSION = "4.3.3";
    public static String publicKey;
    public static String serverUrl;
    public static String sessionId = "";

    public static String deviceId = "";
    public static String platform = "AND";
    public static String algorithm = "ANDAlg";

    public static String appId = "";

    public static long timeoutMs = 0L;
}
