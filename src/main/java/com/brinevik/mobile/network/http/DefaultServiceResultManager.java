/*
 * Supplies the fixed response JSON keys STATUS and MSG, and "1" as the status value that means
 * success.
 */
package com.brinevik.mobile.network.http;

public class DefaultServiceResultManager implements APPResponseHandler.ServiceResultManager {

    @Override
    public String getMessgaeKey() {

        return "MSG";
    }

    @Override
    public String getResultKey() {

        return "";
    }

    @Override
    public String getStatusKey() {

        return "STATUS";
    }

    @Override
    public String getSuccessStatus() {
        return "1";
    }
}
