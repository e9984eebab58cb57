package com.norterio.nyplayer.net;

/**
 * The outcome of a request that HttpNetConnection.enqueue posts on the default EventBus: the body,
 * the error info or the Throwable in data, with the success flag and the HTTP code.
 */
public class Event {
    public Object data;
    private boolean success;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
