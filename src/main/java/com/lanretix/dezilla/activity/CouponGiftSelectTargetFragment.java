/*
 * Lets the user pick who receives a gift coupon, using three tabs: typing a phone number and a
 * katakana name, choosing a past gift recipient fetched from the server, or choosing a nearby
 * device found by a D2D scan. onActivityCreated sets up text watchers that control the OK button,
 * requests the history list and hides the scan tab where it cannot be used. The tab handlers then
 * switch the three areas through selectCategory, which also stops any scan when the user leaves
 * the scan tab. Each path ends in showDetailFragment with a number, an optional name and a label
 * telling how the target was chosen. currentCategory, searchNotSupported and needsReset carry
 * state across callbacks and lifecycle steps.
 */
package com.lanretix.dezilla.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetCouponHistoryRequest;
import com.lanretix.dezilla.http.cps.GetCouponHistoryResponse;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;

/**
 * Screen navigation, error display and the D2D search hooks come from the base class and
 * elsewhere; this class owns the view state and the three ways of picking a target.
 */
public class CouponGiftSelectTargetFragment extends CouponGiftSelectTargetBaseFragment {
    private static final String TAG = "CouponGiftSelectTargetFragment";

    private Unbinder unbinder;

    @BindView(R.id.category_input)
    View mCategoryInput;
    @BindView(R.id.category_history)
    View mCategoryHistory;
    @BindView(R.id.category_bluetooth)
    View mCategoryBluetooth;

    @BindView(R.id.layout_input_area)
    View mLayoutInputArea;
    @BindView(R.id.layout_history_area)
    View mLayoutHistoryArea;
    @BindView(R.id.layout_bluetooth_area)
    View mLayoutBluetoothArea;

    @BindView(R.id.edit_number)
    EditText mEditNumber;
    @BindView(R.id.edit_name)
    EditText mEditName;

    @BindView(R.id.layout_history_base)
    LinearLayout mLayoutHistoryBase;
    @BindView(R.id.text_empty_history)
    View mTextEmptyHistory;

    @BindView(R.id.button_ok)
    View mButtonOk;

    @BindView(R.id.button_start_search)
    Button mButtonStartSearch;
    @BindView(R.id.layout_bluetooth_base)
    LinearLayout mLayoutBluetoothBase;

    @BindView(R.id.image_searching)
    ImageView mImageSearching;

    @BindView(R.id.text_d2d_error_message)
    TextView mTextD2dErrorMessage;
    @BindView(R.id.text_d2d_select_target_message)
    View mTextD2dSelectTargetMessage;

