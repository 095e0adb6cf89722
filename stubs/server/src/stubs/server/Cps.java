/*
 * Part of the stand-in server for the app's real servers (stubs/server): the CPS XML endpoints of
 * cps.example, charge.example, api.example and coupon.example (coupons, gifts, give-me, cards, push
 * messages, data charge). Each answer is computed from State; the exec calls change it.
 */
package stubs.server;

import static stubs.server.State.digits;
import static stubs.server.State.gb;
import static stubs.server.State.num;
import static stubs.server.State.s;
import static stubs.server.StubServer.enc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

final class Cps {
    /**
     * Coupon fields in the order they are written into each coupon element; charge and couponGift
     * also copy them into history records, so couponGift's thanks push can rebuild the coupon from
     * the record.
     */
    static final String[] COUPON = {"couponId", "couponPlanId", "couponName", "useType", "capacity", "price", "period",
        "startDate", "endDate", "fromPhoneNo", "fromName", "gift", "chargeCap", "payTiming"};
    /**
     * Base of the payment-page URLs that the paid flows redirect to (coupon charge, coupon gift,
     * plan charge).
     */
    static final String CHARGE = "https://charge.example/appapi/";

    /**
     * Every handler reads this State and the exec handlers change it in place, so one request's
     * effects show in the next answers.
     */
    private final State st;

    Cps(State st) {
        this.st = st;
    }

    /**
     * Both the plain and the Cps-suffixed error elements carry the same code and message, and the
     * result value becomes the status that Xml.cps is given.
     */
    static Resp err(int result, String code, String message) {
        return Xml.cps(result).el("system", "CPS").el("errorCode", code).el("errorMessage", enc(message))
            .el("errorCodeCps", code).el("errorMessageCps", enc(message)).done();
    }

    /**
     * Result 600: the token sent with an exec call was not accepted by st.useToken.
     */
    static Resp badToken() {
        return err(600, "E-TOKEN", "The page has expired. Please start again.");
    }

    /**
     * Result 501: the PHONE parameter names no line that st.line knows.
     */
    static Resp noLine() {
        return err(501, "E-LINE", "This line is not on the account.");
    }

    /** 403: the app signs in again. */
    static Resp noSession() {
        return err(403, "E-SESSION", "Please log in again.");
    }

    /** The lines of the account that the request's session (its VTKT cookie) signed in as; null without a session. */
    private JsonArray sessionLines(Req r) {
        // The account is looked up only after st.validSession accepts the cookie, so a missing or
        // stale VTKT gives null and the caller answers noSession.
        String session = r.cookies.get("VTKT");
        return st.validSession(session) ? st.lines(st.account(session)) : null;
    }

