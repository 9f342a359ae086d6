package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Work orders, their flow logs and types; home counts, statistics, staff pickers, session rating. */
final class OrderApi {

    private OrderApi() {
    }

    static void register(StubServer s) {
        s.route("staff/work/getStaffWorkPage", OrderApi::workPage);
        s.route("staff/work/getStaffWorkOrderInfo", r -> orderOut(r, order(r, r.need("id", "工单不存在")), true));
        s.route("staff/work/createWorkOrder", OrderApi::create);
        s.route("staff/work/updateWorkOrder", OrderApi::update);
        s.route("staff/work/finishWorkOrder", OrderApi::finish);
        s.route("staff/work/refuseWorkOrder", OrderApi::refuse);
        s.route("staff/work/attorneySaveFlowLog", OrderApi::addFlowLog);
        s.route("staff/work/disposeWorkOrder", OrderApi::dispose);
        s.route("staff/work/pmSendUrge", OrderApi::urge);
        s.route("staff/work/payUrgentExpenses", OrderApi::payUrgent);
        s.route("staff/work/payFlowExpenses", OrderApi::payFlow);
        s.route("staff/work/getTreeWorkList", OrderApi::typeTree);
        s.route("app/common/getTreeInfoByType", OrderApi::typeList);
        s.route("back/staff/work/getWorkStaffList", r -> {
            String type = r.p("userType");
            JsonArray out = new JsonArray();
            for (JsonObject st : r.store.rows("staff")) {
                if ((type.isEmpty() || type.equals(Store.str(st, "userType"))) && r.inMyTeam(Store.str(st, "id"))
                        && !r.myId().equals(Store.str(st, "id"))) {
                    out.add(person(st, "id", "nickname"));
                }
            }
            return out;
        });
        s.route("staff/staffHome/getStaffHomeInfo", OrderApi::homeInfo);
        s.route("staff/staffHome/getTeamStaffList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject st : r.store.rows("staff")) {
                if (r.inMyTeam(Store.str(st, "id"))) {
                    out.add(person(st, "id", "nickname", "userType"));
                }
            }
            return out;
        });
        s.route("staff/staffHome/getStaffStatistics", OrderApi::statistics);
        s.route("im/manage/createForumEvaluate", r -> {
            JsonObject contract = r.store.find("contracts", "id", r.p("contractId"));
            if (contract == null) {
                throw Req.fail("合同信息不存在");
            }
            String id = r.need("id", "缺少会话编号");
            if (r.store.find("evaluations", "id", id) != null) {
                throw Req.fail("该会话已结束");
            }
            JsonObject e = new JsonObject();
            e.addProperty("id", id);
            e.addProperty("contractId", Store.str(contract, "id"));
            e.addProperty("teamId", r.p("teamId").isEmpty() ? Store.str(contract, "code") : r.p("teamId"));
            e.addProperty("staffId", r.p("staffId").isEmpty() ? r.myId() : r.p("staffId"));
            e.addProperty("score", "");
            e.addProperty("createTime", Store.now());
            r.store.insert("evaluations", e);
            return id;
        });
    }

    static JsonObject person(JsonObject staff, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, Store.str(staff, f));
        }
        return o;
    }

    static JsonObject order(Req r, String id) {
        JsonObject o = r.store.find("orders", "id", id);
        if (o == null) {
            throw Req.fail("工单不存在");
        }
        return o;
    }

    /** The order as OrderBeanEntity: serName, staffInfo and, for the detail, flowLogList newest first. */
    static JsonObject orderOut(Req r, JsonObject o, boolean withFlow) {
        JsonObject out = o.deepCopy();
        JsonObject contract = r.store.find("contracts", "id", Store.str(o, "contractId"));
        out.addProperty("serName", Store.str(contract, "serName"));
        JsonObject staff = r.store.find("staff", "id", Store.str(o, "staffId"));
        if (staff != null) {
            out.add("staffInfo", person(staff, "id", "nickname", "account", "userType", "headImg"));
        }
        out.add("affixList", Store.arr(o, "affixList"));
        if (withFlow) {
            out.add("flowLogList", Req.array(flowLogs(r, Store.str(o, "id"))));
        }
        return out;
    }

    static List<JsonObject> flowLogs(Req r, String workId) {
        List<JsonObject> logs = r.store.where("flowLogs", f -> workId.equals(Store.str(f, "workId")));
        Collections.reverse(logs);
        logs.sort(Store.NEWEST_FIRST);
        return logs;
    }

    private static boolean unpaid(Req r, JsonObject o) {
        for (JsonObject f : r.store.where("flowLogs", f -> Store.str(o, "id").equals(Store.str(f, "workId")))) {
            if ("-1".equals(Store.str(f, "payState")) && Store.str(f, "payWay").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean overdue(JsonObject o, long now) {
        long due = Store.parse(Store.str(o, "estimateTime"));
        if ("1".equals(Store.str(o, "state"))) {
            long done = Store.parse(Store.str(o, "finishTime"));
            return due > 0 && done > due;
        }
        return due > 0 && due < now;
    }

    /**
     * place work|pending, scene solo|team, workState ""|unpaid|pending|ing|send|end, tree1Id, tree2Id,
     * search, order ""|urgent|expire|create, pageNum, pageSize (10).
     */
    private static Object workPage(Req r) {
        boolean pending = "pending".equals(r.p("place"));
        boolean team = "team".equals(r.p("scene"));
        String workState = r.p("workState");
        String tree1 = r.p("tree1Id");
        String tree2 = r.p("tree2Id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : r.store.rows("orders")) {
            String staffId = Store.str(o, "staffId");
            String createBy = Store.str(o, "createBy");
            boolean mine = pending ? (team ? r.inMyTeam(staffId) : r.myId().equals(staffId))
                    : (team ? r.inMyTeam(staffId) || r.inMyTeam(createBy)
                    : r.myId().equals(staffId) || r.myId().equals(createBy));
            String state = Store.str(o, "state");
            if (!mine || (pending && "1".equals(state))) {
                continue;
            }
            boolean stateOk;
            switch (workState) {
                case "unpaid": stateOk = unpaid(r, o); break;
                case "pending": stateOk = "0".equals(state); break;
                case "ing": stateOk = "2".equals(state); break;
                case "send": stateOk = "3".equals(state); break;
                case "end": stateOk = "1".equals(state); break;
                default: stateOk = true;
            }
            if (!stateOk || (!tree1.isEmpty() && !tree1.equals(Store.str(o, "tree1Id")))
                    || (!tree2.isEmpty() && !tree2.equals(Store.str(o, "tree2Id")))) {
                continue;
            }
            JsonObject out = orderOut(r, o, false);
            if (Req.contains(out, r.p("search"), "treeName", "remark", "serName", "id")) {
                rows.add(out);
            }
        }
        switch (r.p("order")) {
            case "urgent":
                rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "urgentMoneyId").isEmpty())
                        .thenComparing(Store.NEWEST_FIRST));
                break;
            case "expire":
                rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "estimateTime")));
                break;
            case "create":
                rows.sort(Store.NEWEST_FIRST);
                break;
            default:
                rows.sort(Comparator.comparing((JsonObject o) -> "1".equals(Store.str(o, "state")))
                        .thenComparing(Store.NEWEST_FIRST));
        }
        return Req.page(rows, r.num("pageNum", 1), r.num("pageSize", 10));
    }

    static JsonObject flowLog(Req r, String workId, String title, String remark, JsonArray affix) {
        JsonObject f = new JsonObject();
        f.addProperty("workId", workId);
        f.addProperty("title", title);
        f.addProperty("remark", remark);
        f.addProperty("type", "general");
        f.addProperty("staffId", r.myId());
        f.add("affixList", affix);
        f.addProperty("payMoney", "");
        f.addProperty("payWay", "");
        f.addProperty("payState", "");
        f.addProperty("createTime", Store.now());
        return r.store.insert("flowLogs", f);
    }

    /** Attachments sent as JSON {id?, nickname, size, address, template}; new ones get an id. */
    static JsonArray affixes(Req r, JsonArray sent, JsonArray current, String delIds, boolean replace) {
        Set<String> del = new HashSet<>();
        for (String id : delIds.split(",")) {
            if (!id.trim().isEmpty()) {
                del.add(id.trim());
            }
        }
        Set<String> known = new HashSet<>();
        for (JsonElement el : current) {
            known.add(Store.str(el.getAsJsonObject(), "id"));
        }
        JsonArray out = new JsonArray();
        if (!replace) {
            for (JsonElement el : current) {
                out.add(el);
            }
        }
        for (JsonElement el : sent) {
            if (!el.isJsonObject()) {
                throw Req.fail("附件格式不正确");
            }
            JsonObject a = el.getAsJsonObject().deepCopy();
            if (Store.str(a, "address").isEmpty()) {
                throw Req.fail("附件地址不能为空");
            }
            if (Store.str(a, "id").isEmpty() || !known.contains(Store.str(a, "id"))) {
                a.addProperty("id", r.store.newId());
            } else if (!replace) {
                continue;
            }
            out.add(a);
        }
        JsonArray kept = new JsonArray();
        for (JsonElement el : out) {
            if (!del.contains(Store.str(el.getAsJsonObject(), "id"))) {
                kept.add(el);
            }
        }
        return kept;
    }

    /** The second-level order type, checked against its parent. */
    private static JsonObject type2(Req r) {
        String tree1 = r.need("tree1Id", "请选择分类");
        String tree2 = r.need("tree2Id", "请选择分类");
        JsonObject t2 = r.store.find("orderTypes", "id", tree2);
        if (t2 == null || !tree1.equals(Store.str(t2, "parentId"))) {
            throw Req.fail("工单分类不存在");
        }
        return t2;
    }

    private static int days(Req r) {
        String v = r.need("estimate", "请输入完成天数");
        try {
            BigDecimal d = new BigDecimal(v);
            if (d.signum() > 0 && d.stripTrailingZeros().scale() <= 0) {
                return d.intValueExact();
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // refused below
        }
        throw Req.fail("完成天数需为正整数");
    }

    private static Object create(Req r) {
        JsonObject contract = ContractApi.contract(r, r.need("contractId", "缺少合同信息"));
        String id = r.p("id").trim();
        if (!id.isEmpty() && r.store.find("orders", "id", id) != null) {
            throw Req.fail("工单已存在");
        }
        JsonObject t2 = type2(r);
        int days = days(r);
        String remark = r.need("remark", "请输入描述");
        String staffId = r.p("staffId").trim();
        if (!staffId.isEmpty() && r.store.find("staff", "id", staffId) == null) {
            throw Req.fail("执行人不存在");
        }
        // A type with an entitlement uses one up; with none left a fee is required.
        String authority = Store.str(t2, "authority");
        String exceed = "";
        if (!authority.isEmpty()) {
            String field = authority + "Serv";
            int left = contract.has(field) ? contract.get(field).getAsInt() : 0;
            if (left > 0) {
                contract.addProperty(field, left - 1);
            } else {
                exceed = r.money("exceedMoney", "请输入费用");
            }
        }
        JsonObject o = new JsonObject();
        if (!id.isEmpty()) {
            o.addProperty("id", id);
        }
        o.addProperty("contractId", Store.str(contract, "id"));
        o.addProperty("tree1Id", Store.str(t2, "parentId"));
        o.addProperty("tree2Id", Store.str(t2, "id"));
        o.addProperty("treeName", r.p("treeName").isEmpty()
                ? Store.str(r.store.find("orderTypes", "id", Store.str(t2, "parentId")), "name") + "-" + Store.str(t2, "name")
                : r.p("treeName"));
        o.addProperty("remark", remark);
        o.addProperty("estimate", String.valueOf(days));
        o.addProperty("state", "0");
        o.addProperty("createTime", Store.now());
        o.addProperty("estimateTime", Store.format(System.currentTimeMillis() + days * 86400000L));
        o.addProperty("finishTime", "");
        o.addProperty("urgentMoneyId", "");
        o.addProperty("urgentMoney", "");
        o.addProperty("exceedMoney", exceed);
        o.addProperty("staffId", staffId.isEmpty() ? r.myId() : staffId);
        o.addProperty("createBy", r.myId());
        o.add("affixList", affixes(r, r.jsonArray("affixList"), new JsonArray(), "", true));
        r.store.insert("orders", o);
        flowLog(r, Store.str(o, "id"), "创建工单", Store.str(r.me, "nickname") + "创建了工单", new JsonArray());
        if (!staffId.isEmpty() && !staffId.equals(r.myId())) {
            AccountApi.notify(r, staffId, "workShift", Store.str(o, "id"), "新工单提醒",
                    "您有一个新的工单：" + Store.str(o, "treeName"));
        }
        return Store.str(o, "id");
    }

    private static JsonObject openOrder(Req r, String id) {
        JsonObject o = order(r, id);
        if ("1".equals(Store.str(o, "state"))) {
            throw Req.fail("工单已结束");
        }
        return o;
    }

    private static JsonObject handledByMe(Req r, String id) {
        JsonObject o = openOrder(r, id);
        if (!r.myId().equals(Store.str(o, "staffId"))) {
            throw Req.fail("您不是该工单的处理人");
        }
        return o;
    }

    private static Object update(Req r) {
        JsonObject o = openOrder(r, r.need("id", "工单不存在"));
        JsonObject t2 = type2(r);
        int days = days(r);
        String remark = r.need("remark", "请输入描述");
        o.addProperty("tree1Id", Store.str(t2, "parentId"));
        o.addProperty("tree2Id", Store.str(t2, "id"));
        if (!r.p("treeName").isEmpty()) {
            o.addProperty("treeName", r.p("treeName"));
        }
        o.addProperty("remark", remark);
        o.addProperty("estimate", String.valueOf(days));
        long created = Store.parse(Store.str(o, "createTime"));
        o.addProperty("estimateTime", Store.format((created > 0 ? created : System.currentTimeMillis()) + days * 86400000L));
        if (!r.p("exceedMoney").isEmpty()) {
            o.addProperty("exceedMoney", r.money("exceedMoney", "请输入费用"));
        }
        boolean replace = r.params.containsKey("affixList");
        o.add("affixList", affixes(r, r.jsonArray("affixList"), Store.arr(o, "affixList"), r.p("delAffixIds"), replace));
        flowLog(r, Store.str(o, "id"), "修改工单", Store.str(r.me, "nickname") + "修改了工单信息", new JsonArray());
        return null;
    }

    private static Object finish(Req r) {
        JsonObject o = handledByMe(r, r.need("workId", "工单不存在"));
        String remark = r.need("remark", "请输入描述");
        JsonArray affix = affixes(r, r.jsonArray("affixList"), new JsonArray(), "", true);
        o.addProperty("state", "1");
        o.addProperty("finishTime", Store.now());
        flowLog(r, Store.str(o, "id"), "完成工单", remark, affix);
        return Store.str(o, "id"); // the app reads data as a non-null String
    }

    /** The handler gives the order back to whoever created it (or to the team's pm). */
    private static Object refuse(Req r) {
        JsonObject o = handledByMe(r, r.need("workId", "工单不存在"));
        String remark = r.need("remark", "请输入退回理由");
        String back = Store.str(o, "createBy");
        if (back.isEmpty() || back.equals(r.myId())) {
            back = r.myPmId();
        }
        if (back.isEmpty() || back.equals(r.myId())) {
            throw Req.fail("没有可退回的人员");
        }
        o.addProperty("staffId", back);
        o.addProperty("state", "0");
        JsonObject f = flowLog(r, Store.str(o, "id"), "退回工单", remark, new JsonArray());
        f.addProperty("type", "refuse");
        AccountApi.notify(r, back, "workBack", Store.str(o, "id"), "工单退回",
                Store.str(r.me, "nickname") + "退回了工单：" + remark);
        return null;
    }

    /** type general (files) or charge (an amount the client is to pay, with the attorney's voucher). */
    private static Object addFlowLog(Req r) {
        JsonObject o = handledByMe(r, r.need("workId", "工单不存在"));
        String title = r.need("title", "请输入流程名称");
        String type = r.p("type");
        JsonObject f;
        if ("general".equals(type)) {
            f = flowLog(r, Store.str(o, "id"), title, r.p("remark"), affixes(r, r.jsonArray("affixList"), new JsonArray(), "", true));
        } else if ("charge".equals(type)) {
            String money = r.money("payMoney", "请输入收款金额");
            String imgs = r.need("payImgs", "请上传支付凭证");
            f = flowLog(r, Store.str(o, "id"), title, r.p("remark"), new JsonArray());
            f.addProperty("type", "charge");
            f.addProperty("payMoney", money);
            f.addProperty("chargeImgs", imgs);
            f.addProperty("payState", "-1");
        } else {
            throw Req.fail("流程类型错误");
        }
        o.addProperty("state", "2");
        return Store.str(f, "id");
    }

    private static Object dispose(Req r) {
        String staffId = r.need("staffId", "请先选择执行人");
        JsonObject o = handledByMe(r, r.need("workId", "工单不存在"));
        String remark = r.need("remark", "请输入备注内容");
        JsonObject to = r.store.find("staff", "id", staffId);
        if (to == null) {
            throw Req.fail("执行人不存在");
        }
        if (staffId.equals(r.myId())) {
            throw Req.fail("不能转派给自己");
        }
        o.addProperty("staffId", staffId);
        o.addProperty("state", "0");
        flowLog(r, Store.str(o, "id"), "转派工单给" + Store.str(to, "nickname"), remark,
                affixes(r, r.jsonArray("affixList"), new JsonArray(), "", true));
        AccountApi.notify(r, staffId, "workShift", Store.str(o, "id"), "工单转派",
                Store.str(r.me, "nickname") + "将工单转派给您：" + Store.str(o, "treeName"));
        return null;
    }

    private static Object urge(Req r) {
        if (!"pm".equals(r.myType())) {
            throw Req.fail("仅主管可以催单");
        }
        JsonObject o = order(r, r.need("workId", "工单不存在"));
        String state = Store.str(o, "state");
        if ("1".equals(state) || "3".equals(state)) {
            throw Req.fail("工单已处理完成，无需催单");
        }
        int n = o.has("urgeCount") ? o.get("urgeCount").getAsInt() : 0;
        o.addProperty("urgeCount", n + 1);
        AccountApi.notify(r, Store.str(o, "staffId"), "urge", Store.str(o, "id"), "催单提醒",
                "主管催促您尽快处理工单：" + Store.str(o, "treeName"));
        return "催单成功";
    }

    private static Object payUrgent(Req r) {
        String money = r.money("payMoney", "支付费用不能为空");
        String imgs = r.need("payImgs", "支付凭证不能为空");
        JsonObject o = openOrder(r, r.need("workOrderId", "工单不存在"));
        if (!Store.str(o, "urgentMoneyId").isEmpty()) {
            throw Req.fail("该工单已申请加急");
        }
        JsonObject f = flowLog(r, Store.str(o, "id"), "申请加急", "加急费用￥" + money, new JsonArray());
        f.addProperty("type", "urgent");
        f.addProperty("payMoney", money);
        f.addProperty("payWay", "offline");
        f.addProperty("payState", "0");
        f.addProperty("payImgs", imgs);
        o.addProperty("urgentMoneyId", Store.str(f, "id"));
        o.addProperty("urgentMoney", money);
        return null;
    }

    private static Object payFlow(Req r) {
        String money = r.money("payMoney", "支付费用不能为空");
        String imgs = r.need("payImgs", "支付凭证不能为空");
        JsonObject f = r.store.find("flowLogs", "id", r.need("flowLogId", "流程不存在"));
        if (f == null || Store.str(f, "payMoney").isEmpty()) {
            throw Req.fail("流程不存在");
        }
        if (!"-1".equals(Store.str(f, "payState")) || !Store.str(f, "payWay").isEmpty()) {
            throw Req.fail("该费用已提交支付");
        }
        f.addProperty("payWay", "offline");
        f.addProperty("payState", "0");
        f.addProperty("paidMoney", money);
        f.addProperty("payImgs", imgs);
        f.addProperty("payTime", Store.now());
        return Store.str(f, "id"); // the app reads data as a non-null String
    }

    private static List<JsonObject> types(Req r, String parentId) {
        String type = r.p("type").isEmpty() ? "工单类型" : r.p("type");
        return r.store.where("orderTypes", t -> type.equals(Store.str(t, "type")) && parentId.equals(Store.str(t, "parentId")));
    }

    /** TypeTreeBeanEntity: treeInfoList[{id, name, sonTreeList[{id, name, estimate, authority}]}] and the contract's counts. */
    private static Object typeTree(Req r) {
        JsonObject contract = null;
        if (!r.p("contractId").isEmpty()) {
            contract = ContractApi.contract(r, r.p("contractId"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject t1 : types(r, "")) {
            JsonObject a = person(t1, "id", "name");
            JsonArray sons = new JsonArray();
            for (JsonObject t2 : types(r, Store.str(t1, "id"))) {
                sons.add(person(t2, "id", "name", "authority", "estimate"));
            }
            a.add("sonTreeList", sons);
            list.add(a);
        }
        JsonObject out = new JsonObject();
        out.add("treeInfoList", list);
        for (String f : new String[] {"callServ", "riskServ", "lawsuitServ"}) {
            out.addProperty(f, contract != null && contract.has(f) ? contract.get(f).getAsInt() : 0);
        }
        return out;
    }

    /** List<TypeBeanEntity>: {id, name, treeInfoVoList[{id, name}]}. */
    private static Object typeList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject t1 : types(r, "")) {
            JsonObject a = person(t1, "id", "name");
            JsonArray sons = new JsonArray();
            for (JsonObject t2 : types(r, Store.str(t1, "id"))) {
                sons.add(person(t2, "id", "name"));
            }
            a.add("treeInfoVoList", sons);
            list.add(a);
        }
        return list;
    }

    private static Object homeInfo(Req r) {
        JsonObject h = new JsonObject();
        h.addProperty("auditDiy", AuditApi.waiting(r).size());
        h.addProperty("notice", AccountApi.unread(r, "notice"));
        h.addProperty("sys", AccountApi.unread(r, "sys"));
        h.addProperty("service", 0);
        h.addProperty("pending", r.store.where("orders", o -> r.myId().equals(Store.str(o, "staffId"))
                && !"1".equals(Store.str(o, "state"))).size());
        return h;
    }

    /** Month figures of one staff member (time = yyyy-MM-01): counted from the data, the rest from the staff row. */
    private static Object statistics(Req r) {
        String staffId = r.need("staffId", "请选择人员");
        JsonObject staff = r.store.find("staff", "id", staffId);
        if (staff == null) {
            throw Req.fail("人员不存在");
        }
        if (!staffId.equals(r.myId()) && !r.inMyTeam(staffId)) {
            throw Req.fail("无权查看该人员的数据");
        }
        String time = r.need("time", "请选择月份");
        if (!time.matches("\\d{4}-\\d{2}(-\\d{2})?")) {
            throw Req.fail("月份格式不正确");
        }
        String month = time.substring(0, 7);
        long now = System.currentTimeMillis();
        List<JsonObject> orders = r.store.where("orders", o -> staffId.equals(Store.str(o, "staffId"))
                && Store.str(o, "createTime").startsWith(month));
        JsonObject s = new JsonObject();
        s.addProperty("id", staffId);
        s.addProperty("nickname", Store.str(staff, "nickname"));
        s.addProperty("gdzs", String.valueOf(orders.size()));
        s.addProperty("yqgd", String.valueOf(orders.stream().filter(o -> overdue(o, now)).count()));
        s.addProperty("wtcs", String.valueOf(r.store.where("orders", o -> staffId.equals(Store.str(o, "staffId"))
                && Store.str(o, "finishTime").startsWith(month)).size()));
        s.addProperty("zssl", String.valueOf(r.store.where("knowledge", k -> staffId.equals(Store.str(k, "createBy"))
                && Store.str(k, "createTime").startsWith(month)).size()));
        s.addProperty("lsth", String.valueOf(r.store.where("flowLogs", f -> staffId.equals(Store.str(f, "staffId"))
                && "refuse".equals(Store.str(f, "type")) && Store.str(f, "createTime").startsWith(month)).size()));
        s.addProperty("fwqs", String.valueOf(r.store.where("members", m -> staffId.equals(Store.str(m, "userId"))).size()));
        JsonObject fixed = staff.has("stats") ? staff.getAsJsonObject("stats") : new JsonObject();
        for (String f : new String[] {"tssl", "hfxl", "hhsc", "fwpf"}) {
            s.addProperty(f, Store.str(fixed, f).isEmpty() ? "0" : Store.str(fixed, f));
        }
        JsonArray out = new JsonArray();
        out.add(s);
        return out;
    }
}
