// Stand-in for the Qiniu upload host (and the image domain), in memory, for local runs and tests:
// form uploads (multipart POST /), resumable uploads (mkblk/bput/mkfile), Qiniu-shaped upload tokens,
// and GET /<key> serving what was stored.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

class FileHost {
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?;\\s*name=\"([^\"]*)\"");

    private final ReplacementServer srv;
    private final Store st;

    FileHost(ReplacementServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    /** {@code ak:sig:} + URL-safe Base64 of {"scope":"haihai","deadline":now+3600s}, as the Qiniu SDK expects. */
    static String uploadToken(byte[] secret) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "haihai");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] sig = mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8));
            return "local:" + Base64.getUrlEncoder().encodeToString(sig) + ":" + encoded;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True for a token of the shape above whose deadline has not passed. */
    static boolean validToken(String token) {
        // Only the token's shape, a non-blank scope and an unexpired deadline are checked; the
        // HMAC-SHA1 signature in the middle part is never verified, unlike Qiniu, which checks it
        // against the account's secret key.
        if (token == null) return false;
        String[] parts = token.trim().split(":");
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty()) return false;
        try {
            JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            Long deadline = policy.getLong("deadline");
            return !ReplacementServer.blank(policy.getString("scope")) && deadline != null
                    && deadline >= System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    void handle(HttpExchange ex, String path, byte[] body) {
        String method = ex.getRequestMethod().toUpperCase();
        if (method.equals("GET")) {
            serve(ex, path.substring(1));
        } else if (method.equals("POST") && path.equals("/")) {
            formUpload(ex, body);
        } else if (method.equals("POST") && (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/"))) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("UpToken ") || !validToken(auth.substring(8))) {
                answer(ex, 401, error("invalid upload token"));
            } else if (path.startsWith("/mkblk/")) {
                makeBlock(ex, path, body);
            } else if (path.startsWith("/bput/")) {
                putChunk(ex, path, body);
            } else {
                makeFile(ex, path, body);
            }
        } else {
            answer(ex, 404, error("not found"));
        }
    }

    private void serve(HttpExchange ex, String key) {
        byte[] bytes;
        synchronized (st) {
            bytes = st.files.get(key);
        }
        if (bytes == null) {
            ReplacementServer.send(ex, 404, "application/json; charset=utf-8", error("no such file").toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ReplacementServer.send(ex, 200, contentType(key, bytes), bytes);
    }

    static String contentType(String key, byte[] b) {
        if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return "image/jpeg";
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private void formUpload(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (parts == null) {
            answer(ex, 400, error("multipart/form-data expected"));
            return;
        }
        byte[] token = parts.get("token"), file = parts.get("file"), key = parts.get("key");
        if (token == null || !validToken(new String(token, StandardCharsets.UTF_8))) {
            answer(ex, 401, error("invalid upload token"));
        } else if (file == null) {
            answer(ex, 400, error("file is missing"));
        } else {
            store(ex, key == null ? null : new String(key, StandardCharsets.UTF_8), file);
        }
    }

    private void makeBlock(HttpExchange ex, String path, byte[] chunk) {
        long blockSize;
        try {
            blockSize = Long.parseLong(path.substring("/mkblk/".length()));
        } catch (NumberFormatException e) {
            blockSize = -1;
        }
        if (blockSize < chunk.length) {
            answer(ex, 400, error("bad block size"));
            return;
        }
        byte[] id = new byte[12];
        srv.secure.nextBytes(id);
        String ctx = hex(id);
        synchronized (st) {
            st.blocks.put(ctx, chunk);
        }
        answer(ex, 200, chunkAnswer(ex, ctx, chunk, chunk.length));
    }

    private void putChunk(HttpExchange ex, String path, byte[] chunk) {
        String[] seg = path.split("/"); // "", "bput", ctx, offset
        byte[] block;
        synchronized (st) {
            block = seg.length == 4 ? st.blocks.get(seg[2]) : null;
            if (block == null || !seg[3].equals(String.valueOf(block.length))) {
                block = null;
            } else {
                block = Arrays.copyOf(block, block.length + chunk.length);
                System.arraycopy(chunk, 0, block, block.length - chunk.length, chunk.length);
                st.blocks.put(seg[2], block);
            }
        }
        if (block == null) answer(ex, 400, error("unknown ctx or wrong offset"));
        else answer(ex, 200, chunkAnswer(ex, seg[2], chunk, block.length));
    }

    private void makeFile(HttpExchange ex, String path, byte[] body) {
        String[] seg = path.split("/"); // "", "mkfile", size, then name/value pairs
        String key = null;
        for (int i = 3; i + 1 < seg.length; i += 2) {
            if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (st) {
            for (String ctx : new String(body, StandardCharsets.UTF_8).trim().split(",")) {
                byte[] block = st.blocks.get(ctx.trim());
                if (block == null) {
                    answer(ex, 400, error("unknown ctx " + ctx));
                    return;
                }
                all.write(block, 0, block.length);
            }
            if (seg.length < 3 || !seg[2].equals(String.valueOf(all.size()))) {
                answer(ex, 400, error("file size does not match the blocks"));
                return;
            }
            for (String ctx : new String(body, StandardCharsets.UTF_8).trim().split(",")) st.blocks.remove(ctx.trim());
        }
        store(ex, key, all.toByteArray());
    }

    private void store(HttpExchange ex, String key, byte[] bytes) {
        // The hash answered here is the lowercase hex SHA-1 of the bytes, and it also becomes the
        // key when none is given; Qiniu instead answers its etag, a URL-safe Base64 value.
        String hash = hex(digest(bytes));
        if (key == null) key = hash;
        synchronized (st) {
            st.files.put(key, bytes);
        }
        JSONObject o = new JSONObject(true);
        o.put("key", key);
        o.put("hash", hash);
        answer(ex, 200, o);
    }

    private JSONObject chunkAnswer(HttpExchange ex, String ctx, byte[] chunk, long offset) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        String host = ex.getRequestHeaders().getFirst("Host");
        JSONObject o = new JSONObject(true);
        o.put("ctx", ctx);
        o.put("checksum", Base64.getUrlEncoder().encodeToString(digest(chunk)));
        o.put("crc32", crc.getValue());
        o.put("offset", offset);
        o.put("host", "http://" + (host != null ? host : "127.0.0.1:" + srv.port()));
        return o;
    }

    private void answer(HttpExchange ex, int status, JSONObject body) {
        byte[] id = new byte[8];
        srv.secure.nextBytes(id);
        ex.getResponseHeaders().set("X-Reqid", hex(id));
        ReplacementServer.send(ex, status, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(String text) {
        JSONObject o = new JSONObject();
        o.put("error", text);
        return o;
    }

    /** Parts of a multipart/form-data body by field name, as bytes; null when the body is not multipart. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) return null;
        pos += delimiter.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headers = pos + 2; // skip CRLF after the delimiter
            int end = indexOf(body, headEnd, headers);
            if (end < 0) return null;
            int start = end + 4, stop = indexOf(body, next, start);
            if (stop < 0) return null;
            Matcher m = PART_NAME.matcher(new String(body, headers, end - headers, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, start, stop));
            pos = stop + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