    /**
     * Matches tel exactly as strings, so callers must pass a value in the same form as the stored
     * tel.
     */
    private static boolean has(JsonArray lines, String tel) {
        for (JsonElement e : lines) {
            if (s(e.getAsJsonObject(), "tel").equals(tel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The optional leading /appapi is stripped so the same handlers answer both with and without
     * that prefix; a path not listed gives null.
     */
    Resp route(Req r) {
        String p = r.path.replaceFirst("^/appapi", "");
        switch (p) {
            case "/coupon/charge/getCouponList": return couponList(r);
            case "/coupon/charge/execCouponCharge": return couponCharge(r);
            case "/coupon/history/getCouponHistory": return couponHistory(r);
            case "/push/getCouponGiftMessage": return couponGiftMessage(r);
            case "/push/getMessage/v2": return message(r);
            case "/gift/getGiftTarget": return giftTarget(r);
            case "/coupon/gift/getListOfCouponsGift": return giftCouponList(r);
            case "/gift/getOnedariTarget": return onedariTarget(r);
            case "/gift/execGift": return gift(r);
            case "/coupon/gift/execCouponGift": return couponGift(r);
            case "/coupon/gift/execCouponThanks": return thanks(r, "COUPON_GIFT_ID", "couponGift", "A");
            case "/gift/execOnedari": return onedari(r);
            case "/gift/execThanks": return thanks(r, "GIFTID", "gift", "T");
            case "/gift/execSorry": return thanks(r, "ONEDARIID", "onedari", "S");
            case "/coupon/game/checkAvailableGameCoupon": return gameCoupon(r, false);
            case "/coupon/game/executeGameCoupon": return gameCoupon(r, true);
            case "/card/getCardInfo": return cardInfo(r);
            case "/card/execCardCharge": return cardCharge(r);
            case "/charge/chargeHistory": return chargeHistory(r);
            case "/charge/chargeGetPlan": return chargePlan(r);
            case "/charge/chargeRedirectPayment": return redirectPayment(r);
            case "/charge/chargeExcecCancel": return chargeCancel(r);
            case "/notice/getEMailNotice": return mailNotice(null);
            case "/notice/setEMailNotice": return mailNotice(r);
            case "/capacity/getMonthCapacity": return monthCapacity(r);
            case "/gift/giftHistory": return giftHistory(r);
            default: return null;
        }
    }

    private static void coupon(Xml x, JsonObject c) {
        x.open("coupon").fields(c, COUPON).close("coupon");
    }

    /**
     * A coupon is usable when it exists, has no used mark and is not expired; owner null skips the
     * ownership test, which the gift paths use to accept any line of the session.
     */
    private boolean usable(JsonObject c, String owner) {
        return c != null && !c.has("used") && !State.expired(c) && (owner == null || owner.equals(s(c, "owner")));
    }

    /**
     * Builds two lists from the same coupons: one with a fromPhoneNo (received as gifts) goes into
     * giftCouponList, the rest into auCouponList, since the boolean has() is compared with whether
     * the list name starts with "gift".
     */
    private Resp couponList(Req r) {
        String phone = digits(r.p("PHONE"));
        if (st.line(phone) == null) {
            return noLine();
        }
        Xml x = Xml.cps(200);
        for (String list : new String[] {"giftCouponList", "auCouponList"}) {
            x.open(list);
            for (JsonElement e : st.data.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (usable(c, phone) && c.has("fromPhoneNo") == list.startsWith("gift")) {
                    coupon(x, c);
                }
            }
            x.close(list);
        }
        // The token handed out here is the one couponCharge later checks.
        return x.el("token", st.token(phone)).done();
    }

    private Resp couponCharge(Req r) {
        // The token is checked before the line and coupon, so a bad token answers 600 even when
        // the other parameters are also wrong.
        if (st.useToken(r.p("token")) == null) {
            return badToken();
        }
        String phone = digits(r.p("PHONE"));
        JsonObject line = st.line(phone);
        if (line == null) {
            return noLine();
        }
        JsonObject c = st.coupon(r.p("COUPONID"));
        if (!usable(c, phone)) {
            return err(603, "E-COUPON", "This coupon can no longer be charged.");
        }
        // Only payTiming "1" with a price above zero goes to payment; payTiming "1" with price "0"
        // is charged at once like any other coupon.
        if ("1".equals(s(c, "payTiming")) && num(s(c, "price")).signum() > 0) {
            // paid at charge time: the payment page (Pages) charges it once paid
            return Resp.redirect(302, CHARGE + "coupon/charge/payment?COUPONID=" + enc(s(c, "couponId")) + "&PHONE=" + phone);
        }
        // capacityUpdate "1" means GB were added; "0" means only the period was passed on (the
        // chargeCap case in charge).
        boolean added = charge(c, line);
        return Xml.cps(200).el("capacityUpdate", added ? "1" : "0")
            .el("message", enc(added ? s(c, "capacity") + "GB has been charged." : "The expiry has been extended.")).done();
    }

    /**
     * Charges a coupon to its line: the capacity is added and the coupon leaves the lists. A chargeCap
     * coupon on a line whose balance is at or over update.xml's chargeCap only extends the expiry.
     */
    boolean charge(JsonObject c, JsonObject line) {
        // The cap is read from the update section's version object and compared numerically with
        // the line's balance.
        String cap = s(st.data.getAsJsonObject("update").getAsJsonObject("version"), "chargeCap");
        // Example: a coupon with chargeCap "1", cap "3" and a balance of 2 gives 2 < 3, so the
        // capacity is added; with a balance of 3 the test fails and zero capacity is added, but
        // the coupon's period is still passed to addCapacity.
        boolean added = !"1".equals(s(c, "chargeCap")) || st.balance(line).compareTo(num(cap)) < 0;
        st.addCapacity(line, added ? num(s(c, "capacity")) : BigDecimal.ZERO, Integer.parseInt(s(c, "period")));
        // The used mark takes the coupon out of usable(), so it drops from both lists and can't be
        // charged twice.
        c.addProperty("used", State.now("yyyy/MM/dd HH:mm"));
        JsonObject h = st.record("charge", s(line, "tel"));
        for (String f : COUPON) {
            if (c.has(f)) {
                h.add(f, c.get(f));
            }
        }
        // fromType "2" marks a coupon received from another line, "1" one of the account's own;
        // chargeHistory and couponHistory both show it.
        h.addProperty("fromType", c.has("fromPhoneNo") ? "2" : "1");
        return added;
    }

    /**
     * Answers three lists for one line: coupons charged (charge records), coupons given away
     * (couponGift records where the line is the giver) and owned coupons that expired unused.
     */
    private Resp couponHistory(Req r) {
        String phone = digits(r.p("PHONE"));
        Xml x = Xml.cps(200).open("chargeHistoryList");
        for (JsonElement e : st.history) {
            JsonObject h = e.getAsJsonObject();
            if ("charge".equals(s(h, "kind")) && phone.equals(s(h, "phone"))) {
                x.open("couponHistory").fields(h, "date", "couponName", "capacity", "period", "price", "fromType",
                    "fromPhoneNo", "fromName").close("couponHistory");
            }
        }
        x.close("chargeHistoryList").open("giftHistoryList");
        for (JsonElement e : st.history) {
            JsonObject h = e.getAsJsonObject();
            if ("couponGift".equals(s(h, "kind")) && phone.equals(s(h, "phone"))) {
                x.open("couponHistory").fields(h, "date", "couponName", "capacity", "period", "price", "toPhone")
                    .close("couponHistory");
            }
        }
        x.close("giftHistoryList").open("expiredHistoryList");
        for (JsonElement e : st.data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (phone.equals(s(c, "owner")) && !c.has("used") && State.expired(c)) {
                // An expired coupon has no record, so its endDate stands in as the entry's date
                // and fromType is derived as in charge.
                x.open("couponHistory").el("date", s(c, "endDate")).fields(c, "couponName", "capacity", "period", "price")
                    .el("fromType", c.has("fromPhoneNo") ? "2" : "1").fields(c, "fromPhoneNo", "fromName").close("couponHistory");
            }
        }
        return x.close("expiredHistoryList").done();
    }

    /** Gift messages to the session's lines not yet handed out, a few a page; the app asks again until a page is empty. */
    private Resp couponGiftMessage(Req r) {
        JsonArray lines = sessionLines(r);
        if (lines == null) {
            return noSession();
        }
        Xml x = Xml.cps(200);
        // At most three messages go into one answer; each one sent gets messageSent so the next
        // call returns the following ones, and a call with none left gives an empty page.
        int n = 0;
        for (JsonElement e : st.data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            // Only coupons given with a message and owned by one of the session's lines qualify.
            if (n < 3 && c.has("message") && !c.has("messageSent") && has(lines, s(c, "owner"))) {
                x.open("couponInfo").el("couponId", s(c, "couponId")).el("message", enc(s(c, "message"))).close("couponInfo");
                c.addProperty("messageSent", "1");
                n++;
            }
        }
        return x.done();
    }

    private Resp message(Req r) {
        String phone = digits(r.p("PHONE"));
        for (JsonElement e : st.data.getAsJsonArray("pushes")) {
            JsonObject p = e.getAsJsonObject();
            // The push must match PUSHID and either belong to the requested line or the request
            // must carry the one fixed phone value tested here.
            if (s(p, "pushId").equals(r.p("PUSHID")) && (s(p, "phone").equals(phone) || "00000000000".equals(phone))) {
                // A deep copy is encoded so the stored push keeps its plain text and can be asked
                // for again.
                JsonObject m = p.getAsJsonObject("message").deepCopy();
                for (String f : new String[] {"subject", "content", "screenUrl", "buttonTitle", "jumpUrl"}) {
                    if (m.has(f)) {
                        m.addProperty(f, enc(s(m, f)));
                    }
                }
                Xml x = Xml.cps(200).el("type", s(p, "type")).tree("message", m);
                // Each info block is written as present in the push; gift, onedari, thanks and
                // couponGift each add only their own kind.
                for (String info : new String[] {"giftInfo", "thanksInfo", "onedariInfo", "sorryInfo", "couponInfo", "couponGiftInfo"}) {
                    x.tree(info, p.get(info));
                }
                return x.done();
            }
        }
        return err(501, "E-PUSH", "The message is no longer available.");
    }

    /**
     * Lists every other line whose pool object differs from this line's (pools are compared by
     * identity); with canGiveOnly, only lines whose balance reaches the gift minimum are kept.
     */
    private void targets(Xml x, JsonObject me, boolean canGiveOnly) {
        x.open("targetList");
        for (JsonElement e : st.lines()) {
            JsonObject l = e.getAsJsonObject();
            if (l != me && st.pool(l) != st.pool(me)
                && (!canGiveOnly || st.balance(l).compareTo(num(s(st.data.getAsJsonObject("gift"), "minGiftSize"))) >= 0)) {
                x.open("target").el("phone", s(l, "tel")).el("linePlan", s(l, "planCode"))
                    .el("linePlanName", s(l, "planName")).close("target");
            }
        }
        x.close("targetList");
    }

    private Resp giftTarget(Req r) {
        JsonObject line = st.line(r.p("PHONE"));
        if (line == null) {
            return noLine();
        }
        JsonObject g = st.data.getAsJsonObject("gift");
        Xml x = Xml.cps(200);
        targets(x, line, false);
        // The token given here is the one gift later checks; minGiftSize and stepSize are passed
        // so the app can offer valid sizes.
        return x.el("capacity", gb(st.balance(line))).el("myPlan", s(line, "planCode")).el("myPlanName", s(line, "planName"))
            .el("token", st.token(s(line, "tel"))).fields(g, "minGiftSize", "stepSize").done();
    }

    private Resp gift(Req r) {
        // The phone that useToken gives back is taken as the giving line, not a PHONE parameter.
        String from = st.useToken(r.p("token"));
        if (from == null) {
            return badToken();
        }
        JsonObject src = st.line(from);
        JsonObject dst = st.line(r.p("INPUTPHONE"));
        // A gift must cross pools: a receiver in the giver's own pool is refused with 604, as is
        // an unknown line.
        if (src == null || dst == null || st.pool(src) == st.pool(dst)) {
            return err(604, "E-TARGET", "This line can't receive a gift.");
        }
        JsonObject g = st.data.getAsJsonObject("gift");
        // The whole and decimal parts arrive separately: INPUTDATASIZE "2" and SELECTDATASIZE "5"
        // give 2.5.
        BigDecimal size = num(digits(r.p("INPUTDATASIZE")) + "." + digits(r.p("SELECTDATASIZE")));
        if (size.compareTo(num(s(g, "minGiftSize"))) < 0) {
            return err(500, "E-GIFT-MIN", "A gift is at least " + s(g, "minGiftSize") + "GB.");
        }
        // Example with stepSize 0.5: 2.5 leaves remainder 0 and passes, 2.3 leaves 0.3 and answers
        // E-GIFT-STEP.
        if (size.remainder(num(s(g, "stepSize"))).signum() != 0) {
            return err(500, "E-GIFT-STEP", "A gift goes in steps of " + s(g, "stepSize") + "GB.");
        }
        if (size.compareTo(st.balance(src)) > 0) {
            return err(500, "E-GIFT-CAP", "Not enough data left to give.");
        }
        // Capacity moves only after every check passes, and the receiver's new capacity gets a
        // period of 31.
        st.takeCapacity(src, size);
        st.addCapacity(dst, size, 31);
        JsonObject h = st.record("gift", from);
        h.addProperty("toPhone", s(dst, "tel"));
        h.addProperty("capacity", gb(size));
        // thanksFlag starts at "0" in the record; thanks() sets it to "1" and refuses a second
        // answer.
        h.addProperty("thanksFlag", "0");
        JsonObject p = st.push(s(dst, "tel"), "G", "You got a gift", s(src, "name") + " gave you " + gb(size) + "GB");
        p.addProperty("infoId", s(h, "id"));
        // The push to the receiver carries thanksFlag "1" in giftInfo, which by the rule in
        // thanks() means not yet answered.
        p.add("giftInfo", info(src, dst, "giftSize", gb(size), "thanksFlag", "1"));
        return Xml.cps(200).el("giftedSize", gb(size)).done();
    }

    /**
     * extra is read as name, value pairs: ("giftSize", "2.5", "thanksFlag", "1") adds two
     * properties; a trailing name without a value is skipped by the i + 1 bound.
     */
    private static JsonObject info(JsonObject from, JsonObject to, String... extra) {
        JsonObject o = new JsonObject();
        o.addProperty("fromPhone", s(from, "tel"));
        o.addProperty("toPhone", s(to, "tel"));
        o.addProperty("linePlan", s(from, "planCode"));
        o.addProperty("linePlanName", s(from, "planName"));
        for (int i = 0; i + 1 < extra.length; i += 2) {
            o.addProperty(extra[i], extra[i + 1]);
        }
        return o;
    }

    private Resp onedariTarget(Req r) {
        JsonObject line = st.line(r.p("PHONE"));
        if (line == null) {
            return noLine();
        }
        Xml x = Xml.cps(200);
        // FAMILY "0" narrows the targets to lines that could give at least the gift minimum.
        targets(x, line, "0".equals(r.p("FAMILY")));
        // An empty targetList is turned into an error by looking for a target element in the XML
        // built so far.
        if (!x.toString().contains("<target>")) {
            return err(501, "E-NOTARGET", "There is no family line to ask.");
        }
        return x.el("myPlan", s(line, "planCode")).el("myPlanName", s(line, "planName"))
            .el("token", st.token(s(line, "tel"))).done();
    }

    private Resp onedari(Req r) {
        String from = st.useToken(r.p("token"));
        if (from == null) {
            return badToken();
        }
        JsonObject src = st.line(from);
        JsonObject dst = st.line(r.p("INPUTPHONE"));
        // Unlike gift, asking a line of the same pool is allowed; only an unknown line or the line
        // itself is refused.
        if (src == null || dst == null || src == dst) {
            return err(604, "E-TARGET", "This line can't be asked.");
        }
        // A missing MESSAGE is stored as an empty string so the record and the encoded push never
        // hold null.
        String msg = r.p("MESSAGE") == null ? "" : r.p("MESSAGE");
        JsonObject h = st.record("onedari", from);
        h.addProperty("toPhone", s(dst, "tel"));
        h.addProperty("message", msg);
        JsonObject p = st.push(s(dst, "tel"), "O", "A data request", s(src, "name") + " asks you for data");
        p.addProperty("infoId", s(h, "id"));
        // sorryFlag "1" in the push means the asked line has not answered yet; thanks() with type
        // "S" answers it.
        p.add("onedariInfo", info(src, dst, "message", enc(msg), "sorryFlag", "1"));
        return Xml.cps(200).done();
    }

    /**
     * execThanks, execSorry and execCouponThanks: the receiver answers; the sender gets a push. The
     * thanks name the receiver's line in PHONE, execSorry the asker's (onedariInfo.fromPhone). As in
     * the record, the answer's info block has the sender as fromPhone and the answerer as toPhone;
     * in the push blocks a flag of "0" means answered (the app reads "0" as set).
     */
    private Resp thanks(Req r, String idParam, String kind, String type) {
        // The id parameter differs per endpoint (GIFTID, ONEDARIID, COUPON_GIFT_ID); kind then
        // makes sure the record is of the matching type.
        JsonObject h = st.findRecord(r.p(idParam));
        String phone = digits(r.p("PHONE"));
        boolean sorry = "S".equals(type);
        // For the thanks the caller must be the record's receiver (toPhone); for execSorry the
        // record's phone, which for onedari records is the asking line.
        if (h == null || !kind.equals(s(h, "kind")) || !phone.equals(s(h, sorry ? "phone" : "toPhone"))) {
            return err(603, "E-RECORD", "There is nothing to answer.");
        }
        String flag = sorry ? "sorryFlag" : "thanksFlag";
        // The record's flag "1" means already answered, so a second call answers E-DONE and no
        // second push is made.
        if ("1".equals(s(h, flag))) {
            return err(603, "E-DONE", "You have already answered.");
        }
        h.addProperty(flag, "1");
        // me is the record's toPhone line, other its phone line; the push always goes to other.
        JsonObject me = st.line(s(h, "toPhone"));
        JsonObject other = st.line(s(h, "phone"));
        JsonObject p = st.push(s(other, "tel"), type, sorry ? "Sorry" : "Thank you", s(me, "name") + (sorry ? " can't give data now" : " says thank you"));
        p.addProperty("infoId", s(h, "id"));
        if (sorry) {
            p.add("sorryInfo", info(other, me, "sorryFlag", "0"));
        } else if ("gift".equals(kind)) {
            p.add("thanksInfo", info(other, me, "giftSize", s(h, "capacity")));
        } else {
            // Coupon thanks rebuild the coupon block from the fields that couponGift copied into
            // the record.
            JsonObject c = new JsonObject();
            for (String f : new String[] {"couponId", "couponName", "capacity", "price", "period", "endDate"}) {
                c.add(f, h.get(f));
            }
            c.addProperty("fromPhone", s(other, "tel"));
            c.addProperty("toPhone", s(me, "tel"));
            p.add("couponGiftInfo", c);
        }
        return Xml.cps(200).done();
    }

    /** The coupons that the session's account may give: those its lines hold that were not given to them. */
    private Resp giftCouponList(Req r) {
        JsonArray lines = sessionLines(r);
        if (lines == null) {
            return noSession();
        }
        Xml x = Xml.cps(200).open("myCouponList");
        for (JsonElement e : st.data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            // Coupons with gift "0" (as gameCoupon makes them) or with a fromPhoneNo (received
            // from another line) are left out, so a coupon can be passed on only once.
            if (usable(c, null) && !"0".equals(s(c, "gift")) && !c.has("fromPhoneNo") && has(lines, s(c, "owner"))) {
                // the app's own coupons come from au: an empty sender, which the app shows as "au"
                JsonObject mine = c.deepCopy();
                mine.addProperty("fromPhoneNo", "");
                mine.addProperty("fromName", "");
                coupon(x, mine);
            }
        }
        x.close("myCouponList").open("buyCouponList");
        // The plans on sale are shown as coupons with dates computed now: start now, end period
        // days later at 11:59.
        for (JsonElement e : st.data.getAsJsonArray("couponPlans")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("startDate", State.now("yyyy/MM/dd HH:mm"));
            c.addProperty("endDate", State.plusDays(Integer.parseInt(s(c, "period")), "yyyy/MM/dd 11:59"));
            coupon(x, c);
        }
        // The token is issued with no phone; couponGift takes the giving line from FROM_PHONE
        // instead.
        return x.close("buyCouponList").el("token", st.token(null)).done();
    }

    private Resp couponGift(Req r) {
        if (st.useToken(r.p("token")) == null) {
            return badToken();
        }
        JsonObject from = st.line(r.p("FROM_PHONE"));
        JsonObject to = st.line(r.p("TO_PHONE"));
        // Giver and receiver must be distinct known lines; the pool is not tested here.
        if (from == null || to == null || from == to) {
            return err(604, "E-TARGET", "The coupon can't be given to this line.");
        }
        JsonObject c;
        if (r.p("COUPON_PLAN_ID") != null && !r.p("COUPON_PLAN_ID").isEmpty()) {
            JsonObject plan = null;
            for (JsonElement e : st.data.getAsJsonArray("couponPlans")) {
                // There is no break, so with duplicate ids the last matching plan is used.
                if (r.p("COUPON_PLAN_ID").equals(s(e.getAsJsonObject(), "couponPlanId"))) {
                    plan = e.getAsJsonObject();
                }
            }
            if (plan == null) {
                return err(603, "E-COUPON", "This coupon is no longer sold.");
            }
            if (num(s(plan, "price")).signum() > 0 && !"1".equals(r.p("PAID"))) {
                // bought coupons are paid first: the payment page comes back here with PAID=1
                StringBuilder q = new StringBuilder();
                // The token parameter is replaced with one issued for the giving line, so the
                // payment page's return call with PAID=1 passes the token check at the top again;
                // all other parameters go along unchanged.
                r.params.put("token", st.token(s(from, "tel")));
                r.params.forEach((k, v) -> q.append(q.length() == 0 ? "?" : "&").append(enc(k)).append('=').append(enc(v)));
                return Resp.redirect(302, CHARGE + "coupon/gift/payment" + q);
            }
            c = plan.deepCopy();
            // A bought coupon is created fresh with a new id and no charge cap and is added to the
            // stored coupons before it is handed over below.
            c.addProperty("couponId", st.id("CP"));
            c.addProperty("chargeCap", "0");
            c.addProperty("startDate", State.now("yyyy/MM/dd HH:mm"));
            c.addProperty("endDate", State.plusDays(Integer.parseInt(s(c, "period")), "yyyy/MM/dd 11:59"));
            st.data.getAsJsonArray("coupons").add(c);
        } else {
            // as the list offers it: a coupon of the session's account, sent from one of its lines
            JsonArray lines = sessionLines(r);
            if (lines == null) {
                return noSession();
            }
            c = st.coupon(r.p("COUPONID"));
            // Besides being usable and giftable, the coupon must belong to the session's account
            // and be sent from one of its lines.
            if (!usable(c, null) || "0".equals(s(c, "gift")) || c.has("fromPhoneNo") || !has(lines, s(c, "owner"))
                || !has(lines, s(from, "tel"))) {
                return err(603, "E-COUPON", "This coupon can't be given.");
            }
        }
        // Handing over rewrites owner and sender, so the coupon moves into the receiver's
        // giftCouponList and can't be given again (it now has a fromPhoneNo).
        c.addProperty("owner", s(to, "tel"));
        c.addProperty("fromPhoneNo", s(from, "tel"));
        // An empty or missing NAME falls back to the giving line's name.
        c.addProperty("fromName", r.p("NAME") == null || r.p("NAME").isEmpty() ? s(from, "name") : r.p("NAME"));
        c.addProperty("gift", "2");
        if (r.p("MESSAGE") != null && !r.p("MESSAGE").isEmpty()) {
            c.addProperty("message", r.p("MESSAGE"));
        }
        JsonObject h = st.record("couponGift", s(from, "tel"));
        // All COUPON fields are copied into the record because thanks() later builds the coupon
        // thanks push from it.
        for (String f : COUPON) {
            h.add(f, c.get(f));
        }
        h.addProperty("toPhone", s(to, "tel"));
        JsonObject p = st.push(s(to, "tel"), "C", "You got a coupon", s(c, "fromName") + " gave you a coupon");
        p.addProperty("infoId", s(h, "id"));
        JsonObject ci = new JsonObject();
        for (String f : new String[] {"couponId", "couponName", "capacity", "price", "period", "endDate"}) {
            ci.add(f, c.get(f));
        }
        ci.addProperty("message", enc(s(c, "message")));
        ci.addProperty("fromPhone", s(from, "tel"));
        ci.addProperty("toPhone", s(to, "tel"));
        p.add("couponGiftInfo", ci);
        return Xml.cps(200).done();
    }

    private Resp gameCoupon(Req r, boolean execute) {
        // A missing EVENT_ID is looked up as the empty key; Gson's getAsJsonObject gives null for
        // an absent member, which answers W-U9700.
        JsonObject ev = st.data.getAsJsonObject("gameEvents").getAsJsonObject(r.p("EVENT_ID") == null ? "" : r.p("EVENT_ID"));
        if (ev == null) {
            return err(501, "W-U9700", "There is no such campaign.");
        }
        // taken is set on the event itself, so once any line has received its coupon every later
        // call answers W-U9710.
        if (ev.has("taken")) {
            return err(501, "W-U9710", "The campaign coupon has already been received.");
        }
        if (!execute) {
            // The check call only shows the event and hands out the token that the execute call
            // needs.
            return Xml.cps(200).tree("coupon", ev).el("token", st.token(null)).done();
        }
        JsonObject line = st.line(r.p("PHONE"));
        // The token is checked before the line, so a bad token answers 600 even for an unknown
        // PHONE.
        if (st.useToken(r.p("token")) == null) {
            return badToken();
        }
        if (line == null) {
            return noLine();
        }
        JsonObject c = ev.deepCopy();
        // couponPlanId is dropped, so the game coupon is not tied to a plan.
        c.remove("couponPlanId");
        c.addProperty("couponId", st.id("GC"));
        c.addProperty("owner", s(line, "tel"));
        // gift "0" keeps this coupon out of giftCouponList, and payTiming "0" lets couponCharge
        // charge it without payment.
        c.addProperty("gift", "0");
        c.addProperty("chargeCap", "0");
        c.addProperty("payTiming", "0");
        c.addProperty("startDate", State.now("yyyy/MM/dd HH:mm"));
        c.addProperty("endDate", State.plusDays(Integer.parseInt(s(c, "period")), "yyyy/MM/dd 11:59"));
        st.data.getAsJsonArray("coupons").add(c);
        ev.addProperty("taken", s(line, "tel"));
        Xml x = Xml.cps(200);
        coupon(x, c);
        return x.done();
    }

    private JsonObject card(Req r) {
        JsonObject cards = st.data.getAsJsonObject("cards");
        // The PIN is upper-cased, so a lower-case entry finds the same card; a missing PIN looks
        // up the empty key.
        String pin = r.p("PIN_CODE") == null ? "" : r.p("PIN_CODE").toUpperCase();
        return cards.has(pin) ? cards.getAsJsonObject(pin) : null;
    }

    private Resp cardInfo(Req r) {
        JsonObject card = card(r);
        if (card == null) {
            return err(501, "E-CARD", "The card number is not valid.");
        }
        if (card.has("used")) {
            // An already used card is not an error: result 201 comes back with a message that
            // names when it was charged.
            return Xml.cps(201).el("message", enc("This card was already charged on " + s(card, "used") + ".")).done();
        }
        // A deep copy is encoded so the stored campaign title stays plain for later calls.
        JsonObject shown = card.deepCopy();
        if (shown.has("campaign")) {
            JsonObject cp = shown.getAsJsonObject("campaign");
            cp.addProperty("title", enc(s(cp, "title")));
        }
        return Xml.cps(200).tree("card", shown).el("token", st.token(digits(r.p("PHONE")))).done();
    }

    private Resp cardCharge(Req r) {
        if (st.useToken(r.p("token")) == null) {
            return badToken();
        }
        JsonObject card = card(r);
        JsonObject line = st.line(r.p("PHONE"));
        // A used card is refused here too, so the same card can't be charged twice even with a
        // fresh token.
        if (card == null || card.has("used")) {
            return err(501, "E-CARD", "The card number is not valid or was already used.");
        }
        if (line == null) {
            return noLine();
        }
        st.addCapacity(line, num(s(card, "capacity")), Integer.parseInt(s(card, "period")));
        card.addProperty("used", State.now("yyyy/MM/dd HH:mm"));
        JsonObject h = st.record("card", s(line, "tel"));
        h.addProperty("capacity", s(card, "capacity"));
        h.addProperty("period", s(card, "period"));
        return Xml.cps(200).el("capacityUpdate", "1").el("message", enc(s(card, "capacity") + "GB has been charged.")).done();
    }

    // The eight requests whose classes are missing: the paths are this server's (README).

    private Resp chargeHistory(Req r) {
        String phone = digits(r.p("PHONE"));
        Xml x = Xml.cps(200);
        for (JsonElement e : st.history) {
            JsonObject h = e.getAsJsonObject();
            String kind = s(h, "kind");
            // Only plan, charge and card records of the requested line are listed; gifts and other
            // kinds are skipped.
            if (!phone.equals(s(h, "phone")) || !(kind.equals("plan") || kind.equals("charge") || kind.equals("card"))) {
                continue;
            }
            // kind is coded plan "1", charge "2", card "3"; the date keeps its first ten
            // characters, the yyyy/MM/dd part of a yyyy/MM/dd HH:mm value, and price and fromType
            // default to "0" and "1".
            x.open("chargeHistory").el("kind", kind.equals("plan") ? "1" : kind.equals("charge") ? "2" : "3")
                .el("date", s(h, "date").substring(0, 10)).fields(h, "couponName", "capacity").el("price", h.has("price") ? s(h, "price") : "0").fields(h, "period")
                .el("payment", enc(s(h, "payment"))).el("fromType", h.has("fromType") ? s(h, "fromType") : "1")
                .fields(h, "fromPhoneNo", "fromName").close("chargeHistory");
        }
        return x.done();
    }

    private Resp chargePlan(Req r) {
        JsonObject plans = st.data.getAsJsonObject("chargePlans");
        // a line listed in mailExistFlags has its own mail registration state
        String phone = digits(r.p("PHONE"));
        // mailExistFlags maps a phone to its own flag; a line listed there answers its own value,
        // any other line the plans' shared mailExistFlag.
        JsonObject lines = plans.has("mailExistFlags") ? plans.getAsJsonObject("mailExistFlags") : new JsonObject();
        Xml x = Xml.cps(200).tree("planList", plans.get("planList")).tree("defaultPlan", plans.get("defaultPlan"))
            .fields(plans, "presentCount").el("mailExistFlag", s(lines.has(phone) ? lines : plans, lines.has(phone) ? phone : "mailExistFlag"));
        return x.tree("ConfiguredPlan", plans.get("configured")).el("token", st.token(digits(r.p("PHONE")))).done();
    }

    /**
     * Returns the plan with this id from planList, or null when none matches.
     */
    private JsonObject plan(String id) {
        for (JsonElement e : st.data.getAsJsonObject("chargePlans").getAsJsonObject("planList").getAsJsonArray("plan")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Starts a paid data charge: 302 to the payment page, which charges the plan (Pages). The app
     * sends the token of chargeGetPlan, the page's charge as PAYMENT_INFO JSON ({"chargeSetting":
     * {"price", "capacity"}, "reserved"}) and MAIL_ADDRESS; the plan is the one of that capacity and
     * price, and a reserved charge becomes the configured plan.
     */
    private Resp redirectPayment(Req r) {
        String phone = st.useToken(r.p("token"));
        if (phone == null) {
            return badToken();
        }
        JsonObject info;
        try {
            // An unparsable or missing PAYMENT_INFO is answered as an unknown plan rather than
            // failing the request.
            info = com.google.gson.JsonParser.parseString(r.p("PAYMENT_INFO")).getAsJsonObject();
        } catch (RuntimeException e) {
            return err(603, "E-PLAN", "This charge can't be made.");
        }
        JsonObject setting = info.has("chargeSetting") && info.get("chargeSetting").isJsonObject()
            ? info.getAsJsonObject("chargeSetting") : new JsonObject();
        String id = null;
        for (JsonElement e : st.data.getAsJsonObject("chargePlans").getAsJsonObject("planList").getAsJsonArray("plan")) {
            JsonObject p = e.getAsJsonObject();
            // Capacity is compared numerically ("1" matches "1.0") but price as a string, so it
            // must be written exactly as in the plan.
            if (num(s(p, "capacity")).compareTo(num(s(setting, "capacity"))) == 0 && s(p, "price").equals(s(setting, "price"))) {
                id = s(p, "id");
            }
        }
        if (id == null || st.line(phone) == null) {
            return err(603, "E-PLAN", "This charge can't be made.");
        }
        if (r.p("MAIL_ADDRESS") != null && !r.p("MAIL_ADDRESS").isEmpty()) {
            // A mail address sets the shared flag and drops the line's own entry, so chargePlan
            // then reports the shared "1" for this line.
            st.data.getAsJsonObject("chargePlans").addProperty("mailExistFlag", "1");
            if (st.data.getAsJsonObject("chargePlans").has("mailExistFlags")) {
                st.data.getAsJsonObject("chargePlans").getAsJsonObject("mailExistFlags").remove(phone);
            }
        }
        // A reserved charge stores a copy of the plan as the configured plan, with count and
        // timing defaulting to "1", and mirrors its presentCount on the plans object; chargeCancel
        // undoes this.
        if (info.has("reserved") && !info.get("reserved").isJsonNull() && info.get("reserved").getAsBoolean()) {
            JsonObject conf = plan(id).deepCopy();
            conf.addProperty("presentCount", setting.has("count") ? s(setting, "count") : "1");
            conf.addProperty("presentTiming", setting.has("timing") ? s(setting, "timing") : "1");
            st.data.getAsJsonObject("chargePlans").add("configured", conf);
            st.data.getAsJsonObject("chargePlans").add("presentCount", conf.get("presentCount"));
        }
        return Resp.redirect(302, CHARGE + "charge/payment?PLAN_ID=" + enc(id) + "&PHONE=" + phone);
    }

    /** Charges a plan to a line once paid (the payment page calls this). */
    boolean chargePlanTo(String id, String phone) {
        // Returns false without any change when the plan or line is unknown, so the caller can
        // tell a charge that failed.
        JsonObject plan = plan(id);
        JsonObject line = st.line(phone);
        if (plan == null || line == null) {
            return false;
        }
        st.addCapacity(line, num(s(plan, "capacity")), Integer.parseInt(s(plan, "period")));
        JsonObject h = st.record("plan", phone);
        h.addProperty("capacity", s(plan, "capacity"));
        h.addProperty("price", s(plan, "price"));
        h.addProperty("period", s(plan, "period"));
        // payment "card" is what chargeHistory shows for plan records.
        h.addProperty("payment", "card");
        return true;
    }

    private Resp chargeCancel(Req r) {
        JsonObject plans = st.data.getAsJsonObject("chargePlans");
        // Gson's remove gives the removed member or null, so nothing reserved answers E-NORESERVE
        // and leaves presentCount as it is.
        if (plans.remove("configured") == null) {
            return err(603, "E-NORESERVE", "There is no reserved charge to cancel.");
        }
        plans.addProperty("presentCount", "0");
        return Xml.cps(200).done();
    }

    /**
     * Called with null for the get endpoint and with the request for the set endpoint.
     */
    private Resp mailNotice(Req set) {
        JsonObject n = st.data.getAsJsonObject("mailNotice");
        if (set == null) {
            return Xml.cps(200).fields(n, "vt12", "vt2", "et1", "et2", "nightNotice", "stepcharge_vt12", "stepcharge_vt12_default",
                "stepcharge_vt2", "stepcharge_vt2_default", "vt12_push", "vt2_push").el("token", st.token(null)).done();
        }
        if (st.useToken(set.p("token")) == null) {
            return badToken();
        }
        // Only settings already present can change; each takes the parameter by its exact name or
        // upper-cased, and the keys are copied to an array first so the object is not iterated
        // while it is written.
        for (String k : n.keySet().toArray(new String[0])) {
            String v = set.p(k) != null ? set.p(k) : set.p(k.toUpperCase());
            if (v != null) {
                n.addProperty(k, v);
            }
        }
        return Xml.cps(200).done();
    }

    private Resp monthCapacity(Req r) {
        JsonObject line = st.line(r.p("PHONE"));
        if (line == null) {
            return noLine();
        }
        BigDecimal month = BigDecimal.ZERO;
        Xml items = new Xml();
        for (JsonElement e : st.lines()) {
            JsonObject l = e.getAsJsonObject();
            // Lines are summed when they share this line's pool object. Example: usages 1.5 and 2
            // give month 3.5; with carryOver 1, loyalty 0.5 and campaign 0 the total is 5.
            if (st.pool(l) == st.pool(line)) {
                BigDecimal used = num(s(l, "num"));
                month = month.add(used);
                // Items are built in a separate Xml and spliced in raw so they follow the month
                // element in the answer.
                items.open("Item").el("phone", s(l, "tel")).el("Name", enc(s(l, "name"))).el("capacity", gb(used)).close("Item");
            }
        }
        BigDecimal carry = num(s(st.pool(line), "carryOver"));
        BigDecimal loyalty = num(s(st.data, "loyalty"));
        BigDecimal campaign = num(s(st.data, "campaignBonus"));
        return Xml.cps(200).el("total", gb(month.add(carry).add(loyalty).add(campaign))).el("month", gb(month))
            .open("monthItems").raw(items.toString()).close("monthItems").el("carryover", gb(carry))
            .el("loyalty", gb(loyalty)).el("loyaltyItems", "").el("campaign", gb(campaign)).el("campaignItems", "").done();
    }

    private Resp giftHistory(Req r) {
        String phone = digits(r.p("PHONE"));
        Xml send = new Xml();
        Xml recv = new Xml();
        for (JsonElement e : st.history) {
            JsonObject h = e.getAsJsonObject();
            if (!"gift".equals(s(h, "kind"))) {
                continue;
            }
            // The date's digits plus "00" give a 14-digit time with seconds: yyyy/MM/dd HH:mm
            // becomes its 12 digits followed by 00.
            String time = s(h, "date").replaceAll("[^0-9]", "") + "00";
            // A gift record lands in the send list for its giving line and in the receive list for
            // its toPhone line; other lines skip it.
            if (phone.equals(s(h, "phone"))) {
                send.open("giftHistory").el("dateTime", time).fields(h, "capacity", "toPhone", "thanksFlag").close("giftHistory");
            } else if (phone.equals(s(h, "toPhone"))) {
                recv.open("giftHistory").el("dateTime", time).fields(h, "capacity").el("fromPhone", s(h, "phone"))
                    .fields(h, "thanksFlag").close("giftHistory");
            }
        }
        return Xml.cps(200).open("giftHistorySendList").raw(send.toString()).close("giftHistorySendList")
            .open("giftHistoryRecieveList").raw(recv.toString()).close("giftHistoryRecieveList").done();
    }
}
