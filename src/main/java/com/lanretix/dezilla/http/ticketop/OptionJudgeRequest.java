/*
 * Builds a bodyless GET request that sends no parameters, using service "aus" and resource
 * "TicketOpEntPsbJdgResource", with OptionJudgeResponse as the expected reply type.
 */
package com.lanretix.dezilla.http.ticketop;

public class OptionJudgeRequest extends OptionBaseRequest<OptionJudgeResponse> {

    /**
     * Empty class: the request carries no fields, and getBody returns an empty string.
     */
    public static class RequestParameter {


   }

    public static String serviceName = "aus";
    public static String resourceName = "TicketOpEntPsbJdgResource";
    public static String resultCode = "";

    private final RequestParameter parameter = new RequestParameter();

    @Override
    public String getApiName() {
        return resourceName;
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String getUri() {
        String method = "get";
        int endPointTypeA = 2;


        // With the defaults this yields "aus/FwbInApi/rest/TicketOpEntPsbJdgResource/get?agdt=2".
        return  String.format("%s/FwbInApi/rest/%s/%s?agdt=" + endPointTypeA, serviceName, resourceName, method);
    }

    @Override
    public Class getResponseClass() {
        return OptionJudgeResponse.class;
    }

    @Override
    public boolean isPost() {
        // Sent as GET, unlike OptionJoinRequest, which returns true here.
        return false;
    }

    @Override
    public String getService() {
        return serviceName;
    }

    @Override
    public String getTestName() {
        return resultCode;
    }
}
