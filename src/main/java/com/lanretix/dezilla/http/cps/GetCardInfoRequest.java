/*
 * Looks up card information for a phone and PIN code. The phone is reduced to digits, and the PIN
 * is also handed to GetCardInfoResponse when the reply is parsed.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class GetCardInfoRequest extends CpsRequest {
    private String phone;
    private String pinCode;

    public GetCardInfoRequest(String pPhone, String pPinCode) {
        // Keeps only digits, e.g. "080-1111-2222" becomes "08011112222"; a null phone throws
        // NullPointerException.
        phone = pPhone.replaceAll("[^0-9]", "");
        pinCode = pPinCode;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("PHONE", phone);
        params.put("PIN_CODE", pinCode);

        return params;
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public CpsResponse createResponse(Document document) {
        // The PIN sent in the request is passed to the response constructor before parsing.
        return new GetCardInfoResponse(pinCode).parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/card/getCardInfo";
    }
}
