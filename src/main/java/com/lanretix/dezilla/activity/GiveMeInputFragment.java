/*
 * Lets the user type a message for a target phone chosen earlier, send it as one request, and
 * switch to a completed state on success. newInstance stores the target response and the chosen
 * phone in the arguments. onActivityCreated reads them to fill the name and phone views, and
 * onSendButton reads them again to build the request. The mode field decides which button row
 * shows and whether the close-keyboard bar may appear. The sending field hides the header and
 * blocks swipe-back while a request runs. A global-layout listener added in onCreateView and
 * removed in onDestroyView watches the soft keyboard.
 */
package com.lanretix.dezilla.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecOnedariRequest;
import com.lanretix.dezilla.http.cps.ExecOnedariResponse;
import com.lanretix.dezilla.http.cps.GetOnedariTargetResponse;
import com.lanretix.dezilla.view.LinkedTextView;

/**
 * Screen to input a message requesting data from the selected target.
 */
public class GiveMeInputFragment extends BaseFragment implements ErrorFragment.Listener {
    /**
     * Text for target's name
     */
    @BindView(R.id.text_target_name)
    TextView mTextTargetName;

    /**
     * Text for target's phone number
     */
    @BindView(R.id.text_target_phone)
    TextView mTextTargetPhone;

    /**
     * Edit text for the message
     */
    @BindView(R.id.edit_message)
    EditText mEditMessage;

    /**
     * Text for description
     */
    @BindView(R.id.text_description)
    TextView mTextDescription;

    /**
     * Layout for buttons in {@link MODE#INPUT} mode
     */
    @BindView(R.id.layout_input_mode_buttons)
    View mLayoutInputModeButtons;

    /**
     * Layout for buttons in {@link MODE#COMPLETE} mode
     */
    @BindView(R.id.layout_complete_mode_buttons)
    View mLayoutCompleteModeButtons;

    /**
     * Text for attention
     */
    @BindView(R.id.text_attention)
    LinkedTextView mTextAttention;

    /**
     * Layout to close keyboard
     */
    @BindView(R.id.layout_close_keyboard)
    View mLayoutCloseKeyboard;

    /**
     * Content view
     */
    private View contentView;

    /**
     * {@link Unbinder} for this
     */
    private Unbinder unbinder;

    /**
     * Current mode
     */
    private MODE mode = MODE.INPUT;

    /**
     * Whether is sending
     */
    private boolean sending = false;

    /**
     * {@link ViewTreeObserver.OnGlobalLayoutListener} to detect keyboard's layout
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = null;

    /**
     * {@link DialogFragment} for description dialog
     */
    private DescriptionDialog descriptionDialog;

    /**
     * Create a new {@link GiveMeInputFragment}.
     *
     * @param target        Target response.
     * @param selectedPhone Selected target phone number.
     * @return New {@link GiveMeInputFragment}.
     */
    static GiveMeInputFragment newInstance(GetOnedariTargetResponse target, String selectedPhone) {
        // The two argument keys written here are read back under the same names in
        // onActivityCreated and onSendButton, so renaming one side breaks the other two places.
        Bundle args = new Bundle();
        args.putParcelable("target_response", target);
        args.putString("target_phone", selectedPhone);

        GiveMeInputFragment fragment = new GiveMeInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hide keyboard.
     */
    private void hideKeyboard2() {
        // Returns quietly when detached or after unbind has cleared mEditMessage, since the window
        // token is taken from that view.
        if (getActivity() == null || mEditMessage == null) {
            return;
        }

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditMessage.getWindowToken(), 0);
    }

    /**
     * Show the mode {@link MODE#INPUT}.
     */
    private void showInputMode() {
        // Sets mode before touching views because the keyboard listener reads it on the next
        // layout pass; in this mode the message stays editable and only the input-mode buttons
        // show.
        mode = MODE.INPUT;
        mTextDescription.setText(R.string.give_me_input_description);
        mLayoutInputModeButtons.setVisibility(View.VISIBLE);
        mLayoutCompleteModeButtons.setVisibility(View.GONE);
        mEditMessage.setEnabled(true);
    }

