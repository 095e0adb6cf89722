/*
 * Static, process-wide settings read by the rest of the library. ApiClient puts the menu name and
 * locale on every request, ServiceListApi checks the cache flag, and DmpStringApi reads the DMP
 * flag together with the advertising id and its ad-tracking limit. Until a setter runs, each
 * string reads null and each flag reads false. In that state requests name an empty menu and the
 * "ja" locale, and DmpStringApi reports an error.
 */
package com.sybedor.synapse.kddi.android.library;

/**
 * Process-wide settings of the side-menu library, set once by the app at start.
 */
public final class SynapseConfig {

    private static String sMenuName;
    private static boolean sEnglishLocale;
    private static boolean sDmpDisabled;
    private static boolean sDebugMode;
    private static boolean sLogEnabled;
    private static boolean sCacheEnabled;
    private static String sPlayAdvertisingId;
    private static boolean sLimitAdTrackingEnabled;

    /**
     * The private constructor keeps the class from being instantiated; it holds only static
     * values.
     */
    private SynapseConfig() {
    }

    public static String getMenuName() {
        return sMenuName;
    }

    public static void setMenuName(String menuName) {
        sMenuName = menuName;
    }

    public static boolean isEnglishLocale() {
        return sEnglishLocale;
    }

    public static void setEnglishLocale(boolean englishLocale) {
        sEnglishLocale = englishLocale;
    }

    public static boolean isDmpDisabled() {
        return sDmpDisabled;
    }

    public static void setDmpDisabled(boolean dmpDisabled) {
        sDmpDisabled = dmpDisabled;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static boolean isCacheEnabled() {
        return sCacheEnabled;
    }

    public static void setCacheEnabled(boolean cacheEnabled) {
        sCacheEnabled = cacheEnabled;
    }

    public static String getPlayAdvertisingId() {
        return sPlayAdvertisingId;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return sLimitAdTrackingEnabled;
    }

    /**
     * The id and its limit-ad-tracking flag are written in one call, so they are updated as a
     * pair. DmpStringApi hands out the id only when it is non-empty and the flag is false.
     */
    public static void setPlayAdvertisingId(String playAdvertisingId, boolean limitAdTrackingEnabled) {
        sPlayAdvertisingId = playAdvertisingId;
        sLimitAdTrackingEnabled = limitAdTrackingEnabled;
    }
}
