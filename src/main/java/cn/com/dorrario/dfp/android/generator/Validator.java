/*
 * Static checks used by GeneratorManager and others: age tests on millisecond timestamps kept as
 * strings, a stored state flag, a non-empty fingerprint test, an exact version match, and a
 * permission scan that only logs. None of them keeps state; each reads its input, DfpStore or
 * PackageManager afresh.
 */
package cn.com.dorrario.dfp.android.generator;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.dorrario.dfp.android.identity.DfpStore;
import cn.com.dorrario.dfp.android.utilities.BSLog;

public class Validator {
	/**
	 * 24 × 60 × 60 × 1000 milliseconds.
	 */
	private final static long ONE_DAY_MILLIS = 86400000L;
	/**
	 * Has no condition and returns true on every call.
	 */
	public static boolean isEnabled() {
		return true;
	}


	public static boolean isStateEnabled(Context context) {
		boolean enable = false;
		// Only the exact stored string TRUE enables; a missing value, lowercase true or any other
		// text gives false.
		String flag = DfpStore.getInstance().getPrefValue("State", context);
		if (flag != null && flag.equals("TRUE")) {
			enable = true;
		}
		return enable;
	}

	/**
	 * Parses indexTime as epoch milliseconds. Example: stored at 1,000,000 and checked 800,000 ms
	 * later gives true; checked 900,000 ms later gives false. Negative or unparsable input gives
	 * false, because the catch leaves within at false.
	 */
	public static boolean isRecent(String indexTime) {
		boolean within = false;
		try {
			long preIndexTime = Long.parseLong(indexTime);
			// 900000 ms is 15 minutes: true when the time is less than 15 min old.
			if (preIndexTime >= 0L && preIndexTime + 900000L > System.currentTimeMillis()) {
				within = true;
			}
		} catch (Exception e) {

		}
		return within;
	}

	public static boolean isWithinOneDay(String indexTime) {
		boolean within = false;
		try {
			long preIndexTime = Long.parseLong(indexTime);
			// Same test with a one-day window and no check for negative values. Example: a value
			// stored at 1,000,000 stays valid until the clock reaches 87,400,000. Unparsable text
			// gives false.
			if (preIndexTime + ONE_DAY_MILLIS > System.currentTimeMillis()) {
				within = true;
			}
		} catch (Exception e) {

		}
		return within;
	}

	/**
	 * Only logs warnings for missing permissions and never throws or blocks.
	 */
	public static void verifyPermissions(Context context) {
		BSLog.d("verifyPermission");
		// Each of ten permissions is checked against the app's own package. Only INTERNET is
		// called necessary in its log line, and nothing is returned to the caller.
		PackageManager packageManager = context.getPackageManager();
		String pkg = context.getPackageName();
		boolean INTERNET = packageManager.checkPermission("android.permission.INTERNET", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean ACCESS_NETWORK_STATE = packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean ACCESS_WIFI_STATE = packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean BLUETOOTH = packageManager.checkPermission("android.permission.BLUETOOTH", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean BLUETOOTH_ADMIN = packageManager.checkPermission("android.permission.BLUETOOTH_ADMIN", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean READ_PHONE_STATE = packageManager.checkPermission("android.permission.READ_PHONE_STATE", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean WRITE_EXTERNAL_STORAGE = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean READ_EXTERNAL_STORAGE = packageManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean CHANGE_WIFI_STATE = packageManager.checkPermission("android.permission.CHANGE_WIFI_STATE", pkg) == PackageManager.PERMISSION_GRANTED;
		boolean ACCESS_COARSE_LOCATION = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", pkg) == PackageManager.PERMISSION_GRANTED;
		if (!INTERNET) {
			BSLog.w("Lack necessary permission : android.permission.INTERNET");
		}
		if (!ACCESS_NETWORK_STATE) {
			BSLog.w("Lack permission : android.permission.ACCESS_NETWORK_STATE");
		}
		if (!ACCESS_WIFI_STATE) {
			BSLog.w("Lack permission : android.permission.ACCESS_WIFI_STATE");
		}
		if (!BLUETOOTH) {
			BSLog.w("Lack permission : android.permission.BLUETOOTH");
		}
		if (!BLUETOOTH_ADMIN) {
			BSLog.w("Lack permission : android.permission.BLUETOOTH_ADMIN");
		}
		if (!READ_PHONE_STATE) {
			BSLog.w("Lack permission : android.permission.READ_PHONE_STATE");
		}
		if (!WRITE_EXTERNAL_STORAGE) {
			BSLog.w("Lack permission : android.permission.WRITE_EXTERNAL_STORAGE");
		}
		if (!READ_EXTERNAL_STORAGE) {
			BSLog.w("Lack permission : android.permission.READ_EXTERNAL_STORAGE");
		}
		if (!CHANGE_WIFI_STATE) {
			BSLog.w("Lack permission : android.permission.CHANGE_WIFI_STATE");
		}
		if (!ACCESS_COARSE_LOCATION) {
			BSLog.w("Lack permission : android.permission.ACCESS_COARSE_LOCATION");
		}
	}

	/**
	 * True for any non-empty string; null and empty each log their own warning and give false.
	 */
	public static boolean isLocalDfpValid(String dfp){
		if (dfp != null) {
			if (!dfp.equals("")) {
				return true;
			}
			else {
				BSLog.w("Validate Warning(Local DFP is empty)");
				return false;
			}
		}
		else {
			BSLog.w("Validate Warning(Local DFP is null)");
			return false;
		}
	}

	/**
	 * Exact string match, so any other text, such as 4.3.4 or 4.3.3 followed by a space, gives
	 * false.
	 */
	public static boolean isVersion433(String version){
		return version.equals("4.3.3");
	}
}
