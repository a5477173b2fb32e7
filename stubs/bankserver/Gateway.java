/*
 * Stand-in for the bank's gateway (head/body envelope, sessions, SM_V1/SM_V2 crypto, handshake,
 * server time) and its endpoints the app calls. Own code, written from the client's callers.
 */
package bankserver;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The gateway: a request is a {"head":{...},"body":...} envelope or a bare body; the body may be
 * plain JSON or ciphertext (see CryptoUtil: SM_V1 "sm2hex(key).sm4hex", SM_V2 "token.sm4hex").
 * Every answer is an envelope {"head":{"H_STATUS","H_MSG","H_UPS_SID"},"body":...} whose body is
 * encrypted with the request's key when the request was encrypted.
 */
public class Gateway {

    /** Fixture private key matching CryptoUtil's default server public key. */
    static final String SM2_PRIVATE_KEY = "1fcd94a10736ff4b3268099efeff3e63f8e89f246af36a9bb14daf7f1f86807d";
    public static final String TOKEN_PREFIX = "tk";
    static final long TIME_WINDOW = 5 * 60 * 1000L;

    /** One business endpoint behind the envelope: returns the (plain) answer body. */
    public interface Business {
        JsonElement handle(Call call) throws Exception;
    }

    /** Per-sid state. */
    public static class Session {
        public final String sid;
        /** TIMESTAMPs issued to this session by sysdate (the "time lock"). */
        public final List<Long> issuedTimes = Collections.synchronizedList(new ArrayList<Long>());
        public volatile String captcha;

        Session(String sid) {
            this.sid = sid;
        }
    }

    /** A decoded gateway call. */
    public static class Call {
        public final BankServer.Request request;
        /** Null for a bare body. */
        public final JsonObject head;
        /** The plain body (decrypted); for a GET, the query as an object. */
        public final JsonElement body;
        public Session session;
        /** The text key of an encrypted request, else null. */
        public final String key;

        Call(BankServer.Request request, JsonObject head, JsonElement body, String key) {
            this.request = request;
            this.head = head;
            this.body = body;
            this.key = key;
        }

        public JsonObject bodyObject() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private final BankServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<String>());
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final List<JsonElement> events = Collections.synchronizedList(new ArrayList<JsonElement>());
    private final SecureRandom random = new SecureRandom();
    /** Added to the server's clock (ms). */
    public volatile long clockOffset;
    private volatile String[] failNext;

    public Gateway(BankServer server) {
        this.server = server;
    }

    /** Registers the bank endpoints. */
    public Gateway registerAll() {
        server.gateway = this;
        Business sysdate = call -> {
            long now = now();
            call.session.issuedTimes.add(now);
            JsonObject out = ok("");
            out.addProperty("TIMESTAMP", String.valueOf(now));
            out.addProperty("CUR_DATE", new SimpleDateFormat("yyyyMMdd").format(new Date(now)));
            out.addProperty("CUR_TIME", new SimpleDateFormat("HHmmss").format(new Date(now)));
            return out;
        };
        register("common/sysdate.do", sysdate);
        register("common/sysDate.do", sysdate);
        register("common/connect.do", call -> {
            call.session = newSession();
            return ok("会话创建成功");
        });
        register("common/handshake.do", this::handshake);
        register("biz/echo.do", this::echo);
        server.register("captcha.do", this::captcha);
        server.register("common/behavior/transMsg.do", this::collect);
        return this;
    }

    /** Registers a business endpoint behind the envelope. */
    public void register(String path, Business business) {
        server.register(path, request -> dispatch(request, business));
    }

    /** The next gateway answer carries this H_STATUS and H_MSG instead of the endpoint's. */
    public void failNext(String status, String message) {
        failNext = new String[]{status, message};
    }

