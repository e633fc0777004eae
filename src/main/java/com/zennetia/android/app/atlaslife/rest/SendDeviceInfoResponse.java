/*
 * A Gson-filled reply to sending the device's details, holding a status and a message, each null
 * when its key is absent.
 */
package com.zennetia.android.app.atlaslife.rest;

import com.google.gson.annotations.SerializedName;

public class SendDeviceInfoResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
