/*
 * Builds a picker body of three linked wheels from a layout and returns it to the base dialog,
 * which places it in its content area.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.widget.wheellink.view.LinkWheelView;

public abstract class YTBaseLinkPicker extends YTBasePicker {
    protected LinkWheelView wlvOne;
    protected LinkWheelView wlvTwo;
    protected LinkWheelView wlvThree;

    public YTBaseLinkPicker(Context context) {
        super(context);
    }

    public YTBaseLinkPicker(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected View createPickerView() {
        // Runs from the base constructor, before subclass constructor bodies. Unlike the date
        // body, these wheels get no cyclic setting and no label row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.datepicker_city, null);
        wlvOne = (LinkWheelView) view.findViewById(R.id.wlv_link_one);
        wlvTwo = (LinkWheelView) view.findViewById(R.id.wlv_link_two);
        wlvThree = (LinkWheelView) view.findViewById(R.id.wlv_link_three);
        return view;
    }
}
