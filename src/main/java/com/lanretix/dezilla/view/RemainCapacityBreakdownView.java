/*
 * Builds a breakdown of the selected line's remaining data as a list of rows: the monthly
 * allowance, its increase, additional data and the total. bindData first binds the child views and
 * stores the click listener. It then takes values from the RemainCapacityResponse when one is
 * given, or from the MainResponse line data when it is not. Next it sets the messages, the
 * month-capacity button, the step diagram, the carry-forward notice and the resurrect notice.
 * Last, it appends each row through addCapacityItem. addCapacityItem only appends rows, and
 * nothing here removes earlier ones.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.PlanCodeManager;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.html.RemainCapacityResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <pre>
 * 残容量内訳ビュー
 * </pre>
 */
public class RemainCapacityBreakdownView extends LinearLayout {

    @BindView(R.id.button_month_capacity_layout)
    FrameLayout mMonthCapacityLayout;
    @BindView(R.id.layout_remain_capacity)
    LinearLayout mLayoutRemainCapacity;
    @BindView(R.id.layout_step_description)
    LinearLayout mLayoutStepInfo;
    @BindView(R.id.text_step_description)
    TextView mStepDescriptionText;
    @BindView(R.id.image_step_table)
    ImageView mStepTableImage;
    @BindView(R.id.message_text)
    TextView mMessage;
    @BindView(R.id.carry_forward_message_text)
    TextView mCarryForwardMessage;
    @BindView(R.id.total_message_text)
    TextView mTotalMessage;
    @BindView(R.id.total_message_sub_text)
    View mTotalMessageSub;
    @BindView(R.id.add_data_resurrect_message_layout)
    View mAddDataResurrectLayout;
    @BindView(R.id.add_data_resurrect_message_text)
    TextView mAddDataResurrectText;
    @BindView(R.id.remain_capacity_data)
    TextView mRemainCapacityData;
    @BindView(R.id.text_remain_capacity_title)
    TextView mTitleTextView;

    /**
     * Stored by bindData and called by onMonthCapacityButton, so a click before bindData has run
     * finds no listener.
     */
    OnMonthCapacityClickListener clickListener;

    /**
     * 月間容量のクリック時のリスナー
     */
    public interface OnMonthCapacityClickListener {
        void onMonthCapacityClick();
    }

    /**
     * Only forwards to LinearLayout; the child views are bound later, in bindData.
     */
    public RemainCapacityBreakdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 残容量レイアウトの追加
     * @param titleId 項目名
     * @param capacity 残容量
     * @param subTitle サブタイトル1
     * @param subTitle2 サブタイトル2
     * @param isShowDivider　区切り線の表示有無
     * @param title_sub 項目名の後ろに付ける文字列
     * @param isRemainShow 残量表記の表示有無
     */
    private void addCapacityItem(int titleId, BigDecimal capacity, String subTitle, String subTitle2, boolean isShowDivider, String title_sub, boolean isRemainShow){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing false returns the row itself rather than the parent, so the findViewById calls
        // below search only this row. The row is attached by the addView at the end.
        View item = inflater.inflate(R.layout.include_remain_capacity_item, mLayoutRemainCapacity, false);
        TextView textTitle = (TextView) item.findViewById(R.id.text_title);
        TextView textCapacity = (TextView) item.findViewById(R.id.text_capacity);
        View bgLine = (View) item.findViewById(R.id.bg_line);
        TextView textRemain = (TextView) item.findViewById(R.id.text_remain);
        // Callers pass "" when no suffix is wanted; a null would be appended as the text "null".
        String title = getResources().getString(titleId) + title_sub;
        textTitle.setText(title);

        // Rounds half-up to two decimals before display, e.g. 1.005 shows as 1.01 and 3 shows as
        // 3.00. Every caller checks capacity for null first.
        BigDecimal scaledValue = capacity.setScale(2, RoundingMode.HALF_UP);
        textCapacity.setText(scaledValue.toPlainString());
        // When a subtitle is null, its view keeps the visibility the layout gives it.
        if(subTitle!=null) {
            TextView subTitle1 = (TextView) item.findViewById(R.id.text_title_sub);
            subTitle1.setVisibility(VISIBLE);
            subTitle1.setText(subTitle);
        }

        if(subTitle2!=null) {
            TextView subTitle2TW = (TextView) item.findViewById(R.id.text_title_sub2);
            subTitle2TW.setVisibility(VISIBLE);
            subTitle2TW.setText(subTitle2);
        }

        // The monthly row passes false for the divider; the total row passes false for the remain
        // label.
        bgLine.setVisibility(isShowDivider?VISIBLE:GONE);
        textRemain.setVisibility(isRemainShow?VISIBLE:GONE);

        mLayoutRemainCapacity.addView(item);
    }

