package com.zennetia.android.app.atlaslife.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply to a face enrollment (result holds the new face id) and to the app version
 * check (version holds the latest version code as text).
 */
public class EnrollmentResult {

    @SerializedName("status")
    private String status;

    @SerializedName("result")
    private String result;

    @SerializedName("version")
    private String version;

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getVersion() {
        return version;
    }
}
