package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/** Accounts (log-in, codes, passwords, profile), policy texts, update check, messages, OSS keys. */
final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PHONE = "1[3-9]\\d{9}";
    private static final long CODE_VALID_MS = 10 * 60 * 1000L;
    private static final long CODE_GAP_MS = 60 * 1000L;

    private AccountApi() {
    }

    static void register(StubServer s) {
        s.route("app/account/loginPassword", AccountApi::login);
        s.route("app/common/getSecurityCode", AccountApi::getCode);
        s.route("app/account/changePasswordApp", AccountApi::changePassword);
        s.route("app/code/findCodeList", AccountApi::findCodeList);
        s.route("app/version/getLatestVersion", r -> {
            List<JsonObject> v = r.store.rows("appVersion");
            if (v.isEmpty()) {
                throw Req.fail("暂无版本信息");
            }
            v.sort(Comparator.comparing((JsonObject o) -> o.get("versionCode").getAsLong()).reversed());
            return v.get(0);
        });
        s.route("app/account/getLoginInfo", r -> loginBean(r, r.me, r.server.userToken.get(r.myId())));
        s.route("app/account/changeUserInfo", AccountApi::changeUserInfo);
        s.route("app/account/changeAccountApp", AccountApi::changeAccount);
        s.route("app/account/exitLoginApp", r -> {
            r.server.endSession(r.myId());
            return null;
        });
        s.route("app/common/submitFeedback", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("userId", r.myId());
            f.addProperty("content", r.need("content", "请填写反馈内容"));
            f.addProperty("port", r.p("port"));
            f.addProperty("imgs", r.p("imgs"));
            f.addProperty("createTime", Store.now());
            r.store.insert("feedback", f);
            return null;
        });
        s.route("plugins/oss/getOssInfo", AccountApi::ossKey);
        s.route("app/common/getGroupMessageListPage", AccountApi::messagePage);
        s.route("app/common/getGroupUnreadNum", r -> {
            JsonObject n = new JsonObject();
            n.addProperty("notice", unread(r, "notice"));
            n.addProperty("sys", unread(r, "sys"));
            n.addProperty("service", 0);
            return n;
        });
    }

    private static Object login(Req r) {
        String account = r.need("account", "请输入登录账号");
        String password = r.need("password", "请输入密码");
        if (!"staff".equals(r.p("userType"))) {
            throw Req.fail("用户类型错误");
        }
        JsonObject staff = r.store.find("staff", "account", account);
        if (staff == null || !password.equalsIgnoreCase(Store.str(staff, "password"))) {
            throw Req.fail("账号或密码错误");
        }
        if ("0".equals(Store.str(staff, "state"))) {
            throw new Req.ApiError("441", "您的账号已被冻结，请联系客服");
        }
        return loginBean(r, staff, r.server.newToken(Store.str(staff, "id")));
    }

    /** LoginBeanEntity {token, account{id, account, state, userType}, entity{...profile}}. */
    static JsonObject loginBean(Req r, JsonObject staff, String token) {
        JsonObject account = OrderApi.person(staff, "id", "account", "state");
        account.addProperty("userType", "staff");
        account.addProperty("token", token);
        JsonObject entity = OrderApi.person(staff, "id", "account", "userType", "pmId", "nickname", "headImg", "year",
                "practice", "adept", "awards", "fakeView", "realView", "intro", "state");
        JsonObject bean = new JsonObject();
        bean.addProperty("token", token);
        bean.add("account", account);
        bean.add("entity", entity);
        return bean;
    }

    /** Gives a 6-digit code for the account and answers "time_code". */
    private static Object getCode(Req r) {
        String account = r.need("account", "请输入手机号");
        if (!account.matches(PHONE)) {
            throw Req.fail("请输入正确的手机号");
        }
        boolean known = r.store.find("staff", "account", account) != null;
        if (!"false".equals(r.p("hasAccount")) && !known) {
            throw Req.fail("该账号不存在");
        }
        if ("false".equals(r.p("hasAccount")) && known) {
            throw Req.fail("该手机号已被注册");
        }
        long now = System.currentTimeMillis();
        JsonObject last = lastCode(r, account);
        if (last != null && now - last.get("time").getAsLong() < CODE_GAP_MS) {
            throw Req.fail("验证码已发送，请稍后再试");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = new JsonObject();
        row.addProperty("account", account);
        row.addProperty("time", now);
        row.addProperty("code", code);
        row.addProperty("used", false);
        r.store.insert("smsCodes", row);
        return now + "_" + code;
    }

    private static JsonObject lastCode(Req r, String account) {
        List<JsonObject> codes = r.store.where("smsCodes", c -> account.equals(Store.str(c, "account")));
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** Checks "time_code" against the account's last code and uses it up. */
    private static void useCode(Req r, String account, String securityCode) {
        JsonObject last = lastCode(r, account);
        if (last == null || last.get("used").getAsBoolean()
                || !securityCode.equals(Store.str(last, "time") + "_" + Store.str(last, "code"))) {
            throw Req.fail("验证码错误");
        }
        if (System.currentTimeMillis() - last.get("time").getAsLong() > CODE_VALID_MS) {
            throw Req.fail("验证码已过期，请重新获取");
        }
        last.addProperty("used", true);
    }

    private static Object changePassword(Req r) {
        String account = r.need("account", "请输入账号");
        String password = r.need("password", "请输入密码");
        String code = r.need("securityCode", "请输入验证码");
        JsonObject staff = r.store.find("staff", "account", account);
        if (staff == null) {
            throw Req.fail("该账号不存在");
        }
        if (!password.matches("[0-9a-fA-F]{32}")) {
            throw Req.fail("密码格式不正确");
        }
        useCode(r, account, code);
        staff.addProperty("password", password.toLowerCase());
        r.server.endSession(Store.str(staff, "id"));
        return null;
    }

    private static Object changeAccount(Req r) {
        String account = r.need("account", "请输入新手机号");
        if (!account.matches(PHONE)) {
            throw Req.fail("请输入正确的手机号");
        }
        if (r.store.find("staff", "account", account) != null) {
            throw Req.fail("该手机号已被注册");
        }
        useCode(r, account, r.need("securityCode", "请输入验证码"));
        r.me.addProperty("account", account);
        return null;
    }

    private static Object changeUserInfo(Req r) {
        boolean changed = false;
        for (String f : new String[] {"nickname", "headImg", "intro", "adept", "awards", "practice", "year"}) {
            if (r.params.containsKey(f)) {
                r.me.addProperty(f, r.p(f).trim());
                changed = true;
            }
        }
        if (!changed) {
            throw Req.fail("没有要修改的内容");
        }
        if (Store.str(r.me, "nickname").isEmpty()) {
            throw Req.fail("昵称不能为空");
        }
        return null;
    }

    private static Object findCodeList(Req r) {
        String type = r.need("type", "缺少参数type");
        String key = r.p("codeKey");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.store.rows("codes")) {
            if (type.equals(Store.str(c, "type")) && (key.isEmpty() || key.equals(Store.str(c, "codeKey")))) {
                out.add(c);
            }
        }
        return out;
    }

    /** OssKeyEntity with STS-like credentials; the object store takes their key id. */
    private static Object ossKey(Req r) {
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        r.server.accessKeys.add(keyId);
        JsonObject cred = new JsonObject();
        cred.addProperty("AccessKeyId", keyId);
        cred.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        cred.addProperty("SecurityToken", UUID.randomUUID() + "." + UUID.randomUUID());
        cred.addProperty("Expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString());
        JsonObject role = new JsonObject();
        role.addProperty("Arn", "acs:ram::stub:role/app-upload/" + r.myId());
        role.addProperty("AssumedRoleId", "stub:" + r.myId());
        JsonObject o = new JsonObject();
        o.addProperty("RequestId", UUID.randomUUID().toString().toUpperCase());
        o.add("AssumedRoleUser", role);
        o.add("Credentials", cred);
        o.addProperty("msg", "success");
        o.addProperty("desc", "");
        return o;
    }

    private static boolean forMe(Req r, JsonObject m) {
        String to = Store.str(m, "userId");
        return to.isEmpty() || to.equals(r.myId());
    }

    private static boolean readByMe(Req r, JsonObject m) {
        for (JsonElement id : Store.arr(m, "readBy")) {
            if (id.getAsString().equals(r.myId())) {
                return true;
            }
        }
        return false;
    }

    static int unread(Req r, String type) {
        return r.store.where("messages", m -> type.equals(Store.str(m, "type")) && forMe(r, m) && !readByMe(r, m)).size();
    }

    /** Announcements (type notice) or system notices (type sys), newest first; the page shown counts as read. */
    private static Object messagePage(Req r) {
        String type = r.p("type");
        if (!"notice".equals(type) && !"sys".equals(type)) {
            throw Req.fail("消息类型错误");
        }
        List<JsonObject> rows = r.store.where("messages", m -> type.equals(Store.str(m, "type")) && forMe(r, m));
        rows.sort(Store.NEWEST_FIRST);
        JsonObject page = Req.page(rows, r.num("pageNum", 1), r.num("pageSize", 10));
        JsonArray records = new JsonArray();
        for (JsonElement el : page.getAsJsonArray("records")) {
            JsonObject m = el.getAsJsonObject();
            if (!readByMe(r, m)) {
                JsonArray readBy = Store.arr(m, "readBy");
                readBy.add(r.myId());
                m.add("readBy", readBy);
            }
            JsonObject copy = m.deepCopy();
            copy.remove("readBy");
            records.add(copy);
        }
        page.add("records", records);
        return page;
    }

    /** Adds a system notice for one staff member. */
    static void notify(Req r, String userId, String phase, String params, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "sys");
        m.addProperty("userId", userId);
        m.addProperty("phase", phase);
        m.addProperty("params", params);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("cover", "");
        m.addProperty("createTime", Store.now());
        m.add("readBy", new JsonArray());
        r.store.insert("messages", m);
    }
}
