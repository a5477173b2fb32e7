/*
 * Exception hook that saves each throwable to a crash log file stamped with the current time, then
 * returns false.
 */
package com.brinevik.mobile.component.analytics.crash;

import com.brinevik.mobile.framework.app.application.IExceptionProcessor;

import java.util.Date;

public class CrashTrackProcessor implements IExceptionProcessor {
	@Override
	public boolean onProcess(Throwable ex) {
		CrashTracker.getInstance().saveCrashInfo2File(ex, new Date());

		return false;
	}
}
