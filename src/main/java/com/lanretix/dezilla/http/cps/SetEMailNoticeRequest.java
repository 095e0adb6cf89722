package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * 通知設定を変更するリクエスト. The flags go out under the tag names GetEMailNoticeResponse reads,
 * in its coding: "0" for on, "1" for off.
 */
public class SetEMailNoticeRequest extends CpsRequest {
    private final String token;
    private final boolean vt12;
    private final boolean vt2;
    private final boolean et1;
    private final boolean et2;
    private final boolean nightNotice;
    private final Boolean stepchargeVt12;
    private final Boolean stepchargeVt2;
    private final boolean vt12Push;
    private final boolean vt2Push;

    /**
     * @param token the token of the GetEMailNoticeResponse the settings were read from
     * @param stepchargeVt12 null when the server did not offer the setting; it is then not sent
     * @param stepchargeVt2 null when the server did not offer the setting; it is then not sent
     */
    public SetEMailNoticeRequest(String token, boolean vt12, boolean vt2, boolean et1, boolean et2,
                                 boolean nightNotice, Boolean stepchargeVt12, Boolean stepchargeVt2,
                                 boolean vt12Push, boolean vt2Push) {
        this.token = token;
        this.vt12 = vt12;
        this.vt2 = vt2;
        this.et1 = et1;
        this.et2 = et2;
        this.nightNotice = nightNotice;
        this.stepchargeVt12 = stepchargeVt12;
        this.stepchargeVt2 = stepchargeVt2;
        this.vt12Push = vt12Push;
        this.vt2Push = vt2Push;
    }

    private static String flag(Boolean on) {
        return on == null ? null : (on ? "0" : "1");
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // Tells the Struts token check that the one-time token is in the "token" parameter.
        params.put("struts.token.name", "token");
        params.put("token", token);
        params.put("vt12", flag(vt12));
        params.put("vt2", flag(vt2));
        params.put("et1", flag(et1));
        params.put("et2", flag(et2));
        params.put("nightNotice", flag(nightNotice));
        params.put("stepcharge_vt12", flag(stepchargeVt12));
        params.put("stepcharge_vt2", flag(stepchargeVt2));
        params.put("vt12_push", flag(vt12Push));
        params.put("vt2_push", flag(vt2Push));
        return params;
    }

    @Override
    public CpsResponse parseResponse(Document document) {
        return new SetEMailNoticeResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/notice/setEMailNotice";
    }
}
