/*
 * Keeps a process-wide instance that sends the app's package name and a licence to the auth API
 * and records the result as an AuthStatus. init clears isLoaded, and either network callback sets
 * it back to true; NYPlayer polls for that before reading playerSDKAuthState.
 */
package com.norterio.nyplayer;

import android.content.Context;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.norterio.nyplayer.api.ApiService;
import com.norterio.nyplayer.base.BaseMsg;
import com.norterio.nyplayer.callback.IAuthInfoCallback;
import com.norterio.nyplayer.callback.NetCallBack;
import com.norterio.nyplayer.constants.AuthStatus;
import com.norterio.nyplayer.net.HttpNetConnection;

public class NYPlayerBase {
    public Context context;
    /**
     * Created lazily by getInstance; the first caller's context is kept and later contexts are
     * ignored.
     */
    private static NYPlayerBase instance;
    private ApiService mApiService;
    private AuthStatus mAuthStatus = AuthStatus.NYPlayerSDKAuthStatusUnKnow;
    /**
     * Static flag polled by NYPlayer; after an empty licence it stays false, because init returns
     * before sending a request.
     */
    public static boolean isLoaded = false;


    public NYPlayerBase(Context context){
        this.context = context;
        mApiService = HttpNetConnection.getInstance(context).create(ApiService.class);
    }

    public static NYPlayerBase getInstance(Context context){
        if (instance == null) {
            instance = new NYPlayerBase(context);
        }
        return instance;
    }

    public void init(String licence,IAuthInfoCallback callback){
        isLoaded = false;
        String name = context.getApplicationInfo().packageName;
        LogUtils.e(name);
        if (TextUtils.isEmpty(licence)) {
            LogUtils.e("licence is null");
            return;
        }
        mApiService.authWithLicence(name,licence).enqueue(new NetCallBack<Object>() {
            @Override
            public void onSuccess(BaseMsg<Object> body) {
                super.onSuccess(body);
                isLoaded = true;
                if (callback != null) {
                    callback.onAuthInfo(getAuthStatus(body.getCode()));
                }
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                isLoaded = true;
                if (callback != null) {
                    // A network failure maps to the unknown status through the "null" key, which
                    // NYPlayer treats like any other non-success state.
                    callback.onAuthInfo(getAuthStatus("null"));
                }
            }
        });
    }

    /**
     * Code "200" gives success, the literal "null" gives unknown, and any other code, e.g. "401",
     * gives failure; the result is also stored for playerSDKAuthState.
     */
    private AuthStatus getAuthStatus(String data){
        switch (data) {
            case "200":
                mAuthStatus = AuthStatus.NYPlayerSDKAuthStatusSuccess;
                break;
            case "null":
                mAuthStatus = AuthStatus.NYPlayerSDKAuthStatusUnKnow;
                break;
            default:
                mAuthStatus = AuthStatus.NYPlayerSDKAuthStatusFail;
                break;
        }
        return mAuthStatus;
    }

   public AuthStatus playerSDKAuthState(){
        return mAuthStatus;
    }
}
