/*
 * Part of the stand-in server for the app's real servers (stubs/server): routing by Host header and
 * path, and every endpoint that is not CPS XML (main page, login, update and content files, tickets,
 * option, Dcop, news, push provisioning, side-menu services). Answers come from State.
 */
package stubs.server;

import static stubs.server.State.digits;
import static stubs.server.State.gb;
import static stubs.server.State.num;
import static stubs.server.State.s;
import static stubs.server.StubServer.enc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

final class Routes {
    static final String DONE = "https://ast.login.example/res/vtktloaded";
    static final String LOGIN = "https://login.example/net/vwc/cca_lg_eu_nets/login";
    static final String FSC = "https://fscontroller.portal.example/ticket/api/";
    static final Gson GSON = new Gson();

    private Routes() {
    }

    static Resp route(State st, Req r) throws Exception {
        Cps cps = new Cps(st);
        switch (r.host) {
            case "cps.example":
            case "coupon.example":
                return cps.route(r);
            case "api.example":
                return r.path.equals("/appPermission") || r.path.equals("/pushResultReport") ? opo(st, r) : cps.route(r);
            case "charge.example":
                return charge(st, cps, r);
            case "dc.service.example":
                return dcService(st, r);
            case "login.example":
            case "connect.portal.example":
                return login(st, r);
            case "update.example":
            case "update.service.example":
                return r.path.equals("/app/update_Android.xml") ? update(st) : null;
            case "recommend.service.example":
            case "content.example":
            case "webdata.example":
                return content(st, r);
            case "ticket-api.example":
                return ticket(st, r);
            case "fscontroller.portal.example":
                return ticketPayment(st, r);
            case "option-api.example":
                return option(st, r);
            case "support.carrier.example":
            case "cs1.portal.example":
                return dcop(st, r);
            case "api.news-service.example":
            case "api-stg.news-service.example":
                return news(st, r);
            case "release.server.example":
            case "test.server.example":
                return r.path.equals("/provi/v1/endpoint") ? provision(st, r) : null;
            case "portal.example":
                return synapse(st, r);
            default:
                // the static pages the app only shows (policy, terms, topping results, done URL)
                return "GET".equals(r.method) ? page(r.host + r.path, "") : null;
        }
    }

    static Resp page(String title, String body) {
        return Resp.html("<!DOCTYPE html><html><head><title>" + Xml.esc(title) + "</title></head><body><h1>"
            + Xml.esc(title) + "</h1>" + body + "</body></html>");
    }

    // --- charge.example: payment pages, carry-over page, login cookies; CPS for the rest

