/*
 * Asks the user to confirm before calling a phone number, then starts the call with an ACTION_CALL
 * intent from the given context.
 */
package com.brinevik.mobile.ytui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brinevik.mobile.framework.utils.validate.ValidateTools;
import com.brinevik.mobile.ytui.widget.dialog.YTAlertDialog;

/**
 * 系统调用拨号控件
 */
public class PhoneCallTool {

	/**
	 * 显示拨号确认对话框，确认后拨打该号码
	 * 
	 * @param number
	 *            电话号码（可含"-"）
	 * @return 显示的对话框；号码无效时返回null
	 */
	public static final Dialog showCallDialog(final Context context,final String number) {

		// Hyphens are removed only for this check, so "0551-123" passes while the dialed URI keeps
		// the hyphens as given.
		if (!ValidateTools.isNumOnly(number.replace("-", ""))) {
			return null;
		}

		Dialog dialog = new YTAlertDialog(context)
				.setMessage("是否拨号？")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + number);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						context.startActivity(intent);
					}
				});
		// The dialog is shown before returning, so callers get a dialog that is already visible
		// and can dismiss it.
		dialog.show();

		return dialog;
	}
}
