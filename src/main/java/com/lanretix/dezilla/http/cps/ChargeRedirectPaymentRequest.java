package com.lanretix.dezilla.http.cps;

import com.google.gson.Gson;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * データチャージの決済を始めるリクエスト. The server answers with a redirect to the payment page,
 * which the caller opens from the Location header (getSubject2), so redirects are not followed.
 */
public class ChargeRedirectPaymentRequest extends CpsRequest {
    private final String token;
    private final String paymentInfo;
    private final String mailAddress;

    /**
     * @param paymentInfo the page's payment choice (JsLinkWebView.DataChargePaymentInfo), sent back
     *                    as JSON
     * @param mailAddress the address entered for the charge notice, or ""
     */
    public ChargeRedirectPaymentRequest(String token, Object paymentInfo, String mailAddress) {
        this.token = token;
        this.paymentInfo = new Gson().toJson(paymentInfo);
        this.mailAddress = mailAddress;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // Tells the Struts token check that the one-time token is in the "token" parameter.
        params.put("struts.token.name", "token");
        params.put("token", token);
        params.put("PAYMENT_INFO", paymentInfo);
        params.put("MAIL_ADDRESS", mailAddress);
        return params;
    }

    @Override
    public boolean isFollowRedirects() {
        return false;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ChargeRedirectPaymentResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/charge/chargeRedirectPayment";
    }
}
