/*
 * Builds the liveness screen under Robolectric with a motion sequence in its intent and checks
 * what it shows: the licence refusal together with the page's text, the step labels and connecting
 * lines as motions are set, and the conversion of a raw BGR frame to a bitmap. The motion fragment
 * found in the motions container holds the current motion, and onMotionSet on the activity and
 * resetMotionStep on the fragment both change the step lines' colours.
 */
package com.brinevik.mbank.sdk.sensetime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.sensetime.base.ui.MotionsControlFragment;
import com.brinevik.mbank.sdk.sensetime.interactive.ui.InteractiveActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The liveness screen: the vendor licence refusal (no licence ships) and the motion steps. */
@RunWith(RobolectricTestRunner.class)
public class VendorScreensTest {

    @Test
    public void livenessScreenShowsTheLicenceRefusalAndThePagesText() {
        // The info text carries HTML markup; the screen shows only its plain text.
        Intent intent = new Intent().putExtra(InteractiveActivity.EXTRA_SEQUENCES, new int[]{1, 2, 3})
                .putExtra(InteractiveActivity.EXTRA_INFOS, "<b>请本人操作</b>");
        ActivityController<InteractiveActivity> c = Robolectric.buildActivity(InteractiveActivity.class, intent).setup();
        InteractiveActivity activity = c.get();
        // Runs the work the screen posted on start, where the licence check fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.common_load_error),
                ((TextView) activity.findViewById(R.id.txt_hint)).getText().toString());
        assertEquals("licence file not found", ShadowToast.getTextOfLatestToast());
        assertEquals("请本人操作", ((TextView) activity.findViewById(R.id.tv_showword)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_showword).getVisibility());

        c.destroy();
    }

    @Test
    public void motionStepsFollowTheDetectorsMotions() {
        Intent intent = new Intent().putExtra(InteractiveActivity.EXTRA_SEQUENCES, new int[]{1, 2, 3});
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class, intent).setup().get();
        MotionsControlFragment steps = (MotionsControlFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.motions_container);
        // Step three shows the sequence's third motion, 3, as the nod label.
        assertEquals(activity.getString(R.string.common_nod),
                ((TextView) activity.findViewById(R.id.txt_step_three)).getText().toString());

        // Setting the second motion, index 1 with type 2, makes type 2 current and shows its
        // description as the hint.
        activity.onMotionSet(0, 1);
        activity.onMotionSet(1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, steps.getCurrentMotionStatus().motionType);
        assertEquals(activity.getString(R.string.common_mouth_description),
                ((TextView) activity.findViewById(R.id.txt_motion_hint)).getText().toString());
        int yellow = activity.getColor(R.color.common_interaction_ginger_yellow);
        int gray = activity.getColor(R.color.common_interaction_light_gray);
        // Only the line leading into the current step is highlighted: with step two current, the
        // first line is yellow and the second gray.
        assertEquals(yellow, lineColor(activity, R.id.line_first_to_second));
        assertEquals(gray, lineColor(activity, R.id.line_second_to_third));

        // a status the screen has no hint for shows the current motion's description
        activity.onStatusUpdate(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.common_mouth_description),
                ((TextView) activity.findViewById(R.id.txt_hint)).getText().toString());
        // Moving to step three shifts the highlight to the second line and turns the first back to
        // gray.
        activity.onMotionSet(2, 3);
        assertEquals(gray, lineColor(activity, R.id.line_first_to_second));
        assertEquals(yellow, lineColor(activity, R.id.line_second_to_third));
        // Resetting the steps turns the lines gray again.
        steps.resetMotionStep();
        assertEquals(gray, lineColor(activity, R.id.line_second_to_third));
    }

    @Test
    public void fiveMotionsShowTheFirstFourSteps() {
        // Five motions but only four step labels; the fourth shows motion 4 as the yaw label.
        Intent intent = new Intent().putExtra(InteractiveActivity.EXTRA_SEQUENCES, new int[]{1, 2, 3, 4, 1});
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.common_yaw),
                ((TextView) activity.findViewById(R.id.txt_step_four)).getText().toString());
    }

    @Test
    public void bgrFrameFillsTheTopLeftPixel() throws Exception {
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class).setup().get();
        // The converter is private, so it is reached by reflection.
        Method bgr2Bitmap = InteractiveActivity.class.getDeclaredMethod("bgr2Bitmap", byte[].class, int.class, int.class, int.class);
        bgr2Bitmap.setAccessible(true);
        // Six bytes make one row of two pixels at three bytes each, blue, green, red; all 0xFF
        // means both pixels are white.
        byte[] white = new byte[6];
        Arrays.fill(white, (byte) 0xFF);
        Bitmap bitmap = (Bitmap) bgr2Bitmap.invoke(activity, white, 2, 1, 0);
        // The first pixel must match its neighbour, so the row's first three bytes were converted
        // too.
        assertEquals(bitmap.getPixel(1, 0), bitmap.getPixel(0, 0));
    }

    private static int lineColor(InteractiveActivity activity, int id) {
        // The step lines use a plain colour background; any other drawable would fail this cast.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }
}
