// Stand-in for the app's own back end, which can't be had: a small HTTP server on a loopback port
// that holds its own RSA key pair, reads each request with the app's cipher (RSA-wrapped 24-digit
// DESede key, DESede/ECB XML, MD5 digest), keeps its data in memory (seeded from seed.txt) and
// answers Base64(DESede(key, reply XML)) with the fields the app's screens read. Not the real server.
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class StubServer {
    /** One application name's logic: reads the request, fills the reply (respCode 0000 unless it fails). */
    public interface Api {
        void handle(Req req, Reply reply) throws Exception;
    }

    public final Db db = new Db();
    final Map<String, Api> apis = new HashMap<>();
    final Map<String, HttpHandler> contexts = new HashMap<>();
    private final KeyPair keys;
    private HttpServer http;

    public StubServer() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        db.seed(StubServer.class.getResourceAsStream("seed.txt"));
        AccountApi.register(this);
        BrowseApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        MineApi.register(this);
        WalletApi.register(this);
        StoreApi.register(this);
        SellerApi.register(this);
        QrApi.register(this);
        PictureApi.register(this);
    }

    public void on(String application, Api api) {
        apis.put(application, api);
    }

    /** Another service on this server's port from start() on, under its own path (the upload stand-in). */
    public void context(String path, HttpHandler handler) {
        contexts.put(path, handler);
    }

    /** Starts on a free loopback port and points the app's three settings at this server. */
    public StubServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] out;
            try {
                out = answer(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
            } catch (Exception e) {
                e.printStackTrace();
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, out.length);
            }
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        contexts.forEach(http::createContext);
        http.start();
        System.setProperty("telvaro.apiUrl", url() + "inlet!deal.ac");
        System.setProperty("telvaro.uploadUrl", url() + "upload");
        System.setProperty("telvaro.publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("telvaro.apiUrl");
        System.clearProperty("telvaro.publicKey");
        System.clearProperty("telvaro.uploadUrl");
    }

    /** Decrypts the app's RSA-encrypted value (pay passwords), as the request key is read. */
    public String rsaDecrypt(String base64) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(rsa.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** One request body "P1|P2|P3|P4" to the encrypted reply. */
    synchronized String answer(String body) throws Exception {
        String[] parts = body.trim().split("\\|");
        if (parts.length != 4) throw new IllegalArgumentException("not a P1|P2|P3|P4 body");
        String key = rsaDecrypt(parts[1]);
        if (!key.matches("\\d{24}")) throw new IllegalArgumentException("bad request key");
        String xml = new String(des(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(parts[2])), StandardCharsets.UTF_8);
        String digest = new String(Base64.getMimeDecoder().decode(parts[3]), StandardCharsets.UTF_8);
        if (!digest.equalsIgnoreCase(md5(xml))) throw new IllegalArgumentException("digest mismatch");
        Req req = new Req(xml);
        Reply reply = new Reply();
        Api api = apis.get(req.app);
        if (api == null) {
            reply.fail("9999", "未知的交易: " + req.app);
        } else {
            try {
                synchronized (db) { // the tests read the data meanwhile
                    api.handle(req, reply);
                }
            } catch (Reply.Refusal r) {
                reply.fail(r.code, r.getMessage());
            }
        }
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key, reply.xml(req.app).getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] des(int mode, String key, byte[] data) throws Exception {
        SecretKey k = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.US_ASCII)));
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, k);
        return c.doFinal(data);
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
