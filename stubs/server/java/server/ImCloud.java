package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM cloud, under /imcloud/, for the IM SDK stand-in. An IM account is a staff or client id,
 * its token MD5(id); the teams are the contracts (id = code) and their members, the messages the
 * chatLogs rows. Each call takes accid and token in the query and answers HttpResult.
 *   GET  sync: the account's teams {id, name, icon, extServer}, the profiles {id, nickname, headImg},
 *        and the chatLogs rows of its teams and those sent to it, oldest first.
 *   POST send: a JSON body {id, receiveId, type, bodyJson, attach}, kept as a chatLogs row of a team
 *        the account is in.
 *   POST upload?name=: the body kept in the object store; answers its URL.
 */
final class ImCloud {

    static final String ROOT = "/imcloud/";

    private ImCloud() {
    }

    static void handle(StubServer s, HttpExchange ex, String call) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String[] kv : StubServer.pairs(ex.getRequestURI().getRawQuery())) {
            q.put(kv[0], kv[1] == null ? "" : kv[1]);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject answer;
        synchronized (s) {
            try {
                answer = s.result("200", "操作成功", answer(s, call, q, body));
            } catch (Req.ApiError e) {
                answer = s.result(e.state, e.getMessage(), null);
            }
        }
        s.send(ex, 200, answer);
    }

    private static Object answer(StubServer s, String call, Map<String, String> q, byte[] body) {
        Store store = s.store;
        String me = q.getOrDefault("accid", "");
        JsonObject who = store.find("staff", "id", me);
        who = who != null ? who : store.find("clients", "id", me);
        if (who == null || !StubServer.md5(me).equalsIgnoreCase(q.getOrDefault("token", ""))) {
            throw new Req.ApiError("302", "云信账号或密码错误");
        }
        switch (call) {
            case "sync":
                return sync(store, me);
            case "send":
                return send(store, who, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "upload":
                String name = q.getOrDefault("name", "");
                String key = "im/" + store.newId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                String type = URLConnection.guessContentTypeFromName(name);
                s.objects.put("law-abiding", key, body, type == null ? "application/octet-stream" : type, ObjectStore.digest(body));
                return s.apiRoot() + key;
            default:
                throw new Req.ApiError("404", "未知的接口");
        }
    }

    private static JsonObject sync(Store store, String me) {
        JsonObject out = new JsonObject();
        out.add("teams", new JsonArray());
        out.add("users", new JsonArray());
        Set<String> teams = new HashSet<>();
        for (JsonObject c : store.where("contracts", c -> ContractApi.member(store, Store.str(c, "id"), me))) {
            JsonObject ext = new JsonObject();
            ext.addProperty("contractId", Store.str(c, "id"));
            ext.addProperty("serName", Store.str(c, "serName"));
            ext.addProperty("userPhone", Store.str(c, "linkPhone"));
            JsonObject t = new JsonObject();
            t.addProperty("id", Store.str(c, "code"));
            t.addProperty("name", Store.str(c, "teamName"));
            t.addProperty("icon", Store.str(c, "cover"));
            t.addProperty("extServer", ext.toString());
            out.getAsJsonArray("teams").add(t);
            teams.add(Store.str(c, "code"));
        }
        for (String table : new String[] {"staff", "clients"}) {
            for (JsonObject u : store.rows(table)) {
                out.getAsJsonArray("users").add(OrderApi.person(u, "id", "nickname", "headImg"));
            }
        }
        List<JsonObject> messages = store.where("chatLogs", m -> teams.contains(Store.str(m, "receiveId"))
                || me.equals(Store.str(m, "receiveId")));
        messages.sort(Store.NEWEST_FIRST.reversed());
        out.add("messages", Req.array(messages));
        return out;
    }

    private static String send(Store store, JsonObject who, JsonObject m) {
        String me = Store.str(who, "id");
        JsonObject c = store.find("contracts", "code", Store.str(m, "receiveId"));
        if (c == null || !ContractApi.member(store, Store.str(c, "id"), me)) {
            throw new Req.ApiError("803", "不在该群中");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.str(m, "id"));
        row.addProperty("contractId", Store.str(c, "id"));
        row.addProperty("receiveId", Store.str(c, "code"));
        row.addProperty("sendId", me);
        row.addProperty("sendName", Store.str(who, "nickname"));
        row.addProperty("sendHead", Store.str(who, "headImg"));
        for (String f : new String[] {"type", "bodyJson", "attach"}) {
            row.addProperty(f, Store.str(m, f));
        }
        row.addProperty("createTime", Store.now());
        return Store.str(store.insert("chatLogs", row), "id");
    }
}
