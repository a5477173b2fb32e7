/*
 * Plain holder for four bank card values, all Strings, each with a getter and setter that store
 * and return it with no checks, so any field may be null or empty. BankCardCache keeps instances
 * of this type.
 */
package com.brinevik.mbank.sdk.cache;

public class BankCardVo {
    private String extra_card_number;
    private String extra_bank_name;
    private String extra_card_type;
    /**
     * The image is held as a String, not a bitmap, and nothing in this class reads or checks its
     * content.
     */
    private String extra_card_result_image;

    public String getExtra_card_number() {
        return extra_card_number;
    }

    public void setExtra_card_number(String extra_card_number) {
        this.extra_card_number = extra_card_number;
    }

    public String getExtra_bank_name() {
        return extra_bank_name;
    }

    public void setExtra_bank_name(String extra_bank_name) {
        this.extra_bank_name = extra_bank_name;
    }

    public String getExtra_card_type() {
        return extra_card_type;
    }

    public void setExtra_card_type(String extra_card_type) {
        this.extra_card_type = extra_card_type;
    }

    public String getExtra_card_result_image() {
        return extra_card_result_image;
    }

    public void setExtra_card_result_image(String extra_card_result_image) {
        this.extra_card_result_image = extra_card_result_image;
    }
}
