// Part of the NetEase IM SDK stand-in: the in-memory message store behind MsgService and
// MsgServiceObserve. Messages are kept per session; a session is "recent" once it has one.
// At login it holds the IM cloud's messages (ImCloud); sent ones are added.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessageStore {

    // key "type/sessionId"; the most recently used session is last
    private static final LinkedHashMap<String, List<IMMessage>> sessions = new LinkedHashMap<>();
    private static final List<Observer<IMMessage>> statusObservers = new ArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private static final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    private static MsgAttachmentParser parser;

    private MessageStore() {
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    /** Stores the message (once) and makes its session the most recent one. */
    static synchronized void put(IMMessage message) {
        String key = key(message.getSessionId(), message.getSessionType());
        List<IMMessage> list = sessions.remove(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean known = false;
        for (IMMessage m : list) {
            known |= m.isTheSame(message);
        }
        if (!known) {
            list.add(message);
        }
        sessions.put(key, list);
    }

    /** The session's messages, oldest first. */
    public static synchronized List<IMMessage> query(String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = sessions.get(key(sessionId, type));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** One entry per session that has messages, most recent first. */
    public static synchronized List<RecentContact> recentContacts() {
        List<RecentContact> result = new ArrayList<>();
        for (List<IMMessage> list : sessions.values()) {
            if (!list.isEmpty()) {
                result.add(new RecentContact(list.get(list.size() - 1)));
            }
        }
        Collections.reverse(result);
        return result;
    }

    /** The IM cloud's messages, oldest first, arrive: stored, then the observers hear of them. */
    static void load(List<IMMessage> received) {
        for (IMMessage message : received) {
            message.setStatus(MsgStatusEnum.success);
            put(message);
        }
        for (Observer<List<IMMessage>> o : copy(receiveObservers)) {
            o.onEvent(received);
        }
        notifyRecent(recentContacts());
    }

    /** A custom message's attachment JSON, through the parser the app registered. */
    static MsgAttachment parse(String attachJson) {
        return parser != null ? parser.parse(attachJson) : null;
    }

    /** Empties the store (another account logs in). Observers and the parser stay. */
    static synchronized void clear() {
        sessions.clear();
    }

    static synchronized void setParser(MsgAttachmentParser p) {
        parser = p;
    }

    static void notifyStatus(IMMessage message) {
        for (Observer<IMMessage> o : copy(statusObservers)) {
            o.onEvent(message);
        }
    }

    static void notifyRecent(IMMessage message) {
        List<RecentContact> changed = new ArrayList<>();
        changed.add(new RecentContact(message));
        notifyRecent(changed);
    }

    private static void notifyRecent(List<RecentContact> changed) {
        for (Observer<List<RecentContact>> o : copy(recentObservers)) {
            o.onEvent(changed);
        }
    }

    static synchronized <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    static List<Observer<IMMessage>> statusObservers() {
        return statusObservers;
    }

    static List<Observer<List<IMMessage>>> receiveObservers() {
        return receiveObservers;
    }

    static List<Observer<List<RecentContact>>> recentObservers() {
        return recentObservers;
    }

    // observers may unregister themselves while being called
    private static synchronized <T> List<T> copy(List<T> list) {
        return new ArrayList<>(list);
    }
}
