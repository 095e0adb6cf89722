package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's first screens before any login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** C2, C3, C19: a first start from the launcher, with no login, checks the version and ends logged out. */
    @Test
    public void aFirstStartShowsTheLoggedOutScreen() throws Exception {
        Application app = AppHost.prepare();
        Activity main = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        assertTrue(main instanceof MainActivity);
        assertTrue(PreferenceUtil.getUpdateXmlLimitTime(app) > 0);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof LogoutFragment);
        assertTrue(AppHost.visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.la_logout_message)));
    }

    /** C3, C16: offline, the start shows the communication error; its retry, back online, goes on to the logged-out screen. */
    @Test
    public void offlineTheStartOffersARetry() throws Exception {
        Application app = AppHost.prepare();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof ErrorFragment);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.findViewById(R.id.button).performClick();
        AppHost.settle(3000);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof LogoutFragment);
    }
}
