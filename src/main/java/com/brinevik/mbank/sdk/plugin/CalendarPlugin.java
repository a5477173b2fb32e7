/*
 * Shows a native date and time wheel picker for an H5 page and returns the chosen value to a
 * JavaScript callback. execute reads the request and passes it to openTimePicker. That method sets
 * the first selection from text, limits the range to the start of 1900 through the end of 2100,
 * and applies night or day colours. It also chooses which wheels appear from the format string.
 * The picked Date is formatted with the same pattern and sent to the callback name from the
 * request. The other picker methods share inputId and dismissListener, which asks the page to hide
 * its keyboard when a dialog closes.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.brinevik.mbank.sdk.widget.CustomDatePicker;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.datapicker.YTBasePicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTDatePicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTYearPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期时间选择插件
 */
public class CalendarPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "datePicker";//插件名称

    private YTYearPicker datePickerDialog;
    private YTDatePicker timePickerDialog;
    private TimePickerBuilder timePickerBuilder;
    /**
     * Id of the page input that opened the picker; dismissListener passes it to the hide-keyboard
     * call.
     */
    private String inputId;

    SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Reset on each openTimePicker call, to the parsed text or to the current time when parsing
     * fails.
     */
    private Calendar nowDate;

    public CalendarPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback callback) {

        try {
            JSONObject jsonObject = new JSONObject(params);

            // has is checked first so that a missing key keeps the default pattern instead of
            // throwing from getString.
            if (jsonObject.has("format")) {
                String format = jsonObject.getString("format");
                calendarFormat = new SimpleDateFormat(format);
            }
            openTimePicker(jsonObject, callback);
        } catch (JSONException e) {
            // Invalid JSON opens no picker and sends no callback.
            Logs.e("Exception",e.getMessage(),e);
        }
    }

    private void openTimePicker(JSONObject jsonObject, final WVJBResponseCallback callback) {
        inputId = jsonObject.optString("id");
        final String text = jsonObject.optString("text");
        // With no "format" key the pattern is calendarFormat's default, yyyy-MM-dd.
        final String format = jsonObject.optString("format", "yyyy-MM-dd");
        final String callbackFunction = jsonObject.optString("callback");
        // The same pattern parses the initial text and formats the picked Date. With format HH:mm
        // and text "09:30", the picker opens at 09:30 and a later pick is returned as, for
        // example, "17:05".
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        nowDate = Calendar.getInstance();
        try {
            // Empty or mismatched text throws ParseException, which leaves nowDate at the current
            // time, so the picker opens on now.
            Date parse = simpleDateFormat.parse(text);
            nowDate.setTime(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //设置时间范围
        startDate.set(1900, 0, 1);
        // Calendar months are zero-based, so 0 is January and 11 is December; hour and minute keep
        // the current time of day.
        endDate.set(2100, 11, 31);
        // 黑夜模式判断，默认文字为黑色，其他模式下文字为白色
        if (getDarkModeStatus(activity)) {
            timePickerBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // Formats with the request's pattern rather than calendarFormat, so the answer
                    // has the shape the page sent.
                    String dateString = simpleDateFormat.format(date);
                    callback.onCallback(callbackFunction, dateString);
                }
            }).setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setTitleSize(16)//标题文字大小
            .setTitleText("")//标题文字
            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setSubmitColor(Color.parseColor("#FEFEFE"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#FEFEFE"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#001859"))//标题背景颜色 Night mode
            .setBgColor(Color.parseColor("#031D63"))//滚轮背景颜色 Night mode
            .setTextColorCenter(Color.parseColor("#FEFEFE"))//设置选中项的颜色
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setDate(nowDate)//默认选中当前时间
            .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false);//是否显示为对话框样式
        } else {
            timePickerBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    String dateString = simpleDateFormat.format(date);
                    callback.onCallback(callbackFunction, dateString);
                }
            }).setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setTitleSize(16)//标题文字大小
            .setTitleText("")//标题文字
            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(Color.BLACK)//标题文字颜色
            .setSubmitColor(Color.BLACK)//确定按钮文字颜色
            .setCancelColor(Color.BLACK)//取消按钮文字颜色
            .setTitleBgColor(Color.WHITE)//标题背景颜色
            .setBgColor(Color.WHITE)//滚轮背景颜色
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setDate(nowDate)//默认选中当前时间
            .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false);//是否显示为对话框样式
        }
        //年月日 yyyy-MM-dd
        if ("yyyy-MM-dd".equals(format)) {
            // Each array flags the year, month, day, hour, minute and second wheels in that order,
            // so yyyy-MM shows only year and month. A format that matches none of these five
            // strings keeps the builder's own wheels but is still used for formatting.
            timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
        }

        //年月
        if ("yyyy-MM".equals(format)) {
            timePickerBuilder.setType(new boolean[]{true, true, false, false, false, false});
        }

        //月日
        if ("MM-dd".equals(format)) {
            timePickerBuilder.setType(new boolean[]{false, true, true, false, false, false});
        }
        //年月日时分 yyyy-MM-dd HH:mm
        if ("yyyy-MM-dd HH:mm".equals(format)) {
            timePickerBuilder.setType(new boolean[]{true, true, true, true, true, false});
        }
        //时分
        if ("HH:mm".equals(format)) {
            timePickerBuilder.setType(new boolean[]{false, false, false, true, true, false});
        }
        // build reads every setting made above, so setType has to come before it.
        timePickerBuilder.build().show();
    }

    public static boolean getDarkModeStatus(Context context) {
        // The mask keeps only the night bits of uiMode, so type bits in the same value do not
        // matter. NIGHT_YES returns true; NIGHT_NO and NIGHT_UNDEFINED return false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Year-month-day dialog: YTYearPicker receives the raw format, and the text it selects goes
     * straight to the callback name.
     */
    private void showDatePicker(JSONObject jsonObject, final WVJBResponseCallback callback) {
        inputId = jsonObject.optString("id");
        final String text = jsonObject.optString("text");
        String format = jsonObject.optString("format");
        final String callbackFunction = jsonObject.optString("callback");

        datePickerDialog = new YTYearPicker(activity, format);
        datePickerDialog.setPickerSelectedListener(new YTBasePicker.PickerSelectedListener() {
            @Override
            public void selected(YTBasePicker picker, String text) {
                callback.onCallback(callbackFunction, text);
            }
        });
        datePickerDialog.initDateTimePicker(text);

        datePickerDialog.initWheelTitleTag("年", "月", "日");

        datePickerDialog.setOnDismissListener(dismissListener);
        datePickerDialog.showPicker();
    }

    /**
     * Same flow with YTDatePicker and hour, minute and second labels. It takes no format, so the
     * page receives the picker's own text.
     */
    private void showTimePicker(JSONObject jsonObject, final WVJBResponseCallback callback) {
        inputId = jsonObject.optString("id");
        final String text = jsonObject.optString("text");
        final String callbackFunction = jsonObject.optString("callback");

        timePickerDialog = new YTDatePicker(activity);
        timePickerDialog.setPickerSelectedListener(new YTBasePicker.PickerSelectedListener() {
            @Override
            public void selected(YTBasePicker picker, String text) {
                callback.onCallback(callbackFunction, text);
            }
        });
        timePickerDialog.initDateTimePicker(text);

        timePickerDialog.initWheelTitleTag("时", "分", "秒");

        timePickerDialog.setOnDismissListener(dismissListener);
        timePickerDialog.show();
    }

    /**
     * 监听对话框隐藏动作
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {

            //隐藏键盘
            String jsMethod = "_hideKeyboard(" + JSONObject.quote(inputId) + ")";
            bridge.evaluateJavascript(jsMethod);
        }
    };

    /**
     * 选择日期
     */
    private void getDate(JSONObject jsonObject, final WVJBResponseCallback callback) {
        inputId = jsonObject.optString("id");
        final String text = jsonObject.optString("text");
        final String callbackFunction = jsonObject.optString("callback");
        final String finalFormat = jsonObject.optString("format");
        // Locale.CHINA keeps the bound strings in a fixed form on any device locale; the picker
        // receives its range as strings in this pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();

        //当前时间减少十年
        calendar.add(Calendar.YEAR, -10);
        Date startTime = calendar.getTime();

        //当前时间增加十年
        calendar.add(Calendar.YEAR, 20);
        Date endTime = calendar.getTime();

        String formatStart = dateFormat.format(startTime);
        String formatEnd = dateFormat.format(endTime);

        // 时间选择器
        CustomDatePicker customDatePicker = new CustomDatePicker(activity, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                SimpleDateFormat sdf = new SimpleDateFormat(finalFormat);
                try{
                    // parse reads only the leading part that matches finalFormat, so yyyy-MM-dd
                    // turns a picked "… 14:30" into the date alone. A parse failure is printed and
                    // sends no callback.
                    String format = sdf.format(sdf.parse(time));
                    callback.onCallback(callbackFunction, format);
                }catch(ParseException e){
                    e.printStackTrace();
                }

            }
        }, formatStart, formatEnd);
        // 不显示时和分
        customDatePicker.showSpecificTime(false);
        // 允许循环滚动
        customDatePicker.setIsLoop(true);
        customDatePicker.setMonthClear(true);
        customDatePicker.setDayClear(true);
        customDatePicker.setHourClear(true);
        customDatePicker.setMinClear(true);
        // Opens with the current minute preselected.
        customDatePicker.show(now);


    }


    /**
     * 选择时间
     */
    private void getTime(JSONObject jsonObject, final WVJBResponseCallback callback) {
        inputId = jsonObject.optString("id");
        final String text = jsonObject.optString("text");
        final String callbackFunction = jsonObject.optString("callback");
        final String finalFormat = jsonObject.optString("format");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();

        //当前天数减少一天
        calendar.add(Calendar.DATE, -1);
        Date startTime = calendar.getTime();

        //当前天数增加一天
        calendar.add(Calendar.DATE, 2);
        Date endTime = calendar.getTime();

        String formatStart = dateFormat.format(startTime);
        String formatEnd = dateFormat.format(endTime);
        //时间选择器
        CustomDatePicker customDatePicker = new CustomDatePicker(activity, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                SimpleDateFormat sdf = new SimpleDateFormat(finalFormat);
                try{
                    String format = sdf.format(sdf.parse(time));
                    callback.onCallback(callbackFunction, format);
                }catch(ParseException e){
                    e.printStackTrace();
                }

            }
        }, formatStart.split(" ")[0]+" 00:00", formatEnd.split(" ")[0]+" 23:59");
        // 显示时和分
        customDatePicker.showSpecificTime(true);
        // 允许循环滚动
        customDatePicker.setIsLoop(true);
        customDatePicker.setMonthClear(false);
        customDatePicker.setDayClear(false);
        customDatePicker.setHourClear(true);
        customDatePicker.setMinClear(true);
        customDatePicker.show(now);
    }

    @Override
    public String pluginName() { return PLUGIN_NAME; }
}