    /**
     * ステップ図の表示の差し替え
     */
    private int getStepDrawable(PlanCodeManager.PLAN_TYPE planType){
        // Any plan type not listed here gets -1.
        switch (planType){
            case PLAN_STAGE_STEP2:
                return R.drawable.hyo_new_start;
            case PLAN_STAGE_STEP3:
                return R.drawable.hyo_new_step;
            case PLAN_STAGE_STEP3_2:
                return R.drawable.hyo_new_step2;
            case PLAN_STAGE_STEP4:
                return R.drawable.hyo_mini_step;
            case PLAN_STAGE_STEP5:
                return R.drawable.step_table;
        }
        return -1;
    }

    /**
     * Values 1 to 8 give a circled-digit label, e.g. 2 gives "(STEP②)". Any other value, including
     * the 0 or -1 of a non-step line, gives "", so the monthly title gets no suffix.
     */
    private String getStepLabel(int remainStep){
        String label = "";
        switch (remainStep){
            case 1:
                label="(STEP\u2460)";
                break;
            case 2:
                label="(STEP\u2461)";
                break;
            case 3:
                label="(STEP\u2462)";
                break;
            case 4:
                label="(STEP\u2463)";
                break;
            case 5:
                label="(STEP\u2464)";
                break;
            case 6:
                label="(STEP\u2465)";
                break;
            case 7:
                label="(STEP\u2466)";
                break;
            case 8:
                label="(STEP\u2467)";
                break;
        }
        return label;
    }

    private void showAddDataResurrect(String addDataDeadLine, String currentDate) {
        // 復活の表示
        if (!TextUtils.isEmpty(DateUtil.addDaysToDateString(addDataDeadLine, 2))) {
            mAddDataResurrectLayout.setVisibility(VISIBLE);
            String resurrectText = getResources().getString(R.string.remain_capacity_add_data_resurrect_text);
            mAddDataResurrectText.setText(resurrectText);
        }
    }

