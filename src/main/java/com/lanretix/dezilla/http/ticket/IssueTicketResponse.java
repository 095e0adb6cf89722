/*
 * Result of issuing a ticket: Gson fills the new ticket's id and its scheduled finish time, kept
 * as a raw string, on top of the shared response fields.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.annotations.SerializedName;

public class IssueTicketResponse extends BaseResponse{

    @SerializedName("ticket_id")
    public String ticketId;

    @SerializedName("scheduled_finish_at")
    public String scheduledFinishAt;

    @Override
    public String toString() {
        return "IssueTicketResponse{" +
                "ticketId='" + ticketId + '\'' +
                ", scheduledFinishAt='" + scheduledFinishAt + '\'' +
                '}';
    }
}
