// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.auth.AuthService.
// Login succeeds when the token is the MD5 (hex, either case) of the account id, which is how the
// app makes its IM token; otherwise it fails with 302. Then the IM cloud's data for the account is
// loaded (ImCloud.sync).
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.ImCloud;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AuthService {

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount())
                || !md5(info.getAccount()).equalsIgnoreCase(String.valueOf(info.getToken()))) {
            NIMClient.setLoginState(StatusCode.UNLOGIN, null);
            return InvocationFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        }
        NIMClient.setLoginState(StatusCode.LOGINED, info.getAccount());
        ImCloud.sync(info.getAccount(), info.getToken());
        return InvocationFuture.success(info);
    }

    public void logout() {
        NIMClient.setLoginState(StatusCode.UNLOGIN, null);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
