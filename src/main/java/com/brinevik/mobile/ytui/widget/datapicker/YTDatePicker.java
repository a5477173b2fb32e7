/*
 * Hour-and-minute picker built on the base picker's first two wheels, with the third wheel and its
 * label hidden. initDateTimePicker positions the wheels from an "HH:mm" string, falling back to
 * the current clock time. On confirm, hidePicker passes the zero-padded "HH:mm" selection to the
 * selected listener and then reports the hide state.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.view.View;

import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.ytui.widget.wheel.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间选择器
 */
public class YTDatePicker extends YTBaseDataPicker {

  /**
   * Only used to read the current time when the initial string is unusable.
   */
  SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

  public YTDatePicker(Context context) {
    super(context);
    initPickerView();
  }

  @Override
  protected String getSelectedDate() {
    // Zero padded like timeFormat: hour 9, minute 5 gives "09:05".
    StringBuffer sb = new StringBuffer();
    sb.append(
        String.format("%02d:%02d", wlvOne.getCurrentItem(), wlvTwo.getCurrentItem())
    );
    return sb.toString();
  }

  @Override
  public void hidePicker(PickerHideState hideState) {
    super.dismiss();
    if (hideState == PickerHideState.OK) {
      if (selectedListener != null) {
        selectedListener.selected(this, getSelectedDate());
      }
    }
    if (stateListener != null) {
      stateListener.onHidePicker(this, hideState);
    }
  }

  /**
   * Hour and minute stay -1 unless the input splits into exactly two parts, so a null input or "9"
   * or "1:2:3" takes the fallback below.
   */
  public void initDateTimePicker(String initDate) {
    int currentHour = -1;
    int currentMin = -1;
    if (initDate != null) {
      String dateStr[] = initDate.split(":");
      if (dateStr.length == 2) {
        currentHour = StringUtil.parseInt(dateStr[0]);
        currentMin = StringUtil.parseInt(dateStr[1]);
      }
    }

    // Any part outside 0-23 or 0-59 discards both; for example, "25:10" shows the current time,
    // not 10 minutes.
    if (currentHour < 0 || currentHour >= 24 || currentMin < 0 || currentMin >= 60) {
      // set current time
      String dateStr[] = this.timeFormat.format(new Date()).split(":");
      if (dateStr.length == 2) {
        currentHour = StringUtil.parseInt(dateStr[0]);
        currentMin = StringUtil.parseInt(dateStr[1]);
      }
    }
    // Both adapters start at 0, so the wheel index equals the hour or minute value.
    wlvOne.setCurrentItem(currentHour);
    wlvTwo.setCurrentItem(currentMin);
  }

  protected void initPickerView() {
    // Wheels are cyclic, so scrolling past 23 wraps to 0; the third wheel is configured but
    // hidden.
    wlvOne.setAdapter(new NumericWheelAdapter(0, 23, "%2d"));
    wlvOne.setCyclic(true);

    wlvTwo.setAdapter(new NumericWheelAdapter(0, 59, "%2d"));
    wlvTwo.setCyclic(true);

    wlvThree.setAdapter(new NumericWheelAdapter(0, 59, "%2d"));
    wlvThree.setCyclic(true);
    wlvThree.setVisibility(View.GONE);
    tvWlvThree.setVisibility(View.GONE);
  }
}
