/*
 * Plain mutable bean for one side-menu row, with no checks and no copies. Every field starts null,
 * or 0 for the count, and changes only through its setter. Getters hand back the stored
 * references, so a list read from getNotificationTextList and then edited changes the item itself.
 */
package com.sybedor.synapse.kddi.android.library;

import java.util.List;

/**
 * One service row of the side menu, built by Synapse from the service list and the cached
 * notifications.
 */
public class SynapseAppItem {

    private String id;
    private String categoryName;
    private String appName;
    private String serviceName;
    /**
     * The number of unread notifications shown for this row. Nothing here keeps it equal to the
     * size of notificationTextList, so whoever fills the item sets both.
     */
    private int unreadNotificationCount;
    /**
     * Held as the setter received it, not copied, so this list is shared with the caller that
     * passed it in.
     */
    private List<String> notificationTextList;
    private String lightIconUrl;
    private String darkIconUrl;
    /**
     * Id of the row's latest notification; it is null when none was set.
     */
    private String lastNotificationId;
    /**
     * targetUrl is the link to open and targetUrlFallback the one tried when it cannot be opened,
     * the same pair a Link holds as url and fallbackUrl.
     */
    private String targetUrl;
    private String targetUrlFallback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public List<String> getNotificationTextList() {
        return notificationTextList;
    }

    public void setNotificationTextList(List<String> notificationTextList) {
        this.notificationTextList = notificationTextList;
    }

    public String getLightIconUrl() {
        return lightIconUrl;
    }

    public void setLightIconUrl(String lightIconUrl) {
        this.lightIconUrl = lightIconUrl;
    }

    public void setDarkIconUrl(String darkIconUrl) {
        this.darkIconUrl = darkIconUrl;
    }

    public String getLastNotificationId() {
        return lastNotificationId;
    }

    public void setLastNotificationId(String lastNotificationId) {
        this.lastNotificationId = lastNotificationId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrlFallback() {
        return targetUrlFallback;
    }

    public void setTargetUrlFallback(String targetUrlFallback) {
        this.targetUrlFallback = targetUrlFallback;
    }
}
