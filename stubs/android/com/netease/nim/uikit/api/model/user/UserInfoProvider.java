// Stand-in for the NetEase IM UI kit's user-info provider: the SDK stand-in's profiles, and for an
// unknown account a profile whose name is the account.
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class UserInfoProvider {

    public UserInfo getUserInfo(String account) {
        UserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        return user != null ? user : new UserInfo(account, account, null);
    }
}
