/*
 * Keeps a single static string flag, shared by all callers and initially empty.
 */
package com.brinevik.mobile.biz.h5.plugin.util;

public class SaveValueUtil {
	private static String FLAG = "";

	public static String getFlag() {
		return FLAG;
	}

	public static void setFlag(String flag) {
		FLAG = flag;
	}
}
