/*
 * Builds a POST request from three string parameters. Gson serializes the parameters with their
 * @SerializedName keys, and the result is wrapped under a single top-level key to form the body.
 * The URI joins the service name, the resource name, the method segment "get" and an agdt query
 * value of 2. The base class reads the request through getUri, getBody, isPost, getService and
 * getResponseClass. The static fields are mutable and are shared by every instance.
 */
package com.lanretix.dezilla.http.ticketop;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionJoinRequest extends OptionBaseRequest<OptionJoinResponse> {

	/**
	 * The constructor does not check its arguments for null; with Gson's default settings a null
	 * field is left out of the JSON.
	 */
	public static class RequestParameter {
		@SerializedName("auConId")
		@NonNull
		final String auConId;

		@SerializedName("prcKb")
		@NonNull
		final String prcKb;

		@SerializedName("rcepChnl")
		@NonNull
		final String rcepChnl;

       RequestParameter(final String auConId, final String prcKb, final String rcepChnl) {
           this.auConId = auConId;
           this.prcKb = prcKb;
           this.rcepChnl = rcepChnl;
       }
	}

    public static String serviceName = "cmn";
    public static String resourceName = "TicketOpEntSecessRcepResource";
    /**
     * Returned as is by getTestName, so it stays null unless something assigns it.
     */
    public static String resultCode = null;
	public static String channelOne = "1";
	public static String channelTwo = "2";

	/**
	 * Copied from channelOne when the class is initialised, so assigning a new value to channelOne
	 * later does not change defaultChannel.
	 */
	public static String defaultChannel = channelOne;

	private final RequestParameter parameter;

	public OptionJoinRequest(String auConId, String prcKb, String rcepChnl) {
		this.parameter = new RequestParameter(auConId, prcKb, rcepChnl);
	}

    @Override
    public String getApiName() {
        return resourceName;
    }

    @Override
    public String getBody() {
        try {
            // For ("A", "B", "1") Gson yields {"auConId":"A","prcKb":"B","rcepChnl":"1"}.
            final String parametersJson = new Gson().toJson(this.parameter);
            // The Gson output is parsed into a JSONObject so that it nests as an object rather
            // than as a quoted string.
            final JSONObject param = new JSONObject(parametersJson);
            final JSONObject parametersJsonObject = new JSONObject();
            parametersJsonObject.put("ticketOpEntSecessRcepReqEntity", param);
            return parametersJsonObject.toString();
        } catch (JSONException e) {
            // A JSON failure yields an empty body instead of an exception.
            return "";
        }
    }

    @Override
    public String getUri() {
        String method = "get";
        int endPointTypeA = 2;


        // endPointTypeA is joined to the pattern before formatting, so the defaults give
        // "cmn/FwbInApi/rest/TicketOpEntSecessRcepResource/get?agdt=2".
        return  String.format("%s/FwbInApi/rest/%s/%s?agdt=" + endPointTypeA, serviceName, resourceName, method);
    }

    @Override
    public Class getResponseClass() {
        return OptionJoinResponse.class;
    }

    @Override
    public boolean isPost() {
        // The request is sent as POST even though the method segment of the URI is "get".
        return true;
    }

    @Override
    public String getService() {
        return serviceName;
    }

    @Override
    public String getTestName() {
        return resultCode;
    }
}
