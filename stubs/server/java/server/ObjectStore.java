/*
 * Keeps every object in one in-memory map keyed "bucket/key", so any bucket name works without
 * being created, unlike OSS, which answers NoSuchBucket for a bucket that does not exist; GET and
 * HEAD need no Authorization header here, unlike OSS on a private bucket, which rejects unsigned
 * reads.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Path-style object store for the OSS SDK: PUT, HEAD, GET and DELETE of /bucket/key, bytes and
 * Content-Type kept in memory. Writes need an access key id handed out by getOssInfo.
 */
final class ObjectStore {

    static final class Obj {
        final byte[] bytes;
        final String contentType;
        final String etag;
        final long modified;

        /** md5 = digest(bytes). */
        Obj(byte[] bytes, String contentType, byte[] md5) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = "\"" + StubServer.hex(md5).toUpperCase(Locale.ROOT) + "\"";
            this.modified = System.currentTimeMillis();
        }
    }

    private final Map<String, Obj> objects = new HashMap<>();

    synchronized void clear() {
        objects.clear();
    }

    synchronized Obj get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** Stores the bytes (md5 = digest(bytes)) and returns the stored object. */
    synchronized Obj put(String bucket, String key, byte[] bytes, String contentType, byte[] md5) {
        Obj obj = new Obj(bytes, contentType, md5);
        objects.put(bucket + "/" + key, obj);
        return obj;
    }

    synchronized void remove(String bucket, String key) {
        objects.remove(bucket + "/" + key);
    }

    /**
     * The JDK server writes a header name as "Content-type", and the OSS SDK's metadata looks up
     * "Content-Type" or "content-type" only: the name goes into the header map as it is written
     * (jdk.httpserver opened to this class path by surefire's argLine).
     */
    @SuppressWarnings("unchecked")
    private static void setExact(Headers headers, String name, String value) {
        try {
            java.lang.reflect.Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, java.util.List<String>>) map.get(headers)).put(name, java.util.Collections.singletonList(value));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value);
        }
    }

    /** A seed row {bucket, key, contentType, text | png | wavMillis}: png is a colour such as "#2279FE". */
    void putSeed(JsonObject row) throws IOException {
        byte[] bytes;
        String type = Store.str(row, "contentType");
        if (!Store.str(row, "png").isEmpty()) {
            bytes = png(Integer.parseInt(Store.str(row, "png").substring(1), 16));
            type = type.isEmpty() ? "image/png" : type;
        } else if (!Store.str(row, "wavMillis").isEmpty()) {
            bytes = silence(Integer.parseInt(Store.str(row, "wavMillis")));
            type = type.isEmpty() ? "audio/wav" : type;
        } else {
            bytes = Store.str(row, "text").getBytes(StandardCharsets.UTF_8);
            type = type.isEmpty() ? "text/plain" : type;
        }
        put(Store.str(row, "bucket"), Store.str(row, "key"), bytes, type, digest(bytes));
    }

    /** A 64x64 PNG of one RGB colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A mono 8 kHz 16-bit PCM WAV of silence. */
    private static byte[] silence(int millis) {
        int data = 8000 * 2 * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    void handle(HttpExchange ex, Set<String> accessKeys) throws IOException {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Headers out = ex.getResponseHeaders();
        out.set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
        out.set("Server", "AliyunOSS");
        // A path naming only a bucket gets NoSuchKey here, whereas OSS answers a GET on a bucket
        // by listing its objects.
        if (slash < 0 || slash == path.length() - 1) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        String bucket = path.substring(1, slash);
        String key = path.substring(slash + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (("PUT".equals(method) || "DELETE".equals(method)) && !authorized(ex, accessKeys)) {
            error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
            return;
        }
        // StubServer.serve closes the exchange after each answer.
        switch (method) {
            case "PUT": {
                byte[] hash = digest(body);
                String md5 = Base64.getEncoder().encodeToString(hash);
                String sent = ex.getRequestHeaders().getFirst("Content-MD5");
                if (sent != null && !sent.equals(md5)) {
                    error(ex, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
                    return;
                }
                // Only Content-Type is kept: x-oss-meta-* user metadata sent with the PUT is
                // dropped, while OSS stores it and returns it on later GET and HEAD requests.
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                out.set("ETag", put(bucket, key, body, type == null ? "application/octet-stream" : type, hash).etag);
                out.set("Content-MD5", md5);
                ex.sendResponseHeaders(200, -1);
                return;
            }
            case "DELETE": {
                remove(bucket, key);
                ex.sendResponseHeaders(204, -1);
                return;
            }
            case "HEAD":
            case "GET": {
                Obj obj = get(bucket, key);
                if (obj == null) {
                    if ("HEAD".equals(method)) {
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    }
                    return;
                }
                setExact(out, "Content-Type", obj.contentType);
                out.set("ETag", obj.etag);
                out.set("Last-Modified", httpDate(obj.modified));
                if ("HEAD".equals(method)) {
                    out.set("Content-Length", String.valueOf(obj.bytes.length));
                    ex.sendResponseHeaders(200, -1);
                    return;
                }
                // Any Range header is ignored and the whole object always comes back with status
                // 200, unlike OSS, which answers a valid range with 206 and only the requested
                // bytes.
                ex.sendResponseHeaders(200, obj.bytes.length == 0 ? -1 : obj.bytes.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(obj.bytes);
                }
                return;
            }
            default:
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** Authorization "OSS keyId:signature" with a key id this server handed out. */
    private static boolean authorized(HttpExchange ex, Set<String> accessKeys) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return false;
        }
        // Only the key id is checked here; the signature after the colon is never verified, unlike
        // OSS, which recomputes it with the secret key and rejects a mismatch with 403
        // SignatureDoesNotMatch.
        return accessKeys.contains(auth.substring(4, auth.indexOf(':')).trim());
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String httpDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
