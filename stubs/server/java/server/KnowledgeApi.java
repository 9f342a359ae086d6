package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The knowledge base. place store = articles not in the recycle bin (published, or the caller's own),
 * recycle = the recycle bin, my = the caller's own. flowState 0 waiting for review, 1 passed, 2 failed.
 */
final class KnowledgeApi {

    private KnowledgeApi() {
    }

    static void register(StubServer s) {
        s.route("staff/knowledge/getKnowLedgeTypeList", KnowledgeApi::types);
        s.route("staff/knowledge/getStaffKnowLedgePage", KnowledgeApi::page);
        s.route("staff/knowledge/getStaffKnowLedgeInfo", KnowledgeApi::info);
        s.route("staff/knowledge/switchoverRecycleState", KnowledgeApi::recycle);
        s.route("staff/knowledge/auditKnowledge", KnowledgeApi::audit);
        s.route("staff/knowledge/changeKnowledge", KnowledgeApi::change);
    }

    private static Predicate<JsonObject> inPlace(Req r, String place) {
        switch (place) {
            case "recycle":
                return k -> "recycle".equals(Store.str(k, "state"));
            case "my":
                return k -> !"recycle".equals(Store.str(k, "state")) && r.myId().equals(Store.str(k, "createBy"));
            default:
                return k -> !"recycle".equals(Store.str(k, "state"))
                        && ("1".equals(Store.str(k, "flowState")) || r.myId().equals(Store.str(k, "createBy")));
        }
    }

    /** Two levels of types; num = articles of the place under the type. */
    private static Object types(Req r) {
        List<JsonObject> articles = r.store.where("knowledge", inPlace(r, r.p("place")));
        JsonArray out = new JsonArray();
        for (JsonObject t1 : r.store.where("knowledgeTypes", t -> Store.str(t, "parentId").isEmpty())) {
            String id1 = Store.str(t1, "id");
            JsonObject a = OrderApi.person(t1, "id", "name");
            a.addProperty("num", String.valueOf(articles.stream().filter(k -> id1.equals(Store.str(k, "tree1Id"))).count()));
            JsonArray sons = new JsonArray();
            for (JsonObject t2 : r.store.where("knowledgeTypes", t -> id1.equals(Store.str(t, "parentId")))) {
                String id2 = Store.str(t2, "id");
                JsonObject b = OrderApi.person(t2, "id", "name");
                b.addProperty("num", String.valueOf(articles.stream().filter(k -> id2.equals(Store.str(k, "tree2Id"))).count()));
                sons.add(b);
            }
            a.add("sonTypeList", sons);
            out.add(a);
        }
        return out;
    }

    /** Newest first; search in title and content; tree1Id / tree2Id filter; pageSize 20 unless given. */
    private static Object page(Req r) {
        String tree1 = r.p("tree1Id");
        String tree2 = r.p("tree2Id");
        String search = r.p("search");
        List<JsonObject> rows = r.store.where("knowledge", inPlace(r, r.p("place")).and(k ->
                (tree1.isEmpty() || tree1.equals(Store.str(k, "tree1Id")))
                        && (tree2.isEmpty() || tree2.equals(Store.str(k, "tree2Id")))
                        && Req.contains(k, search, "title", "content")));
        rows.sort(Store.NEWEST_FIRST);
        JsonObject page = Req.page(rows, r.num("pageNum", 1), r.num("pageSize", 20));
        JsonArray records = new JsonArray();
        page.getAsJsonArray("records").forEach(el -> {
            JsonObject k = el.getAsJsonObject().deepCopy();
            k.remove("affixList");
            records.add(k);
        });
        page.add("records", records);
        return page;
    }

    private static JsonObject article(Req r, String id) {
        JsonObject k = r.store.find("knowledge", "id", id);
        if (k == null) {
            throw Req.fail("知识不存在");
        }
        return k;
    }

    /** KnowLedgeInfoBeanEntity by id (an article or an earlier version) or by number; reading counts a view. */
    private static Object info(Req r) {
        String id = r.p("id");
        JsonObject k = r.store.find("knowledge", "id", id);
        JsonObject version = k == null ? r.store.find("knowledgeHistory", "id", id) : null;
        if (k == null && version == null) {
            k = r.store.find("knowledge", "number", r.p("number"));
        }
        if (k == null && version == null) {
            throw Req.fail("知识不存在");
        }
        JsonObject out;
        if (version != null) {
            out = version.deepCopy();
            JsonObject current = r.store.find("knowledge", "number", Store.str(version, "number"));
            out.addProperty("flowState", Store.str(current, "flowState"));
            out.addProperty("view", Store.str(current, "view"));
        } else {
            k.addProperty("view", (k.has("view") ? k.get("view").getAsInt() : 0) + 1);
            out = k.deepCopy();
            out.addProperty("view", String.valueOf(k.get("view").getAsInt()));
        }
        String number = Store.str(out, "number");
        JsonArray history = new JsonArray();
        List<JsonObject> versions = r.store.where("knowledgeHistory", h -> number.equals(Store.str(h, "number")));
        versions.sort(Comparator.comparing((JsonObject h) -> Store.str(h, "editTime")).reversed());
        for (JsonObject h : versions) {
            history.add(OrderApi.person(h, "id", "editTime", "editMan"));
        }
        out.add("historyList", history);
        out.add("affixList", Store.arr(out, "affixList"));
        return out;
    }

    private static Object recycle(Req r) {
        JsonObject k = article(r, r.need("id", "缺少知识编号"));
        String motion = r.p("motion");
        if (!"pm".equals(r.myType()) && !r.myId().equals(Store.str(k, "createBy"))) {
            throw Req.fail("无权操作该知识");
        }
        if ("delete".equals(motion)) {
            if ("recycle".equals(Store.str(k, "state"))) {
                throw Req.fail("该知识已在回收站");
            }
            k.addProperty("state", "recycle");
        } else if ("recall".equals(motion)) {
            if (!"recycle".equals(Store.str(k, "state"))) {
                throw Req.fail("该知识不在回收站");
            }
            k.addProperty("state", "normal");
        } else {
            throw Req.fail("操作类型错误");
        }
        return null;
    }

    private static Object audit(Req r) {
        if (!"pm".equals(r.myType()) && !"attorney".equals(r.myType())) {
            throw Req.fail("仅主管和律师可以审核");
        }
        JsonObject k = article(r, r.need("id", "缺少知识编号"));
        String flowState = r.p("flowState");
        if (!"1".equals(flowState) && !"2".equals(flowState)) {
            throw Req.fail("审核状态错误");
        }
        if (!"0".equals(Store.str(k, "flowState"))) {
            throw Req.fail("该知识已审核");
        }
        k.addProperty("flowState", flowState);
        AuditApi.closeKnowledgeAudit(r, Store.str(k, "id"), flowState);
        return null;
    }

    /** New article (no id) or an edit that keeps the old text as a version. Work by a pm is published at once. */
    private static Object change(Req r) {
        String title = r.need("title", "请填写文章标题");
        String content = r.need("content", "请填写文章内容");
        String tree1 = r.need("tree1Id", "请选择文章分类");
        String tree2 = r.need("tree2Id", "请选择文章分类");
        JsonObject t2 = r.store.find("knowledgeTypes", "id", tree2);
        if (t2 == null || !tree1.equals(Store.str(t2, "parentId"))) {
            throw Req.fail("文章分类不存在");
        }
        String treeName = Store.str(r.store.find("knowledgeTypes", "id", tree1), "name") + "," + Store.str(t2, "name");
        String id = r.p("id");
        JsonObject k;
        if (id.isEmpty()) {
            k = new JsonObject();
            k.addProperty("number", "ZS" + (10000 + r.store.rows("knowledge").size() + 1));
            k.addProperty("view", 0);
            k.addProperty("state", "normal");
            k.addProperty("history", "0");
            k.addProperty("createBy", r.myId());
            k.add("affixList", OrderApi.affixes(r, r.jsonArray("affixList"), new JsonArray(), "", true));
            r.store.insert("knowledge", k);
        } else {
            k = article(r, id);
            if ("recycle".equals(Store.str(k, "state"))) {
                throw Req.fail("回收站中的知识不能编辑");
            }
            JsonObject old = k.deepCopy();
            old.remove("id");
            old.addProperty("knowledgeId", id);
            old.addProperty("editTime", Store.now());
            old.addProperty("editMan", Store.str(r.me, "nickname"));
            r.store.insert("knowledgeHistory", old);
            k.addProperty("history", String.valueOf(r.store.where("knowledgeHistory",
                    h -> Store.str(k, "number").equals(Store.str(h, "number"))).size()));
            boolean replace = r.params.containsKey("affixList");
            k.add("affixList", OrderApi.affixes(r, r.jsonArray("affixList"), Store.arr(k, "affixList"),
                    r.p("delAffixIds"), replace));
        }
        k.addProperty("title", title);
        k.addProperty("content", content);
        k.addProperty("tree1Id", tree1);
        k.addProperty("tree2Id", tree2);
        k.addProperty("treeName", treeName);
        k.addProperty("createTime", Store.now());
        boolean pm = "pm".equals(r.myType());
        k.addProperty("flowState", pm ? "1" : "0");
        if (!pm) {
            AuditApi.openKnowledgeAudit(r, k);
        }
        return Store.str(k, "id");
    }
}
