/*
 * Single-column picker that shows the item strings on the first wheel and hides the other two. On
 * confirm, it reports either the chosen item or the entry at the same index in the parallel value
 * array.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.view.View;

import com.brinevik.mobile.ytui.widget.wheel.ArrayWheelAdapter;

/**
 * 一列数据选择器
 */
public class YTDataListPicker extends YTBaseDataPicker {

  /**
   * 单列pickerView下的数据源
   */
  private String[] items;

  /**
   * Optional values parallel to items by index; when non-null, they are reported instead of the
   * display text.
   */
  private String[] values;

  public YTDataListPicker(Context context, String[] items) {
    this(context, items, null);
  }

  public YTDataListPicker(Context context, String[] items, String[] values) {
    super(context);
    this.mContext = context;
    this.items = items;
    this.values = values;
    initPickerView();
  }

  @Override
  protected String getSelectedDate() {
    // The wheel position indexes both arrays, so values must be at least as long as items.
    return values == null ? items[wlvOne.getCurrentItem()] : values[wlvOne.getCurrentItem()];
  }

  @Override
  protected void hidePicker(PickerHideState hideState) {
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
   * Selects the first item exactly equal to value; no match, or a null value or items, leaves the
   * wheel where it is.
   */
  public void initDatePicker(String value) {
    if (items == null || value == null) {
      return;
    }
    int initIndex = -1;
    for (int i = 0; i < items.length; i++) {
      if (items[i].equals(value)) {
        initIndex = i;
        break;
      }
    }
    if (initIndex >= 0) {
      wlvOne.setCurrentItem(initIndex);
    }
  }

  /**
   * Called from the constructor after items is set, because the adapter is built from it.
   */
  protected void initPickerView() {
    wlvOne.setAdapter(new ArrayWheelAdapter<String>(items, items.length));
    wlvOne.setCyclic(false);
    wlvTwo.setVisibility(View.GONE);
    wlvThree.setVisibility(View.GONE);
  }
}
