package com.norterio.nyplayer.net;

/**
 * Default base URL, also used as the key for the shared connection instance.
 */
public class Urls {
    /**
     * 默认的
     * The system property nyplayer.host takes its place when it is set.
     */
    public static final String RETROFIT_HOST_URL = System.getProperty("nyplayer.host", "https://openapi.player-sdk.example");
}
