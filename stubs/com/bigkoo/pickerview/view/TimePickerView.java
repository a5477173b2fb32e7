/*
 * Stand-in for Bigkoo Android-PickerView's TimePickerView (library not served on Maven Central).
 * show() opens a bottom dialog with one platform NumberPicker wheel per column the builder's type
 * asks for (year, month, day, hour, minute, second), within the builder's range and preset to its
 * date (now when none); the submit button hands the chosen date to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Builds the whole dialog in show() from the builder's fields and reads the chosen date back from
 * six NumberPicker wheels.
 */
public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder options;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
    }

    public void show() {
        Calendar selected = Calendar.getInstance();
        if (options.date != null) {
            selected.setTimeInMillis(options.date.getTimeInMillis());
        }
        if (options.startDate != null && selected.before(options.startDate)) {
            selected.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && selected.after(options.endDate)) {
            selected.setTimeInMillis(options.endDate.getTimeInMillis());
        }

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);

        LinearLayout titleBar = new LinearLayout(options.context);
        titleBar.setBackgroundColor(options.titleBgColor);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(options.cancelText, options.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(options.context);
        title.setText(options.titleText);
        title.setTextColor(options.titleColor);
        title.setTextSize(options.titleSize);
        title.setGravity(Gravity.CENTER);
        Button submit = button(options.submitText, options.submitColor);
        submit.setOnClickListener(v -> {
            options.listener.onTimeSelect(selectedCalendar().getTime(), v);
            dismiss();
        });
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout columns = new LinearLayout(options.context);
        columns.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(options.context);
            int value = selected.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            // Only the year wheel follows the builder's range; month, day and time wheels always
            // span their full calendar range, unlike the library, which narrows them at the
            // range's ends.
            wheel.setMinValue(i == 0 ? year(options.startDate, 1900) : (i == 1 || i == 2 ? 1 : 0));
            wheel.setMaxValue(i == 0 ? year(options.endDate, 2100) : new int[]{0, 12, 31, 23, 59, 59}[i]);
            wheel.setValue(value);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
            wheels[i] = wheel;
            if (options.type.length > i && options.type[i]) {
                columns.addView(wheel);
                TextView label = new TextView(options.context);
                label.setText(LABELS[i]);
                label.setTextColor(options.textColorCenter);
                columns.addView(label);
            }
        }
        root.addView(columns);
        fitDays();

        // A Dialog is used in both modes and only its gravity changes; the library's non-dialog
        // mode adds the picker to the activity's decor view instead.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(options.dialog ? Gravity.CENTER : Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Button button(String text, int color) {
        Button button = new Button(options.context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private static int year(Calendar calendar, int fallback) {
        return calendar == null ? fallback : calendar.get(Calendar.YEAR);
    }

    /** Keeps the day wheel within the chosen month. */
    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar selectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        return calendar;
    }
}
