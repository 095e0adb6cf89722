/*
 * Shows one gift coupon taken from the fragment arguments, lets the user type a message, and sends
 * the coupon to a phone number with two server calls. newInstance or newInstanceWithToken packs
 * the coupon and recipient into a Bundle. onCreateView binds the views, fills them through
 * showCouponInfo, and watches layout changes to show a close-keyboard bar. The gift button first
 * requests a purchase token, then posts the gift with that token, and passes the outcome to the
 * target fragment through OnCompleteListener. The sending flag is set for the whole round trip and
 * is read by isHeaderHidden and allowsSwipeBack.
 */
package com.lanretix.dezilla.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponGiftRequest;
import com.lanretix.dezilla.http.cps.GetGiftCouponListRequest;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;

public class CouponGiftFragment extends BaseFragment implements ErrorFragment.Listener {

	@BindView(R.id.text_to_phone)
	TextView mTextToPhone;

	@BindView(R.id.text_to_name)
	TextView mTextToName;

	@BindView(R.id.text_gift_price)
	TextView mTextTopPrice;

	@BindView(R.id.info_coupon_item_name)
	TextView mTextCouponName;

	@BindView(R.id.info_coupon_item_capacity)
	TextView mTextGiftSize;

	@BindView(R.id.info_coupon_item_price)
	TextView mTextPrice;

	@BindView(R.id.info_coupon_item_date)
	TextView mTextDate;

	@BindView(R.id.info_coupon_item_period)
	TextView mTextPeriod;

	@BindView(R.id.info_coupon_item_present)
	TextView mTextPresent;

	@BindView(R.id.info_coupon_item_from)
	TextView mTextFromName;

	@BindView(R.id.text_gift_coupon)
	TextView mTextCouponButton;

	@BindView(R.id.info_coupon_item_pay_timing)
	TextView mTextCouponPayTiming;

	@BindView(R.id.edit_gift_message)
	EditText mEditMessage;

	@BindView(R.id.layout_close_keyboard)
	View mLayoutCloseKeyboard;

	private Unbinder unbinder;

	/**
	 * Starts as INPUT and is not reassigned in this class; the layout listener and allowsSwipeBack
	 * both branch on it.
	 */
	private MODE mode = MODE.INPUT;

	private View rootView;

	/**
	 * Kept so onDestroyView can remove the same instance it added; null means none is registered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

	/**
	 * Set by showCouponInfo from the arguments, so the view must have been created before
	 * sendCoupon reads its id and plan id.
	 */
	private GetGiftCouponListResponse.Coupon coupon;

	/**
	 * True from the gift-button press until the token or gift response arrives.
	 */
	private boolean sending = false;

