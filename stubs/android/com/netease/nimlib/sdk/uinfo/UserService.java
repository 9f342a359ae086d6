// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.uinfo.UserService: user profiles kept
// in memory, filled at login from the IM cloud (ImCloud).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserService {

    private static final Map<String, UserInfo> users = new HashMap<>();

    public static synchronized void addUser(String account, String name, String avatar) {
        users.put(account, new UserInfo(account, name, avatar));
    }

    /** The profile, or null when the account is unknown. */
    public synchronized UserInfo getUserInfo(String account) {
        return users.get(account);
    }
}
