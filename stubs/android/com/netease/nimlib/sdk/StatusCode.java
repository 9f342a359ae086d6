// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.StatusCode (connection / login state).
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID,
    UNLOGIN,
    NET_BROKEN,
    CONNECTING,
    LOGINING,
    LOGINED,
    KICKOUT,
    PWD_ERROR
}
