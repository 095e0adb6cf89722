package com.lanretix.dezilla.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.CookieManager;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app signed in at the stand-in: MainActivity started with the consent screens answered and the
 * line chosen, the stand-in's sign-in cookies in the app's cookie store (as the login page leaves them),
 * then the main data fetched by AuthActivity and handed back to MainActivity as its login result.
 */
final class SignedIn {
    private SignedIn() {
    }

    static MainActivity main(String line) throws Exception {
        Application app = AppHost.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        PreferenceUtil.resetExternalSendingDispVersion(app);
        PreferenceUtil.resetTosDispVersionLater15(app);
        PreferenceUtil.setPrivacyPolicy(app, true);
        PreferenceUtil.setSelectedLineHash(app, line);
        MainActivity main = AppHost.<MainActivity>launch(new Intent(app, MainActivity.class)).get();
        Connection.Response login = Jsoup.connect("https://charge.example/login/session").method(Connection.Method.POST)
            .followRedirects(false).execute();
        for (Map.Entry<String, String> c : login.cookies().entrySet()) {
            CookieManager.getInstance().setCookie("https://charge.example/", c.getKey() + "=" + c.getValue());
        }
        Intent result = fetchMain(app);
        shadowOf(main).callOnActivityResult(100, Activity.RESULT_OK, result);
        AppHost.settle(1000);
        return main;
    }

    /** The main data as AuthActivity fetches it with the session's cookie (its login result). */
    static Intent fetchMain(Application app) {
        Activity auth = Robolectric.buildActivity(AuthActivity.class,
            new Intent(app, AuthActivity.class).putExtra("extra_get_only", true)).setup().get();
        for (int i = 0; i < 100 && !auth.isFinishing(); i++) {
            AppHost.settle(100);
        }
        ShadowActivity shadow = shadowOf(auth);
        if (shadow.getResultCode() != Activity.RESULT_OK) {
            throw new IllegalStateException("login result " + shadow.getResultCode());
        }
        return shadow.getResultIntent();
    }

    /** The screen MainActivity shows, once it is there (a few seconds at most). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        for (int i = 0; i < 100; i++) {
            Fragment f = main.getFragmentManager().findFragmentById(R.id.main_content);
            if (type.isInstance(f)) {
                return (T) f;
            }
            AppHost.settle(100);
        }
        throw new AssertionError("expected " + type.getSimpleName() + ", shown: "
            + main.getFragmentManager().findFragmentById(R.id.main_content));
    }
}
