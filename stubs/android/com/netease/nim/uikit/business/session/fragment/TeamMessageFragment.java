// Stand-in for the NetEase IM UI kit's team message fragment (same as MessageFragment here).
package com.netease.nim.uikit.business.session.fragment;

public class TeamMessageFragment extends MessageFragment {
}
