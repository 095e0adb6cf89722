/*
 * Shows a full-screen dialog for a stored push carrying onedari information: the received date,
 * the sender's formatted number, a contact name when one matches, and the message. When the
 * information is not flagged as refused, three buttons forward the sender's number or the push ids
 * to the target fragment through OnClickOnedarReceiveiListener. When it is flagged, the send
 * buttons are hidden and the refuse button shows the refused state. The nested
 * IsRefuseDialogFragment is a confirmation step that either calls InfoFragment.sendSorry or
 * reports onRefuseCancelled.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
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
import com.lanretix.dezilla.activity.InfoFragment;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.ResourcesUtils;

/**
 * おねだり受け取りダイアログ
 */
public class OnedariReceiveDialogFragment extends InfoDetailDialogFragment {
    /**
     * Both ids are kept in the arguments under extraPushId and extraInfoId so onCreateDialog can
     * load the push from KPPDao; the given fragment becomes the callback target.
     */
    public static OnedariReceiveDialogFragment newInstance(Fragment fragment, final String pushUid, final String infoId) {
        Bundle bundle = new Bundle();
        OnedariReceiveDialogFragment newFragment = new OnedariReceiveDialogFragment();
        bundle.putString("extraPushId", pushUid);
        bundle.putString("extraInfoId", infoId);
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(fragment, 0);
        return newFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String pushId = getArguments().getString("extraPushId");
        final String infoId = getArguments().getString("extraInfoId");
        // The push is loaded each time the dialog is built, so the shown state, the refusal flag
        // included, reflects what getPush returns at that moment.
        KPPDto push = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);

        //値を取得
        final String fromPhone = push.getOnedariInfo().fromPhone;
        final String message = push.getOnedariInfo().message;
        long recievedDate = push.date;
        // sorryFlag decides below whether the action buttons are live or shown in their refused
        // state.
        boolean refuse = push.getOnedariInfo().sorryFlag;

