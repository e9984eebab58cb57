/*
 * Callback interface that hands its implementer a single AuthStatus value.
 */
package com.norterio.nyplayer.callback;

import com.norterio.nyplayer.constants.AuthStatus;

public interface IAuthInfoCallback {
    void onAuthInfo(AuthStatus authstatus);
}
