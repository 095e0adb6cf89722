package com.sybedor.synapse.kddi.android.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.ApiCallback;
import com.sybedor.synapse.kddi.android.library.api.kddi.DmpStringApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.ServiceListApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.ServiceNotificationApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceList;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceListItem;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotification;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotificationList;
import com.sybedor.synapse.kddi.android.library.preference.ServiceListCacheManager;
import com.sybedor.synapse.kddi.android.library.preference.ServiceNotificationCacheManager;
import com.sybedor.synapse.kddi.android.library.util.IntentUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Library front class to retrieve notification information
 */
public final class Synapse {

    /**
     * Suppress default constructor for noninstantiability.
     */
    private Synapse() {
        // no op
    }

    /**
     * Make a view model list from raw server response list.
     *
     * @param serviceListItemList raw server response list
     * @return a view model list
     */
    @SuppressWarnings("ConstantConditions")
    private static List<SynapseAppItem> fromServiceListItems(
            final Context context,
            final List<ServiceListItem> serviceListItemList) {
        // Builds one item per service list entry, in input order. A null input gives an empty
        // list.
        final List<SynapseAppItem> appItemList = new ArrayList<>();

        // if serviceListItemList is null, return empty list
        if (serviceListItemList == null) {
            return appItemList;
        }

        // get notification list from cache
        List<ServiceNotification> serviceNotificationList = new ArrayList<>();
        final ServiceNotificationCacheManager
                serviceNotificationCacheManager = new ServiceNotificationCacheManager(context);
        final ServiceNotificationList cachedNotification
                = serviceNotificationCacheManager.getServiceNotificationList();
        if (cachedNotification != null && cachedNotification.getServiceNotifications() != null) {
            serviceNotificationList = serviceNotificationCacheManager
                    .getServiceNotificationList().getServiceNotifications();
        }
        // Newest first, so index 0 of each filtered list below is the latest notification.
        Collections.sort(serviceNotificationList, new ServiceNotificationDescendingComparator());

        // convert
        for (final ServiceListItem serviceListItem : serviceListItemList) {
            // Taken per service item, so the expiry cutoff can differ slightly between items.
            final long nowInMilliSeconds = new Date().getTime();

            List<ServiceNotification> nonExpiredNotificationList = new ArrayList<>();
            List<String> nonExpiredNoticeTextList = new ArrayList<>();
            int unreadNotificationCount = 0;
            for (final ServiceNotification serviceNotification : serviceNotificationList) {
                if (!serviceListItem.getServiceName().equals(serviceNotification.getServiceName())) {
                    continue;
                }

                // expires
                final long expiresAtInMilliseconds = StringUtils.getTime(
                        serviceNotification.getExpiresAt(), -1L);
                // A missing or unparseable expiresAt yields -1 and never expires. Otherwise a
                // notification is dropped once now reaches the expiry: expiry 1000 at now 1000 is
                // dropped, at now 999 it is kept.
                if (expiresAtInMilliseconds >= 0 && nowInMilliSeconds >= expiresAtInMilliseconds) {
                    continue;
                }

                nonExpiredNotificationList.add(serviceNotification);
                nonExpiredNoticeTextList.add(serviceNotification.getText());

                // Flagged notifications still contribute their text and can be the latest
                // notification. They just do not raise the unread count.
                if (!serviceNotification.isIgnoreUnreadCountPerService()) {
                    ++unreadNotificationCount;
                }
            }

            ServiceNotification lastNotification = null;
            // After the descending sort this is the newest non-expired notification of this
            // service.
            if (nonExpiredNotificationList.size() > 0) {
                lastNotification = nonExpiredNotificationList.get(0);
            }

            // A missing icon image or src becomes "" rather than null.
            String darkIconUrl = serviceListItem.getDarkIconImage() == null
                    ? "" : StringUtils.nullToEmpty(serviceListItem.getDarkIconImage().getSrc());
            String lightIconUrl = serviceListItem.getLightIconImage() == null
                    ? "" : StringUtils.nullToEmpty(serviceListItem.getLightIconImage().getSrc());

            final SynapseAppItem synapseAppItem = new SynapseAppItem();
            synapseAppItem.setId(serviceListItem.getId());
            synapseAppItem.setCategoryName(serviceListItem.getCategory());
            synapseAppItem.setAppName(serviceListItem.getDisplayName());
            synapseAppItem.setServiceName(serviceListItem.getServiceName());
            synapseAppItem.setUnreadNotificationCount(unreadNotificationCount);
            synapseAppItem.setNotificationTextList(nonExpiredNoticeTextList);
            synapseAppItem.setLightIconUrl(lightIconUrl);
            synapseAppItem.setDarkIconUrl(darkIconUrl);
            synapseAppItem.setLastNotificationId(lastNotification == null
                    ? null : lastNotification.getId());

            String targetUrl = serviceListItem.getLink() == null ? null
                    : serviceListItem.getLink().getUrl();
            String targetUrlFallback = serviceListItem.getLink() == null ? null
                    : serviceListItem.getLink().getFallbackUrl();

            // The latest notification's link overrides the service link field by field. Only
            // non-empty values replace, so a notification with only a url keeps the service's
            // fallback URL.
            if (lastNotification != null) {
                String lastNoticeUrl = lastNotification.getLink() == null ? null
                        : lastNotification.getLink().getUrl();

                if (!StringUtils.isNullOrEmpty(lastNoticeUrl)) {
                    targetUrl = lastNoticeUrl;
                }

                String lastNoticeUrlFallback = lastNotification.getLink() == null ? null
                        : lastNotification.getLink().getFallbackUrl();

                if (!StringUtils.isNullOrEmpty(lastNoticeUrlFallback)) {
                    targetUrlFallback = lastNoticeUrlFallback;
                }
            }

            // Null URLs are stored as "".
            synapseAppItem.setTargetUrl(StringUtils.nullToEmpty(targetUrl));
            synapseAppItem.setTargetUrlFallback(StringUtils.nullToEmpty(targetUrlFallback));

            appItemList.add(synapseAppItem);
        }

        return appItemList;
    }

