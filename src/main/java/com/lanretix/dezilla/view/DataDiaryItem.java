/*
 * A row of the data diary list that inflates its own layout and shows a summary (type, date,
 * capacity) above a collapsible detail area that is rebuilt on every bind. bind chooses gift or
 * charge content by the item's runtime class and adds one bold 12sp TextView per detail line. The
 * expanded state is read from info.isReceived on bind and written back by onClickItem, so it
 * follows the item when a row is reused. bind must run with a non-null item before any click,
 * since onClickItem writes to info.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.DataDiaryFragment;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.cps.ChargeHistoryResponse;
import com.lanretix.dezilla.http.cps.GiftHistoryResponse;

import java.text.SimpleDateFormat;

public class DataDiaryItem extends LinearLayout {

  @BindView(R.id.detail_information)
  LinearLayout linearLayout;

  @BindView(R.id.type)
  TextView type;

  @BindView(R.id.date)
  TextView date;

  @BindView(R.id.capacity)
  TextView capacity;

  @BindView(R.id.gift_sender_receiver)
  TextView giftSenderReceiver;

  DataDiaryFragment.DataDiaryInfo info;

  public DataDiaryItem(Context context) {
    super(context);
    inflateView(context);
  }

  /**
   * Inflating with this as root attaches the layout's children to this row, which ButterKnife.bind
   * then looks up; the constructor calls it so the fields are ready before bind.
   */
  public void inflateView(Context context) {
    inflate(context, R.layout.include_data_diary_item, this);
    ButterKnife.bind(this);
  }

  public void bind(DataDiaryFragment.DataDiaryInfo historyItem, String phoneName) {
    // A null item returns at once and leaves whatever the row last showed.
    if (historyItem == null) {
      return;
    }
    info = historyItem;
    // isReceived decides whether the detail area starts open, and the button drawable is set to
    // match.
    if (historyItem.isReceived) {
      findViewById(R.id.detail).setVisibility(View.VISIBLE);
      findViewById(R.id.detail_button).setBackgroundResource(R.drawable.data_diary_detail_button_up_selector);
    } else {
      findViewById(R.id.detail).setVisibility(View.GONE);
      findViewById(R.id.detail_button).setBackgroundResource(R.drawable.data_diary_detail_button_down_selector);
    }

    // Removes detail lines added by an earlier bind so a reused row does not collect them.
    linearLayout.removeAllViewsInLayout();

    if (historyItem instanceof GiftHistoryResponse.GiftHistory) {
      GiftHistoryResponse.GiftHistory gift = (GiftHistoryResponse.GiftHistory) historyItem;

      if (type != null) {
        type.setText(R.string.data_diary_data_gift);
      }
      if (date != null) {
        // M/d gives month and day without padding, e.g. 3/5 for March 5; no locale is given, so
        // the default one is used.
        date.setText(new SimpleDateFormat("M/d").format(gift.date));
      }

      TextView giftReceiveDate = new TextView(getContext());
      // Received gifts use the receive wording for date, capacity and sender; any other gift type
      // uses the send wording.
      int resourceInt =
          gift.type == DataDiaryFragment.DataDiaryInfo.TYPE.GIFT_RECEIVE ? R.string.data_diary_receive_date : R.string
              .data_diary_send_date;
      // Pattern letter H runs from 0 to 23, so a gift just after midnight shows as 0:05.
      giftReceiveDate.setText(getResources().getString(resourceInt, new SimpleDateFormat("yyyy/MM/dd H:mm").format(gift
          .date)));
      giftReceiveDate.setTextSize(12);
      giftReceiveDate.setTypeface(null, Typeface.BOLD);
      linearLayout.addView(giftReceiveDate);

      String plusMinus =
          gift.type == DataDiaryFragment.DataDiaryInfo.TYPE.GIFT_RECEIVE ? getResources()
              .getString(R.string.data_diary_capacity_plus) : getResources()
              .getString(R.string.data_diary_capacity_minus);
      String capacityUnit = getResources().getString(R.string.data_diary_capacity_unit);
      // The summary capacity joins the sign string, the value and the unit with no separator.
      capacity.setText(plusMinus + gift.capacity + capacityUnit);

      TextView capacityText = new TextView(getContext());
      resourceInt =
          gift.type == DataDiaryFragment.DataDiaryInfo.TYPE.GIFT_RECEIVE ? R.string.data_diary_receive_capacity : R
              .string.data_diary_send_capacity;
      capacityText.setText(getResources().getString(resourceInt) + gift.capacity + capacityUnit);
      capacityText.setTextSize(12);
      capacityText.setTypeface(null, Typeface.BOLD);
      linearLayout.addView(capacityText);

      int senderReceiverFormat =
          gift.type == DataDiaryFragment.DataDiaryInfo.TYPE.GIFT_RECEIVE ? R.string.data_diary_receive_from : R
              .string.data_diary_send_for;

      TextView senderReceiverText = new TextView(getContext());
      // Received gifts show the sender's number and others the recipient's, both passed through
      // formatPhoneNumber.
      String phoneNumber =
          gift.type == DataDiaryFragment.DataDiaryInfo.TYPE.GIFT_RECEIVE ? ContactsUtil.formatPhoneNumber(gift
              .fromPhone) : ContactsUtil.formatPhoneNumber(gift.toPhone);
      String senderReceiverName = phoneNumber;
      // With a contact name the detail line shows number（name） with full-width parentheses, while
      // the summary and thank-you lines below use the name alone; without one, all three use the
      // number.
      if (phoneName != null) {
        senderReceiverName += "（" + phoneName + "）";
      } else {
        // without a contact name the number is shown instead
        phoneName = phoneNumber;
      }
      senderReceiverText.setText(getResources().getString(senderReceiverFormat, senderReceiverName));
      senderReceiverText.setTextSize(12);
      senderReceiverText.setTypeface(null, Typeface.BOLD);
      linearLayout.addView(senderReceiverText);

      if (giftSenderReceiver != null) {
        giftSenderReceiver.setVisibility(VISIBLE);
        giftSenderReceiver.setText(getResources().getString(senderReceiverFormat, phoneName));
      }

      // A thank-you line is added only when thanksFlag is set.
      if (gift.thanksFlag) {
        TextView thankyouText = new TextView(getContext());
        thankyouText.setText(getResources().getString(R.string.data_diary_thank_you, phoneName));
        thankyouText.setTextSize(12);
        thankyouText.setTypeface(null, Typeface.BOLD);
        linearLayout.addView(thankyouText);
      }
    } else if (historyItem instanceof ChargeHistoryResponse.ChargeHistory) {
      ChargeHistoryResponse.ChargeHistory charge = (ChargeHistoryResponse.ChargeHistory) historyItem;

      // Charge rows have no sender or receiver, so that summary view is hidden.
      if (giftSenderReceiver != null) {
        giftSenderReceiver.setVisibility(GONE);
      }

      if (type != null) {
        // The default label is data charge; coupon charges and charge cards each override it.
        int resourceInt = R.string.data_diary_data_charge;
        if (charge.type == DataDiaryFragment.DataDiaryInfo.TYPE.COUPON_CHARGE) {
          resourceInt = R.string.data_diary_coupon_charge;
        } else if (charge.type == DataDiaryFragment.DataDiaryInfo.TYPE.DATA_CHARGE_CARD) {
          resourceInt = R.string.data_diary_data_charge_card;
        }
        type.setText(resourceInt);
      }

      if (date != null) {
        date.setText(new SimpleDateFormat("M/d").format(charge.date));
      }
      String plusMinus = getResources().getString(R.string.data_diary_capacity_plus);
      String capacityUnit = getResources().getString(R.string.data_diary_capacity_unit);

      if (capacity != null) {
        capacity.setText(plusMinus + charge.capacity + capacityUnit);
      }

      TextView chargeDate = new TextView(getContext());
      // The charge date line has no time of day, unlike the gift date line.
      chargeDate.setText(getResources().getString(R.string.data_diary_charge_date, new SimpleDateFormat("yyyy/MM/dd")
          .format(charge.date)));
      chargeDate.setTextSize(12);
      chargeDate.setTypeface(null, Typeface.BOLD);
      linearLayout.addView(chargeDate);

      if (charge.type == DataDiaryFragment.DataDiaryInfo.TYPE.COUPON_CHARGE) {
        TextView couponName = new TextView(getContext());
        couponName.setText(getResources().getString(R.string.data_diary_coupon_name, charge.couponName));
        couponName.setTextSize(12);
        couponName.setTypeface(null, Typeface.BOLD);
        linearLayout.addView(couponName);
      }

      // price must parse as a Long: 1500 becomes 1,500 with the default locale's grouping, while
      // text such as 12.5 is logged and no price line is added.
      if (!TextUtils.isEmpty(charge.price)) {
        TextView price = new TextView(getContext());
        try {
          String priceString = String.format("%,d", Long.valueOf(charge.price));
          if (charge.type == DataDiaryFragment.DataDiaryInfo.TYPE.COUPON_CHARGE) {
            price.setText(getResources().getString(R.string
                .data_diary_payment_coupon_charge, priceString));
          } else {
            price.setText(getResources().getString(R.string.data_diary_payment_charge, priceString));
          }
          price.setTextSize(12);
          price.setTypeface(null, Typeface.BOLD);
          linearLayout.addView(price);
        } catch (NumberFormatException e) {
          LogUtil.debug("DataDiaryItem", e.getMessage());
        }
      }

      TextView paymentWay = new TextView(getContext());

      if (charge.type == DataDiaryFragment.DataDiaryInfo.TYPE.DATA_CHARGE_CARD) {
        // For charge cards only the text inside the first parentheses is shown, with hyphens
        // turned into spaces: Card(1234-5678) shows 1234 5678. Without a ( the search starts at
        // the first character, and without a following ) the substring call throws.
        String paymentStr = charge.payment.substring(charge.payment.indexOf('(') + 1);
        paymentStr = paymentStr.substring(0, paymentStr.indexOf(')'));
        paymentWay.setText(getResources().getString(R.string.data_diary_payment_code, paymentStr.replace("-", " ")));
      } else {
        paymentWay.setText(getResources().getString(R.string.data_diary_payment_way, charge.payment));
      }
      paymentWay.setTextSize(12);
      paymentWay.setTypeface(null, Typeface.BOLD);
      linearLayout.addView(paymentWay);

      if (charge.type == DataDiaryFragment.DataDiaryInfo.TYPE.COUPON_CHARGE) {
        TextView fromPhoneNumber = new TextView(getContext());
        // fromType 2 names the source by contact name or formatted number, 1 shows a fixed source
        // line, and any other value, null included, adds no line.
        if (TextUtils.equals(charge.fromType, "2")) {
          if (!TextUtils.isEmpty(phoneName)) {
            fromPhoneNumber.setText(getResources().getString(R.string
                .data_diary_from, phoneName));
          } else {
            fromPhoneNumber.setText(getResources().getString(R.string.data_diary_from,
                ContactsUtil.formatPhoneNumber(charge.fromPhoneNo)));
          }
          fromPhoneNumber.setTextSize(12);
          fromPhoneNumber.setTypeface(null, Typeface.BOLD);
          linearLayout.addView(fromPhoneNumber);
        } else if (TextUtils.equals(charge.fromType, "1")) {
          fromPhoneNumber.setText(getResources().getString(R.string.data_diary_from_au));
          fromPhoneNumber.setTextSize(12);
          fromPhoneNumber.setTypeface(null, Typeface.BOLD);
          linearLayout.addView(fromPhoneNumber);
        }
      }
    }
    // The detail area gets no click handler of its own; opening and closing is handled by
    // onClickItem on data_diary_item.
    findViewById(R.id.detail).setOnClickListener(null);
  }

  /**
   * Toggles the detail area and stores the new state in info so the next bind of this item
   * restores it.
   */
  @OnClick(R.id.data_diary_item)
  void onClickItem() {
    // In a layout without a detail view, a tap does nothing.
    if (findViewById(R.id.detail) != null) {
      if (findViewById(R.id.detail).getVisibility() == View.VISIBLE) {
        findViewById(R.id.detail).setVisibility(View.GONE);
        findViewById(R.id.detail_button).setBackgroundResource(R.drawable.data_diary_detail_button_down_selector);
        info.isReceived = false;
      } else {
        findViewById(R.id.detail).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_button).setBackgroundResource(R.drawable.data_diary_detail_button_up_selector);
        info.isReceived = true;
      }
    }
  }
}
