package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

/**
 * チケット利用開始. A paid ticket is answered with a redirect to the payment page, which the
 * caller's RedirectListener opens, so this request does not follow redirects.
 */
public class StartTicketUseRequest extends BaseRequest<StartTicketUseResponse> {
    private final String auPhoneNumber;
    private final String ticketId;

    public StartTicketUseRequest(String auPhoneNumber, String ticketId) {
        this.auPhoneNumber = auPhoneNumber;
        this.ticketId = ticketId;
    }

    @Override
    public Class getResponseClass() {
        return StartTicketUseResponse.class;
    }

    @Override
    public String getEndpoint() {
        return "start-ticket-use";
    }

    @Override
    public String getRequestBody() {
        JsonObject body = new JsonObject();
        body.addProperty("au_phone_number", auPhoneNumber);
        body.addProperty("ticket_id", ticketId);
        return body.toString();
    }

    @Override
    public boolean isAuthRequired() {
        return false;
    }
}
