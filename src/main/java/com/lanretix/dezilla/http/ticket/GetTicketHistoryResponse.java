/*
 * Wraps the ticket history response; because accounts is a list of Object, Gson turns each entry
 * into generic maps, lists or primitives.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTicketHistoryResponse extends BaseResponse{

    @SerializedName("accounts")
    List<Object> accounts;

    @Override
    public String toString() {
        return "GetTicketHistoryResponse{" +
                "accounts=" + accounts +
                '}';
    }
}
