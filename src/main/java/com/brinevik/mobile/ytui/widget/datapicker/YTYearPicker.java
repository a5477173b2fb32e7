/*
 * Year, year-month or year-month-day picker, chosen by dateFormat, with an optional allowed range
 * between startDate and endDate. The constructor only builds the year (1900-2199) and month
 * wheels. initDateTimePicker parses the initial date, decides which wheels show, and sizes the day
 * wheel for the month and leap year. It also calls resolveRangeIndices to turn the bounds into
 * wheel indices and adds listeners. Change listeners resize the day wheel when the year or month
 * moves, and scroll listeners snap the wheels back to a bound when the selection leaves the range.
 * hidePicker reports the selection, or the bound it crossed.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.view.View;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.DateUtil;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.ytui.widget.wheel.NumericWheelAdapter;
import com.brinevik.mobile.ytui.widget.wheel.OnWheelChangedListener;
import com.brinevik.mobile.ytui.widget.wheel.OnWheelScrollListener;
import com.brinevik.mobile.ytui.widget.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 年 月 日选择器
 * - yyyy-MM-dd
 * - yyyy-MM
 * - yyyy
 */
public class YTYearPicker extends YTBaseDataPicker {

  /**
   * The year wheel starts here, so year index = year - 1900; for example, index 124 is 2024.
   */
  private static int startYear = 1900;
  private static int endYear = 2199;

  private String dateFormat;
  /**
   * getSelectedDate reads these flags; only initDateTimePicker turns them off, according to the
   * format and the parsed date.
   */
  private boolean showDay = true;
  private boolean showMonth = true;

  /**
   * Wheel positions for startDate and endDate, set by resolveRangeIndices; they stay -1 while the
   * matching bound is empty.
   */
  private int startYearIndex = -1;
  private int startMonthIndex = -1;
  private int startDayIndex = -1;

  private int endYearIndex = -1;
  private int endMonthIndex = -1;
  private int endDayIndex = -1;

  private String startDate;
  private String endDate;

  public YTYearPicker(Context context, String dateFormat) {
    this(context, startYear + "-1-1", endYear + "-12-31", dateFormat);
  }

  /**
   * A blank format defaults to "yyyy-MM-dd"; any format other than "yyyy-MM" or "yyyy" is parsed
   * with "yyyy-MM-dd".
   */
  public YTYearPicker(Context context, String startDate, String endDate, String dateFormat) {
    super(context);
    showDay = true;
    showMonth = true;
    this.startDate = startDate;
    this.endDate = endDate;
    if (StringUtil.isBlank(dateFormat)) {
      this.dateFormat = "yyyy-MM-dd";
    } else {
      this.dateFormat = dateFormat;
    }
    initPickerView();
  }

  /**
   * Parses each bound with the same pattern used for the initial date and converts it to
   * zero-based indices. The month comes straight from Calendar.MONTH, which is already zero-based,
   * and the day index is DATE - 1.
   */
  private void resolveRangeIndices() {
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    // Local flag shadows the field; "yyyy-MM" and "yyyy" turn days off here.
    boolean showDay = true;
    if ("yyyy-MM".equals(dateFormat)) {
      showDay = false;
      formatter = new SimpleDateFormat("yyyy-MM");
    } else if ("yyyy".equals(dateFormat)) {
      showDay = false;
      formatter = new SimpleDateFormat("yyyy");
    }

    if (!StringUtil.isEmpty(startDate)) {
      try {
        // If parsing fails, the calendar keeps its previous time: the current time for startDate,
        // or the parsed startDate for endDate.
        calendar.setTime(formatter.parse(startDate));
      } catch (ParseException e) {
        Logs.e("TAG", e.getMessage());
      }
      startYearIndex = calendar.get(Calendar.YEAR) - startYear;
      startMonthIndex = calendar.get(Calendar.MONTH);
      if (showDay) {
        startDayIndex = calendar.get(Calendar.DATE) - 1;
      } else {
        // Without a day wheel, day index 0 is stored, so snapping to a bound lands on the first
        // day.
        startDayIndex = 0;
      }
    }

    if (!StringUtil.isEmpty(endDate)) {
      try {
        calendar.setTime(formatter.parse(endDate));
      } catch (ParseException e) {
        Logs.e("TAG", e.getMessage());
      }
      endYearIndex = calendar.get(Calendar.YEAR) - startYear;
      endMonthIndex = calendar.get(Calendar.MONTH);
      if (showDay) {
        endDayIndex = calendar.get(Calendar.DATE) - 1;
      } else {
        endDayIndex = 0;
      }
    }
  }

