// Stand-in for the Adjust SDK's Adjust (com.adjust.sdk:adjust-android is not served here).
// An ad-attribution service is not rebuilt: the calls are logged and nothing is sent.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "onCreate environment=" + config.environment);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }
}
