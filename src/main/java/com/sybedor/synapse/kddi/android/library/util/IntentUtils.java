package com.sybedor.synapse.kddi.android.library.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open a service's link.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** A VIEW intent for the URL; a null URL gives an empty one, which nothing handles. */
    public static Intent openUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.nullToEmpty(url)));
    }
}
