package com.brinevik.mbank.sdk.sensetime.base.ui;

/**
 * One step of the liveness motions: its type (1 blink, 2 mouth, 3 nod, 4 yaw), the step's name
 * and the hint that describes it.
 */
public class MotionStatus {
    public enum MotionPhase {
        UNDO, CURRENT, COMPLETED
    }

    public int motionType;
    public int nameResID;
    public int descriptionResID;

    public MotionStatus(int motionType, int nameResID, int descriptionResID) {
        this.motionType = motionType;
        this.nameResID = nameResID;
        this.descriptionResID = descriptionResID;
    }
}
