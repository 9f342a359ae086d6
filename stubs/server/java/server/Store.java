package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory tables of JSON objects, loaded from the seed file.
 * Seed strings may hold "{ossRoot}" (the object store root) and "$now", "$now-3d", "$now+2h-30m"
 * (a time relative to the load, written as yyyy-MM-dd HH:mm:ss), also inside longer text.
 */
final class Store {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern REL_TIME = Pattern.compile("\\$now((?:[+-]\\d+[dhm])*)");
    private static final Pattern REL_PART = Pattern.compile("([+-])(\\d+)([dhm])");
    /** Rows by createTime, newest first. */
    static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed();

    final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private long seq = 1000;

    /** Replaces all tables with the seed's; the key "objects" is left for the object store. */
    void load(Path seed, String ossRoot) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        tables.clear();
        seq = 1000;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().startsWith("_") || !e.getValue().isJsonArray()) {
                continue;
            }
            tables.put(e.getKey(), resolve(e.getValue(), ossRoot, now).getAsJsonArray());
        }
    }

    private static JsonElement resolve(JsonElement el, String ossRoot, long now) {
        if (el.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : el.getAsJsonArray()) {
                out.add(resolve(item, ossRoot, now));
            }
            return out;
        }
        if (el.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                out.add(e.getKey(), resolve(e.getValue(), ossRoot, now));
            }
            return out;
        }
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            String s = el.getAsString().replace("{ossRoot}", ossRoot);
            Matcher m = REL_TIME.matcher(s);
            return new JsonPrimitive(m.replaceAll(r -> format(now + offset(r.group(1)))));
        }
        return el.deepCopy();
    }

    private static long offset(String parts) {
        long ms = 0;
        Matcher m = REL_PART.matcher(parts);
        while (m.find()) {
            long n = Long.parseLong(m.group(2));
            long unit = "d".equals(m.group(3)) ? 86400000L : "h".equals(m.group(3)) ? 3600000L : 60000L;
            ms += ("-".equals(m.group(1)) ? -1 : 1) * n * unit;
        }
        return ms;
    }

    JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement el : table(name)) {
            out.add(el.getAsJsonObject());
        }
        return out;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(name)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first row whose field equals value, or null. */
    JsonObject find(String name, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject row : rows(name)) {
            if (value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** Adds the row, giving it an id when it has none. */
    JsonObject insert(String name, JsonObject row) {
        if (str(row, "id").isEmpty()) {
            row.addProperty("id", newId());
        }
        table(name).add(row);
        return row;
    }

    boolean remove(String name, JsonObject row) {
        return table(name).remove(row);
    }

    String newId() {
        return String.valueOf(++seq) + Long.toHexString(System.nanoTime() & 0xfffff);
    }

    static String str(JsonObject o, String field) {
        if (o == null) {
            return "";
        }
        JsonElement el = o.get(field);
        if (el == null || el.isJsonNull()) {
            return "";
        }
        return el.isJsonPrimitive() ? el.getAsString() : el.toString();
    }

    static JsonArray arr(JsonObject o, String field) {
        JsonElement el = o == null ? null : o.get(field);
        return el != null && el.isJsonArray() ? el.getAsJsonArray() : new JsonArray();
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long ms) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(ms));
    }

    /** Millis of a yyyy-MM-dd HH:mm:ss text, or -1. */
    static long parse(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
