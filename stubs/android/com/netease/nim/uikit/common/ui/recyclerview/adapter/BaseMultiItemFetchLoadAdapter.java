// Stand-in for the NetEase IM UI kit's BaseMultiItemFetchLoadAdapter: the adapter type the
// message view holders are built with (MsgAdapter is the one in use).
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseMultiItemFetchLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
