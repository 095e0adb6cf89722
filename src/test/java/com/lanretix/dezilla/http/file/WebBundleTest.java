/*
 * Extracts the app's bundled web assets, then feeds parsed HTML through PlanCodeManager and the
 * error-text XML through ErrorTextFile and PreferenceUtil, checking the values read back. The
 * three steps run in that order inside one test. Each asynchronous callback completes a
 * CompletableFuture that the test waits on for up to 10 seconds.
 */
package com.lanretix.dezilla.http.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanretix.dezilla.common.FileUtil;
import com.lanretix.dezilla.common.PlanCodeManager;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The shipped web bundle, extracted as the app does, gives the plan codes and the error texts. */
@RunWith(RobolectricTestRunner.class)
public class WebBundleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void extractedBundleGivesPlanTypesAndErrorTexts() throws Exception {
        CompletableFuture<Integer> extracted = new CompletableFuture<>();
        // extracted::complete adapts the Integer callback into the future; get then blocks, and
        // throws TimeoutException after 10 seconds.
        WebPage.extractAssets(context, extracted::complete);
        assertEquals(WebPage.resultSuccess, (int) extracted.get(10, TimeUnit.SECONDS));
        // After a successful extraction, no further extraction is reported as needed.
        assertFalse(WebPage.isAssetsExtractionNeeded(context));

        // Markup with the ids MainResponse reads: auid plus three tel/line pairs carrying plan
        // codes 5G01, 4G02 and ZZ99.
        MainResponse main = new MainResponse(Jsoup.parse("<p id='auid'>A1</p>"
            + "<p id='tela0'>090-1234-5678</p><p id='linea0' data-plan-code='5G01'>L</p>"
            + "<p id='telc0'>080-1111-2222</p><p id='linec0' data-plan-code='4G02'>S</p>"
            + "<p id='telc1'>070-3333-4444</p><p id='linec1' data-plan-code='ZZ99'>X</p>"), null);
        PlanCodeManager plans = PlanCodeManager.getInstance();
        // Clears codes held by the singleton, so earlier tests in the same JVM cannot answer the
        // lookups below.
        plans.clearPlanCodes();
        CompletableFuture<Integer> parsed = new CompletableFuture<>();
        plans.updatePlanCodes(context, main, parsed::complete);
        assertEquals(PlanCodeManager.resultOk, (int) parsed.get(10, TimeUnit.SECONDS));
        assertEquals(PlanCodeManager.PLAN_TYPE.PLAN_STAGE_STEP3, plans.getPlanType("5G01"));
        assertEquals("3段階", plans.getPlanValue("5G01"));
        assertEquals(PlanCodeManager.PLAN_TYPE.PLAN_3G, plans.getPlanType("4G02"));
        // ZZ99, the third code, is expected to map to PLAN_FLAT.
        assertEquals(PlanCodeManager.PLAN_TYPE.PLAN_FLAT, plans.getPlanType("ZZ99"));

        CompletableFuture<Document> loaded = new CompletableFuture<>();
        FileUtil.loadErrorXmlAsync(context, loaded::complete);
        ErrorTextFile errors = new ErrorTextFile(loaded.get(10, TimeUnit.SECONDS));
        // The loaded XML must yield exactly 33 HTTP error entries.
        assertEquals(33, errors.httpErrors.size());
        // Each map is stored under its kind, HttpError or ResultError, and getErrorInfo takes that
        // kind as its last argument to pick the map.
        PreferenceUtil.setErrorTextMap(context, errors.httpErrors, "HttpError");
        PreferenceUtil.setErrorTextMap(context, errors.resultErrors, "ResultError");
        assertEquals("システムエラー", PreferenceUtil.getErrorInfo(context, "mainHtmlErrs", "systemerror", "ResultError").title);
        assertNotNull(PreferenceUtil.getErrorInfo(context, "startTicketUseErrs", "500", "HttpError"));
        assertTrue(PreferenceUtil.getErrorInfo(context, "getCouponListErrs", "500", "HttpError").message.length() > 0);
    }
}
