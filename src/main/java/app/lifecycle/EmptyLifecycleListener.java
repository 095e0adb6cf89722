/*
 * Implements the Firebase app lifecycle listener with a deletion callback that ignores its
 * arguments.
 */
package app.lifecycle;

import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.FirebaseOptions;

public final class EmptyLifecycleListener implements FirebaseAppLifecycleListener {
    @Override
    public void onDeleted(String firebaseAppName, FirebaseOptions options) {
    }
}
