/*
 * Shows one stored message, found by the id in its arguments, as a full-screen dialog with its
 * subject, received date, HTML content in a WebView and an optional recommend button. Views are
 * bound by ButterKnife, resized through DezillaApplication scaling and then filled from the
 * MessageDataDao record. Link taps inside the WebView are not followed but passed to the target if
 * it is an InfoFragment. The recommend button reports the message id, jump URL and subject to a
 * target that implements OnClickListener. The close button and a system cancel both notify the
 * inherited cancel listener.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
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
import com.lanretix.dezilla.activity.InfoFragment;
import com.lanretix.dezilla.http.kompas.MessageData;

public class KompasMessageDialogFragment extends InfoDetailDialogFragment {

    public interface OnClickListener {
        void onRecommendClick(String messageId, String jumpUrl, String subject);
    }

    /**
     * Unlike the permission dialogs, this one stays cancelable, so a back press reaches the base
     * class's onCancel.
     */
    public static InfoDetailDialogFragment newInstance(Fragment targetFragment, String messageId) {
        final KompasMessageDialogFragment f = new KompasMessageDialogFragment();
        final Bundle args = new Bundle();
        args.putString("extra_message_id", messageId);
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    /**
     * These fields are set by ButterKnife.bind in onCreateDialog and stay null until that call.
     */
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

    /**
     * Runs only after binding. Every size is scaled with scaleWidth, so the WebView becomes
     * scaleWidth(290) by scaleWidth(300). Each view's params must be MarginLayoutParams, or the
     * cast throws ClassCastException.
     */
    private void applyLayoutSizes() {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mDialogContent.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(290);

        mlp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(290);
        mlp.height = DezillaApplication.scaleWidth(300);

        mlp = (ViewGroup.MarginLayoutParams) mTextTitle.getLayoutParams();
        int padding = DezillaApplication.scaleWidth(15);
        mlp.setMargins(padding, padding, padding, padding);
        padding = DezillaApplication.scaleWidth(50);
        mTextTitle.setPadding(padding, 0, padding, 0);
        // The one-argument setTextSize reads the value as SP.
        mTextTitle.setTextSize(DezillaApplication.scaleSp(14));

        mlp = (ViewGroup.MarginLayoutParams) mButtonClose.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(46);
        mlp.height = DezillaApplication.scaleWidth(46);
        padding = DezillaApplication.scaleWidth(15);
        mButtonClose.setPadding(padding, padding, padding, padding);

        padding = DezillaApplication.scaleWidth(8);
        mTextDay.setPadding(padding, padding, padding, padding);
        mTextDay.setTextSize(DezillaApplication.scaleSp(11));

        mlp = (ViewGroup.MarginLayoutParams) mViewBottomButtonBase.getLayoutParams();
        mlp.height = DezillaApplication.scaleWidth(85);

        mlp = (ViewGroup.MarginLayoutParams) mButtonRecommend.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(234);
        mlp.height = DezillaApplication.scaleWidth(58);
        mButtonRecommend.setTextSize(DezillaApplication.scaleSp(14));
    }

    /**
     * dismiss() on its own does not trigger onCancel, so the target is told here explicitly before
     * the dialog closes.
     */
    @OnClick(R.id.button_close)
    void onClose(){
        notifyCancelListener();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dlg = new Dialog(getActivity());
        // Window features must be requested before setContentView, so this comes first.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(R.layout.dialog_kompas_info);
        // Binding looks the views up inside the dialog, so it has to follow setContentView.
        ButterKnife.bind(this, dlg);

        applyLayoutSizes();

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setUserAgentString(DezillaApplication.getUserAgent(getActivity(), mWebView));
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // Credentials are supplied only for this host and its subdomains.
                if (host.equals("dc.test.example") || host.endsWith(".dc.test.example")) {
                    handler.proceed(DezillaApplication.getServiceId(), DezillaApplication.getServiceKey());
                } else {
                    // The default WebViewClient cancels the auth request, so other hosts get no
                    // credentials.
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView on the message; if the target
                // isn't an InfoFragment, the tap does nothing at all.
                if(getTargetFragment() instanceof InfoFragment){
                    ((InfoFragment)getTargetFragment()).handleUrlClick(url);
                }
                return true;
            }
        });

        String messageId = getArguments().getString("extra_message_id");
        // A message with this id must exist in the DAO; a null result would make the field reads
        // below throw.
        final MessageData.MessageDataDto messageDto = MessageData.MessageDataDao.getInstance(getActivity().getApplicationContext()).findByMessageId(messageId);
        mTextTitle.setText(messageDto.mSubject);
        // The activity is attached during onCreateDialog, so formatReceivedDate returns a string
        // here, not null.
        mTextDay.setText(formatReceivedDate(messageDto.mDate));

        mWebView.loadData(messageDto.mContent, "text/html; charset=utf-8", "UTF-8");
        // An empty button title keeps the label from the layout.
        if (!TextUtils.isEmpty(messageDto.mButtonTitle)) {
            mButtonRecommend.setText(messageDto.mButtonTitle);
        }

        // Without a jump URL the button is still shown, but it is disabled and gets no listener.
        if (TextUtils.isEmpty(messageDto.mJumpUrl)) {
            mButtonRecommend.setEnabled(false);
        } else {
            mButtonRecommend.setEnabled(true);
            mButtonRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports values from the record captured when the dialog was built, not a
                    // fresh lookup.
                    if (getTargetFragment() instanceof OnClickListener) {
                        ((OnClickListener) getTargetFragment()).onRecommendClick(
                                messageDto.mMessageId,
                                messageDto.mJumpUrl,
                                messageDto.mSubject
                        );
                    }
                }
            });
        }

        return dlg;
    }
}
