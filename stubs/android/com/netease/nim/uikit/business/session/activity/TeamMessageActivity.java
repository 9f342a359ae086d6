// Stand-in for the NetEase IM UI kit's team session screen.
package com.netease.nim.uikit.business.session.activity;

import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment;

public abstract class TeamMessageActivity extends BaseMessageActivity {

    protected TeamMessageFragment fragment;
}
