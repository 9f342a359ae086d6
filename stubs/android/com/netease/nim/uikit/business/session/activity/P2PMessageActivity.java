// Stand-in for the NetEase IM UI kit's one-to-one session screen; the title is the peer's name.
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;

import com.netease.nim.uikit.api.NimUIKit;

public abstract class P2PMessageActivity extends BaseMessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(NimUIKit.getUserInfoProvider().getUserInfo(sessionId).getName());
    }
}
