/*
 * Shows a row of one to four motion steps, each with a label, a ripple icon and a line leading
 * into it from the previous step. The caller fills the step list with addAllMotions before the
 * view is created. onCreateView then picks a layout from the step count and sets the labels.
 * Afterwards, updateMotionStep and resetMotionStep drive each step's ripple animation and
 * connecting line, and getCurrentMotionStatus returns the step last marked CURRENT.
 */
package com.brinevik.mbank.sdk.sensetime.base.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.sensetime.base.widget.WaterRippleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于控制UI动作步骤，每个步骤都有其独立状态
 */
public class MotionsControlFragment extends Fragment {
    /**
     * Step order defines the index used everywhere else: entry 0 is the first step on screen,
     * entry 3 the fourth.
     */
    private List<MotionStatus> mMotionStatus = new ArrayList<>();
    private View mLayoutView = null;
    /**
     * Stays -1 until some call to updateMotionStep passes CURRENT; getCurrentMotionStatus reads
     * it.
     */
    private int mCurrentIndex = -1;

    public static MotionsControlFragment newInstance() {
        MotionsControlFragment fragment = new MotionsControlFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no steps there is no view, and updateMotionStep then returns before touching
        // mLayoutView because it checks for an empty list first.
        if (mMotionStatus.isEmpty()) return null;
        // Passing false leaves attaching the inflated view to the fragment machinery; the view is
        // kept so the step methods can look up their widgets.
        mLayoutView = inflater.inflate(getLayoutResource(), container, false);
        initView();
        return mLayoutView;
    }

    private void initView() {
        // A list longer than four shows its first four in the four-step layout.
        switch (mMotionStatus.size()) {
            case 4:
            default:
                initFirstStep();
                initSecondStep();
                initThirdStep();
                initForthStep();
                break;
            case 3:
                initFirstStep();
                initSecondStep();
                initThirdStep();
                break;
            case 2:
                initFirstStep();
                initSecondStep();
                break;
            case 1:
                initFirstStep();
                break;
        }
    }

    private void initFirstStep() {
        // Both the null view and the list size are checked, so calling this with fewer steps than
        // the layout expects is a no-op.
        if (mLayoutView != null && mMotionStatus.size() >= 1) {
            TextView firstStep = mLayoutView.findViewById(R.id.txt_step_one);
            firstStep.setText((mMotionStatus.get(0)).nameResID);
        }
    }

    private void initSecondStep() {
        if (mLayoutView != null && mMotionStatus.size() >= 2) {
            TextView secondStep = mLayoutView.findViewById(R.id.txt_step_two);
            secondStep.setText((mMotionStatus.get(1)).nameResID);
        }
    }

    private void initThirdStep() {
        if (mLayoutView != null && mMotionStatus.size() >= 3) {
            TextView thirdStep = mLayoutView.findViewById(R.id.txt_step_three);
            thirdStep.setText((mMotionStatus.get(2)).nameResID);
        }
    }

    private void initForthStep() {
        if (mLayoutView != null && mMotionStatus.size() >= 4) {
            TextView forthStep = mLayoutView.findViewById(R.id.txt_step_four);
            forthStep.setText((mMotionStatus.get(3)).nameResID);
        }
    }

    /**
     * Step counts from 1 to 4 each map to their own layout; more than four take the four-step one.
     */
    private int getLayoutResource() {
        // Only reached with an empty list, which onCreateView already rejects before inflating.
        if (mMotionStatus.isEmpty()) return -1;
        switch (mMotionStatus.size()) {
            case 1:
                return R.layout.layout_one_motion_step;
            case 2:
                return R.layout.layout_two_motion_steps;
            case 3:
                return R.layout.layout_three_motion_steps;
            case 4:
            default:
                return R.layout.layout_four_motion_steps;
        }
    }

    public void resetMotionStep() {
        if (mMotionStatus != null && !mMotionStatus.isEmpty()) {
            // Every index is set to UNDO, which stops all ripples and grays every connecting line;
            // indices past 3 pass the range check but fall into the default branch and change
            // nothing.
            for (int i = 0; i < mMotionStatus.size(); i++) {
                updateMotionStep(i, MotionStatus.MotionPhase.UNDO);
            }
        }
    }

