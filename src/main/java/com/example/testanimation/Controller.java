/*
 * Builds a scalable character out of many custom views in nested containers, then plays it through
 * numbered animation patterns. Each pattern is a chain of AnimatorSets whose end listener either
 * starts the next set or calls onPatternEnd. getModel, or createView, must run first: it sizes
 * everything from a 320-unit-wide design against the screen width, applies the character type and
 * data level, and builds every set from the resulting head and clip origins. startPattern resets
 * the pose, picks eyes and effect and starts a chain; startAnimatorSet checks the running and
 * dragging flags at each step, and onPatternEnd chooses what follows: the drag pattern, the angry
 * pattern after fifteen taps within ten seconds, a listener takeover, or chooseNextPattern.
 * stopAnimation clears running before cancelling, so the cancelled set's end callback ends the
 * chain instead of continuing it.
 */
package com.example.testanimation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.testanimation.DegiraView.BodyBottomLineView;
import com.example.testanimation.DegiraView.BodyBottomView;
import com.example.testanimation.DegiraView.BodyView;
import com.example.testanimation.DegiraView.ClipImageView;
import com.example.testanimation.DegiraView.EarsView;
import com.example.testanimation.DegiraView.Eye.EyeClosed1View;
import com.example.testanimation.DegiraView.Eye.EyeClosed2View;
import com.example.testanimation.DegiraView.Eye.EyeClosed3View;
import com.example.testanimation.DegiraView.Eye.EyeClosed4View;
import com.example.testanimation.DegiraView.Eye.EyeClosed5View;
import com.example.testanimation.DegiraView.Eye.EyeClosed6View;
import com.example.testanimation.DegiraView.Eye.EyeFunView;
import com.example.testanimation.DegiraView.Eye.EyeLoveView;
import com.example.testanimation.DegiraView.Eye.EyeNormalView;
import com.example.testanimation.DegiraView.Eye.EyeSurprisedView;
import com.example.testanimation.DegiraView.FootLeftView;
import com.example.testanimation.DegiraView.FootRightView;
import com.example.testanimation.DegiraView.HeadView;
import com.example.testanimation.DegiraView.Label.Body10GLabelView;
import com.example.testanimation.DegiraView.Label.Body10GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body13GLabelView;
import com.example.testanimation.DegiraView.Label.Body13GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body1GLabelView;
import com.example.testanimation.DegiraView.Label.Body1GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body20GLabelView;
import com.example.testanimation.DegiraView.Label.Body20GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body25GLabelView;
import com.example.testanimation.DegiraView.Label.Body25GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body2GLabelView;
import com.example.testanimation.DegiraView.Label.Body2GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body30GLabelView;
import com.example.testanimation.DegiraView.Label.Body30GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body3GLabelView;
import com.example.testanimation.DegiraView.Label.Body3GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body5GLabelView;
import com.example.testanimation.DegiraView.Label.Body5GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.Body7GLabelView;
import com.example.testanimation.DegiraView.Label.Body8GLabelView;
import com.example.testanimation.DegiraView.Label.Body8GStrokeLabelView;
import com.example.testanimation.DegiraView.Label.BodyUnlimitedLabelView;
import com.example.testanimation.DegiraView.Other.AngryView;
import com.example.testanimation.DegiraView.Other.VoiceReverceView;
import com.example.testanimation.DegiraView.Other.VoiceView;
import com.example.testanimation.DegiraView.Other.YodareView;
import com.example.testanimation.DegiraView.ToothBottomView;
import com.example.testanimation.DegiraView.ToothUpperView;
import com.example.testanimation.FxView.FxAngrySmokeView;
import com.example.testanimation.FxView.FxBaseView;
import com.example.testanimation.FxView.FxIbikiView;
import com.example.testanimation.FxView.FxLargeIbikiView;
import com.example.testanimation.FxView.FxLaughView;
import com.example.testanimation.FxView.FxNegotoView;
import com.example.testanimation.FxView.FxOnpuView;
import com.example.testanimation.FxView.FxZzzView;
import com.example.testanimation.FxView.SurprisedView;
import com.lanretix.dezilla.common.DeprecatedUtil;
import com.lanretix.dezilla.common.LogUtil;

import java.security.SecureRandom;

/**
 * Holds one character's whole view tree and animation state; the fields below are shared by the
 * animator end callbacks, the touch and click listeners and the public control methods, and none
 * of these methods synchronises them.
 */
public class Controller implements Controllable {

    /**
     * Distance in pixels that getModel compares with 75 design units times scale; only when it is
     * larger does the character's bottom margin grow from the default of -10 units.
     */
    private int topOffset;
    /**
     * Pixels per design unit. getModel sets it to screen width / 320 times the scale passed in,
     * e.g. a 1080-pixel screen with scale 0.5 gives 1.6875. Every layout size, translation and
     * visibleTop value is multiplied by it, while rotation and scaleX values are not.
     */
    private float scale = 1.0F;
    /**
     * Top of the tree returned by getModel; it holds the effect views and the character, is
     * mirrored as a whole when flipped, and is what a drag moves.
     */
    private Container rootGroup;
    /**
     * Everything that moves as one body: head, bottom, body, labels, feet and voice views.
     * Whole-body rotations, hops and mirroring animate this group.
     */
    private Container characterGroup;
    /**
     * headGroup carries the face, ears and angry layer and is moved by the head bob sets;
     * faceGroup sits 75 units down inside it and stacks the top dot image, head, upper teeth and
     * every eye view.
     */
    private Container headGroup, faceGroup;
    /**
     * bottomGroup and bodyGroup share the same 75-unit top and 47.5-unit side margins; bodyGroup
     * is added later, so it draws above bottomGroup, and it is the view that gets the drag and tap
     * listeners.
     */
    private Container bottomGroup, bodyGroup;
    /**
     * Label holders that the turn-around sets mirror together with characterGroup and shift by a
     * few units while mirrored; startPattern resets both.
     */
    private Container leftLabels, middleLabels, rightLabels;
    /**
     * Clipped from the top by applyLevel; hidden once the hidden height reaches 83 units.
     */
    private HeadView head;
    /**
     * Shown only while the level is above 90; above 100 it is lifted 50 units and shown in full.
     */
    private EarsView ears;
    EyeNormalView eyeNormal;
    /**
     * Eye views stacked in the same spot of faceGroup; showEye hides all of them and shows the one
     * passed in.
     */
    private EyeClosed1View eyeClosed1;
    EyeClosed2View eyeClosed2;
    private EyeClosed3View eyeClosed3;
    private EyeClosed4View eyeClosed4;
    private EyeClosed5View eyeClosed5;
    private EyeClosed6View eyeClosed6;
    private EyeFunView eyeFun;
    private EyeSurprisedView eyeSurprised;
    private EyeLoveView eyeLove;
    /**
     * Extra face layer that showEye hides; it is shown again only by pattern 12, or by resetFace
     * while pattern 12 is current.
     */
    private AngryView angry;
    /**
     * Image at the top of faceGroup whose layout height in pixels is used as bodyClipImage's clip
     * top and, divided by scale, as clipOrigin.y.
     */
    private ImageView topDotImage;
    /**
     * Its integer imageType is switched by the step sets between values 0 and 6, it receives the
     * level and character type, and its 131-unit top margin also sets bodyClipImage's height.
     */
    private BodyBottomLineView bodyBottomLine;
    /**
     * Clipped from the top by applyLevel with the same hidden height as the body.
     */
    private BodyBottomView bodyBottom;
    /**
     * Target of the visibleTop animations, which move its visible top by the same design units as
     * headGroup's vertical translation.
     */
    private BodyView body;
    /**
     * Clip image in bodyGroup whose clip top starts at topDotImage's height and whose visibleTop
     * is animated together with the body's.
     */
    private ClipImageView bodyClipImage;
    /**
     * Design-unit start for bodyClipImage's visibleTop animations; only y is used, set in getModel
     * from topDotImage's pixel height divided by scale.
     */
    private PointF clipOrigin;
    /**
     * Design-unit visible top of the body: 81 while the hidden height stays below 81.5, otherwise
     * the truncated hidden height. startPattern applies it at each pattern start, and
     * buildAnimations reads it once to fix the values of every visibleTop animation.
     */
    private Point headOrigin;
    /**
     * Holds both feet; applyLevel clips it from 161 units down.
     */
    private Container footGroup;
    /**
     * Feet are moved and rotated by the walking and stepping sets and put back to zero by each
     * startPattern.
     */
    private FootLeftView footLeft;
    private FootRightView footRight;
    /**
     * Label views; setCharactorType shows at most one plain label and one stroke label for the
     * current type and hides all the others.
     */
    private Body1GLabelView label1G;
    private Body2GLabelView label2G;
    private Body3GLabelView label3G;
    private Body5GLabelView label5G;
    private Body7GLabelView label7G;
    private Body8GLabelView label8G;
    private Body10GLabelView label10G;
    private Body13GLabelView label13G;
    private Body20GLabelView label20G;
    private Body25GLabelView label25G;
    private Body30GLabelView label30G;
    private BodyUnlimitedLabelView labelUnlimited;
    private Body1GStrokeLabelView strokeLabel1G;
    private Body2GStrokeLabelView strokeLabel2G;
    private Body3GStrokeLabelView strokeLabel3G;
    private Body5GStrokeLabelView strokeLabel5G;
    private Body8GStrokeLabelView strokeLabel8G;
    private Body10GStrokeLabelView strokeLabel10G;
    private Body13GStrokeLabelView strokeLabel13G;
    private Body20GStrokeLabelView strokeLabel20G;
    private Body25GStrokeLabelView strokeLabel25G;
    private Body30GStrokeLabelView strokeLabel30G;
    /**
     * Voice pair whose baseVisibility the turn-around sets swap; showEye hides both views and
     * resetFace shows both again.
     */
    private VoiceView voice;
    private VoiceReverceView voiceReverse;
    /**
     * Shown only by patterns 16 and 101, and only after showEye, which hides it.
     */
    private YodareView yodare;
    /**
     * Effect views layered behind the character in rootGroup; showFx hides them all, pauses those
     * it can, and then shows and resumes the one chosen.
     */
    FxOnpuView onpuFx;
    private FxAngrySmokeView angrySmokeFx;
    private FxLaughView laughFx;
    private SurprisedView surprisedFx;
    FxZzzView zzzFx;
    FxIbikiView ibikiFx;
    FxLargeIbikiView largeIbikiFx;
    FxNegotoView negotoFx;
    // Repeat counter of the current pattern
    int repeatCount = 0;
    // Type of current animation
    int currentPattern = 0;
    /**
     * Last value passed to applyLevel; at or below 0 chooseNextPattern picks pattern 40 whatever
     * the mode.
     */
    private float level = 100.0F;
    /**
     * Value passed to setCharactorType; 1 to 12 choose a label set and colour, any other value
     * falls back to the base colour with no label shown.
     */
    private int charactorType = 0;
    // Patterns to choose from at random
    private int[] patterns;
    /**
     * Asked by onPatternEnd before a new pattern is chosen; while null the next pattern is always
     * chosen.
     */
    private PatternListner patternListener = null;
    /**
     * True from startPattern or startRandom until stopAnimation; startAnimatorSet starts nothing
     * while it is false, so clearing it ends any chain at its next step.
     */
    private boolean running = false;
    /**
     * Last set started by startAnimatorSet, kept so stopAnimation can cancel the step that is
     * waiting or running; the drag return animation is not stored here.
     */
    private AnimatorSet currentAnimator = null;
    // Touch positions while dragging
    private int touchStartY;
    /**
     * Last raw Y that moved the character, used on release as the start of the return animation.
     */
    private int touchLastY;
    // Whether or not the character is being dragged
    private boolean dragging = false;
    // Number of taps counted towards the angry reaction
    private int angryTapCount = 0;
    // Time until which taps are counted
    private long angryTapDeadline;
    // Whether or not the angry pattern is to be played next
    private boolean angryTriggered = false;
    // Pattern selection mode
    private PATTERN_MODE patternMode = PATTERN_MODE.DAY;
    // RL invert setting
    boolean flipped = false;
    // "animSetXXX" object for animation
    AnimatorSet animSetA1, animSetA2, animSetB1, animSetB2, animSetC1, animSetC2, animSetD1, animSetD2, animSetE1, animSetE2, animSetF1, animSetF2,
            animSetG1, animSetH1, animSetI0, animSetJ0, animSetJ1, animSetK0, animSetK1, animSetL0, animSetL1, animSetL2, animSetM0, animSetM1,
            animSetN0, animSetN1, animSetN2, animSetO0, animSetO1, animSetO2, animSetP0, animSetP2, animSetQ0, animSetQ1, animSetQ2, animSetR0,
            animSetR2, animSetS0, animSetS1, animSetS2, animSetT1, animSetU0, animSetU1, animSetV1, animSetW0, animSetW1, animSetX0, animSetY0,
            animSetZ1,
            animSetLowerA1, animSetLowerB1, animSetLowerB2, animSetLowerC2, animSetLowerD1, animSetLowerD2, animSetLowerE1, animSetLowerE2,
            animSetLowerF1, animSetLowerF2, animSetLowerG1, animSetLowerG2, animSetLowerH1, animSetLowerH2, animSetLowerI1, animSetLowerJ1,
            animSetLowerJ2, animSetLowerK1, animSetLowerK2, animSetLowerL1, animSetLowerL2, animSetLowerM1, animSetLowerM2, animSetLowerN1,
            animSetLowerN2, animSetLowerO1, animSetLowerO2, animSetLowerP2, animSetLowerQ1, animSetLowerR1, animSetLowerR2, animSetLowerS2,
            animSetLowerT1, animSetLowerT2, animSetLowerU1, animSetLowerU2, animSetLowerV1, animSetLowerV2, animSetLowerW1, animSetLowerW2,
            animSetLowerX1, animSetLowerX2, animSetLowerY1, animSetLowerZ1, animSetLowerZ2;
    // First sets of the patterns, started only from startPattern
    private AnimatorSet animSetG2, animSetH0, animSetH2, animSetI1, animSetI2, animSetJ2, animSetK2, animSetM2, animSetP1, animSetR1,
            animSetT0, animSetV0, animSetX1, animSetY1, animSetZ0,
            animSetLowerA2, animSetLowerC1, animSetLowerI2, animSetLowerP1, animSetLowerQ2, animSetLowerS1, animSetLowerY2;
    // Set when the view is created through createView; disables the tap listener and the day sequence
    private boolean randomMode = false;
    // Value showing how many more times the once-a-day pattern is to be played
    private int dayPatternIndex = -1;
    // AttributeName to specify in animateProperty method
    private static final String ATTR_VISIBLE_TOP = "visibleTop";