    /**
     * Selected tab: 1 input, 2 history, 3 scan. It is 0 until onActivityCreated sets 1, so before
     * that any real tab counts as a change in selectCategory.
     */
    private int currentCategory = 0;
    /**
     * Set by the -5 scan error and never cleared, so later tab switches keep showing the error
     * text and the search button stays disabled.
     */
    private boolean searchNotSupported = false;
    /**
     * Set by error type 4 in onErrorAction and used once by the next onResume to clear both
     * inputs.
     */
    private boolean needsReset = false;
    /**
     * Taken from the activity in onActivityCreated; selectCategory uses it, so tab clicks must not
     * arrive before that.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Packs the coupon, token, return screen id and ownership flag into arguments under fixed
     * keys; backId is stored under "screenId", so code that reads it must use that key.
     */
    public static CouponGiftSelectTargetFragment newInstance(
            GetGiftCouponListResponse.Coupon couponData, String token, int backId,
            boolean isMyCoupon) {
        Bundle args = new Bundle();
        args.putParcelable("extra_coupon_data", couponData);
        args.putString("extra_token", token);
        args.putInt("screenId", backId);
        args.putBoolean("isMyCoupon", isMyCoupon);

        CouponGiftSelectTargetFragment fragment = new CouponGiftSelectTargetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early when the activity or either EditText is gone, for example after unbind has
     * nulled the fields. It asks the system to hide the keyboard for both fields' windows.
     */
    private void hideKeyboard3() {
        if(getActivity() == null || mEditNumber == null || mEditName == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
    }

    @Override
    protected int getTitleRes() {
        return R.string.data_coupon_gift_title;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onErrorAction(int requestCode, int errorType, Bundle bundle) {
        // Type 4 reopens this target screen and marks the inputs for clearing on resume, type 3
        // goes home, and any other type closes the activity.
        if ((errorType
                == 4)) {
            openScreen("gift_select_target", true);
            needsReset = true;
        } else if ((errorType == 3)) {
            showHome();
        }
        else {
            finishActivity();
        }
    }

    /**
     * Runs after the view exists, because every step uses the bound views. The order matters:
     * watchers first, then the OK button is forced off, then the history request, then the initial
     * tab state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEditName.addTextChangedListener(new TextWatcher() {

            // Text length captured just before each edit, so afterTextChanged can tell a deletion
            // from an insertion.
            int previousLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debug(TAG, "onTextChanged: s=" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debug(TAG, "afterTextChanged: s=" + s);

                // An empty name always disables OK, and this check comes before the deletion
                // check. Clearing the field therefore disables the button even though the length
                // shrank.
                if (s.length() == 0) {
                    mButtonOk.setEnabled(false);
                    return;
                }
                // Deletions skip filtering and leave the button state as it was. This check also
                // stops re-entry: each s.delete below fires the watcher again with a shorter text,
                // and that nested call returns here.
                if ((s.toString().length()) < (previousLength)) {
                    return;
                }
                // IME の変換中（下線付き）の入力はそのままにする
                Object[] spans = s.getSpans(0, s.length(), Object.class);
                // Text still being composed in the IME is left unfiltered until it is committed,
                // so the filter does not cut into partial input.
                if (spans != null && spans.length > 0) {
                    for (Object span : spans) {
                        if (span instanceof UnderlineSpan) {
                            return;
                        }
                    }
                }

                // 全角カタカナのみ
                for (int i = s.length() - 1; i >= 0; i--) {
                    // Walks backwards so that deleting index i does not shift the characters still
                    // to be checked. For example, "アbイ" checks 'イ' (kept), then 'b' (deleted),
                    // then 'ア' (kept), leaving "アイ".
                    char c = s.charAt(i);
                    // Keeps only characters from U+30A0 to U+30FF, the Unicode Katakana block;
                    // everything else, including half-width katakana and Latin letters, is
                    // removed.
                    if (!('\u30a0' <= c && c <= 'ヿ')) {
                        s.delete(i, i + 1);
                    }
                }
                // OK needs both fields to be non-empty after filtering; a name made only of
                // invalid characters becomes empty and disables the button.
                if ((s.length() > 0) && (mEditNumber.getText().length() > 0)) {
                    mButtonOk.setEnabled(true);
                } else {
                    mButtonOk.setEnabled(false);
                }
            }
        });

        // The number field is not filtered; each change only rechecks that both fields have text.
        mEditNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debug(TAG, "afterTextChanged: s=" + s);

                if (s.length() > 0 && (mEditName.getText().length() > 0)) {
                    mButtonOk.setEnabled(true);
                } else {
                    mButtonOk.setEnabled(false);
                }
            }
        });

        // The button starts disabled because neither watcher has fired yet on the initial empty
        // text.
        mButtonOk.setEnabled(false);

        inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // history
        String number = PreferenceUtil.getSelectedLineHash(getActivity());
        // Turns the stored line hash into a line number through the main response; with no main
        // response the request is sent with a null number.
        if (getMainResponse() != null) {
            number = getMainResponse().getLineByHash(number);
        } else {
            number = null;
        }
        // Removes hyphens so the request gets digits only, for example "12-34" becomes "1234".
        // Null or empty numbers are passed through unchanged.
        if (!TextUtils.isEmpty(number)) {
            number = number.replace("-", "");
        }
        // The loading state is cleared only inside the callback, and only if the activity is still
        // alive.
        setLoadingState(true);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), new GetCouponHistoryRequest(number),
                new JsoupHelper.Listener3() {
                    @Override
                    public void onResult(CpsResponse response) {
                        LogUtil.info(TAG, "onResponse: response=" + response);

                        // The reply can arrive after the user has left the screen; without this
                        // check the UI calls below would run on a finishing activity.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        setLoadingState(false);

                        if ((response instanceof GetCouponHistoryResponse)
                                && response.isSuccess()) {
                            GetCouponHistoryResponse getGiftHistoryListResponse =
                                    (GetCouponHistoryResponse) response;
                            // The view may have been destroyed while the request was pending.
                            if (mLayoutHistoryBase == null) {
                                return;
                            }
                            // Existing children of the history base are cleared only when at least
                            // one entry arrived, so an empty list leaves the base's initial
                            // content in place.
                            if (!getGiftHistoryListResponse.giftHistories.isEmpty()) {
                                mLayoutHistoryBase.removeAllViews();
                            }
                            for (GetCouponHistoryResponse.CouponGiftHistory history
                                    : getGiftHistoryListResponse.giftHistories) {
                                addHistoryMember(history);
                            }
                        } else if (response instanceof CpsErrorResponse) {
                            // Error responses go to the shared CPS error display with this
                            // fragment as the target; any other failed or unexpected response
                            // opens the result screen with codes 2 and 2 and an empty bundle.
                            showCpsError(
                                    (CpsErrorResponse) response, null,
                                    (BaseFragment) CouponGiftSelectTargetFragment.this,
                                    "getCouponHistoryErrs");
                        } else {
                            final Bundle bundle = new Bundle();
                            showResultScreen(
                                    2, 2, bundle,
                                    (BaseFragment) CouponGiftSelectTargetFragment.this);
                        }

                    }
                });

        // 端末が D2D 未対応 または Android 9 以降は非表示とする
        if (!isD2DReady() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The scan tab is removed when D2D is not ready or the device runs API 28 (Android 9)
            // or later, whichever holds.
            mCategoryBluetooth.setVisibility(View.GONE);
        }

        // The input tab is marked as the starting tab, so a later tap on it is ignored by
        // selectCategory.
        currentCategory = 1;
        mCategoryInput.setSelected(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "onActivityResult: requestCode=" + requestCode
                + ", resultCode=" + resultCode + ", data=" + data);
        // Request code 1 matches the contact picker started in onShowAddressbook; results from
        // cancelled picks or other requests are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // アドレス帳で選択された連絡先の電話番号を設定
                Uri personUri = data.getData();
                // Reads the picked row's _ID, appends it to the phone content URI, then reads the
                // NUMBER column of that row. The number is put into the field as given, hyphens
                // included.
                Cursor mCursor = getActivity().managedQuery(personUri, null, null, null, null);
                mCursor.moveToFirst();
                int idIndex = mCursor.getColumnIndex(ContactsContract.Contacts._ID);
                long contactId = mCursor.getLong(idIndex);
                Uri phoneUri = ContentUris.withAppendedId(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactId);
                Cursor phoneCursor = getActivity().managedQuery(phoneUri, null, null, null, null);
                phoneCursor.moveToFirst();
                int numIndex = phoneCursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                String num = phoneCursor.getString(numIndex);
                LogUtil.info(TAG, "number" + "=" + num);

                // Setting the text fires the number watcher, which enables OK only if a name is
                // already present.
                mEditNumber.setText(num);
            }
        }
    }

    @OnClick(
             {R.id.category_input, R.id.category_history, R.id.category_bluetooth}
    )
    void onCategory(View v) {
        int category = -1;
        // Maps each tab view to its category number; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.category_input:
                category = 1;
                break;
            case R.id.category_history:
                category = 2;
                break;
            case R.id.category_bluetooth:
                category = 3;
                break;
            default:
                return;
        }
        selectCategory(category);
    }

    /**
     * Does nothing when the tab is already selected, which also keeps a running scan going when
     * the scan tab is tapped again.
     */
    private void selectCategory(int category) {
        if (category == currentCategory) {
            return;
        }
        // Any tab other than input hides the keyboard for the name field.
        if (category != 1) {
            inputMethodManager.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
        }
        // Leaving or skipping the scan tab stops the scan and resets its area: the search button
        // shows its start text, the results list is emptied and the still image replaces the
        // animation.
        if (category != 3) {
            stopBluetoothScan();
            mButtonStartSearch.setVisibility(View.VISIBLE);
            mButtonStartSearch.setText(R.string.coupon_gift_select_target_bluetooth_start_search);
            mTextD2dSelectTargetMessage.setVisibility(View.GONE);

            // After a -5 error the not-supported message stays visible across tab switches because
            // searchNotSupported is never reset.
            mTextD2dErrorMessage.setVisibility(searchNotSupported ? View.VISIBLE : View.GONE);

            mLayoutBluetoothBase.removeAllViews();
            mImageSearching.setImageResource(R.drawable.ageru_anime_gray_00);
        }
        // All three tabs are deselected first, so exactly one is selected after the switch below;
        // an unknown category would leave none selected.
        mCategoryInput.setSelected(false);
        mCategoryHistory.setSelected(false);
        mCategoryBluetooth.setSelected(false);
        switch (category) {
            case 1:
                mCategoryInput.setSelected(true);
                mLayoutInputArea.setVisibility(View.VISIBLE);
                mLayoutHistoryArea.setVisibility(View.GONE);
                mLayoutBluetoothArea.setVisibility(View.GONE);
                break;
            case 2:
                mCategoryHistory.setSelected(true);
                mLayoutInputArea.setVisibility(View.GONE);
                mLayoutHistoryArea.setVisibility(View.VISIBLE);
                mLayoutBluetoothArea.setVisibility(View.GONE);
                break;
            case 3:
                mCategoryBluetooth.setSelected(true);
                mLayoutInputArea.setVisibility(View.GONE);
                mLayoutHistoryArea.setVisibility(View.GONE);
                mLayoutBluetoothArea.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Stored last, so the guards in selectCategory and in the scan error callback see the new
        // tab only once the UI has changed.
        currentCategory = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_gift_select_target, container, false);
        // The returned unbinder is used in onDestroyView to release the views.
        unbinder = ButterKnife.bind(this, view);
        FirebaseAnalyticsUtil.logEvent("dataPresentGiftTargetChoice", getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard must be hidden before unbind, because after unbind hideKeyboard3 finds the
        // fields null and returns without doing anything.
        hideKeyboard3();
        // After this all bound view fields are null; the history callback and hideKeyboard3 check
        // for that.
        unbinder.unbind();
        stopBluetoothScan();
    }

    @OnClick({ R.id.button_ok })
    void onOk() {
        String number = mEditNumber.getText().toString();
        String name = mEditName.getText().toString();
        LogUtil.info(TAG, "onOk: number=" + number + ", name=" + name);
        // Checked again here because the button state can lag behind the fields, for example after
        // a deletion skipped by the name watcher.
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
            hideKeyboard3();
            showDetailFragment(number, name, "新規入力");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing both fields fires the watchers, which see empty text and disable OK.
        if (needsReset) {
            mEditName.setText("");
            mEditNumber.setText("");

            needsReset = false;
        }
    }

    @OnClick({ R.id.button_show_addressbook })
    void onShowAddressbook() {
        Intent pickContacts = new Intent(
                Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // If no app can handle the pick intent, the exception is logged and nothing else happens.
        try {
            startActivityForResult(pickContacts, 1);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

    }

    @OnClick({ R.id.button_start_search })
    void onStartSearch() {
        // Swaps the start button for the searching message and the animation before the scan
        // begins; an error later in the scan listener restores the button.
        mButtonStartSearch.setVisibility(View.GONE);
        mTextD2dErrorMessage.setVisibility(View.GONE);
        mTextD2dSelectTargetMessage.setVisibility(View.VISIBLE);

        AnimationDrawable animation;
        // The drawable is cast to AnimationDrawable and started at once; selectCategory or a scan
        // error stops it by replacing the image.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.d2d_searching);
        mImageSearching.setImageDrawable(animation);
        animation.start();
        startBluetoothScan();
    }

    /**
     * Builds one row for a past recipient and appends it to the history list. The contact name row
     * is hidden when the number matches no contact. Clicking passes the raw number, not the
     * formatted one shown.
     */
    private void addHistoryMember(GetCouponHistoryResponse.CouponGiftHistory history) {
        View layout = LayoutInflater.from(getActivity()).inflate(
                R.layout.include_gift_select_member_item, mLayoutHistoryBase, false);

        View selectBase = layout.findViewById(R.id.layout_gift_member_select_base);
        ViewGroup.LayoutParams para = selectBase.getLayoutParams();
        // Sets a fixed row height from resources on the inner selection base before the row is
        // added.
        para.height = getResources().getDimensionPixelSize(R.dimen.give_me_selector_height);

        TextView contactNameTextView = (TextView) layout.findViewById(R.id.gift_member_select_name_text);
        String contactName = ContactsUtil.getDisplayNameByNumber(getActivity(), history.toPhone);
        if (TextUtils.isEmpty(contactName)) {
            contactNameTextView.setVisibility(View.GONE);
        } else {
            contactNameTextView.setText(contactName);
        }

        TextView phoneTextView = (TextView) layout.findViewById(R.id.gift_member_select_number_text);
        phoneTextView.setText(ContactsUtil.formatPhoneNumber(history.toPhone));

        final String phone = history.toPhone;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(TAG, "onClick: toPhone=" + phone);
                showDetailFragment(phone, null, "履歴から選択");
            }
        });

        mLayoutHistoryBase.addView(layout);
    }

    private void addBluetoothMember(D2DActivity.ScanResult scanResult) {
        // Scan results can arrive after the fragment has detached; without an activity the row
        // cannot be inflated.
        if (getActivity() == null)  {
            return;
        }
        // Rows are matched by device id stored in their tags: the same id with the same name is a
        // duplicate and is skipped, while the same id with a different name replaces the old row.
        int bluetoothChildNumber = mLayoutBluetoothBase.getChildCount();
        for (int i = 0; i < bluetoothChildNumber; ++i) {
            View child = mLayoutBluetoothBase.getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof D2DActivity.ScanResult) {
                D2DActivity.ScanResult existScanResult = (D2DActivity.ScanResult) tag;

                if (TextUtils.equals(existScanResult.mDeviceId, scanResult.mDeviceId)) {
                    // すでに収集済み
                    if (TextUtils.equals(existScanResult.mName, scanResult.mName)) {
                        // 同じレコード
                        return;
                    }
                    // 電話番号が異なるので、最新の情報に更新する
                    mLayoutBluetoothBase.removeView(child);
                    // Only the first matching row is handled; the loop stops after removing it.
                    break;
                }
            }
        }

        LayoutInflater inf = LayoutInflater.from(getActivity());
        View layout = inf.inflate(R.layout.include_gift_select_member_item, mLayoutBluetoothBase, false);

        View selectBase = layout.findViewById(R.id.layout_gift_member_select_base);
        ViewGroup.LayoutParams para = selectBase.getLayoutParams();
        para.height = getResources().getDimensionPixelSize(R.dimen.give_me_selector_height);

        // The scan result's name field is treated as the phone number and used both for the
        // contact lookup and for the displayed text.
        final String phone = scanResult.mName;
        String contactName = ContactsUtil.getDisplayNameByNumber(getActivity(), phone);

        TextView nameTextView = (TextView) layout.findViewById(R.id.gift_member_select_name_text);
        // Results whose number matches no contact are dropped. If they replaced an older row
        // above, the device disappears from the list.
        if (TextUtils.isEmpty(contactName)) {
            return;
        } else {
            nameTextView.setText(contactName);
        }

        TextView phoneTextView = (TextView) layout.findViewById(R.id.gift_member_select_number_text);
        phoneTextView.setText(phone);

        // The tag carries the scan result for the duplicate check above and for the click handler,
        // which reads the number back from it.
        layout.setTag(scanResult);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(TAG, "onClick: tag=" + v.getTag());

                D2DActivity.ScanResult scanResult = (D2DActivity.ScanResult) v.getTag();
                showDetailFragment(scanResult.mName, null, "周囲にいる人から検索");
            }
        });

