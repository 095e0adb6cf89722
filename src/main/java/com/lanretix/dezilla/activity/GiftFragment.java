/*
 * Runs a three-step data gift screen. It asks the server for gift targets and the user's giftable
 * capacity, lets the user pick one target and set an amount in fixed steps, submits it, and then
 * shows the result. The integer field state records the step (0 member list, 1 amount selection, 2
 * completed) and drives the toolbar, swipe-back handling and which size arrays the characters use.
 * Two Controllable instances, one for the user in mLayoutBody and one for the chosen target in
 * mLayoutBody2, are stopped in onPause and restarted in onResume from stored size arrays, and a
 * power-save receiver swaps them between animated and still controllers. Each server callback
 * checks that the activity and view still exist before it touches the UI.
 */
package com.lanretix.dezilla.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.testanimation.Controllable;
import com.example.testanimation.Controller;
import com.example.testanimation.LineController;
import com.example.testanimation.StillImageController;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.DeprecatedUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PlanCodeManager;
import com.lanretix.dezilla.common.PowerManagerUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.ResourcesUtils;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.base.JsoupHelper.Listener3;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GiftExcecRequest;
import com.lanretix.dezilla.http.cps.GiftExcecResponse;
import com.lanretix.dezilla.http.cps.GiftTargetRequest;
import com.lanretix.dezilla.http.cps.GiftTargetResponse;
import com.lanretix.dezilla.http.html.MainResponse;

import java.math.BigDecimal;
import java.util.List;

/**
 * Passes itself as the ErrorFragment.Listener to the error, option and result screens it opens, so
 * their button actions come back through onErrorAction.
 */
public class GiftFragment extends BaseFragment implements ErrorFragment.Listener {
    
    private final static String TAG = "GiftFragment";
    
    @BindView(R.id.gift_main)
    LinearLayout mGiftMain;

    //region Top
    @BindView(R.id.gift_top_capacity_my_layout)
    LinearLayout mGiftTopCapacityMyLayout;
    
    @BindView(R.id.gift_capacity_my_gb)
    TextView mGiftCapacityMyGb;
    
    @BindView(R.id.gift_top_line)
    ImageView mGiftTopLine;
    
    @BindView(R.id.gift_top_name_you_text)
    TextView mGiftTopNameYouText;
    
    @BindView(R.id.layout_body)
    FrameLayout mLayoutBody;
    
    @BindView(R.id.layout_body_2)
    FrameLayout mLayoutBody2;

    @BindView(R.id.gift_top_default_layout)
    FrameLayout mGiftTopDefaultLayout;
    
    @BindView(R.id.gift_top_default_image)
    ImageView mGiftTopDefaultImage;

    @BindView(R.id.gift_top_default_text)
    TextView mGiftTopCapacityYouDefaultText;

    @BindView(R.id.gift_top_capacity_you_layout)
    LinearLayout mGiftTopCapacityYouLayout;
    
    @BindView(R.id.gift_top_dejira_background_layoutt)
    LinearLayout mGiftTopDejiraBackgroundLayoutt;
    
    @BindView(R.id.gift_top_dejira_gigaLayout)
    RelativeLayout mGiftTopDejiraGigaLayout;
    
    @BindView(R.id.gift_top_dejira_gigaLayout_2)
    RelativeLayout mGiftTopDejiraGigaLayout2;
    
    @BindView(R.id.gift_top_dejira_center_image)
    ImageView mGiftTopDejiraCenterImage;
    
    @BindView(R.id.gift_top_dejira_center_image_dummy)
    ImageView mGiftTopDejiraCenterImageDummy;
    //endregion

    //region Capacity
    @BindView(R.id.gift_capacity_layout)
    LinearLayout mGiftCapacityLayout;
    
    @BindView(R.id.gift_capacity_you_text)
    TextView mGiftCapacityYouTitle;

    @BindView(R.id.gift_capacity_you_gb)
    TextView mGiftCapacityYouGb;
    
    @BindView(R.id.gift_middle_text)
    TextView mGiftMiddleText;
    
    @BindView(R.id.gift_select_member_main_layout)
    LinearLayout mGiftSelectMemberMainLayout;
    
    @BindView(R.id.gift_select_capacity_minus_image)
    ImageView mGiftSelectCapacityMinusImage;
    
    @BindView(R.id.gift_select_capacity_text)
    TextView mGiftSelectCapacityText;
    
    @BindView(R.id.gift_select_capacity_plus_image)
    ImageView mGiftSelectCapacityPlusImage;
    
    @BindView(R.id.gift_select_confirm_text)
    TextView mGiftSelectConfirmText;
    
    @BindView(R.id.gift_select_return_text)
    TextView mGiftSelectReturnText;
    //endregion
    
    //region Confirm
    @BindView(R.id.gift_confirm_layout)
    LinearLayout mGiftConfirmLayout;
    
    @BindView(R.id.gift_complete_other_text)
    TextView mGiftCompleteOtherText;
    
    @BindView(R.id.gift_select_caution_text)
    TextView mGiftSelectCautionText;
    //endregion

    private static final int[] defaultSizes = {1};

    /**
     * These size arrays are handed to startRandom on the controllers. memberSizes and
     * completeSizes are for the target's controller; defaultSizes, fromInfoSizes and lineSizes are
     * for the user's controller.
     */
    private static final int[] memberSizes = {1, 101};
    
    private static final int[] fromInfoSizes = {4};
    
