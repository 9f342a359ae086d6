// Stand-in for the NetEase IM UI kit's ModuleProxy: what a session's parts call to send.
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage message);
}