        mLayoutBluetoothBase.addView(layout);
    }

    private void startBluetoothScan() {
        // Registers the listener that receives each found device and any scan error; results go
        // straight into the scan list.
        setSearchListener(new D2DActivity.D2DSearchListner() {
            @Override
            public void onResult(D2DActivity.ScanResult scanResult) {
                LogUtil.info(TAG, "onFound: scanResult=" + scanResult);
                addBluetoothMember(scanResult);
            }

            @Override
            public void onError(int errorCode) {
                // Errors that arrive after the user has left the scan tab are ignored, since
                // selectCategory has already stopped the scan and reset the area.
                if (currentCategory != 3) {
                    // スキャンをやってない
                    return;
                }

                // Stops the scan and brings the start button back, so the user can try again
                // unless the -5 branch disables it.
                stopBluetoothScan();
                mTextD2dErrorMessage.setVisibility(View.VISIBLE);
                mButtonStartSearch.setVisibility(View.VISIBLE);
                mTextD2dSelectTargetMessage.setVisibility(View.GONE);
                // -5 disables the button and sets the sticky not-supported flag, -6 shows the
                // permission message, and any other code changes the button text to retry.
                if (errorCode == -5) {
                    mButtonStartSearch.setEnabled(false);
                    mTextD2dErrorMessage.setText(R.string.coupon_gift_select_target_bluetooth_search_not_support);
                    searchNotSupported = true;
                } else if (errorCode == -6) {
                    mTextD2dErrorMessage.setText(R.string.coupon_gift_select_target_bluetooth_search_permission_denied);
                } else {
                    mButtonStartSearch.setText(R.string.coupon_gift_select_target_bluetooth_start_search_retry);
                }

                mImageSearching.setImageResource(R.drawable.ageru_anime_gray_00);
            }
        });
    }

    /**
     * Stopping a scan is delegated entirely to resumeD2D.
     */
    private void stopBluetoothScan() {
        resumeD2D();
    }

}
