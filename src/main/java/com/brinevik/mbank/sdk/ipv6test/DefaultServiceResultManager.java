/*
 * Gives the default gateway result convention: status under "STATUS", message under "MSG", an
 * empty result key, and "1" as the success status.
 */
package com.brinevik.mbank.sdk.ipv6test;

public class DefaultServiceResultManager implements APPIpv6ResponseHandler.ServiceResultManager {
    @Override
    public String getStatusKey() {
        return "STATUS";
    }

    @Override
    public String getMessgaeKey() {
        return "MSG";
    }

    @Override
    public String getResultKey() {
        return "";
    }

    @Override
    public String getSuccessStatus() {
        return "1";
    }
}
