/*
 * Year-and-quarter picker: the first wheel lists the years 1900-2999, and the second lists
 * quarters 1-4. initDateTimePicker must run before the picker is used. It reads the allowed year
 * bounds from the year part of startDate and endDate into minYear and maxYear, positions the
 * wheels, and adds a scroll listener that snaps the year back inside those bounds. hidePicker
 * applies the same bounds when it reports the selection as "year-quarter".
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.view.View;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.ytui.widget.wheel.NumericWheelAdapter;
import com.brinevik.mobile.ytui.widget.wheel.OnWheelScrollListener;
import com.brinevik.mobile.ytui.widget.wheel.QuaterNumericWheelAdapter;
import com.brinevik.mobile.ytui.widget.wheel.WheelView;

/**
 * 季度选择器
 */
public class YTQauterPicker extends YTBaseDataPicker {

  /**
   * Fixed span of the year wheel; wheel index 0 is this year, and every index-to-year conversion
   * adds it.
   */
  private static int startYear = 1900;
  private static int endYear = 2999;

  private final String startDate;
  private final String endDate;
  /**
   * Set only by parseRange; until then both are 0, so every year compares as above the range.
   */
  private int minYear;
  private int maxYear;

  public YTQauterPicker(Context context) {
    this(context, startYear + "-1-1", endYear + "-12-31");
  }

  public YTQauterPicker(Context context, String startDate, String endDate) {
    super(context);
    this.mContext = context;
    this.endDate = endDate;
    this.startDate = startDate;
    initPickerView();
  }

  /**
   * Returns 1 above maxYear, -1 below minYear, and 0 inside the range, bounds included.
   */
  private int compareWithRange(int year) {
    if (year > maxYear) {
      return 1;
    }
    if (year < minYear) {
      return -1;
    }
    return 0;
  }

  /**
   * Only the text before the first "-" is used, so "2010-3-5" bounds by year 2010; an empty bound
   * uses the wheel's own limit.
   */
  private void parseRange() {
    minYear = StringUtil.isEmpty(startDate) ? startYear : StringUtil.parseInt(startDate.split("-")[0], startYear);
    maxYear = StringUtil.isEmpty(endDate) ? endYear : StringUtil.parseInt(endDate.split("-")[0], endYear);
  }

  @Override
  protected String getSelectedDate() {
    StringBuffer sb = new StringBuffer();
    // For example, year index 124 and quarter index 1 give "2024-2".
    sb.append(wlvOne.getCurrentItem() + startYear).append("-").append(wlvTwo.getCurrentItem() + 1);
    Logs.i("days", sb.toString());
    return sb.toString();
  }

  @Override
  protected void hidePicker(PickerHideState hideState) {
    super.dismiss();
    if (hideState == PickerHideState.OK) {
      if (selectedListener != null) {
        // An out-of-range year is replaced by the nearer bound, and the chosen quarter is kept.
        switch (compareWithRange(wlvOne.getCurrentItem() + startYear)) {
          case -1:
            selectedListener.selected(this, minYear + "-" + (wlvTwo.getCurrentItem() + 1));
            break;
          case 0:
            selectedListener.selected(this, getSelectedDate());
            break;
          case 1:
            selectedListener.selected(this, maxYear + "-" + (wlvTwo.getCurrentItem() + 1));
            break;
        }
      }
    }
    if (stateListener != null) {
      stateListener.onHidePicker(this, hideState);
    }
  }

  /**
   * The input is split on "-", so "2020-3" selects 2020 and the third quarter, and "2020" selects
   * its first quarter.
   */
  public void initDateTimePicker(String initDate) {
    // 根据传入的初始化日期，将年、季度赋给year,quarter
    String dateStr[] = initDate.split("-");
    int year = 0;
    int quarter = 0;
    // Must run first, because the year parse falls back to minYear and the scroll listener
    // compares against the bounds.
    parseRange();
    if (dateStr.length >= 2) {
      year = StringUtil.parseInt(dateStr[0], minYear);
      quarter = StringUtil.parseInt(dateStr[1], 0);
    } else if (dateStr.length == 1) {
      year = StringUtil.parseInt(dateStr[0], minYear);
    }

    wlvOne.setCurrentItem(year - startYear);
    // A quarter of 0, whether missing or from the parse fallback, selects the first quarter;
    // quarter n maps to index n-1.
    if (quarter == 0) {
      wlvTwo.setCurrentItem(0);
    } else {
      wlvTwo.setCurrentItem(quarter - 1);
    }

    wlvOne.addScrollingListener(new OnWheelScrollListener() {
      @Override
      public void onScrollingStarted(WheelView wheel) {

      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        // Runs after each scroll of the year wheel, moving an out-of-range year to the nearest
        // bound; in-range years are left alone.
        switch (compareWithRange(wlvOne.getCurrentItem() + startYear)) {
          case -1:
            wlvOne.setCurrentItem(minYear - startYear);
            break;
          case 1:
            wlvOne.setCurrentItem(maxYear - startYear);
            break;
        }
      }
    });
  }

  protected void initPickerView() {
    // The quarter wheel uses its own adapter with a "%s季度" label, unlike the numeric year wheel.
    wlvOne.setAdapter(new NumericWheelAdapter(startYear, endYear, "%4d年"));
    wlvOne.setCyclic(true);

    wlvTwo.setAdapter(new QuaterNumericWheelAdapter(1, 4, "%s季度"));
    wlvTwo.setCyclic(true);

    wlvThree.setVisibility(View.GONE);
    tvWlvThree.setVisibility(View.GONE);
  }
}