	/**
	 * The first request is used only to get a token from its response. ExecCouponGiftRequest then
	 * carries that token with the sender, recipient, coupon and message. On a failed first step,
	 * the message reported to the listener is empty.
	 */
	private void sendCoupon() {
		hideKeyboard2();

		// 送信中はヘッダーを非表示
		sending = true;

		// 購入トークン取得
		GetGiftCouponListRequest request = new GetGiftCouponListRequest();
		JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
			@Override
			public void onResult(CpsResponse response) {
				LogUtil.log("CouponGiftFragment", "onSendButton#onResponse: response=" + response);
				// Without arguments there is no recipient, so the response is dropped and sending
				// and the loading state stay as they were.
				if (getArguments() == null) {
					return;
				}
				// The instanceof test already rules out null; the token is read only from a
				// successful response of the expected type.
				if (response != null && response instanceof GetGiftCouponListResponse && response.isSuccess()) {
					String token = ((GetGiftCouponListResponse) response).mToken;
					String couponCode = coupon.mCouponId;
					String couponType = coupon.mCouponPlanId;
					// The sender number is looked up in the main response by the stored hash of
					// the selected line; if either is missing, fromPnum stays null.
					String selectedPhoneNo = PreferenceUtil.getSelectedLineHash(getActivity());
					String fromPnum = null;
					if (getMainResponse() != null) {
						fromPnum = getMainResponse().getLineByHash(selectedPhoneNo);
					}
					if (!TextUtils.isEmpty(fromPnum)) {
						// Keeps digits only, e.g. "090-1234-5678" becomes "09012345678"; the
						// recipient number below is filtered the same way.
						fromPnum = fromPnum.replaceAll("[^0-9]", "");
					}
					String toPnum = getArguments().getString("toPhone");
					if (!TextUtils.isEmpty(toPnum)) {
						toPnum = toPnum.replaceAll("[^0-9]", "");
					}
					String toNameStr = getArguments().getString("toName");
					// Read now and held in a final local so the inner callback can report the same
					// text later.
					final String message = mEditMessage.getText().toString();

					ExecCouponGiftRequest execCouponGiftRequest = new ExecCouponGiftRequest(
							token,
							fromPnum,
							toPnum,
							couponType,
							couponCode,
							toNameStr,
							message);

					JsoupHelper.getInstance().sendCpsRequest(getActivity(), execCouponGiftRequest, new JsoupHelper.Listener3() {
						@Override
						public void onResult(CpsResponse response) {
							sending = false;
							// sending is cleared before this check, so the flag resets even when
							// the activity is gone and nothing else runs.
							if (getActivity() == null) {
								return;
							}
							setLoadingState(false);

							// The result goes out only when the target fragment implements the
							// listener; otherwise it is dropped after the loading state ends.
							if (getTargetFragment() instanceof CouponGiftFragment.OnCompleteListener) {
								String selectType = getArguments().getString("selectType");

								((CouponGiftFragment.OnCompleteListener) getTargetFragment()).onCouponGiftResult(response, message,
										getArguments().getBoolean("isMyCoupon"), selectType);
							}

						}
					});
				} else {
					// トークン取得失敗
					sending = false;
					// Reached when the token call failed or returned another type; the raw
					// response, possibly null, is reported.
					setLoadingState(false);
					String selectType = getArguments().getString("selectType");

					((CouponGiftFragment.OnCompleteListener) getTargetFragment()).onCouponGiftResult(response, "",
							getArguments().getBoolean("isMyCoupon"), selectType);
				}
			}
		});
	}

	/**
	 * 引数をセットしてインスタンスを生成
	 */
	public static CouponGiftFragment newInstance(GetGiftCouponListResponse.Coupon coupon, String toPhone, String token, int screenId, boolean isMyCoupon,
			String selectType) {
		// Delegates with a null recipient name, so the screen and the send use the phone number
		// alone.
		return newInstanceWithToken(coupon, toPhone, null, token, screenId, isMyCoupon, selectType);
	}

	/**
	 * The keys written here are the ones read back by showCouponInfo and sendCoupon; fragment
	 * arguments survive recreation of the fragment.
	 */
	static CouponGiftFragment newInstanceWithToken(GetGiftCouponListResponse.Coupon coupon, String toPhone, String toName, String token, int screenId,
			boolean isMyCoupon, String selectType) {
		Bundle args = new Bundle();
		args.putString("toPhone", toPhone);
		args.putString("toName", toName);
		args.putString("token", token);
		args.putParcelable("couponData", coupon);
		args.putInt("screenId", screenId);
		args.putBoolean("isMyCoupon", isMyCoupon);
		args.putString("selectType", selectType);

		CouponGiftFragment fragment = new CouponGiftFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void hideKeyboard2() {
		// Returns early when detached, or when mEditMessage is null before binding or after
		// unbind.
		if (getActivity() == null || mEditMessage == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditMessage.getWindowToken(), 0);
	}

	/**
	 * ギフトクーポンの詳細情報を表示
	 */
	private void showCouponInfo() {
		if (getArguments() == null) {
			return;
		}

		Parcelable data = getArguments().getParcelable("couponData");
		if (data == null) {
			return;
		}

		GetGiftCouponListResponse.Coupon couponData = (GetGiftCouponListResponse.Coupon) data;
		// Kept for sendCoupon, which uses this field instead of re-reading the arguments.
		coupon = couponData;

		// 宛先　電話番号表示
		mTextToPhone.setText(ContactsUtil.formatPhoneNumber(getArguments().getString("toPhone")));
		// 端末の連絡先から名前取得、表示
		if (TextUtils.isEmpty(getArguments().getString("toPhone"))) {
			// With no recipient number the phone line is hidden; the name view keeps its layout
			// default.
			mTextToPhone.setVisibility(View.GONE);
		} else {
			// The name comes from the device contacts; with no match the name line is hidden.
			String toName = ContactsUtil.getDisplayNameByNumber(getActivity(), getArguments().getString("toPhone"));
			if (TextUtils.isEmpty(toName)) {
				mTextToName.setVisibility(View.GONE);
			} else {
				mTextToName.setText(toName);
			}
		}

		// 各種ビュー内容表示
		if (!TextUtils.isEmpty(couponData.mPrice) && !getArguments().getBoolean("isMyCoupon")) {
			// mPrice must parse as an int here; it is shown with grouping, e.g. "1500" becomes
			// "1,500". An own coupon always shows 0 at the top.
			mTextTopPrice.setText(String.format("%,d", Integer.valueOf(couponData.mPrice)));
		} else {
			// otherwise 0円設定
			mTextTopPrice.setText("0");
		}
		mTextCouponName.setText(couponData.mCouponName);
		mTextGiftSize.setText(getString(R.string.coupon_gift_charge_capacity) + couponData.mCapacity +
				getString(R.string.coupon_gift_charge_capacity_gb));
		// The detail line uses the charge label for own coupons and the present label otherwise,
		// with 0 when no price is set.
		if (TextUtils.isEmpty(couponData.mPrice)) {
			if (getArguments().getBoolean("isMyCoupon")) {
				mTextPrice.setText(getString(R.string.coupon_gift_charge_price) + "0" +
						getString(R.string.coupon_gift_charge_price_yen));
			} else {
				mTextPrice.setText(getString(R.string.coupon_gift_present_price) + "0" +
						getString(R.string.coupon_gift_charge_price_yen));
			}
		} else {
			if (getArguments().getBoolean("isMyCoupon")) {
				mTextPrice.setText(getString(R.string.coupon_gift_charge_price) + couponData.mPrice +
						getString(R.string.coupon_gift_charge_price_yen));
			} else {
				mTextPrice.setText(getString(R.string.coupon_gift_present_price) + couponData.mPrice +
						getString(R.string.coupon_gift_charge_price_yen));
			}
		}
		mTextDate.setText(getString(R.string.coupon_gift_charge_date) + couponData.mEndDateTime);
		mTextPeriod.setText(getString(R.string.coupon_gift_charge_period) + couponData.mPeriod + "日");
		// mGift "1" and "2" select their own strings; any other value, including null, uses the _0
		// text.
		if (getArguments().getBoolean("isMyCoupon")) {
			if (TextUtils.equals(couponData.mGift, "1")) {
				mTextPresent.setText(getString(R.string.coupon_gift_charge_present_1));
			} else if (TextUtils.equals(couponData.mGift, "2")) {
				mTextPresent.setText(getString(R.string.coupon_gift_charge_present_2));
			} else {
				mTextPresent.setText(getString(R.string.coupon_gift_charge_present_0));
			}
		} else {
			if (TextUtils.equals(couponData.mGift, "1")) {
				mTextPresent.setText(getString(R.string.coupon_gift_gift_present_1));
			} else if (TextUtils.equals(couponData.mGift, "2")) {
				mTextPresent.setText(getString(R.string.coupon_gift_gift_present_2));
			} else {
				mTextPresent.setText(getString(R.string.coupon_gift_gift_present_0));
			}
		}

		// 送信元　電話番号表示
		if (!getArguments().getBoolean("isMyCoupon")) {
			// マイクーポン以外は送信元にサービス提供元を表示
			mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + "au");
		} else if (TextUtils.isEmpty(couponData.mFromPhoneNo)) {
			// An own coupon without a sender number falls back to the same fixed sender label used
			// for other coupons.
			mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + "au");
		} else {
			// 端末の連絡先から名前を取得する
			String fromName = ContactsUtil.getDisplayNameByNumber(getActivity(), couponData.mFromPhoneNo);
			// Shows the contact name when one matches the number, else the formatted number.
			if (TextUtils.isEmpty(fromName)) {
				// 取得できなかった場合、電話番号表示
				mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(couponData.mFromPhoneNo));
			} else {
				// 名前表示
				mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + fromName);
			}
		}

		// 適用制限の表示・非表示処理
		if (TextUtils.equals(couponData.mPayTiming, "1")) {
			// Only a pay-timing of "1" shows the restriction note; every other value hides it.
			mTextCouponPayTiming.setText(getString(R.string.coupon_gift_lte_only_available));
			mTextCouponPayTiming.setVisibility(View.VISIBLE);
		} else {
			mTextCouponPayTiming.setVisibility(View.GONE);
		}

		// フォントサイズ調整
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		// At a scaled density of at most 1.5, the three longer lines switch to the small text
		// size; larger scales keep the layout sizes.
		if (displayMetrics.scaledDensity <= 1.5) {
			mTextPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size_small));
			mTextPresent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size_small));
			mTextFromName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size_small));
		}

		// メッセージ入力欄表示設定と　ボタンの文言設定
		mEditMessage.setVisibility(View.VISIBLE);
		// An empty or "0" price, or an own coupon, gets the present label; a priced coupon from
		// another source gets the settlement label.
		if (TextUtils.isEmpty(couponData.mPrice) || TextUtils.equals(couponData.mPrice, "0") || getArguments().getBoolean("isMyCoupon")) {
			// 無料またはマイクーポンの場合はプレゼントボタン
			mTextCouponButton.setText(getString(R.string.coupon_gift_coupon_present_button));
		} else {
			// 有料の場合は決済ボタン
			mTextCouponButton.setText(getString(R.string.coupon_gift_settlement_button));
		}

		// Firebaseログ送信
		String couponPrice = couponData.mPrice;
		String couponCapacity = couponData.mCapacity;
		String couponExpiry = couponData.mEndDateTime;

		// Runs every time the view is created, so a recreated view logs the confirm event again.
		FirebaseAnalyticsUtil.logChargeEventWithAmount(getActivity().getApplicationContext(), "dataPresentGiftConfirm",
				couponCapacity, couponExpiry, couponPrice);

	}

	@OnClick(R.id.button_gift_coupon)
	void onClickGiftCouponButton() {
		// Loading is switched on before the request so that sendCoupon's callbacks can switch it
		// off.
		setLoadingState(true);
		sendCoupon();
	}

	@OnClick(R.id.button_close_keyboard)
	void onCloseKeyboardButton() {
		hideKeyboard2();
	}

	@Override
	protected boolean allowsSwipeBack() {
		// During a send, true is returned without leaving the screen; in COMPLETE the app goes
		// home before returning true.
		if (sending) {
			return true;
		} else if (mode == MODE.COMPLETE) {
			showHome();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isHeaderHidden() {
		return sending;
	}

	@Override
	protected boolean isCartVisible() {
		return true;
	}

	@Override
	public void onErrorAction(int requestCode, int resultCode, Bundle arguments) {
		// arguments must be non-null; the to_main flag chooses going home over closing the
		// activity.
		if (arguments.getBoolean("to_main")) {
			showHome();
		} else {
			finishActivity();
		}
	}

	/**
	 * 送信結果を返すリスナー
	 */
	public interface OnCompleteListener {

		void onCouponGiftResult(CpsResponse response, String message, boolean isMyCoupon, String selectType);

	}

	private enum MODE {
		INPUT,
		COMPLETE
	}

	@Override
	protected int getTitleRes() {
		return R.string.information_dialog_buy_coupon_present_send_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LogUtil.log("CouponGiftFragment", "onCreateView: savedInstanceState=" + savedInstanceState);
		// With no container nothing is inflated and no listener is added.
		if (container == null) {
			return null;
		}

		rootView = inflater.inflate(R.layout.fragment_coupon_gift, container, false);
		unbinder = ButterKnife.bind(this, rootView);

		// Filling the views right after binding also sets the coupon field that a later send
		// depends on.
		showCouponInfo();

		if (getActivity().getWindow() == null) {
			return null;
		}
		// Resize mode lets rootView shrink when the keyboard opens, which the listener below uses
		// to detect the keyboard; onDestroyView switches back to pan.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// キーボード表示時に下部にキーボード閉じるボタン用のViewを表示する。
		if (layoutListener == null) {
			// Threshold in pixels: 150 dp above API 28, 100 dp at 28 and below, e.g. density 3.0
			// gives 450 or 300 px.
			final int diff = (int) (getResources().getDisplayMetrics().density * (Build.VERSION.SDK_INT > 28 ? 150 : 100));
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					LogUtil.log("CouponGiftFragment", "onGlobalLayout: root=" + rootView.getRootView().getHeight() + ", now=" + rootView.getHeight());
					if (mLayoutCloseKeyboard != null) {
						// The height the root view loses to the keyboard must exceed diff, e.g.
						// 2400 minus 1500 is 900, above 450, so the bar shows in INPUT mode.
						if (rootView.getRootView().getHeight() - rootView.getHeight() > diff && mode == MODE.INPUT) {
							mLayoutCloseKeyboard.setVisibility(View.VISIBLE);
						} else {
							mLayoutCloseKeyboard.setVisibility(View.GONE);
						}
					}
				}
			};
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removing the listener keeps the old view tree from calling into this fragment; resetting
		// it to null lets a new view add a fresh one.
		if (layoutListener != null && rootView != null) {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			layoutListener = null;
		}
		// Must run before unbind, which sets mEditMessage to null and would make hideKeyboard2
		// return without hiding.
		hideKeyboard2();
		if (unbinder != null) {
			unbinder.unbind();
		}
		if (getActivity().getWindow() == null) {
			return;
		}
		// Undoes the resize mode set in onCreateView.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
}
