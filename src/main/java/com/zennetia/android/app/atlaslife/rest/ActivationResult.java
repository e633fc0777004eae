/*
 * Gson fills these fields from the server's JSON reply, matching keys by the names in
 * SerializedName. The getters only read them, and a key missing from the reply leaves its field
 * null.
 */
package com.zennetia.android.app.atlaslife.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply to activation, OTP check, proposal number check, offline submission and
 * status update.
 */
public class ActivationResult {

    /**
     * The Java field names may change freely; only the serialized names have to match the reply's
     * keys.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("responseCode")
    private String responseCode;

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("clientId")
    private String clientId;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getClientId() {
        return clientId;
    }
}