    /**
     * Show the mode {@link MODE#COMPLETE}.
     */
    private void showCompleteMode() {
        // Entering this mode disables the editor and swaps to the complete-mode buttons. From then
        // on the keyboard listener keeps the close-keyboard bar hidden, because it only shows the
        // bar in INPUT mode.
        mode = MODE.COMPLETE;
        mTextDescription.setText(R.string.give_me_send_description);
        mLayoutInputModeButtons.setVisibility(View.GONE);
        mLayoutCompleteModeButtons.setVisibility(View.VISIBLE);
        mEditMessage.setEnabled(false);

        // Completed successfully.
        setNavVisible(true);
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#getTitleRes()
     */
    @Override
    protected int getTitleRes() {
        return R.string.give_me_title;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#isDrawerEnabled()
     */
    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#isHeaderHidden()
     */
    @Override
    protected boolean isHeaderHidden() {
        // True only between the send click and the response callback, so the header stays hidden
        // while a request is in flight.
        return sending;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#allowsSwipeBack()
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    protected boolean allowsSwipeBack() {
        // While sending it returns true without acting, and in COMPLETE mode it goes home and
        // returns true. It returns false only in INPUT mode when idle.
        if (sending) {
            return true;
        } else if (mode == MODE.COMPLETE) {
            showHome();
            return true;
        }

        return false;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onSecondaryInit()
     */
    @Override
    protected void onSecondaryInit() {
        // Dismisses with state loss allowed, so the call does not fail if the instance state was
        // already saved.
        if (descriptionDialog != null) {
            descriptionDialog.dismissAllowingStateLoss();
        }
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#isCartVisible()
     */
    @Override
    protected boolean isCartVisible() {
        return true;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.ErrorFragment.Listener#onErrorAction(int, int, android.os.Bundle)
     */
    @Override
    public void onErrorAction(final int requestCode, final int action, final Bundle bundle) {
        // Action 3 goes home and action 2 finishes the activity; any other action value is
        // ignored.
        if (action == 3) {
            showHome();
        } else if (action == 2) {
            finishActivity();
        }
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set mode
        showInputMode();

        // Set attention
        final String attentionTex = getActivity().getString(R.string.give_me_attention);
        // Passes start length-4 and end length-1 for the link, so a 20-character string gives 16
        // and 19. The click handler keeps the new dialog in descriptionDialog so onSecondaryInit
        // can dismiss it later.
        mTextAttention.setLinkedText(attentionTex, attentionTex.length() - 4, attentionTex.length() - 1, new LinkedTextView.Listener() {
            @Override
            public void onLinkClicked() {
                descriptionDialog = new DescriptionDialog();
                descriptionDialog.show(getFragmentManager(), null);
            }
        });

        // Get target name and phone
        final GetOnedariTargetResponse target = getArguments().getParcelable("target_response");
        final String selectedPhone = getArguments().getString("target_phone");

        // Uses the first target whose non-empty phone equals the selected one; if none matches,
        // both views keep whatever the layout put in them.
        for (GetOnedariTargetResponse.Target t : target.mTargets) {
            if (!TextUtils.isEmpty(t.mPhone) && TextUtils.equals(t.mPhone, selectedPhone)) {
                // Set phone number
                mTextTargetPhone.setText(ContactsUtil.formatPhoneNumber(t.mPhone));

                // Set name only when contact name can be resolved
                final String name = ContactsUtil.getDisplayNameByNumber(getActivity(), t.mPhone);
                // The name view is hidden rather than left blank when no contact name is found for
                // the number.
                if (TextUtils.isEmpty(name)) {
                    mTextTargetName.setVisibility(View.GONE);
                } else {
                    mTextTargetName.setText(name);
                }
                break;
            }
        }
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        LogUtil.log("GiveMeInputFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // With no container nothing is inflated or bound and the keyboard listener is not
        // registered.
        if (container == null) {
            return null;
        }

        // Set layout
        contentView = inflater.inflate(R.layout.fragment_give_me_input, container, false);
        // The unbinder is kept for onDestroyView, which releases these bindings.
        unbinder = ButterKnife.bind(this, contentView);

        // For keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The listener is created and registered only when none exists yet for the current
        // view.
        if (keyboardLayoutListener == null) {
            // Minimum height gap in pixels that counts as an open keyboard: 150 dp above API level
            // 28, 100 dp otherwise. At density 3.0 that is 450 px on API 29 and 300 px on API 28.
            final int threshold = (int) (getResources().getDisplayMetrics().density * (Build.VERSION.SDK_INT > 28 ? 150 : 100));
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LogUtil.log("GiveMeInputFragment", "onGlobalLayout: root=" + contentView.getRootView().getHeight() + ", now=" + contentView.getHeight());
                    // The null check covers layout passes that arrive after unbind has cleared the
                    // bound views.
                    if (mLayoutCloseKeyboard != null) {
                        // The gap is root height minus content height. With root 2000 and content
                        // 1400 the gap is 600, which exceeds 450, so the bar shows, but only while
                        // mode is INPUT.
                        if ((contentView.getRootView().getHeight() - contentView.getHeight()) > threshold && mode == MODE.INPUT) {
                            mLayoutCloseKeyboard.setVisibility(View.VISIBLE);
                        } else {
                            mLayoutCloseKeyboard.setVisibility(View.GONE);
                        }
                    }
                }
            };

            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }

        return contentView;
    }

    /* (非 Javadoc)
     * @see com.lanretix.dezilla.activity.BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // For keyboard
        if (keyboardLayoutListener != null && contentView != null) {
            // Removing and nulling the listener lets the next onCreateView register a fresh one on
            // its new content view.
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        // Runs before unbind because hideKeyboard2 needs mEditMessage, which unbind sets to null.
        hideKeyboard2();

        // Unbind for best practice
        unbinder.unbind();

        // For keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Executed when the close keyboard button is clicked.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.button_close_keyboard)
    void onCloseKeyboardButton() {
        hideKeyboard2();
    }

    /**
     * Executed when the send button is clicked.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.button_send)
    void onSendButton() {
        // Get entered message
        final String message = mEditMessage.getText().toString();
        // An empty message sends nothing and leaves the loading state and the sending flag
        // untouched.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        hideKeyboard2();

        // Both are set before the request goes out, so the header and swipe-back behaviour change
        // for its whole duration.
        setLoadingState(true);
        sending = true;

        final GetOnedariTargetResponse target = getArguments().getParcelable("target_response");
        final String selectedPhone = getArguments().getString("target_phone");
        // The request combines the token from the stored target response, the selected phone and
        // the typed message.
        final ExecOnedariRequest request = new ExecOnedariRequest(target.mToken, selectedPhone, message);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(final CpsResponse resp) {
                LogUtil.log("GiveMeInputFragment", "onSendButton#onResponse: response=" + resp);
                // Cleared before the activity check so the flag is reset even when the screen is
                // already gone.
                sending = false;

                // If the activity is gone or finishing, it returns here without touching views, so
                // the loading state is not turned off.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                setLoadingState(false);

                // There are three outcomes. A successful exec response enters COMPLETE mode and
                // logs an event. A CPS error goes to handleCpsError with to_main true. Any other
                // response shows the result screen with to_main false.
                if (resp instanceof ExecOnedariResponse && resp.isSuccess()) {
                    showCompleteMode();

                    // For Analytics
                    FirebaseAnalyticsUtil.logEventNonInteractive("dataBeggingComplete", getActivity());
                } else if (resp instanceof CpsErrorResponse) {
                    final Bundle args = new Bundle();
                    args.putBoolean("to_main", true);
                    // This fragment is passed as the listener argument; it implements
                    // ErrorFragment.Listener, whose onErrorAction handles actions 2 and 3.
                    handleCpsError(getString(R.string.errro_title_give_me), (CpsErrorResponse) resp, args,
                            GiveMeInputFragment.this, false, "execOnedariErrs");
                } else {
                    final Bundle args = new Bundle();
                    args.putBoolean("to_main", false);
                    showResultScreen(2, 2, args, GiveMeInputFragment.this);
                }
            }
        });
    }

    /**
     * Executed when the back button or the other select button is clicked.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.button_back, R.id.button_other_select})
    void onBackButton(final Button button) {
        // Only the other-select button clears the parent's stored target response, and only when
        // the target fragment is a GiveMeFragment. Both buttons then hide the keyboard and close
        // the side bar.
        if (button.getId() == R.id.button_other_select && getTargetFragment() instanceof GiveMeFragment) {
            ((GiveMeFragment) getTargetFragment()).clearTargetResponse();
        }

        hideKeyboard2();

        closeSideBar();
    }

    /**
     * Mode of this fragment.
     */
    private enum MODE {
        /**
         * Inputting mode
         */
        INPUT,
        /**
         * Completed mode
         */
        COMPLETE
    }

    /**
     * Dialog to show description
     */
    public static class DescriptionDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            // The no-title feature is requested before setContentView, as Android requires window
            // features to be set before content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_give_me_description);

            // A transparent window background leaves only the layout's own drawing visible around
            // its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            return dialog;
        }
    }
}
