/*
 * Robolectric tests for the dialog widgets. Each test builds a real Activity, shows a dialog,
 * finds its views by id, clicks them, and checks visibility, text and callbacks. The callbacks
 * append strings to the shared events list, so comparing that list checks both which callbacks
 * fired and in what order. The download tests drain the main looper before checking, because
 * progress given to setProgress only shows in the views after that. The phone-call test reads back
 * the Intent the Activity was asked to start.
 */
package com.brinevik.mobile.ytui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinevik.mobile.framework.R;
import com.brinevik.mobile.ytui.widget.PhoneCallTool;
import com.brinevik.mobile.ytui.widget.dialog.YTAlertDialog;
import com.brinevik.mobile.ytui.widget.dialog.YTBaseDialog;
import com.brinevik.mobile.ytui.widget.dialog.listener.DialogClickListener;
import com.brinevik.mobile.ytui.widget.download.DownloadDialog;
import com.brinevik.mobile.ytui.widget.download.DownloadReceiver;
import com.brinevik.mobile.ytui.widget.operatedialog.OperatorDialog;
import com.brinevik.mobile.ytui.widget.operatedialog.OperatorVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Rebuilt by setUp before each test, so every dialog gets a freshly started Activity as its
     * window context.
     */
    private Activity activity;
    /**
     * Filled by the listeners of one test only, since JUnit makes a new instance of the class for
     * each test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the Activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alertWithOneButtonHidesCancelAndReportsConfirm() {
        YTAlertDialog dialog = new YTAlertDialog(activity)
                .setMessage("m")
                .setPositiveButton("OK", (d, which) -> events.add("positive " + which));
        dialog.show();
        TextView message = dialog.findViewById(R.id.tv_yt_alert_msg);
        TextView title = dialog.findViewById(R.id.tv_yt_alert_title);
        assertEquals("m", message.getText().toString());
        // setTitle is never called here, so the title view holds the dialog's default title text.
        assertEquals("提示", title.getText().toString());
        // With only a positive button set, the cancel button is GONE and takes no space, rather
        // than showing empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // The positive listener receives which = 1, and the click also closes the dialog.
        assertEquals(Arrays.asList("positive 1"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertWithTwoButtonsReportsCancel() {
        YTAlertDialog dialog = new YTAlertDialog(activity)
                .setMessage("m")
                .setNegativeButton("否", (d, which) -> events.add("negative " + which))
                .setPositiveButton("是", (d, which) -> events.add("positive " + which));
        dialog.setTitle("T");
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_btn_confirm).getVisibility());
        assertEquals("T", ((TextView) dialog.findViewById(R.id.tv_yt_alert_title)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        // The negative listener receives which = 0, the positive listener is not called, and the
        // dialog closes.
        assertEquals(Arrays.asList("negative 0"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseDialogCountsShowsAndReportsButtons() {
        YTBaseDialog dialog = new YTBaseDialog(activity);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onCancelClick() {
                events.add("cancel");
            }

            @Override
            public void onConfirmClick() {
                events.add("confirm");
            }
        });
        // Shown twice and dismissed once, the dialog is still showing, which is the counting the
        // test name refers to; the confirm click that follows then closes it.
        dialog.show();
        dialog.show();
        dialog.dismiss();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("confirm"), events);
    }

    /**
     * Sheet entry whose toString returns its name, so getItem(1).toString() can be checked against
     * "B".
     */
    static class Item extends OperatorVo {
        final String name;

        Item(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Test
    public void operatorSheetListsItemsAndReportsTapAndCancel() {
        OperatorDialog<Item> sheet = new OperatorDialog<>(activity, Arrays.asList(new Item("A"), new Item("B")),
                new OperatorDialog.OperatorListener<Item>() {
                    @Override
                    public void onSelectOperator(Item operator) {
                        events.add(operator.name);
                    }

                    @Override
                    public void onCancel() {
                        events.add("cancel");
                    }
                });
        sheet.showDialog();
        // showDialog returns nothing, so the dialog is fetched as the latest one Robolectric saw
        // shown.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(com.brinevik.mobile.ui.R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("B", list.getAdapter().getItem(1).toString());
        // Clicking position 1 passes the second item, "B", to onSelectOperator and closes the
        // sheet.
        list.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());

        sheet.showDialog();
        // Fetched again after the second showDialog; its cancel button calls onCancel and closes
        // it, giving the events "B" then "cancel".
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.brinevik.mobile.ui.R.id.button_cancle_three).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("B", "cancel"), events);
    }

    @Test
    public void downloadDialogShowsProgressAndClosesWhenDone() throws Exception {
        DownloadDialog dialog = new DownloadDialog(activity);
        // Progress 0 then 50; the views only reflect it once the main looper has run, hence
        // idleMainLooper before any check.
        dialog.setProgress(0);
        dialog.setProgress(50);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(com.brinevik.mobile.ui.R.id.download_dialog_txt_title);
        ProgressBar bar = dialog.findViewById(com.brinevik.mobile.ui.R.id.download_dialog_pbar);
        // The title carries the current percentage, here 50, inside the download text.
        assertEquals("下载中（50%）", title.getText().toString());
        assertEquals(50, bar.getProgress());
        // Reaching 100 closes the dialog, again only after the looper runs.
        dialog.setProgress(100);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // the receiver deletes the file it is told of
        File file = File.createTempFile("download", ".apk");
        // The file path goes in the "file" extra; after onReceive the temp file no longer exists.
        new DownloadReceiver().onReceive(activity, new Intent().putExtra("file", file.getPath()));
        assertFalse(file.exists());
    }

    @Test
    public void downloadProgressComesFromAWorkerThreadAndIsDroppedOnceTheActivityFinishes() throws Exception {
        DownloadDialog dialog = new DownloadDialog(activity);
        // Holds any throwable from the worker, because an exception on another thread would not
        // fail the test by itself.
        Throwable[] failed = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                dialog.setProgress(30);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        worker.start();
        // join makes sure failed[0] is set before it is read; the progress itself is applied
        // later, on the main looper.
        worker.join();
        assertNull(failed[0]);
        ShadowLooper.idleMainLooper();
        // The value 30 set off the main thread reaches the bar only after the main looper is
        // drained.
        assertEquals(30, dialog.<ProgressBar>findViewById(com.brinevik.mobile.ui.R.id.download_dialog_pbar).getProgress());

        // never shown, and its activity finishing: nothing to show the progress in
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadDialog late = new DownloadDialog(closing);
        // The activity finishes before any progress arrives, and the later updates must not show
        // the dialog.
        closing.finish();
        late.setProgress(0);
        late.setProgress(40);
        ShadowLooper.idleMainLooper();
        assertFalse(late.isShowing());
    }

    @Test
    public void phoneCallAsksFirstThenDials() {
        // "abc" gives null, so no dialog is shown for it, while "0571-123" gets one.
        assertNull(PhoneCallTool.showCallDialog(activity, "abc"));
        android.app.Dialog dialog = PhoneCallTool.showCallDialog(activity, "0571-123");
        assertTrue(dialog.isShowing());
        assertEquals("是否拨号？", ((TextView) dialog.findViewById(R.id.tv_yt_alert_msg)).getText().toString());
        // Confirming starts an ACTION_CALL Intent whose data is the number prefixed with "tel:",
        // which shadowOf(activity) reports as the next started activity.
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-123", call.getDataString());
    }
}
