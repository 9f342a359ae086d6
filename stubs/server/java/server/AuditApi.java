package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Approvals. Each row of "audits" is one step: id = logId, auditId = the request, type know|diy,
 * executorId (empty for know: any pm or attorney of the author's team), nextState audit|execute,
 * state 0 waiting, 1 passed, 2 rejected, 3 carried out. "auditMsgs" are the audit notices.
 */
final class AuditApi {

    private AuditApi() {
    }

    static void register(StubServer s) {
        s.route("staff/audit/getWaitForReviewList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject step : waiting(r)) {
                out.add(stepOut(step));
            }
            return out;
        });
        s.route("staff/audit/getAuditMessageListPage", r -> {
            List<JsonObject> rows = r.store.where("auditMsgs", m -> r.myId().equals(Store.str(m, "userId")));
            rows.sort(Store.NEWEST_FIRST);
            return Req.page(rows, r.num("pageNum", 1), r.num("pageSize", 10));
        });
        s.route("staff/audit/getNextExecutor", r -> {
            String type = r.need("userType", "请选择人员类型");
            boolean team = "true".equals(r.p("isTeam"));
            JsonArray out = new JsonArray();
            for (JsonObject st : r.store.rows("staff")) {
                String id = Store.str(st, "id");
                if (type.equals(Store.str(st, "userType")) && !id.equals(r.myId()) && (!team || r.inMyTeam(id))) {
                    out.add(OrderApi.person(st, "id", "nickname", "account", "headImg", "userType"));
                }
            }
            return out;
        });
        s.route("staff/audit/submitDiyAuditBeg", AuditApi::submit);
        s.route("staff/audit/auditDiyAuditLog", AuditApi::decide);
        s.route("staff/audit/affirmDiyExecute", AuditApi::executed);
    }

    /** The steps waiting for the signed-in staff member. */
    static List<JsonObject> waiting(Req r) {
        boolean reviewer = "pm".equals(r.myType()) || "attorney".equals(r.myType());
        return r.store.where("audits", a -> "0".equals(Store.str(a, "state"))
                && ("diy".equals(Store.str(a, "type")) ? r.myId().equals(Store.str(a, "executorId"))
                : reviewer && !r.myId().equals(Store.str(a, "userId")) && r.inMyTeam(Store.str(a, "userId"))));
    }

    /** AuditBeanEntity: id = the request, logId = this step. */
    private static JsonObject stepOut(JsonObject step) {
        JsonObject o = OrderApi.person(step, "type", "title", "content", "imgs", "userId", "userName", "userType",
                "createTime", "nextState");
        o.addProperty("id", Store.str(step, "auditId"));
        o.addProperty("logId", Store.str(step, "id"));
        return o;
    }

    private static JsonObject step(Req r, JsonObject from, String executorId, String nextState) {
        JsonObject s = OrderApi.person(from, "auditId", "type", "title", "content", "imgs", "userId", "userName", "userType");
        s.addProperty("executorId", executorId);
        s.addProperty("nextState", nextState);
        s.addProperty("state", "0");
        s.addProperty("verdict", "");
        s.addProperty("createTime", Store.now());
        return r.store.insert("audits", s);
    }

    static void notice(Req r, String userId, String title, String content, String params) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("params", params);
        m.addProperty("createTime", Store.now());
        r.store.insert("auditMsgs", m);
    }

    private static Object submit(Req r) {
        String title = r.need("title", "请输入标题");
        String content = r.need("content", "请输入内容");
        String pm = Store.str(r.me, "pmId");
        if (pm.isEmpty()) {
            throw Req.fail("没有可提交的审核人");
        }
        JsonObject from = new JsonObject();
        from.addProperty("auditId", r.store.newId());
        from.addProperty("type", "diy");
        from.addProperty("title", title);
        from.addProperty("content", content);
        from.addProperty("imgs", r.p("imgs"));
        from.addProperty("userId", r.myId());
        from.addProperty("userName", Store.str(r.me, "nickname"));
        from.addProperty("userType", r.myType());
        step(r, from, pm, "audit");
        AccountApi.notify(r, pm, "audit_diy", Store.str(from, "auditId"), "审核申请", Store.str(r.me, "nickname") + "提交了审核申请：" + title);
        return Store.str(from, "auditId");
    }

    /** state 1 passes the step on to executorId (next audit|execute); state 2 rejects the request. */
    private static Object decide(Req r) {
        JsonObject s = r.store.find("audits", "id", r.need("id", "审核任务不存在"));
        if (s == null || !"diy".equals(Store.str(s, "type")) || !"0".equals(Store.str(s, "state"))
                || !r.myId().equals(Store.str(s, "executorId")) || "execute".equals(Store.str(s, "nextState"))) {
            throw Req.fail("审核任务不存在或已处理");
        }
        String state = r.p("state");
        if ("1".equals(state)) {
            String executor = r.need("executorId", "请选择执行人");
            JsonObject who = r.store.find("staff", "id", executor);
            if (who == null) {
                throw Req.fail("执行人不存在");
            }
            if (!Store.str(who, "userType").equals(r.p("userType"))) {
                throw Req.fail("执行人类型错误");
            }
            String next = r.p("next").isEmpty() ? "execute" : r.p("next");
            if (!"audit".equals(next) && !"execute".equals(next)) {
                throw Req.fail("下一步类型错误");
            }
            s.addProperty("state", "1");
            s.addProperty("verdict", r.p("verdict"));
            step(r, s, executor, next);
            AccountApi.notify(r, executor, "audit_diy", Store.str(s, "auditId"),
                    "execute".equals(next) ? "待执行任务" : "审核申请",
                    Store.str(s, "userName") + "的申请：" + Store.str(s, "title"));
            notice(r, Store.str(s, "userId"), "审核通过", Store.str(s, "title") + "：" + r.p("verdict"),
                    "diy_" + Store.str(s, "auditId"));
        } else if ("2".equals(state)) {
            String verdict = r.need("verdict", "请输入失败理由");
            s.addProperty("state", "2");
            s.addProperty("verdict", verdict);
            notice(r, Store.str(s, "userId"), "审核未通过", Store.str(s, "title") + "：" + verdict,
                    "diy_" + Store.str(s, "auditId"));
        } else {
            throw Req.fail("审核状态错误");
        }
        // the app reads data as a non-null String
        return Store.str(s, "id");
    }

    private static Object executed(Req r) {
        String auditId = r.need("id", "审核任务不存在");
        List<JsonObject> steps = r.store.where("audits", a -> auditId.equals(Store.str(a, "auditId"))
                && "0".equals(Store.str(a, "state")) && "execute".equals(Store.str(a, "nextState"))
                && r.myId().equals(Store.str(a, "executorId")));
        if (steps.isEmpty()) {
            throw Req.fail("执行任务不存在或已完成");
        }
        JsonObject s = steps.get(0);
        s.addProperty("state", "3");
        notice(r, Store.str(s, "userId"), "执行完成", Store.str(s, "title") + " 已由" + Store.str(r.me, "nickname") + "执行完成",
                "diy_" + auditId);
        return Store.str(s, "id");
    }

    /** A (new) review step for an article; an older waiting one is dropped. */
    static void openKnowledgeAudit(Req r, JsonObject k) {
        String kid = Store.str(k, "id");
        r.store.where("audits", a -> "know".equals(Store.str(a, "type")) && kid.equals(Store.str(a, "content"))
                && "0".equals(Store.str(a, "state"))).forEach(a -> r.store.remove("audits", a));
        JsonObject from = new JsonObject();
        from.addProperty("auditId", r.store.newId());
        from.addProperty("type", "know");
        from.addProperty("title", "知识审核：" + Store.str(k, "title"));
        from.addProperty("content", kid);
        from.addProperty("imgs", "");
        from.addProperty("userId", r.myId());
        from.addProperty("userName", Store.str(r.me, "nickname"));
        from.addProperty("userType", r.myType());
        step(r, from, "", "audit");
    }

    static void closeKnowledgeAudit(Req r, String kid, String flowState) {
        JsonObject k = r.store.find("knowledge", "id", kid);
        for (JsonObject a : r.store.where("audits", a -> "know".equals(Store.str(a, "type"))
                && kid.equals(Store.str(a, "content")) && "0".equals(Store.str(a, "state")))) {
            a.addProperty("state", flowState);
        }
        notice(r, Store.str(k, "createBy"), "1".equals(flowState) ? "知识审核通过" : "知识审核未通过",
                "《" + Store.str(k, "title") + "》" + ("1".equals(flowState) ? "已通过审核" : "未通过审核"), "know_" + kid);
    }
}
