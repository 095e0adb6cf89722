/*
 * Shows one news item in a fullscreen, title-less dialog, looking it up by the id that newInstance
 * stores in the arguments. onCreateDialog binds the views and scales their sizes with
 * adjustLayout. It then configures the WebView and fills in the title, received date and HTML body
 * from the NewsInfoDto. Link taps in the page and presses of the recommend button are passed to
 * the target fragment only when it implements OnClickListener, and are dropped otherwise.
 * setProgressVisible shows a progress overlay that also blocks cancelling while it is visible.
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
import com.lanretix.dezilla.http.ns.NewsResponse;

/**
 * 外部からよってくるお知らせのInfoDetail表示
 */
public class NewsDetailDialogFragment extends InfoDetailDialogFragment
{
    public static final String TAG = NewsDetailDialogFragment.class.getSimpleName();


    /**
     * The target fragment implements this to receive link and recommend events; each event checks
     * it with instanceof at the moment of the click.
     */
    public interface OnClickListener
    {
        public void onRecommendClicked(NewsDetailDialogFragment dialog, NewsResponse.NewsInfoDto newsInfo);


        public void onLinkClicked(NewsDetailDialogFragment dialog, String url);
    }


    /**
     * These fields are filled by ButterKnife.bind in onCreateDialog and stay null before that,
     * which is why setProgressVisible checks mProgressView.
     */
    @BindView(R.id.dialog_content)
    View mDialogContent;
    @BindView(R.id.text_title)
    TextView mTextTitle;
    @BindView(R.id.button_close)
    View mButtonClose;
    @BindView(R.id.text_day)
    TextView mTextDay;
    @BindView(R.id.view_bottom_button_base)
    View mViewBottomButtonBase;
    @BindView(R.id.dialog_progress)
    View mProgressView;

    @BindView(R.id.webview_content)
    WebView mWebView;

    @BindView(R.id.button_recommend)
    Button mButtonRecommend;


    /**
     * インスタンス化
     *
     * @param target 結果を受け取るフラグメント
     * @param targetNoticeId 表示するお知らせのID
     */
    static public InfoDetailDialogFragment newInstance(Fragment target, String targetNoticeId)
    {
        NewsDetailDialogFragment instance = new NewsDetailDialogFragment();

        Bundle args = new Bundle();
        // The id goes in the arguments so that a recreated fragment can look the item up again.
        args.putString("extra_news_id", targetNoticeId);
        instance.setArguments(args);

        // The target is read back in the click callbacks to find the listener; request code 0 is
        // not used for anything else here.
        instance.setTargetFragment(target, 0);

        return instance;
    }


