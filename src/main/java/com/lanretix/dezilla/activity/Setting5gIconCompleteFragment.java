/*
 * Shows the confirmation screen after the 5G icon choice. The chosen value arrives in the fragment
 * arguments, is saved to preferences, is shown as a label and decides how navigation is tidied.
 * The view is inflated and bound in onCreateView and filled in onActivityCreated, so the bound
 * label exists before it is used; onDestroyView releases the bindings. The home button and swipe
 * back both return home.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

public class Setting5gIconCompleteFragment extends BaseFragment {

    @BindView(R.id.text_5g_icon_setting)
    TextView m5gIconSetting;

    private Unbinder unbinder;

    /**
     * Stores the choice under the "show5gIcon" key that onActivityCreated reads back, so build the
     * fragment through this factory rather than the constructor.
     */
    public static Setting5gIconCompleteFragment newInstance(boolean show5gIcon) {
        Bundle args = new Bundle();
        args.putBoolean("show5gIcon", show5gIcon);
        Setting5gIconCompleteFragment f = new Setting5gIconCompleteFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent container no view is made, and nothing is bound or logged.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_setting_5g_icon_complete, container, false);
        unbinder = ButterKnife.bind(this, view);

        FirebaseAnalyticsUtil.logEventNonInteractive("setting5gAreaNotificationComplete", getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            // getBoolean falls back to false when the key is absent, so a missing argument counts
            // as "do not show".
            boolean show5gIcon = args.getBoolean("show5gIcon");
            m5gIconSetting.setText(show5gIcon ? R.string.fragment_icon_5g_setting_accept_button : R.string.fragment_icon_5g_setting_not_accept_button);
            PreferenceUtil.setIcon5gDispFlag(getActivity(), show5gIcon);

            // Accepting the icon clears the back stack; declining keeps it and only resets
            // scrolling.
            if (show5gIcon) {
                clearBackStack();
            } else {
                resetScroll();
            }
        }

    }

    @Override
    protected boolean allowsSwipeBack() {
        // Goes home as a side effect, then returns true.
        showHome();
        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isHeaderHidden() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.fragment_icon_5g_title;
    }

    @OnClick(R.id.button_home)
    void onClickHome() {
        showHome();
    }

}
