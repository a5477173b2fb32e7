/*
 * Stand-in for the vendor's card OCR SDK (native models, not to be had): only the members the
 * card screens call. Its licence check stays in force and refuses.
 */
package com.sensetime.senseid.sdk.ocr.id;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** One scanned card: side 0 both, 1 front, 2 back. */
public class IdCardInfo {
    public enum ImageType {
        CAMERA
    }

    public int side;
    public String authority;
    public String timeLimit;
    public String name;
    public String gender;
    public String nation;
    public String birthdayYear;
    public String birthdayMonth;
    public String birthdayDay;
    public String address;
    public String number;
    public Bitmap frontImage;
    public Bitmap backImage;
    public Rect nameRect;
    public Rect numberRect;
    public Rect photoRect;

    public int getSide() { return side; }
    public String getAuthority() { return authority; }
    public String getTimeLimit() { return timeLimit; }
    public ImageType getBackImageType() { return ImageType.CAMERA; }
    public ImageType getFrontImageType() { return ImageType.CAMERA; }
    public Bitmap getBackImage() { return backImage; }
    public Bitmap getFrontImage() { return frontImage; }
    public String getName() { return name; }
    public String getGender() { return gender; }
    public String getNation() { return nation; }
    public String getBirthdayYear() { return birthdayYear; }
    public String getBirthdayMonth() { return birthdayMonth; }
    public String getBirthdayDay() { return birthdayDay; }
    public String getAddress() { return address; }
    public String getNumber() { return number; }
    public Rect getNameRect() { return nameRect; }
    public Rect getNumberRect() { return numberRect; }
    public Rect getPhotoRect() { return photoRect; }
}
