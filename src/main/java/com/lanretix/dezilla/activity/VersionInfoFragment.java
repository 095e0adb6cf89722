/*
 * Shows a fixed version string in a fragment that hides the header and drawer and shows the cart.
 * The view is inflated and bound in onCreateView and filled in onActivityCreated. It is released
 * in onDestroyView through the stored Unbinder.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;

public class VersionInfoFragment extends BaseFragment {

    @BindView(R.id.text_version)
    TextView mTextVersion;
    private Unbinder unbinder;

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isFloatingVisible() {
        return false;
    }

    /**
     * Besides answering the query, this closes the side bar each time the base class asks whether
     * the header is hidden.
     */
    @Override
    protected boolean isHeaderHidden() {
        closeSideBar();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The literal is non-empty, so the text is always set, with the literal passed as the
        // format argument of the version string resource.
        if (!TextUtils.isEmpty("1078.10.00")) {
            this.mTextVersion.setText(getString(R.string.version_info_version, "1078.10.00"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without a container no view is inflated or bound, and the fragment gets no UI.
        if (viewGroup == null) {
            return null;
        }
        View viewInflate = layoutInflater.inflate(R.layout.fragment_version_info, viewGroup, false);
        this.unbinder = ButterKnife.bind(this, viewInflate);
        return viewInflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }
}
