package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Contracts and their teams, logs, renewals and versions; the groups' chat history. */
final class ContractApi {

    private ContractApi() {
    }

    static void register(StubServer s) {
        s.route("im/manage/getJoinContractList", ContractApi::joined);
        s.route("staff/contract/getContractInfo", r -> contractOut(r, contract(r, r.need("id", "缺少合同编号")), ""));
        s.route("staff/contract/getContractWorkList", r ->
                contractOut(r, contract(r, r.need("contractId", "缺少合同编号")), r.p("type")));
        s.route("staff/contract/staffContractRenew", ContractApi::renew);
        s.route("app/contract/getContractVersionsList", ContractApi::versions);
        s.route("app/summary/findListByContractId", r -> {
            String id = Store.str(contract(r, r.need("contractId", "缺少合同编号")), "id");
            List<JsonObject> logs = r.store.where("summaries", l -> id.equals(Store.str(l, "contractId")));
            logs.sort(Store.NEWEST_FIRST);
            return Req.array(logs);
        });
        s.route("app/summary/addSummaryLog", r -> {
            JsonObject c = contract(r, r.need("contractId", "缺少合同编号"));
            JsonObject l = new JsonObject();
            l.addProperty("contractId", Store.str(c, "id"));
            l.addProperty("content", r.need("content", "请输入日志内容"));
            l.addProperty("userId", r.myId());
            l.addProperty("createTime", Store.now());
            return Store.str(r.store.insert("summaries", l), "id");
        });
        s.route("app/summary/deleteEntity", r -> {
            JsonObject l = r.store.find("summaries", "id", r.need("id", "缺少日志编号"));
            if (l == null) {
                throw Req.fail("日志不存在");
            }
            r.store.remove("summaries", l);
            return null;
        });
        s.route("im/member/getTeamMember", ContractApi::teamMembers);
        s.route("im/member/getTeamMemberList", ContractApi::pmTeam);
        s.route("im/member/addTeamMember", ContractApi::addMembers);
        s.route("im/member/removeTeamMember", ContractApi::removeMembers);
        s.route("im/member/addTeamClient", ContractApi::addClient);
        s.route("im/manage/getChattingLogList", ContractApi::chatLog);
        s.route("im/manage/getSearchChattingLogListPage", ContractApi::chatSearch);
    }

    static JsonObject contract(Req r, String id) {
        JsonObject c = r.store.find("contracts", "id", id);
        if (c == null) {
            throw Req.fail("合同不存在");
        }
        return c;
    }

    /** Days left until endTime, never below 0. */
    private static int surplus(JsonObject c) {
        long end = Store.parse(Store.str(c, "endTime"));
        if (end < 0) {
            return 0;
        }
        return (int) Math.max(0, Math.ceil((end - System.currentTimeMillis()) / 86400000.0));
    }

    /** ContractInfoBeanEntity, with its orders (of the first-level type named typeName, or all) and the names of its orders' types. */
    private static JsonObject contractOut(Req r, JsonObject c, String typeName) {
        JsonObject out = c.deepCopy();
        out.addProperty("surplus", surplus(c));
        String id = Store.str(c, "id");
        JsonArray types = new JsonArray();
        for (JsonObject t : r.store.where("orderTypes", t -> Store.str(t, "parentId").isEmpty())) {
            if (!r.store.where("orders", o -> id.equals(Store.str(o, "contractId"))
                    && Store.str(t, "id").equals(Store.str(o, "tree1Id"))).isEmpty()) {
                types.add(Store.str(t, "name"));
            }
        }
        out.add("typeArray", types);
        List<JsonObject> orders = r.store.where("orders", o -> id.equals(Store.str(o, "contractId"))
                && (typeName.isEmpty() || typeName.equals(Store.str(r.store.find("orderTypes", "id", Store.str(o, "tree1Id")), "name"))));
        orders.sort(Store.NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject o : orders) {
            list.add(OrderApi.orderOut(r, o, false));
        }
        out.add("workOrderList", list);
        return out;
    }

    static boolean member(Store store, String contractId, String userId) {
        return !store.where("members", m -> contractId.equals(Store.str(m, "contractId"))
                && userId.equals(Store.str(m, "userId"))).isEmpty();
    }

