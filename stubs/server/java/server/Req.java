package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/** One API request: its parameters, the signed-in staff row and the shared store. */
final class Req {

    /** A handled refusal: answered as HTTP 200 {state, msg, data:null}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String state;

        ApiError(String state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    final StubServer server;
    final Store store;
    final Map<String, String> params;
    /** The staff row of the token, or null on the paths open without one. */
    final JsonObject me;

    Req(StubServer server, Map<String, String> params, JsonObject me) {
        this.server = server;
        this.store = server.store;
        this.params = params;
        this.me = me;
    }

    static ApiError fail(String msg) {
        return new ApiError("500", msg);
    }

    /** The parameter, or "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The trimmed parameter; empty gets state 500 with the message. */
    String need(String name, String msg) {
        String v = p(name).trim();
        if (v.isEmpty()) {
            throw fail(msg);
        }
        return v;
    }

    int num(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A positive amount with at most two decimals, as text. */
    String money(String name, String msg) {
        String v = need(name, msg);
        try {
            BigDecimal d = new BigDecimal(v);
            if (d.signum() <= 0 || d.scale() > 2) {
                throw fail("金额格式不正确");
            }
            return d.setScale(2).toPlainString();
        } catch (NumberFormatException e) {
            throw fail("金额格式不正确");
        }
    }

    /** A JSON array parameter, or an empty array when absent. */
    JsonArray jsonArray(String name) {
        String v = p(name).trim();
        if (v.isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement el = JsonParser.parseString(v);
            if (el.isJsonArray()) {
                return el.getAsJsonArray();
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw fail("参数" + name + "格式不正确");
    }

    String myId() {
        return Store.str(me, "id");
    }

    String myType() {
        return Store.str(me, "userType");
    }

    /** The id of the pm whose team the signed-in staff is in. */
    String myPmId() {
        return "pm".equals(myType()) ? myId() : Store.str(me, "pmId");
    }

    boolean inMyTeam(String staffId) {
        String pm = myPmId();
        if (pm.isEmpty() || staffId.isEmpty()) {
            return staffId.equals(myId());
        }
        JsonObject s = store.find("staff", "id", staffId);
        return s != null && (pm.equals(staffId) || pm.equals(Store.str(s, "pmId")));
    }

    /** PageBean {total, pages, current, records}. */
    static JsonObject page(List<JsonObject> rows, int pageNum, int pageSize) {
        if (pageSize < 1) {
            pageSize = 10;
        }
        if (pageNum < 1) {
            pageNum = 1;
        }
        int total = rows.size();
        JsonArray records = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(total, pageNum * pageSize); i++) {
            records.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", total);
        page.addProperty("pages", (total + pageSize - 1) / pageSize);
        page.addProperty("current", pageNum);
        page.add("records", records);
        return page;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    static boolean contains(JsonObject row, String text, String... fields) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        for (String f : fields) {
            if (Store.str(row, f).contains(text.trim())) {
                return true;
            }
        }
        return false;
    }
}
