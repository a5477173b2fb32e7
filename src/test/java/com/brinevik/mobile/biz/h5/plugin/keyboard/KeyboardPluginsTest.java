/*
 * Opens a WebViewActivity page, sends the keyboard handler messages through BridgeHarness, then
 * presses keys on the dialog that appears and checks the scripts the WebView loads.
 * RecordingWebView keeps every loadUrl call, so a test can read the last callback or search the
 * ones sent since a marked position. Value keys are found by walking the dialog's shown views and
 * pressed with performClick. Letter and symbol keys instead get touch events sent to their panel
 * at the key's screen centre. The window manager's view count shows whether a key preview popup is
 * up. Password replies are checked by decrypting passVal with Gateway and comparing the digest and
 * the mask.
 */
package com.brinevik.mobile.biz.h5.plugin.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.brinevik.android.widget.keyboard.key.CapsLockKey;
import com.brinevik.android.widget.keyboard.key.ChangeABCKey;
import com.brinevik.android.widget.keyboard.key.ChangeNumKey;
import com.brinevik.android.widget.keyboard.key.ChangeSymKey;
import com.brinevik.android.widget.keyboard.key.SpaceKey;
import com.brinevik.android.widget.keyboard.key.ValueKey;
import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.security.codec.Md5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import bankserver.Gateway;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The five keyboard jobs, from a page of WebViewActivity through its bridge, pressing keys on the
 * shown keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardPluginsTest.RecordingWebView.class)
public class KeyboardPluginsTest {

