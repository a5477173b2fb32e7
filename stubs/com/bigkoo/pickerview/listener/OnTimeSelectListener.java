/*
 * Stand-in for Bigkoo Android-PickerView's OnTimeSelectListener (library not served on Maven
 * Central); only what the SDK's datePicker handler calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