        //ダイアログ作成
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_onedari);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //デジラのイメージ
        ImageView image = (ImageView) dialog.findViewById(R.id.image_dejira);
        // The plain image is set only when the information's dejira field is non-null; otherwise
        // the layout's own image stays.
        if (image != null && push.getOnedariInfo() != null && push.getOnedariInfo().dejira != null) {
            image.setImageResource(R.drawable.info_popup_dejira_muji);
        }

        //おねだりを受け取った日時
        TextView receivedDate = (TextView) dialog.findViewById(R.id.received_date);
        receivedDate.setText(formatReceivedDate(recievedDate));

        //送り元の電話番号
        TextView phoneNum = (TextView) dialog.findViewById(R.id.phone_num);
        // Only the formatted number is displayed; the callbacks below receive the raw fromPhone.
        final String tempNumber = ContactsUtil.formatPhoneNumber(fromPhone);
        phoneNum.setText(tempNumber);

        //もし電話帳に該当する場合は名前を表示
        String tempDisplayName = ContactsUtil.getDisplayNameByNumber(getActivity(), fromPhone);
        // A contact match shows the name; with no match the name row is hidden.
        if (!TextUtils.isEmpty(tempDisplayName)) {
            TextView name = (TextView) dialog.findViewById(R.id.name);
            name.setText(tempDisplayName);
        } else {
            dialog.findViewById(R.id.name).setVisibility(View.GONE);
        }

        TextView msg = (TextView) dialog.findViewById(R.id.message);
        msg.setText(message);

        // A refused request hides both send buttons and gives the refuse button the refused text,
        // background and white font colour; this branch sets no click listener on it, so taps on
        // it do nothing.
        if(refuse) {
            //おねだり拒否済
            dialog.findViewById(R.id.button_send_gift).setVisibility(View.GONE);
            dialog.findViewById(R.id.button_send_coupon).setVisibility(View.GONE);
            dialog.findViewById(R.id.button_refuse).setBackgroundResource(R.drawable.popup_button_refuse_on);
            ((TextView)dialog.findViewById(R.id.button_refuse)).setText(R.string.onedari_button_refused);
            ((TextView)dialog.findViewById(R.id.button_refuse)).setTextColor(ResourcesUtils.getColor(getResources(), R.color.default_font_white_color));
        } else {
            //ギフトで贈るボタン
            dialog.findViewById(R.id.button_send_gift).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action button forwards only when the target is an InfoFragment, then
                    // casts it to OnClickOnedarReceiveiListener; none of the three buttons
                    // dismisses the dialog.
                    if (getTargetFragment() != null && getTargetFragment() instanceof InfoFragment) {
                        ((OnClickOnedarReceiveiListener) getTargetFragment()).onSendGift(fromPhone);
                    }
                }
            });

            //クーポンで贈るボタン
            dialog.findViewById(R.id.button_send_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTargetFragment() != null && getTargetFragment() instanceof InfoFragment) {
                        ((OnClickOnedarReceiveiListener) getTargetFragment()).onSendCoupon(fromPhone);
                    }
                }
            });

            //今回は見送りにするボタン
            dialog.findViewById(R.id.button_refuse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands over the two ids this dialog was created with, not the number.
                    if (getTargetFragment() != null && getTargetFragment() instanceof InfoFragment) {
                        ((OnClickOnedarReceiveiListener) getTargetFragment()).onRefuse(pushId, infoId);
                    }
                }
            });
        }

        //閉じるボタン
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Informs the inherited cancel listener, then dismisses.
                notifyCancelListener();
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Implemented by the target fragment: onSendCoupon, onRefuse and onSendGift are called from
     * this dialog's buttons, and onRefuseCancelled from the confirmation dialog's no button.
     */
    public interface OnClickOnedarReceiveiListener {
        void onSendCoupon(final String fromPhone);

        void onRefuse(String pushId, String infoId);

        void onSendGift(final String fromPhone);

        void onRefuseCancelled();
    }

    /**
     * おねだり見送り確認ダイアログ
     */
    public static class IsRefuseDialogFragment extends InfoDetailDialogFragment {
        /**
         * Uses the same ids and argument keys as the outer dialog, so it loads the same push.
         */
        public static IsRefuseDialogFragment newInstance(Fragment fragment, final String pushId, final String infoId) {
            Bundle bundle = new Bundle();
            bundle.putString("extraPushId", pushId);
            bundle.putString("extraInfoId", infoId);

            IsRefuseDialogFragment newFragment = new IsRefuseDialogFragment();
            newFragment.setArguments(bundle);
            newFragment.setTargetFragment(fragment, 0);
            return newFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new Dialog(getActivity());
            final String pushId = getArguments().getString("extraPushId");
            final String infoId = getArguments().getString("extraInfoId");

            KPPDto push = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);
            // The push's own infoId is read here and passed to sendSorry first, ahead of the two
            // ids this dialog was created with.
            final String fromInfoId = push.infoId;

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Unlike the other dialogs in this package shown here, this one sets
            // FLAG_LAYOUT_IN_SCREEN rather than FLAG_FULLSCREEN.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.setContentView(R.layout.dialog_is_refuse);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //見送るボタン
            dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The yes button acts only for an InfoFragment target; it dismisses first and
                    // then calls sendSorry.
                    if (getTargetFragment() instanceof InfoFragment) {
                        dismiss();
                        ((InfoFragment) getTargetFragment()).sendSorry(fromInfoId, pushId, infoId);
                    }
                }
            });

            //やはり送るボタン
            dialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no button checks for the listener interface instead, dismisses, and then
                    // reports onRefuseCancelled; with a target of neither type, neither button
                    // closes the dialog.
                    if (getTargetFragment() instanceof OnClickOnedarReceiveiListener) {
                        dismiss();
                        ((OnClickOnedarReceiveiListener) getTargetFragment()).onRefuseCancelled();
                    }
                }
            });
            return dialog;
        }
    }
}
