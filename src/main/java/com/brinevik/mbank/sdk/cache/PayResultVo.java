package com.brinevik.mbank.sdk.cache;

/**
 * The raw payResult text a page handed over.
 */
public class PayResultVo {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