    private static final int[] lineSizes = {6};
    
    private static final int[] completeSizes = {6};
    
    /**
     * Holds the array last passed to mainController.startRandom, so that onResume can restart the
     * animation with the same arrays after onPause stopped it.
     */
    private int[] mainSizes;

    /**
     * Holds the array last passed to subController.startRandom, for the same restart in onResume.
     */
    private int[] subSizes;
    
    /**
     * Holds the user's character, shown in mLayoutBody. It stays null until the first successful
     * target response, and it is replaced whenever addMainController runs, including on power-save
     * changes.
     */
    private Controllable mainController;

    /**
     * Holds the chosen target's character, shown in mLayoutBody2. It exists only from member
     * selection onward, and releaseSubController sets it back to null.
     */
    private Controllable subController;
    
    /**
     * Holds the last successful target response, which supplies the capacity, step size, minimum,
     * token and target list. The power-save receiver and swipe-back need it to rebuild or
     * redisplay a screen without a new request.
     */
    private GiftTargetResponse targetResponse;
    
    /**
     * Holds the member picked in step 1. The power-save receiver passes it back to
     * addSubController when it rebuilds the target's controller.
     */
    private GiftTargetResponse.Target targetMember;
    
    /**
     * Holds the amount the user keeps. Each plus or minus click moves exactly one stepSize between
     * this and youCapacity, so their sum stays equal to the response capacity. BigDecimal keeps
     * the repeated additions exact.
     */
    private BigDecimal myCapacity;
    
    /**
     * Holds the amount to be gifted. The confirm click turns its string form into the integer and
     * decimal parts it sends.
     */
    private BigDecimal youCapacity;
    
    /**
     * Holds the selected line's number with dashes removed, or "0" when no line is found. It is
     * sent with the target request and passed back to showMemberList.
     */
    private String myPhoneNumber;

    /**
     * Each flag is set when its controller's animation is stopped and cleared once onResume
     * restarts it. onResume restarts only controllers whose flag is set.
     */
    private boolean mainNeedsResume = false;
    private boolean subNeedsResume = false;
    
    /**
     * Holds the current step: 0 for the member list, 1 for the amount selection and 2 for the
     * completed gift. It is set by showMemberList, showSelectedMember and showGiftComplete.
     */
    private int state = 0;
    
    private Unbinder unbinder;
    
    /**
     * Is true from a confirm click until its server callback arrives. While it is true, further
     * confirm clicks are ignored and swipe-back does nothing.
     */
    private boolean executing = false;
    
    /**
     * Is true when the fragment was built by newInstance. showMemberList then auto-selects the row
     * whose phone equals phoneNum, once.
     */
    private boolean fromInfo = false;
    
    private String phoneNum;
    
    /**
     * Holds the dialog shown by onPrepare, so that a later onPrepare or onSecondaryInit can
     * dismiss it.
     */
    private HelpDialogFragment helpDialog = null;

    /**
     * Returns without changes when no activity or window manager is available, for example after
     * the fragment has been detached.
     */
    private void applyLayoutSizes() {
        if (getActivity() == null || getActivity().getWindowManager() == null) {
            return;
        }

        Point windowSize = DeprecatedUtil.getDisplaySize(getActivity());

        Resources resources = getActivity().getResources(); 
        float scale = resources.getDisplayMetrics().density;

        setViewSize(mLayoutBody, 0, 280);
        setViewMargins(mLayoutBody, 0, -5, 0, -20);
        setViewSize(mLayoutBody2,0, 280);
        setViewMargins(mLayoutBody2, 0, -5, 0, -20);

        setViewSize(mGiftTopDefaultLayout, 0, 280);
        setViewSize(mGiftTopDefaultImage, 120, 190);
        
        setViewMargins(mLayoutBody2, 0, 15, 0, 0);
        // Sets the background width to the window's pixel width divided by the display density.
        // For example, 1080 px at density 3.0 gives 360, which puts it in the same unit as the
        // literal sizes around it.
        setViewSize(mGiftTopDejiraBackgroundLayoutt, (int)(windowSize.x / scale), 280);
        setViewSize(mGiftTopDejiraCenterImageDummy, 50, 280);
        setViewSize(mGiftTopDejiraCenterImage, 100, 280);
        setViewSize(mGiftTopDejiraGigaLayout, 0, 280);

        setViewMargins(mGiftTopDejiraGigaLayout, -70, 0, -70, 0);
        setViewSize(mGiftTopDejiraGigaLayout2, 306, 50);
        setViewMargins(mGiftTopDejiraGigaLayout2, 0, 0, 0, 49);
    }
    
    /**
     * Enables the confirm button only once the gift reaches the server's minimum. With a minimum
     * of 0.5, a gift of 0.5 enables it and a gift of 0.4 disables it. The values are compared as
     * floats.
     */
    private void updateConfirmEnabled(float youCapacity, float minSize) {
        if (youCapacity >= minSize) {
          mGiftSelectConfirmText.setEnabled(true);
        } else {
          mGiftSelectConfirmText.setEnabled(false);
        }
    }