    /** The contracts whose group the staff member is in, newest first, paged (10) as a plain list. */
    private static Object joined(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : r.store.rows("contracts")) {
            if (member(r.store, Store.str(c, "id"), r.myId())
                    && Req.contains(c, r.p("searchContent"), "teamName", "serName", "conName", "number")) {
                JsonObject out = c.deepCopy();
                out.addProperty("surplus", surplus(c));
                rows.add(out);
            }
        }
        rows.sort(Store.NEWEST_FIRST);
        return Req.page(rows, r.num("pageNum", 1), r.num("pageSize", 10)).get("records");
    }

    private static Object renew(Req r) {
        JsonObject c = contract(r, r.need("id", "缺少合同编号"));
        if (!"0".equals(Store.str(c, "refundState"))) {
            throw Req.fail("退款合同不能续费");
        }
        String money = r.money("payMoney", "支付费用不能为空");
        String imgs = r.need("payImgs", "支付凭证不能为空");
        String version = r.p("newContractId").isEmpty() ? Store.str(c, "contractId") : r.p("newContractId");
        if (r.store.find("contractVersions", "id", version) == null) {
            throw Req.fail("合同版本不存在");
        }
        int years = r.p("newYear").isEmpty() ? 1 : r.num("newYear", 0);
        if (years < 1 || years > 5) {
            throw Req.fail("续费年限需为1-5年");
        }
        JsonObject n = new JsonObject();
        n.addProperty("contractId", Store.str(c, "id"));
        n.addProperty("newContractId", version);
        n.addProperty("newYear", String.valueOf(years));
        n.addProperty("payMoney", money);
        n.addProperty("payImgs", imgs);
        n.addProperty("state", "0");
        n.addProperty("staffId", r.myId());
        n.addProperty("createTime", Store.now());
        return Store.str(r.store.insert("renewals", n), "id");
    }

    private static Object versions(Req r) {
        String city = r.p("city");
        List<JsonObject> rows = r.store.where("contractVersions", v -> city.isEmpty() || "all".equals(city)
                || city.equals(Store.str(v, "city")) || "all".equals(Store.str(v, "city")));
        JsonObject out = new JsonObject();
        out.addProperty("valid", String.valueOf(rows.size()));
        out.addProperty("past", "0");
        out.add("contractVersionsList", Req.array(rows));
        return out;
    }

    /** The group's members: the contract's own client first, then the pm, then the rest as they joined. */
    private static Object teamMembers(Req r) {
        JsonObject c = contract(r, r.need("contractId", "缺少合同编号"));
        String id = Store.str(c, "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : r.store.where("members", m -> id.equals(Store.str(m, "contractId")))) {
            boolean client = "client".equals(Store.str(m, "kind"));
            JsonObject who = r.store.find(client ? "clients" : "staff", "id", Store.str(m, "userId"));
            JsonObject o = new JsonObject();
            o.addProperty("userId", Store.str(m, "userId"));
            o.addProperty("contractId", id);
            o.addProperty("headImg", Store.str(who, "headImg"));
            o.addProperty("nickname", Store.str(who, "nickname"));
            o.addProperty("position", Store.str(m, "position"));
            o.addProperty("userType", client ? "client" : Store.str(who, "userType"));
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> Store.str(c, "clientId").equals(Store.str(o, "userId")) ? 0
                : "pm".equals(Store.str(o, "userType")) ? 1 : 2));
        return Req.array(rows);
    }

    /** The staff of a pm's team (LegalTeamMemberBeanEntity), position to be picked. */
    private static Object pmTeam(Req r) {
        String pmId = r.need("pmId", "缺少主管编号");
        JsonArray out = new JsonArray();
        for (JsonObject st : r.store.where("staff", st -> pmId.equals(Store.str(st, "pmId")))) {
            JsonObject o = OrderApi.person(st, "id", "headImg", "nickname", "userType");
            o.addProperty("position", "选择职位");
            out.add(o);
        }
        return out;
    }

    private static Object addMembers(Req r) {
        JsonArray list = r.jsonArray("forumMemberJson");
        if (list.size() == 0) {
            throw Req.fail("请选择添加的人员");
        }
        for (JsonElement el : list) {
            JsonObject m = el.getAsJsonObject();
            String contractId = Store.str(contract(r, Store.str(m, "contractId")), "id");
            String userId = Store.str(m, "userId");
            String position = Store.str(m, "position").trim();
            if (r.store.find("staff", "id", userId) == null) {
                throw Req.fail("人员不存在");
            }
            if (position.isEmpty() || "选择职位".equals(position)) {
                throw Req.fail("请选择职位");
            }
            if (member(r.store, contractId, userId)) {
                throw Req.fail("该人员已在群内");
            }
            JsonObject row = new JsonObject();
            row.addProperty("contractId", contractId);
            row.addProperty("userId", userId);
            row.addProperty("kind", "staff");
            row.addProperty("position", position);
            row.addProperty("joinTime", Store.now());
            r.store.insert("members", row);
        }
        return String.valueOf(list.size());
    }

    private static Object removeMembers(Req r) {
        if (!"pm".equals(r.myType())) {
            throw Req.fail("仅主管可以移除队员");
        }
        JsonArray list = r.jsonArray("forumMemberJson");
        if (list.size() == 0) {
            throw Req.fail("请选择移除的人员");
        }
        for (JsonElement el : list) {
            JsonObject m = el.getAsJsonObject();
            String contractId = Store.str(m, "contractId");
            String userId = Store.str(m, "userId");
            if (userId.equals(r.myId())) {
                throw Req.fail("不能移除自己");
            }
            List<JsonObject> rows = r.store.where("members", x -> contractId.equals(Store.str(x, "contractId"))
                    && userId.equals(Store.str(x, "userId")));
            if (rows.isEmpty()) {
                throw Req.fail("该人员不在群内");
            }
            rows.forEach(x -> r.store.remove("members", x));
        }
        return String.valueOf(list.size());
    }

    private static Object addClient(Req r) {
        String account = r.need("account", "请输入客户账号");
        String contractId = Store.str(contract(r, r.need("contractId", "缺少合同编号")), "id");
        JsonObject client = r.store.find("clients", "account", account);
        if (client == null) {
            throw Req.fail("客户账号不存在");
        }
        if (member(r.store, contractId, Store.str(client, "id"))) {
            throw Req.fail("该客户已在群内");
        }
        JsonObject row = new JsonObject();
        row.addProperty("contractId", contractId);
        row.addProperty("userId", Store.str(client, "id"));
        row.addProperty("kind", "client");
        row.addProperty("position", "客户");
        row.addProperty("joinTime", Store.now());
        r.store.insert("members", row);
        return null;
    }

    private static List<JsonObject> chatRows(Req r) {
        String id = Store.str(contract(r, r.need("contractId", "缺少合同编号")), "id");
        return r.store.where("chatLogs", m -> id.equals(Store.str(m, "contractId")));
    }

    private static int indexOf(List<JsonObject> rows, String msgId) {
        for (int i = 0; i < rows.size(); i++) {
            if (msgId.equals(Store.str(rows.get(i), "id"))) {
                return i;
            }
        }
        return -1;
    }

    /** The workId of a custom message's attach {type, data{workId}}, or "". */
    private static String cardWorkId(JsonObject m) {
        try {
            JsonObject attach = JsonParser.parseString(Store.str(m, "attach")).getAsJsonObject();
            return Store.str(attach.getAsJsonObject("data"), "workId");
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Up to size rows matching search, from index i stepping by step (-1 earlier, 1 later), in time order. */
    private static List<JsonObject> walk(List<JsonObject> rows, int i, int step, int size, String search) {
        List<JsonObject> out = new ArrayList<>();
        for (; i >= 0 && i < rows.size() && out.size() < size; i += step) {
            if (Req.contains(rows.get(i), search, "bodyJson", "attach")) {
                out.add(rows.get(i));
            }
        }
        if (step < 0) {
            Collections.reverse(out);
        }
        return out;
    }

    /**
     * ChatRecord {site, list} in time order. No msgId: the latest pageSize rows. With pageName other
     * than listPage, msgId (a message, or an order whose card was posted) is the first row shown.
     * Otherwise action up gives the rows before msgId, down the rows after it. site "top" = nothing
     * earlier, "bottom" = nothing later. search keeps only rows whose text or attachment holds it.
     */
    private static Object chatLog(Req r) {
        List<JsonObject> rows = chatRows(r);
        int size = r.num("pageSize", 20);
        String msgId = r.p("msgId");
        String search = r.p("search");
        List<JsonObject> list;
        if (!msgId.isEmpty() && !"listPage".equals(r.p("pageName"))) {
            int at = indexOf(rows, msgId);
            for (int i = 0; at < 0 && i < rows.size(); i++) {
                if (msgId.equals(cardWorkId(rows.get(i)))) {
                    at = i;
                }
            }
            list = at < 0 ? walk(rows, rows.size() - 1, -1, size, search) : walk(rows, at, 1, size, search);
        } else if (msgId.isEmpty()) {
            list = walk(rows, rows.size() - 1, -1, size, search);
        } else {
            int at = indexOf(rows, msgId);
            if (at < 0) {
                throw Req.fail("消息不存在");
            }
            list = "down".equals(r.p("action")) ? walk(rows, at + 1, 1, size, search) : walk(rows, at - 1, -1, size, search);
        }
        String site = "";
        if (list.isEmpty() || walk(rows, rows.indexOf(list.get(0)) - 1, -1, 1, search).isEmpty()) {
            site = "top";
        } else if (walk(rows, rows.indexOf(list.get(list.size() - 1)) + 1, 1, 1, search).isEmpty()) {
            site = "bottom";
        }
        if ("down".equals(r.p("action")) && list.isEmpty()) {
            site = "bottom";
        }
        JsonObject out = new JsonObject();
        out.addProperty("site", site);
        out.add("list", Req.array(list));
        return out;
    }

    private static Object chatSearch(Req r) {
        String search = r.p("search");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : chatRows(r)) {
            if (Req.contains(m, search, "bodyJson", "attach")) {
                rows.add(m);
            }
        }
        rows.sort(Store.NEWEST_FIRST);
        return Req.page(rows, r.num("pageNum", 1), r.num("pageSize", 20));
    }
}
