/*
 * Acts as the base for the app's activities. It reports each pause and resume to
 * DezillaApplication's resumed-activity list and to Adjust. On each start it sets the analytics
 * user id from a cookie.
 */
package com.lanretix.dezilla.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;

import com.adjust.sdk.Adjust;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.CookieUtils;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;

public abstract class BaseActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getApplication() instanceof DezillaApplication) {
            ((DezillaApplication)getApplication()).pauseActivity(this);
        }
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof DezillaApplication) {
            ((DezillaApplication)getApplication()).resumeActivity(this);
        }
        Adjust.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        String acstId = CookieUtils.getAcstCookie();
        // The test cookie is used only when the regular one is empty. If both are empty, the user
        // id is left unchanged.
        if(TextUtils.isEmpty(acstId)) {
            acstId = CookieUtils.getAcstTestCookie();
        }
        if(!TextUtils.isEmpty(acstId)) {
            FirebaseAnalyticsUtil.setUserId(getApplicationContext(), acstId);
        }
    }
}
