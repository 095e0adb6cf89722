/*
 * Wraps the Synapse library behind a lazily created singleton. It configures the library, loads
 * the list of service items and the unread notification count, and hands the items to one Listener
 * as a JSON string built from JSItem and JSItemList with Gson. The loaded SynapseAppItem list is
 * cached in synapseItems and reused by launchApp and trackItemShown, which look items up by id and
 * do nothing until a list has loaded. unreadCount is set by loadUnreadNotifications and goes into
 * every JSON string that is sent afterwards. isEnabled returns true, so none of its guards return
 * early.
 */
package com.lanretix.dezilla.sidebar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanretix.dezilla.common.LogUtil;
import com.sybedor.synapse.kddi.android.library.Synapse;
import com.sybedor.synapse.kddi.android.library.SynapseAnalytics;
import com.sybedor.synapse.kddi.android.library.SynapseAppItem;
import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.SynapseListCallback;
import com.sybedor.synapse.kddi.android.library.SynapseNotificationCallback;

import java.util.ArrayList;
import java.util.List;

public class SidebarSdkManager
{
    private static SidebarSdkManager instance;

    /**
     * Only one listener is held: setListener replaces it and clearListener removes it. Load
     * callbacks skip notifying while it is null.
     */
    private Listener listener;
    /**
     * Holds the SynapseAppItem objects from the most recent list-load callback; it stays null
     * until the first load finishes.
     */
    private List synapseItems;

    /**
     * Stays 0 until a loadUnreadNotifications callback arrives; a list loaded earlier is
     * serialized with 0.
     */
    private int unreadCount;

    /**
     * The SerializedName keys set the JSON field names that SideBarView.updateServices reads back
     * into this same class.
     */
    public static class JSItem
    {
        @SerializedName("id")
        final String id;

        @SerializedName("app_name")
        final String appName;

        @SerializedName("service_name")
        final String serviceName;

        @SerializedName("notification_count")
        final int notificationCount;

        @SerializedName("notification")
        final List<String> notifications;

        @SerializedName("light_icon_url")
        final String lightIconUrl;

        JSItem(final String id,
               final String appName,
               final String serviceName,
               final int notificationCount,
               final List notifications,
               final String lightIconUrl)
        {
            this.id = id;
            this.appName = appName;
            this.serviceName = serviceName;
            this.notificationCount = notificationCount;
            this.notifications = notifications;
            this.lightIconUrl = lightIconUrl;
        }

        public String getAppName()
        {
            return appName;
        }

        public String getLightIconUrl()
        {
            return lightIconUrl;
        }

        public String getId()
        {
            return id;
        }

        public int getNotificationCount()
        {
            return notificationCount;
        }

        public List<String> getNotifications()
        {
            return notifications;
        }
    }

    public static class JSItemList
    {
        @SerializedName("items")
        final List<JSItem> items;

        /**
         * Filled with the unread notification count from buildItemsJson, not with the number of
         * items.
         */
        @SerializedName("total")
        final int total;

        JSItemList(final List items, final int total)
        {
            this.items = items;
            this.total = total;
        }
    }

    public interface Listener
    {
        void onItemsLoaded(final String itemsJsonString);
    }

    private SidebarSdkManager()
    {
        // Intentionally empty
    }

    /**
     * Converts each item, in order, by casting it to SynapseAppItem, then serializes the list
     * together with unreadCount as the total.
     */
    private String buildItemsJson(final List items, final int unreadCount)
    {
        final List<JSItem> jsItems = new ArrayList<JSItem>();

        for (final Object object : items)
        {
            final SynapseAppItem item = (SynapseAppItem)object;

            final JSItem jsItem = new JSItem(
                    item.getId(),
                    item.getAppName(),
                    item.getServiceName(),
                    item.getUnreadNotificationCount(),
                    item.getNotificationTextList(),
                    item.getLightIconUrl());

            jsItems.add(jsItem);
        }

        final JSItemList jsItemList = new JSItemList(jsItems, unreadCount);

        final Gson gson = new Gson();

        return gson.toJson(jsItemList);
    }

