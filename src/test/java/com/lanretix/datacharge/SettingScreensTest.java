/*
 * Drives MainActivity through its settings, about, consent, help, camera-permission and web-charge
 * screens under Robolectric, and checks what each step stores in PreferenceUtil, starts as an
 * activity or shows. Each test begins from AppHost.prepare and a MainActivity launched with an
 * empty intent. Tests that need a signed-in user swap in the activity that AppHost.login returns.
 * Screens are opened through showFragmentByType and read back from the fragment in
 * R.id.main_content, so every lookup sees whichever screen the last step left there. Every opening
 * or tap is followed by AppHost.settle before anything is asserted.
 */
package com.lanretix.datacharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanretix.dezilla.activity.AbTestSettingFragment;
import com.lanretix.dezilla.activity.AuthActivity;
import com.lanretix.dezilla.activity.CouponChargeFragment;
import com.lanretix.dezilla.activity.LogCheckFragment;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.activity.PrivacyPolicyFragment;
import com.lanretix.dezilla.activity.SettingMailCompleteFragment;
import com.lanretix.dezilla.activity.SettingPaymentCompleteFragment;
import com.lanretix.dezilla.activity.SettingPushCompleteFragment;
import com.lanretix.dezilla.activity.TermsFragment;
import com.lanretix.dezilla.activity.VersionInfoFragment;
import com.lanretix.dezilla.activity.WebViewFragment;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.CameraDeniedDialogFragment;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.worker.SyncWork;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings, about and debug screens reached from the app's own menu rows (I12–I18, I27, I30, I31), the
 * consents asked after a login (I15, I16) and the game-coupon notice (I11).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private Application app;
    private MainActivity activity;

    /**
     * Runs before every test, so each one starts from the app state AppHost.prepare sets up and
     * gets its own MainActivity; the Application is kept for preference reads and for
     * shadowOf(app) checks on started activities.
     */
    @Before
    public void start() throws Exception {
        app = AppHost.prepare();
        activity = (MainActivity) AppHost.launch(new Intent()).get();
    }

    /**
     * Opens a screen through MainActivity's own dispatch and returns the fragment that sits in
     * R.id.main_content after settling; callers check its class with instanceof rather than
     * assuming it matches the type asked for.
     */
    private Fragment open(MainActivity.FRAGMENT_TYPE type) {
        activity.showFragmentByType(type, true, false);
        AppHost.settle(300);
        return current();
    }

    /**
     * Looked up afresh on every call, because taps replace the fragment; returns null when the
     * main content container holds nothing.
     */
    private Fragment current() {
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Clicks a view on the current screen and settles, so the next current() call sees the screen
     * the click led to; if the id is not in that screen's view, findViewById returns null and the
     * click throws.
     */
    private void tap(int id) {
        current().getView().findViewById(id).performClick();
        AppHost.settle(300);
    }

    @Test
    public void abTestSelectionIsSavedAndLeadsHome() throws Exception {
        // Stores one test whose current choice is 1 out of a total of 2.
        PreferenceUtil.setAbTestSetting(app, "[{\"ab_test\":\"t1\",\"title\":\"T1\",\"total\":2,\"select\":1}]");
        assertTrue(open(MainActivity.FRAGMENT_TYPE.AB_TEST) instanceof AbTestSettingFragment);
        // The radio buttons use the choice number as their view id: clicking id 2 and saving must
        // change select from 1 to 2 in the stored JSON.
        RadioButton second = current().getView().findViewById(2);
        second.performClick();
        tap(R.id.button_ab_test_setting);
        assertEquals(2, new JSONArray(PreferenceUtil.getAbTestSetting(app)).getJSONObject(0).getInt("select"));
        // Saving leaves the A/B screen, so some other fragment now fills the main content.
        assertFalse(current() instanceof AbTestSettingFragment);
    }

    /** I13: after a login the log viewer shows what the app logged, and clearing removes it. */
    @Test
    public void logViewerShowsTheAppsLogAndClearsIt() throws Exception {
        // Replaces the activity from start() with the signed-in one, and the log file below is
        // looked up for that activity.
        activity = AppHost.login();
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_logcheck);
        TextView message = current().getView().findViewById(R.id.message);
        // Before anything is cleared, the log viewer's text must already hold the application's
        // start-up line.
        assertTrue(message.getText().toString().contains("I/DezillaApplication: onCreate"));
        tap(R.id.button_clear);
        assertEquals("", message.getText().toString());
        // Clearing must empty both the shown text and the log file on disk, which is read back
        // here as UTF-8.
        String left = new String(Files.readAllBytes(LogCheckFragment.getLogFile(activity).toPath()), StandardCharsets.UTF_8);
        assertFalse(left.contains("I/DezillaApplication: onCreate"));
    }

    @Test
    public void aboutRowsOpenVersionTermsPolicyAndOutsidePages() {
        open(MainActivity.FRAGMENT_TYPE.ABOUT_APP);
        tap(R.id.about_app_service);
        // The service row hands off to an outside page through an ACTION_VIEW intent, not to a
        // fragment.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        tap(R.id.about_app_version_info);
        assertTrue(current() instanceof VersionInfoFragment);
        // Checks only that some version text is filled in, not what it says.
        assertTrue(((TextView) current().getView().findViewById(R.id.text_version)).getText().length() > 0);
    }

    @Test
    public void termsAndPolicyFromAboutAreViewOnly() {
        open(MainActivity.FRAGMENT_TYPE.ABOUT_APP);
        tap(R.id.about_app_eula);
        assertTrue(current() instanceof TermsFragment);
        // Opened from the about screen, the terms hide their agree buttons.
        assertEquals(View.GONE, current().getView().findViewById(R.id.layout_buttons).getVisibility());
        // Goes back to the about screen so that its privacy-policy row can be tapped.
        activity.getFragmentManager().popBackStackImmediate();
        tap(R.id.about_app_privacy_policy);
        assertTrue(current() instanceof PrivacyPolicyFragment);
        assertEquals(View.GONE, current().getView().findViewById(R.id.layout_buttons).getVisibility());
    }

    @Test
    public void policyThenTermsAgreedAfterLoginAreStoredAndLoginGoesOn() {
        // as MainActivity does after a login while neither consent is stored
        activity.showFragmentByType(MainActivity.FRAGMENT_TYPE.PRIVACY_POLICY, false, false);
        AppHost.settle(300);
        WebView policy = current().getView().findViewById(R.id.webview);
        // Robolectric's WebView does not load pages, so the page-finished callback is fired by
        // hand with the last loaded URL; only after this is the yes button expected to be enabled.
        shadowOf(policy).getWebViewClient().onPageFinished(policy, shadowOf(policy).getLastLoadedUrl());
        AppHost.settle(500);
        assertTrue(current().getView().findViewById(R.id.button_yes).isEnabled());
        tap(R.id.button_yes);
        // Agreeing to the policy stores that consent and moves straight on to the terms.
        assertFalse(PreferenceUtil.isExternalSendingDispUnset(app));
        assertTrue(current() instanceof TermsFragment);
        View terms = current().getView();
        android.widget.ScrollView scroll = terms.findViewById(R.id.scroll);
        // Scrolling the terms to the bottom of their content is what enables their yes button.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppHost.settle(300);
        assertTrue(terms.findViewById(R.id.button_yes).isEnabled());
        // Drops the activities started earlier, so the next one read comes from agreeing to the
        // terms.
        shadowOf(activity).clearNextStartedActivities();
        tap(R.id.button_yes);
        assertFalse(PreferenceUtil.isTosDispVersionLater15Unset(app));
        assertTrue(PreferenceUtil.getPrivacyPolicy(app));
        // With both consents stored, the login carries on into AuthActivity.
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameCouponNoticeLeadsToItsCharge() throws Exception {
        // this class's only login: the stand-in's campaign gives its coupon once
        SyncWork.install(app);
        MainActivity main = AppHost.login();
        // Opens the information list through the app's internal datacharge link and allows a
        // longer settle for the list to fill.
        main.launchInternal("datacharge://info");
        AppHost.settle(3000);
        CouponJobsTest.tapRow(main, R.id.list_info, app.getString(R.string.main_privilege_coupon_text));
        // The coupon dialog's charge button must lead to the coupon charge screen; if it does not,
        // the failure message names the fragment shown instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_button_charge).performClick();
        assertTrue(String.valueOf(CouponJobsTest.current(main)), CouponJobsTest.shows(main, CouponChargeFragment.class));
    }

    @Test
    public void chargeLimitIsSavedAndShown() {
        // The payment setting is opened with a line hash already stored.
        PreferenceUtil.setSelectedLineHash(app, "line-hash");
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_payment);
        View v = current().getView();
        ((ToggleButton) v.findViewById(R.id.datacharge_toggle_button)).setChecked(true);
        tap(R.id.button_change_setting);
        // With the toggle on, the first press of the change button only shows the warning; nothing
        // is saved at this point.
        assertEquals(View.VISIBLE, v.findViewById(R.id.warning_text).getVisibility());
        ((NumberPicker) v.findViewById(R.id.nopick2)).setValue(5);
        tap(R.id.button_change_setting);
        // The second press saves: a picker value of 5 is stored as a limit of 50000, the setting
        // flag turns on and the completion screen follows.
        assertEquals(50000, PreferenceUtil.getMaxDataChargePayment(app));
        assertTrue(PreferenceUtil.getDataChargeSettingFlag(app));
        assertTrue(current() instanceof SettingPaymentCompleteFragment);
    }

    /** D3 on SDK 28 and later: the app turns D2D off, so Settings shows no D2D row. */
    @Test
    public void d2dSwitchIsHiddenOnThisSdk() {
        // isShown is also false when a parent is hidden, so this passes whether the row itself or
        // its container is gone.
        assertFalse(open(MainActivity.FRAGMENT_TYPE.SETTINGS).getView().findViewById(R.id.d2d_setting).isShown());
    }

    @Test
    public void fiveGIconOffIsSaved() {
        // Starts with the icon turned on, so that saving off is a real change.
        PreferenceUtil.setIcon5gDispFlag(app, true);
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_5g);
        tap(R.id.setting_not_send);
        tap(R.id.button_change);
        assertFalse(PreferenceUtil.getIcon5gDispFlag(app));
    }

    @Test
    public void accountIdChangeOpensTheIdPage() {
        // The ID change row opens an outside page whose URL must start with the portal prefix
        // checked below.
        open(MainActivity.FRAGMENT_TYPE.SETTINGS_AU_ID);
        tap(R.id.setting_au_id_change);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://connect.portal.example/"));
    }

    @Test
    public void mailNoticeChoiceIsSavedAtTheServerAndReadBack() {
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_mail);
        // The mail screen and its save each get a longer settle, because the choice is written to
        // and read from the server. Reopening Settings and the mail row afterwards reads the
        // choice back, and its anytime check mark must be visible.
        AppHost.settle(1500);
        tap(R.id.setting_anytime);
        tap(R.id.button_change_setting);
        AppHost.settle(1500);
        assertTrue(current() instanceof SettingMailCompleteFragment);
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_mail);
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.image_check_setting_anytime).getVisibility());
    }

    @Test
    public void pushNoticeChoiceIsSavedAtTheServerAndReadBack() {
        // The push screen is opened with notifications turned on in preferences.
        PreferenceUtil.setNotification(app, true);
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_push);
        AppHost.settle(1500);
        tap(R.id.setting_anytime);
        tap(R.id.button_change_setting);
        AppHost.settle(1500);
        assertTrue(current() instanceof SettingPushCompleteFragment);
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_push);
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.image_check_setting_anytime).getVisibility());
    }

    @Test
    public void helpButtonShowsTheScreensHelp() {
        open(MainActivity.FRAGMENT_TYPE.SETTINGS);
        tap(R.id.setting_mail);
        AppHost.settle(1500);
        // The help button sits in the action bar's custom view, not in the fragment.
        activity.getActionBar().getCustomView().findViewById(R.id.button_help).performClick();
        AppHost.settle(300);
        HelpDialogFragment help = null;
        // Keeps the last HelpDialogFragment in the manager; if none was added, help stays null and
        // the next line throws NullPointerException.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof HelpDialogFragment) {
                help = (HelpDialogFragment) f;
            }
        }
        TextView body = help.getDialog().findViewById(R.id.text_body);
        // The help shown for the mail screen must be that screen's own string resource.
        assertEquals(app.getString(R.string.help_mail_setting), body.getText().toString());
    }

    @Test
    public void deniedCameraLeadsToTheAppsSettings() {
        // Asking for the camera starts an activity. Its result is fed back with request code 100
        // and the camera permission under check_permission, and this is what brings up the denied
        // dialog.
        activity.checkCameraPermission(true, false);
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, 100, new Intent().putExtra("check_permission", android.Manifest.permission.CAMERA));
        AppHost.settle(300);
        CameraDeniedDialogFragment dialog = null;
        // As with the help dialog, the last match wins, and a missing dialog fails with
        // NullPointerException at the click.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof CameraDeniedDialogFragment) {
                dialog = (CameraDeniedDialogFragment) f;
            }
        }
        // The dialog's settings text opens this app's details page in system settings, addressed
        // by a package: URI.
        dialog.getDialog().findViewById(R.id.dialog_camera_setting_text).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void resultPageOfASecondWebPageReachesItsOwnListener() {
        // One flag per listener: index 0 belongs to the first page and index 1 to the second.
        boolean[] done = new boolean[2];
        activity.openWebViewWithData("https://charge.example/a", charge(done, 0));
        AppHost.settle(300);
        activity.openWebViewWithData("https://charge.example/b", charge(done, 1));
        AppHost.settle(300);
        // This is the second page's web view, because that page is the current fragment.
        WebView web = current().getView().findViewById(R.id.web_view);
        // Reaching the plan-OK result URL must call only the second listener's success and leave
        // the first listener's flag unset.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://charge.example/ChargePlanOKResultNormal");
        assertFalse(done[0]);
        assertTrue(done[1]);
    }

    /**
     * Builds a listener that sets done[i] on success and ignores failure.
     */
    private static WebViewFragment.WebViewChargeListener charge(boolean[] done, int i) {
        return new WebViewFragment.WebViewChargeListener() {
            @Override
            public void onChargeFailed() {
            }

            @Override
            public void onChargeSucceeded() {
                done[i] = true;
            }
        };
    }
}
