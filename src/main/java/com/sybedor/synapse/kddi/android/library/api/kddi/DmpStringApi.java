package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

/**
 * The DMP string, the advertising id the audience data is keyed by. It is given only when DMP is
 * on, an id is known and the user has not limited ad tracking; otherwise the call reports an error.
 */
public final class DmpStringApi {

    private DmpStringApi() {
    }

    public static void get(Context context, ApiCallback<String> callback) {
        String adId = SynapseConfig.getPlayAdvertisingId();
        if (SynapseConfig.isDmpDisabled() || StringUtils.isNullOrEmpty(adId)
                || SynapseConfig.isLimitAdTrackingEnabled()) {
            callback.onError(0, "no DMP string");
        } else {
            callback.onReceive(adId);
        }
    }
}
