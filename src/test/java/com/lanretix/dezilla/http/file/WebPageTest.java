/*
 * Runs the web bundle update end to end. It fetches the version XML from the test server and
 * stores it, downloads the bundle, extracts the bundled assets, and then extracts the downloaded
 * zip so it becomes the active folder. Every asynchronous result is pushed onto one queue, and
 * next takes them one at a time, waiting up to 60 seconds each. Results are therefore matched to
 * steps by order alone.
 */
package com.lanretix.dezilla.http.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.kompas.VersionResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B20: the web bundle the stand-in serves is fetched, extracted over the shipped one and made the active folder, as the start chains it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Shared by every callback in the test; it holds a URL, the text "failed" or a result code.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private Object next() throws InterruptedException {
        // poll returns null on timeout, which assertNotNull turns into a test failure instead of a
        // hang.
        Object result = results.poll(60, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void newerBundleIsDownloadedAndSwappedIn() throws Exception {
        Application app = AppHost.prepare();
        JsoupHelper.getInstance().getDocument(app, "https://recommend.service.example/app_data/duplicateTableVersion.xml",
            new JsoupHelper.Listener() {
                @Override
                public void onFailure(String error, String url) {
                    results.add("failed");
                }

                @Override
                public void onSuccess(String url, Document doc, String body) {
                    PreferenceUtil.setDuplicateVersionResponse(app, new VersionResponse(doc));
                    results.add(url);
                }
            });
        // Up to 50 settles until the version callback has queued something; next() below then
        // removes that entry, whether it is a failure or a success.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            AppHost.settle(100);
        }
        next();
        // The version stored above must make shouldDownloadWebPage true before the download is
        // tried.
        assertTrue(WebPage.shouldDownloadWebPage(app));

        WebPage.downloadWebPage(app, results::add);
        assertEquals(WebPage.resultSuccess, next());
        // After the download, extraction is reported as needed, so the shipped assets are
        // extracted first.
        assertTrue(WebPage.isAssetsExtractionNeeded(app));
        WebPage.extractAssets(app, results::add);
        assertEquals(WebPage.resultSuccess, next());
        assertTrue(WebPage.hasPendingExtraction(app));
        // Captured before the swap so the assertion below can show that the active folder path
        // changed.
        String before = WebPage.getActiveFolderPath(app);
        WebPage.extractDownloaded(app, results::add);
        assertEquals(WebPage.resultSuccess, next());
        assertNotEquals("the downloaded bundle is the active one", before, WebPage.getActiveFolderPath(app));
        assertEquals(107, PreferenceUtil.getWebPageVersion(app));
        assertFalse("the zip is gone once swapped in", WebPage.hasPendingExtraction(app));
    }
}