    static Resp charge(State st, Cps cps, Req r) {
        String p = r.path;
        if (p.equals("/login/session")) {
            // the login page posts here: the session cookies are set for the service's whole domain, so
            // that the app's API calls (cps, api, coupon and charge hosts) carry them
            String done = r.p("done") == null || r.p("done").isEmpty() ? DONE : r.p("done");
            return Resp.redirect(302, done)
                .header("Set-Cookie", "VTKT=" + st.session("v", r.p("id")) + "; Domain=example; Path=/; Secure")
                .header("Set-Cookie", "CCADAST=" + st.session("c", r.p("id")) + "; Domain=example; Path=/; Secure")
                .header("Set-Cookie", "ACST=" + st.session("a", r.p("id")) + "; Domain=example; Path=/; Secure");
        }
        if (p.equals("/kurikoshi/kurikoshiInfo")) {
            JsonObject line = st.line(r.p("selectedTelNo"));
            if (!st.validSession(r.cookies.get("VTKT"))) {
                return Resp.status(401, "not logged in");
            }
            if (line == null) {
                return Resp.status(404, "no such line");
            }
            JsonObject pool = st.pool(line);
            return page("Carry-over", "<p id=\"totBal\">" + gb(st.balance(line)) + "GB</p><p id=\"shrMonBal\">"
                + gb(num(s(pool, "monBal"))) + "GB</p><p id=\"shrAddBal\">" + gb(num(s(pool, "addBal")))
                + "GB</p><p id=\"shrOneBal\">" + gb(num(s(pool, "oneBal"))) + "GB</p>");
        }
        if (p.endsWith("OKResult") || p.endsWith("NGResult") || p.endsWith("ResultNormal")) {
            return page(p.substring(p.lastIndexOf('/') + 1), "");
        }
        if (p.equals("/appapi/coupon/charge/payment")) {
            JsonObject c = st.coupon(r.p("COUPONID"));
            JsonObject line = st.line(r.p("PHONE"));
            boolean ok = c != null && line != null && !c.has("used") && !State.expired(c);
            if (ok) {
                cps.charge(c, line);
            }
            return Resp.redirect(302, Cps.CHARGE + "coupon/charge/executeCouponCharge" + (ok ? "OKResult" : "NGResult"));
        }
        if (p.equals("/appapi/coupon/gift/payment")) {
            r.params.put("PAID", "1");
            Resp res = cps.route(rewrite(r, "/appapi/coupon/gift/execCouponGift"));
            boolean ok = new String(res.body, java.nio.charset.StandardCharsets.UTF_8).contains("<result>200</result>");
            return Resp.redirect(302, Cps.CHARGE + "coupon/gift/executeCouponGift" + (ok ? "OKResult" : "NGResult"));
        }
        if (p.equals("/appapi/charge/payment")) {
            boolean ok = cps.chargePlanTo(r.p("PLAN_ID"), digits(r.p("PHONE")));
            return Resp.redirect(302, Cps.CHARGE + "charge/ChargePlan" + (ok ? "OKResultNormal" : "NGResultNormal"));
        }
        return cps.route(r);
    }

    static Req rewrite(Req r, String path) {
        r.path = path;
        return r;
    }

    // --- dc.service.example: main page (lines, capacities) and session check

