/*
 * Four authorization states: unknown, success, expired and failure. Their declaration order fixes
 * ordinals 0 to 3, and IAuthInfoCallback receives one of them.
 */
package com.norterio.nyplayer.constants;

public enum AuthStatus{

        /**
         * 未知
         */
        NYPlayerSDKAuthStatusUnKnow,

        /**
         * 成功
         */
        NYPlayerSDKAuthStatusSuccess,

        /**
         * 过期
         */
        NYPlayerSDKAuthStatusExpired,

        /**
         * 失败
         */
        NYPlayerSDKAuthStatusFail
}
