/*
 * Asks the view-ticket-usage-history endpoint for the line's ticket use history, with a JSON body
 * that holds only the phone number, and names GetTicketHistoryResponse as the type of the reply.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

/**
 * チケット利用履歴の取得.
 */
public class GetTicketHistoryRequest extends BaseRequest<GetTicketHistoryResponse> {
    private final String auPhoneNumber;

    public GetTicketHistoryRequest(String auPhoneNumber) {
        this.auPhoneNumber = auPhoneNumber;
    }

    @Override
    public Class getResponseClass() {
        return GetTicketHistoryResponse.class;
    }

    @Override
    public String getEndpoint() {
        return "view-ticket-usage-history";
    }

    @Override
    public String getRequestBody() {
        JsonObject body = new JsonObject();
        body.addProperty("au_phone_number", auPhoneNumber);
        // Gives, for example, {"au_phone_number":"0801234"}.
        return body.toString();
    }
}
