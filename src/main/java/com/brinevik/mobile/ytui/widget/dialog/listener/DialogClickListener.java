package com.brinevik.mobile.ytui.widget.dialog.listener;

/**
 * Receives the button clicks of YTBaseDialog, each called after the dialog's dismiss.
 */
public interface DialogClickListener {
	public void onCancelClick();
	
	public void onConfirmClick();
}
