/*
 * Option result reusing BaseResponse's fields; the three-argument form puts raw text in message, a
 * JSON entity in body, and the HTTP code.
 */
package com.lanretix.dezilla.http.ticketop;

import com.google.gson.JsonObject;
import com.lanretix.dezilla.http.ticket.BaseResponse;

public class OptionBaseResponse extends BaseResponse {
    public OptionBaseResponse() {
        super();
    }

    public OptionBaseResponse(String body, JsonObject entity, int errorCode) {
        this.message = body;
        this.body = entity;
        this.errorCode = errorCode;
    }
}
