/*
 * Issues a ticket from the catalog for a line: the four ids given to the constructor are written
 * under snake_case keys into the JSON body for the issue-ticket endpoint, and the reply is read as
 * IssueTicketResponse.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

/**
 * チケット発行. locationControlId may be null, and is then left out of the body.
 */
public class IssueTicketRequest extends BaseRequest<IssueTicketResponse> {
    private final String auPhoneNumber;
    private final String ticketCatalogId;
    private final String ticketCatalogTariffId;
    private final String locationControlId;

    public IssueTicketRequest(String auPhoneNumber, String ticketCatalogId, String ticketCatalogTariffId, String locationControlId) {
        this.auPhoneNumber = auPhoneNumber;
        this.ticketCatalogId = ticketCatalogId;
        this.ticketCatalogTariffId = ticketCatalogTariffId;
        this.locationControlId = locationControlId;
    }

    @Override
    public Class getResponseClass() {
        return IssueTicketResponse.class;
    }

    @Override
    public String getEndpoint() {
        return "issue-ticket";
    }

    @Override
    public String getRequestBody() {
        // JsonObject keeps keys in insertion order, so the body reads au_phone_number,
        // ticket_catalog_id, ticket_catalog_tariff_id, then location_control_id.
        JsonObject body = new JsonObject();
        body.addProperty("au_phone_number", auPhoneNumber);
        body.addProperty("ticket_catalog_id", ticketCatalogId);
        body.addProperty("ticket_catalog_tariff_id", ticketCatalogTariffId);
        body.addProperty("location_control_id", locationControlId);
        // JsonObject.toString writes compact JSON with no spaces.
        return body.toString();
    }
}
