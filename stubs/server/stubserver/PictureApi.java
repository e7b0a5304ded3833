// Part of the stand-in back end (see StubServer): Pictures and upload. ImageUpload hands out a
// key and an upload token; /upload stands in for Qiniu's form upload (multipart fields key, token and
// file): it keeps the bytes under a key it gave out with that token; /img/ serves them back at url() + key.
// Not Qiniu.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PictureApi {
    static void register(StubServer s) {
        Db db = s.db;

        // the token reads as Qiniu's: name:sign:urlsafe-base64 policy {scope, deadline}
        s.on("ImageUpload", (req, r) -> {
            String userId = MineApi.user(db, req).get("userId");
            String key = "img/" + userId + "/" + UUID.randomUUID() + ".jpg";
            String policy = "{\"scope\":\"telvaro:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "stub:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            db.insert("image", null, "key", key, "token", token, "userId", userId, "data", "");
            r.put("imgPath", key).put("token", token);
        });

        s.context("/upload", ex -> {
            Map<String, String> f = multipart(ex);
            Map<String, String> img = db.find("image", "key", f.get("key"));
            if (img == null || !img.get("token").equals(f.get("token")) || f.get("file") == null) {
                send(ex, 401, "application/json", "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            img.put("data", Base64.getEncoder().encodeToString(f.get("file").getBytes(StandardCharsets.ISO_8859_1)));
            send(ex, 200, "application/json", ("{\"key\":\"" + img.get("key") + "\"}").getBytes(StandardCharsets.UTF_8));
        });

        s.context("/img/", ex -> {
            Map<String, String> img = db.find("image", "key", ex.getRequestURI().getPath().substring(1));
            if (img == null || img.get("data").isEmpty()) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/jpeg", Base64.getDecoder().decode(img.get("data")));
        });
    }

    /** The parts of a multipart/form-data body by name, each as ISO-8859-1 text (bytes kept as they are). */
    static Map<String, String> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head >= 0 && name.find() && name.start() < head) parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
        }
        return parts;
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