    /**
     * データのバインド
     * 表示順番
     * 1.月間容量：ステッププランかどうかで表記は変化します。
     * 2.月間容量の増量
     * 3.追加データ：期限の表記は回線別・共有で異なる。
     * 4.合計
     */
    public void bindData(MainResponse result, RemainCapacityResponse capacity, String currentDate, OnMonthCapacityClickListener clickListener) {
        // Must come first, because every bound field used below is assigned here.
        ButterKnife.bind(this);
        // リスナー保持
        this.clickListener = clickListener;

        // Converts the stored line hash into the key that every later MainResponse lookup uses.
        String selectedLine_hashKey = result.getLineByHash(PreferenceUtil.getSelectedLineHash(getContext()));
        MainResponse.LineInfo lineInfo = result.findLine(selectedLine_hashKey);

        // Only unlimited lines change the title; other lines keep the layout's text.
        if(result.isUnlimited(selectedLine_hashKey)){
            mTitleTextView.setText(R.string.remain_capacity_title_unlimited);
        }

        // 残容量の種類ごとに容量を保持
        BigDecimal monthCapacity = null;
        BigDecimal totalCapacity = null;
        BigDecimal monthIncreaseCapacity = null;
        BigDecimal addDataCapacity = null;
        String dataTimeLimit = null;
        int stepRemain = -1;

        // With a response, all three balances come from it. Without one, the monthly value and the
        // additional value (the line's total balance) come from the line info, and the increase
        // stays null.
        if(capacity!=null)
        {
            // 残容量レスポンスから取得
            monthCapacity = capacity.getMonthlyBalance();
            monthIncreaseCapacity = capacity.getOneBalance();
            addDataCapacity = capacity.getAdditionalBalance();
        }else {
            // 回線情報から取得
            monthCapacity = result.getMonthCapacity(selectedLine_hashKey);

            addDataCapacity = result.getTotalBalance(selectedLine_hashKey);
        }

        // Decides below whether the additional-data deadline comes from the shared value or from
        // the line itself.
        boolean isShareLine = result.hasLine(selectedLine_hashKey);

        //ステップ情報チェック
        Pair<MainResponse.LineInfo, Integer> data = result.getStepInfo(selectedLine_hashKey);
        // A value above 0 marks a step plan for the title, message, label and total. 0 or less
        // counts as a normal plan.
        stepRemain = data.second;

        //各容量の表示判定
        boolean is_show_month_increase_capacity = capacity == null ? false : (BigDecimal.ZERO.compareTo(monthIncreaseCapacity) < 0);
        // The button appears only for a non-step, limited line that isAllowedLineByNumber accepts.
        boolean is_show_month_capacity_button = (stepRemain<=0 && !result.isUnlimited(selectedLine_hashKey) && result.isAllowedLineByNumber(getContext(), selectedLine_hashKey));

        mMonthCapacityLayout.setVisibility(is_show_month_capacity_button?VISIBLE:GONE);

        Integer month_title = null;
        Integer month_message = null;
        //ステッププランの場合はメッセージを変更
        if(stepRemain > 0){
            month_title = R.string.remain_capacity_month_title_step_plan;
            month_message = R.string.remain_capacity_step_plan_message;
        }else{
            month_title = R.string.remain_capacity_month_title;
            month_message = R.string.remain_capacity_normal_plan_message;
        }
        // Only the message is set here; month_title is used when the monthly row is added.
        mMessage.setText(getResources().getString(month_message));

        //繰越フラグが"1"の場合、繰り越しありのメッセージを表記
        if (TextUtils.equals(lineInfo.enable, "1")) {
            mCarryForwardMessage.setVisibility(VISIBLE);
        }

        if(result.isAllowedLineByNumber(getContext(),selectedLine_hashKey)){
            PlanCodeManager planCodeManager = PlanCodeManager.getInstance();
            // This test excludes only -1, so a stepRemain of 0 can still show the diagram when
            // hasStagePlan accepts the plan code.
            if(stepRemain != -1 && planCodeManager.hasStagePlan(data.first.planCode)){
                //プランごとのステップ図の貼り替え
                PlanCodeManager.PLAN_TYPE planType = planCodeManager.getPlanType(data.first.planCode);
                String stepDescription = planCodeManager.getPlanValue(data.first.planCode);
                // The plan value is the single format argument of the step description string.
                Object[] stepDescTextArg = new Object[]{
                        stepDescription
                };

                int imageRes = getStepDrawable(planType);
                mStepDescriptionText.setText(getResources().getString(R.string.remain_capacity_step_description, stepDescTextArg));
                mStepTableImage.setImageResource(imageRes);
                mLayoutStepInfo.setVisibility(View.VISIBLE);
            }
        }

        // The monthly row is added first, with no divider, and its title is suffixed with the step
        // label.
        if(monthCapacity!=null){
            //月間容量の表示
            addCapacityItem(month_title, monthCapacity, null, null, false, getStepLabel(stepRemain), true);
        }

        if(capacity!=null)
        {
            // 月間容量の増量の表示は残容量レスポンスがある場合のみ
            if(is_show_month_increase_capacity){
                //月間容量の増量の表示
                addCapacityItem(R.string.remain_capacity_month_increase, monthIncreaseCapacity, getResources().getString(R.string.remain_capacity_month_increase_sub_text), null, true, "", true);
            }
        }

        // Covers a response that lacks an additional balance. Without a response, this reloads the
        // same line total already fetched above.
        if(addDataCapacity == null)
            addDataCapacity = result.getTotalBalance(selectedLine_hashKey); //取得できない場合は回線情報の値を使う
        // compareTo ignores scale, so 0.00 counts as zero and hides the row, which equals would
        // not do.
        boolean is_show_add_data_capacity = addDataCapacity != null && (addDataCapacity.compareTo(BigDecimal.ZERO) != 0);

        if(is_show_add_data_capacity){
            String addDataTextSubTitle = null;
            String addDataCapacity_title_sub_text = getResources().getString(R.string.remain_capacity_add_title_sub_text);

            //追加データの表示
            if(isShareLine) {
               dataTimeLimit = result.shrAddExp;
               addDataTextSubTitle = getResources().getString(R.string.remain_capacity_data_deadline, dataTimeLimit);
            }else{
                dataTimeLimit = lineInfo.exp;
                switch(lineInfo.addDataDeadlineType) {
                    case TYPE_LINE_MONTHLY:
                        addDataTextSubTitle = getResources().getString(R.string.remain_capacity_data_deadline, dataTimeLimit);
                        break;
                    case TYPE_LINE_RESET:
                        addDataTextSubTitle = getResources().getString(R.string.remain_capacity_line_deadline, dataTimeLimit);
                        break;
                }
            }
            addCapacityItem(R.string.remain_capacity_add_title, addDataCapacity, addDataCapacity_title_sub_text, addDataTextSubTitle, true, "", true);

            // 期限切れのデータは復活可能の表示
            if (result.getDataTimeLimit(dataTimeLimit, currentDate) == MainResponse.ADD_DATA_TIME_LIMIT.EXPIRED) {
                showAddDataResurrect(dataTimeLimit, currentDate);
            }
        }

        // The total comes from the response when present, otherwise from getAvailableData with
        // false.
        totalCapacity = capacity!=null? capacity.getTotalBalance() : result.getAvailableData(selectedLine_hashKey, false);

        if(totalCapacity != null)//月合計の表示
        {
            // The step subtitle needs both a positive stepRemain and isStepPlan.
            if(stepRemain > 0 && result.isStepPlan(selectedLine_hashKey)){
                addCapacityItem(R.string.remain_capacity_total_title, totalCapacity, getResources().getString(R.string.remain_capacity_total_title_sub_text), null, true, "", false);
            }else{
                addCapacityItem(R.string.remain_capacity_total_title, totalCapacity, null, null, true, "", false);
            }

            // The message is chosen in order: step plan first, then unlimited, then the normal
            // total message.
            int remain_message = stepRemain > 0 && result.isStepPlan(selectedLine_hashKey)? R.string.remain_capacity_total_message_step : result.isUnlimited(selectedLine_hashKey)?R.string.remain_capacity_total_message_unlimited:R.string.remain_capacity_total_message;
            mTotalMessage.setText(remain_message);

            mTotalMessage.setVisibility(VISIBLE);
            mTotalMessageSub.setVisibility(VISIBLE);

        } else {
            // Without a total, no total row is added and both total messages are hidden.
            mTotalMessage.setVisibility(GONE);
            mTotalMessageSub.setVisibility(GONE);
        }

        // responseDate is the format argument of the data-date caption.
        mRemainCapacityData.setText(getResources().getString(R.string.remain_capacity_data, result.responseDate));
    }


    /**
     * Reached through the binding's debouncing listener on button_month_capacity; it relies on
     * bindData having stored clickListener.
     */
    @OnClick(R.id.button_month_capacity)
    void onMonthCapacityButton() {
        clickListener.onMonthCapacityClick();
    }
}
