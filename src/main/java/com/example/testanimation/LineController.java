/*
 * Runs six Controller children as one synchronized group. createView builds them inside a
 * full-screen FrameLayout, and startRandom picks the first pattern and starts every child on it.
 * Each child then reports back through shouldContinue when it finishes, and its slot is marked in
 * a shared BitSet. When all slots are marked, one new pattern is chosen, the children are
 * repositioned (grid for end patterns, offset once started, row otherwise), and all of them start
 * that pattern together.
 */
package com.example.testanimation;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.DeprecatedUtil;
import com.lanretix.dezilla.common.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class LineController implements Controllable, Controller.PatternListner {
    private Context context;
    /**
     * One bit per child slot, 0 to 5, set when that child reports its pattern has ended and
     * cleared once the group restarts.
     */
    private BitSet completedSlots = new BitSet(6);
    /**
     * Candidate pattern ids stored by startRandom; choosePattern reads them in DAY mode.
     */
    private int[] patternIds;
    private PATTERN_MODE patternMode = PATTERN_MODE.DAY;
    private Point screenSize = new Point();
    public List<Controller> controllers;
    /**
     * choosePattern returns 40 once this is at or below 0.
     */
    private float remainingTime = 100.0f;
    /**
     * Set true by createView. It selects layoutOffset over layoutRow, and in DAY mode it disables
     * the pattern-2 branch of choosePattern.
     */
    private boolean started = false;
    /**
     * With the starting value -1 the check in choosePattern fails, so pattern 2 is returned only
     * while this counter is 0 or 1, at most twice.
     */
    private int dayPatternCount = -1;

    // Picks the next pattern, never repeating the last one where a choice exists; 40 once no time remains.
    private int choosePattern(int lastPattern) {
        if (this.remainingTime <= 0.0f) {
            return 40;
        }
        if (this.patternMode == PATTERN_MODE.DAY) {
            if (!this.started && this.dayPatternCount >= 0 && this.dayPatternCount < 2) {
                this.dayPatternCount++;
                return 2;
            }
            // Any last pattern other than 1 leads to pattern 1, except when started with a single
            // candidate, which is returned (nextInt(1) is always 0). Example: startRandom passes
            // -1, giving 1, or 7 if started with patternIds {7}.
            if (lastPattern != 1) {
                if (this.started && this.patternIds.length == 1) {
                    return this.patternIds[new SecureRandom().nextInt(this.patternIds.length)];
                }
                return 1;
            }
            // patternIds must have been set by startRandom before DAY mode reaches this point. The
            // loop redraws until the pick differs from lastPattern.
            if (this.patternIds.length != 1) {
                int newPattern = lastPattern;
                while (lastPattern == newPattern) {
                    newPattern = this.patternIds[new SecureRandom().nextInt(this.patternIds.length)];
                }
                return newPattern;
            }
            // With a single candidate, the redraw loop could never find a different value when
            // that candidate equals lastPattern, so it is returned directly.
            return this.patternIds[0];
        }
        // Outside DAY mode, it draws from Controllable.PATTERNS until the pick differs from
        // lastPattern.
        int newPattern = lastPattern;
        while (lastPattern == newPattern) {
            newPattern = Controllable.PATTERNS[new SecureRandom().nextInt(Controllable.PATTERNS.length)];
        }
        return newPattern;
    }

    /**
     * True for 15, 27 to 30 and 40. shouldContinue and startRandom use it to switch to layoutGrid.
     */
    private boolean isEndPattern(int pattern) {
        if (pattern == 15 || pattern == 40) {
            return true;
        }
        switch (pattern) {
            case 27:
            case 28:
            case 29:
            case 30:
                return true;
            default:
                return false;
        }
    }

    /**
     * Places the six children in one row anchored bottom-right (gravity 85 is BOTTOM|RIGHT, and -2
     * is WRAP_CONTENT). Example: width 1000 gives adj 81.25 and offset_x 812.5, so rightMargin is
     * -86 for i=0 and grows by 162.5 per index.
     */
    private void layoutRow(Context context) {
        float adj = ((float) this.screenSize.x) * 0.08125f;
        float offset_x = (((float) this.screenSize.x) * 0.65f) + (adj * 2.0f);
        int bottomMargin = DezillaApplication.scaleWidth(60);
        for (int i = 0; i < 6; i++) {
            View rootView = ((Controller) this.controllers.get(i)).getRootView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 85;
            params.rightMargin = (int) (((offset_x / 5.0f) * ((float) i)) - (adj * 1.06f));
            params.leftMargin = -(int) adj;
            params.bottomMargin = bottomMargin;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Two rows of three: indices 0 to 2 sit higher, raised by 0.15625 of the screen width, and 3
     * to 5 reuse column positions 0 to 2 lower down. adj is always 0 here, so width 1000 gives
     * rightMargins 0, 325 and 650.
     */
    private void layoutGrid(Context context) {
        int adj = (int) (((float) this.screenSize.x) * 0.0f);
        float offset_x = (((float) this.screenSize.x) * 0.65f) + ((float) (adj * 2));
        int bottomMarginTop = DezillaApplication.scaleWidth(40) + ((int) (((float) this.screenSize.x) * 0.15625f));
        int bottomMarginBottom = DezillaApplication.scaleWidth(40);
        for (int i = 0; i < 6; i++) {
            int _i = i;
            int bottomMargin;
            if (i < 3) {
                bottomMargin = bottomMarginTop;
            } else {
                _i -= 3;
                bottomMargin = bottomMarginBottom;
            }
            View rootView = ((Controller) this.controllers.get(i)).getRootView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 85;
            params.rightMargin = (int) (((offset_x / 2.0f) * ((float) _i)) - (((float) adj) * 1.06f));
            params.leftMargin = -adj;
            params.bottomMargin = bottomMargin;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Two rows of three, but here indices 3 to 5 are the raised row and 0 to 2 sit lower. Width
     * 1000 gives offset_x of about 422.5, so the rightMargins are 0, 105 and 211.
     */
    private void layoutOffset(Context context) {
        int adj = (int) (((float) this.screenSize.x) * 0.0f);
        float offset_x = (((float) this.screenSize.x) * 0.42249995f) + ((float) (adj * 2));
        int bottomMarginTop = DezillaApplication.scaleWidth(18);
        int bottomMarginBottom = DezillaApplication.scaleWidth(18) + ((int) (((float) this.screenSize.x) * 0.15625f));
        for (int i = 0; i < 6; i++) {
            int _i = i;
            int bottomMargin;
            if (i < 3) {
                bottomMargin = bottomMarginTop;
            } else {
                _i -= 3;
                bottomMargin = bottomMarginBottom;
            }
            View rootView = ((Controller) this.controllers.get(i)).getRootView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 85;
            if (_i == 2) {
                params.rightMargin = (int) (((offset_x / 2.0f) * ((float) _i)) * 0.5d) - ((int) (((float) adj) * 1.06f));
            } else {
                params.rightMargin = (int) (((offset_x / 2.0f) * ((float) _i)) * 0.5d) - ((int) (((float) adj) * 1.06f));
            }
            params.leftMargin = -adj;
            params.bottomMargin = bottomMargin;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Called as each child finishes a pattern. It marks that child's slot and, once all slots are
     * done, restarts the whole group; it always returns true.
     */
    @Override
    public boolean shouldContinue(Controller controller, int lastPattern) {
        LogUtil.debug("LineController", "onPatternEnd: pattern=" + lastPattern);
        // Matches by identity, so a controller outside the first six marks nothing.
        for (int i = 0; i < 6; i++) {
            if (controller == this.controllers.get(i)) {
                this.completedSlots.set(i);
            }
        }
        // Starts the next pattern only once every controller has finished.
        if (this.completedSlots.cardinality() == this.controllers.size()) {
            int newPattern = choosePattern(lastPattern);
            if (isEndPattern(newPattern)) {
                layoutGrid(this.context);
            } else if (this.started) {
                layoutOffset(this.context);
            } else {
                layoutRow(this.context);
            }
            for (Controller child : this.controllers) {
                child.startPattern(newPattern);
            }
            // Cleared after the restart, so the next round waits for every child again.
            this.completedSlots.clear();
        }
        return true;
    }

    /**
     * Builds six child controllers at 0.35 of the given scale inside one full-screen FrameLayout
     * (-1 is MATCH_PARENT). Must run before startRandom, which uses context and controllers.
     */
    @Override
    public View createView(Context context, float scale, float dens_dpi, boolean use_mirror) {
        this.context = context;
        this.controllers = new ArrayList<>();
        this.started = true;
        this.screenSize = DeprecatedUtil.getDisplaySize(context);
        FrameLayout ret = new FrameLayout(context);
        // Keeps touch events from being split across the children.
        ret.setMotionEventSplittingEnabled(false);
        ret.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        for (int i = 0; i < 6; i++) {
            Controller controller = new Controller();
            controller.setPatternListener(this);
            this.controllers.add(controller);
            View view = ((Controller) this.controllers.get(i)).createView(context, scale * 0.35f, 100.0f, use_mirror);
            // Slot i gets character type 6 - i, so slots 0 to 5 hold types 6 down to 1.
            controller.setCharactorType(6 - i);
            ret.addView(view);
        }
        layoutOffset(context);
        return ret;
    }

    /**
     * Stores the candidate ids and starts every child on the first pick, passing -1 so that no
     * real pattern is excluded. The layout choice follows the same rule as shouldContinue. context
     * and controllers come from createView.
     */
    @Override
    public void startRandom(int[] patternIds) {
        this.patternIds = patternIds;
        int newPattern = choosePattern(-1);
        if (isEndPattern(newPattern)) {
            layoutGrid(this.context);
        } else if (this.started) {
            layoutOffset(this.context);
        } else {
            layoutRow(this.context);
        }
        for (Controller controller : this.controllers) {
            controller.startPattern(newPattern);
        }
    }

    @Override
    public void stopAnimation() {
        for (Controller controller : this.controllers) {
            controller.stopAnimation();
        }
    }

    /**
     * Does nothing; each child's type is set in createView.
     */
    @Override
    public void setCharactorType(int pattern) {
    }
}