    static Resp dcService(State st, Req r) {
        JsonObject acc = st.account();
        if (r.path.equals("/ticket/verify")) {
            String result = acc.get("maintenance").getAsBoolean() ? "maintenance"
                : acc.get("sorry").getAsBoolean() ? "sorry" : st.validSession(r.p("CCADAST")) ? "succeeded" : "failed";
            return page("verify", "<div id=\"result\">" + result + "</div>" + (result.equals("failed") ? "" : "<div id=\"" + result + "\"></div>"));
        }
        if (!r.path.equals("/main/LightMainPage") && !r.path.equals("/main/RefreshDataAfterReservationLight")) {
            return null;
        }
        if (!st.validSession(r.cookies.get("VTKT"))) {
            return Resp.redirect(302, LOGIN + "?targeturl=" + enc("https://dc.service.example" + r.path));
        }
        acc = st.account(r.cookies.get("VTKT"));
        JsonArray lines = st.lines(acc);
        StringBuilder b = new StringBuilder();
        if (acc.get("maintenance").getAsBoolean()) {
            return page("maintenance", "<div id=\"maintenance\"></div>");
        }
        if (acc.get("sorry").getAsBoolean()) {
            return page("sorry", "<div id=\"sorry\"></div>");
        }
        if (lines.size() == 0) {
            return page("no line", "<div id=\"noline_warning\"></div>");
        }
        JsonObject sh = acc.getAsJsonObject("shared");
        String tot = gb(num(s(sh, "monBal")).add(num(s(sh, "addBal"))));
        b.append(span("auid", s(acc, "auid"))).append(span("totBal", tot + "GB"))
            .append(span("shrMonBal", gb(num(s(sh, "monBal"))) + "GB")).append(span("shrAddBal", gb(num(s(sh, "addBal"))) + "GB"))
            .append(span("shrAddExp", s(sh, "exp"))).append(span("stepChrPlanStepNum", s(acc, "stepChrPlanStepNum")));
        java.util.Map<String, Integer> index = new java.util.HashMap<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            String t = s(l, "type");
            int i = index.merge(t, 1, Integer::sum) - 1;
            String k = t + i;
            String tel = s(l, "tel");
            b.append("<div>").append(span("tel" + k, tel.substring(0, 3) + "-" + tel.substring(3, 7) + "-" + tel.substring(7)));
            if (l.has("monBal")) {
                b.append(span("monBal" + k, gb(num(s(l, "monBal"))) + "GB")).append(span("addBal" + k, gb(num(s(l, "addBal"))) + "GB"))
                    .append(span("exp" + k, s(l, "exp")));
            }
            b.append("<span id=\"line").append(k).append("\" data-plan-code=\"").append(Xml.esc(s(l, "planCode"))).append("\">")
                .append(Xml.esc(s(l, "line"))).append("</span>")
                .append(span("chg" + k, s(l, "chg"))).append(span("num" + k, s(l, "num"))).append(span("tim" + k, s(l, "tim")))
                .append(span("pay" + k, s(l, "pay")))
                .append("<img id=\"icon").append(k).append("\" src=\"https://content.example/app_data/images/line").append(k).append(".png\">")
                .append(span("stepChrPlanStepNum" + k, s(l, "step"))).append(span("enableCarryOver" + k, s(l, "carryOver")))
                .append("</div>");
        }
        return page("main", b.toString());
    }

    static String span(String id, String text) {
        return "<span id=\"" + id + "\">" + Xml.esc(text == null ? "" : text) + "</span>";
    }

    // --- login.example: the sign-in stand-in (a form that posts to charge.example/login/session)

    static Resp login(State st, Req r) {
        if (r.path.endsWith("/logoutseq")) {
            st.sessions.clear();
            return Resp.redirect(302, r.p("targeturl") != null ? r.p("targeturl") : DONE);
        }
        String done = r.p("done") != null ? r.p("done") : DONE;
        return page("Log in", "<form id=\"login\" method=\"post\" action=\"https://charge.example/login/session\">"
            + "<input type=\"hidden\" name=\"done\" value=\"" + Xml.esc(done) + "\"><input name=\"id\" value=\""
            + Xml.esc(s(st.account(), "auid")) + "\"><input type=\"password\" name=\"password\">"
            + "<button type=\"submit\">Log in</button></form>");
    }

    // --- update XML, kompas version/duplicate/notification files, images, web bundle

    static Resp update(State st) {
        JsonObject u = st.data.getAsJsonObject("update");
        Xml x = new Xml().raw("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>");
        if (u.get("maintenance").getAsBoolean()) {
            x.raw("<div id=\"maintenance\"/>");
        }
        if (u.get("sorry").getAsBoolean()) {
            x.raw("<div id=\"sorry\"/>");
        }
        return Resp.xml(x.tree("version", u.get("version")).raw("</update>").toString());
    }

    static Resp xmlDoc(String root, JsonElement e) {
        return e == null ? null : Resp.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + new Xml().tree(root, e));
    }

    static Resp content(State st, Req r) throws Exception {
        String p = r.path;
        JsonObject d = st.data;
        String name = p.substring(p.lastIndexOf('/') + 1);
        if (p.equals("/app_data/duplicateTableVersion.xml")) {
            return xmlDoc("versions", d.get("versions"));
        }
        if (p.equals("/app_data/contents/maincontents.json")) {
            return Resp.json(GSON.toJson(d.get("mainContents")));
        }
        if (p.equals("/app_data/planNotification.xml")) {
            return xmlDoc("planNotification", d.get("planNotification"));
        }
        if (p.equals("/app_data/" + s(d.getAsJsonObject("versions"), "latestVersion") + ".xml")) {
            return xmlDoc("duplicates", d.get("duplicates"));
        }
        if (p.startsWith("/app_data/messages/")) {
            return xmlDoc("items", d.getAsJsonObject("messages").get(name));
        }
        if (p.startsWith("/app_data/notifications/")) {
            return xmlDoc("item", d.getAsJsonObject("notifications").get(name));
        }
        if (p.startsWith("/app_data/images/") && name.endsWith(".png")) {
            // a plain placeholder picture, one colour per name
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            g.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            Resp res = new Resp();
            res.type = "image/png";
            res.body = out.toByteArray();
            return res;
        }
        if (p.equals("/app_data/webpagedata/web.zip")) {
            // the app's own web bundle, zipped from the sources
            Path web = st.dataDir.resolve("../../src/main/assets/web_page").normalize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                if (Files.isDirectory(web)) {
                    try (Stream<Path> files = Files.walk(web)) {
                        for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                            zip.putNextEntry(new ZipEntry(web.relativize(f).toString().replace('\\', '/')));
                            zip.write(Files.readAllBytes(f));
                            zip.closeEntry();
                        }
                    }
                }
            }
            Resp res = new Resp();
            res.type = "application/zip";
            res.body = out.toByteArray();
            return res;
        }
        return null;
    }

    // --- api.example: OPO permission and push result report (JSON)

    static Resp opo(State st, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("ver", r.p("ver") != null ? r.p("ver") : "2.0");
        String auth = r.header("Authorization");
        String info = r.path.equals("/appPermission") ? r.p("permissioninfo") : r.p("info");
        boolean ok = info != null && (r.path.equals("/pushResultReport") || (auth != null && auth.startsWith("Bearer ") && auth.length() > 7));
        if (ok) {
            try {
                JsonObject got = GSON.fromJson(new String(Base64.getDecoder().decode(info), java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
                st.data.add(r.path.substring(1), got);
            } catch (RuntimeException e) {
                ok = false;
            }
        }
        o.addProperty("status", ok ? "success" : "failed");
        o.addProperty("code", ok ? "0000" : auth == null ? "1001" : "1003");
        o.addProperty("message", ok ? "ok" : "bad request");
        if (r.path.equals("/pushResultReport")) {
            o.addProperty("content", "");
        }
        return Resp.json(o.toString());
    }

    // --- ticket-api.example and its payment page on fscontroller.portal.example (JSON)

    /** The line a request is about: the first request value that is a line's number. */
    static JsonObject lineOf(State st, Req r) {
        JsonObject body = r.json();
        for (String v : r.params.values()) {
            if (st.line(v) != null && digits(v).length() > 9) {
                return st.line(v);
            }
        }
        for (String k : body.keySet()) {
            JsonElement v = body.get(k);
            if (v.isJsonPrimitive() && digits(v.getAsString()).length() > 9 && st.line(v.getAsString()) != null) {
                return st.line(v.getAsString());
            }
        }
        return null;
    }

    /** A request value (query, form or JSON body) by its name. */
    static String value(Req r, String name) {
        if (r.p(name) != null) {
            return r.p(name);
        }
        JsonObject body = r.json();
        return body.has(name) && body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : null;
    }

    static Resp jsonError(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        Resp res = Resp.json(o.toString());
        res.status = status;
        return res;
    }

    static JsonArray tickets(State st) {
        JsonObject t = st.data.getAsJsonObject("tickets");
        if (!t.has("issued")) {
            t.add("issued", new JsonArray());
        }
        return t.getAsJsonArray("issued");
    }

    static JsonObject catalog(State st, String id) {
        for (JsonElement e : st.data.getAsJsonObject("tickets").getAsJsonArray("catalogs")) {
            if (s(e.getAsJsonObject(), "ticket_catalog_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A ticket as the summary shows it: its catalog and tariff fields with its own. */
    static JsonObject ticketView(State st, JsonObject t) {
        JsonObject c = catalog(st, s(t, "ticket_catalog_id")).deepCopy();
        JsonObject v = new JsonObject();
        for (String k : c.keySet()) {
            if (!k.equals("ticket_catalog_tariffs") && !k.equals("total_pages")) {
                v.add(k, c.get(k));
            }
        }
        for (JsonElement e : c.getAsJsonArray("ticket_catalog_tariffs")) {
            if (s(e.getAsJsonObject(), "ticket_catalog_tariff_id").equals(s(t, "ticket_catalog_tariff_id"))) {
                e.getAsJsonObject().entrySet().forEach(f -> v.add(f.getKey(), f.getValue()));
            }
        }
        t.entrySet().forEach(f -> v.add(f.getKey(), f.getValue()));
        v.remove("phone");
        return v;
    }

    static final int CATALOG_PAGE = 20;

    static Resp ticket(State st, Req r) {
        if (!r.path.startsWith("/ticket/api/")) {
            return null;
        }
        if (!st.validSession(r.cookies.get("CCADAST"))) {
            return jsonError(401, "not logged in");
        }
        JsonObject line = lineOf(st, r);
        if (line == null) {
            return jsonError(400, "unknown customer");
        }
        String tel = s(line, "tel");
        JsonObject account = new JsonObject();
        account.addProperty("au_phone_number", tel);
        JsonObject out = new JsonObject();
        JsonArray accounts = new JsonArray();
        accounts.add(account);
        out.add("accounts", accounts);
        String endpoint = r.path.substring("/ticket/api/".length());
        switch (endpoint) {
            case "search-ticket-catalog":
                account.addProperty("ticket_option_div", "1".equals(s(line, "option")) ? "1" : "0");
                // pages of CATALOG_PAGE catalogs; page (from 1) as the app's GetTicketCatalogRequest sends it
                JsonArray all = st.data.getAsJsonObject("tickets").getAsJsonArray("catalogs");
                JsonArray page = new JsonArray();
                int from = (Math.max(1, num(value(r, "page")).intValue()) - 1) * CATALOG_PAGE;
                for (int i = from; i < Math.min(all.size(), from + CATALOG_PAGE); i++) {
                    page.add(all.get(i));
                }
                account.add("ticket_catalogs", page);
                return Resp.json(out.toString());
            case "view-ticket-summary":
            case "view-ticket-usage-history": {
                JsonArray list = new JsonArray();
                for (JsonElement e : tickets(st)) {
                    JsonObject t = e.getAsJsonObject();
                    if (tel.equals(s(t, "phone")) && (endpoint.endsWith("history") || !"0603".equals(s(t, "status")))) {
                        list.add(ticketView(st, t));
                    }
                }
                account.add("tickets", list);
                return Resp.json(out.toString());
            }
            case "issue-ticket": {
                JsonObject c = catalog(st, value(r, "ticket_catalog_id"));
                String tariff = value(r, "ticket_catalog_tariff_id");
                if (!"1".equals(s(line, "option"))) {
                    return jsonError(403, "the ticket option is not joined");
                }
                if (c == null || tariff == null || !c.toString().contains("\"" + tariff + "\"")) {
                    return jsonError(404, "no such ticket");
                }
                JsonObject t = new JsonObject();
                t.addProperty("ticket_id", st.id("TK"));
                t.addProperty("phone", tel);
                t.addProperty("ticket_catalog_id", s(c, "ticket_catalog_id"));
                t.addProperty("ticket_catalog_tariff_id", tariff);
                t.addProperty("status", "0601");
                t.addProperty("scheduled_finish_at", s(c, "scheduled_finish_at"));
                tickets(st).add(t);
                JsonObject res = new JsonObject();
                res.add("ticket_id", t.get("ticket_id"));
                res.add("scheduled_finish_at", t.get("scheduled_finish_at"));
                return Resp.json(res.toString());
            }
            case "start-ticket-use": {
                JsonObject t = null;
                for (JsonElement e : tickets(st)) {
                    if (s(e.getAsJsonObject(), "ticket_id").equals(value(r, "ticket_id")) && tel.equals(s(e.getAsJsonObject(), "phone"))) {
                        t = e.getAsJsonObject();
                    }
                }
                if (t == null || !"0601".equals(s(t, "status"))) {
                    return jsonError(409, "the ticket can't be started");
                }
                JsonObject v = ticketView(st, t);
                if (v.get("price").getAsInt() > 0) {
                    return Resp.redirect(302, FSC + "payment?ticket_id=" + enc(s(t, "ticket_id")));
                }
                startTicket(t);
                return Resp.json(ticketView(st, t).toString());
            }
            default:
                return null;
        }
    }

    static void startTicket(JsonObject t) {
        t.addProperty("status", "0602");
        t.addProperty("record_start_at", State.now("yyyy/MM/dd HH:mm:ss"));
    }

    static Resp ticketPayment(State st, Req r) {
        if (r.path.equals("/ticket/api/payment")) {
            for (JsonElement e : tickets(st)) {
                JsonObject t = e.getAsJsonObject();
                if (s(t, "ticket_id").equals(r.p("ticket_id")) && "0601".equals(s(t, "status"))) {
                    startTicket(t);
                    return Resp.redirect(302, FSC + "start-ticket-use?X-ResultCd=0000&transactionId=" + enc(s(t, "ticket_id")));
                }
            }
            return Resp.redirect(302, FSC + "start-ticket-use/error?X-ResultCd=9999&transactionId=" + enc(r.p("ticket_id")));
        }
        return "GET".equals(r.method) ? page("ticket " + r.path, "") : null;
    }

    // --- option-api.example: ticket option judge and join/leave (JSON)

    static Resp option(State st, Req r) {
        if (!st.validSession(r.cookies.get("VTKT"))) {
            return page("Log in", "<a href=\"" + LOGIN + "\">log in</a>");
        }
        if (r.path.endsWith("/rest/TicketOpEntPsbJdgResource/get")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.lines()) {
                JsonObject l = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("auConId", l.get("auConId"));
                o.add("auTelNoMvnoTelNo", l.get("tel"));
                o.addProperty("ticketOpEntSts", "1".equals(s(l, "option")) ? "1" : "0");
                o.addProperty("ticketOpEntIpbRsn", "");
                list.add(o);
            }
            JsonObject lst = new JsonObject();
            lst.add("ticketOpEntPsbLst", list);
            JsonObject out = new JsonObject();
            out.add("ticketOpEntPsbJdgResEntity", lst);
            return Resp.json(out.toString());
        }
        if (r.path.endsWith("/rest/TicketOpEntSecessRcepResource/get")) {
            JsonObject req = r.json().has("ticketOpEntSecessRcepReqEntity") ? r.json().getAsJsonObject("ticketOpEntSecessRcepReqEntity") : new JsonObject();
            JsonObject line = null;
            for (JsonElement e : st.lines()) {
                if (s(e.getAsJsonObject(), "auConId").equals(s(req, "auConId"))) {
                    line = e.getAsJsonObject();
                }
            }
            String kb = s(req, "prcKb");
            if (line == null || !("1".equals(kb) || "2".equals(kb))) {
                return Resp.json("{\"systemException\":{\"systemExceptionDetail\":{\"originalExceptionClass\":\"IllegalArgument\","
                    + "\"originalExceptionMessage\":\"bad request\",\"level\":\"E\",\"messageCode\":\"FWWFWB100001\",\"message\":\"bad request\"}}}");
            }
            String want = "1".equals(kb) ? "1" : "0";
            if (want.equals("1".equals(s(line, "option")) ? "1" : "0")) {
                return Resp.json("{\"errorInfo\":{\"errors\":[{\"code\":\"FWWFWB214003\",\"items\":[]}]}}");
            }
            line.addProperty("option", want);
            return Resp.json("{\"ticketOpEntSecessRcepResEntity\":{\"prcRsl\":\"0\"}}");
        }
        return null;
    }

    // --- Dcop: the line list page (support.carrier.example) and the join post (cs1.portal.example)

    static final String DCOP_ACTION = "/dss/DSS003W001/DSS0030002BL.do";

    static Resp dcop(State st, Req r) {
        if (r.host.equals("support.carrier.example") && r.path.equals("/dss/DSS003W001/DSS0030001BL.do")) {
            StringBuilder b = new StringBuilder("<HTML><HEAD><TITLE>Data option</TITLE></HEAD><BODY>\n");
            b.append("<!-- dss_service_disp_info action=\"").append(DCOP_ACTION).append("\" -->\n");
            b.append("<!-- name=\"dss\" value=\"").append(st.token(null)).append("\" -->\n");
            b.append("<!-- dejira_goriyou_kiyaku=\"https://terms.example/app_data/dcop/kiyaku.html\" -->\n");
            int n = 0;
            for (JsonElement e : st.lines()) {
                JsonObject l = e.getAsJsonObject();
                String status = s(l, "dcop");
                String o = "<!-- dejira_dual_list_";
                b.append(o).append("number=\"").append(++n).append("\" -->\n")
                    .append(o).append("charge_status=\"").append(status).append("\" -->\n")
                    .append(o).append("charge_change_flg=\"").append(!status.equals("申込済")).append("\" -->\n")
                    .append(o).append("charge_status_flg=\"").append(status.equals("申込済")).append("\" -->\n")
                    .append(o).append("au_tel_no=\"").append(s(l, "tel")).append("\" -->\n")
                    .append(o).append("plan_packet_name=\"").append(s(l, "chg")).append("\" -->\n")
                    .append(o).append("message_1=\" \" -->\n")
                    .append("<!-- /dejira_dual_list_ -->\n");
            }
            return Resp.html(b.append("</BODY></HTML>\n").toString());
        }
        if (r.host.equals("cs1.portal.example") && r.path.equals(DCOP_ACTION)) {
            if (st.useToken(r.p("dss")) == null) {
                return dcopResult(false, false, "msg.dss.0001");
            }
            JsonArray lines = st.lines();
            for (int i = 0; i < lines.size(); i++) {
                if ("true".equals(r.p("dssServiceDispInfoDualList[" + i + "].chargeStatusFlg"))
                    || "true".equals(r.p("dssServiceDispInfoSingleList[" + i + "].chargeStatusFlg"))) {
                    JsonObject l = lines.get(i).getAsJsonObject();
                    if (s(l, "dcop").equals("申込済")) {
                        return dcopResult(false, false, "msg.dss.0012");
                    }
                    l.addProperty("dcop", "申込済");
                    int hour = LocalTime.now(ZoneId.of("Asia/Tokyo")).getHour();
                    return dcopResult(true, hour >= 8 && hour < 21, null);
                }
            }
            return dcopResult(false, false, "msg.dss.0002");
        }
        return null;
    }

    /** The join result, in the comment-marker form of the line page (read by ExecuteJoinDcopResponse). */
    static Resp dcopResult(boolean success, boolean inRange, String errorCode) {
        return Resp.html("<HTML><HEAD><TITLE>Data option</TITLE></HEAD><BODY>\n<!-- dejira_join_result=\"" + success + "\" -->\n"
            + "<!-- dejira_in_range=\"" + inRange + "\" -->\n" + (errorCode == null ? "" : "<div id=\"error_box\">" + errorCode + "</div>\n")
            + "</BODY></HTML>\n");
    }

    // --- news service (XML)

    static Resp news(State st, Req r) {
        JsonArray news = st.data.getAsJsonArray("news");
        if (r.path.endsWith("/enduser/nsvstatus")) {
            JsonObject u = st.data.getAsJsonObject("endUser").deepCopy();
            String latest = "";
            for (JsonElement e : news) {
                latest = s(e.getAsJsonObject(), "newsId").compareTo(latest) > 0 ? s(e.getAsJsonObject(), "newsId") : latest;
            }
            JsonObject out = new JsonObject();
            out.addProperty("newsId", latest);
            u.entrySet().forEach(f -> out.add(f.getKey(), f.getValue()));
            return xmlDoc("enduser", out);
        }
        if (r.path.endsWith("/enduser/action")) {
            if (!r.body.contains("<actionId>")) {
                return Resp.xml("<messages><message><type>error</type><code>E400</code><message>actionId is missing</message></message></messages>");
            }
            if (!st.data.has("actions")) {
                st.data.add("actions", new JsonArray());
            }
            st.data.getAsJsonArray("actions").add(r.body);
            return Resp.xml("<action><result>0</result></action>");
        }
        if (r.path.endsWith("/news")) {
            String since = r.header("sinceId") == null ? "" : r.header("sinceId");
            JsonArray items = new JsonArray();
            for (JsonElement e : news) {
                if (s(e.getAsJsonObject(), "newsId").compareTo(since) > 0) {
                    items.add(e);
                }
            }
            JsonObject wrap = new JsonObject();
            JsonObject it = new JsonObject();
            it.add("item", items);
            wrap.add("items", it);
            return xmlDoc("news", wrap);
        }
        return null;
    }

    // --- release.server.example:9133: kpp2lib push provisioning (JSON)

    static Resp provision(State st, Req r) {
        if ("GET".equals(r.method)) {
            // a look at a registration (device_token given), for those who check what the app sent
            JsonObject o = new JsonObject();
            o.addProperty("id_token", st.devices.get(r.p("device_token")));
            return Resp.json(o.toString());
        }
        JsonObject b = r.json();
        String kind = s(b, "request");
        String device = s(b, "device_token");
        String status = "failure";
        String code;
        if (device == null || device.isEmpty() || !"1".equals(s(b, "os"))) {
            code = "4102";
        } else if ("provi".equals(kind)) {
            String id = s(b, "id_token");
            if (id == null || id.isEmpty()) {
                code = "4011";
            } else {
                st.devices.put(device, id);
                status = "success";
                code = "0000";
            }
        } else if ("deprovi".equals(kind)) {
            code = st.devices.remove(device) != null ? "0000" : "4016";
            status = code.equals("0000") ? "success" : status;
        } else {
            code = "5001";
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("message", status.equals("success") ? "ok" : "request refused");
        return Resp.json(o.toString());
    }

    // --- portal.example: side-menu services, their notifications and analytics events (JSON, as the
    // app's com.sybedor.synapse code reads and writes them)

    static Resp synapse(State st, Req r) {
        JsonArray services = st.data.getAsJsonArray("synapse");
        if (r.path.equals("/synapse/services")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : services) {
                JsonObject sv = e.getAsJsonObject(), o = new JsonObject(), icon = new JsonObject(), link = new JsonObject();
                o.addProperty("id", s(sv, "id"));
                o.addProperty("category", "service");
                o.addProperty("display_name", s(sv, "app_name"));
                o.addProperty("service_name", s(sv, "service_name"));
                icon.addProperty("src", s(sv, "light_icon_url"));
                o.add("light_icon_image", icon);
                link.addProperty("url", s(sv, "target_url"));
                link.addProperty("fallback_url", s(sv, "target_url"));
                o.add("link", link);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("services", list);
            return Resp.json(o.toString());
        }
        if (r.path.equals("/synapse/notifications")) {
            // each text of a service is one notification, the first the newest
            JsonArray list = new JsonArray();
            for (JsonElement e : services) {
                JsonObject sv = e.getAsJsonObject();
                JsonArray texts = sv.getAsJsonArray("notification");
                for (int i = 0; i < texts.size(); i++) {
                    JsonObject n = new JsonObject();
                    n.addProperty("id", s(sv, "id") + "-" + i);
                    n.addProperty("service_name", s(sv, "service_name"));
                    n.addProperty("text", texts.get(i).getAsString());
                    n.addProperty("created_at", String.format("2026-01-01T00:%02d:00Z", 59 - i));
                    list.add(n);
                }
            }
            JsonObject o = new JsonObject();
            o.add("notifications", list);
            return Resp.json(o.toString());
        }
        if (r.path.equals("/synapse/events")) {
            // a click event clears that service's unread notifications
            JsonElement events = r.json().get("events");
            int n = 0;
            if (events != null && events.isJsonArray()) {
                for (JsonElement ev : events.getAsJsonArray()) {
                    n++;
                    String id = ev.isJsonObject() ? s(ev.getAsJsonObject(), "id") : null;
                    for (JsonElement e : services) {
                        if ("click".equals(s(ev.getAsJsonObject(), "type")) && s(e.getAsJsonObject(), "id").equals(id)) {
                            e.getAsJsonObject().add("notification", new JsonArray());
                        }
                    }
                }
            }
            return Resp.json("{\"accepted\":" + n + "}");
        }
        return null;
    }
}
