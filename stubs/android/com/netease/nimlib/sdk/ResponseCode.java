// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.ResponseCode (the codes the stand-in uses).
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    // wrong account or token
    public static final int RES_EUNAUTHORIZED = 302;
    public static final int RES_EXCEPTION = 1000;

    private ResponseCode() {
    }
}
