package com.lanretix.datacharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.telephony.TelephonyManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanretix.android.d2d.D2DService;
import com.lanretix.dezilla.activity.AuthActivity;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCookieManager;

import stubs.server.StubServers;

/**
 * What Android does for the app and Robolectric leaves out: the stand-in servers are up, a bound
 * service hands back its binder, and the main looper runs while the app's threads work.
 */
public final class AppHost {
    private AppHost() {
    }

    /** The application that the host has started, with its content providers and Play services. */
    private static Application started;

    /**
     * Starts the stand-in servers; once for each test's application, installs the host's Play services
     * (which hand Firebase the device token) and starts the manifest's content providers; lets
     * bindService reach D2DService as on a device; and gives the app a WebView cookie store that keeps
     * a cookie's Domain.
     */
    public static Application prepare() throws Exception {
        StubServers.start();
        Field store = ShadowCookieManager.class.getDeclaredField("cookieManager");
        store.setAccessible(true);
        if (!(store.get(null) instanceof WebViewCookies)) {
            store.set(null, new WebViewCookies());
        }
        Application app = RuntimeEnvironment.getApplication();
        if (started != app) {
            started = app;
            PlayServices.install(app);
            startProviders(app);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, D2DService.class),
            Robolectric.buildService(D2DService.class).create().get().onBind(new Intent()));
        return app;
    }

    /**
     * Creates the content providers that the manifest declares (FirebaseInitProvider starts Firebase),
     * as Android does when the process starts. The Firebase instances that an earlier test's
     * application left in this JVM go first, as with a new process.
     */
    @SuppressWarnings("unchecked")
    private static void startProviders(Application app) throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Launches the activity that the intent names (the launcher's, when it names none) and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            intent.setComponent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle(3000);
        return controller;
    }

    /**
     * Runs the main looper for about the given real time, its clock moving with it, so that work handed
     * to other threads comes back and delayed messages run.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A logged-in MainActivity as a person reaches it: consents given, contacts allowed, the device's
     * number is the stand-in's first line (so no line choice is asked). The logged-out screen's login
     * button starts AuthActivity; its result goes back to MainActivity, whose main page (R.id.web_view)
     * then reports its page loaded, as the WebView would.
     */
    public static MainActivity login() throws Exception {
        return login(null);
    }

    /** As {@link #login()}, signed in as the given account of the stand-in (its main one when null). */
    public static MainActivity login(String account) throws Exception {
        Application app = prepare();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("09012345678");
        PreferenceUtil.setPrivacyPolicy(app, true);
        PreferenceUtil.resetExternalSendingDispVersion(app);
        PreferenceUtil.resetTosDispVersionLater15(app);
        MainActivity main = AppHost.<MainActivity>launch(new Intent(Intent.ACTION_MAIN)).get();
        main.findViewById(com.lanretix.datacharge.R.id.button_login).performClick();
        settle(200);
        Intent request = shadowOf(main).getNextStartedActivity();
        AuthActivity auth = signIn(Robolectric.buildActivity(AuthActivity.class, request).setup().get(), account);
        shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        settle(3000);
        WebView page = main.findViewById(com.lanretix.datacharge.R.id.web_view);
        if (page != null && shadowOf(page).getLastLoadedUrl() != null) {
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            settle(1000);
        }
        return main;
    }

    /**
     * Does the WebView's part of the sign-in that AuthActivity started: fetches the page it loads, posts
     * the stand-in's login form, stores the cookies that answer sets, hands the WebViewClient the URL
     * it leads to, and waits for AuthActivity to finish.
     */
    public static AuthActivity signIn(AuthActivity auth) throws Exception {
        return signIn(auth, null);
    }

    private static AuthActivity signIn(AuthActivity auth, String account) throws Exception {
        for (int i = 0; i < 40 && shadowOf(auth.<WebView>findViewById(com.lanretix.datacharge.R.id.webview)).getLastLoadedUrl() == null; i++) {
            settle(100);
        }
        WebView web = auth.findViewById(com.lanretix.datacharge.R.id.webview);
        Element form = Jsoup.connect(shadowOf(web).getLastLoadedUrl()).get().getElementById("login");
        Connection post = Jsoup.connect(form.absUrl("action")).method(Connection.Method.POST).followRedirects(false);
        for (Element input : form.select("input")) {
            post.data(input.attr("name"), account != null && input.attr("name").equals("id") ? account : input.val());
        }
        Connection.Response answer = post.execute();
        for (String cookie : answer.headers("Set-Cookie")) {
            CookieManager.getInstance().setCookie(answer.url().toString(), cookie);
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer.header("Location"));
        for (int i = 0; i < 100 && !auth.isFinishing(); i++) {
            settle(100);
        }
        return auth;
    }

    /** The texts a person sees under the view, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The WebView's cookie store as on a device: a cookie set with a Domain goes to every host under that
     * domain (Robolectric's store keeps each cookie for the host that set it). Such a cookie is kept under
     * a marked host, so that removing session cookies and all cookies works as before.
     */
    static final class WebViewCookies extends RoboCookieManager {
        private static final Pattern DOMAIN = Pattern.compile("(?i);\\s*domain=\\.?([^;\\s]+)");

        @Override
        public void setCookie(String url, String value) {
            Matcher domain = DOMAIN.matcher(value);
            super.setCookie(domain.find() ? "https://domain-cookie." + domain.group(1) : url, value);
        }

        @Override
        public String getCookie(String url) {
            StringBuilder out = new StringBuilder();
            String host = Uri.parse(url).getHost();
            for (String h = host; h != null && !h.isEmpty(); h = h.contains(".") ? h.substring(h.indexOf('.') + 1) : null) {
                String cookies = super.getCookie((url.startsWith("http:") ? "http" : "https") + "://domain-cookie." + h);
                out.append(cookies == null ? "" : (out.length() > 0 ? "; " : "") + cookies);
            }
            String own = super.getCookie(url);
            out.append(own == null ? "" : (out.length() > 0 ? "; " : "") + own);
            return out.length() == 0 ? null : out.toString();
        }
    }
}
