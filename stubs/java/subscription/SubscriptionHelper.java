// Stand-in for subscription.SubscriptionHelper, a helper outside the app that no served package
// holds: it hands on to the platform's android.telephony.SubscriptionManager.
package subscription;

import android.telephony.SubscriptionManager;

public final class SubscriptionHelper {

    private SubscriptionHelper() {
    }

    /** The device's default subscription id, or SubscriptionManager.INVALID_SUBSCRIPTION_ID. */
    public static int getDefaultSubscriptionId() {
        return SubscriptionManager.getDefaultSubscriptionId();
    }
}
