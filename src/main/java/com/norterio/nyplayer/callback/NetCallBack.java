/*
 * Retrofit callback that sorts BaseMsg replies into success or failure by their code string.
 * Subclasses override onSuccess and onFailed, and the default failure path only logs the message.
 */
package com.norterio.nyplayer.callback;

import com.apkfuns.logutils.LogUtils;
import com.norterio.nyplayer.base.BaseMsg;
import com.norterio.nyplayer.constants.ApiConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetCallBack<T> implements Callback<BaseMsg<T>> {


    @Override
    public void onResponse(Call<BaseMsg<T>> call, Response<BaseMsg<T>> response) {
        // Codes "200" and "1" both count as success; any other code, null included, takes the
        // failure branch with the server's msg.
        if (ApiConstants.SUCCESS_CODE_200.equals(response.body().getCode())|| ApiConstants.SUCCESS_CODE_1.equals(response.body().getCode()))
            onSuccess(response.body());
        else
            onFailed(response.body().getMsg());
    }

    @Override
    public void onFailure(Call<BaseMsg<T>> call, Throwable t) {
        onFailed(t.getMessage());
    }

    public void onFailed(String msg) {
        LogUtils.e(msg);
    }

    public void onSuccess(BaseMsg<T> request) {

    }


}
