/*
 * Part of the stand-in server for the app's real servers (stubs/server): the account state, loaded
 * from data.json and changed by the calls.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class State {
    final JsonObject data;
    final Path dataDir;
    /** one-time CPS tokens: token -> the phone they were issued for */
    final Map<String, String> tokens = new HashMap<>();
    /** login sessions: cookie value -> auid */
    final Map<String, String> sessions = new HashMap<>();
    /** charges, gifts and cards done, for the history screens */
    final JsonArray history = new JsonArray();
    /** kpp2lib registrations: device token -> id token */
    final Map<String, String> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int serial;

    State(JsonObject data, Path dataDir) {
        this.data = data;
        this.dataDir = dataDir;
        if (data.has("history")) {
            history.addAll(data.getAsJsonArray("history"));
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static BigDecimal num(String s) {
        try {
            return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.replace("GB", ""));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String gb(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String plusDays(int days, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    String token(String phone) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), phone == null ? "" : phone);
        return sb.toString();
    }

    /** The phone a token was issued for, or null for an unknown or used token (it is used up). */
    String useToken(String token) {
        return token == null ? null : tokens.remove(token);
    }

    String id(String prefix) {
        return prefix + String.format("%05d", ++serial);
    }

    JsonObject account() {
        return data.getAsJsonObject("account");
    }

    /** The account a session signed in as: one of "otherAccounts" by its auid, else the main one. */
    JsonObject account(String session) {
        String auid = sessions.get(session);
        for (JsonElement e : data.has("otherAccounts") ? data.getAsJsonArray("otherAccounts") : new JsonArray()) {
            if (s(e.getAsJsonObject(), "auid").equals(auid)) {
                return e.getAsJsonObject();
            }
        }
        return account();
    }

    JsonArray lines() {
        return data.getAsJsonArray("lines");
    }

    /** The lines of an account: its own "lines", or the main list for the main account. */
    JsonArray lines(JsonObject account) {
        return account.has("lines") ? account.getAsJsonArray("lines") : lines();
    }

    /** A line of any account. */
    JsonObject line(String phone) {
        String d = digits(phone);
        JsonArray all = new JsonArray();
        all.addAll(lines());
        for (JsonElement a : data.has("otherAccounts") ? data.getAsJsonArray("otherAccounts") : new JsonArray()) {
            all.addAll(lines(a.getAsJsonObject()));
        }
        for (JsonElement e : all) {
            if (s(e.getAsJsonObject(), "tel").equals(d)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A and B lines share the account's balances; C and D lines have their own. */
    JsonObject pool(JsonObject line) {
        String type = s(line, "type");
        return "a".equals(type) || "b".equals(type) ? account().getAsJsonObject("shared") : line;
    }

    BigDecimal balance(JsonObject line) {
        JsonObject p = pool(line);
        return num(s(p, "monBal")).add(num(s(p, "addBal")));
    }

    /** Adds capacity to the line's added balance and moves its expiry out to at least period days. */
    void addCapacity(JsonObject line, BigDecimal gb, int periodDays) {
        JsonObject p = pool(line);
        p.addProperty("addBal", gb(num(s(p, "addBal")).add(gb)));
        String exp = plusDays(periodDays, "yyyy/MM/dd 23:59");
        if (s(p, "exp") == null || s(p, "exp").compareTo(exp) < 0) {
            p.addProperty("exp", exp);
        }
    }

    /** Takes capacity from the added balance first, then from the monthly one. */
    void takeCapacity(JsonObject line, BigDecimal gb) {
        JsonObject p = pool(line);
        BigDecimal add = num(s(p, "addBal"));
        BigDecimal fromAdd = add.min(gb);
        p.addProperty("addBal", gb(add.subtract(fromAdd)));
        p.addProperty("monBal", gb(num(s(p, "monBal")).subtract(gb.subtract(fromAdd))));
    }

    JsonObject coupon(String id) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            if (id != null && id.equals(s(e.getAsJsonObject(), "couponId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean expired(JsonObject coupon) {
        return s(coupon, "endDate").compareTo(now("yyyy/MM/dd HH:mm")) < 0;
    }

    JsonObject record(String kind, String phone) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("phone", digits(phone));
        r.addProperty("date", now("yyyy/MM/dd HH:mm"));
        r.addProperty("id", id(kind.substring(0, 2).toUpperCase()));
        history.add(r);
        return r;
    }

    JsonObject findRecord(String id) {
        for (JsonElement e : history) {
            if (id != null && id.equals(s(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Records a push message for a line; the app fetches it through getMessage/v2. */
    JsonObject push(String phone, String type, String subject, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("subject", subject);
        msg.addProperty("content", content);
        msg.addProperty("cloudDisplayFlag", "0");
        msg.addProperty("soundFlag", "0");
        msg.addProperty("vibeFlag", "0");
        JsonObject p = new JsonObject();
        p.addProperty("pushId", id("PS"));
        p.addProperty("phone", digits(phone));
        p.addProperty("type", type);
        p.add("message", msg);
        data.getAsJsonArray("pushes").add(p);
        return p;
    }

    String session(String prefix, String auid) {
        String v = token(null);
        tokens.remove(v);
        sessions.put(prefix + v, auid == null || auid.isEmpty() ? s(account(), "auid") : auid);
        return prefix + v;
    }

    boolean validSession(String cookie) {
        return cookie != null && sessions.containsKey(cookie);
    }
}