    /**
     * Always stores extraIsFromInfo as true along with the number to preselect. onCreateView reads
     * both keys, so a fragment created without arguments keeps fromInfo false and shows the plain
     * list.
     */
    public static GiftFragment newInstance(String phoneNum) {
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        args.putBoolean("extraIsFromInfo", true);
        args.putString("extraPhoneNum", phoneNum);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Starts and restarts the whole flow. It shows loading, sends a GiftTargetRequest for the
     * current line, and then either opens the NG screen, shows an error, or builds the member
     * list. It runs on creation, from the completed screen's link and from swipe-back in step 2.
     */
    private void requestGiftTarget() {
        if (getActivity() == null) {
            return; 
        }
        setLoadingState(true);

        // Looks up the phone number of the line stored in preferences. The lookup is skipped when
        // no main response is cached, which leaves the number empty.
        String hash = PreferenceUtil.getSelectedLineHash(getActivity());
        String line = null;
        if (getMainResponse() != null) {
            line = getMainResponse().getLineByHash(hash);
        }
        myPhoneNumber = line;
        // Removes dashes so the request gets digits only; for example, "12-34" becomes "1234". An
        // empty or missing number falls back to "0", so the request is always built with some
        // value.
        if (!TextUtils.isEmpty(myPhoneNumber)) {
            myPhoneNumber = myPhoneNumber.replace("-","");
        }
        if (TextUtils.isEmpty(myPhoneNumber)) {
            myPhoneNumber = "0";
        }
        
        GiftTargetRequest request = new GiftTargetRequest(myPhoneNumber);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new Listener3() {

            @Override
            public void onResult(CpsResponse response) {
                // Drops the result when the activity is gone or finishing. Otherwise it clears the
                // loading state before checking the view, so the loading state is cleared even
                // when the view is already gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);
                if (getView() == null) {
                    return;
                }
                if (response != null && response instanceof GiftTargetResponse && response.isSuccess()) {
                    mGiftMain.setVisibility(View.VISIBLE);
                    applyLayoutSizes();

                    // Clears both character layouts before addMainController adds a new view.
                    // Without this, a repeat request from the completed screen or from swipe-back
                    // would stack a second character on the first.
                    mLayoutBody.removeAllViews();
                    mLayoutBody2.removeAllViews();
                    targetResponse = (GiftTargetResponse) response;

                    List<GiftTargetResponse.Target> targets = targetResponse.targets;
                    // Assumes that capacity and minGiftSize are numeric strings, because the
                    // BigDecimal string constructor throws on anything else.
                    BigDecimal targetCapacity = new BigDecimal(targetResponse.capacity);
                    BigDecimal minSize = new BigDecimal(targetResponse.minGiftSize);
                    // Opens the NG screen when there is nothing to gift to, or when the capacity
                    // is below the minimum. For example, a capacity of 0.05 with a minimum of 0.1
                    // compares below zero and passes 0.1 to GiftNgFragment.
                    if (targets == null || targets.size() == 0 || targetCapacity.compareTo(minSize) < 0) {
                        GiftNgFragment fragment = GiftNgFragment.newInstance(minSize);
                        pushFragment(fragment, true);
                    } else {
                        showGiftTarget(targetResponse, myPhoneNumber);
                    }
                } else if (response instanceof CpsErrorResponse) {
                    // Result code 501 => Display NG screen
                    if (response.resultCode == 501) {
                        GiftNgFragment fragment = GiftNgFragment.newInstance(null);
                        pushFragment(fragment, true);
                    } else {
                        // Sends every other CPS error code to the shared error display, keyed by
                        // "giftTargetErrs".
                        showCpsError((CpsErrorResponse) response,null, GiftFragment.this, "giftTargetErrs");
                    }
                } else {
                    // Handles any remaining result, such as a null response or an unsuccessful
                    // response that is not a CpsErrorResponse, with the generic result screen.
                    showResultScreen(
                            2,
                            2,
                            null,
                            GiftFragment.this);
                }
            }
        });
    }

    /**
     * Keeps the characters in step with power-save mode. On a change, it removes a controller of
     * the wrong kind and rebuilds it through addMainController or addSubController, which read the
     * mode again themselves.
     */
    private BroadcastReceiver powerSaveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log(TAG, "mPowerSaveModeBroadcastReceiver#onReceive: intent=" + intent);

