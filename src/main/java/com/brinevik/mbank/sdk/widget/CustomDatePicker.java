/*
 * Each show call builds a new dialog of five NumberPicker columns (year, month, day, hour,
 * minute), preset from the given text. The range, the enabled flags and wrapping come from the
 * constructor and the setters, so they must be set before show to take effect. 确定 reads the wheels
 * through chosen, which fits the day to its month and keeps the value within start..end.
 */
package com.brinevik.mbank.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brinevik.mobile.component.logging.Logs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wheel dialog for a date (and optionally a time) between start and end, all as
 * "yyyy-MM-dd HH:mm"; 确定 hands the chosen value to the ResultHandler in that format.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String TAG = "CustomDatePicker";
    /**
     * The Calendar field for each wheel index; wheels, clear and the max table in show all use
     * this same order.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /**
     * When false, only the three date columns are shown, but the hour and minute wheels still
     * exist and chosen still reads their preset values.
     */
    private boolean showTime = true;
    private boolean loop = true;
    /** Whether month, day, hour and minute may be changed (a column not cleared stays fixed). */
    private final boolean[] clear = {true, true, true, true, true};
    private final NumberPicker[] wheels = new NumberPicker[5];

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        // If parsing fails, the bound that failed keeps its Calendar.getInstance() value, the
        // current time.
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            Logs.e(TAG, "bad range " + startDate + " - " + endDate, e);
        }
    }

    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    public void setMonthClear(boolean canChange) {
        clear[1] = canChange;
    }

    public void setDayClear(boolean canChange) {
        clear[2] = canChange;
    }

    public void setHourClear(boolean canChange) {
        clear[3] = canChange;
    }

    public void setMinClear(boolean canChange) {
        clear[4] = canChange;
    }

    /** Opens the dialog preset to {@code time} ("yyyy-MM-dd HH:mm"). */
    public void show(String time) {
        Calendar selected = Calendar.getInstance();
        try {
            // A bad time leaves every wheel preset to now.
            selected.setTime(format.parse(time));
        } catch (ParseException e) {
            Logs.e(TAG, "bad time " + time, e);
        }
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        // Only the year range follows start and end. The day column always offers 1..31, and
        // chosen corrects it: 31 in a month of 30 days gives 30.
        int[] max = {end.get(Calendar.YEAR), 12, 31, 23, 59};
        for (int i = 0; i < 5; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(i == 0 ? start.get(Calendar.YEAR) : (i < 3 ? 1 : 0));
            wheel.setMaxValue(max[i]);
            // Calendar months are 0-based, so the month wheel shows MONTH + 1 and chosen subtracts
            // the 1 again.
            wheel.setValue(selected.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheel.setWrapSelectorWheel(loop);
            // clear[0] has no setter, so the year wheel is always enabled.
            wheel.setEnabled(clear[i]);
            wheel.setVisibility(i < 3 || showTime ? View.VISIBLE : View.GONE);
            wheels[i] = wheel;
            columns.addView(wheel);
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            handler.handle(format.format(chosen().getTime()));
            dialog.dismiss();
        });
        root.addView(columns);
        root.addView(ok);
        dialog.setContentView(root);
        dialog.show();
    }

    /** The wheels' value, the day fitted to its month and the whole kept within start..end. */
    private Calendar chosen() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Day 1 goes in first, so a wheel day past the month's end cannot roll the date into the
        // next month before getActualMaximum is read.
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1, wheels[3].getValue(), wheels[4].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // A pick outside the range returns the start or end Calendar itself, so the handler gets
        // that bound's exact text.
        if (c.before(start)) {
            return start;
        }
        return c.after(end) ? end : c;
    }
}
