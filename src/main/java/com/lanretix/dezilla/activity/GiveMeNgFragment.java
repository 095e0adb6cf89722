/*
 * Shows a fixed informational screen with a button that opens a detail page. onCreateView inflates
 * and binds the layout and logs an analytics event each time the view is created.
 * onActivityCreated then clears the title and rescales text, margins and image size through
 * base-class helpers, which needs the bindings from onCreateView to be in place. Swiping back
 * always sends the user home.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;

/**
 * Screen shown when the data request feature is not available.
 */
public class GiveMeNgFragment extends BaseFragment {

    /**
     * Title view
     */
    @BindView(R.id.image_title)
    TextView mTitleImage;

    /**
     * Text view
     */
    @BindView(R.id.image_text)
    TextView mTextImage;

    /**
     * Detail button
     */
    @BindView(R.id.button_detail_text)
    TextView mDetailButtonText;

    /**
     * Dejira image
     */
    @BindView(R.id.image_dejira)
    View mDejiraImage;

    /**
     * {@link Unbinder} for this
     */
    private Unbinder unbinder;

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#allowsSwipeBack()
     */
    @Override
    protected boolean allowsSwipeBack() {
        // Goes home and returns true on every call, whatever the screen's state.
        showHome();

        return true;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#isCartVisible()
     */
    @Override
    protected boolean isCartVisible() {
        return true;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#isDrawerEnabled()
     */
    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        clearTitle();

        // Set font size
        int t = DezillaApplication.scaleSp(17);
        mTitleImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, t);
        t = DezillaApplication.scaleSp(11);
        mTextImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, t);
        t = DezillaApplication.scaleSp(11);
        mDetailButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, t);

        // Set margin
        setViewMargins(mTextImage, 0, 20, 0, 0);
        // The detail button gets 20 in all four positions, while the body text and the image get
        // 20 in only one position, the second and fourth argument respectively.
        setViewMargins(mDetailButtonText, 20, 20, 20, 20);

        // Adjust image
        setViewSize(mDejiraImage, 120, 195);
        setViewMargins(mDejiraImage, 0, 0, 0, 20);
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        LogUtil.log("GiveMeFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // With no container nothing is inflated or bound and no analytics event is logged.
        if (container == null) {
            return null;
        }
        View result = inflater.inflate(R.layout.fragment_give_me_ng, container, false);
        unbinder = ButterKnife.bind(this, result);

        // For Analytics
        FirebaseAnalyticsUtil.logEventNonInteractive("dataOnedariAvailableComfirm", getActivity());

        return result;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; the bound view fields are null afterwards.
        unbinder.unbind();
    }

    /**
     * Executed when {@link #mDetailButtonText} is clicked.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.button_detail_text)
    void onDetailButton() {
        // Open the detail page.
        isTabSelected("https://support.example/support/d_login.html?page_id=datagift&bid=cs-cs-ap-0012");

        // For Analytics
        FirebaseAnalyticsUtil.logEvent("dataOnedariAvailableComfirmClick", getActivity());
    }
}
