/*
 * Shows the phone numbers a data coupon can be given to and hands the chosen one on to the gift
 * flow. onCreateView binds the layout and starts a CPS target request built from the selected
 * line's number. The callback adds one clickable row per target that has a phone number, or
 * switches screens when there are none. Tapping a row stores that number and pushes a
 * CouponGiftFragment built from the arguments newInstance saved. That fragment reports back
 * through onCouponGiftResult, which opens a web view, an error screen or the confirmation screen.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponGiftResponse;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;
import com.lanretix.dezilla.http.cps.GetOnedariTargetRequest;
import com.lanretix.dezilla.http.cps.GetOnedariTargetResponse;

import java.util.List;

/**
 * This fragment displays Family Members to choose the target of the coupon.
 *
 */
public class CouponGiftSelectFamilyFragment extends BaseFragment implements
		ErrorFragment.Listener, CouponGiftFragment.OnCompleteListener {

	/**
	 * Set by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, so
	 * addMemberViews skips adding rows once the view is gone.
	 */
	@BindView(R.id.coupon_gift_select_family_layout)
	LinearLayout mGiftSelectMemberMainLayout;
	private CouponGiftFragment couponGiftFragment;
	/**
	 * Phone number of the tapped row, kept so onCouponGiftResult can pass it to
	 * CouponConfirmGiftFragment.
	 */
	private String selectedNumber;
	private String phoneNumber;
	private Unbinder unbinder;
	private HelpDialogFragment helpDialog = null;

	public CouponGiftSelectFamilyFragment() {
	}

	/**
	 * The four values go into the arguments Bundle under fixed keys, which the row click handler
	 * and onCouponGiftResult read back by the same names.
	 */
	public static CouponGiftSelectFamilyFragment newInstance(GetGiftCouponListResponse.Coupon mCouponData, String mCouponToken,
															 int mScrennId, boolean isMyCoupon) {
		CouponGiftSelectFamilyFragment f = new CouponGiftSelectFamilyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("token", mCouponToken);
		bundle.putParcelable("couponData", mCouponData);
		bundle.putBoolean("isMyCoupon", isMyCoupon);
		bundle.putInt("screenId", mScrennId);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Call the getOnedariTarget CPS API so we can get the list of onedari targets.
	 *
	 */
	private void fetchOnedariTargets() {

		// Runs from onCreateView, so a detached fragment sends no request.
		if (getActivity() == null) {
			return;
		}

		// set the loading state to true
		setLoadingState(true);

		String strLineID = PreferenceUtil.getSelectedLineHash(getActivity());
		// No main response, or no line for the stored hash, gives null here.
		phoneNumber = getMainResponse() != null ? getMainResponse().getLineByHash(strLineID) : null;
		// Dashes are removed, so "090-1234-5678" becomes "09012345678"; an empty value becomes
		// null.
		phoneNumber = !TextUtils.isEmpty(phoneNumber) ? phoneNumber.replace("-", "") : null;
		if (TextUtils.isEmpty(phoneNumber)) {
			// With no usable line number the request is still sent, using "0" as the number.
			phoneNumber = "0";
		}
		GetOnedariTargetRequest request = new GetOnedariTargetRequest(phoneNumber, "1");
		JsoupHelper.getInstance().sendCpsRequest(getActivity().getApplicationContext(), request, new JsoupHelper.Listener3() {

			@Override
			public void onResult(CpsResponse response) {
				// The response can arrive after the user has left this screen, so the activity is
				// checked before any view or loading state is touched.
				LogUtil.log("CouponGiftSelectFamilyFragment", "getOnedariTarget#onResponse: response=" + response);

				// check context
				if (getActivity() == null
						|| getActivity().isFinishing()) {
					return;
				}

				// set the loading state to false
				setLoadingState(false);

				// A successful reply with targets builds the rows; a successful reply with an
				// empty list goes to the GIVE_ME_NG screen, as does error result code 501.
				if (response instanceof GetOnedariTargetResponse && response.isSuccess()) {
					GetOnedariTargetResponse getOnedariTargetResponse = (GetOnedariTargetResponse) response;
					if (!getOnedariTargetResponse.mTargets.isEmpty()) {
						addMemberViews(getOnedariTargetResponse);
					} else {
						replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIVE_ME_NG, true);
					}
				} else if (response instanceof CpsErrorResponse) {
					if (response.resultCode == 501) {
						replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIVE_ME_NG, true);
					} else {

						// show an error dialog
						showCpsError((CpsErrorResponse) response, null, CouponGiftSelectFamilyFragment.this, "getOnedariTargetErrs");
					}
				} else {
					// A null response, or any type other than the two checked above, ends up here.
					Bundle b = new Bundle();
					showResultScreen(2, 2, b,
							CouponGiftSelectFamilyFragment.this);
				}

			}
		});
	}

	/**
	 * Add the member view to list
	 */
	private void addMemberViews(GetOnedariTargetResponse response) {
		if(getActivity()!= null && mGiftSelectMemberMainLayout != null){
			// mTargets is cast to a typed List so each element can be read as a Target.
			for (final GetOnedariTargetResponse.Target target : (List<GetOnedariTargetResponse.Target>) response.mTargets) {
				// Targets with an empty phone get no row; if every target is empty, the layout
				// stays blank and no other screen is shown.
				if(!TextUtils.isEmpty(target.mPhone)) {
					// Inflated with attachToRoot false so the parent's layout params apply; the
					// row is attached by addView below.
					LinearLayout mGiftSelectedItemViewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.include_gift_select_member_item, mGiftSelectMemberMainLayout, false);
					TextView memberName = (TextView) mGiftSelectedItemViewLayout.findViewById(R.id.gift_member_select_name_text);
					TextView memberNumber = (TextView) mGiftSelectedItemViewLayout.findViewById(R.id.gift_member_select_number_text);
					memberName.setText(ContactsUtil.getDisplayNameByNumber(getActivity(), target.mPhone));
					memberNumber.setText(ContactsUtil.formatPhoneNumber(target.mPhone));
					mGiftSelectedItemViewLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							//Read Coupon data, token and screenId from argument
							GetGiftCouponListResponse.Coupon mCoupon = getArguments().getParcelable("couponData");
							String token = getArguments().getString("token");
							selectedNumber = target.mPhone;
							int screenId = getArguments().getInt("screenId");

							// Open couponGiftFragment with required data
							couponGiftFragment = CouponGiftFragment.newInstance(mCoupon, selectedNumber, token, screenId, getArguments().getBoolean("isMyCoupon"), getGiftButtonLabel(screenId));
							// Request code 0; this fragment implements
							// CouponGiftFragment.OnCompleteListener to receive the gift result.
							couponGiftFragment.setTargetFragment(CouponGiftSelectFamilyFragment.this, 0);
							// The tag matches the one onErrorAction passes to openScreen when it
							// reopens this screen.
							pushFragmentWithTag(couponGiftFragment, true, false, "gift_select_family");
						}
					});
					mGiftSelectMemberMainLayout.addView(mGiftSelectedItemViewLayout);
				}
			}
		}

	}
	@Override
	protected void onPrepare() {
		helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_gift_coupon_family);
		helpDialog.show(getFragmentManager(), null);
	}

	@Override
	protected void onSecondaryInit() {
		// Close help dialog
		if(helpDialog!=null){
			helpDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Function will return the button label for the coupon detail so it will display the coupon detail according to its screenId.
	 */
	public String getGiftButtonLabel(int screenId){
		String giftButtonLabel = null;
		// screenId 1 and 2 each give a fixed label; any other id returns null, and that null goes
		// into CouponGiftFragment.newInstance.
		switch (screenId){
			case 1:
				giftButtonLabel = "あげる-データクーポン";
				break;

			case 2:
				giftButtonLabel = "確認する-データクーポン";
				break;

		}
		return giftButtonLabel;
	}


	@Override
	protected int getTitleRes() {
		return R.string.data_coupon_gift_title;
	}

	@Override
	public void onErrorAction(int requestCode, int actionType, Bundle bundle) {
		// requestCode and bundle are ignored: action 4 reopens this screen, 3 goes home, and any
		// other value finishes the activity.
		if (actionType == 4) {
			openScreen("gift_select_family", true);
		}
		else if (actionType == 3) {
			showHome();
		}
		else {
			finishActivity();
		}
	}

	@Override
	protected boolean isDrawerEnabled(){
		return false;
	}

	@Override
	protected boolean isToolbarVisible(){
		return true;
	}

	@Override
	protected boolean isCartVisible(){
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_gift_select_family, container, false);

		unbinder = ButterKnife.bind(this, view);

		// Runs each time the view is created, and the rows go into the newly inflated layout, so
		// returning to this screen fetches the list again.
		fetchOnedariTargets();

		// send analytics event
		FirebaseAnalyticsUtil.logEventNonInteractive("dataPresentGiftTargetChoice", getActivity());

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding clears the layout field; a second unbind on the same binding throws.
		unbinder.unbind();
	}

	@Override
	public void onCouponGiftResult(CpsResponse response, String number, boolean isMyCoupon, String lineName) {
		// The result can come back after the activity has finished, so nothing is shown in that
		// case.
		if(getActivity()==null || getActivity().isFinishing())
			return;

		GetGiftCouponListResponse.Coupon mCoupon = getArguments().getParcelable("couponData");
		// A count of 302 sends the flow to a web view opened with getSubject2(). Its success or
		// failure callback then picks the next screen, and the return below stops the remaining
		// branches.
		if(response!=null && response.getCount()==302){
			((MainActivity) getActivity()).openWebViewWithData(response.getSubject2(), new WebViewFragment.WebViewCouponGiftListener() {
				@Override
				public void onCouponGiftFailed() {
					if(getActivity()!=null && !getActivity().isFinishing()) {
						// On failure the drawer is unlocked and the stack returns to main before
						// the option screen is shown over it.
						setDrawerLocked(false);
						((MainActivity) getActivity()).popToMain();
						showOptionScreen(5, 3, null, CouponGiftSelectFamilyFragment.this, getString(R.string.error_title_coupon_gift), null, false);
					}
				}

				@Override
				public void onCouponGiftSucceeded() {
					if (getActivity() != null && !getActivity().isFinishing()) {
						((MainActivity) getActivity()).popToMain();
						((MainActivity) getActivity()).showFragmentNoAnim(CouponConfirmGiftFragment.newInstance(mCoupon, selectedNumber, number, lineName, isMyCoupon), true, false);
					}
				}
			});
			return;
		}

		// A response with result code 603 or 604 must be a CpsErrorResponse, or the cast below
		// fails. Its message is shown in an ErrorFragment that targets this fragment, so its
		// action comes back through onErrorAction.
		if (response != null
				&& (response.resultCode == 603 || response.resultCode == 604)) {
			ErrorFragment f = ErrorFragment.newMessageInstance(
					8
					, 3
					, new Bundle()
					, ""
					, ((CpsErrorResponse) response).errorMessageCps
					, false);
			f.setTargetFragment(this, 0);
			((MainActivity) getActivity()).showFragmentNoAnim(f, true, false);
			FirebaseAnalyticsUtil.logEventNonInteractive("dataPresentGiftError", getActivity());
			return;
		}

		// Any other error response goes to the common CPS error dialog, and a gift response goes
		// to the confirmation screen.
		if (response != null && response instanceof CpsErrorResponse) {
			showCpsError((CpsErrorResponse) response, null, CouponGiftSelectFamilyFragment.this, "execCouponGiftErrs");
		}
		else if (response != null && response instanceof ExecCouponGiftResponse) {
			((MainActivity) getActivity()).showFragmentNoAnim(CouponConfirmGiftFragment.newInstance(mCoupon, selectedNumber, number, lineName, isMyCoupon), true, false);
		}
		else {
			// A null response, or any unexpected type, shows the generic result screen.
			showResultScreen(2, 2, null, this);
		}
	}
}
