package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.math.BigDecimal;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the stand-in server as a child JVM (as the README does) and talks to it over real HTTPS,
 * through the hosts file and trust store that surefire hands this JVM, in the formats the app parses.
 */
public class StubServerTest {
    @BeforeClass
    public static void start() throws Exception {
        StubServers.start();
    }

    private static Document cps(String url, String... data) throws Exception {
        Connection.Response res = Jsoup.connect(url).parser(Parser.xmlParser()).method(Connection.Method.POST)
            .data(data).ignoreContentType(false).execute();
        assertTrue(res.hasHeader("Date"));
        return res.parse();
    }

    private static BigDecimal addedCapacity(String vtkt) throws Exception {
        Document main = Jsoup.connect("https://dc.service.example/main/LightMainPage").cookie("VTKT", vtkt).get();
        return new BigDecimal(main.getElementById("shrAddBal").text().replace("GB", ""));
    }

    @Test
    public void chargedCouponLeavesTheListAndRaisesTheLine() throws Exception {
        // without a session the main page ends on the login page; its form sets the cookies
        Connection.Response page = Jsoup.connect("https://dc.service.example/main/LightMainPage").execute();
        assertTrue(page.url().toString().startsWith("https://login.example/net/vwc/cca_lg_eu_nets/login"));
        Connection.Response login = Jsoup.connect(page.parse().getElementById("login").attr("action"))
            .data("done", "https://ast.login.example/res/vtktloaded").followRedirects(false).method(Connection.Method.POST).execute();
        assertEquals("https://ast.login.example/res/vtktloaded", login.header("Location"));
        String vtkt = login.cookie("VTKT");
        BigDecimal before = addedCapacity(vtkt);

        String list = "https://cps.example/appapi/coupon/charge/getCouponList";
        Document coupons = cps(list, "PHONE", "090-1234-5678");
        assertEquals("CP0001", coupons.select("cps auCouponList coupon couponId").first().text());
        Document charged = cps("https://charge.example/appapi/coupon/charge/execCouponCharge", "struts.token.name", "token",
            "token", coupons.select("cps token").text(), "PHONE", "09012345678", "COUPONID", "CP0001");
        assertEquals("200", charged.select("cps result").text());
        assertEquals("1", charged.select("cps capacityUpdate").text());

        assertFalse(cps(list, "PHONE", "09012345678").select("couponId").eachText().contains("CP0001"));
        assertEquals(before.add(BigDecimal.ONE), addedCapacity(vtkt));
    }

    @Test
    public void cardIsConsumedByItsCharge() throws Exception {
        String info = "https://charge.example/appapi/card/getCardInfo";
        Document card = cps(info, "PHONE", "08011112222", "PIN_CODE", "ABCD1234EFGH5678");
        assertEquals("1", card.select("cps card capacity").text());
        Document charged = cps("https://charge.example/appapi/card/execCardCharge", "struts.token.name", "token",
            "token", card.select("cps token").text(), "PHONE", "08011112222", "PIN_CODE", "ABCD1234EFGH5678");
        assertEquals("200", charged.select("cps result").text());

        assertEquals("201", cps(info, "PHONE", "08011112222", "PIN_CODE", "ABCD1234EFGH5678").select("cps result").text());
        assertEquals("501", cps(info, "PHONE", "08011112222", "PIN_CODE", "NOSUCHCARD000000").select("cps result").text());
    }
}
