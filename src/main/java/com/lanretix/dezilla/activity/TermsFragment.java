/*
 * Shows the terms text, with accept and decline buttons and a message only when the
 * EXTRA_SHOW_BUTTON argument set in newInstance is true. The accept button starts disabled. It is
 * enabled once the scroll view reports reaching the bottom, or right after the first layout if the
 * text fits without scrolling. Accepting records the choice in PreferenceUtil and requests a
 * token, and declining switches to the logout screen.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.view.CustomScrollView;
import com.lanretix.dezilla.worker.OpoAppPermissionWorker;

public class TermsFragment extends BaseFragment {
	@BindView(R.id.text_content)
	TextView mContentView;
	@BindView(R.id.layout_buttons)
	View mLayoutButtons;
	@BindView(R.id.terms_message)
	TextView mMessageView;
	@BindView(R.id.button_no)
	TextView mNoButton;
	@BindView(R.id.scroll)
	CustomScrollView mScroll;
	@BindView(R.id.button_yes)
	TextView mYesButton;
	@BindView(R.id.image_eula_title)
	TextView mEulaTitleImage;
	private Unbinder unbinder;

	/**
	 * showButton controls whether the accept and decline buttons and the message are shown. The fragment
	 * reads this argument later without a null check, so it must be created through this method.
	 */
	static TermsFragment newInstance(boolean showButton) {
		TermsFragment termsFragment = new TermsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("EXTRA_SHOW_BUTTON", showButton);
		termsFragment.setArguments(bundle);
		return termsFragment;
	}

	@Override
	protected boolean isHeaderHidden() {
		// Closes the side bar as a side effect each time the header state is queried.
		closeSideBar();
		return true;
	}

	@Override
	protected boolean isCartVisible() {
		// The cart shows only when the buttons are hidden.
		return !getArguments().getBoolean("EXTRA_SHOW_BUTTON");
	}

	@Override
	protected boolean isDrawerEnabled() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Sizes from scaleSp are applied in dip units, with titles at the scaled 17 and body text
		// at the scaled 11.
		int titleSize = DezillaApplication.scaleSp(17);
		int textSize = DezillaApplication.scaleSp(11);
		this.mEulaTitleImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
		this.mYesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
		this.mNoButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
		this.mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		this.mContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		setViewMargins(this.mEulaTitleImage, 0, 20, 0, 20);
		setViewSize(this.mYesButton, 280, 80);
		setViewSize(this.mNoButton, 280, 80);
		boolean showButton = getArguments().getBoolean("EXTRA_SHOW_BUTTON");
		this.mLayoutButtons.setVisibility(showButton ? View.VISIBLE : View.GONE);
		this.mMessageView.setVisibility(showButton ? View.VISIBLE : View.GONE);
		// Disabled until the reader reaches the end of the text.
		this.mYesButton.setEnabled(false);
		this.mScroll.setOnScrollToBottomListener(new CustomScrollView.ScrollToBottomListener() {
			@Override
			public void onScrollToBottom(CustomScrollView customScrollView) {
				TermsFragment.this.mYesButton.setEnabled(true);
			}
		});
		// Runs after layout, when heights are known: content 1200 px high in an 800 px scroll view
		// keeps the button disabled until the reader scrolls to the bottom, while 600 px of
		// content enables it at once.
		this.mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The view may have been unbound before layout completes, leaving mScroll null.
				if (TermsFragment.this.mScroll == null) {
					return;
				}
				// Removed right away so later layouts cannot disable again a button the reader
				// already enabled by scrolling.
				TermsFragment.this.mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LogUtil.debug("TermsFragment", "mContentView.getHeight() = " + TermsFragment.this.mContentView.getHeight() + " : mScroll.getHeight() = " + TermsFragment.this.mScroll.getHeight());
				if (TermsFragment.this.mContentView.getHeight() > TermsFragment.this.mScroll.getHeight()) {
					TermsFragment.this.mYesButton.setEnabled(false);
				} else {
					TermsFragment.this.mYesButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		LogUtil.debug("TermsFragment", "onCreateView: savedInstanceState=" + bundle);
		if (viewGroup == null) {
			return null;
		}
		View inflate = layoutInflater.inflate(R.layout.fragment_terms, viewGroup, false);
		// Bound on every view creation because onDestroyView unbinds.
		this.unbinder = ButterKnife.bind(this, inflate);
		return inflate;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.unbinder.unbind();
	}

	@OnClick(R.id.button_no)
	void onNoButton() {
		// Declining switches to the LOGOUT fragment type.
		replaceFragmentType(MainActivity.FRAGMENT_TYPE.LOGOUT, false);
	}

	@OnClick(R.id.button_yes)
	void onYesButton() {
		// Calls resetTosDispVersionLater15 and stores privacy policy acceptance as true before
		// updating visibility and requesting a token through OpoAppPermissionWorker.
		PreferenceUtil.resetTosDispVersionLater15(getActivity());
		PreferenceUtil.setPrivacyPolicy(getActivity(), true);
		updateVisibility(true, false, false);
		OpoAppPermissionWorker.requestToken(getActivity(), false);
	}
}
