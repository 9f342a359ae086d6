// Stand-in for the NetEase IM UI kit's MsgAdapter: one row per message, drawn by the view holder
// class MsgViewHolderFactory picks for it (one RecyclerView view type per holder class).
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {

    /** Long press on a message. */
    public interface ReplyHandler {
        void onReply(IMMessage message);
    }

    private final List<IMMessage> items;
    private final ReplyHandler replyHandler;
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();

    public MsgAdapter(List<IMMessage> items, ReplyHandler replyHandler) {
        this.items = items;
        this.replyHandler = replyHandler;
    }

    /** Transfer progress (0..1) of a message's attachment; nothing transfers in the stand-in. */
    public float getProgress(IMMessage message) {
        return 0f;
    }

    public ReplyHandler getReplyHandler() {
        return replyHandler;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> holderClass = MsgViewHolderFactory.getViewHolderByType(items.get(position));
        int type = holderTypes.indexOf(holderClass);
        if (type < 0) {
            holderTypes.add(holderClass);
            type = holderTypes.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MsgViewHolderBase holder;
        try {
            holder = holderTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderTypes.get(viewType), e);
        }
        return new RowHolder(holder.createView(parent), holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RowHolder) holder).msgHolder.bind(items.get(position));
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase msgHolder;

        RowHolder(View itemView, MsgViewHolderBase msgHolder) {
            super(itemView);
            this.msgHolder = msgHolder;
        }
    }
}
