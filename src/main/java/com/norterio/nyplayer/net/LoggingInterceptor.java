/*
 * OkHttp interceptor that logs the request URL, connection and headers and forwards the request
 * down the chain. It then logs the response URL, headers, elapsed milliseconds and full body text.
 */
package com.norterio.nyplayer.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {
    private final String TAG = "LoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Time is taken before proceed and again right after it returns, so delayTime excludes
        // body reading; for example, 1000 and 1250 give 250 ms.
        long requestTime = System.currentTimeMillis();
        HttpUrl requestUrl = request.url();
        Connection requestConnection = chain.connection();
        Headers requestHeaders = request.headers();
        Log.e(TAG, "===LoggingInterceptor===发送==requestUrl=" + requestUrl);
        Log.e(TAG, "===LoggingInterceptor===发送==requestConnection=" + requestConnection);
        Log.e(TAG, "===LoggingInterceptor===发送==requestHeaders=" + requestHeaders);

        Response response = chain.proceed(chain.request());
        long responseTime = System.currentTimeMillis();
        response.peekBody(1024 * 1024);

        HttpUrl responseUrl = response.request().url();
        MediaType mediaType = response.body().contentType();
        // Reading the body consumes it, so it is kept as a string and returned below in a rebuilt
        // response with the same media type.
        String content = response.body().string();
        Headers responseHeaders = response.headers();
        long delayTime = responseTime - requestTime;
        Log.e(TAG, "=====LoggingInterceptor===接收==responseUrl=" + responseUrl);
        Log.e(TAG, "=====LoggingInterceptor===接收==responseHeaders=" + responseHeaders);
        Log.e(TAG, "=====LoggingInterceptor===接收==delayTime=" + delayTime);
        Log.e(TAG, "=====LoggingInterceptor===接收==content=" + content);
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    }
}