    public void setProgressVisible(boolean visible)
    {
        if (mProgressView == null)
        {
            return;
        }

        // While the overlay is visible the dialog cannot be cancelled by back or an outside touch;
        // hiding it always makes the dialog cancelable again.
        if (visible)
        {
            mProgressView.setVisibility(View.VISIBLE);
            this.setCancelable(false);
        }
        else
        {
            mProgressView.setVisibility(View.GONE);
            this.setCancelable(true);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity());

        // requestFeature has to come before setContentView, as Android requires for window
        // features.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_ns_news_info);
        // Binding must follow setContentView because the views are looked up in the dialog, and
        // every field access below depends on it.
        ButterKnife.bind(this, dialog);

        // プログレス（WebViewの読み込み中に表示されるもの）の非表示
        mProgressView.setVisibility(View.GONE);

        // 解像度ごとの個別対応
        adjustLayout();

        // Wide viewport with overview mode fits the page to the view width; text zoom 100 keeps
        // the system font scale from resizing the HTML.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        //UserAgentを設定する
        mWebView.getSettings().setUserAgentString(
                DezillaApplication.getUserAgent(getActivity(), mWebView));
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                // Credentials are supplied only for this host and its subdomains.
                if (host.equals("dc.test.example") || host.endsWith(".dc.test.example"))
                {
                    // Answers the challenge with the service id and key from DezillaApplication.
                    handler.proceed(DezillaApplication.getServiceId(), DezillaApplication.getServiceKey());
                }
                else
                {
                    // The default handling cancels the request, so other hosts get no credentials.
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (getTargetFragment() instanceof NewsDetailDialogFragment.OnClickListener)
                {
                    ((NewsDetailDialogFragment.OnClickListener) getTargetFragment()).onLinkClicked(NewsDetailDialogFragment.this, url);
                }
                // Returning true stops the WebView from navigating by itself, so the page never
                // changes and the URL only reaches the listener.
                return true;
            }
        });

        final String newsId = getArguments().getString("extra_news_id");
        // The item is read from the local NewsInfoDao, not fetched, using the application context.
        final NewsResponse.NewsInfoDto newsInfo = NewsResponse.NewsInfoDao.getInstance(getActivity().getApplicationContext()).getNewsById(newsId);

        mTextTitle.setText(newsInfo.subject);
        mTextDay.setText(formatReceivedDate(newsInfo.receivedDate));
        mWebView.loadData(newsInfo.content, "text/html; charset=utf-8", "UTF-8");

        // When the button title is empty, the text from the layout stays.
        if (!TextUtils.isEmpty(newsInfo.buttonTitle))
        {
            mButtonRecommend.setText(newsInfo.buttonTitle);
        }
        // Without a jump URL the button is disabled and gets no listener, so onRecommendClicked is
        // never sent for that item.
        if (TextUtils.isEmpty(newsInfo.jumpUrl))
        {
            mButtonRecommend.setEnabled(false);
        }
        else
        {
            mButtonRecommend.setEnabled(true);
            mButtonRecommend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (getTargetFragment() instanceof NewsDetailDialogFragment.OnClickListener)
                    {
                        ((NewsDetailDialogFragment.OnClickListener) getTargetFragment()).onRecommendClicked(NewsDetailDialogFragment.this, newsInfo);
                    }
                }
            });
        }

        return dialog;
    }


    /**
     * Sizes are design units passed through scaleWidth, e.g. 290 for the dialog and web view
     * width.
     */
    private void adjustLayout()
    {
        ViewGroup.MarginLayoutParams mlp = null;
        // ダイアログ領域
        mlp = (ViewGroup.MarginLayoutParams) mDialogContent.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(290);
        // メッセージ表示領域
        mlp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(290);
        // Heights are scaled with scaleWidth too, so each box keeps its proportions as the screen
        // width changes.
        mlp.height = DezillaApplication.scaleWidth(300);

        // タイトルテキスト
        mlp = (ViewGroup.MarginLayoutParams) mTextTitle.getLayoutParams();
        int margin = DezillaApplication.scaleWidth(15);
        // The title gets 5 units of margin on the left, 15 on top and bottom, and 0 on the right.
        mlp.setMargins(DezillaApplication.scaleWidth(5), margin, 0, margin);
        // Text sizes go through scaleSp instead of scaleWidth.
        mTextTitle.setTextSize(DezillaApplication.scaleSp(14));

        // ×ボタン
        mlp = (ViewGroup.MarginLayoutParams) mButtonClose.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(41);
        mlp.height = DezillaApplication.scaleWidth(46);
        margin = DezillaApplication.scaleWidth(15);
        int marginBig = DezillaApplication.scaleWidth(10);
        // Inside a 41 by 46 unit box, the close button has 10 units of padding on the left and 15
        // on the other sides.
        mButtonClose.setPadding(marginBig, margin, margin, margin);

        // 日付テキスト
        margin = DezillaApplication.scaleWidth(8);
        mTextDay.setPadding(margin, margin, margin, margin);
        mTextDay.setTextSize(DezillaApplication.scaleSp(11));

        // 下段エリア
        mlp = (ViewGroup.MarginLayoutParams) mViewBottomButtonBase.getLayoutParams();
        mlp.height = DezillaApplication.scaleWidth(85);

        // ボタン
        mlp = (ViewGroup.MarginLayoutParams) mButtonRecommend.getLayoutParams();
        mlp.width = DezillaApplication.scaleWidth(234);
        mlp.height = DezillaApplication.scaleWidth(58);
        mButtonRecommend.setTextSize(DezillaApplication.scaleSp(14));
    }


    @OnClick(R.id.button_close)
    void onClose()
    {
        // Closing counts as a cancel: the listener is notified first, then the dialog is
        // dismissed.
        notifyCancelListener();
        dismiss();
    }
}
