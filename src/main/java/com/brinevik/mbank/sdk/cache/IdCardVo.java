/*
 * A plain holder for one scanned ID card's fields, filled through setters. Every value is stored
 * as given, with no checks or format rules, and the two images are Base64 text.
 */
package com.brinevik.mbank.sdk.cache;

/**
 * One scanned ID card (front and/or back side); images as Base64.
 */
public class IdCardVo {
    private String authority;
    /**
     * The validity dates are free-form strings; no date format is enforced here.
     */
    private String idCardEffectDate;
    private String idCardExpireDate;
    /**
     * Null until the back side has been scanned.
     */
    private String idCardBackImage;
    private String name;
    private String gender;
    private String birthDay;
    private String nation;
    private String address;
    private String idCardNumber;
    /**
     * Null until the front side has been scanned. Either image can be missing when only one side
     * was scanned.
     */
    private String idCardFrontImage;

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setIdCardEffectDate(String idCardEffectDate) {
        this.idCardEffectDate = idCardEffectDate;
    }

    public void setIdCardExpireDate(String idCardExpireDate) {
        this.idCardExpireDate = idCardExpireDate;
    }

    public void setIdCardBackImage(String idCardBackImage) {
        this.idCardBackImage = idCardBackImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setIdCardFrontImage(String idCardFrontImage) {
        this.idCardFrontImage = idCardFrontImage;
    }
}
