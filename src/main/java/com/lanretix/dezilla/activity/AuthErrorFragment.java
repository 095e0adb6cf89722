/*
 * Shows an authentication failure with a title, two messages, a retry button and a cancel button.
 * Views are bound in onCreateView, sized for the screen in onActivityCreated through the
 * DezillaApplication scale helpers, and unbound in onDestroyView. Both buttons report to the
 * hosting AuthActivity when there is one, and otherwise to a target fragment implementing
 * Listener.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;

public class AuthErrorFragment extends BaseFragment {


    public static AuthErrorFragment newInstance() {
        return newInstanceWithTarget(null);
    }

    /**
     * The arguments bundle is empty. The target fragment is set with request code 0, only when
     * non-null, and it is how the buttons reach a Listener outside AuthActivity.
     */
    public static AuthErrorFragment newInstanceWithTarget(BaseFragment targetFragment) {
        AuthErrorFragment f = new AuthErrorFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        if(targetFragment != null) {
            f.setTargetFragment(targetFragment, 0);
        }
        return f;
    }

    @BindView(R.id.image_error_dejira)
    View mDejiraImage;

    @BindView(R.id.text_title)
    TextView mTextTitle;

    @BindView(R.id.text_message1)
    TextView mTextMessage1;

    @BindView(R.id.text_message2)
    TextView mTextMessage2;

    @BindView(R.id.button1)
    TextView mButton1;

    @BindView(R.id.button2)
    TextView mButton2;

    private Unbinder unbinder;

    /**
     * A swipe back is handled as a press of the cancel button before true is returned.
     */
    @Override
    protected boolean allowsSwipeBack() {
        onButton2();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 先にこれを行う
        clearTitle();
        // unbinder is null when onCreateView returned no view for a missing container. In that
        // case the bound fields are null and nothing below may run.
        if (unbinder == null) {
            return;
        }

        // 共通事項
        int textTitleSize = DezillaApplication.scaleSp(18);
        int textMessageSize = DezillaApplication.scaleSp(12);
        // Text sizes come from scaleSp, so at density 3 and ratio 3.375 the title's 18 becomes 20
        // sp, about 60 px.
        mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitleSize);

        // Padding and line spacing are plain pixels from scaleWidth; for example, 15 becomes 51 px
        // on a 1080-wide screen.
        int textMessageMarg = DezillaApplication.scaleWidth(15);
        int textMessageSpace = DezillaApplication.scaleWidth(3);
        mTextMessage1.setPadding(0, textMessageMarg, 0, 0);
        mTextMessage2.setPadding(0, textMessageMarg, 0, 0);
        mTextMessage1.setLineSpacing(textMessageSpace, 1f);
        mTextMessage2.setLineSpacing(textMessageSpace, 1f);
        mTextMessage1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textMessageSize);
        mTextMessage2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textMessageSize);

        int buttonTextSize = DezillaApplication.scaleSp(14);
        mButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        mButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);

        // エラーの絵
        setViewSize(mDejiraImage, 120, 195);
        setViewMargins(mDejiraImage, 30, 30, 30, 30);

        // ボタン（やり直す・キャンセルする）
        setViewSize(mButton1, 380, 80);
        setViewSize(mButton2, 380, 80);
        setViewMargins(mButton2, 0, 10, 0, 0);
    }

    @OnClick(R.id.button1)
    void onButton1() {
        // AuthActivity takes precedence over the target fragment. If neither applies, the click
        // does nothing.
        if(getActivity() instanceof AuthActivity) {
            AuthActivity activity = (AuthActivity) getActivity();
            activity.retryAuth();
        } else if(getTargetFragment() instanceof Listener) {
            ((Listener) getTargetFragment()).onRetry();
        }
    }

    @OnClick(R.id.button2)
    void onButton2() {
        if(getActivity() instanceof AuthActivity) {
            AuthActivity activity = (AuthActivity) getActivity();
            activity.cancelAuth();
        } else if(getTargetFragment() instanceof Listener) {
            ((Listener) getTargetFragment()).onCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("ErrorFragment", "onCreateView: savedInstanceState=" + savedInstanceState);
        // Without a container no view is inflated or bound; onActivityCreated checks unbinder for
        // this case.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_auth_error, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Guarded and reset because unbind throws once its bindings are already cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Implemented by a target fragment to receive both button presses when the host is not
     * AuthActivity.
     */
    public interface Listener {
        void onRetry();
        void onCancel();
    }
}