    /**
     * Loads list of service items and notifications in background.
     *
     * @param context  context for API call
     * @param callback callback to be called when the data are loaded.
     */
    public static void loadList(final Context context,
                                final SynapseListCallback callback) {
        // With a null argument the callback is never invoked.
        if (context == null || callback == null) {
            return;
        }

        final ServiceListCacheManager serviceListCacheManager
                = new ServiceListCacheManager(context);
        final ServiceList cachedServiceList = serviceListCacheManager.getServiceList();
        // Snapshot of the cached list, taken before the request. A missing or empty cache gives an
        // empty list.
        final List<ServiceListItem> cachedServiceListItemList
                = cachedServiceList != null
                && cachedServiceList.getServiceListItems() != null
                && cachedServiceList.getServiceListItems().size() >= 1 ?

                cachedServiceList.getServiceListItems() : Collections.<ServiceListItem>emptyList();

        ServiceListApi.show(
                context,
                new ApiCallback<ServiceList>() {

                    @Override
                    public void onReceive(ServiceList apiResponse) {
                        // A non-empty server list wins. An empty one falls back to the cached
                        // snapshot, as does an error below.
                        if (apiResponse.getServiceListItems().size() > 0) {
                            callback.onLoadingListFinished(
                                    fromServiceListItems(context, apiResponse.getServiceListItems()));
                        } else {
                            callback.onLoadingListFinished(
                                    fromServiceListItems(context, cachedServiceListItemList));
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorBody) {
                        callback.onLoadingListFinished(
                                fromServiceListItems(context, cachedServiceListItemList));
                    }
                }
        );
    }

    /**
     * Both outcomes report the unread count read from the notification cache. The API response
     * itself is not passed on.
     */
    private static void getNotification(Context context, final SynapseNotificationCallback callback){
        ServiceNotificationApi.index(
                context,
                new ApiCallback<ServiceNotificationList>() {

                    @Override
                    public void onReceive(ServiceNotificationList apiResponse) {
                        callback.onLoadingNotificationFinished(
                                new ServiceNotificationCacheManager(context).getAllUnreadCount());
                    }

                    @Override
                    public void onError(int statusCode, String errorBody) {
                        callback.onLoadingNotificationFinished(
                                new ServiceNotificationCacheManager(context).getAllUnreadCount());
                    }
                }
        );
    }

    /**
     * Loads unread notification count in background.
     *
     * @param context  context for API call
     * @param callback callback to be called when the data are loaded.
     */
    public static void loadUnreadNotification(
            final Context context,
            final SynapseNotificationCallback callback
    ) {
        if (context == null || callback == null) {
            return;
        }

        // The string result is ignored. Notifications are fetched only after this call completes,
        // whether it succeeds or fails.
        DmpStringApi.get(context, new ApiCallback<String>() {

            @Override
            public void onReceive(String apiResponse) {
                getNotification(context, callback);
            }

            @Override
            public void onError(int statusCode, String errorBody) {
                getNotification(context, callback);
            }
        });
    }

    /**
     * Launch an app.
     *
     * @param appItem  application to launch
     * @param activity activity from which the application is launch
     * @return launched application
     */
    @SuppressWarnings("UnusedParameters")
    public static SynapseAppItem launchApp(SynapseAppItem appItem, Activity activity) {
        // With a null argument nothing is launched, tracked or cleared.
        if (activity == null || appItem == null) {
            return appItem;
        }

        final String targetUrl = appItem.getTargetUrl();
        final String targetUrlFallback = appItem.getTargetUrlFallback();

        boolean targetUrlLaunched = false;
        boolean targetUrlLaunchedIsHttp = false;

        // Try 1st URL.
        if (!StringUtils.isNullOrEmpty(targetUrl)) {
            targetUrlLaunchedIsHttp = targetUrl.startsWith("http://")
                    || targetUrl.startsWith("https://");

            try {
                activity.startActivity(IntentUtils.openUrl(targetUrl));
                targetUrlLaunched = true;
            } catch (ActivityNotFoundException e) {
                targetUrlLaunched = false;
                targetUrlLaunchedIsHttp = false; // failed to navigate
            }
        }

        // Try 2nd URL.
        if (!targetUrlLaunched) {
            try {
                activity.startActivity(IntentUtils.openUrl(targetUrlFallback));
            } catch (ActivityNotFoundException e) {
                Logr.e("No valid urls to launch app.");
            }
        }

        // Tracking and the unread reset below run whether or not either launch succeeded.
        SynapseAnalytics.trackServiceListItemClickedEvent(
                activity,
                appItem.getId(),
                targetUrlLaunchedIsHttp,
                appItem.getLastNotificationId()
        );

        // clear notifications in cache
        new ServiceNotificationCacheManager(activity).clearUnreadNotifications(
                appItem.getServiceName());
        // set notification list as empty
        appItem.setNotificationTextList(new ArrayList<String>());
        // set notification as null
        appItem.setLastNotificationId(null);
        // set unread notification count as 0
        appItem.setUnreadNotificationCount(0);

        // The same object is returned, now mutated to show no unread notifications.
        return appItem;
    }

    /**
     * Comparator for sorting notification by createdAt in descending order.
     */
    private static class ServiceNotificationDescendingComparator
            implements Comparator<ServiceNotification> {

        @Override
        @SuppressWarnings("ConstantConditions")
        public int compare(
                final ServiceNotification o1,
                final ServiceNotification o2) {

            // A null notification or createdAt compares equal to anything.
            if (o1 == null
                    || o1.getCreatedAt() == null
                    || o2 == null
                    || o2.getCreatedAt() == null) {
                return 0;
            }

            // o2 is placed first for descending order, so createdAt 200 sorts before 100. An
            // unparseable date counts as 0, the oldest.
            return Long.compare(StringUtils.getTime(o2.getCreatedAt(), 0L),
                    StringUtils.getTime(o1.getCreatedAt(), 0L));
        }
    }

}
