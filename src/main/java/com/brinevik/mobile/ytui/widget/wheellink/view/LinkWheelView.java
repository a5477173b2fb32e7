/*
 * WheelView for linked pickers that takes the city array adapter and hands listeners the wheel
 * typed as LinkWheelView. Drawing and scrolling come unchanged from WheelView.
 */
package com.brinevik.mobile.ytui.widget.wheellink.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brinevik.mobile.ytui.widget.wheel.WheelView;
import com.brinevik.mobile.ytui.widget.wheellink.adapter.CityArrayWheelAdapter;

/**
 * 联动滚轮（省市区），绘制与滚动同 WheelView
 */
public class LinkWheelView extends WheelView {

    public LinkWheelView(Context context) {
        super(context);
    }

    public LinkWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(CityArrayWheelAdapter<?> adapter) {
        setAdapter(adapter);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        addChangingListener(new com.brinevik.mobile.ytui.widget.wheel.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each listener is wrapped in a base listener that passes this view, so the base
                // list calls it like any other.
                listener.onChanged(LinkWheelView.this, oldValue, newValue);
            }
        });
    }
}
