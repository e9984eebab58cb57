package com.norterio.nyplayer.net;

/**
 * Default base URL, also used as the key for the shared connection instance.
 */
public class Urls {
    /**
     * 默认的
     */
    public static final String RETROFIT_HOST_URL = "https://openapi.player-sdk.example";
}
