/*
 * Lists the status codes a liveness phase can report as static int fields, and an instance wraps
 * one reported code with an optional Location. The codes fall into hexadecimal bands: image checks
 * 0x001 to 0x005, target checks 0x00A to 0x01A with face position at 0x014, motion 0x01E to 0x020,
 * anti-spoof 0x028 to 0x029, OCR 0x046 to 0x048, and final states 0x05A, 0x062 and 0x063.
 * ST_PHASE_STATUS_BEGIN has no initializer, so it is 0, below every other code. toString is
 * native.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

public class InteractivePhaseStatus {

    /**
     * 活体检测没有活动状态。
     */
    public static int ST_PHASE_STATUS_BEGIN;


    /**
     * Image invalid.
     */
    public static int ST_PHASE_STATUS_IMAGE_INVALID = 0x001;


    /**
     * Image valid.
     */
    public static int ST_PHASE_STATUS_IMAGE_VALID = 0x002;


    /**
     * 图像质量差
     */
    public static int ST_PHASE_STATUS_QUALITY_LOW = 0x003;


    /**
     * No target.
     */
    public static int ST_PHASE_STATUS_NO_TARGET = 0x00A;


    ///////////// 多个、单个目标 ///////////////////


    /**
     * Multi-target.
     */
    public static int ST_PHASE_STATUS_MULTI_TARGET = 0x00B;

    /**
     * Target change.
     */
    public static int ST_PHASE_STATUS_TARGET_CHANGE = 0x00C;

    /**
     * 目标丢失，图像帧不在有效帧内
     */
    public static int ST_PHASE_STATUS_TARGET_LOST = 0x00D;

    /**
     * Single-target.
     */
    public static int ST_PHASE_STATUS_SINGLE_TARGET = 0x00E;

    /**
     * Target too small.(目标过小)
     */
    public static int ST_PHASE_STATUS_TARGET_TOOSMALL = 0x015;

    /**
     * Target too Large.(目标过大)
     */
    public static int ST_PHASE_STATUS_TARGET_TOOLARGE = 0x016;

    /**
     * 人脸遮挡：遮挡眉毛
     */
    public static int ST_PHASE_STATUS_OCCLUSION_BROW = 0x017;


    /**
     * 人脸遮挡：遮挡眼睛
     */
    public static int ST_PHASE_STATUS_OCCLUSION_EYE = 0x018;

    /**
     * 人脸遮挡：遮挡鼻子
     */
    public static int ST_PHASE_STATUS_OCCLUSION_NOSE = 0x019;

    /**
     * 人脸遮挡：遮挡嘴巴
     */
    public static int ST_PHASE_STATUS_OCCLUSION_MOUTH = 0x01A;

    /**
     * 图像质量差
     */
    public static int ST_PHASE_STATUS_QUALITY_LOW1 = 0x004;


    /**
     * 图像质量差
     */
    public static int ST_PHASE_STATUS_QUALITY_LOW2 = 0x005;

    /**
     * This has the same value, 0x005, as ST_PHASE_STATUS_QUALITY_LOW2. A phaseStatus of 5
     * therefore equals both constants, and a comparison cannot tell them apart.
     */
    public static int ST_PHASE_STATUS_QUALITY_LOW3 = 0x005;

    /**
     * 人脸位置不合法，不在指定区域或少于阈值.
     */
    public static int ST_PHASE_STATUS_LOCATION_INVALID = 0x014;


    /**
     * Anti spoof fail.
     */
    public static int ST_PHASE_STATUS_ANTISPOOF_FAIL = 0x028;

    /**
     * Anti spoof passed.
     */
    public static int ST_PHASE_STATUS_ANTISPOOF_PASS = 0x029;


    /**
     * action failed.
     */
    public static int ST_PHASE_STATUS_MOTION_FAIL = 0x01E;

    /**
     * action passing.
     */
    public static int ST_PHASE_STATUS_MOTION_PASSING = 0x01F;


    /**
     * action passed.
     */
    public static int ST_PHASE_STATUS_MOTION_PASSED = 0x020;


    /**
     * Finished detector threshold.
     */
    public static int ST_PHASE_STATUS_FIN_THRESHOLD = 0x05A;


    /**
     * 正在OCR检测
     */
    public static int ST_PHASE_STATUS_OCR_DETECTING = 0x046;

    /**
     * 图片导入不合法
     */
    public static int  ST_PHASE_STATUS_ROI_IMAGE_INVAILD = 0x047;

    /**
     * ocr识别成功
     */
    public static int ST_PHASE_STATUS_OCR_RECOG_OK = 0x048;


    /**
     * 活体检测通过
     */
    public static int ST_PHASE_STATUS_PASS = 0x063;

    /**
     * Hacking.
     */
    public static int ST_PHASE_STATUS_HACK = 0x062;


    /**
     * Holds one of the codes above, for example 0x029 (decimal 41) for a passed anti-spoof check.
     * The constructors store it without checking it against the list.
     */
    public int phaseStatus;


    /**
     * May be null; the one-argument constructor always leaves it null.
     */
    public Location location;


    public InteractivePhaseStatus (int status) {
        this(status, null);
    }
    public InteractivePhaseStatus (int status, Location location) {
        phaseStatus = status;
        this.location = location;
    }


    /**
     * Implemented in native code, so this class does not define the text format.
     */
    @Override
    public native String toString();
}
