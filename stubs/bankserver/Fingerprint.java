/*
 * Stand-in for the device-fingerprint service: the fingerprint endpoint the asset page
 * dfp/test.html posts to, and the token endpoint TokenClient posts to. Own code, written from
 * the callers.
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

final class Fingerprint {
    private static final long ONE_DAY_MILLIS = 86400000L;

    private Fingerprint() {
    }

    /**
     * Device facts (JSON) in, {dfp, exp, UDID} out: the same device facts give the same dfp
     * whenever they are sent; exp is a day from now (epoch ms).
     */
    static BankServer.Reply fingerprint(BankServer.Request req) throws Exception {
        JsonObject facts = parse(req.text());
        if (facts == null || facts.size() == 0) {
            return BankServer.Reply.status(400);
        }
        JsonObject out = new JsonObject();
        out.addProperty("dfp", deviceHash(facts));
        out.addProperty("exp", System.currentTimeMillis() + ONE_DAY_MILLIS);
        out.addProperty("UDID", sha256(str(facts, "androidId") + "|" + str(facts, "packageName")).substring(0, 32));
        // the page posts from a file:// origin
        return BankServer.Reply.json(out.toString()).header("Access-Control-Allow-Origin", "*");
    }

    /**
     * The token request: rsp_header.status 1 when the body is no JSON object, rsp_body.retCode 2
     * when it lacks the platform fact, else retCode 0 with a token for this device and moment.
     */
    static BankServer.Reply token(BankServer.Request req) throws Exception {
        JsonObject facts = parse(req.text());
        JsonObject header = new JsonObject();
        JsonObject body = new JsonObject();
        header.addProperty("status", facts == null ? 1 : 0);
        if (facts != null) {
            boolean known = facts.has("platform");
            body.addProperty("retCode", known ? 0 : 2);
            if (known) {
                body.addProperty("tokenId", sha256(deviceHash(facts) + System.nanoTime()).substring(0, 32));
            }
        }
        JsonObject out = new JsonObject();
        out.add("rsp_header", header);
        out.add("rsp_body", body);
        return BankServer.Reply.json(out.toString());
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The facts that stay the same on one device (time and session left out). */
    private static String deviceHash(JsonObject facts) throws Exception {
        Map<String, String> stable = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : facts.entrySet()) {
            if (!e.getKey().equals("timestamp") && !e.getKey().equals("sessionId")) {
                stable.put(e.getKey(), e.getValue().toString());
            }
        }
        return sha256(stable.toString());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String sha256(String s) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
