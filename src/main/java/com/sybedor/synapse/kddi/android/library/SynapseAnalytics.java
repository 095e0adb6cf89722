package com.sybedor.synapse.kddi.android.library;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.ApiCallback;
import com.sybedor.synapse.kddi.android.library.api.kddi.EventApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.Event;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.EventBatchSendRequest;
import com.sybedor.synapse.kddi.android.library.util.ConnectivityUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers analytics events in one static list shared by all callers and sends them to the server
 * in batches.
 */
public final class SynapseAnalytics {

    // const
    private final static int EVENT_SEND_THRESHOLD = 20;

    // events list and its lock
    private final static int EVENT_MAX_SIZE = 40;
    /**
     * Holds at most 40 events. Further events are dropped until a send clears the list.
     */
    private static List<Event> sEventList = new ArrayList<>();
    private static final Object sEventListLock = new Object();

    /**
     * Suppress default constructor for noninstantiability.
     */
    private SynapseAnalytics() {
        // no op
    }

    /**
     * Sends stored events.
     *
     * @param context context for api call and connectivity check
     */
    public static void send(Context context) {
        // Flushes stored events without adding one. It does nothing when the list is empty or the
        // device is offline.
        storeEventAndSendIfNecessary(context, null, true, true);
    }

    /**
     * Stores self event as if it's called by user and send all stored events if necessary.
     *
     * @param context
     *              context for api call and connectivity check
     * @param selfEvent
     *              event to be added
     * @param sendIfConnected
     *              true: store the event even when an equal event is already stored
     *              false: do not store the event when an equal event is already stored
     * @param sendIf20EventsAccumulated
     *              true: send all stored events when the device is connected to the network
     *              false: send stored events only when the number of stored events reaches the
     *              EVENT_SEND_THRESHOLD
     */
    private static void storeEventAndSendIfNecessary(
            Context context,
            final Event selfEvent,
            boolean sendIfConnected,
            boolean sendIf20EventsAccumulated
    ) {
        // should not be null
        if (context == null) {
            return;
        }

        // store this event
        synchronized (sEventListLock) {
            if (selfEvent != null
                    && sEventList.size() < EVENT_MAX_SIZE
                    && (sendIfConnected || !sEventList.contains(selfEvent))) {
                // An event is stored when fewer than 40 are held and either the third argument is true
                // or no equal event is present. Every caller here passes true, so duplicates are kept.
                sEventList.add(selfEvent);
            }
        }

        // bale if 0
        if (sEventList.size() == 0) {
            return;
        }
        // if not enough events and not forced... do nothing. Otherwise... check connectivity
        if (sEventList.size() < EVENT_SEND_THRESHOLD && !sendIf20EventsAccumulated) {
            // Below 20 events only a true fourth argument lets the send proceed. Shown and menu
            // events (false) wait for the 20th event, while clicks (true) send at once.
            return;
        }

        // if not connected... do nothing
        if (!ConnectivityUtils.isAvailable(context)) {
            // Offline, the events stay buffered for a later call.
            return;
        }

        // send bale events
        final EventBatchSendRequest request = new EventBatchSendRequest();
        // The copy is taken before clearing, so the batch is unaffected by later additions. The
        // failure callback only logs, so a failed batch is not re-queued.
        final List<Event> eventListToSend;

        // avoid comodification exception
        synchronized (sEventListLock) {
            eventListToSend = new ArrayList<>(sEventList);
            sEventList.clear();
        }
        request.addEvents(eventListToSend);

        EventApi.batchSend(
                context,
                request,
                new ApiCallback<Void>() {

                    @Override
                    public void onReceive(Void apiResponse) {
                        Logr.d("Synapse", "events sent.");
                    }

                    @Override
                    public void onError(int statusCode, String errorBody) {
                        Logr.e("Synapse", "failed to send events.");
                    }
                }
        );
    }

    /**
     * Tracks the service list item clicked.
     *
     * @param context                 context for api call and connectivity check
     * @param serviceListItemId       target service id
     * @param isNavigatedByHttpScheme target service launching mode
     * @param lastNotificationId      target service launching notification Id
     */
    static void trackServiceListItemClickedEvent(
            Context context,
            String serviceListItemId,
            boolean isNavigatedByHttpScheme,
            String lastNotificationId) {
        // A null context or empty id is logged and nothing is stored.
        if (context == null || StringUtils.isNullOrEmpty(serviceListItemId)) {
            Logr.e("SynapseAnalytics.trackServiceListItemClickedEvent: "
                    + "should contain nonnull context and serviceListItemId");
            return;
        }

        storeEventAndSendIfNecessary(
                context,
                Event.newClickServiceListItemEvent(
                        serviceListItemId,
                        isNavigatedByHttpScheme,
                        lastNotificationId
                ),
                true,
                true
        );
    }

    /**
     * Tracks the service list item displayed.
     *
     * @param context           context for api call and connectivity check
     * @param serviceListItemId target service id
     * @param lastNotificationId target service launching notification Id
     */
    public static void trackServiceListItemShownEvent(
            Context context,
            String serviceListItemId,
            String lastNotificationId) {
        if (context == null || StringUtils.isNullOrEmpty(serviceListItemId)) {
            Logr.e("SynapseAnalytics.trackServiceListItemShownEvent: "
                    + "should contain nonnull context and serviceListItemId");
            return;
        }

        storeEventAndSendIfNecessary(
                context, Event.newShowServiceListItemEvent(serviceListItemId,lastNotificationId),
                true,
                false
        );
    }

    /**
     * Tracks the side menu shown.
     *
     * @param context context for api call and connectivity check
     */
    public static void trackSideMenuOpenedEvent(Context context) {
        // There is no check here. A null context makes storeEventAndSendIfNecessary return before
        // storing.
        storeEventAndSendIfNecessary(
                context,
                Event.newShowMenuEvent(),
                true,
                false
        );
    }
}
