// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.MsgServiceObserve.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgServiceObserve {

    /** A message's status changed (sent, failed). */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        MessageStore.observe(MessageStore.statusObservers(), observer, register);
    }

    /** Messages from other accounts arrived. */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        MessageStore.observe(MessageStore.receiveObservers(), observer, register);
    }

    /** Sessions whose latest message changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        MessageStore.observe(MessageStore.recentObservers(), observer, register);
    }
}
