/*
 * Shows the screen for a plan the app does not support. onCreateView binds four underlined text
 * links with ButterKnife and sets their labels. Each click either logs the user out through the
 * host activity or hands a fixed address to isTabSelected, and every action logs a Firebase event.
 * The binding made in onCreateView is released in onDestroyView, and the BaseFragment overrides
 * turn off the drawer and control swipe-back.
 */
package com.lanretix.dezilla.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;

/**
 * 未対応プラン画面を表示
 */
public class NotAvailablePlanFragment extends BaseFragment {
    /**
     * ButterKnife.bind in onCreateView fills these four fields and the unbinder clears them, so
     * they are only valid between onCreateView and onDestroyView.
     */
    @BindView(R.id.change_au_id)
    TextView mTextChangeAuId;

    @BindView(R.id.reference_detail)
    TextView mTextReference;

    @BindView(R.id.reference_detail_uq)
    TextView mTextReferenceUq;

    @BindView(R.id.reference_detail_povo2)
    TextView mTextReferencePovo2;

    private Unbinder unbinder;

    /**
     * Finishes the host activity as a side effect of being asked, then reports that swipe-back is
     * allowed.
     */
    @Override
    protected boolean allowsSwipeBack() {
        finishActivity();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearTitle();
    }

    /**
     * 認証ID・パスワード変更ボタン押下時処理
     */
    @OnClick(R.id.change_au_id)
    void onChangeAuId() {
        // The cast requires the host activity to be a MainActivity. Once the fragment is detached,
        // getActivity() is null, so logout is skipped, but the analytics event below is still
        // logged with a null activity.
        if(getActivity() != null){
            ((MainActivity) getActivity()).logout();
        }
        FirebaseAnalyticsUtil.logEvent("appUnavailableOtherIdClick", getActivity());
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("NotAvailablePlanFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // Without a container there is nothing to inflate into, so no view is created and nothing
        // is bound.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_not_available_plan, container, false);
        unbinder = ButterKnife.bind(this, view);
        // change_au_id
        TextView reference = mTextChangeAuId;
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags adds the underline without dropping
        // any paint flags already set. The same step repeats for each link below.
        reference.setPaintFlags(reference.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextChangeAuId.setText(R.string.frame_not_available_plan_04);
        // reference_povo1
        TextView reference_povo1 = mTextReference;
        reference_povo1.setPaintFlags(reference_povo1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextReference.setText(R.string.frame_not_available_plan_07);
        // reference_uq
        TextView reference_uq = mTextReferenceUq;
        reference_uq.setPaintFlags(reference_uq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextReferenceUq.setText(R.string.frame_not_available_plan_uq_03);
        // reference_povo2
        TextView reference_povo2 = mTextReferencePovo2;
        reference_povo2.setPaintFlags(reference_povo2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextReferencePovo2.setText(R.string.frame_not_available_plan_10);

        // Logged as a non-interactive event each time the view is created, so it counts screen
        // displays rather than taps.
        FirebaseAnalyticsUtil.logEventNonInteractive("appUnavailable",getActivity());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding so the fields above go back to null along with the
        // destroyed view.
        unbinder.unbind();
    }

    /**
     * 未対応プランの申込み画面（Povo1.0）リンクを開く
     */
    @OnClick(R.id.reference_detail)
    void onReferenceDetail() {
        isTabSelected("http://short-link.example/Hct");

        FirebaseAnalyticsUtil.logEvent("appUnavailablePovo1LinkClick", getActivity());
    }
    /**
     * 未対応プランの申込み画面（Povo2.0）リンクを開く
     */
    @OnClick(R.id.reference_detail_povo2)
    void onReferenceDetailPovo2() {
        isTabSelected("http://short-link.example/pmK");

        FirebaseAnalyticsUtil.logEvent("appUnavailablePovo2LinkClick", getActivity());
    }
    /**
     * 未対応プランの申込み画面（UQ）リンクを開く
     */
    @OnClick(R.id.reference_detail_uq)
    void onReferenceDetailUq() {
        isTabSelected("https://www.brand-site.example/mobile/");

        FirebaseAnalyticsUtil.logEvent("appUnavailableUqLinkClick", getActivity());
    }
}