            // Nothing to switch until the main controller exists
            if (mainController == null) {
                return;
            }

            
            // In power-save mode, only controllers that are not StillImageController are rebuilt.
            // Otherwise, only StillImageController instances are rebuilt, so repeated broadcasts
            // in the same mode leave the controllers as they are.
            if (PowerManagerUtil.isPowerSaveMode(getActivity())) {
                // In power save state
                // convert controllables to StillImageController
                // Main
                if (mainController != null) {
                    if (!(mainController instanceof StillImageController)) {
                        mLayoutBody.removeAllViews();
                        // Passes state == 2 as emotionOnly, so the rebuilt user character gets the
                        // same arrays that showGiftComplete or showGiftTarget gave it.
                        addMainController(targetResponse, (state == 2));
                    }
                }
                // Sub
                if (subController != null) {
                    if (!(subController instanceof StillImageController)) {
                        mLayoutBody2.removeAllViews();
                        int[] sizes;
                        // Picks the same arrays that the current step used: completeSizes after a
                        // gift, memberSizes during selection.
                        if (state == 2) {
                            sizes = completeSizes;
                        } else {
                            sizes = memberSizes;
                        }
                        addSubController(targetMember, sizes);
                    }
                }
            } else {
                // Not in power save state
                // switch back to animated controllers
                // Main
                if (mainController instanceof StillImageController) {
                    mLayoutBody.removeAllViews();
                    // Uses the same state-based choice as the power-save branch, so the animated
                    // controller resumes with the arrays of the current step.
                    addMainController(targetResponse, (state == 2));
                }
                // Sub
                if (subController instanceof StillImageController) {
                    mLayoutBody2.removeAllViews();
                    int[] sizes;
                    if (state == 2) {
                        sizes = completeSizes;
                    } else {
                        sizes = memberSizes;
                    }
                    addSubController(targetMember, sizes);
                }
            }

        }};

    /**
     * Registers powerSaveReceiver for ACTION_POWER_SAVE_MODE_CHANGED through
     * LocalBroadcastManager. onCreateView calls it, and unregisterPowerSaveReceiver in
     * onDestroyView undoes it.
     */
    private void registerPowerSaveReceiver() {
        IntentFilter intentFilter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(powerSaveReceiver, intentFilter);
        LogUtil.log(TAG, "registerPowerSaveModeBroadcastReceiver");
    }
    
    /**
     * Stops and drops the target's character and empties its layout. When subController is already
     * null, the call does nothing.
     */
    private void releaseSubController() {
        if (subController != null) {
            subController.stopAnimation();
            subController = null;
            mLayoutBody2.removeAllViews();
        }
    }
    
    /**
     * Resets the amount pane for a newly selected member: nothing gifted, the whole capacity kept,
     * minus and confirm disabled. For example, with capacity 1.0, step 0.5 and minimum 0.5, one
     * plus click gives 0.5 kept and 0.5 gifted and enables minus and confirm. A second plus gives
     * 0.0 and 1.0 and disables plus.
     */
    private void setupCapacityControls() {
        mGiftCapacityYouGb.setText("0.0");
        mGiftSelectCapacityText.setText("0.0");
        myCapacity = new BigDecimal(targetResponse.capacity);
        // A BigDecimal built from the double 0.0 is zero with scale 0, so its toString is "0"
        // until the first step is added.
        youCapacity = new BigDecimal(0.0);

        final BigDecimal stepSize = new BigDecimal(targetResponse.stepSize);
        final BigDecimal minSize = new BigDecimal(targetResponse.minGiftSize);
        
        mGiftSelectCapacityMinusImage.setEnabled(false);
        mGiftSelectCapacityPlusImage.setEnabled(true);
        mGiftSelectConfirmText.setEnabled(false);
        
        // Removes any icons still left in the icon row from an earlier animateVoiceIcons call.
        mGiftTopDejiraGigaLayout2.removeAllViews();
        
        mGiftSelectCapacityMinusImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays the icon animation toward the left, to match the amount moving back to the
                // user.
                animateVoiceIcons(0);
                youCapacity = youCapacity.subtract(stepSize);
                myCapacity = myCapacity.add(stepSize);
                

                // Disables minus when less than one step is left to take back. For example, with
                // step 0.5, gifted 0.5 drops to 0.0 and minus is disabled.
                if (youCapacity.floatValue() < stepSize.floatValue()) {
                    mGiftSelectCapacityMinusImage.setEnabled(false);
                }
                if (Float.valueOf(targetResponse.capacity).floatValue() != youCapacity.floatValue()) {
                    mGiftSelectCapacityPlusImage.setEnabled(true);
                }
                
                // Updates all three labels from the float values, so 0.5 is shown as "0.5".
                mGiftCapacityMyGb.setText(String.valueOf(myCapacity.floatValue()));
                mGiftCapacityYouGb.setText(String.valueOf(youCapacity.floatValue()));
                mGiftSelectCapacityText.setText(String.valueOf(youCapacity.floatValue()));
                updateConfirmEnabled(youCapacity.floatValue(), minSize.floatValue());
                
            }
        });
        
        mGiftSelectCapacityPlusImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays the icon animation toward the right, to match the amount moving to the
                // target.
                animateVoiceIcons(1);
                myCapacity = myCapacity.subtract(stepSize);
                youCapacity = youCapacity.add(stepSize);
                
                // Disables plus when the user keeps less than one step. For example, with capacity
                // 1.0 and step 0.5, the second click leaves 0.0 kept and disables plus.
                if (myCapacity.floatValue() < stepSize.floatValue()) {
                    mGiftSelectCapacityPlusImage.setEnabled(false);
                }
                // Re-enables minus as soon as the kept amount differs from the full capacity,
                // which is true after any plus click with a non-zero step.
                if (Float.valueOf(targetResponse.capacity).floatValue() != myCapacity.floatValue()) {
                    mGiftSelectCapacityMinusImage.setEnabled(true);
                }
                mGiftCapacityMyGb.setText(String.valueOf(myCapacity.floatValue()));
                mGiftCapacityYouGb.setText(String.valueOf(youCapacity.floatValue()));
                mGiftSelectCapacityText.setText(String.valueOf(youCapacity.floatValue()));
                updateConfirmEnabled(youCapacity.floatValue(), minSize.floatValue());
            }
        });

    }
    
    /**
     * Builds the user's character from the plan of the selected line. It needs getMainResponse()
     * to be non-null and to contain that line, because both the line lookup and myInfo.planCode
     * are used without a null check.
     */
    private void addMainController(GiftTargetResponse response, boolean emotionOnly) {
        // my info
        if (getActivity() == null) {
            return;
        }
        String hash = PreferenceUtil.getSelectedLineHash(getActivity());
        String myTelStr = getMainResponse().getLineByHash(hash);

        LogUtil.log(TAG, "onActivityCreated: remainCapacity=" + getMainResponse().getAvailableData(myTelStr, false));

        MainResponse.LineInfo myInfo = getMainResponse().findLine(myTelStr);


        // Keeps 2 for any plan type not listed in the switch.
        int petNo = 2;
        PlanCodeManager.PLAN_TYPE planType = PlanCodeManager.getInstance().getPlanType(myInfo.planCode);

        switch (planType) {
            case PLAN_1G: petNo = 1; break;
            case PLAN_3G: petNo = 3; break;
            case PLAN_5G: petNo = 4; break;
            case PLAN_20G: petNo = 5; break;
            case PLAN_30G: petNo = 6; break;
            case PLAN_8G: petNo = 7; break;
            case PLAN_10G: petNo = 8; break;
            case PLAN_13G: petNo = 9; break;
            case PLAN_25G: petNo = 10; break;
            case PLAN_7G: petNo = 12; break;
            // Maps all six of these plan types to 100. That value selects LineController, the
            // larger 0.7 scale and lineSizes.
            case PLAN_GAKUWARI:
            case PLAN_FLAT:
            case PLAN_STAGE_STEP3:
            case PLAN_STAGE_STEP4:
            case PLAN_STAGE_STEP5:
            case PLAN_STAGE_STEP3_2: petNo = 100; break; // LINEタイプ;
        }
        
        // Power-save mode takes precedence over the plan. It always yields a StillImageController,
        // although petNo still sets the character type and the sizes.
        if (PowerManagerUtil.isPowerSaveMode(getActivity())) {
            mainController = new StillImageController();
        } else {
            if (petNo == 100) {
              mainController = new LineController();
            } else {
              mainController = new Controller();
            }
        }
        if (petNo != 100) {
            mLayoutBody.addView(mainController.createView(getActivity(), 0.5f, 100, false));
        } else {
            mLayoutBody.addView(mainController.createView(getActivity(), 0.7f, 100, false));
        }

        mainController.setCharactorType(petNo);

        // Uses defaultSizes for the member list and selection. For the completed screen
        // (emotionOnly) it uses fromInfoSizes, or lineSizes when petNo is 100.
        if (!emotionOnly) {
            mainSizes = defaultSizes;
        } else {
            if (petNo != 100) {
                mainSizes = fromInfoSizes;
            } else {
                mainSizes = lineSizes;
            }
        }
        // Sets the flag and then clears it around startRandom, so it is false once this method
        // returns and onResume does not start the animation a second time.
        mainNeedsResume = true;
        mainController.startRandom(mainSizes);
        mainNeedsResume = false;
    }
    
    /**
     * Builds the target's character, always as character type 4 at scale 0.5. It stores sizes in
     * subSizes so that onResume can restart with them.
     */
    private void addSubController(GiftTargetResponse.Target target, int[] sizes) {
        if (PowerManagerUtil.isPowerSaveMode(getActivity())) {
            subController = new StillImageController();
        } else {
            subController = new Controller();
        }

        mLayoutBody2.addView(subController.createView(getActivity(), 0.5f, 100, true));

        subController.setCharactorType(4);
        subSizes = sizes;
        subNeedsResume = true;
        
        if (subController != null) {
            subController.startRandom(subSizes);
            subNeedsResume = false;
        }
    }
    
    /**
     * Moves to step 1. It shows the target's name and character, hides the member rows, resets the
     * amount controls, and wires the confirm and return buttons for this member.
     */
    private void showSelectedMember(final GiftTargetResponse.Target clickedTarget, String name) {
        targetMember = clickedTarget;

        state = 1;
        //region Top
        mGiftTopNameYouText.setBackgroundColor(0);
        mGiftTopNameYouText.setText(name);
        mGiftTopDefaultLayout.setVisibility(View.GONE);
        mLayoutBody2.setVisibility(View.VISIBLE);
        mGiftTopCapacityYouDefaultText.setVisibility(View.GONE);
        mGiftTopCapacityYouLayout.setVisibility(View.VISIBLE);
        //endregion

        //region Middle
        mGiftMiddleText.setText(getString(R.string.gift_middle_text_2));
        mGiftSelectMemberMainLayout.setVisibility(View.GONE);
        //endregion
        
        //region Capacity Top
        mGiftCapacityLayout.setVisibility(View.VISIBLE);
        mGiftCapacityYouTitle.setText(getString(R.string.gift_capacity_you));
        //endregion

        updateToolbar();
        FirebaseAnalyticsUtil.logEvent("dataGiftConfirm", getActivity());
        // Adds the character before setupCapacityControls, which only clears the icon row and does
        // not touch mLayoutBody2.
        addSubController(clickedTarget, memberSizes);
        setupCapacityControls();

        mGiftSelectConfirmText.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ignores clicks while a submission is in flight, so that a quick double tap sends
                // only one gift request.
                if (executing) {
                    return;
                }
                executing = true;
                setLoadingState(true);
                
                // Split the capacity into its integer and decimal parts
                String capString = youCapacity.toString();
                // For example, a gifted amount of 1.5 splits into "1" and "5". A whole amount of 2
                // has no dot, so ".0" is appended and it splits into "2" and "0".
                if (capString.indexOf(".") == -1) {
                    capString = capString + ".0";
                }
                String[] capStringSplit = capString.split("\\.", 0);
                String capInteger = capStringSplit[0];
                String capDecimal = capStringSplit[1];
                
                GiftExcecRequest request = new GiftExcecRequest(
                        targetResponse.token,
                        clickedTarget.phone,
                        capInteger,
                        capDecimal);
                JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new Listener3() {

                    @Override
                    public void onResult(CpsResponse response) {
                        // Clears the in-flight flag before the activity check, so it is reset even
                        // when the result is then dropped.
                        executing = false;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        setLoadingState(false);
                        if (getView() == null) {
                            return;
                        }
                        if (response != null) {
                            // Treats the response as a GiftExcecResponse on a success code and
                            // passes both the gifted size and the code on. Code 201 then shows the
                            // caution text.
                            if (isSuccessCode(response.resultCode)) {
                                GiftExcecResponse excecResp = (GiftExcecResponse) response;
                                showGiftComplete(excecResp.giftedSize, response.resultCode);
                            } else if (response.resultCode == 500) {
                                showOptionScreen(5,
                                        3,
                                        null, GiftFragment.this,
                                        getString(R.string.error_title_gift),
                                        ((CpsErrorResponse)response).errorMessageCps,true);
                            } else if (response instanceof CpsErrorResponse) {
                                // Sends the remaining CPS errors to the shared handler under
                                // "giftExcecErrs".
                                handleCpsError(getString(R.string.error_title_gift),
                                        (CpsErrorResponse) response, null, GiftFragment.this, false , "giftExcecErrs");
                            } else {
                                showResultScreen(
                                        2,
                                        2,
                                        null,
                                        GiftFragment.this);
                            }
                        } else {
                            showResultScreen(
                                    2,
                                    2,
                                    null,
                                    GiftFragment.this);
                        }
                    }
                });
                
            }
        });

        // Returns to step 0. The target's character is released first, because showMemberList only
        // hides its layout.
        mGiftSelectReturnText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                releaseSubController();
                showMemberList(targetResponse, myPhoneNumber);
            }
        });
        
    }

    /**
     * Moves to step 2. It shows the navigation, hides the amount pane in favour of the confirm
     * layout, shows the gifted size, and rebuilds both characters with the completion arrays.
     */
    private void showGiftComplete(String giftedCapacity, int code) {
        setNavVisible(true);
        state = 2;

        //region Top
        mGiftTopCapacityMyLayout.setVisibility(View.GONE);
        mGiftTopLine.setVisibility(View.GONE);
        //endregion
        
        //region Middle
        mGiftMiddleText.setVisibility(View.GONE);
        mGiftCapacityLayout.setVisibility(View.GONE);
        mGiftConfirmLayout.setVisibility(View.VISIBLE);
        
        //endregion
        mGiftCapacityYouTitle.setText(getString(R.string.gift_capacity_you_complete));
        updateToolbar();
        
        // Logs "0" when the server sent no gifted size, so the event always carries a value.
        if (!TextUtils.isEmpty(giftedCapacity)) {
            FirebaseAnalyticsUtil.logChargeCapacityEvent(giftedCapacity, "dataGiftComplete", getActivity());
        } else {
            FirebaseAnalyticsUtil.logChargeCapacityEvent(String.valueOf("0"), "dataGiftComplete", getActivity());
        }
        
        mGiftCapacityYouGb.setText(giftedCapacity);

        // Shows the caution text only for result code 201 and hides it for every other success
        // code.
        if (code == 201) {
            mGiftSelectCautionText.setVisibility(View.VISIBLE);
        } else {
            mGiftSelectCautionText.setVisibility(View.GONE);    
        }
        
        // Starts a new gift. It tears down both characters, nulling them so onResume skips them,
        // and then requests targets again, which rebuilds the user's character.
        mGiftCompleteOtherText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remove the 2 controllable's
                if (mainController != null) {
                    mLayoutBody.removeAllViews();
                    mainController.stopAnimation();
                    mainController = null;
                    mainNeedsResume = true;
                }
                if (subController != null) {
                    mLayoutBody2.removeAllViews();
                    subController.stopAnimation();
                    subController = null;
                    subNeedsResume = true;
                }
                requestGiftTarget();
            }
        });
        
        // Start emotion only
        // Main
        if (mainController != null) {
            // Stops the current characters and empties their layouts before new controllers are
            // added below. Otherwise the old and new views would share each layout.
            mLayoutBody.removeAllViews();
            mainController.stopAnimation();
            mainNeedsResume = true;
        }
        // Sub
        if (subController != null) {
            mLayoutBody2.removeAllViews();
            subController.stopAnimation();
            subNeedsResume = true;
        }

        // Passes emotionOnly as true, so the user's character gets fromInfoSizes or lineSizes and
        // the target's gets completeSizes.
        addMainController(targetResponse, true);
        addSubController(targetMember, completeSizes);

    }
    
    /**
     * Returns to step 0. It restores the top and middle areas, hides the amount and confirm panes,
     * and rebuilds one row per target.
     */
    private void showMemberList(GiftTargetResponse response, String phoneNum) {
        if (getActivity() == null) {
            return;
        }
        state = 0;
        //region Top
        mGiftTopCapacityMyLayout.setVisibility(View.VISIBLE);
        mGiftTopLine.setVisibility(View.VISIBLE);
        // Restores the white background that showSelectedMember removes.
        mGiftTopNameYouText.setBackgroundColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
        mGiftTopNameYouText.setText("");
        mGiftTopDefaultLayout.setVisibility(View.VISIBLE);
        mLayoutBody2.setVisibility(View.GONE);
        mGiftTopCapacityYouDefaultText.setVisibility(View.VISIBLE);
        mGiftTopCapacityYouLayout.setVisibility(View.GONE);
        //endregion
        //region Middle
        mGiftMiddleText.setVisibility(View.VISIBLE);
        mGiftMiddleText.setText(getString(R.string.gift_middle_text_1));
        mGiftSelectMemberMainLayout.setVisibility(View.VISIBLE);
        //endregion
        //region Capacity
        mGiftCapacityLayout.setVisibility(View.GONE);
        mGiftConfirmLayout.setVisibility(View.GONE);
        // Shows the full capacity as the user's amount, which undoes any plus and minus clicks
        // from an earlier selection.
        mGiftCapacityMyGb.setText(response.capacity);
        //endregion

        List<GiftTargetResponse.Target> targets = response.targets;

        mGiftSelectMemberMainLayout.setVisibility(View.VISIBLE);
        // Empties the rows before adding new ones, so that returning from step 1 does not
        // duplicate them.
        mGiftSelectMemberMainLayout.removeAllViews();
        updateToolbar();
        FirebaseAnalyticsUtil.logEvent("dataGiftTargetChoice", getActivity());

        View targetView = null;
        // Iterates the targets without a null check. requestGiftTarget reaches this point only
        // when the list is non-empty.
        for (final GiftTargetResponse.Target member : targets) {
            LinearLayout view = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.include_gift_select_member_item, mGiftSelectMemberMainLayout, false);
            TextView nameText = (TextView) view.findViewById(R.id.gift_member_select_name_text);
            TextView phoneText = (TextView) view.findViewById(R.id.gift_member_select_number_text);
            
            String name = ContactsUtil.getDisplayNameByNumber(getActivity(), member.phone);
            nameText.setText(name);
            phoneText.setText(ContactsUtil.formatPhoneNumber(member.phone));

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the contact name again at click time. When no name is found, it
                    // uses the formatted number as the title.
                    String n = ContactsUtil.getDisplayNameByNumber(getActivity(), member.phone);
                    if (!TextUtils.isEmpty(n)) {
                        showSelectedMember(member, n);
                    } else {
                        showSelectedMember(member, ContactsUtil.formatPhoneNumber(member.phone));
                    }
                }
            });
            if (fromInfo) {
                // Compares each row with the phoneNum field from the arguments, not with the
                // method parameter.
                if(!TextUtils.isEmpty(this.phoneNum)){
                    if (TextUtils.equals(member.phone, this.phoneNum)) {
                        targetView = view;
                    }
                }
            }

            mGiftSelectMemberMainLayout.addView(view);
        }
        
        // Clicks the matching row only after all rows are added, so the full list exists behind
        // step 1. Clearing fromInfo stops the list from auto-selecting again after a return,
        // swipe-back or repeat request.
        if (fromInfo && targetView != null) {
                targetView.performClick();
                fromInfo = false;
        }
    }
    
    /**
     * Adds the user's character with default sizes first, then builds the list in state 0.
     */
    private void showGiftTarget(GiftTargetResponse response, String phoneNum) {

        addMainController(response, false);
        showMemberList(response, phoneNum);
    }
    
    /**
     * Plays the icon animation for a step click: 0 runs right to left (minus) and 1 runs left to
     * right (plus). One icon fades out over 500 ms while another slides across the row over 700
     * ms. Each icon is removed from the row when its own animation ends.
     */
    private void animateVoiceIcons(int i) {
        Resources resources = getActivity().getResources(); 
        float scale = resources.getDisplayMetrics().density;
        // The icons' removal runs after their animations end, which can be after onDestroyView
        // has unbound the fields, so it keeps the layout itself.
        final RelativeLayout voiceLayout = mGiftTopDejiraGigaLayout2;
        
        ImageView slot1, slot2;
        Animation alpha, trans;
        alpha = trans = null;
        switch (i) {
        case 0:
            slot1 = new ImageView(getActivity());
            slot1.setImageResource(R.drawable.datagift_dejira_voice_3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Anchors both icons to the right edge for this direction, while case 1 leaves them at
            // the left.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mGiftTopDejiraGigaLayout2.addView(slot1, params);
            slot1.setScaleType(ScaleType.FIT_XY);
            setViewSize(slot1, 30, 50);
            
            setViewMargins(slot1, 0, 0, 17, 0);
            
            
            slot2 = new ImageView(getActivity());
            slot2.setImageResource(R.drawable.datagift_dejira_voice_2);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mGiftTopDejiraGigaLayout2.addView(slot2, params);
            slot2.setScaleType(ScaleType.FIT_XY);
            setViewSize(slot2, 50, 50);
            setViewMargins(slot2, 0, 0, 22, 0);

            // Slides the icon left by the row width minus 60 density units. For example, a 900 px
            // row at density 3.0 gives 0 to -720 px.
            trans = new TranslateAnimation(0, -mGiftTopDejiraGigaLayout2.getWidth() + (int)(60.0f * scale), 0, 0);
            trans.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Defers the removal to a later message on the main thread, outside the
                    // animation callback that is running.
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            voiceLayout.removeView(slot2);
                        }
                    });
                }
            });
            trans.setDuration(700);
            slot2.startAnimation(trans);
            
            alpha =  new AlphaAnimation(1.0f, 0.0f);
            
            alpha.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            voiceLayout.removeView(slot1);
                        }
                    });
                }
            });
            alpha.setDuration(500);
            slot1.startAnimation(alpha);

            break;
        case 1:
            slot1 = new ImageView(getActivity());
            slot1.setImageResource(R.drawable.datagift_dejira_voice_1);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mGiftTopDejiraGigaLayout2.addView(slot1, params);
            slot1.setScaleType(ScaleType.FIT_XY);
            setViewSize(slot1, 30, 50);
            setViewMargins(slot1, 17, 0, 0, 0);
            
            
            slot2 = new ImageView(getActivity());
            slot2.setImageResource(R.drawable.datagift_dejira_voice_2);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mGiftTopDejiraGigaLayout2.addView(slot2, params);
            slot2.setScaleType(ScaleType.FIT_XY);
            setViewSize(slot2, 50, 50);
            setViewMargins(slot2, 22, 0, 0, 0);
            // Mirrors case 0: the same 900 px row at density 3.0 gives 900 - 180 = 720 px to the
            // right.
            int toW = mGiftTopDejiraGigaLayout2.getWidth() -  (int)(60.0f * scale);
            trans = new TranslateAnimation(0, toW, 0, 0);
            trans.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            voiceLayout.removeView(slot2);
                        }
                    });
                }
            });
            trans.setDuration(700);
            slot2.startAnimation(trans);
            
            alpha =  new AlphaAnimation(1.0f, 0.0f);
            
            alpha.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // No implementation
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            voiceLayout.removeView(slot1);
                        }
                    });
                }
            });
            alpha.setDuration(500);
            slot1.startAnimation(alpha);
        // Case 1 falls through to this break, which has no further effect.
        default:
            break;
        }
    }
    
    /**
     * Undoes registerPowerSaveReceiver. onDestroyView calls it before the views are unbound.
     */
    private void unregisterPowerSaveReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(powerSaveReceiver);
        LogUtil.log(TAG, "unregisterPowerSaveModeBroadcastReceiver");
    }

    /**
     * Handles back in each step and returns true. Step 0 goes home, step 1 returns to the list,
     * and step 2 requests targets again. While a gift request is in flight, it returns true
     * without navigating.
     */
    @Override
    protected boolean allowsSwipeBack() {
        if (executing) {
            return true;
        }
        switch(state) {
        case 0:
            showHome();
            return true;
        case 1:
            // Rebuilds the list first and then releases the target's character and empties its
            // layout, the same pair of steps as the return button.
            showMemberList(targetResponse, myPhoneNumber);
            releaseSubController();
            return true;
        case 2:
            // Remove the 2 controllable's
            if (mainController != null) {
                mLayoutBody.removeAllViews();
                mainController.stopAnimation();
                mainNeedsResume = true;
            }
            if (subController != null) {
                mLayoutBody2.removeAllViews();
                subController.stopAnimation();
                subNeedsResume = true;
            }
            requestGiftTarget();
            return true;
        default:
            return super.allowsSwipeBack();
        }
    }

    @Override
    protected void onPrepare() {
        // Dismisses any dialog still showing before a new one is created, so that only one help
        // dialog is tracked.
        if (helpDialog != null) {
            helpDialog.dismissAllowingStateLoss();
        }
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_gift);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onSecondaryInit() {
        // Closes the help dialog if one was shown. The reference is kept, and onPrepare dismisses
        // it again before replacing it.
        if (helpDialog != null) {
            helpDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.date_gift_title;
    }

    @Override
    public void onErrorAction(int errorId, int action, Bundle data) {
        // Action 3 goes home and action 2 finishes the activity. Any other action is ignored.
        if (action == 3) {
            showHome();
        } else if (action == 2) {
            getActivity().finish();
        }
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }
    
    @Override
    protected boolean isToolbarVisible() {
        // Shows the toolbar only in the member list. Every method that changes state calls
        // updateToolbar afterwards, so this result is applied.
        if (state == 0) {
            return true;
        }
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);

        // Returns before binding when there is no container, so in that case no request is sent
        // and no receiver is registered.
        if (container == null) {
            return null;
        }

        View fragmentView = inflater.inflate(R.layout.fragment_gift, container, false);
        
        unbinder = ButterKnife.bind(this, fragmentView);
        
        // Reads the preselection values written by newInstance. Without arguments, fromInfo stays
        // false and phoneNum stays null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            boolean isFromInfo = args.getBoolean("extraIsFromInfo");
            fromInfo = isFromInfo;
            String telStr = args.getString("extraPhoneNum");
            phoneNum = telStr;
        }
        
        // Sends the request before registering the receiver. The receiver ignores broadcasts until
        // the response has created mainController.
        requestGiftTarget();
        registerPowerSaveReceiver();
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver before unbinding, so no broadcast can rebuild characters into
        // views that ButterKnife has released.
        unregisterPowerSaveReceiver();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Stops each existing animation and marks it for onResume. Controllers that are null stay
        // unmarked.
        if (mainController != null) {
            mainController.stopAnimation();
            mainNeedsResume = true;
        }
        if (subController != null) {
            subController.stopAnimation();
            subNeedsResume = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts only the controllers that were marked and still exist, using the arrays stored
        // when they were started. Each flag is cleared only after its restart.
        if (mainNeedsResume && mainController != null) {
            mainController.startRandom(mainSizes);
            mainNeedsResume = false;
        }
        if (subNeedsResume && subController != null) {
            subController.startRandom(subSizes);
            subNeedsResume = false;
        }
    }
}
