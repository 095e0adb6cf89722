package com.sybedor.synapse.kddi.android.library;

import java.util.List;

/**
 * Receives the side-menu service rows once Synapse.loadList has them.
 */
public interface SynapseListCallback {
    void onLoadingListFinished(List<SynapseAppItem> items);
}
