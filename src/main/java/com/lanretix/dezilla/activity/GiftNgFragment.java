/*
 * Shows a fixed notice screen whose second text line is built from a minimum gift size passed in
 * at creation, with a button that opens a support web page. newInstance stores the BigDecimal as a
 * Serializable argument. onCreateView inflates and binds the views and logs a non-interactive
 * analytics event each time the view is created. onActivityCreated then sets the text sizes and
 * the image size, and formats the minimum size into the second line.
 */
package com.lanretix.dezilla.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;

import java.math.BigDecimal;

public class GiftNgFragment extends BaseFragment {

    @BindView(R.id.title)
    TextView mTitleImage;
    @BindView(R.id.text01)
    TextView mText01Image;
    @BindView(R.id.text02)
    TextView mText02Image;
    @BindView(R.id.dejira)
    View mDejiraImage;
    @BindView(R.id.detail)
    TextView mDetailButton;

    private Unbinder unbinder;

    /**
     * minGiftSize may be null, in which case setMinGiftSizeText shows a fixed fallback value.
     */
    public static GiftNgFragment newInstance(BigDecimal minGiftSize) {

        GiftNgFragment fragment = new GiftNgFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyMinGiftSize", minGiftSize);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("GiftFragment", "onCreateView: savedInstanceState=" + savedInstanceState);
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_gift_ng, container, false);

        unbinder = ButterKnife.bind(this, v);

        // Logged once per view creation, so a recreated view logs the event again.
        FirebaseAnalyticsUtil.logEventNonInteractive("dataGiftAvailableComfirm", getActivity());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields once the view is gone.
        unbinder.unbind();
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearTitle();

        applyTextSizes();
        setMinGiftSizeText();
    }

    private void setMinGiftSizeText() {

        // Reads back the value stored by newInstance; a fragment created without that key also
        // yields null.
        BigDecimal size = (BigDecimal) getArguments().getSerializable("keyMinGiftSize");

        String text02;
        if (size != null) {
            // The BigDecimal is passed as the format argument of gift_ng_text2.
            text02 = getString(R.string.gift_ng_text2, size);
        } else {
            // When no size was stored, the fixed text "0.50" is used as the format argument
            // instead.
            text02 = getString(R.string.gift_ng_text2, "0.50");
        }
        mText02Image.setText(text02);
    }

    private void applyTextSizes() {
        int titleDp = 17;
        // The base sizes 17 and 11 go through DezillaApplication.scaleSp, and the results are
        // applied in SP units. The three body texts all share the scaled size 11.
        titleDp = DezillaApplication.scaleSp(titleDp);
        mTitleImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleDp);
        int textDp = 11;
        textDp = DezillaApplication.scaleSp(textDp);
        mText01Image.setTextSize(TypedValue.COMPLEX_UNIT_SP, textDp);
        mText02Image.setTextSize(TypedValue.COMPLEX_UNIT_SP, textDp);
        mDetailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textDp);

        setViewSize(mDejiraImage, 120, 195);
        setViewMargins(mDejiraImage, 20, 20, 20, 20);
    }

    @OnClick(R.id.detail)
    void onDetailButton() {
        // 詳しくはこちらから
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the page in whatever app handles ACTION_VIEW for this URI, started in a new task
        // with CLEAR_TOP set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse("https://support.example/support/d_login.html?page_id=datagift&bid=cs-cs-ap-0012"));
        startActivity(intent);

        // Firebase Analyticsにイベント送信
        FirebaseAnalyticsUtil.logEvent("dataGiftAvailableComfirmClick", getActivity());
    }
}
