/*
 * Builds a picker body of three cyclic wheels with a row of labels above them, for subclasses of
 * the base picker dialog. The label row starts hidden. A caller shows it by calling
 * initWheelTitleTag, which sets the text of all three labels at once.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.widget.wheel.WheelView;

/**
 * 以时间底层类型的Picker(主要解决Picker增加标题行)
 *
 */
public abstract class YTBaseDataPicker extends YTBasePicker {
    //Title中的文字显示
    protected TextView tvWlvOne;
    protected TextView tvWlvTwo;
    protected TextView tvWlvThree;
    //Title中的区域
    private View titleTagLayout;
    //时间选择器控件
    protected WheelView wlvOne;
    protected WheelView wlvTwo;
    protected WheelView wlvThree;

    public YTBaseDataPicker(Context context) {
        super(context);
    }

    public YTBaseDataPicker(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected View createPickerView() {
        // Runs from the base constructor, so the wheel and label fields are set before any
        // subclass constructor body runs.
        View view = LayoutInflater.from(mContext).inflate(R.layout.datepicker_time, null);
        titleTagLayout = view.findViewById(R.id.ll_title_tag);
        // Hidden by default. Only initWheelTitleTag makes the label row visible.
        titleTagLayout.setVisibility(View.GONE);

        wlvOne = (WheelView) view.findViewById(R.id.wlv_one);
        // All three wheels wrap around, so scrolling past the last item comes back to the first.
        wlvOne.setCyclic(true);
        tvWlvOne = (TextView) view.findViewById(R.id.tv_one_tag);
        
        wlvTwo = (WheelView) view.findViewById(R.id.wlv_two);
        wlvTwo.setCyclic(true);
        tvWlvTwo = (TextView) view.findViewById(R.id.tv_two_tag);
        
        wlvThree = (WheelView) view.findViewById(R.id.wlv_three);
        wlvThree.setCyclic(true);
        tvWlvThree = (TextView) view.findViewById(R.id.tv_three_tag);
        return view;
    }

    // ------------------------provide function------------------------
    public void initWheelTitleTag(final String tvOneStr, final String tvTwoStr){
        this.initWheelTitleTag(tvOneStr,tvTwoStr,null);
    }
    
    /**
     * A null argument becomes an empty string, which clears any earlier text. Each call overwrites
     * all three labels and leaves the row visible.
     */
    public void initWheelTitleTag(final String tvOneStr,final String tvTwoStr,final String tvThreeStr){
        titleTagLayout.setVisibility(View.VISIBLE);
        if (tvOneStr != null) {
            tvWlvOne.setText(tvOneStr);
        } else {
            tvWlvOne.setText("");
        }
        if (tvTwoStr != null) {
            tvWlvTwo.setText(tvTwoStr);
        } else {
            tvWlvTwo.setText("");
        }
        if (tvThreeStr != null) {
            tvWlvThree.setText(tvThreeStr);
        } else {
            tvWlvThree.setText("");
        }
    }
}