    // Methods creating animators
    // For animation with rotation
    private ObjectAnimator animateRotation(Object target, float fromValue, float toValue) {
        // Degrees are passed unscaled; ObjectAnimator finds the target's float setRotation by the
        // property name, which every View has.
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("rotation", fromValue, toValue));
    }

    private ObjectAnimator animateScaleX(Object target, float fromValue, float toValue) {
        // scaleX factors are unscaled; the sets animate between 1 and -1 with zero duration, so
        // the group turns into its mirror image in one frame.
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("scaleX", fromValue, toValue));
    }

    private ObjectAnimator animateTranslation(Object target, float fromX, float toX, float fromY, float toY) {
        // Both axes are multiplied by scale, so callers pass design units: 20 units at scale 2.25
        // become a 45-pixel translation.
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder
                .ofFloat("translationX", fromX * scale, toX * scale), PropertyValuesHolder.ofFloat("translationY", fromY * scale, toY * scale));
    }

    private ObjectAnimator animateProperty(Object target, String name, float fromValue, float toValue) {
        // Generic float property, also multiplied by scale; with ATTR_VISIBLE_TOP the target needs
        // a float setter named setVisibleTop for ObjectAnimator to find.
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat(name, fromValue * scale, toValue * scale));
    }

    private ObjectAnimator animateImageType(Object target, int fromValue, int toValue) {
        // Integer property, passed unscaled; the target needs setImageType(int).
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofInt("imageType", fromValue, toValue));
    }

    private ObjectAnimator animateBaseVisibility(Object target, int fromVisible, int toVisible) {
        // Both ends are View visibility constants; with the zero durations used here the value
        // jumps straight to the end, while a nonzero duration would pass through the integers in
        // between.
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofInt("baseVisibility", fromVisible, toVisible));
    }

    /**
     * Supplies empty start, repeat and cancel callbacks so each step listener only writes
     * onAnimationEnd. Cancelling a set still calls onAnimationEnd, which is how stopAnimation
     * reaches the chain logic and ends it.
     */
    abstract class AnimatorListenerClass implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    // Interface called when each animation pattern has ended
    public interface PatternListner {
        /**
         * Called when a pattern has ended
         * @param controller Controller whose pattern ended
         * @param pattern pattern number that ended
         * @return true if the listener took over, so that no next pattern is chosen
         */
        boolean shouldContinue(Controller controller, int pattern);
    }

    //Method to determine the next animation pattern
    private void chooseNextPattern() {
        // nextPattern starts as the current pattern so each branch below can test whether it still
        // needs changing.
        int nextPattern = currentPattern;
        // An empty level overrides both the mode and the day sequence.
        if (level <= 0.0F) {
            // Set to pattern where the whole data was used up
            nextPattern = 40;
        } else if (patternMode == PATTERN_MODE.DAY) {
            // Day sequence: while the index is 0 or 1 pattern 2 is chosen and the index advances,
            // so from 0 pattern 2 plays twice before normal selection resumes; the starting value
            // of -1 and random mode both skip it.
            if (!randomMode && dayPatternIndex >= 0 && dayPatternIndex < 2) {
                dayPatternIndex++;
                nextPattern = 2;
            } else if (nextPattern != 1) {
                // Pattern 1 alternates with the other patterns
                if (randomMode && patterns.length == 1) {
                    // With a one-entry array this always yields patterns[0], so in random mode
                    // that single pattern repeats with no pattern 1 in between.
                    nextPattern = patterns[new SecureRandom().nextInt(patterns.length)];
                } else {
                    // Pattern 1 follows every other pattern: after 5 comes 1, after 1 a pick from
                    // patterns, giving 1, X, 1, Y and so on.
                    nextPattern = 1;
                }
            } else if (patterns.length != 1) {
                // Choose an animation different from previous animation with random
                while (currentPattern == nextPattern) {
                    // Draws until the pick differs from the current pattern, which is 1 here; the
                    // array needs at least one entry other than 1 for the loop to end.
                    nextPattern = patterns[new SecureRandom().nextInt(patterns.length)];
                }
            } else {
                // A one-entry array is used as it stands, even when that entry is 1.
                nextPattern = patterns[0];
            }
        } else {
            // Choose random animation pattern of the mode
            while (currentPattern == nextPattern) {
                // Any pattern from the shared list except the current one; the list needs a value
                // other than the current pattern for the loop to end.
                nextPattern = Controllable.PATTERNS[new SecureRandom().nextInt(Controllable.PATTERNS.length)];
            }
        }
        // startPattern resets the pose first, so the chosen pattern starts from neutral wherever
        // the last one stopped.
        startPattern(nextPattern);
    }

    // Method called when current pattern ends
    final void onPatternEnd() {
        LogUtil.verbose("Controller", "onPatternEnd");
        // Cleared on every pattern end, whether or not a new pattern follows.
        repeatCount = 0;
        // After stopAnimation the chain simply ends here and nothing new starts.
        if (!running) {
            return;
        } else if (dragging) {
            // While dragging, close the eyes to cause her to go to sleep
            startPattern(32);
        } else if (angryTriggered) {
            // Pattern 12 starts before the flag is cleared; its first set waits 200 ms, so no end
            // callback runs in between.
            startPattern(12);
            angryTriggered = false;
        } else {
            PatternListner l = patternListener;
            if (l != null) {
                // Returning true leaves running set but starts nothing, so the character holds its
                // last pose until startPattern or stopAnimation is called.
                if (l.shouldContinue(this, currentPattern)) {
                    return;
                }
            }
            // Reached only when not dragging, no angry reaction is pending and the listener did
            // not take over.
            chooseNextPattern();
        }
    }

    final void showEye(View selected) {
        // Besides every eye view, yodare, angry and both voice views are hidden too, so callers
        // that want any of those must show them after this call, as patterns 12, 16 and 101 and
        // resetFace do.
        eyeNormal.setVisibility(View.INVISIBLE);
        eyeClosed1.setVisibility(View.INVISIBLE);
        eyeClosed2.setVisibility(View.INVISIBLE);
        eyeClosed3.setVisibility(View.INVISIBLE);
        eyeClosed4.setVisibility(View.INVISIBLE);
        eyeClosed5.setVisibility(View.INVISIBLE);
        eyeClosed6.setVisibility(View.INVISIBLE);
        eyeFun.setVisibility(View.INVISIBLE);
        eyeSurprised.setVisibility(View.INVISIBLE);
        eyeLove.setVisibility(View.INVISIBLE);
        yodare.setVisibility(View.INVISIBLE);
        angry.setVisibility(View.INVISIBLE);
        voice.setVisibility(View.INVISIBLE);
        voiceReverse.setVisibility(View.INVISIBLE);
        // Every caller shown passes an eye view, so exactly one eye ends up visible.
        selected.setVisibility(View.VISIBLE);
    }

    // Method to display effect on screen
    final void showFx(View selected) {
        // Every effect is hidden and all but surprisedFx are paused, so only the one passed in
        // keeps running.
        onpuFx.setVisibility(View.INVISIBLE);
        onpuFx.pause();
        angrySmokeFx.setVisibility(View.INVISIBLE);
        angrySmokeFx.pause();
        laughFx.setVisibility(View.INVISIBLE);
        laughFx.pause();
        surprisedFx.setVisibility(View.INVISIBLE);
        zzzFx.setVisibility(View.INVISIBLE);
        zzzFx.pause();
        ibikiFx.setVisibility(View.INVISIBLE);
        ibikiFx.pause();
        largeIbikiFx.setVisibility(View.INVISIBLE);
        largeIbikiFx.pause();
        negotoFx.setVisibility(View.INVISIBLE);
        negotoFx.pause();
        // null leaves every effect hidden and paused; startAnimatorSet relies on this when a chain
        // ends.
        if (selected != null) {
            // Only FxBaseView effects are resumed; anything else is only made visible.
            if (selected instanceof FxBaseView) {
                ((FxBaseView) selected).resume();
            }
            selected.setVisibility(View.VISIBLE);
        }
    }

    // Method to create TouchListener for dragging
    private void setupTouchListener() {
        // Attached to bodyGroup, so a drag only starts on the body. getRawY is in screen
        // coordinates, so moving rootGroup under the finger does not change the measured position.
        bodyGroup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.verbose("Controller",
                        "onTouch: action=" + MotionEvent.actionToString(event.getAction()));
                int y = (int) event.getRawY();
                // getAction is compared as a whole, so pointer events of extra fingers fall to the
                // default branch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start point for both the touch-slop test and the offset applied while
                        // dragging.
                        touchStartY = y;
                        // A clickable view also receives the down event, which the click listener
                        // needs for a tap to count as a click. Otherwise the down event is taken
                        // here so that the following moves arrive.
                        return !v.isClickable();
                    case MotionEvent.ACTION_MOVE:
                        // Follow the drag only while moving up
                        if (y < touchStartY && (dragging || touchStartY - y
                                > ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
                            // setY puts rootGroup at its layout top plus the upward distance, so
                            // its translationY becomes y - touchStartY, e.g. start 800 and finger
                            // at 740 give -60. Moving back below the start is ignored, leaving the
                            // character where the last upward move put it.
                            rootGroup.setY(rootGroup.getTop() + (y - touchStartY));
                            // This is set on the first upward move past the touch slop. From then on, startAnimatorSet
                            // switches the running pattern to 32 at its next step, and onClick
                            // ignores taps.
                            dragging = true;
                            // The release animation starts from this position.
                            touchLastY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancel, such as a parent taking the gesture, is handled like a release.
                    case MotionEvent.ACTION_CANCEL:
                        // Return to original position if dragging was active
                        if (dragging) {
                            // Negative distance equal to the current translationY, e.g. 740 - 800
                            // = -60, so the return starts exactly where the character is.
                            int dist = touchLastY - touchStartY;
                            AnimatorSet mSet1 = new AnimatorSet();
                            // Animates translationY in pixels directly, not through
                            // animateTranslation, so the value is not multiplied by scale.
                            mSet1.playTogether(ObjectAnimator.ofPropertyValuesHolder(rootGroup,
                                    PropertyValuesHolder.ofFloat("translationY", dist, 0)));
                            // Accelerating over 400 ms, so the character drops back faster as it
                            // nears its place.
                            mSet1.setInterpolator(new AccelerateInterpolator(2));
                            mSet1.setDuration(400);
                            mSet1.setStartDelay(0);
                            // dragging stays true until the character is back in place, so
                            // startAnimatorSet keeps redirecting to pattern 32 and taps stay
                            // ignored until then.
                            mSet1.addListener(new AnimatorListenerClass() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    dragging = false;
                                }
                            });
                            mSet1.start();
                        } else {
                            // A release without a drag returns false so a clickable bodyGroup can
                            // turn it into a click.
                            return false;
                        }
                        break;
                    default:
                        return false;
                }
                // Consuming the release after a drag keeps it from becoming a click.
                return true;
            }
        });
    }

    // Method to create ClickListener for tap operation
    private void setupClickListener() {
        // Installed only outside random mode; each tap resets the face and counts toward the angry
        // reaction, while taps during a drag or its return animation are ignored.
        bodyGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!dragging) {
                    // Returns to normal eyes at once, even in the middle of a pattern that chose
                    // other eyes.
                    resetFace();
                    LogUtil.debug("Controller",
                            "onClick: mAngryCount=" + angryTapCount);
                    // If tapped 15 times within 10 secs, play the "angry" pattern next
                    if (angryTapCount == 0) {
                        // First tap of a series opens a 10-second window.
                        angryTapDeadline = System.currentTimeMillis() + 10000;
                    } else if (System.currentTimeMillis() > angryTapDeadline) {
                        // A tap after the window has closed starts a new series: 14 taps within 10
                        // s and a 15th at 11 s leave the count at 1, not 15.
                        angryTapCount = 0;
                        angryTapDeadline = System.currentTimeMillis() + 10000;
                    }
                    angryTapCount++;
                    // The 15th tap within the window arms pattern 12 for the next onPatternEnd
                    // instead of interrupting the current pattern.
                    if (angryTapCount == 15) {
                        angryTriggered = true;
                        angryTapCount = 0;
                    }
                }
            }
        });
        // Keeps the system click sound off for these taps.
        bodyGroup.setSoundEffectsEnabled(false);
    }

    final void startAnimatorSet(AnimatorSet set) {
        LogUtil.verbose("Controller",
                "startAnimatorSet: mIsRunningAnimator=" + running);
        // A null set or a stopped controller ends the chain here with every effect hidden; this is
        // the branch a cancelled set's end callback reaches after stopAnimation.
        if (set == null || !running) {
            showFx(null);
        } else {
            // A drag is noticed only between steps, so the current pose finishes first; pattern 32
            // itself keeps running so it can repeat while the drag lasts.
            if (dragging && currentPattern != 32) {
                // Dragging has started, so end the current pattern
                onPatternEnd();
            } else {
                // Stored before starting so stopAnimation cancels this step, whether it is still
                // in its start delay or running.
                currentAnimator = set;
                set.start();
            }
        }
    }

    /*
     * Method to construct animation
     */
    private void buildAnimations() {
        // Pattern 1, 103 and the fallback: H0 to L0 alternate the feet between two offsets while
        // bodyBottomLine switches between image types 5 and 6, one pose every 300 ms, and L0
        // returns everything to zero. Each set has zero duration, so its start delay is how long
        // the previous pose is held.
        animSetH0 = new AnimatorSet();
        animSetH0.playTogether(
                animateTranslation(footLeft, 0f, 20f, 0f, -4f),
                animateTranslation(footRight, 0f, -30f, 0f, 0f),
                animateImageType(bodyBottomLine, 0, 5));
        // With zero duration the pose is reached in one frame; the interpolator only matters if a
        // duration is added.
        animSetH0.setInterpolator(new AccelerateInterpolator());
        animSetH0.setDuration(0);
        animSetH0.setStartDelay(300);
        animSetH0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each end callback goes through startAnimatorSet, so stopping or dragging can cut
                // the chain between any two poses.
                startAnimatorSet(animSetI0);
            }
        });
        animSetI0 = new AnimatorSet();
        // Left foot moves 22 units further out and turns -11.25 degrees, right foot moves 30 units
        // further the other way and turns 22.5 degrees, with bodyBottomLine going from type 5 to
        // 6.
        animSetI0.playTogether(
                animateTranslation(footLeft, 20f, 42f, -4f, -2f),
                animateTranslation(footRight, -30f, -60f, 0f, -2f),
                animateRotation(footLeft, 0f, -11.25f),
                animateRotation(footRight, 0f, 22.5f),
                animateImageType(bodyBottomLine, 5, 6));
        animSetI0.setInterpolator(new LinearInterpolator());
        animSetI0.setDuration(0);
        animSetI0.setStartDelay(300);
        animSetI0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetJ0);
            }
        });
        animSetJ0 = new AnimatorSet();
        // Mirror of I0: returns the feet and bottom line to the H0 pose.
        animSetJ0.playTogether(
                animateTranslation(footLeft, 42f, 20f, -2f, -4f),
                animateTranslation(footRight, -60f, -30f, -2f, 0f),
                animateRotation(footLeft, -11.25f, 0f),
                animateRotation(footRight, 22.5f, 0f),
                animateImageType(bodyBottomLine, 6, 5));
        animSetJ0.setInterpolator(new LinearInterpolator());
        animSetJ0.setDuration(0);
        animSetJ0.setStartDelay(300);
        animSetJ0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetK0);
            }
        });
        animSetK0 = new AnimatorSet();
        // Same values as I0, repeating the step once more.
        animSetK0.playTogether(
                animateTranslation(footLeft, 20f, 42f, -4f, -2f),
                animateTranslation(footRight, -30f, -60f, 0f, -2f),
                animateRotation(footLeft, 0f, -11.25f),
                animateRotation(footRight, 0f, 22.5f),
                animateImageType(bodyBottomLine, 5, 6));
        animSetK0.setInterpolator(new LinearInterpolator());
        animSetK0.setDuration(0);
        animSetK0.setStartDelay(300);
        animSetK0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetL0);
            }
        });
        animSetL0 = new AnimatorSet();
        // Ends at zero for every foot value and at image type 0, the neutral pose startPattern
        // also sets.
        animSetL0.playTogether(
                animateTranslation(footLeft, 42f, 0f, -2f, 0f),
                animateTranslation(footRight, -60f, 0f, -2f, 0f),
                animateRotation(footLeft, -11.25f, 0f),
                animateRotation(footRight, 22.5f, 0f),
                animateImageType(bodyBottomLine, 6, 0));
        animSetL0.setInterpolator(new LinearInterpolator());
        animSetL0.setDuration(0);
        animSetL0.setStartDelay(300);
        animSetL0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Last step of the walk.
                onPatternEnd();
            }
        });
        // Pattern 3: M0 tilts the character -20 degrees while the left foot counter-rotates, N0
        // and O0 hop it 20 units up and down, P0 swings to +10 with the right foot at -10, Q0 and
        // R0 hop again and S0 returns to zero. Each pose waits 200 ms, P0 waits 400.
        animSetM0 = new AnimatorSet();
        animSetM0.playTogether(
                animateRotation(characterGroup, 0f, -20f),
                animateRotation(footLeft, 0f, 20f));
        animSetM0.setInterpolator(new LinearInterpolator());
        animSetM0.setDuration(0);
        animSetM0.setStartDelay(200);
        animSetM0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetN0);
            }
        });
        animSetN0 = new AnimatorSet();
        // Translation only; the -20 degree tilt from M0 stays because rotation is not animated
        // here.
        animSetN0.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, -20f));
        animSetN0.setInterpolator(new LinearInterpolator());
        animSetN0.setDuration(0);
        animSetN0.setStartDelay(200);
        animSetN0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetO0);
            }
        });
        // Back down to translation 0 while the tilt is still -20.
        animSetO0 = new AnimatorSet();
        animSetO0.playTogether(
                animateTranslation(characterGroup, 0f, 0f, -20f, 0f));
        animSetO0.setInterpolator(new LinearInterpolator());
        animSetO0.setDuration(0);
        animSetO0.setStartDelay(200);
        animSetO0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetP0);
            }
        });
        animSetP0 = new AnimatorSet();
        // Rotation from -20 to +10 happens in one jump, moving the tilt to the other side.
        animSetP0.playTogether(
                animateRotation(characterGroup, -20f, 10f),
                animateRotation(footLeft, 20f, 0f),
                animateRotation(footRight, 0f, -10f));
        animSetP0.setInterpolator(new LinearInterpolator());
        animSetP0.setDuration(0);
        animSetP0.setStartDelay(400);
        animSetP0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetQ0);
            }
        });
        // Second hop, now with the +10 tilt.
        animSetQ0 = new AnimatorSet();
        animSetQ0.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, -20f));
        animSetQ0.setInterpolator(new LinearInterpolator());
        animSetQ0.setDuration(0);
        animSetQ0.setStartDelay(200);
        animSetQ0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetR0);
            }
        });
        animSetR0 = new AnimatorSet();
        animSetR0.playTogether(
                animateTranslation(characterGroup, 0f, 0f, -20f, 0f));
        animSetR0.setInterpolator(new LinearInterpolator());
        animSetR0.setDuration(0);
        animSetR0.setStartDelay(200);
        animSetR0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetS0);
            }
        });
        // Body and right foot both return to 0 degrees, ending pattern 3.
        animSetS0 = new AnimatorSet();
        animSetS0.playTogether(
                animateRotation(characterGroup, 10f, 0f),
                animateRotation(footRight, -10f, 0f));
        animSetS0.setInterpolator(new LinearInterpolator());
        animSetS0.setDuration(0);
        animSetS0.setStartDelay(200);
        animSetS0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 4: T0 raises the head 15 units after 500 ms and U0 lowers it after an 1800 ms
        // hold. body and bodyClipImage visibleTop move by the same 15 units, from headOrigin.y and
        // clipOrigin.y as they were when this method ran, e.g. 81 to 66 for the body.
        animSetT0 = new AnimatorSet();
        animSetT0.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, -15f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y - 15f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y - 15f));
        animSetT0.setInterpolator(new LinearInterpolator());
        animSetT0.setDuration(0);
        animSetT0.setStartDelay(500);
        animSetT0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetU0);
            }
        });
        // Holds the raised head for 1800 ms before lowering it.
        animSetU0 = new AnimatorSet();
        animSetU0.playTogether(
                animateTranslation(headGroup, 0f, 0f, -15f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y - 15f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y - 15f, clipOrigin.y));
        animSetU0.setInterpolator(new LinearInterpolator());
        animSetU0.setDuration(0);
        animSetU0.setStartDelay(1800);
        animSetU0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 8: V0 drops the head 40 units with no delay, and W0 restores it after 1500 ms.
        animSetV0 = new AnimatorSet();
        animSetV0.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 40f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 40f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 40f));
        animSetV0.setInterpolator(new LinearInterpolator());
        animSetV0.setDuration(0);
        animSetV0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetW0);
            }
        });
        animSetW0 = new AnimatorSet();
        animSetW0.playTogether(
                animateTranslation(headGroup, 0f, 0f, 40f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 40f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 40f, clipOrigin.y));
        animSetW0.setInterpolator(new LinearInterpolator());
        animSetW0.setDuration(0);
        animSetW0.setStartDelay(1500);
        animSetW0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 5: head down 20 units after 500 ms (X0) and back after another 500 ms (Y0).
        animSetX0 = new AnimatorSet();
        animSetX0.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetX0.setInterpolator(new LinearInterpolator());
        animSetX0.setDuration(0);
        animSetX0.setStartDelay(500);
        animSetX0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetY0);
            }
        });
        animSetY0 = new AnimatorSet();
        animSetY0.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetY0.setInterpolator(new LinearInterpolator());
        animSetY0.setDuration(0);
        animSetY0.setStartDelay(500);
        animSetY0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 7: head down 20 units (Z0), then head back while the whole character jumps 60
        // units up (LowerA1), then LowerB1 brings it down over 200 ms.
        animSetZ0 = new AnimatorSet();
        animSetZ0.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetZ0.setInterpolator(new LinearInterpolator());
        animSetZ0.setDuration(0);
        animSetZ0.setStartDelay(100);
        animSetZ0.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerA1);
            }
        });
        // Head returns to rest and characterGroup jumps 60 units up in the same frame.
        animSetLowerA1 = new AnimatorSet();
        animSetLowerA1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y),
                animateTranslation(characterGroup, 0f, 0f, 0f, -60f));
        animSetLowerA1.setInterpolator(new LinearInterpolator());
        animSetLowerA1.setDuration(0);
        animSetLowerA1.setStartDelay(200);
        animSetLowerA1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerB1);
            }
        });
        // Linear 200 ms fall from -60 to 0; a cancel partway leaves the character up there until
        // the next startPattern resets its translation.
        animSetLowerB1 = new AnimatorSet();
        animSetLowerB1.playTogether(
                animateTranslation(characterGroup, 0f, 0f, -60f, 0f));
        animSetLowerB1.setInterpolator(new LinearInterpolator());
        animSetLowerB1.setDuration(200);
        animSetLowerB1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 2: head squats 30 units (LowerC1) and recovers (LowerD1), E1 to H1 spin the
        // character through 360 degrees in 90-degree steps while it rises to 70 and then 140
        // units, I1 and J1 move the head while up, K1 to N1 spin again on the way down, and O1
        // restores the head.
        animSetLowerC1 = new AnimatorSet();
        animSetLowerC1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 30f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 30f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 30f));
        animSetLowerC1.setInterpolator(new LinearInterpolator());
        animSetLowerC1.setDuration(0);
        animSetLowerC1.setStartDelay(300);
        animSetLowerC1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerD1);
            }
        });
        // Head recovers 100 ms after the squat.
        animSetLowerD1 = new AnimatorSet();
        animSetLowerD1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 30f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 30f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 30f, clipOrigin.y));
        animSetLowerD1.setInterpolator(new LinearInterpolator());
        animSetLowerD1.setDuration(0);
        animSetLowerD1.setStartDelay(100);
        animSetLowerD1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerE1);
            }
        });
        // Quarter turn and 70-unit rise happen in the same frame, after 100 ms.
        animSetLowerE1 = new AnimatorSet();
        animSetLowerE1.playTogether(
                animateRotation(characterGroup, 0f, 90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, -70f));
        animSetLowerE1.setInterpolator(new LinearInterpolator());
        animSetLowerE1.setDuration(0);
        animSetLowerE1.setStartDelay(100);
        animSetLowerE1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerF1);
            }
        });
        // Second quarter turn, rising to 140 units.
        animSetLowerF1 = new AnimatorSet();
        animSetLowerF1.playTogether(
                animateRotation(characterGroup, 90f, 180f),
                animateTranslation(characterGroup, 0f, 0f, -70f, -140f));
        animSetLowerF1.setInterpolator(new LinearInterpolator());
        animSetLowerF1.setDuration(0);
        animSetLowerF1.setStartDelay(100);
        animSetLowerF1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerG1);
            }
        });
        animSetLowerG1 = new AnimatorSet();
        animSetLowerG1.playTogether(
                animateRotation(characterGroup, 180f, 270f));
        animSetLowerG1.setInterpolator(new LinearInterpolator());
        animSetLowerG1.setDuration(0);
        animSetLowerG1.setStartDelay(100);
        animSetLowerG1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerH1);
            }
        });
        // Ends at 360 degrees, which looks the same as 0, so the next set can start its rotation
        // from 0 without a visible jump.
        animSetLowerH1 = new AnimatorSet();
        animSetLowerH1.playTogether(
                animateRotation(characterGroup, 270f, 360f));
        animSetLowerH1.setInterpolator(new LinearInterpolator());
        animSetLowerH1.setDuration(0);
        animSetLowerH1.setStartDelay(100);
        animSetLowerH1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerI1);
            }
        });
        // Still 140 units up: the head lifts 30 units, moves 6 left and tilts -5 degrees while the
        // body tilts -10; the character's translation is left untouched.
        animSetLowerI1 = new AnimatorSet();
        animSetLowerI1.playTogether(
                animateTranslation(headGroup, 0f, -6f, 0f, -30f),
                animateRotation(headGroup, 0f, -5f),
                animateRotation(characterGroup, 0f, -10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y - 30f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y - 30f));
        animSetLowerI1.setInterpolator(new LinearInterpolator());
        animSetLowerI1.setDuration(0);
        animSetLowerI1.setStartDelay(50);
        animSetLowerI1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerJ1);
            }
        });
        // After 400 ms the head goes from 30 up to 40 down in one jump, and both tilts return to
        // zero.
        animSetLowerJ1 = new AnimatorSet();
        animSetLowerJ1.playTogether(
                animateTranslation(headGroup, -6f, 0f, -30f, 40f),
                animateRotation(headGroup, -5f, 0f),
                animateRotation(characterGroup, -10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y - 30f, headOrigin.y + 40f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y - 30f, clipOrigin.y + 40f));
        animSetLowerJ1.setInterpolator(new LinearInterpolator());
        animSetLowerJ1.setDuration(0);
        animSetLowerJ1.setStartDelay(400);
        animSetLowerJ1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerK1);
            }
        });
        // Second spin starts and the character comes down halfway, from -140 to -70 units.
        animSetLowerK1 = new AnimatorSet();
        animSetLowerK1.playTogether(
                animateTranslation(characterGroup, 0f, 0f, -140f, -70f),
                animateRotation(characterGroup, 0f, 90f));
        animSetLowerK1.setInterpolator(new LinearInterpolator());
        animSetLowerK1.setDuration(0);
        animSetLowerK1.setStartDelay(100);
        animSetLowerK1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerL1);
            }
        });
        // Quarter turns continue every 100 ms, still 70 units up.
        animSetLowerL1 = new AnimatorSet();
        animSetLowerL1.playTogether(
                animateRotation(characterGroup, 90f, 180f));
        animSetLowerL1.setInterpolator(new LinearInterpolator());
        animSetLowerL1.setDuration(0);
        animSetLowerL1.setStartDelay(100);
        animSetLowerL1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerM1);
            }
        });
        animSetLowerM1 = new AnimatorSet();
        animSetLowerM1.playTogether(
                animateRotation(characterGroup, 180f, 270f));
        animSetLowerM1.setInterpolator(new LinearInterpolator());
        animSetLowerM1.setDuration(0);
        animSetLowerM1.setStartDelay(100);
        animSetLowerM1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerN1);
            }
        });
        // Last quarter turn lands the character at translation 0; the head stays 40 units down
        // until LowerO1.
        animSetLowerN1 = new AnimatorSet();
        animSetLowerN1.playTogether(
                animateTranslation(characterGroup, 0f, 0f, -70f, 0f),
                animateRotation(characterGroup, 270f, 360f));
        animSetLowerN1.setInterpolator(new LinearInterpolator());
        animSetLowerN1.setDuration(0);
        animSetLowerN1.setStartDelay(100);
        animSetLowerN1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerO1);
            }
        });
        // Restores the head and both visibleTop values, ending pattern 2.
        animSetLowerO1 = new AnimatorSet();
        animSetLowerO1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 40f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 40f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 40f, clipOrigin.y));
        animSetLowerO1.setInterpolator(new LinearInterpolator());
        animSetLowerO1.setDuration(0);
        animSetLowerO1.setStartDelay(200);
        animSetLowerO1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 9: mirrors the character and the three label groups at once, shifts the label
        // groups by -8, -3 and -3 units, and swaps which voice view has a visible baseVisibility.
        animSetLowerP1 = new AnimatorSet();
        animSetLowerP1.playTogether(
                animateScaleX(characterGroup, 1, -1),
                animateScaleX(leftLabels, 1, -1),
                animateScaleX(middleLabels, 1, -1),
                animateScaleX(rightLabels, 1, -1),
                animateTranslation(leftLabels, 0, -8, 0, 0),
                animateTranslation(middleLabels, 0, -3, 0, 0),
                animateTranslation(rightLabels, 0, -3, 0, 0),
                animateBaseVisibility(voice, View.VISIBLE, View.INVISIBLE),
                animateBaseVisibility(voiceReverse, View.INVISIBLE, View.VISIBLE));
        animSetLowerP1.setInterpolator(new LinearInterpolator());
        animSetLowerP1.setDuration(0);
        animSetLowerP1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerQ1);
            }
        });
        // Undoes LowerP1 after 600 ms.
        animSetLowerQ1 = new AnimatorSet();
        animSetLowerQ1.playTogether(
                animateScaleX(characterGroup, -1, 1),
                animateScaleX(leftLabels, -1, 1),
                animateScaleX(middleLabels, -1, 1),
                animateScaleX(rightLabels, -1, 1),
                animateTranslation(leftLabels, -8, 0, 0, 0),
                animateTranslation(middleLabels, -3, 0, 0, 0),
                animateTranslation(rightLabels, -3, 0, 0, 0),
                animateBaseVisibility(voice, View.INVISIBLE, View.VISIBLE),
                animateBaseVisibility(voiceReverse, View.VISIBLE, View.INVISIBLE));
        animSetLowerQ1.setInterpolator(new LinearInterpolator());
        animSetLowerQ1.setDuration(0);
        animSetLowerQ1.setStartDelay(600);
        animSetLowerQ1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerR1);
            }
        });
        animSetLowerR1 = new AnimatorSet();
        // A 0-to-0 translation over 500 ms adds a timed wait before pattern 9 ends.
        animSetLowerR1.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, 0f));
        animSetLowerR1.setInterpolator(new LinearInterpolator());
        animSetLowerR1.setDuration(500);
        animSetLowerR1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 6 and 102: a sixteen-step walk. Feet alternate every 400 ms between spread (35
        // units out, 6 up, 20 degrees) and neutral; the body tilts -20 in S1, swings to +20 in W1,
        // is mirrored in A1, unmirrored in E1, and straightens in H1.
        animSetLowerS1 = new AnimatorSet();
        animSetLowerS1.playTogether(
                animateRotation(characterGroup, 0f, -20f),
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f));
        animSetLowerS1.setInterpolator(new LinearInterpolator());
        animSetLowerS1.setDuration(0);
        animSetLowerS1.setStartDelay(400);
        animSetLowerS1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerT1);
            }
        });
        // Feet back to neutral; the -20 degree tilt from S1 stays because this set does not rotate
        // characterGroup.
        animSetLowerT1 = new AnimatorSet();
        animSetLowerT1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetLowerT1.setInterpolator(new LinearInterpolator());
        animSetLowerT1.setDuration(0);
        animSetLowerT1.setStartDelay(400);
        animSetLowerT1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerU1);
            }
        });
        animSetLowerU1 = new AnimatorSet();
        animSetLowerU1.playTogether(
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f));
        animSetLowerU1.setInterpolator(new LinearInterpolator());
        animSetLowerU1.setDuration(0);
        animSetLowerU1.setStartDelay(400);
        animSetLowerU1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerV1);
            }
        });
        animSetLowerV1 = new AnimatorSet();
        animSetLowerV1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetLowerV1.setInterpolator(new LinearInterpolator());
        animSetLowerV1.setDuration(0);
        animSetLowerV1.setStartDelay(400);
        animSetLowerV1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerW1);
            }
        });
        // Tilt jumps from -20 to +20 while the feet spread again.
        animSetLowerW1 = new AnimatorSet();
        animSetLowerW1.playTogether(
                animateRotation(characterGroup, -20f, 20f),
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f));
        animSetLowerW1.setInterpolator(new LinearInterpolator());
        animSetLowerW1.setDuration(0);
        animSetLowerW1.setStartDelay(400);
        animSetLowerW1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerX1);
            }
        });
        animSetLowerX1 = new AnimatorSet();
        animSetLowerX1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetLowerX1.setInterpolator(new LinearInterpolator());
        animSetLowerX1.setDuration(0);
        animSetLowerX1.setStartDelay(400);
        animSetLowerX1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerY1);
            }
        });
        animSetLowerY1 = new AnimatorSet();
        animSetLowerY1.playTogether(
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f));
        animSetLowerY1.setInterpolator(new LinearInterpolator());
        animSetLowerY1.setDuration(0);
        animSetLowerY1.setStartDelay(400);
        animSetLowerY1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerZ1);
            }
        });
        animSetLowerZ1 = new AnimatorSet();
        animSetLowerZ1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetLowerZ1.setInterpolator(new LinearInterpolator());
        animSetLowerZ1.setDuration(0);
        animSetLowerZ1.setStartDelay(400);
        animSetLowerZ1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetA1);
            }
        });
        // Turn-around combined with a step: the same mirroring, label shifts and voice swap as
        // pattern 9, plus a foot spread.
        animSetA1 = new AnimatorSet();
        animSetA1.playTogether(
                animateScaleX(characterGroup, 1, -1),
                animateScaleX(leftLabels, 1, -1),
                animateScaleX(middleLabels, 1, -1),
                animateScaleX(rightLabels, 1, -1),
                animateTranslation(leftLabels, 0, -8, 0, 0),
                animateTranslation(middleLabels, 0, -3, 0, 0),
                animateTranslation(rightLabels, 0, -3, 0, 0),
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f),
                animateBaseVisibility(voice, View.VISIBLE, View.INVISIBLE),
                animateBaseVisibility(voiceReverse, View.INVISIBLE, View.VISIBLE));
        animSetA1.setInterpolator(new LinearInterpolator());
        animSetA1.setDuration(0);
        animSetA1.setStartDelay(400);
        animSetA1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetB1);
            }
        });
        // Feet close while the character stays mirrored.
        animSetB1 = new AnimatorSet();
        animSetB1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetB1.setInterpolator(new LinearInterpolator());
        animSetB1.setDuration(0);
        animSetB1.setStartDelay(400);
        animSetB1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetC1);
            }
        });
        animSetC1 = new AnimatorSet();
        animSetC1.playTogether(
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f));
        animSetC1.setInterpolator(new LinearInterpolator());
        animSetC1.setDuration(0);
        animSetC1.setStartDelay(400);
        animSetC1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetD1);
            }
        });
        animSetD1 = new AnimatorSet();
        animSetD1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetD1.setInterpolator(new LinearInterpolator());
        animSetD1.setDuration(0);
        animSetD1.setStartDelay(400);
        animSetD1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetE1);
            }
        });
        // Reverses A1's mirroring, label shifts and voice swap while taking another step.
        animSetE1 = new AnimatorSet();
        animSetE1.playTogether(
                animateScaleX(characterGroup, -1, 1),
                animateScaleX(leftLabels, -1, 1),
                animateScaleX(middleLabels, -1, 1),
                animateScaleX(rightLabels, -1, 1),
                animateTranslation(leftLabels, -8, 0, 0, 0),
                animateTranslation(middleLabels, -3, 0, 0, 0),
                animateTranslation(rightLabels, -3, 0, 0, 0),
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f),
                animateBaseVisibility(voice, View.INVISIBLE, View.VISIBLE),
                animateBaseVisibility(voiceReverse, View.VISIBLE, View.INVISIBLE));
        animSetE1.setInterpolator(new LinearInterpolator());
        animSetE1.setDuration(0);
        animSetE1.setStartDelay(400);
        animSetE1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetF1);
            }
        });
        animSetF1 = new AnimatorSet();
        animSetF1.playTogether(
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetF1.setInterpolator(new LinearInterpolator());
        animSetF1.setDuration(0);
        animSetF1.setStartDelay(400);
        animSetF1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetG1);
            }
        });
        animSetG1 = new AnimatorSet();
        animSetG1.playTogether(
                animateRotation(footLeft, 0f, -20f),
                animateRotation(footRight, 0f, 20f),
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f));
        animSetG1.setInterpolator(new LinearInterpolator());
        animSetG1.setDuration(0);
        animSetG1.setStartDelay(400);
        animSetG1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetH1);
            }
        });
        // Straightens the +20 tilt from W1 and closes the feet, ending the walk.
        animSetH1 = new AnimatorSet();
        animSetH1.playTogether(
                animateRotation(characterGroup, 20f, 0f),
                animateRotation(footLeft, -20f, 0f),
                animateRotation(footRight, 20f, 0f),
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f));
        animSetH1.setInterpolator(new LinearInterpolator());
        animSetH1.setDuration(0);
        animSetH1.setStartDelay(400);
        animSetH1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 11: head up 30 units at once, with the surprised eyes and effect chosen by
        // startPattern.
        animSetI1 = new AnimatorSet();
        animSetI1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, -30f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y - 30f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y - 30f));
        animSetI1.setInterpolator(new LinearInterpolator());
        animSetI1.setDuration(0);
        animSetI1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetJ1);
            }
        });
        // Lowers the head after an 1800 ms hold.
        animSetJ1 = new AnimatorSet();
        animSetJ1.playTogether(
                animateTranslation(headGroup, 0f, 0f, -30f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y - 30f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y - 30f, clipOrigin.y));
        animSetJ1.setInterpolator(new LinearInterpolator());
        animSetJ1.setDuration(0);
        animSetJ1.setStartDelay(1800);
        animSetJ1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 12: K1 lifts the right foot 10 units with bodyBottomLine type 3; L1 to N1
        // alternate that with the head dropping 20 units, and O1 brings the head back, each after
        // 200 ms.
        animSetK1 = new AnimatorSet();
        animSetK1.playTogether(
                animateTranslation(footRight, 0f, 0f, 0f, -10f),
                animateImageType(bodyBottomLine, 0, 3));
        animSetK1.setInterpolator(new LinearInterpolator());
        animSetK1.setDuration(0);
        animSetK1.setStartDelay(200);
        animSetK1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetL1);
            }
        });
        animSetL1 = new AnimatorSet();
        animSetL1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f),
                animateTranslation(footRight, 0f, 0f, -10f, 0f),
                animateImageType(bodyBottomLine, 3, 0));
        animSetL1.setInterpolator(new LinearInterpolator());
        animSetL1.setDuration(0);
        animSetL1.setStartDelay(200);
        animSetL1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetM1);
            }
        });
        animSetM1 = new AnimatorSet();
        animSetM1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y),
                animateTranslation(footRight, 0f, 0f, 0f, -10f),
                animateImageType(bodyBottomLine, 0, 3));
        animSetM1.setInterpolator(new LinearInterpolator());
        animSetM1.setDuration(0);
        animSetM1.setStartDelay(200);
        animSetM1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetN1);
            }
        });
        animSetN1 = new AnimatorSet();
        animSetN1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f),
                animateTranslation(footRight, 0f, 0f, -10f, 0f),
                animateImageType(bodyBottomLine, 3, 0));
        animSetN1.setInterpolator(new LinearInterpolator());
        animSetN1.setDuration(0);
        animSetN1.setStartDelay(200);
        animSetN1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetO1);
            }
        });
        animSetO1 = new AnimatorSet();
        animSetO1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetO1.setInterpolator(new LinearInterpolator());
        animSetO1.setDuration(0);
        animSetO1.setStartDelay(200);
        animSetO1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 14: head up 30 units after 1000 ms, back after another 1000 ms.
        animSetP1 = new AnimatorSet();
        animSetP1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, -30f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y - 30f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y - 30f));
        animSetP1.setInterpolator(new LinearInterpolator());
        animSetP1.setDuration(0);
        animSetP1.setStartDelay(1000);
        animSetP1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetQ1);
            }
        });
        animSetQ1 = new AnimatorSet();
        animSetQ1.playTogether(
                animateTranslation(headGroup, 0f, 0f, -30f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y - 30f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y - 30f, clipOrigin.y));
        animSetQ1.setInterpolator(new LinearInterpolator());
        animSetQ1.setDuration(0);
        animSetQ1.setStartDelay(1000);
        animSetQ1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 15: the character lies on its side at -90 degrees and 30 units down, kicks its
        // feet twice with bodyBottomLine type 2 in S1 to V1, and W1 stands it up.
        animSetR1 = new AnimatorSet();
        animSetR1.playTogether(
                animateRotation(characterGroup, 0f, -90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, 30f));
        animSetR1.setInterpolator(new LinearInterpolator());
        animSetR1.setDuration(0);
        animSetR1.setStartDelay(200);
        animSetR1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetS1);
            }
        });
        // Feet kick while lying; the -90 rotation from R1 stays.
        animSetS1 = new AnimatorSet();
        animSetS1.playTogether(
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f),
                animateImageType(bodyBottomLine, 0, 2));
        animSetS1.setInterpolator(new LinearInterpolator());
        animSetS1.setDuration(0);
        animSetS1.setStartDelay(400);
        animSetS1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetT1);
            }
        });
        animSetT1 = new AnimatorSet();
        animSetT1.playTogether(
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f),
                animateImageType(bodyBottomLine, 2, 0));
        animSetT1.setInterpolator(new LinearInterpolator());
        animSetT1.setDuration(0);
        animSetT1.setStartDelay(400);
        animSetT1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetU1);
            }
        });
        animSetU1 = new AnimatorSet();
        animSetU1.playTogether(
                animateTranslation(footLeft, 0f, 35f, 0f, -6f),
                animateTranslation(footRight, 0f, -35f, 0f, -6f),
                animateImageType(bodyBottomLine, 0, 2));
        animSetU1.setInterpolator(new LinearInterpolator());
        animSetU1.setDuration(0);
        animSetU1.setStartDelay(400);
        animSetU1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetV1);
            }
        });
        animSetV1 = new AnimatorSet();
        animSetV1.playTogether(
                animateTranslation(footLeft, 35f, 0f, -6f, 0f),
                animateTranslation(footRight, -35f, 0f, -6f, 0f),
                animateImageType(bodyBottomLine, 2, 0));
        animSetV1.setInterpolator(new LinearInterpolator());
        animSetV1.setDuration(0);
        animSetV1.setStartDelay(400);
        animSetV1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetW1);
            }
        });
        // Stands up after 300 ms, undoing R1's rotation and translation.
        animSetW1 = new AnimatorSet();
        animSetW1.playTogether(
                animateRotation(characterGroup, -90f, 0f),
                animateTranslation(characterGroup, 0f, 0f, 30f, 0f));
        animSetW1.setInterpolator(new LinearInterpolator());
        animSetW1.setDuration(0);
        animSetW1.setStartDelay(300);
        animSetW1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Patterns 16 and 101: a 3000 ms run of a translation that moves nothing, so the pattern
        // is a 3-second hold.
        animSetX1 = new AnimatorSet();
        animSetX1.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, 0f));
        animSetX1.setInterpolator(new LinearInterpolator());
        animSetX1.setDuration(3000);
        animSetX1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 17: head up 30 units after 400 ms, back after 1000 ms.
        animSetY1 = new AnimatorSet();
        animSetY1.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, -30f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y - 30f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y - 30f));
        animSetY1.setInterpolator(new LinearInterpolator());
        animSetY1.setDuration(0);
        animSetY1.setStartDelay(400);
        animSetY1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetZ1);
            }
        });
        animSetZ1 = new AnimatorSet();
        animSetZ1.playTogether(
                animateTranslation(headGroup, 0f, 0f, -30f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y - 30f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y - 30f, clipOrigin.y));
        animSetZ1.setInterpolator(new LinearInterpolator());
        animSetZ1.setDuration(0);
        animSetZ1.setStartDelay(1000);
        animSetZ1.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 27: lies down after 800 ms, B2 to G2 bob the head 10 units down and up three
        // times, 800 ms apart, and H2 stands up after 200 ms. Patterns 29, 28 and 30 follow the
        // same shape with their own sets.
        animSetLowerA2 = new AnimatorSet();
        animSetLowerA2.playTogether(
                animateRotation(characterGroup, 0f, -90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, 30f));
        animSetLowerA2.setInterpolator(new LinearInterpolator());
        animSetLowerA2.setDuration(0);
        animSetLowerA2.setStartDelay(800);
        animSetLowerA2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerB2);
            }
        });
        // First of six alternating head moves; the body and clip visibleTop move 10 units with the
        // head.
        animSetLowerB2 = new AnimatorSet();
        animSetLowerB2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 10f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 10f));
        animSetLowerB2.setInterpolator(new LinearInterpolator());
        animSetLowerB2.setDuration(0);
        animSetLowerB2.setStartDelay(800);
        animSetLowerB2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerC2);
            }
        });
        animSetLowerC2 = new AnimatorSet();
        animSetLowerC2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 10f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 10f, clipOrigin.y));
        animSetLowerC2.setInterpolator(new LinearInterpolator());
        animSetLowerC2.setDuration(0);
        animSetLowerC2.setStartDelay(800);
        animSetLowerC2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerD2);
            }
        });
        animSetLowerD2 = new AnimatorSet();
        animSetLowerD2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 10f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 10f));
        animSetLowerD2.setInterpolator(new LinearInterpolator());
        animSetLowerD2.setDuration(0);
        animSetLowerD2.setStartDelay(800);
        animSetLowerD2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerE2);
            }
        });
        animSetLowerE2 = new AnimatorSet();
        animSetLowerE2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 10f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 10f, clipOrigin.y));
        animSetLowerE2.setInterpolator(new LinearInterpolator());
        animSetLowerE2.setDuration(0);
        animSetLowerE2.setStartDelay(800);
        animSetLowerE2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerF2);
            }
        });
        animSetLowerF2 = new AnimatorSet();
        animSetLowerF2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 10f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 10f));
        animSetLowerF2.setInterpolator(new LinearInterpolator());
        animSetLowerF2.setDuration(0);
        animSetLowerF2.setStartDelay(800);
        animSetLowerF2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerG2);
            }
        });
        animSetLowerG2 = new AnimatorSet();
        animSetLowerG2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 10f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 10f, clipOrigin.y));
        animSetLowerG2.setInterpolator(new LinearInterpolator());
        animSetLowerG2.setDuration(0);
        animSetLowerG2.setStartDelay(800);
        animSetLowerG2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerH2);
            }
        });
        // Stands up after 200 ms, ending pattern 27.
        animSetLowerH2 = new AnimatorSet();
        animSetLowerH2.playTogether(
                animateRotation(characterGroup, -90f, 0f),
                animateTranslation(characterGroup, 0f, 0f, 30f, 0f));
        animSetLowerH2.setInterpolator(new LinearInterpolator());
        animSetLowerH2.setDuration(0);
        animSetLowerH2.setStartDelay(200);
        animSetLowerH2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 29: same poses and timing as pattern 27 with its own sets, ending in LowerP2.
        animSetLowerI2 = new AnimatorSet();
        animSetLowerI2.playTogether(
                animateRotation(characterGroup, 0f, -90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, 30f));
        animSetLowerI2.setInterpolator(new LinearInterpolator());
        animSetLowerI2.setDuration(0);
        animSetLowerI2.setStartDelay(800);
        animSetLowerI2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerJ2);
            }
        });
        animSetLowerJ2 = new AnimatorSet();
        animSetLowerJ2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 10f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 10f));
        animSetLowerJ2.setInterpolator(new LinearInterpolator());
        animSetLowerJ2.setDuration(0);
        animSetLowerJ2.setStartDelay(800);
        animSetLowerJ2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerK2);
            }
        });
        animSetLowerK2 = new AnimatorSet();
        animSetLowerK2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 10f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 10f, clipOrigin.y));
        animSetLowerK2.setInterpolator(new LinearInterpolator());
        animSetLowerK2.setDuration(0);
        animSetLowerK2.setStartDelay(800);
        animSetLowerK2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerL2);
            }
        });
        animSetLowerL2 = new AnimatorSet();
        animSetLowerL2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 10f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 10f));
        animSetLowerL2.setInterpolator(new LinearInterpolator());
        animSetLowerL2.setDuration(0);
        animSetLowerL2.setStartDelay(800);
        animSetLowerL2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerM2);
            }
        });
        animSetLowerM2 = new AnimatorSet();
        animSetLowerM2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 10f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 10f, clipOrigin.y));
        animSetLowerM2.setInterpolator(new LinearInterpolator());
        animSetLowerM2.setDuration(0);
        animSetLowerM2.setStartDelay(800);
        animSetLowerM2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerN2);
            }
        });
        animSetLowerN2 = new AnimatorSet();
        animSetLowerN2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 10f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 10f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 10f));
        animSetLowerN2.setInterpolator(new LinearInterpolator());
        animSetLowerN2.setDuration(0);
        animSetLowerN2.setStartDelay(800);
        animSetLowerN2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerO2);
            }
        });
        animSetLowerO2 = new AnimatorSet();
        animSetLowerO2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 10f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 10f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 10f, clipOrigin.y));
        animSetLowerO2.setInterpolator(new LinearInterpolator());
        animSetLowerO2.setDuration(0);
        animSetLowerO2.setStartDelay(800);
        animSetLowerO2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerP2);
            }
        });
        animSetLowerP2 = new AnimatorSet();
        animSetLowerP2.playTogether(
                animateRotation(characterGroup, -90f, 0f),
                animateTranslation(characterGroup, 0f, 0f, 30f, 0f));
        animSetLowerP2.setInterpolator(new LinearInterpolator());
        animSetLowerP2.setDuration(0);
        animSetLowerP2.setStartDelay(200);
        animSetLowerP2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 28: lies down, bobs the head 20 units three times with 1200 ms holds, and
        // LowerX2 stands up.
        animSetLowerQ2 = new AnimatorSet();
        animSetLowerQ2.playTogether(
                animateRotation(characterGroup, 0f, -90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, 30f));
        animSetLowerQ2.setInterpolator(new LinearInterpolator());
        animSetLowerQ2.setDuration(0);
        animSetLowerQ2.setStartDelay(800);
        animSetLowerQ2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerR2);
            }
        });
        animSetLowerR2 = new AnimatorSet();
        animSetLowerR2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetLowerR2.setInterpolator(new LinearInterpolator());
        animSetLowerR2.setDuration(0);
        animSetLowerR2.setStartDelay(1200);
        animSetLowerR2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerS2);
            }
        });
        animSetLowerS2 = new AnimatorSet();
        animSetLowerS2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetLowerS2.setInterpolator(new LinearInterpolator());
        animSetLowerS2.setDuration(0);
        animSetLowerS2.setStartDelay(1200);
        animSetLowerS2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerT2);
            }
        });
        animSetLowerT2 = new AnimatorSet();
        animSetLowerT2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetLowerT2.setInterpolator(new LinearInterpolator());
        animSetLowerT2.setDuration(0);
        animSetLowerT2.setStartDelay(1200);
        animSetLowerT2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerU2);
            }
        });
        animSetLowerU2 = new AnimatorSet();
        animSetLowerU2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetLowerU2.setInterpolator(new LinearInterpolator());
        animSetLowerU2.setDuration(0);
        animSetLowerU2.setStartDelay(1200);
        animSetLowerU2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerV2);
            }
        });
        animSetLowerV2 = new AnimatorSet();
        animSetLowerV2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetLowerV2.setInterpolator(new LinearInterpolator());
        animSetLowerV2.setDuration(0);
        animSetLowerV2.setStartDelay(1200);
        animSetLowerV2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerW2);
            }
        });
        animSetLowerW2 = new AnimatorSet();
        animSetLowerW2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetLowerW2.setInterpolator(new LinearInterpolator());
        animSetLowerW2.setDuration(0);
        animSetLowerW2.setStartDelay(1200);
        animSetLowerW2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerX2);
            }
        });
        animSetLowerX2 = new AnimatorSet();
        animSetLowerX2.playTogether(
                animateRotation(characterGroup, -90f, 0f),
                animateTranslation(characterGroup, 0f, 0f, 30f, 0f));
        animSetLowerX2.setInterpolator(new LinearInterpolator());
        animSetLowerX2.setDuration(0);
        animSetLowerX2.setStartDelay(200);
        animSetLowerX2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 30: like pattern 28; the chain runs through LowerZ2 and then A2 to F2, and F2
        // stands the character up.
        animSetLowerY2 = new AnimatorSet();
        animSetLowerY2.playTogether(
                animateRotation(characterGroup, 0f, -90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, 30f));
        animSetLowerY2.setInterpolator(new LinearInterpolator());
        animSetLowerY2.setDuration(0);
        animSetLowerY2.setStartDelay(800);
        animSetLowerY2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetLowerZ2);
            }
        });
        animSetLowerZ2 = new AnimatorSet();
        animSetLowerZ2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetLowerZ2.setInterpolator(new LinearInterpolator());
        animSetLowerZ2.setDuration(0);
        animSetLowerZ2.setStartDelay(1200);
        animSetLowerZ2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pattern 30 continues into A2 to F2, which only this chain starts.
                startAnimatorSet(animSetA2);
            }
        });
        animSetA2 = new AnimatorSet();
        animSetA2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetA2.setInterpolator(new LinearInterpolator());
        animSetA2.setDuration(0);
        animSetA2.setStartDelay(1200);
        animSetA2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetB2);
            }
        });
        animSetB2 = new AnimatorSet();
        animSetB2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetB2.setInterpolator(new LinearInterpolator());
        animSetB2.setDuration(0);
        animSetB2.setStartDelay(1200);
        animSetB2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetC2);
            }
        });
        animSetC2 = new AnimatorSet();
        animSetC2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetC2.setInterpolator(new LinearInterpolator());
        animSetC2.setDuration(0);
        animSetC2.setStartDelay(1200);
        animSetC2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetD2);
            }
        });
        animSetD2 = new AnimatorSet();
        animSetD2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetD2.setInterpolator(new LinearInterpolator());
        animSetD2.setDuration(0);
        animSetD2.setStartDelay(1200);
        animSetD2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetE2);
            }
        });
        animSetE2 = new AnimatorSet();
        animSetE2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetE2.setInterpolator(new LinearInterpolator());
        animSetE2.setDuration(0);
        animSetE2.setStartDelay(1200);
        animSetE2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetF2);
            }
        });
        animSetF2 = new AnimatorSet();
        animSetF2.playTogether(
                animateRotation(characterGroup, -90f, 0f),
                animateTranslation(characterGroup, 0f, 0f, 30f, 0f));
        animSetF2.setInterpolator(new LinearInterpolator());
        animSetF2.setDuration(0);
        animSetF2.setStartDelay(200);
        animSetF2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Patterns 19, 25, 13 and 26 use G2, H2, I2 and J2: a 3000 ms delay before a pose that
        // moves nothing, so each pattern is its eyes held for 3 seconds.
        animSetG2 = new AnimatorSet();
        animSetG2.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, 0f));
        animSetG2.setInterpolator(new LinearInterpolator());
        animSetG2.setDuration(0);
        animSetG2.setStartDelay(3000);
        animSetG2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        animSetH2 = new AnimatorSet();
        animSetH2.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, 0f));
        animSetH2.setInterpolator(new LinearInterpolator());
        animSetH2.setDuration(0);
        animSetH2.setStartDelay(3000);
        animSetH2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        animSetI2 = new AnimatorSet();
        animSetI2.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, 0f));
        animSetI2.setInterpolator(new LinearInterpolator());
        animSetI2.setDuration(0);
        animSetI2.setStartDelay(3000);
        animSetI2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        animSetJ2 = new AnimatorSet();
        animSetJ2.playTogether(
                animateTranslation(characterGroup, 0f, 0f, 0f, 0f));
        animSetJ2.setInterpolator(new LinearInterpolator());
        animSetJ2.setDuration(0);
        animSetJ2.setStartDelay(3000);
        animSetJ2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 32, used while dragging: feet spread 20 and 30 units with bodyBottomLine type 4,
        // then close again 100 ms later.
        animSetK2 = new AnimatorSet();
        animSetK2.playTogether(
                animateTranslation(footLeft, 0f, 20f, 0f, 0f),
                animateTranslation(footRight, 0f, -30f, 0f, 0f),
                animateImageType(bodyBottomLine, 0, 4));
        animSetK2.setInterpolator(new LinearInterpolator());
        animSetK2.setDuration(0);
        animSetK2.setStartDelay(100);
        animSetK2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetL2);
            }
        });
        // After this set onPatternEnd repeats pattern 32 while the drag lasts, otherwise it picks
        // the next pattern.
        animSetL2 = new AnimatorSet();
        animSetL2.playTogether(
                animateTranslation(footLeft, 20f, 0f, 0f, 0f),
                animateTranslation(footRight, -30f, 0f, 0f, 0f),
                animateImageType(bodyBottomLine, 4, 0));
        animSetL2.setInterpolator(new LinearInterpolator());
        animSetL2.setDuration(0);
        animSetL2.setStartDelay(100);
        animSetL2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // Pattern 40, used once the level is empty: lies down, bobs the head 20 units three times
        // at 800 ms, and ends in S2 still at -90 degrees; the next startPattern sets it upright
        // before the next pattern plays.
        animSetM2 = new AnimatorSet();
        animSetM2.playTogether(
                animateRotation(characterGroup, 0f, -90f),
                animateTranslation(characterGroup, 0f, 0f, 0f, 30f));
        animSetM2.setInterpolator(new LinearInterpolator());
        animSetM2.setDuration(0);
        animSetM2.setStartDelay(800);
        animSetM2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetN2);
            }
        });
        animSetN2 = new AnimatorSet();
        animSetN2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetN2.setInterpolator(new LinearInterpolator());
        animSetN2.setDuration(0);
        animSetN2.setStartDelay(800);
        animSetN2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetO2);
            }
        });
        animSetO2 = new AnimatorSet();
        animSetO2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetO2.setInterpolator(new LinearInterpolator());
        animSetO2.setDuration(0);
        animSetO2.setStartDelay(800);
        animSetO2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetP2);
            }
        });
        animSetP2 = new AnimatorSet();
        animSetP2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetP2.setInterpolator(new LinearInterpolator());
        animSetP2.setDuration(0);
        animSetP2.setStartDelay(800);
        animSetP2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetQ2);
            }
        });
        animSetQ2 = new AnimatorSet();
        animSetQ2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetQ2.setInterpolator(new LinearInterpolator());
        animSetQ2.setDuration(0);
        animSetQ2.setStartDelay(800);
        animSetQ2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetR2);
            }
        });
        animSetR2 = new AnimatorSet();
        animSetR2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 0f, 20f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y, headOrigin.y + 20f),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y, clipOrigin.y + 20f));
        animSetR2.setInterpolator(new LinearInterpolator());
        animSetR2.setDuration(0);
        animSetR2.setStartDelay(800);
        animSetR2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimatorSet(animSetS2);
            }
        });
        // Last head return; the character is not rotated back here.
        animSetS2 = new AnimatorSet();
        animSetS2.playTogether(
                animateTranslation(headGroup, 0f, 0f, 20f, 0f),
                animateProperty(body, ATTR_VISIBLE_TOP, headOrigin.y + 20f, headOrigin.y),
                animateProperty(bodyClipImage, ATTR_VISIBLE_TOP, clipOrigin.y + 20f, clipOrigin.y));
        animSetS2.setInterpolator(new LinearInterpolator());
        animSetS2.setDuration(0);
        animSetS2.setStartDelay(800);
        animSetS2.addListener(new AnimatorListenerClass() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onPatternEnd();
            }
        });
        // The click listener is skipped in random mode, while the touch listener is installed
        // either way, so dragging works in both modes.
        if (!randomMode) {
            setupClickListener();
        }
        setupTouchListener();
    }

    private FrameLayout.LayoutParams createLayoutParams(float top, float left, float right, float bottom, float width, float height) {
        // Every argument is in design units; sizes and margins are multiplied by scale and
        // truncated, e.g. width 119 at scale 2.25 gives 267 pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) (width * scale), (int) (height * scale));
        lp.topMargin = (int) (top * scale);
        lp.leftMargin = (int) (left * scale);
        lp.rightMargin = (int) (right * scale);
        lp.bottomMargin = (int) (bottom * scale);
        return lp;
    }

    View getRootView() {
        // Null until getModel has run.
        return rootGroup;
    }

    /**
     * Applies the remaining data level to the character's body
     * @param level remaining level
     */
    public void applyLevel(float level) {
        // The raw level goes to bodyBottomLine before any clipping, and the stored value lets
        // chooseNextPattern see an empty level.
        bodyBottomLine.setLevel(level);
        this.level = level;
        // Above 100 everything is shown in full, the ears are lifted 50 units, and the method
        // returns before the body bottom and feet are clipped.
        if (level > 100.0F) {
            ears.setTranslationY(scale * -50.0F);
            ears.setVisibleTop(scale * 0.0F);
            ears.setVisibility(View.VISIBLE);
            head.setVisibleTop(scale * 0.0F);
            head.setVisibility(View.VISIBLE);
            body.setVisibleTop(scale * 0.0F);
            bodyClipImage.setClipTop(scale * 82.0F);
            bodyClipImage.invalidate();
            // Resets the body origin that startPattern applies.
            headOrigin.y = 81;
            return;
        }
        // Hidden height from the top for the level
        float top = (100.0F - level) * 1.885F;
        // top is the hidden height in design units: level 100 gives 0, level 50 gives 94.25, level
        // 0 gives 188.5. The ears stay only above level 90, i.e. while top is under 18.85.
        if (level > 90.0F) {
            ears.setVisibleTop(scale * top);
            ears.setVisibility(View.VISIBLE);
        } else {
            ears.setVisibility(View.INVISIBLE);
        }
        // The head is clipped by the hidden height until it reaches 83 units, about level 56, then
        // hidden with its clip held at 83.
        if (83.0F > top) {
            head.setVisibleTop(scale * top);
            head.setVisibility(View.VISIBLE);
        } else {
            head.setVisibleTop(scale * 83.0F);
            head.setVisibility(View.INVISIBLE);
        }
        // The body disappears once top passes 135, below about level 28.4.
        body.setVisibleTop(scale * top);
        body.setVisibility(top > 135.0F ? View.INVISIBLE : View.VISIBLE);
        // Clip top is taken in pixels from topDotImage's layout height, so it does not depend on
        // the level.
        bodyClipImage.setClipTop(topDotImage.getLayoutParams().height);
        bodyClipImage.invalidate();
        // headOrigin stays 81 until top reaches 81.5, about level 56.8; lower levels use the
        // truncated hidden height, e.g. level 40 gives top 113.1 and an origin of 113.
        if (81.5F > top) {
            headOrigin.y = 81;
        } else {
            headOrigin.y = (int) top;
        }
        bodyBottom.setVisibleTop(scale * top);
        // Feet are clipped from 161 units and their visible top is offset by 150, so it is
        // negative for levels above about 20.4 and 19.65 units at level 10.
        footGroup.setClipTop(scale * 161.0F);
        float footTop = top - 150.0F;
        footLeft.setVisibleTop(scale * footTop);
        footRight.setVisibleTop(footTop * scale);
    }

    public void setPatternListener(PatternListner listener) {
        // null removes the listener, so onPatternEnd always picks the next pattern.
        patternListener = listener;
    }

    /**
     * Reset the face to the normal eyes
     */
    public void resetFace() {
        // showEye also hides both voice views, so they are made visible again right after; the
        // angry layer comes back only while pattern 12 is current.
        showEye(eyeNormal);
        voice.setVisibility(View.VISIBLE);
        voiceReverse.setVisibility(View.VISIBLE);
        if (currentPattern == 12) {
            angry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animation function
     * @param pattern Pattern of animation
     */
    public void startPattern(int pattern) {
        LogUtil.verbose("Controller", "startAnimation: pattern=" + pattern);
        // Setting running here lets a direct call start a chain even after stopAnimation.
        running = true;
        // Set before the chain starts so startAnimatorSet, resetFace and chooseNextPattern see the
        // new pattern.
        currentPattern = pattern;

        // Restores the body's visible top for the current level in pixels and the clip image's
        // clip top from topDotImage before any set runs.
        body.setVisibleTop(headOrigin.y * scale);
        bodyClipImage.setClipTop(topDotImage.getLayoutParams().height);
        bodyClipImage.invalidate();

        // Resets every transform the sets animate, so a pattern starts from the neutral pose
        // wherever the previous chain stopped, including pattern 40's lying pose.
        footLeft.setTranslationX(0f);
        footLeft.setTranslationY(0f);
        footLeft.setRotation(0f);
        footRight.setTranslationX(0f);
        footRight.setTranslationY(0f);
        footRight.setRotation(0f);
        characterGroup.setTranslationX(0f);
        characterGroup.setTranslationY(0f);
        characterGroup.setRotation(0);
        characterGroup.setScaleX(1);
        headGroup.setTranslationX(0f);
        headGroup.setTranslationY(0f);
        headGroup.setRotation(0);

        // Label groups are reset too, undoing a turn-around that was cut off while mirrored.
        leftLabels.setScaleX(1);
        leftLabels.setTranslationX(0f);
        middleLabels.setScaleX(1);
        middleLabels.setTranslationX(0f);
        rightLabels.setScaleX(1);
        rightLabels.setTranslationX(0f);

        // Image type 0 is the neutral bottom line that the step sets return to.
        bodyBottomLine.setImageType(0);

        // getModel creates the tree invisible; starting a pattern makes it visible.
        rootGroup.setVisibility(View.VISIBLE);

        // Each branch sets the effect, then the eyes, then any extra layer, then starts the first
        // set; an extra layer shown before showEye would be hidden again.
        if (currentPattern == 1) {
            showFx(null);
            showEye(eyeNormal);
            startAnimatorSet(animSetH0);
        } else if (currentPattern == 3) {
            showFx(null);
            // No showEye here, so the eyes from the previous pattern or tap stay.
            startAnimatorSet(animSetM0);
            repeatCount = 0;
        } else if (currentPattern == 4) {
            showFx(laughFx);
            showEye(eyeFun);
            startAnimatorSet(animSetT0);
            repeatCount = 0;
        } else if (currentPattern == 8) {
            showFx(null);
            showEye(eyeClosed1);
            startAnimatorSet(animSetV0);
            repeatCount = 0;
        } else if (currentPattern == 5) {
            showFx(onpuFx);
            showEye(eyeClosed1);
            startAnimatorSet(animSetX0);
            repeatCount = 0;
        } else if (currentPattern == 7) {
            showFx(null);
            startAnimatorSet(animSetZ0);
            repeatCount = 0;
        } else if (currentPattern == 2) {
            showFx(null);
            showEye(eyeNormal);
            startAnimatorSet(animSetLowerC1);
            repeatCount = 0;
        } else if (currentPattern == 9) {
            showFx(null);
            startAnimatorSet(animSetLowerP1);
            repeatCount = 0;
        } else if (currentPattern == 6) {
            showFx(null);
            showEye(eyeFun);
            startAnimatorSet(animSetLowerS1);
            repeatCount = 0;
        } else if (currentPattern == 11) {
            showFx(surprisedFx);
            showEye(eyeSurprised);
            startAnimatorSet(animSetI1);
            repeatCount = 0;
        } else if (currentPattern == 12) {
            // Angry pattern
            showFx(angrySmokeFx);
            showEye(eyeNormal);
            // Shown after showEye, which hides it.
            angry.setVisibility(View.VISIBLE);
            startAnimatorSet(animSetK1);
            repeatCount = 0;
        } else if (currentPattern == 14) {
            showFx(null);
            showEye(eyeClosed6);
            startAnimatorSet(animSetP1);
            repeatCount = 0;
        } else if (currentPattern == 15) {
            showFx(null);
            showEye(eyeClosed2);
            startAnimatorSet(animSetR1);
            repeatCount = 0;
        } else if (currentPattern == 16) {
            showFx(null);
            showEye(eyeClosed3);
            // Shown after showEye, which would otherwise hide it.
            yodare.setVisibility(View.VISIBLE);
            startAnimatorSet(animSetX1);
            repeatCount = 0;
        } else if (currentPattern == 17) {
            showFx(null);
            showEye(eyeClosed5);
            startAnimatorSet(animSetY1);
            repeatCount = 0;
        } else if (currentPattern == 27) {
            showFx(null);
            showEye(eyeClosed1);
            startAnimatorSet(animSetLowerA2);
            // repeatCount starts at 1 for patterns 27, 29, 28 and 30 and at 0 for most others;
            // onPatternEnd clears it again.
            repeatCount = 1;
        } else if (currentPattern == 29) {
            showFx(null);
            showEye(eyeClosed1);
            startAnimatorSet(animSetLowerI2);
            repeatCount = 1;
        } else if (currentPattern == 28) {
            showFx(null);
            showEye(eyeClosed1);
            startAnimatorSet(animSetLowerQ2);
            repeatCount = 1;
        } else if (currentPattern == 30) {
            showFx(null);
            showEye(eyeClosed1);
            startAnimatorSet(animSetLowerY2);
            repeatCount = 1;
        } else if (currentPattern == 19) {
            showFx(null);
            showEye(eyeLove);
            startAnimatorSet(animSetG2);
            repeatCount = 0;
        } else if (currentPattern == 25) {
            showFx(null);
            showEye(eyeClosed1);
            startAnimatorSet(animSetH2);
            repeatCount = 0;
        } else if (currentPattern == 13) {
            showFx(null);
            showEye(eyeClosed3);
            startAnimatorSet(animSetI2);
            repeatCount = 0;
        } else if (currentPattern == 26) {
            showFx(null);
            showEye(eyeClosed4);
            startAnimatorSet(animSetJ2);
            repeatCount = 0;
        } else if (currentPattern == 32) {
            // Pattern played while dragging
            showFx(null);
            showEye(eyeClosed2);
            startAnimatorSet(animSetK2);
            repeatCount = 0;
        } else if (currentPattern == 40) {
            // Whole data used up
            showFx(null);
            showEye(eyeClosed2);
            startAnimatorSet(animSetM2);
            repeatCount = 0;
        } else if (currentPattern == 101) {
            showFx(null);
            showEye(eyeClosed3);
            yodare.setVisibility(View.VISIBLE);
            startAnimatorSet(animSetX1);
            repeatCount = 0;
        } else if (currentPattern == 102) {
            showFx(null);
            showEye(eyeFun);
            startAnimatorSet(animSetLowerS1);
            repeatCount = 0;
        } else if (currentPattern == 103) {
            showFx(null);
            showEye(eyeNormal);
            startAnimatorSet(animSetH0);
        } else {
            // Any other number, including -1, falls back to pattern 1's walk without changing the
            // eyes.
            showFx(null);
            startAnimatorSet(animSetH0);
            repeatCount = 0;
        }
    }

    @Override
    public View createView(Context context, float scale, float initialValue, boolean flip) {
        // Both flags are set before getModel because getModel reads flipped when mirroring the
        // labels and the root, and buildAnimations reads randomMode to skip the click listener.
        this.flipped = flip;
        randomMode = true;
        return getModel(context, scale, initialValue);
    }

    @Override
    public void startRandom(int[] patterns) {
        // A second call while running is ignored, so the pattern list cannot be replaced mid-run.
        if (running) {
            return;
        }
        running = true;
        // -1 is never 1, so in DAY mode chooseNextPattern starts with pattern 1, or with the
        // single entry in random mode.
        currentPattern = -1;
        // The caller's array is kept by reference and read on every pattern end.
        this.patterns = patterns;
        showFx(null);
        showEye(eyeNormal);
        rootGroup.setVisibility(View.VISIBLE);
        chooseNextPattern();
    }

    @Override
    public void stopAnimation() {
        LogUtil.debug("Controller", "stopAnimation");
        // running is cleared before the cancel: cancelling calls the set's onAnimationEnd, which
        // reaches startAnimatorSet or onPatternEnd, and both stop because running is false.
        running = false;
        AnimatorSet animator = currentAnimator;
        if (animator != null) {
            animator.cancel();
        }
        currentAnimator = null;
        showFx(null);
        // A drag in progress is undone at once and the flag cleared, so the next start is not
        // redirected to pattern 32.
        if (dragging) {
            rootGroup.setTranslationY(0f);
            dragging = false;
        }
    }

    @Override
    public void setCharactorType(int type) {
        charactorType = type;
        // Every label is hidden first, so only those chosen below end up visible.
        bodyBottomLine.setCharactorType(type);
        strokeLabel1G.setVisibility(View.INVISIBLE);
        strokeLabel2G.setVisibility(View.INVISIBLE);
        strokeLabel3G.setVisibility(View.INVISIBLE);
        strokeLabel5G.setVisibility(View.INVISIBLE);
        strokeLabel8G.setVisibility(View.INVISIBLE);
        strokeLabel10G.setVisibility(View.INVISIBLE);
        strokeLabel13G.setVisibility(View.INVISIBLE);
        strokeLabel20G.setVisibility(View.INVISIBLE);
        strokeLabel25G.setVisibility(View.INVISIBLE);
        strokeLabel30G.setVisibility(View.INVISIBLE);
        label1G.setVisibility(View.INVISIBLE);
        label2G.setVisibility(View.INVISIBLE);
        label3G.setVisibility(View.INVISIBLE);
        label5G.setVisibility(View.INVISIBLE);
        label7G.setVisibility(View.INVISIBLE);
        label8G.setVisibility(View.INVISIBLE);
        label10G.setVisibility(View.INVISIBLE);
        label13G.setVisibility(View.INVISIBLE);
        label20G.setVisibility(View.INVISIBLE);
        label25G.setVisibility(View.INVISIBLE);
        label30G.setVisibility(View.INVISIBLE);
        labelUnlimited.setVisibility(View.INVISIBLE);
        // Defaults kept when the switch leaves them alone; a resource id of 0 below means the
        // current dot image is kept.
        String colorStr = "255,50,0";
        int topDotImageResId = 0;
        int centerDotImageResId = 0;
        // Types 1 to 10 each show a stroke label and a plain label with their own colour and dot
        // images; the mapping is not in label order, e.g. type 4 shows 5G and type 7 shows 8G.
        switch (charactorType) {
            case 1:
                strokeLabel1G.setVisibility(View.VISIBLE);
                label1G.setVisibility(View.VISIBLE);
                colorStr = "245,152,173";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_1g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_1g;
                break;
            case 2:
                strokeLabel2G.setVisibility(View.VISIBLE);
                label2G.setVisibility(View.VISIBLE);
                colorStr = "251,199,0";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_2g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_2g;
                break;
            case 3:
                strokeLabel3G.setVisibility(View.VISIBLE);
                label3G.setVisibility(View.VISIBLE);
                colorStr = "0,174,204";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_3g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_3g;
                break;
            case 4:
                strokeLabel5G.setVisibility(View.VISIBLE);
                label5G.setVisibility(View.VISIBLE);
                colorStr = "234,84,4";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_5g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_5g;
                break;
            case 5:
                strokeLabel20G.setVisibility(View.VISIBLE);
                label20G.setVisibility(View.VISIBLE);
                colorStr = "173,6,28";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_20g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_20g;
                break;
            case 6:
                strokeLabel30G.setVisibility(View.VISIBLE);
                label30G.setVisibility(View.VISIBLE);
                colorStr = "90,46,0";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_30g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_30g;
                break;
            case 7:
                strokeLabel8G.setVisibility(View.VISIBLE);
                label8G.setVisibility(View.VISIBLE);
                colorStr = "146,6,131";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_8g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_8g;
                break;
            case 8:
                strokeLabel10G.setVisibility(View.VISIBLE);
                label10G.setVisibility(View.VISIBLE);
                colorStr = "67,105,55";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_10g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_10g;
                break;
            case 9:
                strokeLabel13G.setVisibility(View.VISIBLE);
                label13G.setVisibility(View.VISIBLE);
                colorStr = "0,82,147";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_13g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_13g;
                break;
            case 10:
                strokeLabel25G.setVisibility(View.VISIBLE);
                label25G.setVisibility(View.VISIBLE);
                colorStr = "31,0,179";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_25g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_25g;
                break;
            // Only the label and colour change here; both ids stay 0, so the dot images from the
            // previous type are kept.
            case 11:
                // Unlimited
                labelUnlimited.setVisibility(View.VISIBLE);
                colorStr = "230,180,34";
                break;
            // Type 12 has a plain label only.
            case 12:
                label7G.setVisibility(View.VISIBLE);
                colorStr = "155,195,5";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_7g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_7g;
                break;
            // Any other type shows no label and uses the base colour with the type 2 dot images.
            default:
                colorStr = "255,50,0";
                topDotImageResId = com.lanretix.datacharge.R.drawable.body_top_dot_2g;
                centerDotImageResId = com.lanretix.datacharge.R.drawable.body_ctr_dot_2g;
                break;
        }
        // Replace the base colour
        String org = "255,50,0";
        // Each path view has the base colour text replaced by the chosen one; of the labels only
        // 8G, 10G, 20G and 30G are recoloured.
        ears.replacePathText(org, colorStr);
        head.replacePathText(org, colorStr);
        body.replacePathText(org, colorStr);
        bodyBottom.replacePathText(org, colorStr);
        footLeft.replacePathText(org, colorStr);
        footRight.replacePathText(org, colorStr);
        label8G.replacePathText(org, colorStr);
        label10G.replacePathText(org, colorStr);
        label20G.replacePathText(org, colorStr);
        label30G.replacePathText(org, colorStr);
        if (topDotImageResId != 0) {
            topDotImage.setImageResource(topDotImageResId);
        }
        if (centerDotImageResId != 0) {
            bodyClipImage.setImageResource(centerDotImageResId);
        }
    }


    /**
     * Callable directly or through createView; when called directly, flipped and randomMode keep
     * whatever values they already hold.
     */
    public View getModel(Context context, float scale, float level) {
        LogUtil.debug("Controller", "getModel: level=" + level);

        // Built invisible; startPattern or startRandom makes it visible.
        rootGroup = new Container(context);
        rootGroup.setVisibility(View.INVISIBLE);
        // The design is 320 units wide: scale becomes screen width / 320 times the scale passed
        // in, e.g. 720 pixels and 1.0 give 2.25; a width of 0 or less leaves the previous scale.
        int screenWidth = DeprecatedUtil.getDisplaySize(context).x;
        if (screenWidth > 0) {
            this.scale = screenWidth / 320.0F * scale;
        }
        // Effect views are added before the character, and a FrameLayout draws later children on
        // top, so effects appear behind it. Most fill a 320 by 460 unit area anchored to the
        // bottom centre.
        onpuFx = new FxOnpuView(context, this.scale);
        FrameLayout.LayoutParams lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        onpuFx.setLayoutParams(lp);
        rootGroup.addView(onpuFx);
        angrySmokeFx = new FxAngrySmokeView(context, this.scale);
        lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        angrySmokeFx.setLayoutParams(lp);
        rootGroup.addView(angrySmokeFx);
        laughFx = new FxLaughView(context, this.scale);
        lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        laughFx.setLayoutParams(lp);
        rootGroup.addView(laughFx);
        // The surprised effect is smaller, 120 by 200 units, with 200-unit left and 100-unit
        // bottom margins.
        surprisedFx = new SurprisedView(context, this.scale);
        lp = createLayoutParams(0, 200, 0, 100, 120, 200);
        lp.gravity = Gravity.BOTTOM;
        surprisedFx.setLayoutParams(lp);
        rootGroup.addView(surprisedFx);
        zzzFx = new FxZzzView(context, this.scale);
        lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        zzzFx.setLayoutParams(lp);
        rootGroup.addView(zzzFx);
        ibikiFx = new FxIbikiView(context, this.scale);
        lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ibikiFx.setLayoutParams(lp);
        rootGroup.addView(ibikiFx);
        largeIbikiFx = new FxLargeIbikiView(context, this.scale);
        lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        largeIbikiFx.setLayoutParams(lp);
        rootGroup.addView(largeIbikiFx);
        negotoFx = new FxNegotoView(context, this.scale);
        lp = createLayoutParams(0, 0, 0, 0, 320, 460);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        negotoFx.setLayoutParams(lp);
        rootGroup.addView(negotoFx);
        // All effects start hidden and paused.
        showFx(null);
        characterGroup = new Container(context);
        // By default the character sits 10 units below rootGroup's bottom edge; a topOffset larger
        // than 75 units in pixels raises it, e.g. scale 2 and topOffset 200 give (200 - 150) / 2 =
        // 25 units.
        float bottomMargin = -10;
        if (topOffset > 0) {
            float maxMargin = 75 * this.scale;
            if (maxMargin < topOffset) {
                bottomMargin = (topOffset - maxMargin) / this.scale;
            }
        }
        lp = createLayoutParams(0, 0, 0, bottomMargin, 220, 345);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        characterGroup.setLayoutParams(lp);
        rootGroup.addView(characterGroup);

        headGroup = new Container(context);
        // Head group is 119 by 161 units, 47.5 units from the left of characterGroup.
        headGroup.setLayoutParams(createLayoutParams(0, 47.5f, 47.5f, 75, 119, 161));
        characterGroup.addView(headGroup);
        faceGroup = new Container(context);
        // The face starts 75 units down in the head group; the ears and angry layer use the same
        // offset.
        faceGroup.setLayoutParams(createLayoutParams(75, 0, 0, 0, 119, 86));
        headGroup.addView(faceGroup);
        topDotImage = new ImageView(context);
        // Its 83-unit height, in pixels, becomes bodyClipImage's clip top and the basis of
        // clipOrigin.
        topDotImage.setLayoutParams(createLayoutParams(0, 0, 0, 0, 119, 83));
        topDotImage.setScaleType(ImageView.ScaleType.FIT_XY);
        faceGroup.addView(topDotImage);
        head = new HeadView(context, this.scale);
        head.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 106));
        faceGroup.addView(head);
        View toothUpper = new ToothUpperView(context, this.scale);
        toothUpper.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 106));
        faceGroup.addView(toothUpper);
        // Eye views share the same 121 by 83 unit spot; showEye picks which one is visible.
        eyeNormal = new EyeNormalView(context, this.scale);
        eyeNormal.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeNormal);
        eyeClosed1 = new EyeClosed1View(context, this.scale);
        eyeClosed1.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeClosed1);
        eyeClosed2 = new EyeClosed2View(context, this.scale);
        eyeClosed2.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeClosed2);
        eyeClosed3 = new EyeClosed3View(context, this.scale);
        eyeClosed3.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeClosed3);
        eyeClosed4 = new EyeClosed4View(context, this.scale);
        eyeClosed4.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeClosed4);
        eyeClosed5 = new EyeClosed5View(context, this.scale);
        eyeClosed5.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeClosed5);
        eyeClosed6 = new EyeClosed6View(context, this.scale);
        eyeClosed6.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeClosed6);
        eyeFun = new EyeFunView(context, this.scale);
        eyeFun.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeFun);
        eyeSurprised = new EyeSurprisedView(context, this.scale);
        eyeSurprised.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeSurprised);
        eyeLove = new EyeLoveView(context, this.scale);
        eyeLove.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 83));
        faceGroup.addView(eyeLove);
        // Added after faceGroup, so the ears and angry layer draw over the face.
        ears = new EarsView(context, this.scale);
        ears.setLayoutParams(createLayoutParams(75, 0, 0, 0, 121, 83));
        headGroup.addView(ears);
        angry = new AngryView(context, this.scale);
        angry.setLayoutParams(createLayoutParams(75, 0, 0, 0, 121, 200));
        headGroup.addView(angry);

        bottomGroup = new Container(context);
        // Bottom layers share bodyGroup's offsets inside characterGroup.
        bottomGroup.setLayoutParams(createLayoutParams(75, 47.5f, 47.5f, 75, 121, 190));
        bodyBottomLine = new BodyBottomLineView(context);
        // This 131-unit top margin also sets bodyClipImage's height below.
        bodyBottomLine.setLayoutParams(createLayoutParams(131, 0, 0, 0, 119, 62));
        bodyBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomGroup.addView(bodyBottomLine);
        bodyBottom = new BodyBottomView(context, this.scale);
        bodyBottom.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 242.5f));
        bottomGroup.addView(bodyBottom);
        View toothBottom = new ToothBottomView(context, this.scale);
        toothBottom.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 242.5f));
        bottomGroup.addView(toothBottom);
        yodare = new YodareView(context, this.scale);
        yodare.setLayoutParams(createLayoutParams(0, 0, 0, 0, 121, 242.5f));
        // Hidden until pattern 16 or 101 shows it.
        yodare.setVisibility(View.INVISIBLE);
        bottomGroup.addView(yodare);
        characterGroup.addView(bottomGroup);
        // Added after bottomGroup, so it draws over it and is offered touches on the overlap
        // first; both listeners are attached to this group.
        bodyGroup = new Container(context);
        bodyGroup.setLayoutParams(createLayoutParams(75, 47.5f, 47.5f, 75, 119, 190));
        bodyClipImage = new ClipImageView(context);
        bodyClipImage.setLayoutParams(createLayoutParams(0, 0, 0, 0, 119, 135));
        bodyClipImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bodyGroup.addView(bodyClipImage);
        body = new BodyView(context, this.scale);
        body.setLayoutParams(createLayoutParams(0, 0, 0, 0, 119, 135));
        bodyGroup.addView(body);
        characterGroup.addView(bodyGroup);

        // Adjust height of image clip
        FrameLayout.LayoutParams parentLp = ((FrameLayout.LayoutParams) bodyBottomLine.getLayoutParams());
        // Clip image height in pixels becomes that top margin, e.g. 131 units at scale 2 give 262
        // pixels, overriding the 135 units set just above.
        bodyClipImage.getLayoutParams().height = parentLp.topMargin;

        leftLabels = new Container(context);
        middleLabels = new Container(context);
        rightLabels = new Container(context);
        // Three holders for labels of different widths; the turn-around sets shift them by -8, -3
        // and -3 units while mirrored.
        leftLabels.setLayoutParams(createLayoutParams(152, 63.5f, 0, 0, 32.5f, 70.5f));
        middleLabels.setLayoutParams(createLayoutParams(152, 58.25f, 0, 0, 37.5f, 70.5f));
        rightLabels.setLayoutParams(createLayoutParams(147, 58.25f, 0, 0, 37.5f, 75.5f));
        strokeLabel1G = new Body1GStrokeLabelView(context, this.scale);
        strokeLabel1G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        // When flipped each label is pre-mirrored, so the final mirroring of rootGroup cancels out
        // for it.
        if (flipped) {
            strokeLabel1G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel1G);
        strokeLabel2G = new Body2GStrokeLabelView(context, this.scale);
        strokeLabel2G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            strokeLabel2G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel2G);
        strokeLabel3G = new Body3GStrokeLabelView(context, this.scale);
        strokeLabel3G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            strokeLabel3G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel3G);
        strokeLabel5G = new Body5GStrokeLabelView(context, this.scale);
        strokeLabel5G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            strokeLabel5G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel5G);
        strokeLabel8G = new Body8GStrokeLabelView(context, this.scale);
        strokeLabel8G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            strokeLabel8G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel8G);
        strokeLabel10G = new Body10GStrokeLabelView(context, this.scale);
        strokeLabel10G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            strokeLabel10G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel10G);
        strokeLabel13G = new Body13GStrokeLabelView(context, this.scale);
        strokeLabel13G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            strokeLabel13G.setScaleX(-1);
        }
        leftLabels.addView(strokeLabel13G);
        strokeLabel20G = new Body20GStrokeLabelView(context, this.scale);
        strokeLabel20G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            strokeLabel20G.setScaleX(-1);
        }
        middleLabels.addView(strokeLabel20G);
        strokeLabel25G = new Body25GStrokeLabelView(context, this.scale);
        strokeLabel25G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            strokeLabel25G.setScaleX(-1);
        }
        middleLabels.addView(strokeLabel25G);
        strokeLabel30G = new Body30GStrokeLabelView(context, this.scale);
        strokeLabel30G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            strokeLabel30G.setScaleX(-1);
        }
        middleLabels.addView(strokeLabel30G);
        label1G = new Body1GLabelView(context, this.scale);
        label1G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label1G.setScaleX(-1);
        }
        leftLabels.addView(label1G);
        label2G = new Body2GLabelView(context, this.scale);
        label2G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label2G.setScaleX(-1);
        }
        leftLabels.addView(label2G);
        label3G = new Body3GLabelView(context, this.scale);
        label3G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label3G.setScaleX(-1);
        }
        leftLabels.addView(label3G);
        label5G = new Body5GLabelView(context, this.scale);
        label5G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label5G.setScaleX(-1);
        }
        leftLabels.addView(label5G);
        // The 7G label sits in rightLabels, 2 units in and 73 units tall, unlike the other plain
        // labels.
        label7G = new Body7GLabelView(context);
        label7G.setLayoutParams(createLayoutParams(0, 2, 0, 0, 32.5f, 73));
        if (flipped) {
            label7G.setScaleX(-1);
        }
        rightLabels.addView(label7G);
        label8G = new Body8GLabelView(context, this.scale);
        label8G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label8G.setScaleX(-1);
        }
        leftLabels.addView(label8G);
        label10G = new Body10GLabelView(context, this.scale);
        label10G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label10G.setScaleX(-1);
        }
        leftLabels.addView(label10G);
        label13G = new Body13GLabelView(context, this.scale);
        label13G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 32.5f, 70.5f));
        if (flipped) {
            label13G.setScaleX(-1);
        }
        leftLabels.addView(label13G);
        label20G = new Body20GLabelView(context, this.scale);
        label20G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            label20G.setScaleX(-1);
        }
        middleLabels.addView(label20G);
        label25G = new Body25GLabelView(context, this.scale);
        label25G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            label25G.setScaleX(-1);
        }
        middleLabels.addView(label25G);
        label30G = new Body30GLabelView(context, this.scale);
        label30G.setLayoutParams(createLayoutParams(0, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            label30G.setScaleX(-1);
        }
        middleLabels.addView(label30G);
        labelUnlimited = new BodyUnlimitedLabelView(context);
        // The unlimited label sits 5 units lower in rightLabels.
        labelUnlimited.setLayoutParams(createLayoutParams(5, 0, 0, 0, 37.5f, 70.5f));
        if (flipped) {
            labelUnlimited.setScaleX(-1);
        }
        rightLabels.addView(labelUnlimited);
        characterGroup.addView(leftLabels);
        characterGroup.addView(middleLabels);
        characterGroup.addView(rightLabels);

        footGroup = new Container(context);
        // Foot holder; applyLevel clips it, and both feet sit 150 units down inside it.
        footGroup.setLayoutParams(createLayoutParams(75, 47.5f, 0, 0, 150, 195));
        characterGroup.addView(footGroup);
        footLeft = new FootLeftView(context, this.scale);
        footLeft.setLayoutParams(createLayoutParams(150, 15, 0, 0, 42.5f, 45));
        footGroup.addView(footLeft);
        footRight = new FootRightView(context, this.scale);
        footRight.setLayoutParams(createLayoutParams(150, 70, 0, 0, 42.5f, 45));
        footGroup.addView(footRight);
        voice = new VoiceView(context, this.scale);
        voice.setLayoutParams(createLayoutParams(157, 157.5f, 0, 0, 120, 100));
        // voice starts with a visible baseVisibility and voiceReverse with an invisible one; the
        // turn-around sets swap them.
        voice.setBaseVisibility(View.VISIBLE);
        characterGroup.addView(voice);
        voiceReverse = new VoiceReverceView(context, this.scale);
        voiceReverse.setLayoutParams(createLayoutParams(157, 157.5f, 0, 0, 120, 100));
        voiceReverse.setBaseVisibility(View.INVISIBLE);
        lp = (FrameLayout.LayoutParams) voiceReverse.getLayoutParams();
        // voiceReverse is mirrored about a quarter of its pixel width, e.g. 120 units at scale 2
        // give 240 pixels and a pivot at 60.
        voiceReverse.setPivotX(lp.width / 4.0F);
        voiceReverse.setScaleX(-1);
        characterGroup.addView(voiceReverse);
        headOrigin = new Point();
        // Starts at 81 and may be changed by applyLevel below.
        headOrigin.y = 81;
        clipOrigin = new PointF();
        // Pixel height back in design units: 83 units at scale 2.25 give 186 pixels and 82.67
        // units after the division.
        clipOrigin.y = topDotImage.getLayoutParams().height / this.scale;
        // Type 2 and the level are applied before buildAnimations, which reads headOrigin and
        // clipOrigin to fix every visibleTop animation's values and installs the listeners.
        setCharactorType(2);
        applyLevel(level);

        buildAnimations();

        // Mirrors the whole tree last, after the labels were pre-mirrored.
        if (flipped) {
            rootGroup.setScaleX(-1);
        }
        return rootGroup;
    }
}
