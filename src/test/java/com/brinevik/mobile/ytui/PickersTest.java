/*
 * Exercises the wheel-based picker dialogs under Robolectric. Each test builds a picker on a
 * freshly set-up Activity, seeds it with an initial value string, moves its wheels by
 * setCurrentItem or by synthetic drags, and then confirms it. The confirm helper records every
 * reported value in the shared selected list, so tests that confirm several times read the values
 * back by index, in the order they confirmed them. dragRows and rowHeight turn a row count into
 * touch-move distances, so the drag tests rely on the wheel measuring five rows high at a
 * 300-pixel width.
 */
package com.brinevik.mobile.ytui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brinevik.mobile.ui.R;
import com.brinevik.mobile.ytui.widget.datapicker.YTBasePicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTDataListPicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTDatePicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTCityPicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTQauterPicker;
import com.brinevik.mobile.ytui.widget.datapicker.YTYearPicker;
import com.brinevik.mobile.ytui.widget.wheel.NumericWheelAdapter;
import com.brinevik.mobile.ytui.widget.wheel.OnWheelScrollListener;
import com.brinevik.mobile.ytui.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Replaced before each test by setUp; every picker in a test is built with it as its context.
     */
    private Activity activity;
    /**
     * Holds the values reported by each confirm, in order; JUnit makes a new test instance per
     * test method, so it starts empty in each test.
     */
    private final List<String> selected = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before any picker is shown
        // on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The listener is set before showPicker so the value reported by the OK click is recorded; the
     * two assertions require the OK button to both report and dismiss.
     */
    private void confirm(YTBasePicker picker) {
        picker.setPickerSelectedListener((p, value) -> selected.add(value));
        picker.showPicker();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.btnPickerOK).performClick();
        assertFalse(picker.isShowing());
    }

    /** Drags the wheel up by the given number of rows, slowly (no fling), and lets it settle. */
    static void dragRows(WheelView wheel, float rows, int rowHeight) {
        // All events share this down time, and each move is stamped 500 ms after the previous one,
        // so the release comes with a low velocity.
        long t = SystemClock.uptimeMillis();
        // Positive rows lower y, moving the finger up; negative rows such as -3 move it down from
        // 200.
        float y = 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            // For example, rows 2.2 and a row height of 40 give 4.4 px per step, 88 px over 20
            // steps, and y ends at 112.
            y -= rows * rowHeight / steps;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // The release is at the last move's y, 500 ms later, so no distance is added in the final
        // interval.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 500 + 500, MotionEvent.ACTION_UP, 10, y, 0));
        // Runs main-looper tasks for two seconds of looper time, so the wheel's settling and its
        // scroll-finished callback complete before the caller asserts.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Measures at exactly 300 px wide with unspecified height and divides by five; integer
     * division drops the remainder, so a height of 203 gives 40.
     */
    static int rowHeight(WheelView wheel) {
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return wheel.getMeasuredHeight() / 5;
    }

    /**
     * A 2.2-row drag from 2020 settles on 2022, dropping the 0.2 row, and the scroll-finished
     * callback fires once for the whole gesture.
     */
    @Test
    public void quarterPickerScrolledByDragGivesYearAndQuarter() {
        YTQauterPicker picker = new YTQauterPicker(activity);
        // "2020-2" seeds year 2020 and quarter 2; the quarter wheel is never moved, so confirm
        // reports "2022-2".
        picker.initDateTimePicker("2020-2");
        WheelView years = picker.findViewById(R.id.wlv_one);
        // A one-element array lets the anonymous listener increment a count that the test then
        // reads.
        int[] finished = {0};
        years.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                finished[0]++;
            }
        });
        dragRows(years, 2.2f, rowHeight(years));
        assertEquals(1, finished[0]);
        confirm(picker);
        assertEquals("2022-2", selected.get(0));
    }

    /**
     * With modal mode off, an ACTION_OUTSIDE touch inside the edit field's bounds leaves the
     * picker open, while one outside those bounds closes it.
     */
    @Test
    public void nonModalPickerStaysOpenForATouchOnItsEditField() {
        EditText field = new EditText(activity);
        // Lays the field out over 0..300 by 0..100, so (150, 50) lands inside it and (150, 500)
        // lands below it.
        field.layout(0, 0, 300, 100);
        YTDataListPicker picker = new YTDataListPicker(activity, new String[]{"a"}) {
            {
                // The instance initializer sets the picker's editText field, which the
                // outside-touch handling compares the touch against.
                editText = field;
            }
        };
        picker.setModalMode(false);
        picker.showPicker();
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 150, 50, 0));
        assertTrue(picker.isShowing());
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 150, 500, 0));
        assertFalse(picker.isShowing());
    }

    /**
     * Labels and values are parallel arrays: seeding with label "b" at index 1 makes confirm
     * report the value at index 1, "2".
     */
    @Test
    public void dataListPickerReturnsParallelValue() {
        YTDataListPicker picker = new YTDataListPicker(activity, new String[]{"a", "b"}, new String[]{"1", "2"});
        picker.initDatePicker("b");
        confirm(picker);
        assertEquals("2", selected.get(0));
    }

    @Test
    public void timePickerPadsHourAndMinute() {
        // "9:5" seeds hour 9 and minute 5; confirm pads each to two digits and returns only hour
        // and minute.
        YTDatePicker picker = new YTDatePicker(activity);
        picker.initDateTimePicker("9:5");
        // the seconds wheel is hidden, and its label with it
        assertEquals(View.GONE, picker.findViewById(R.id.tv_three_tag).getVisibility());
        confirm(picker);
        assertEquals("09:05", selected.get(0));
    }

    /**
     * Cancel dismisses the picker without calling the selected listener.
     */
    @Test
    public void cancelReportsNoSelection() {
        YTDataListPicker picker = new YTDataListPicker(activity, new String[]{"a"});
        picker.setPickerSelectedListener((p, value) -> selected.add(value));
        picker.showPicker();
        picker.findViewById(R.id.btnPickerCancel).performClick();
        assertFalse(picker.isShowing());
        assertTrue(selected.isEmpty());
    }

    @Test
    public void wheelWrapsWhenCyclicAndIgnoresOutOfRangeOtherwise() {
        WheelView wheel = new WheelView(activity);
        List<int[]> changes = new ArrayList<>();
        // Records each old and new index that the changing listeners receive.
        wheel.addChangingListener((w, o, n) -> changes.add(new int[]{o, n}));
        wheel.setCurrentItem(3);
        // With no adapter set, setCurrentItem(3) has no effect and the index stays 0.
        assertEquals(0, wheel.getCurrentItem());

        // Ten items, 0 through 9.
        wheel.setAdapter(new NumericWheelAdapter(0, 9, "%2d"));
        wheel.setCyclic(true);
        wheel.setCurrentItem(12);
        // Cyclic mode wraps by the item count: 12 becomes 2, and -1 becomes 9.
        assertEquals(2, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(9, wheel.getCurrentItem());

        // Non-cyclic, both -1 and 10 fall outside 0..9, leaving the item at 9 and firing no
        // change.
        wheel.setCyclic(false);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(10);
        assertEquals(9, wheel.getCurrentItem());
        // Only the two cyclic moves are recorded, 0 to 2 and then 2 to 9; the ignored calls add
        // nothing.
        assertEquals(2, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(2, changes.get(0)[1]);

        // a drag past the first row stops there
        wheel.setCurrentItem(1);
        // After setCurrentItem(1), a -3 row drag moves the finger down, back past item 0, and the
        // non-cyclic wheel ends at 0.
        dragRows(wheel, -3f, rowHeight(wheel));
        assertEquals(0, wheel.getCurrentItem());
    }

    /**
     * Returns "yyyy-MM-dd" strings and clamps the day to the last valid day of the month whenever
     * the month or year changes.
     */
    @Test
    public void yearPickerReturnsDateAndKeepsFebruaryDaysValid() {
        YTYearPicker picker = new YTYearPicker(activity, "yyyy-MM-dd");
        picker.initDateTimePicker("2020-03-31");
        WheelView years = picker.findViewById(R.id.wlv_one);
        WheelView months = picker.findViewById(R.id.wlv_two);
        confirm(picker);
        // March 31st moved to February of a leap year ends on the 29th, then the 28th in 2021
        months.setCurrentItem(1);
        confirm(picker);
        // The year wheel's index is the year minus 1900, so 2021 is item 121.
        years.setCurrentItem(2021 - 1900);
        confirm(picker);
        // and back to a leap year, the 29th can be chosen again
        years.setCurrentItem(2024 - 1900);
        // The day wheel is zero-based, so item 28 is the 29th.
        picker.<WheelView>findViewById(R.id.wlv_three).setCurrentItem(28);
        confirm(picker);
        // In confirm order: the seeded date, February in 2020, the year moved to 2021, and 2024
        // with the 29th chosen.
        assertEquals(java.util.Arrays.asList("2020-03-31", "2020-02-29", "2021-02-28", "2024-02-29"), selected);
    }

    /**
     * Bounded to 2000..2010: from 2009 a 3.2-row drag would pass 2012, but the wheel ends on 2010,
     * item 110.
     */
    @Test
    public void yearOnlyPickerSnapsBackToItsYearBound() {
        YTYearPicker picker = new YTYearPicker(activity, "2000", "2010", "yyyy");
        picker.initDateTimePicker("2009");
        WheelView years = picker.findViewById(R.id.wlv_one);
        dragRows(years, 3.2f, rowHeight(years));
        assertEquals(2010 - 1900, years.getCurrentItem());
    }

    /**
     * The picker reports a JSON object of names and codes, and a change of city takes the district
     * from the newly shown city.
     */
    @Test
    public void cityPickerReturnsTheDistrictOfTheShownCity() throws Exception {
        YTCityPicker picker = new YTCityPicker(activity, YTCityPicker.CityPickerType.ALL);
        // Province, city and district names position the three linked wheels.
        picker.initDatePicker("浙江省", "宁波市", "江北区");
        confirm(picker);
        JSONObject first = new JSONObject(selected.get(0));
        assertEquals("宁波市", first.getString("cityName"));
        assertEquals("江北区", first.getString("areaName"));
        assertEquals("330205", first.getString("areaCode"));

        // another city: its first district, not the previous city's
        picker.<WheelView>findViewById(R.id.wlv_link_two).setCurrentItem(0);
        confirm(picker);
        JSONObject second = new JSONObject(selected.get(1));
        assertEquals("杭州市", second.getString("cityName"));
        assertEquals("上城区", second.getString("areaName"));
        assertEquals("330102", second.getString("areaCode"));

        // a city without districts gives an empty district
        picker.initDatePicker("广东省", "东莞市");
        confirm(picker);
        JSONObject third = new JSONObject(selected.get(2));
        assertEquals("440000", third.getString("proviceCode"));
        assertEquals("东莞市", third.getString("cityName"));
        assertEquals("", third.getString("areaName"));
    }

    @Test
    public void cityPickerWithoutItsDataIsClosedWithoutFailing() {
        // getResources throws only when a method named loadCityData is on the current call stack,
        // so the rest of the picker's construction gets normal resources.
        Context noData = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                // the city data cannot be read, as when its asset is missing
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getMethodName().equals("loadCityData")) {
                        throw new Resources.NotFoundException("ChinaCity.json");
                    }
                }
                return super.getResources();
            }
        };
        YTCityPicker picker = new YTCityPicker(noData, YTCityPicker.CityPickerType.ALL);
        // The constructor must return without throwing, and the picker must not be showing.
        assertFalse(picker.isShowing());
    }

    @Test
    public void quarterPickerSnapsBackIntoItsRangeAfterAScroll() {
        // Bounded by full dates; from 2009 quarter 3, a 3.2-row drag settles on 2010, and the
        // untouched quarter wheel gives "2010-3".
        YTQauterPicker picker = new YTQauterPicker(activity, "2000-1-1", "2010-12-31");
        picker.initDateTimePicker("2009-3");
        WheelView years = picker.findViewById(R.id.wlv_one);
        dragRows(years, 3.2f, rowHeight(years));
        assertEquals(2010 - 1900, years.getCurrentItem());
        confirm(picker);
        assertEquals("2010-3", selected.get(0));
    }
}
