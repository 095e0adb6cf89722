package com.lanretix.dezilla.http.ns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request reporting an action performed by the user
 */
public class ActionRequest extends NsRequest {
    /**
     * Action time formatted as yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    private final String timestamp;
    /**
     * Action ID
     */
    private final String actionId;
    /**
     * AML ID of the user
     */
    private final String amlId;
    /**
     * Service mission ID attached to the contents
     */
    private final String servMissionId;
    /**
     * Service sub-mission ID attached to the contents
     */
    private final String servSubMissionId;
    /**
     * Sent as the app version
     */
    private final int userOsFlg;

    /**
     * Create request for the notification that the action has been performed by the user
     * @param timeMillis time of the action in milliseconds
     * @param actionId Action identifier
     * @param amlId AML ID of the user
     * @param servMissionId Service mission ID attached to the contents
     * @param servSubMissionId Service sub-mission ID attached to the contents
     * @param userOsFlg value sent as the app version
     */
    public ActionRequest(long timeMillis, String actionId, String amlId, String servMissionId, String servSubMissionId, int userOsFlg) {
        // Formatted once, when the request is built, so the action's time is kept however late the
        // request is sent.
        this.timestamp = formatTimestamp(timeMillis);
        this.actionId = actionId;
        this.amlId = amlId;
        this.servMissionId = servMissionId;
        this.servSubMissionId = servSubMissionId;
        this.userOsFlg = userOsFlg;
    }

    private static String formatTimestamp(long timeMillis) {
        // The pattern has no zone field, so the text is in the device's default time zone; the
        // fixed locale keeps it independent of device language. For example, 0 ms in a UTC zone
        // gives "1970-01-01T00:00:00.000".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.JAPAN);
        return dateFormat.format(new Date(timeMillis));
    }

    @Override
    public NsRequestData getRequestData() {
        Data data = new Data();
        data.timestamp = timestamp;
        data.actionId = actionId;
        data.amlId = amlId;
        data.servMissionId = servMissionId;
        data.servSubMissionId = servSubMissionId;
        // The userOsFlg element is always sent as 1, and the constructor's userOsFlg value goes
        // out as appver.
        data.userOsFlg = 1;
        data.appver = userOsFlg;
        return data;
    }

    @Override
    public NsRequest.ConnectionType getConnectionType() {
        return ConnectionType.OTHERS;
    }

    @Override
    public NsResponse parseResponse(Document document) {
        return new ActionResponse().parseDocument(document);
    }

    @Override
    public String getApiName() {
        return "enduser/action";
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    /**
     * Serialized as <action>. Only servSubMissionId may be null; the other string elements are
     * required and must be set.
     */
    @Root(name = "action")
    private static class Data extends NsRequestData {
        @Element(name = "timestamp")
        private String timestamp;
        @Element(name = "actionId")
        private String actionId;
        @Element(name = "amlId")
        private String amlId;
        @Element(name = "servMissionId")
        private String servMissionId;
        @Element(name = "servSubMissionId", required = false)
        private String servSubMissionId;
        @Element(name = "userOsFlg")
        private int userOsFlg;
        @Element(name = "appver")
        private int appver;
    }
}
