/*
 * Checks the handlers that answer through native dialogs: a test sends a handler name and JSON
 * request through a PluginPage, takes the newest dialog from ShadowDialog, finds views by their
 * exact text and clicks them, then compares the javascript: script the page last ran. The find
 * helpers walk the dialog's decor view depth first, and click fails the test when no view carries
 * the text. A new PluginPage is opened before each test, and the last test builds the two alert
 * dialog classes directly to check key handling.
 */
package com.brinevik.mobile.biz.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.plugin.view.MyAlertDialog;
import com.brinevik.mobile.biz.h5.plugin.view.MyJumpAlertDialog;
import com.brinevik.mobile.component.permission.PermissionActivity;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Handlers that answer through a native dialog, sent from a page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogPluginsTest {

    private PluginPage page;

    @Before
    public void open() {
        // Each test starts from a new page, so a script run by an earlier test cannot pass for
        // this test's answer.
        page = new PluginPage();
    }

    @Test
    public void confirmAnswersEachButton() {
        page.send("confirm", "{\"title\":\"T\",\"msg\":\"M\",\"ok_text\":\"好\",\"ok_func\":\"ok\",\"cancel_text\":\"不\",\"cancel_func\":\"no\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "好");
        assertEquals("javascript:ok()", page.lastJs());
        // Clicking the ok button must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertinfoShowsCancelOnlyForConfirm() {
        page.send("alertinfo", "{\"type\":\"ALERT\",\"msg\":\"M\",\"ok_text\":\"好\",\"ok_func\":\"ok\",\"cancel_text\":\"不\",\"cancel_func\":\"no\"}");
        Dialog alert = ShadowDialog.getLatestDialog();
        // For an ALERT the cancel button may be missing or merely hidden; either way it must not
        // be visible.
        assertTrue(find(alert, "不") == null || find(alert, "不").getVisibility() != View.VISIBLE);
        alert.dismiss();

        page.send("alertinfo", "{\"type\":\"CONFIRM\",\"msg\":\"M\",\"ok_text\":\"好\",\"ok_func\":\"ok\",\"cancel_text\":\"不\",\"cancel_func\":\"no\"}");
        click(ShadowDialog.getLatestDialog(), "不");
        assertEquals("javascript:no()", page.lastJs());
    }

    @Test
    public void showAlertAnswersSureAndCancel() {
        page.send("showAlert", "{\"Title\":\"T\",\"Message\":\"M\",\"SureTitle\":\"是\",\"CancelTitle\":\"否\",\"ButtonColor\":\"#FF0000\",\"ButtonFontSize\":18,\"SureFunc\":\"y\",\"CancelFunc\":\"n\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("M", ((TextView) find(dialog, "M")).getText().toString());
        click(dialog, "是");
        assertEquals("javascript:y()", page.lastJs());

        // The second request leaves out Title, ButtonColor and ButtonFontSize, so those fields
        // must be optional.
        page.send("showAlert", "{\"Message\":\"M\",\"SureTitle\":\"是\",\"CancelTitle\":\"否\",\"SureFunc\":\"y\",\"CancelFunc\":\"n\"}");
        click(ShadowDialog.getLatestDialog(), "否");
        assertEquals("javascript:n()", page.lastJs());
    }

    @Test
    public void showClickAlertTapOnColouredRangeCallsItsFunction() {
        page.send("showClickAlert", "{\"Title\":\"T\",\"Message\":\"协议一和协议二\",\"SureTitle\":\"是\",\"CancelTitle\":\"否\","
                + "\"SureFunc\":\"y\",\"CancelFunc\":\"n\",\"ClickTextArray\":[{\"StartLoc\":0,\"EndLoc\":3,\"Color\":\"#FF0000\"},"
                + "{\"StartLoc\":4,\"EndLoc\":7,\"Color\":\"#0000FF\"}],\"TextCallBack\":\"first^second\"}");
        TextView message = (TextView) find(ShadowDialog.getLatestDialog(), "协议一和协议二");
        // Each ClickTextArray entry becomes one ClickableSpan over the seven-character message.
        assertEquals(2, ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class).length);
        ((Spanned) message.getText()).getSpans(5, 5, ClickableSpan.class)[0].onClick(message);
        assertEquals("javascript:second()", page.lastJs());
    }

    @Test
    public void showPopupWindowRowCallsItsFunction() {
        page.send("showPopupWindow", "[{\"name\":\"拍照\",\"func\":\"fa\"},{\"name\":\"相册\",\"func\":\"fb\"}]");
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow the order of the request's array, so row 1 calls the second entry's func.
        shadowOf(list).performItemClick(1);
        assertEquals("javascript:fb()", page.lastJs());
    }

    @Test
    public void waitPanelOpensAndHides() {
        page.send("openWaitPanel", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // openWaitPanel shows a YTLoadingDialog, and hideWaitPanel must hide that same dialog.
        assertTrue(dialog instanceof YTLoadingDialog);
        assertTrue(dialog.isShowing());
        page.send("hideWaitPanel", "{}");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callPhoneAsksPermissionThenConfirmsThenDials() {
        page.send("callPhone", "{\"phoneNo\":\"10086\"}");
        // Without CALL_PHONE the handler first starts the permission screen instead of asking to
        // dial.
        Intent ask = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // the user grants the permission on the permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted before the permission screen is built, so the screen finds it
        // already granted.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog, "是否拨号？"));
        // Only confirming in the dialog leads to the ACTION_CALL intent.
        click(dialog, "是");
        Intent call = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void datePickerAnswersTheChosenDateInTheRequestedFormat() {
        page.send("datePicker", "{\"id\":\"d\",\"text\":\"2024-01-02\",\"format\":\"yyyy-MM-dd\",\"callback\":\"cb\"}");
        // With text already in the requested format, confirming without changes answers that same
        // text.
        click(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("javascript:cb(\"2024-01-02\")", page.lastJs());
        // no text: today, in the format's five columns
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        page.send("datePicker", "{\"id\":\"n\",\"text\":\"\",\"format\":\"yyyy-MM-dd HH:mm\",\"callback\":\"cb\"}");
        // The format HH:mm asks for a minute column and no second column.
        assertTrue(find(ShadowDialog.getLatestDialog(), "分") != null && find(ShadowDialog.getLatestDialog(), "秒") == null);
        click(ShadowDialog.getLatestDialog(), "确定");
        // Only the date part is checked, since the time chosen for today depends on the clock.
        assertTrue(page.lastJs(), page.lastJs().startsWith("javascript:cb(\"" + today + " "));

        page.send("datePicker", "{\"id\":\"t\",\"text\":\"08:05\",\"format\":\"HH:mm\",\"callback\":\"cb\"}");
        // A time-only format answers just hours and minutes.
        click(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("javascript:cb(\"08:05\")", page.lastJs());
    }

    @Test
    public void alertDialogsHandTheirKeysOnAndTheLoneOkCloses() {
        final int[] keys = {0};
        // The listener counts each key it hears and returns true, marking the key as handled.
        DialogInterface.OnKeyListener heard = (d, code, event) -> ++keys[0] > 0;
        Dialog[] dialogs = {new MyAlertDialog.Builder(page.activity).setTitle("T").setOnKeyListener(null, heard).create(),
                new MyJumpAlertDialog.Builder(page.activity, null).setMessage("M").setOnKeyListener(null, heard).create()};
        for (Dialog dialog : dialogs) {
            dialog.show();
            // One back key goes to each dialog, so a count of 2 shows that both builders passed
            // their listener on.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            click(dialog, "确定");
            // The single ok button closes each dialog even though no click listener was given.
            assertFalse(dialog.isShowing());
        }
        assertEquals(2, keys[0]);
    }

    static void click(Dialog dialog, String text) {
        View view = find(dialog, text);
        // The message names the missing text, so a failed lookup is easy to spot.
        assertNotNull("no view with text " + text, view);
        view.performClick();
    }

    static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView, including buttons, whose whole text
     * equals text; a view whose text only contains it does not match, and null means no match
     * anywhere.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ListView found depth first, or null when the tree has none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