    /** Forgets every SM_V2 token, so the next V2 call gets "security.sercret.empty". */
    public void expireTokens() {
        tokens.clear();
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The decoded calls seen on a path, oldest first. */
    public List<Call> calls(String path) {
        String p = BankServer.normalise(path);
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.request.path.equals(p)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** The analytics events stored so far. */
    public List<JsonElement> events() {
        return new ArrayList<>(events);
    }

    public Session session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "1");
        o.addProperty("MSG", msg);
        return o;
    }

    public static JsonObject fail(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", status);
        o.addProperty("MSG", msg);
        return o;
    }

    private Session newSession() {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(s.sid, s);
        return s;
    }

    /** The session named by the head's H_UPS_SID or the JSESSIONID cookie; a new one if none. */
    private Session sessionOf(BankServer.Request request, JsonObject head) {
        String sid = null;
        if (head != null && head.has("H_UPS_SID") && !head.get("H_UPS_SID").isJsonNull()) {
            sid = head.get("H_UPS_SID").getAsString();
        }
        String cookie = request.header("Cookie");
        if ((sid == null || sid.isEmpty()) && cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                if (c.startsWith("JSESSIONID=")) {
                    sid = c.substring("JSESSIONID=".length());
                }
            }
        }
        Session s = session(sid);
        return s != null ? s : newSession();
    }

    private BankServer.Reply dispatch(BankServer.Request request, Business business) throws Exception {
        JsonObject head = null;
        JsonElement body;
        String key = null;
        if ("GET".equals(request.method)) {
            JsonObject q = new JsonObject();
            for (Map.Entry<String, String> e : request.query.entrySet()) {
                q.addProperty(e.getKey(), e.getValue());
            }
            body = q;
        } else {
            body = parse(request.text());
            if (body.isJsonObject() && body.getAsJsonObject().has("head") && body.getAsJsonObject().has("body")
                    && body.getAsJsonObject().get("head").isJsonObject()) {
                head = body.getAsJsonObject().getAsJsonObject("head");
                body = body.getAsJsonObject().get("body");
            }
        }
        Session session = sessionOf(request, head);
        // ciphertext: "<sm2 hex of the key>.<sm4 hex>" (V1) or "<token>.<sm4 hex>" (V2)
        if (body.isJsonPrimitive() && body.getAsString().indexOf('.') > 0) {
            String text = body.getAsString();
            String first = text.substring(0, text.indexOf('.'));
            key = first.startsWith(TOKEN_PREFIX) ? tokens.get(first) : sm2Decrypt(first);
            if (key == null) {
                return envelope(session, first.startsWith(TOKEN_PREFIX) ? "security.sercret.empty"
                        : "security.decrypt.fail", "报文解密失败", new JsonObject(), null);
            }
            String plain = CryptoUtil.sm4Decrypt(key, text.substring(text.indexOf('.') + 1));
            if (plain.isEmpty()) {
                return envelope(session, "security.decrypt.fail", "报文解密失败", new JsonObject(), null);
            }
            body = parse(plain);
        }
        if (head != null) {
            String nonce = str(head, "H_NONCE");
            if (nonce != null && !nonces.add(nonce)) {
                return envelope(session, "gateway.nonce.replay", "重复的请求", new JsonObject(), key);
            }
            String time = str(head, "H_TIME");
            if (time != null) {
                long offset = parseLong(str(head, "H_TIME_OFFSET"));
                if (Math.abs(parseLong(time) + offset - now()) > TIME_WINDOW) {
                    return envelope(session, "gateway.time.invalid", "请求时间无效", new JsonObject(), key);
                }
            }
        }
        Call call = new Call(request, head, body, key);
        call.session = session;
        calls.add(call);
        String[] fault = failNext;
        failNext = null;
        if (fault != null) {
            return envelope(call.session, fault[0], fault[1], new JsonObject(), key);
        }
        JsonElement out = business.handle(call);
        return envelope(call.session, "1", "", out, key);
    }

    private BankServer.Reply envelope(Session session, String status, String msg, JsonElement body, String key) {
        JsonObject head = new JsonObject();
        head.addProperty("H_STATUS", status);
        head.addProperty("H_MSG", msg);
        head.addProperty("H_UPS_SID", session.sid);
        JsonObject env = new JsonObject();
        env.add("head", head);
        env.add("body", key == null ? body : new JsonPrimitive(CryptoUtil.sm4Encrypt(key, body.toString())));
        return BankServer.Reply.json(env.toString()).header("Set-Cookie", "JSESSIONID=" + session.sid + "; Path=/");
    }

    /** SM_V2 key exchange: secret = SM2(key) in hex. */
    private JsonElement handshake(Call call) {
        JsonObject q = call.bodyObject();
        String key = q.has("secret") ? sm2Decrypt(q.get("secret").getAsString()) : null;
        if (key == null) {
            return fail("security.handshake.fail", "握手密钥无效");
        }
        String token = TOKEN_PREFIX + Hex.toHexString(randomBytes(16));
        tokens.put(token, key);
        JsonObject out = ok("");
        out.addProperty("token", token);
        out.addProperty("expiry", "300");
        out.addProperty("TIMESTAMP", String.valueOf(now()));
        return out;
    }

    /**
     * Echo: answers what it got plus what it computed. Checks the page's freshness fields when
     * present: _nonce once only, and _timeStamp + _timeOffSet within 1 s after a TIMESTAMP issued
     * to this session.
     */
    private JsonElement echo(Call call) {
        JsonObject in = call.bodyObject();
        if (in.has("_nonce") && !nonces.add("biz:" + in.get("_nonce").getAsString())) {
            return fail("E_REPLAY", "重复的请求");
        }
        if (in.has("_timeStamp") && in.has("_timeOffSet")) {
            long t = parseLong(in.get("_timeStamp").getAsString()) + parseLong(in.get("_timeOffSet").getAsString());
            boolean fresh = false;
            synchronized (call.session.issuedTimes) {
                for (long issued : call.session.issuedTimes) {
                    fresh |= t - issued >= -1000 && t - issued <= 1000 && now() - issued < 30 * 60 * 1000L;
                }
            }
            if (!fresh) {
                return fail("E_TIME", "请求时间无效");
            }
        }
        JsonObject out = ok("");
        out.add("ECHO", call.body);
        out.addProperty("FIELDS", in.size());
        out.addProperty("SID", call.session.sid);
        out.addProperty("TIMESTAMP", String.valueOf(now()));
        return out;
    }

    /** A PNG with a random code, kept on the session. */
    private BankServer.Reply captcha(BankServer.Request request) throws Exception {
        JsonElement env = parse(request.text());
        JsonObject head = env.isJsonObject() && env.getAsJsonObject().has("head")
                && env.getAsJsonObject().get("head").isJsonObject() ? env.getAsJsonObject().getAsJsonObject("head") : null;
        Session session = sessionOf(request, head);
        String code = String.format("%04d", random.nextInt(10000));
        session.captcha = code;
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 12, 22);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new BankServer.Reply(200, "image/png", png.toByteArray())
                .header("Set-Cookie", "JSESSIONID=" + session.sid + "; Path=/");
    }

    /** Analytics upload: a JSON array of events, stored; STATUS "1", or "0" when malformed. */
    private BankServer.Reply collect(BankServer.Request request) {
        JsonObject out;
        try {
            JsonArray arr = JsonParser.parseString(request.text()).getAsJsonArray();
            for (JsonElement e : arr) {
                events.add(e);
            }
            out = ok("");
            out.addProperty("COUNT", arr.size());
        } catch (Exception e) {
            out = fail("0", "数据格式错误");
        }
        return BankServer.Reply.json(out.toString());
    }

    /** SM2 (C1C3C2) decrypt of a hex text with the fixture key; null when it fails. */
    public static String sm2Decrypt(String hex) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(SM2_PRIVATE_KEY, 16), CryptoUtil.SM2_DOMAIN));
            byte[] in = Hex.decode(hex);
            return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static JsonElement parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonNull() ? new JsonObject() : e;
        } catch (Exception e) {
            return new JsonPrimitive(text);
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
