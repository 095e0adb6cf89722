/*
 * Common fields that Gson fills from every ticket API response, including an untyped JSON body.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

public class BaseResponse{
    public int errorCode;
    public String message;
    public String detail;
    public String status;
    public JsonObject body;
}
