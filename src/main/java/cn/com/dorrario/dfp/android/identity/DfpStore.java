package cn.com.dorrario.dfp.android.identity;

import android.content.Context;

import cn.com.dorrario.dfp.android.obj.DfpResult;
import cn.com.dorrario.dfp.android.utilities.BSLog;

/**
 * Singleton facade over StorageBase. Values live in shared preferences, except the fingerprint,
 * which is also mirrored to a file.
 */
public class DfpStore extends StorageBase {

    private DfpStore() {

    }

    private static class DfpStoreHolder {
        private static final DfpStore instance = new DfpStore();
    }

    public static final DfpStore getInstance() {
        return DfpStoreHolder.instance;
    }

    public void savePref(String key, String value, Context context) {
        put(context, key, value, MODE_SHARED_PREFS);
    }

    /**
     * 存储时间戳
     */
    public void storeTime(Context context, String time) {
        put(context, "TIME", time, MODE_SHARED_PREFS);
    }

    /**
     * 存储
     */
    public void savePrefValue(String key, String value, Context context) {
        put(context, key, value, MODE_SHARED_PREFS);
    }

    /**
     * 存储dfp token和过期时间
     */
    public void storeTokenId(Context context, String tokenID, String tokenExp) {
        // Stored as "tokenID#tokenExp". Readers must split on '#', so neither part may contain
        // '#'.
        String content = tokenID + "#" + tokenExp;
        put(context, "TokenID", content, MODE_SHARED_PREFS);
    }

    /**
     * 存储
     */
    public void savePrefEntry(String key, String value, Context context) {
        put(context, key, value, MODE_SHARED_PREFS);
    }

    /**
     * 存储DFP,UDID,过期时间
     */
    public void storeResponse(Context context, DfpResult dfpResponse) {
        if (context == null) {
            BSLog.e("context is null dfp store failed");
            return;
        }

        if (dfpResponse == null) {
            BSLog.e("response is null dfp store failed");
            return;
        }

        String token = dfpResponse.getDfp();
        long exp = dfpResponse.getExp();
        long lastUpdateTime = System.currentTimeMillis();
        String udid = dfpResponse.getUdid();
        if (token == null || token.isEmpty()) {
            BSLog.e("external dfp is null dfp store failed");
            return;
        }

        // A negative expiry is only logged; storing still continues.
        if (exp < 0) {
            BSLog.e("illegal expiration time dfp store failed");
        }

        // Example: token "abc", exp 3600, udid null and time 1000 give "abc#3600#null#1000#4.3.3".
        // A null udid becomes the text "null" here.
        String content = token + "#" + exp + "#" + udid + "#" + lastUpdateTime + "#4.3.3";
        put(context, "FINGERPRINT", content, MODE_SHARED_PREFS);
        if (udid != null) {
            put(context, "UDID", udid, MODE_SHARED_PREFS);
        }
        // The file copy is written after the preferences copy. It is skipped on API 23 and later.
        put(context, "FINGERPRINT", content, MODE_FILE);
    }

    /**
     * 获取通过SDK进行存储的Tokenid和过期时间
     */
    public String getTokenId(Context context) {
        // Preferences are tried first. storeTokenId never writes the file, so the file lookup only
        // helps if that file exists for this key.
        String tokenId = get(context, "TokenID", MODE_SHARED_PREFS);
        if (tokenId != null && !tokenId.isEmpty()) {
            return tokenId;
        }

        tokenId = get(context, "TokenID", MODE_FILE);
        return tokenId;
    }

    /**
     * 获取UDID
     */
    public String getUdid(Context context) {
        return get(context, "UDID", MODE_SHARED_PREFS);
    }

    /**
     * 获取时间戳
     */
    public String getTime(Context context) {
        return get(context, "TIME", MODE_SHARED_PREFS);
    }

    public void removeTime(Context context) {
        remove(context, "TIME", MODE_SHARED_PREFS);
    }

    /**
     * 获取
     */
    public String getValue(String key, Context context) {
        return get(context, key, MODE_SHARED_PREFS);
    }

    /**
     * 获取
     */
    public String getPrefValue(String key, Context context) {
        return get(context, key, MODE_SHARED_PREFS);
    }

    /**
     * 获取
     */
    public String getStoredValue(String key, Context context) {
        return get(context, key, MODE_SHARED_PREFS);
    }

    /**
     * 获取
     */
    public String getFingerprint(Context context) {
        // Preferences win; the file copy is read only when the preferences value is missing or
        // empty.
        String fingerprint = get(context, "FINGERPRINT", MODE_SHARED_PREFS);
        if (fingerprint != null && !fingerprint.isEmpty()) {
            return fingerprint;
        }
        fingerprint = get(context, "FINGERPRINT", MODE_FILE);
        return fingerprint;
    }

    /**
     * TIME is left in place; removeTime clears it separately.
     */
    public void clearAll(Context context) {
        if (context == null) {
            BSLog.e("context is null dfp delete failed");
            return;
        }

        remove(context, "FINGERPRINT", MODE_SHARED_PREFS);
        remove(context, "FINGERPRINT", MODE_FILE);
        remove(context, "UDID", MODE_SHARED_PREFS);
        remove(context, "TokenID", MODE_SHARED_PREFS);
    }
}
