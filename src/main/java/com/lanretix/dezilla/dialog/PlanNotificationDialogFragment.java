/*
 * Shows a plan notification in a title-less dialog: a subject line, a received date, an HTML body
 * in a WebView, and one action button. newInstance stores every input in the arguments bundle and
 * sets the target fragment. onCreateDialog reads the arguments back, binds the views with
 * ButterKnife, rescales them and sets up the WebView. Link taps and the action button are
 * forwarded to the target fragment only if it implements OnClickListener. The close button reports
 * a cancel and then dismisses.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;

public class PlanNotificationDialogFragment extends InfoDetailDialogFragment {
    /**
     * Callbacks the target fragment implements to receive clicks; if it does not, both kinds of
     * click are dropped without any effect.
     */
    public interface OnClickListener {
        /**
         * Receives the subject, jump URL and notification XML exactly as they were passed to
         * newInstance.
         */
        void onRecommendClicked(String subject, String jumpUrl, String xml);
        void onLinkClicked(String linkUrl);
    }

    @BindView(R.id.dialog_content)
    View mDialogContent;
    @BindView(R.id.text_title)
    TextView mTextTitle;
    @BindView(R.id.button_close)
    View mButtonClose;
    @BindView(R.id.text_day)
    TextView mTextDay;
    @BindView(R.id.webview_content)
    WebView mWebView;
    @BindView(R.id.view_bottom_button_base)
    View mViewBottomButtonBase;
    @BindView(R.id.button_recommend)
    Button mButtonRecommend;

    public PlanNotificationDialogFragment() {

    }

    /**
     * Puts all display data into the arguments bundle so it survives the fragment being recreated.
     * The target fragment, with request code 0, is the only receiver of callbacks.
     */
    public static PlanNotificationDialogFragment newInstance(Fragment targetFragment,
                                                 String subject, String xml, String content,
                                                 String buttonTitle, String jumpUrl, long date) {
        Bundle bundle = new Bundle();
        bundle.putString("subject", subject);
        bundle.putString("notificationXml", xml);
        bundle.putString("content", content);
        bundle.putString("buttonTitle", buttonTitle);
        bundle.putString("jumpUrl", jumpUrl);
        bundle.putLong("date", date);

        PlanNotificationDialogFragment dialogFragment = new PlanNotificationDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetFragment(targetFragment, 0);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        dialog.setContentView(R.layout.dialog_plan_notification);
        // Binding must come before changeDialogSizes and the WebView setup, because every
        // @BindView field is null until this call fills it from the dialog's content view.
        ButterKnife.bind(this, dialog);

        changeDialogSizes();

        // Wide viewport plus overview mode fit the page to the WebView width instead of a desktop
        // width. Text zoom 100 keeps the system font scale from enlarging the HTML.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setUserAgentString(DezillaApplication.getUserAgent(getActivity(), mWebView));

        // Compatibility mode lets an HTTPS page load some HTTP subresources rather than blocking
        // all of them.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Supply credentials when the staging host asks for HTTP authentication
                if (host.equals("staging.service.example") || host.endsWith(".staging.service.example")) {
                    handler.proceed(DezillaApplication.getServiceId(), DezillaApplication.getServiceKey());
                } else {
                    // Any other host gets the default handling, which cancels the auth request.
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are handed to the target fragment instead of being opened in the WebView
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener) getTargetFragment()).onLinkClicked(url);
                }
                // Returning true means the WebView never navigates by itself, so with no listener
                // a tapped link does nothing.
                return true;
            }
        });

        final String subject = getArguments().getString("subject");
        final String xml = getArguments().getString("notificationXml");
        final String content = getArguments().getString("content");
        final String buttonTitle = getArguments().getString("buttonTitle");
        final String jumpUrl = getArguments().getString("jumpUrl");
        final long date = getArguments().getLong("date");

        mTextTitle.setText(subject);
        mTextDay.setText(formatReceivedDate(date));

        mWebView.loadData(content, "text/html; charset=utf-8", "UTF-8");

        // A null or empty button title falls back to the close label, but the button still fires
        // onRecommendClicked, not onClose.
        String title = buttonTitle;
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.dialog_button_close);
        }
        mButtonRecommend.setText(title);

        // The captured finals make the callback report the arguments as they were when the dialog
        // was built.
        mButtonRecommend.setOnClickListener((View view) -> {
            if (getTargetFragment() instanceof OnClickListener) {
                ((OnClickListener) getTargetFragment()).onRecommendClicked(subject, jumpUrl, xml);
            }
        });

        return dialog;
    }

    /**
     * Replaces sizes from the XML layout with values passed through DezillaApplication.scaleWidth
     * and scaleSp. For example, the content card and the WebView are both 290 wide, so the page
     * fills the card. The params are edited in place and take effect when the dialog is laid out.
     */
    private void changeDialogSizes() {
        ViewGroup.MarginLayoutParams dialogContentParams = (ViewGroup.MarginLayoutParams)mDialogContent.getLayoutParams();
        dialogContentParams.width = DezillaApplication.scaleWidth(290);

        ViewGroup.MarginLayoutParams webviewParams = (ViewGroup.MarginLayoutParams)mWebView.getLayoutParams();
        webviewParams.width = DezillaApplication.scaleWidth(290);
        webviewParams.height = DezillaApplication.scaleWidth(300);

        ViewGroup.MarginLayoutParams textTitleParams = (ViewGroup.MarginLayoutParams) mTextTitle.getLayoutParams();
        int spacing = DezillaApplication.scaleWidth(15);
        textTitleParams.setMargins(spacing, spacing, spacing, spacing);
        // spacing is reused: 15 for the title's margins, 50 for its side padding, 15 again for the
        // close button's padding, then 8 for the date label.
        spacing = DezillaApplication.scaleWidth(50);
        mTextTitle.setPadding(spacing, 0, spacing, 0);
        mTextTitle.setTextSize(DezillaApplication.scaleSp(14));

        ViewGroup.MarginLayoutParams closeButtonParams = (ViewGroup.MarginLayoutParams) mButtonClose.getLayoutParams();
        spacing = DezillaApplication.scaleWidth(15);
        closeButtonParams.width = DezillaApplication.scaleWidth(46);
        closeButtonParams.height = DezillaApplication.scaleWidth(46);
        mButtonClose.setPadding(spacing, spacing, spacing, spacing);

        spacing = DezillaApplication.scaleWidth(8);
        mTextDay.setPadding(spacing, spacing, spacing, spacing);
        mTextDay.setTextSize(DezillaApplication.scaleSp(11));

        ViewGroup.MarginLayoutParams bottomButtonBaseParams = (ViewGroup.MarginLayoutParams) mViewBottomButtonBase.getLayoutParams();
        bottomButtonBaseParams.height = DezillaApplication.scaleWidth(85);

        ViewGroup.MarginLayoutParams okButtonParams = (ViewGroup.MarginLayoutParams) mButtonRecommend.getLayoutParams();
        okButtonParams.width = DezillaApplication.scaleWidth(234);
        okButtonParams.height = DezillaApplication.scaleWidth(58);
        mButtonRecommend.setTextSize(DezillaApplication.scaleSp(14));
    }

    /**
     * Bound to the close button by the view binding. It notifies the cancel listener before
     * dismissing.
     */
    @OnClick(R.id.button_close)
    void onClose() {
        notifyCancelListener();
        dismiss();
    }
}
