/*
 * Shows a thank-you notice for a gift coupon push. It loads the stored push record by push ID and
 * info ID, then fills the gift thank-you layout with the received date, a message naming the
 * counterpart, and that person's formatted number and contact name. A contacts lookup turns the
 * number from the record's coupon gift info into a display name; the formatted number is used
 * instead when no name is found. Closing notifies the inherited cancel listener, then dismisses.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.common.ContactsUtil;

/**
 * Thank You! dialog.
 */
public class CouponThankYouDialogFragment extends InfoDetailDialogFragment{

    /**
     * Show Thank You! dialog.
     * @param targetFragment Parent fragment
     * @param pushId Push ID
     * @param infoId Information ID
     * @return DialogFragment
     */
    public static CouponThankYouDialogFragment newInstance(final Fragment targetFragment,
                                                           final String pushId,
                                                           final String infoId) {
        // The IDs go into arguments rather than fields, so they are restored when the fragment is
        // recreated and read back in onCreateDialog.
        Bundle args = new Bundle();
        args.putString("pushId", pushId);
        args.putString("infoId", infoId);

        CouponThankYouDialogFragment fragment = new CouponThankYouDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);

        return (fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String pushId = getArguments().getString("pushId");
        String infoId = getArguments().getString("infoId");

        KPPDao kppDao = KPPDao.getInstance(getActivity().getApplicationContext());
        // The record is required: its date, response and coupon gift info are dereferenced without
        // checks. A missing record, or one without that section, throws a NullPointerException
        // while the dialog is built.
        KPPDto kppDto = kppDao.getPush(pushId, infoId);

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_gift_thankyou);

        // Shares the dialog_gift_thankyou layout with GiftThankYouDialogFragment. The only
        // difference is reading couponGiftInfo.toPhone.
        ImageView dejiraImage = (ImageView) dialog.findViewById(R.id.image_dejira);
        dejiraImage.setImageResource(R.drawable.info_popup_dejira_smile);

        TextView day = (TextView)dialog.findViewById(R.id.text_day);
        // formatReceivedDate is inherited from InfoDetailDialogFragment.
        day.setText(formatReceivedDate(kppDto.date));

        TextView subText = (TextView)dialog.findViewById(R.id.sub_text);
        String fromName = ContactsUtil.getDisplayNameByNumber(getActivity(), kppDto.response.couponGiftInfo.toPhone);
        // With a contact name the message uses that name; with no name, or an empty one, it uses
        // the formatted number.
        subText.setText(getString(R.string.coupon_thankyou_message, TextUtils.isEmpty(fromName) ?
                ContactsUtil.formatPhoneNumber(kppDto.response.couponGiftInfo.toPhone) : fromName));

        TextView fromPhone = (TextView) dialog.findViewById(R.id.text_from_phone);
        fromPhone.setText(ContactsUtil.formatPhoneNumber(kppDto.response.couponGiftInfo.toPhone));

        TextView fromName2 = (TextView) dialog.findViewById(R.id.text_from_name);
        String fromName2str = ContactsUtil.getDisplayNameByNumber(getActivity(), kppDto.response.couponGiftInfo.toPhone);
        // Without a contact name the name line is hidden rather than left blank, so only the
        // number shows.
        if (TextUtils.isEmpty(fromName2str)){
            fromName2.setVisibility(View.GONE);
        } else {
            fromName2.setText(fromName2str);
        }

        dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The listener is notified before dismiss, while the fragment is still attached.
                notifyCancelListener();
                dismiss();
            }
        });

        return (dialog);
    }
}
