// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served here).
// No analytics service behind it: it writes what the app hands it (events with their parameters,
// user properties, the user id) to the log, tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /** Names of predefined events. */
    public static class Event {
        public static final String LOGIN = "login";

        protected Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "userProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "userId " + id);
    }
}
