package com.example.testanimation;

import android.content.Context;
import android.view.View;

/**
 * What the gift screen drives: the animated Controller, the six-character LineController and the
 * power-save StillImageController.
 */
public interface Controllable {

    /**
     * Patterns drawn at random outside DAY mode: every pattern with its own chain except the drag
     * (32), used-up (40), angry (12) and screen-specific (101-103) ones.
     */
    int[] PATTERNS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13, 14, 15, 16, 17, 19, 25, 26, 27, 28, 29, 30};

    // Pattern selection mode
    enum PATTERN_MODE {
        DAY
    }

    View createView(Context context, float scale, float initialValue, boolean flip);

    void setCharactorType(int type);

    void startRandom(int[] patterns);

    void stopAnimation();
}