  @Override
  protected String getSelectedDate() {
    StringBuffer sb = new StringBuffer();
    // The output is zero-padded to match the formats; for example, indices 124, 2 and 4 give
    // "2024-03-05".
    sb.append(wlvOne.getCurrentItem() + startYear);
    if (showMonth) {
      sb.append("-");
      if (wlvTwo.getCurrentItem() + 1 < 10) {
        sb.append("0" + (wlvTwo.getCurrentItem() + 1));
      } else {
        sb.append(wlvTwo.getCurrentItem() + 1);
      }
      if (showDay) {
        int day = wlvThree.getCurrentItem() + 1;
        sb.append("-");
        if (day < 10) {
          sb.append("0" + (wlvThree.getCurrentItem() + 1));
        } else {
          sb.append(wlvThree.getCurrentItem() + 1);
        }
      }
    }
    Logs.i("days", sb.toString());
    return sb.toString();
  }

  @Override
  public void hidePicker(PickerHideState hideState) {
    super.dismiss();
    if (hideState == PickerHideState.OK) {
      if (selectedListener != null) {
        // A result of -1 reports startDate, 1 reports endDate, and 0 reports the wheel selection;
        // any other result reports nothing.
        switch (DateUtil.compDate(getSelectedDate(), startDate, endDate, dateFormat)) {
          case -1:
            selectedListener.selected(this, startDate);
            break;
          case 0:
            selectedListener.selected(this, getSelectedDate());
            break;
          case 1:
            selectedListener.selected(this, endDate);
            break;
        }
      }
    }
    if (stateListener != null) {
      stateListener.onHidePicker(this, hideState);
    }
  }

