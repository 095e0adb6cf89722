/*
 * Builds a full-screen dialog for a stored push whose response carries sorry information. It shows
 * when the push was received and the formatted number from that information, plus the matching
 * contact's name when the device contacts have one. The close button informs the inherited cancel
 * listener and then dismisses. The send button forwards to the target fragment and leaves the
 * dialog open.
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

/**
 * おねだり送り元ダイアログ
 */
public class OnedariNoDialogFragment extends InfoDetailDialogFragment {
    /**
     * Both ids are kept in the arguments under pushId and infoId, which onCreateDialog uses to
     * load the push again; the given fragment becomes the target for the send callback.
     */
    public static OnedariNoDialogFragment newInstance(Fragment fragment, String pushUid, String infoUid) {
        Bundle bundle = new Bundle();
        bundle.putString("pushId", pushUid);
        bundle.putString("infoId", infoUid);

        OnedariNoDialogFragment newFragment = new OnedariNoDialogFragment();
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(fragment, 0);
        return newFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String pushUid = getArguments().getString("pushId");
        String infoId = getArguments().getString("infoId");
        // The push for these ids must exist and carry response.sorryInfo. It is dereferenced below with
        // no null check.
        final KPPDto push = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushUid, infoId);

        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_onedari_no);
        TextView date = (TextView) dialog.findViewById(R.id.text_day);
        // formatReceivedDate is inherited from InfoDetailDialogFragment and turns the stored date
        // value into the shown text.
        date.setText(formatReceivedDate(push.date));

        ImageView image = (ImageView) dialog.findViewById(R.id.image_dejira);
        image.setImageResource(R.drawable.info_popup_dejira_sad);
        TextView phone = (TextView) dialog.findViewById(R.id.text_from_phone);
        phone.setText(ContactsUtil.formatPhoneNumber(push.response.sorryInfo.toPhone));

        TextView name = (TextView) dialog.findViewById(R.id.text_from_name);
        String sname = ContactsUtil.getDisplayNameByNumber(getActivity(),push.response.sorryInfo.toPhone);
        // With no contact match the name is empty, and the name row is hidden instead of left
        // blank.
        if (TextUtils.isEmpty(sname)) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(sname);
        }

        //閉じるボタン
        dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener is told first, then the dialog closes.
                notifyCancelListener();
                dismiss();
            }
        });

        //おねだりするボタン
        dialog.findViewById(R.id.button_send_onedari).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only when the target is an InfoFragment; with any other target the
                // button does nothing, and in both cases the dialog stays open.
                if(getTargetFragment() != null && getTargetFragment() instanceof InfoFragment) {
                    ((OnedariNoDialogListener)getTargetFragment()).onSendOnedari();
                }
            }
        });

        return dialog;
    }

    /**
     * Callback that the send button invokes on the target fragment.
     */
    public interface OnedariNoDialogListener {
        void onSendOnedari();
    }
}
