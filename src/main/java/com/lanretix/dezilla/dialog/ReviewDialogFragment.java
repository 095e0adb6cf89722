/*
 * Asks whether the user wants to leave a review, in a dialog with three buttons that cannot be
 * closed any other way. The review and not-review buttons both clear the waiting state and every
 * review condition, then report true or false. The ask-me-later button instead stores a date some
 * days ahead for the condition passed to newInstance, then reports false. Each handler first
 * checks that the activity exists and is not finishing, and otherwise does nothing, leaving the
 * dialog open. Results go to the target fragment only when it implements OnClickListener, and
 * every handled click ends with dismiss.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.BaseFragment;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.kompas.ReviewInfoResponse;

import java.util.Calendar;

public class ReviewDialogFragment extends DialogFragment
{
    public interface OnClickListener
    {
        /**
         * Receives true only from the review button; the not-review and ask-me-later buttons both
         * report false.
         */
        public void onReviewChoice(boolean choice);
    }


    public static DialogFragment newInstance(BaseFragment target, int condition)
    {
        ReviewDialogFragment dialog = new ReviewDialogFragment();

        Bundle args = new Bundle();
        // Only the ask-me-later handler reads the condition back, to choose which review's date to
        // set.
        args.putInt("extra_condition", condition);
        dialog.setArguments(args);

        dialog.setTargetFragment(target, 0);

        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_review);

        // Not cancelable: back and outside taps do nothing, so one of the three buttons has to
        // close it.
        setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.button_review).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the activity is gone or finishing, everything is skipped, including
                // dismiss.
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    // 確認待ち状態を一旦クリアする
                    PreferenceUtil.clearReviewWaiting(getActivity());
                    // 各レビューダイアログ表示条件をクリアする
                    ReviewInfoResponse.Review.resetAllReviews(getActivity());

                    if (getTargetFragment() instanceof ReviewDialogFragment.OnClickListener)
                    {
                        ((OnClickListener) getTargetFragment()).onReviewChoice(true);
                    }

                    dismiss();
                }
            }
        });
        dialog.findViewById(R.id.button_not_review).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    // 確認待ち状態を一旦クリアする
                    PreferenceUtil.clearReviewWaiting(getActivity());
                    // 各レビューダイアログ表示条件をクリアする
                    ReviewInfoResponse.Review.resetAllReviews(getActivity());

                    if (getTargetFragment() instanceof ReviewDialogFragment.OnClickListener)
                    {
                        ((OnClickListener) getTargetFragment()).onReviewChoice(false);
                    }

                    dismiss();
                }
            }
        });
        dialog.findViewById(R.id.button_ask_me_later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    int condition = getArguments().getInt("extra_condition");
                    Calendar today = Calendar.getInstance();
                    // 現在時刻が希望する時刻より大きくなるので、時分秒をクリアする
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);
                    today.set(Calendar.MILLISECOND, 0);
                    // Pressed at 15:30 on the 30th of a 31-day month with 3 days configured, this
                    // gives local midnight on the 2nd of the next month, because add rolls over
                    // into the next month.
                    today.add(Calendar.DATE, PreferenceUtil.getAskMeLaterDays(getActivity()));
                    // The condition from the arguments selects which review's date this sets.
                    ReviewInfoResponse.Review.setAskMeLaterDate(getActivity(), condition, today.getTimeInMillis());

                    if (getTargetFragment() instanceof ReviewDialogFragment.OnClickListener)
                    {
                        ((OnClickListener) getTargetFragment()).onReviewChoice(false);
                    }

                    dismiss();
                }
            }
        });

        return dialog;
    }
}
