/*
 * Shows the selected line's data-charge history as one list, newest first, or a no-data message
 * when there is none. onCreateView inflates and binds the layout, then calls loadCouponHistory.
 * That method resolves the line's phone number and sends the request. A successful response goes
 * to showCouponHistory, while CPS errors and other failures open the shared error screens with
 * this fragment as listener, so follow-up actions return through onErrorAction. showCouponHistory
 * merges the three history kinds into one sorted list for CouponHistoryAdapter, which chooses
 * labels, sender or recipient and background by each entry's type; the help dialog shown in
 * onPrepare is kept so onSecondaryInit can dismiss it.
 */
package com.lanretix.dezilla.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetCouponHistoryRequest;
import com.lanretix.dezilla.http.cps.GetCouponHistoryResponse;
import com.lanretix.dezilla.http.cps.GetCouponHistoryResponse.CouponExpiredHistory;
import com.lanretix.dezilla.http.cps.GetCouponHistoryResponse.CouponGiftHistory;
import com.lanretix.dezilla.http.cps.GetCouponHistoryResponse.CouponHistory;
import com.lanretix.dezilla.http.cps.GetCouponHistoryResponse.CouponHistoryBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * データチャージ履歴
 */
public class CouponHistoryFragment extends BaseFragment implements ErrorFragment.Listener {

    /**
     * Set by the ButterKnife binding in onCreateView and nulled by unbind in onDestroyView, so it
     * is null outside that span; showCouponHistory checks it for that reason.
     */
    @BindView(R.id.coupon_list)
    ListView mListView;
    /**
     * Shown in place of the list only when all three history lists are empty.
     */
    @BindView(R.id.coupon_no_data_layout)
    TextView mNoDataLayout;

    // butterknife
    private Unbinder unbinder;

    /**
     * Null until onPrepare runs; kept so onSecondaryInit can dismiss the same dialog instance.
     */
    private HelpDialogFragment helpDialog = null;

    public static CouponHistoryFragment newInstance() {

        CouponHistoryFragment fragment = new CouponHistoryFragment();
        // An empty arguments Bundle means getArguments() returns non-null even though nothing is
        // passed.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The result arrives later in the listener, which always ends the loading state before
     * branching on success, CPS error or any other outcome.
     */
    private void loadCouponHistory() {

        // The preference lookup and the request both need the activity as Context, so nothing
        // starts while the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        // ローディング開始
        setLoadingState(true);

        // 電話番号を取得
        String phoneNo = PreferenceUtil.getSelectedLineHash(getActivity());
        // The stored preference is a hash of the selected line, and the main response maps it back
        // to the number; with no main response the request is built with a null number.
        if (getMainResponse() != null) {
            phoneNo = getMainResponse().getLineByHash(phoneNo);
        } else {
            phoneNo = null;
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            // Hyphens are stripped so only digits are sent, e.g. "090-1234-5678" becomes
            // "09012345678"; null or empty values skip this.
            phoneNo = phoneNo.replace("-", "");
        }

        // データチャージ履歴取得リクエスト作成
        GetCouponHistoryRequest request = new GetCouponHistoryRequest(
                phoneNo);

        // リクエスト送信
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {

            @Override
            public void onResult(CpsResponse response) {

                // ローディング終了
                setLoadingState(false);

                // 成功
                if (response != null &&
                    response instanceof GetCouponHistoryResponse &&
                    response.isSuccess()) {
                    // Only a GetCouponHistoryResponse that reports success is displayed; a
                    // successful response of any other type falls through to the generic branch
                    // below.
                    showCouponHistory((GetCouponHistoryResponse) response);
                }
                // 失敗
                else if (response instanceof CpsErrorResponse) {  // CPS APIエラーの場合
                    // This fragment is passed as the listener, so any action chosen on the error
                    // screen comes back through onErrorAction.
                    showCpsError((CpsErrorResponse) response, null, CouponHistoryFragment.this,
                            "getCouponHistoryErrs");
                } else {
                    // Reached for a null response, a failed GetCouponHistoryResponse, or any other
                    // non-error type.
                    showResultScreen(2,
                            2, null, CouponHistoryFragment.this);
                }
            }
        });
    }

