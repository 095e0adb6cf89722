/*
 * Describes one page of the ticket catalog search: the phone number and the page go into a JSON
 * body for the search-ticket-catalog endpoint, and the reply is read as GetTicketCatalogResponse.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

/**
 * チケットカタログ検索. page starts at 1.
 */
public class GetTicketCatalogRequest extends BaseRequest<GetTicketCatalogResponse> {
    private final String auPhoneNumber;
    private final int page;

    public GetTicketCatalogRequest(String auPhoneNumber, int page) {
        this.auPhoneNumber = auPhoneNumber;
        this.page = page;
    }

    @Override
    public Class getResponseClass() {
        return GetTicketCatalogResponse.class;
    }

    @Override
    public String getEndpoint() {
        return "search-ticket-catalog";
    }

    @Override
    public String getRequestBody() {
        JsonObject body = new JsonObject();
        body.addProperty("au_phone_number", auPhoneNumber);
        // Added as a JSON number rather than a string, so page 2 gives "page":2.
        body.addProperty("page", page);
        return body.toString();
    }
}
