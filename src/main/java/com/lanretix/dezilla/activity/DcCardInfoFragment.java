/*
 * Guide screen that offers two ways to enter a card code: the keyboard button pushes a
 * DcCardInputFragment with help enabled, and the camera button asks MainActivity to check camera
 * permission. On preparation it shows a help dialog and keeps a reference to it so that onPause
 * can close it. It logs an analytics event each time its view is created and answers the base
 * class's toolbar, cart and swipe-back queries.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;

/**
 * QR guide
 */
public class DcCardInfoFragment extends BaseFragment {

    private Unbinder unbinder;
    /**
     * Set in onPrepare and null until then, which onPause checks.
     */
    private HelpDialogFragment helpDialog;

    /**
     * Constructor
     */
    public DcCardInfoFragment() {
    }

    /**
     * Instance acquisition
     *
     * @return Instance
     */
    public static DcCardInfoFragment newInstance() {
        DcCardInfoFragment fragment = new DcCardInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean allowsSwipeBack() {
        // Navigates home as a side effect of this query and then allows the swipe, so swiping back
        // from here always ends on the home screen.
        showHome();
        return true;
    }

    @Override
    protected void onPrepare() {
        // Uses this fragment's own title resource as the dialog title.
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.data_charge_card_help);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.data_charge_card;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @OnClick(R.id.button_back)
    void onClickBack() {
        closeSideBar();
    }

    @OnClick(R.id.keyboard_button)
    void onKeyClick() {
        // The true flag makes the input screen show its help toolbar.
        DcCardInputFragment fragment = DcCardInputFragment.newInstance(true);
        pushFragmentAnimated(fragment, true, false);
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by MainActivity or the tap
     * fails with a ClassCastException.
     */
    @OnClick(R.id.camera_button)
    void onQrClick() {
        ((MainActivity) getActivity()).checkCameraPermission(true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dc_card_info, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Logged from onCreateView, so the event fires again whenever the view is recreated, for
        // example when the screen returns from the back stack.
        FirebaseAnalyticsUtil.logEventNonInteractive("dataChargeCardDescription", getActivity());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (helpDialog != null) {
            // dismissAllowingStateLoss closes the dialog without the check that would throw once
            // the host's state has been saved.
            helpDialog.dismissAllowingStateLoss();
        }
    }
}
