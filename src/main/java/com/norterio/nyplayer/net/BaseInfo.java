package com.norterio.nyplayer.net;

/**
 * What Gson parses from an HTTP error body: the message, with the HTTP code set after.
 */
public class BaseInfo {
    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
