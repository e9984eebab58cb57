package com.norterio.nyplayer.base;

/**
 * The licence server's answer, as Gson parses it: a code, a message and the data.
 */
public class BaseMsg<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
