/*
 * Response type for failed calls, exposing the inherited errorCode through a getter.
 */
package com.lanretix.dezilla.http.ticket;

public class ErrorResponse extends BaseResponse {
    public int getErrorCode() {
        return errorCode;
    }
}
