package com.sybedor.synapse.kddi.android.library;

/**
 * Receives the unread notification count once Synapse.loadUnreadNotification has it.
 */
public interface SynapseNotificationCallback {
    void onLoadingNotificationFinished(int number);
}