  /**
   * Each flag is set in two places: the local copy drives the layout below, and the field controls
   * what getSelectedDate outputs.
   */
  public void initDateTimePicker(String initDate) {
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    boolean showMonth = true;
    boolean showDay = true;

    if ("yyyy-MM".equals(dateFormat)) {
      this.showDay = false;
      showDay = false;
      formatter = new SimpleDateFormat("yyyy-MM");
    } else if ("yyyy".equals(dateFormat)) {
      this.showDay = false;
      this.showMonth = false;
      showMonth = false;
      showDay = false;
      formatter = new SimpleDateFormat("yyyy");
    }

    try {
      // On a parse failure, the calendar stays at the current time, so the wheels open on today.
      calendar.setTime(formatter.parse(initDate));
    } catch (ParseException e) {
      Logs.e("TAG", e.getMessage());
    }

    int year = calendar.get(Calendar.YEAR);
    int month = 0;
    int day = 0;
    if (showMonth) {
      // Calendar.MONTH is zero-based, which matches the month wheel index directly (March is 2).
      month = calendar.get(Calendar.MONTH);
      // A month or day of -1 hides that wheel and every wheel below it.
      if (month == -1) {
        this.showDay = false;
        showDay = false;
        this.showMonth = false;
        showMonth = false;
      }
    }
    if (showDay) {
      day = calendar.get(Calendar.DATE);
      if (day == -1) {
        this.showDay = false;
        showDay = false;
      }
    }

    // Must run after the flags are set and before the scroll listeners below, which read the
    // indices it fills.
    resolveRangeIndices();

    // 大月与小月
    String[] bigMonths = {"1", "3", "5", "7", "8", "10", "12"};
    String[] littleMonths = {"4", "6", "9", "11"};
    final List<String> thirtyOneDayMonths = Arrays.asList(bigMonths);
    final List<String> thirtyDayMonths = Arrays.asList(littleMonths);

    // Local copy of the format, read by the scroll listeners below.
    final String dateFormat = this.dateFormat;
    // 添加"年"监听
    OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
      public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // The day count depends on the current month, and for February on the new year's leap
        // status.
        int year_num = newValue + startYear;
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (thirtyOneDayMonths.contains(String.valueOf((wlvTwo.getCurrentItem() + 1)))) {
          wlvThree.setAdapter(new NumericWheelAdapter(1, 31, "%2d日"));
        } else if (thirtyDayMonths.contains(String.valueOf(wlvTwo.getCurrentItem() + 1))) {
          wlvThree.setAdapter(new NumericWheelAdapter(1, 30, "%2d日"));
        } else {
          // Leap year if divisible by 4 but not by 100, or divisible by 400: 2000 gets 29 days and
          // 1900 gets 28.
          int febDays = ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0)) ? 29 : 28;
          wlvThree.setAdapter(new NumericWheelAdapter(1, febDays, "%2d日"));
          // Clamps the day when February shrinks, so the 30th becomes the 28th or 29th.
          if (wlvThree.getCurrentItem() > febDays - 1) {
            wlvThree.setCurrentItem(febDays - 1);
          }
        }

      }
    };
    // 添加"月"监听
    OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        int month_num = newValue + 1;
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (thirtyOneDayMonths.contains(String.valueOf(month_num))) {
          wlvThree.setAdapter(new NumericWheelAdapter(1, 31, "%2d日"));
        } else if (thirtyDayMonths.contains(String.valueOf(month_num))) {
          wlvThree.setAdapter(new NumericWheelAdapter(1, 30, "%2d日"));
          // Moving from a 31-day month, a day index of 30 (the 31st) is pulled back to 29 (the
          // 30th).
          if (wlvThree.getCurrentItem() > 29) {
            wlvThree.setCurrentItem(29);
          }
        } else {
          // February's length is taken from the year currently on the year wheel.
          int febDays = (((wlvOne.getCurrentItem() + startYear) % 4 == 0 && (wlvOne.getCurrentItem() + startYear) % 100 != 0)
            || (wlvOne.getCurrentItem() + startYear) % 400 == 0) ? 29 : 28;
          wlvThree.setAdapter(new NumericWheelAdapter(1, febDays, "%2d日"));
          if (wlvThree.getCurrentItem() > febDays - 1) {
            wlvThree.setCurrentItem(febDays - 1);
          }
        }
      }
    };

    //初始化年份id
    int initYearIndex = year - startYear;
    //初始化月份id
    int initMonthIndex = month;
    //初始化日期id
    int initDayIndex = day - 1;
    // The initial positions are set here, before the change and scroll listeners are added further
    // down.
    wlvOne.setCurrentItem(initYearIndex);
    if (showMonth) {
      wlvTwo.setCurrentItem(initMonthIndex);
      wlvTwo.setVisibility(View.VISIBLE);
      tvWlvTwo.setVisibility(View.VISIBLE);
      if (showDay) {
        // 判断大小月及是否闰年,用来确定"日"的数据
        wlvThree.setCyclic(true);
        if (thirtyOneDayMonths.contains(String.valueOf((initMonthIndex + 1)))) {
          wlvThree.setAdapter(new NumericWheelAdapter(1, 31, "%2d日"));
        } else if (thirtyDayMonths.contains(String.valueOf(initMonthIndex + 1))) {
          wlvThree.setAdapter(new NumericWheelAdapter(1, 30, "%2d日"));
        } else {
          if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
            wlvThree.setAdapter(new NumericWheelAdapter(1, 29, "%2d日"));
          else
            wlvThree.setAdapter(new NumericWheelAdapter(1, 28, "%2d日"));
        }
        // initDayIndex is the day of month minus one; for example, the 5th is index 4.
        wlvThree.setCurrentItem(initDayIndex);
        wlvThree.setVisibility(View.VISIBLE);
        tvWlvThree.setVisibility(View.VISIBLE);
      } else {
        wlvThree.setVisibility(View.GONE);
        tvWlvThree.setVisibility(View.GONE);
      }
    } else {
      wlvTwo.setVisibility(View.GONE);
      tvWlvTwo.setVisibility(View.GONE);
      wlvThree.setVisibility(View.GONE);
      tvWlvThree.setVisibility(View.GONE);
    }

    // Change listeners keep the day wheel's length in step with the year and month.
    wlvOne.addChangingListener(wheelListener_year);
    wlvTwo.addChangingListener(wheelListener_month);


    wlvOne.addScrollingListener(new OnWheelScrollListener() {

      @Override
      public void onScrollingStarted(WheelView wheel) {

      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        // When a year scroll lands outside the range, all three wheels jump to the crossed bound.
        switch (DateUtil.compDate(getSelectedDate(), startDate, endDate, dateFormat)) {
          case -1:
            wlvOne.setCurrentItem(startYearIndex);
            wlvTwo.setCurrentItem(startMonthIndex);
            wlvThree.setCurrentItem(startDayIndex);
            break;
          case 0:
            break;
          case 1:
            wlvOne.setCurrentItem(endYearIndex);
            wlvTwo.setCurrentItem(endMonthIndex);
            wlvThree.setCurrentItem(endDayIndex);
            break;
        }
      }
    });

    wlvTwo.addScrollingListener(new OnWheelScrollListener() {

      @Override
      public void onScrollingStarted(WheelView wheel) {

      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        // A month scroll out of range resets only the month and day, keeping the year that was
        // scrolled to.
        switch (DateUtil.compDate(getSelectedDate(), startDate, endDate, dateFormat)) {
          case -1:
            wlvTwo.setCurrentItem(startMonthIndex);
            wlvThree.setCurrentItem(startDayIndex);
            break;
          case 0:
            break;
          case 1:
            wlvTwo.setCurrentItem(endMonthIndex);
            wlvThree.setCurrentItem(endDayIndex);
            break;
        }
      }
    });

    wlvThree.addScrollingListener(new OnWheelScrollListener() {

      @Override
      public void onScrollingStarted(WheelView wheel) {

      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        // A day scroll out of range resets only the day wheel.
        switch (DateUtil.compDate(getSelectedDate(), startDate, endDate, dateFormat)) {
          case -1:
            wlvThree.setCurrentItem(startDayIndex);
            break;
          case 0:
            break;
          case 1:
            wlvThree.setCurrentItem(endDayIndex);
            break;
        }
      }
    });
  }

  /**
   * The day wheel gets its adapter only in initDateTimePicker, where its length is known.
   */
  protected void initPickerView() {
    wlvOne.setAdapter(new NumericWheelAdapter(startYear, endYear, "%4d年"));
    wlvOne.setCyclic(true);

    wlvTwo.setAdapter(new NumericWheelAdapter(1, 12, "%2d月"));
    wlvTwo.setCyclic(true);
  }
}
