package com.brinevik.mobile.network.event;

/**
 * Posted on the EventBus for the response statuses that concern the whole app (005, 009).
 */
public class RespEvent {

    private final String status;
    private final String message;

    public RespEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