    public void updateMotionStep(int index, MotionStatus.MotionPhase motionPhase) {
        // The CURRENT index is recorded before the range check, so it is stored even when no step
        // view is updated.
        if (motionPhase == MotionStatus.MotionPhase.CURRENT) {
            mCurrentIndex = index;
        }
        // Valid indices run from 0 to size minus 1; for example, with three steps, index 3 returns
        // here.
        if (mMotionStatus.isEmpty() || index < 0 || index > mMotionStatus.size() - 1) return;
        switch (index) {
            case 0:
                WaterRippleView firstStepRipple = mLayoutView.findViewById(R.id.ripple_step_first);
                updateStepState(firstStepRipple, motionPhase);
                break;
            case 1:
                WaterRippleView secondStepRipple = mLayoutView.findViewById(R.id.ripple_step_second);
                updateStepState(secondStepRipple, motionPhase);
                View lineBetweenFirstAndSecondStep = mLayoutView.findViewById(R.id.line_first_to_second);
                // The line into a step is ginger yellow only while that step is CURRENT; UNDO and
                // COMPLETED both turn it light gray. For example, marking step 1 COMPLETED and
                // step 2 CURRENT grays the first line and colors the second.
                lineBetweenFirstAndSecondStep.setBackgroundColor(motionPhase == MotionStatus.MotionPhase.CURRENT ? getResources().getColor(R.color.common_interaction_ginger_yellow) : getResources().getColor(R.color.common_interaction_light_gray));
                break;
            case 2:
                WaterRippleView thirdStepRipple = mLayoutView.findViewById(R.id.ripple_step_third);
                updateStepState(thirdStepRipple, motionPhase);
                View lineBetweenSecondAndThirdStep = mLayoutView.findViewById(R.id.line_second_to_third);
                lineBetweenSecondAndThirdStep.setBackgroundColor(motionPhase == MotionStatus.MotionPhase.CURRENT ? getResources().getColor(R.color.common_interaction_ginger_yellow) : getResources().getColor(R.color.common_interaction_light_gray));
                break;
            case 3:
                WaterRippleView forthStepRipple = mLayoutView.findViewById(R.id.ripple_step_fourth);
                updateStepState(forthStepRipple, motionPhase);
                View lineBetweenThirdAndFourthStep = mLayoutView.findViewById(R.id.line_third_to_fourth);
                lineBetweenThirdAndFourthStep.setBackgroundColor(motionPhase == MotionStatus.MotionPhase.CURRENT ? getResources().getColor(R.color.common_interaction_ginger_yellow) : getResources().getColor(R.color.common_interaction_light_gray));
                break;
            default:
                break;
        }
    }

    /**
     * UNDO shows the wait icon and stops the ripple. CURRENT configures the ripple, shows the
     * in-progress icon and starts it. COMPLETED stops it and shows the done icon.
     */
    private void updateStepState(WaterRippleView ripple, MotionStatus.MotionPhase motionPhase) {
        switch (motionPhase) {
            case UNDO:
                ripple.setCenterIconResource(R.drawable.common_ic_motion_step_wait);
                ripple.stop();
                break;
            case CURRENT:
                ripple.setCenterImageRatio(0.93333334f);
                ripple.setRippleSpeed(17);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The stroke is 8 dp converted to pixels through the activity's context.
                    ripple.setRippleStrokeWidth(WaterRippleView.dip2px(activity.getApplicationContext(), 8f));
                } else {
                    // Without an activity, the same 8 dp conversion uses the system display
                    // density and rounds by adding 0.5 before truncating; at density 2.75, 8 ×
                    // 2.75 + 0.5 = 22.5, which gives 22 px.
                    ripple.setRippleStrokeWidth((int) (8f * Resources.getSystem().getDisplayMetrics().density + 0.5));
                }
                ripple.setCenterIconResource(R.drawable.common_ic_motion_step_ing);
                ripple.start();
                break;
            case COMPLETED:
                ripple.stop();
                ripple.setCenterIconResource(R.drawable.common_ic_motion_step_done);
                break;
        }
    }

    public void addAllMotions(List<MotionStatus> motionStatusList) {
        // Replaces any earlier steps rather than appending to them. It only affects the layout and
        // labels if it is called before onCreateView, because those are fixed once the view is
        // inflated.
        mMotionStatus.clear();
        mMotionStatus.addAll(motionStatusList);
    }

    /**
     * 获取当前运动状态
     */
    public MotionStatus getCurrentMotionStatus() {
        // Requires that a step has been marked CURRENT with an index inside the list; while
        // mCurrentIndex is still -1, the list lookup throws IndexOutOfBoundsException.
        return mMotionStatus.get(mCurrentIndex);
    }
}
