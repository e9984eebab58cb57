/*
 * Turns each Retrofit result into one EventBus post of the Event given at construction. Successful
 * statuses post the body, other statuses post a BaseInfo parsed from the error body, and
 * exceptions post the Throwable.
 */
package com.norterio.nyplayer.net;

import android.util.Log;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 专门处理所有http请求的后续操作
* 处理成功与项目自定义的逻辑，最后按照规则封装后处理事件的key和值
* */
class CallBackProcessor<T> implements Callback<T> {

    /**
     * The same Event instance is filled and posted on every outcome, so subscribers receive the
     * very object the caller passed in.
     */
    private Event event;

    public CallBackProcessor(Event event) {
        this.event = event;
    }

    private void post(Object data, boolean success) {
        event.data = data;
        event.setSuccess(success);
        EventBus.getDefault().post(event);
    }

    private void post(Object data, boolean success, int code) {
        event.data = data;
        event.setCode(code);
        event.setSuccess(success);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        Log.d("OnResponse", "Http request onResponse, the raw is " + response.raw() + ", message is " + response.message()
                + ", code is " + response.code());
        try {
            int code = response.code();
            if (response.isSuccessful()) {
                T data =response.body();
                post(data, true, code);

            } else {
                ResponseBody errorBody = response.errorBody();
                String errorStr = errorBody.string();
                BaseInfo info = new Gson().fromJson(errorStr, BaseInfo.class);
                // Gson returns null for an empty error body, so a placeholder BaseInfo carries a
                // network-failure message instead.
                if (info == null) {
                    info = new BaseInfo();
                    info.setMessage("网络出现故障...");
                }
                info.setCode(code);
                post(info, false, code);
            }
        } catch (Exception e) {
            // A failed body read or malformed error JSON lands here and is posted as a Throwable
            // rather than a BaseInfo.
            onFailure(call, e);
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // This overload leaves the event's code as it was.
        post(t, false);

    }
}