    private void showCouponHistory(GetCouponHistoryResponse response) {

        // The response can arrive after onDestroyView has nulled mListView through unbind, or
        // after detachment, so late results are dropped.
        if (getActivity() == null || mListView == null) {
            return;
        }

        // 履歴リストのadapter生成
        List<CouponHistoryBase> list = new ArrayList<>();
        // Collections.sort is stable, so entries with equal times keep this concatenation order:
        // charges, then gifts, then expiries.
        list.addAll(response.couponHistories);
        list.addAll(response.giftHistories);
        list.addAll(response.expiredHistories);
        // An empty merged list hides the list and shows the no-data view; no adapter is set in
        // that case.
        if (list.size() == 0) {
            mListView.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
            // 日付の降順にソートする
            Collections.sort(list, new Comparator<CouponHistoryBase>() {
                @Override
                public int compare(CouponHistoryBase lhs, CouponHistoryBase rhs) {
                    Long before = DateUtil.parseDateTimeToMillis(lhs.dateTime);
                    Long after = DateUtil.parseDateTimeToMillis(rhs.dateTime);
                    // Comparing rhs to lhs reverses the order: with lhs at 1000 ms and rhs at 2000
                    // ms the result is positive, so rhs sorts first and newer entries lead.
                    return after.compareTo(before);
                }
            });
            // A new adapter is built per response, replacing any earlier one on the ListView.
            CouponHistoryAdapter adapter = new CouponHistoryAdapter(getActivity(), list);
            // ListViewセット
            mListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onPrepare() {
        // ヘルプダイアログを生成して表示する
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(),
                R.string.help_data_coupon_history);
        // The dialog reference is kept in helpDialog so the later onSecondaryInit callback can
        // close it.
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onSecondaryInit() {
        // ヘルプダイアログがまだ生成されていない場合は何もしない   //
        if (helpDialog != null){
            // dismissAllowingStateLoss avoids an exception if the dialog is dismissed after state
            // has been saved.
            helpDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getTitleRes() {

        return R.string.data_coupon_list_title;
    }

    @Override
    public void onErrorAction(int requestId, int errorId, Bundle param) {

        // Follow-up from the error screens opened in loadCouponHistory: errorId 3 returns home, 2
        // closes the activity, and any other id does nothing.
        if (errorId == 3) {
            showHome();
        } else if (errorId == 2) {
            // 画面を閉じる
            getActivity().finish();
        }
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    //***** OnClick系メソッド *****//
    @OnClick(R.id.button_back)
    void onClickBackButton() {
        // Bound to button_back by the generated binding; closing the side bar is its only action.
        closeSideBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {

        LogUtil.log("CouponHistoryFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // rootViewチェック
        if (rootView == null) {
            // With no container, no view is created, so no binding or history load happens.
            return null;
        }

        // レイアウト生成
        View view = inflater.inflate(R.layout.fragment_coupon_history, rootView, false);

        // バインディング
        unbinder = ButterKnife.bind(this, view);

        // The load starts after binding so mListView and mNoDataLayout are already set when the
        // response arrives.
        loadCouponHistory();

        FirebaseAnalyticsUtil.logEventNonInteractive("dataPresentHistory", getActivity());

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // バインド解除
        if (unbinder != null) {
            // unbinder stays null if onCreateView returned early without a container; unbinding
            // nulls the bound views so a late response is ignored.
            unbinder.unbind();
        }
    }

    //history adapter
    public class CouponHistoryAdapter extends ArrayAdapter<CouponHistoryBase> {

        @Override
        public boolean isEnabled(int position) {
            // Every row is display-only, so no position is clickable or selectable.
            return false;
        }

        public CouponHistoryAdapter(Context context, List<CouponHistoryBase> historyList) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the adapter's default one.
            super(context, 0, historyList);
        }

        /**
         * Reuses convertView with its ViewHolder kept in the tag, fills the fields common to all
         * entries, then branches on the runtime type: CouponHistory and CouponExpiredHistory show
         * a sender, and every other entry is cast to CouponGiftHistory and shows its recipient.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.include_history_coupon_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final CouponHistoryBase history = getItem(position);
            holder.nameView.setText(history.couponName);
            holder.capacityView.setText(
                getString(R.string.coupon_gift_charge_capacity) + history.capacity +
                getString(R.string.coupon_gift_charge_capacity_gb));
            holder.periodView.setText(
                getString(R.string.coupon_gift_charge_period) + history.period +
                    "日");
            // The present view is hidden for every entry type.
            holder.presentView.setVisibility(View.GONE);

            if(history instanceof CouponHistory) {
                CouponHistory data = (CouponHistory)history;
                // 金額
                if (TextUtils.isEmpty(history.price)) {
                    // An empty price shows as 0; otherwise the string is parsed and grouped with
                    // the default locale, e.g. "1500" shows as 1,500.
                    holder.priceView.setText(
                            getString(R.string.coupon_gift_charge_price) + "0" +
                                    getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    holder.priceView.setText(
                            getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.valueOf(history.price)) +
                                    getString(R.string.coupon_gift_charge_price_yen));
                }

                holder.dateView.setText(
                    getString(R.string.coupon_gift_charge_history_date) + data.dateTime);
                // fromType "1" shows a fixed sender label; otherwise the sender is looked up in
                // contacts by number, falling back to the formatted number when no name is found.
                if (TextUtils.equals(data.fromType, "1")) {
                    holder.fromView.setText(
                            getString(R.string.coupon_gift_charge_from) + "au");
                } else {
                    String name = ContactsUtil.getDisplayNameByNumber(getActivity(), data.fromPhoneNo);
                    if (TextUtils.isEmpty(name)) {
                        holder.fromView.setText(
                            getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(data.fromPhoneNo));
                    } else {
                        holder.fromView.setText(
                                getString(R.string.coupon_gift_charge_from) + name);
                    }
                }

                // 背景色変更
                int left = holder.bottomLayout.getPaddingLeft();
                int top = holder.bottomLayout.getPaddingTop();
                int right = holder.bottomLayout.getPaddingRight();
                int bottom = holder.bottomLayout.getPaddingBottom();
                // Setting a background resource can replace the view's padding with the
                // drawable's, so the four values read above are restored right after; the same
                // step is repeated in each branch.
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_base_b_bottom_4);
                holder.bottomLayout.setPadding(left, top, right, bottom);
            } else if(history instanceof CouponExpiredHistory) {
                // Rendered like a charge entry except for the date label and the background
                // drawable.
                CouponExpiredHistory data = (CouponExpiredHistory)history;
                // 金額
                if (TextUtils.isEmpty(history.price)) {
                    holder.priceView.setText(
                            getString(R.string.coupon_gift_charge_price) + "0" +
                                    getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    holder.priceView.setText(
                            getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.valueOf(history.price)) +
                                    getString(R.string.coupon_gift_charge_price_yen));
                }

                holder.dateView.setText(
                    getString(R.string.coupon_gift_expired_history_date) + data.dateTime);
                if (TextUtils.equals(data.fromType, "1")) {
                    holder.fromView.setText(
                            getString(R.string.coupon_gift_charge_from) + "au");
                } else {
                    String name = ContactsUtil.getDisplayNameByNumber(getActivity(), data.fromPhoneNo);
                    if (TextUtils.isEmpty(name)) {
                        holder.fromView.setText(
                            getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(data.fromPhoneNo));
                    } else {
                        holder.fromView.setText(
                                getString(R.string.coupon_gift_charge_from) + name);
                    }
                }

                // 背景色変更
                int left = holder.bottomLayout.getPaddingLeft();
                int top = holder.bottomLayout.getPaddingTop();
                int right = holder.bottomLayout.getPaddingRight();
                int bottom = holder.bottomLayout.getPaddingBottom();
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_base_b_bottom_2);
                holder.bottomLayout.setPadding(left, top, right, bottom);
            } else {
                // Any entry that is neither a CouponHistory nor a CouponExpiredHistory is cast
                // here.
                CouponGiftHistory data = (CouponGiftHistory)history;
                if (TextUtils.isEmpty(history.price)) {
                    // An empty price shows 0 under the present price label.
                    holder.priceView.setText(
                      getString(R.string.coupon_gift_present_charge_price) + "0" +
                      getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    // Exactly "0" uses the charge price label, while any other value uses the
                    // present label, e.g. "500" shows the present label with 500.
                    if (TextUtils.equals(history.price, "0")) {
                        holder.priceView.setText(
                                getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.valueOf(history.price)) +
                                        getString(R.string.coupon_gift_charge_price_yen));
                    } else {
                        holder.priceView.setText(
                                getString(R.string.coupon_gift_present_charge_price) + String.format("%,d", Integer.valueOf(history.price)) +
                                        getString(R.string.coupon_gift_charge_price_yen));
                    }
                }

                holder.dateView.setText(
                    getString(R.string.coupon_gift_gift_history_date) + data.dateTime);

                // For gifts the recipient's name or formatted number goes into fromView, prefixed
                // with the "to" label instead of "from".
                String name = ContactsUtil.getDisplayNameByNumber(getActivity(), data.toPhone);
                if (TextUtils.isEmpty(name)) {
                    holder.fromView.setText(
                        getString(R.string.coupon_gift_charge_to) + ContactsUtil.formatPhoneNumber(data.toPhone));
                } else {
                    holder.fromView.setText(
                            getString(R.string.coupon_gift_charge_to) + name);
                }

                // 背景色変更
                int left = holder.bottomLayout.getPaddingLeft();
                int top = holder.bottomLayout.getPaddingTop();
                int right = holder.bottomLayout.getPaddingRight();
                int bottom = holder.bottomLayout.getPaddingBottom();
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_base_b_bottom_5);
                holder.bottomLayout.setPadding(left, top, right, bottom);
            }

            return view;
        }

        /**
         * Holds a row's views, found once when the row is inflated, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {

            TextView nameView;
            TextView capacityView;
            TextView priceView;
            TextView dateView;
            TextView periodView;
            TextView presentView;
            TextView fromView;
            LinearLayout bottomLayout;

            public ViewHolder(View view) {

                nameView = (TextView) view.findViewById(R.id.history_coupon_item_name);
                capacityView = (TextView) view.findViewById(R.id.history_coupon_item_capacity);
                priceView = (TextView) view.findViewById(R.id.history_coupon_item_price);
                dateView = (TextView) view.findViewById(R.id.history_coupon_item_date);
                periodView = (TextView) view.findViewById(R.id.history_coupon_item_period);
                presentView = (TextView) view.findViewById(R.id.history_coupon_item_present);
                fromView = (TextView) view.findViewById(R.id.history_coupon_item_from);
                bottomLayout = (LinearLayout) view.findViewById(R.id.history_coupon_bttom_layout);
            }
        }
    }
}
