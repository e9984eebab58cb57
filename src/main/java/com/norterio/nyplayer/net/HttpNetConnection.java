/*
 * Caches one Retrofit-backed connection per host URL in a static map. Each instance builds an
 * OkHttpClient with a 10 MiB cache in the context's cache directory, 10-second timeouts and a
 * RetryIntercepter(3), then a Retrofit with Gson and RxJava2 adapters. Callers build service
 * interfaces with create and submit calls through enqueue.
 */
package com.norterio.nyplayer.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norterio.nyplayer.net.Interceptor.RetryIntercepter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 生成网络连接实例单例
 */
public class HttpNetConnection {
    private OkHttpClient mClient;
    private Retrofit mRetrofit;
    /**
     * Keyed by host string; an entry is built once and reused on every later lookup of the same
     * key.
     */
    private static Map<String, HttpNetConnection> connectionMap = new HashMap<>();
    private static Context mContext;

    public static HttpNetConnection getInstance(Context context) {
        mContext = context;
        if (connectionMap.get(Urls.RETROFIT_HOST_URL) == null) {
            connectionMap.put(Urls.RETROFIT_HOST_URL, new HttpNetConnection());
        }
        return connectionMap.get(Urls.RETROFIT_HOST_URL);
    }

    public static HttpNetConnection getInstance(String host) {
        // This overload does not set mContext, so building a new instance relies on a context
        // stored by an earlier getInstance(Context) call, read in setHttpNetConnection for the
        // cache directory.
        if (connectionMap.get(host) == null) {
            connectionMap.put(host, new HttpNetConnection(host));
        }
        return connectionMap.get(host);
    }

    private HttpNetConnection() {
        setHttpNetConnection(Urls.RETROFIT_HOST_URL);
    }

    private void setHttpNetConnection(String host) {
        //okhttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置缓存目录和缓存大小
        Cache cache = new Cache(mContext.getCacheDir(), 10 * 1024 * 1024);
        builder.cache(cache)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        //设置重试拦截器
        builder.addInterceptor(new RetryIntercepter(3));
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        mClient = builder.build();
        mRetrofit = new Retrofit.Builder().baseUrl(host)
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private HttpNetConnection(String host) {
        setHttpNetConnection(host);
    }

    /**
     * 创建请求
     */
    public <T> T create(Class<T> t) {
        return mRetrofit.create(t);
    }


    /**
     * 将请求放入处理队列，并设置回调监听
     */
    public <T> void enqueue(Call<T> call,Event event) {
        // Runs asynchronously; the outcome reaches the app only as an EventBus post of the given
        // event.
        call.enqueue(new CallBackProcessor<T>(event));
    }
}
