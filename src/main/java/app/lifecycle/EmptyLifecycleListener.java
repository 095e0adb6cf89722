package app.lifecycle;

import com.google.firebase.FirebaseAppLifecycleListener;

/**
 * Declares no members of its own, so it adds no behaviour beyond the interface.
 */
public final class EmptyLifecycleListener implements FirebaseAppLifecycleListener {
}
