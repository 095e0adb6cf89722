/*
 * Asks the view-ticket-summary endpoint for the tickets a line holds: the phone number and the
 * display_div value go into one JSON body, and the reply is read as GetUserInfoResponse.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

/**
 * 保有チケット(ユーザー情報)の取得.
 */
public class GetUserInfoRequest extends BaseRequest<GetUserInfoResponse> {
    private final String auPhoneNumber;
    private final String displayDiv;

    public GetUserInfoRequest(String auPhoneNumber, String displayDiv) {
        this.auPhoneNumber = auPhoneNumber;
        this.displayDiv = displayDiv;
    }

    @Override
    public Class getResponseClass() {
        return GetUserInfoResponse.class;
    }

    @Override
    public String getEndpoint() {
        return "view-ticket-summary";
    }

    @Override
    public String getRequestBody() {
        JsonObject body = new JsonObject();
        body.addProperty("au_phone_number", auPhoneNumber);
        // Kept as a JSON string even when it holds digits, so "1" is sent as "1", not 1.
        body.addProperty("display_div", displayDiv);
        return body.toString();
    }
}
