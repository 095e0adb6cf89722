/*
 * Asks the CPS plan endpoint for a line's plans: the base parameters plus PHONE go out as a POST
 * form, and createResponse turns the reply into a ChargeGetPlanResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * チャージできるプランと予約中のプランを取得するリクエスト
 */
public class ChargeGetPlanRequest extends CpsRequest {
    private final String phone;

    /**
     * phone is the customer number (the selected line, digits only), sent as given.
     */
    public ChargeGetPlanRequest(String phone) {
        // Kept exactly as given; a null phone stays in the map and getData then leaves PHONE out
        // of the form.
        this.phone = phone;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("PHONE", phone);
        return params;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ChargeGetPlanResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/charge/chargeGetPlan";
    }
}