    /** Keeps every URL the WebView is asked to load (the bridge answers through loadUrl). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because it is filled from the shadow, so setUp must clear it or it keeps URLs
         * from earlier tests.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded, then the normal ShadowWebView handling still runs.
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    private Activity activity;
    private WebView webView;

    /** The container screen with a page; the keyboard handlers come from its plugin config. */
    @Before
    public void setUp() {
        // Without clearing, last() could return a URL from a previous test.
        RecordingWebView.URLS.clear();
        // the last shown keyboard is static: one of an earlier test's activity would be hidden first
        BaseKeyboardPlugin.gLastShowKeyboard = null;
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra(WebViewActivity.NAME_URL, "http://127.0.0.1:9/app/p.html")).setup().get();
        webView = BridgeHarness.webView(activity);
    }

    /** The page sends one message; the keyboard it opens is the latest dialog. */
    private Dialog send(String handler, String data) {
        // The harness's return value is ignored here; replies are read from URLS instead.
        BridgeHarness.send(webView, handler, data);
        return ShadowDialog.getLatestDialog();
    }

    private static String last() {
        // Throws if nothing has been loaded yet.
        return RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1);
    }

    /**
     * Visits every child depth first and collects only leaf views. isShown checks the ancestors
     * too, so keys on a hidden panel are left out.
     */
    private static void views(View v, List<View> out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v.isShown()) {
            out.add(v);
        }
    }

    /**
     * Labels come back in layout order, which lets tests check both the key set and whether it was
     * shuffled.
     */
    private static List<String> labels(Dialog d) {
        List<View> all = new ArrayList<>();
        views(d.getWindow().getDecorView(), all);
        List<String> out = new ArrayList<>();
        for (View v : all) {
            if (v instanceof ValueKey) {
                out.add(((Button) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Returns the first shown leaf of the given type whose text matches, or any text when text is
     * null. If none matches, the AssertionError names what was looked for.
     */
    private static Button key(Dialog d, String text, Class<?> type) {
        List<View> all = new ArrayList<>();
        views(d.getWindow().getDecorView(), all);
        for (View v : all) {
            if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) {
                return (Button) v;
            }
        }
        throw new AssertionError("no key " + text + " " + type.getSimpleName());
    }

    /**
     * Only for keys that answer clicks; letter and symbol keys are pressed with touch instead.
     */
    private static void press(Dialog d, String... texts) {
        for (String t : texts) {
            key(d, t, ValueKey.class).performClick();
        }
    }

    /**
     * Letter and symbol keys answer touches on their panel, found by screen position; tells
     * whether a preview window showed while the key was down.
     */
    private boolean touch(Dialog d, String text) {
        // Pending main-looper work runs first, so the window count starts from a settled state.
        shadowOf(Looper.getMainLooper()).idle();
        int windows = windows();
        motion(d, text, MotionEvent.ACTION_DOWN);
        // Only the change caused by the down event is kept. A change of exactly 1 means one new
        // window, the preview.
        windows = windows() - windows;
        motion(d, text, MotionEvent.ACTION_UP);
        // Idling after the up event lets the key's input go through, so its callback reaches URLS.
        shadowOf(Looper.getMainLooper()).idle();
        return windows == 1;
    }

    private int windows() {
        // Counts every view the shadow window manager holds, including the dialog's own window, so
        // only differences are meaningful.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().size();
    }

    private static View panel(Dialog d) {
        // The first child of keyboard_panel_container is the view that receives the touches.
        return ((ViewGroup) d.findViewById(com.brinevik.android.widget.keyboard.R.id.keyboard_panel_container)).getChildAt(0);
    }

    /** A touch event for the panel at the key's centre. */
    private static MotionEvent event(Dialog d, String text, int action) {
        Button k = key(d, text, ValueKey.class);
        int[] loc = new int[2];
        k.getLocationOnScreen(loc);
        int[] origin = new int[2];
        panel(d).getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        // raw coordinates on the screen, local ones in the panel
        MotionEvent e = MotionEvent.obtain(t, t, action, loc[0] + k.getWidth() / 2f, loc[1] + k.getHeight() / 2f, 0);
        // offsetLocation moves only the local coordinates: with the panel at (0, 700), the local
        // point becomes (130, 140) and the raw point stays (130, 840).
        e.offsetLocation(-origin[0], -origin[1]);
        return e;
    }

    private static void motion(Dialog d, String text, int action) {
        panel(d).dispatchTouchEvent(event(d, text, action));
    }

    private static void done(Dialog d) {
        // Idling after the click lets the hide notice and the reply reach URLS.
        d.findViewById(com.brinevik.android.widget.keyboard.R.id.keyboard_btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberKeyboard() {
        // The text "1" seeds the value, so the first press gives "12". Length 3 then keeps "123"
        // and drops the "4".
        Dialog d = send("showNumberKeyboard", "{\"len\":3,\"id\":\"a\",\"callback\":\"cb\",\"text\":\"1\"}");
        assertTrue(d.isShowing());
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), labels(d));
        press(d, "2");
        assertEquals("javascript:cb(\"12\")", last());
        press(d, "3", "4");
        assertEquals("javascript:cb(\"123\")", last());
        key(d, null, com.brinevik.android.widget.keyboard.key.DeleteKey.class).performClick();
        assertEquals("javascript:cb(\"12\")", last());
        done(d);
        assertFalse(d.isShowing());
        // This keyboard's hide notice puts the id in single quotes.
        assertEquals("javascript:_hideKeyboard('a')", last());
    }

    @Test
    public void moneyKeyboard() {
        Dialog d = send("showMoneyKeyboard", "{\"len\":6,\"id\":\"m\",\"callback\":\"cb\"}");
        // A leading "." turns into "0.".
        press(d, ".");
        assertEquals("javascript:cb(\"0.\")", last());
        // The second point is ignored, and "2" is not added as a third decimal, even though len 6
        // is not reached.
        press(d, "5", ".", "1", "2");
        assertEquals("javascript:cb(\"0.51\")", last());
        // a long press on delete clears; a leading zero gives way to the next digit
        key(d, null, com.brinevik.android.widget.keyboard.key.DeleteKey.class).performLongClick();
        assertEquals("javascript:cb(\"\")", last());
        press(d, "0", "7");
        assertEquals("javascript:cb(\"7\")", last());
    }

    @Test
    public void idcKeyboard() {
        Dialog d = send("showIDCKeyboard", "{\"len\":18,\"id\":\"i\",\"callback\":\"cb\"}");
        // The ID-card keyboard has an X key next to the digits.
        press(d, "1", "X");
        assertEquals("javascript:cb(\"1X\")", last());
    }

    private static String stars(int n) {
        // The expected showVal is one '*' for each typed character.
        return "*".repeat(n);
    }

    private static JSONObject lastJson(String callback) throws Exception {
        String url = last();
        // The URL is the assertion message; the callback's argument has to be a JSON object.
        assertTrue(url, url.startsWith("javascript:" + callback + "({"));
        return new JSONObject(url.substring(("javascript:" + callback + "(").length(), url.length() - 1));
    }

    /** The reply on hide: SM2 ciphertext the bank's server opens, the salted digest, the mask. */
    private static void assertHideReply(String typed) throws Exception {
        JSONObject r = lastJson("cb");
        // passVal must decrypt to the typed text. passMd5 is the MD5 of that text followed by
        // KEYBOARDPLUGIN_TAG.
        assertEquals(typed, Gateway.sm2Decrypt(r.getString("passVal")));
        assertEquals(Md5Util.encode(typed + BaseKeyboardPlugin.KEYBOARDPLUGIN_TAG), r.getString("passMd5"));
        assertEquals(stars(typed.length()), r.getString("showVal"));
    }

    @Test
    public void numberPasswordKeyboard() throws Exception {
        // a call without id, callback and random first: later hides still notify the page
        done(send("showTPwdKeyboard", "{\"len\":6}"));
        Dialog d = send("showTPwdKeyboard", "{\"len\":6,\"id\":\"t\",\"callback\":\"cb\"}");
        List<String> keys = labels(d);
        // The same ten digits appear, but not in the fixed order of the number keyboard.
        assertEquals(Set.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), new HashSet<>(keys));
        assertNotEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), keys);
        press(d, "1", "2", "3");
        JSONObject r = lastJson("cb");
        // After three presses the reply holds "1" as passVal and "***" as the mask.
        assertEquals("1", r.getString("passVal"));
        assertEquals("***", r.getString("showVal"));
        // The size is marked, so the first URL after done can be checked: the hide notice with the
        // id in double quotes. The encrypted reply comes later as the last URL.
        int before = RecordingWebView.URLS.size();
        done(d);
        assertEquals("javascript:_hideKeyboard(\"t\")", RecordingWebView.URLS.get(before));
        assertHideReply("123");
    }

    @Test
    public void letterPasswordKeyboard() throws Exception {
        done(send("showLPwdKeyboard", "{\"len\":8}"));
        Dialog d = send("showLPwdKeyboard", "{\"len\":8,\"id\":\"p\",\"callback\":\"cb\"}");
        // All 26 letters are shown, and the first row is not in the usual qwerty order.
        List<String> letters = labels(d);
        assertEquals(26, new HashSet<>(letters).size());
        assertNotEquals(List.of("q", "w", "e", "r", "t", "y", "u", "i", "o", "p"), letters.subList(0, 10));
        // a press shows the key preview window
        assertTrue(touch(d, "q"));
        // Caps lock makes the labels upper case, so "W" shows up.
        key(d, null, CapsLockKey.class).performClick();
        assertTrue(labels(d).contains("W"));
        // The typed text is traced as q, then W, a space, 7 from the number panel and @ from the
        // symbol panel, giving "qW 7@" and five stars.
        touch(d, "W");
        key(d, null, SpaceKey.class).performClick();
        key(d, null, ChangeNumKey.class).performClick();
        // The number panel shows ten distinct digit keys.
        assertEquals(10, new HashSet<>(labels(d)).size());
        press(d, "7");
        key(d, null, ChangeABCKey.class).performClick();
        key(d, null, ChangeSymKey.class).performClick();
        touch(d, "@");
        key(d, null, ChangeABCKey.class).performClick();
        assertTrue(labels(d).contains("Q"));
        assertEquals("*****", lastJson("cb").getString("showVal"));
        int before = RecordingWebView.URLS.size();
        done(d);
        // The letter keyboard's hide notice uses single quotes around the id.
        assertEquals("javascript:_hideKeyboard('p')", RecordingWebView.URLS.get(before));
        assertHideReply("qW 7@");
    }

    /** A key pressed just after a quick tap keeps its own preview; a cancelled press takes it away. */
    @Test
    public void aQuickSecondPressKeepsItsPreviewUntilCancelled() {
        Dialog d = send("showLPwdKeyboard", "{\"len\":8,\"id\":\"p\",\"callback\":\"cb\"}");
        List<String> letters = labels(d);
        assertTrue(touch(d, letters.get(0)));
        // Letting 300 ms pass allows the first preview's timers to run out before the baseline is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int base = windows();
        // a quick tap (its preview stays 150 ms), then the next key
        MotionEvent down = event(d, letters.get(0), MotionEvent.ACTION_DOWN);
        MotionEvent up = event(d, letters.get(0), MotionEvent.ACTION_UP);
        panel(d).dispatchTouchEvent(down);
        panel(d).dispatchTouchEvent(up);
        // The next key goes down at once, within the quick tap's 150 ms.
        motion(d, letters.get(1), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After 300 ms exactly one preview is left: the second key's preview, while the quick
        // tap's preview is gone.
        assertEquals(base + 1, windows());
        motion(d, letters.get(1), MotionEvent.ACTION_CANCEL);
        // A cancelled press removes its preview at once.
        assertEquals(base, windows());
    }

    @Test
    public void aRequestWithoutLenDoesNotStopLaterHideNotices() throws Exception {
        // Sent without len and never hidden; the next request replaces it.
        send("showNumberKeyboard", "{\"id\":\"a\",\"callback\":\"cb\"}");
        Dialog d = send("showNumberKeyboard", "{\"len\":2,\"id\":\"b\",\"callback\":\"cb\"}");
        done(d);
        // The hide notice for "b" still arrives after the request without len.
        assertEquals("javascript:_hideKeyboard('b')", last());
    }

    @Test
    public void anotherKeyboardHidesTheShownOne() {
        Dialog first = send("showNumberKeyboard", "{\"len\":4,\"id\":\"a\",\"callback\":\"cb\"}");
        int before = RecordingWebView.URLS.size();
        Dialog second = send("showIDCKeyboard", "{\"len\":18,\"id\":\"i\",\"callback\":\"cb\"}");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // The first keyboard's hide notice is among the URLs loaded since the mark.
        assertTrue(RecordingWebView.URLS.subList(before, RecordingWebView.URLS.size())
                .contains("javascript:_hideKeyboard('a')"));
    }

    /** The key sound follows the system's touch-sound switch. */
    @Test
    public void keySoundFollowsTheSystemSwitch() {
        // The field names mainPanel, soundFeedback, soundPool, listener and playedSounds are read
        // by reflection, so renaming any of them breaks this test. With the switch off,
        // soundFeedback stays null.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        send("showNumberKeyboard", "{\"len\":4,\"id\":\"a\",\"callback\":\"cb\"}");
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(BaseKeyboardPlugin.gLastShowKeyboard, "mainPanel"), "soundFeedback"));
        // The first keyboard is hidden before the setting changes, so the next show builds under
        // the new value.
        BaseKeyboardPlugin.gLastShowKeyboard.hideKeyboard();

        Settings.System.putInt(activity.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        Dialog d = send("showNumberKeyboard", "{\"len\":4,\"id\":\"a\",\"callback\":\"cb\"}");
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(BaseKeyboardPlugin.gLastShowKeyboard, "mainPanel"), "soundFeedback");
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        Object shadowPool = Shadow.extract(pool);
        // the platform reports the asset loaded
        SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowPool, "listener");
        // Reports sample 1 loaded with status 0, meaning success.
        loaded.onLoadComplete(pool, 1, 0);
        press(d, "5");
        // One press plays exactly one sound.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(shadowPool, "playedSounds")).size());
    }
}
