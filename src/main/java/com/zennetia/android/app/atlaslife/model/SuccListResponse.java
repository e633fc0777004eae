package com.zennetia.android.app.atlaslife.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's list of the KYC records submitted by this client.
 */
public class SuccListResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("data")
    @Expose
    private List<SuccessKyc> data;

    public String getStatus() {
        return status;
    }

    public List<SuccessKyc> getData() {
        return data;
    }
}
