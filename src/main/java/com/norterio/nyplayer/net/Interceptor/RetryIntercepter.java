package com.norterio.nyplayer.net.Interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request again while its response is not successful, at most maxRetry more times, and
 * returns the last response.
 */
public class RetryIntercepter implements Interceptor {
    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        for (int retry = 0; !response.isSuccessful() && retry < maxRetry; retry++) {
            response.close();
            response = chain.proceed(chain.request());
        }
        return response;
    }
}