    /**
     * synchronized, so threads calling this at the same time on first use still share a single
     * instance.
     */
    public static synchronized SidebarSdkManager getInstance()
    {
        if (instance == null)
        {
            instance = new SidebarSdkManager();
        }
        return instance;
    }

    public static boolean isEnabled()
    {
        return true;
    }

    public void clearListener()
    {
        this.listener = null;
    }

    /**
     * The configuration is set synchronously. The advertising id is then fetched on a new thread,
     * because that library call blocks and must not run on the main thread. If the fetch fails,
     * the error is only logged and no id is set.
     */
    public void init(final Application application)
    {
        if(!isEnabled())
            return;

        // app info
        SynapseConfig.setMenuName("data_charge_side_menu");

        // locale
        SynapseConfig.setEnglishLocale(false);

        // DMP setting
        SynapseConfig.setDmpDisabled(false);

        // debug
        SynapseConfig.setDebugMode(false);

        // logcat
        SynapseConfig.setLogEnabled(false);

        // cache
        SynapseConfig.setCacheEnabled(true);

        new Thread(() -> {
            try
            {
                final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);

                final String adId = adInfo.getId();
                final boolean isLimiteAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

                SynapseConfig.setPlayAdvertisingId(adId, isLimiteAdTrackingEnabled);
            }
            catch (final Exception e)
            {
                LogUtil.error("SidebarSdkManager","init", e);
            }
        }).start();
    }

    /**
     * Launches the first cached item whose id matches; it does nothing if no list has loaded or no
     * item matches.
     */
    public void launchApp(final Activity activity, final String targetItemId)
    {
        if(synapseItems != null)
        {
            for (final Object item : synapseItems)
            {
                if (TextUtils.equals(targetItemId, ((SynapseAppItem)item).getId()))
                {
                    // launch application
                    Synapse.launchApp((SynapseAppItem)item, activity);
                    break;
                }
            }
        }
    }

    public void loadList(final Context context)
    {
        if (!isEnabled())
            return;

        // The menu-opened event below is tracked right away, without waiting for this callback.
        Synapse.loadList(context, (items) -> {
            // Caching the list here is what lets launchApp and trackItemShown find items by id
            // later.
            this.synapseItems = items;
            if (listener != null)
            {
                listener.onItemsLoaded(buildItemsJson(items, unreadCount));
            }
        });

        SynapseAnalytics.trackSideMenuOpenedEvent(context);
    }

    public void sendAnalytics(final Context context)
    {
        if(!isEnabled())
            return;

        SynapseAnalytics.send(context);
    }

    public void setListener(final Listener listener)
    {
        if(!isEnabled())
            return;

        this.listener = listener;
    }

    /**
     * Once the count arrives, it reuses the cached list or loads one if none exists, so the
     * listener receives the items with the new count either way.
     */
    public void loadUnreadNotifications(final Context context)
    {
        if(!isEnabled())
            return;

        Synapse.loadUnreadNotification(context, new SynapseNotificationCallback()
        {
            @Override
            public void onLoadingNotificationFinished(final int number)
            {
                LogUtil.debug("SidebarSdkManager", "onLoadingNotificationFinished=" + number);

                unreadCount = number;

                if (synapseItems == null)
                {
                    Synapse.loadList(context, new SynapseListCallback()
                    {
                        @Override
                        public void onLoadingListFinished(final List items)
                        {
                            synapseItems = items;
                            if (listener != null)
                            {
                                listener.onItemsLoaded(buildItemsJson(items, unreadCount));
                            }
                        }
                    });
                }
                else if (listener != null)
                {
                    listener.onItemsLoaded(buildItemsJson(synapseItems, unreadCount));
                }
            }
        });
    }

    /**
     * Records a shown event, with the item's last notification id, for the first cached item
     * matching the id; it does nothing before a list has loaded.
     */
    public void trackItemShown(final Context context, final String targetItemId)
    {
        if(synapseItems != null)
        {
            for (final Object item : synapseItems)
            {
                if (TextUtils.equals(targetItemId, ((SynapseAppItem)item).getId()))
                {
                    // tracking
                    SynapseAnalytics.trackServiceListItemShownEvent(context, ((SynapseAppItem)item).getId(),
                            ((SynapseAppItem)item).getLastNotificationId());
                    break;
                }
            }
        }
    }
}
