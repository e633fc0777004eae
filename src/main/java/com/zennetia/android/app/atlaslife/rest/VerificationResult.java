/*
 * Holds one face-verification response. Gson fills it from JSON by the @SerializedName keys, and
 * Parcelable lets an instance travel between Android components inside a Parcel, where
 * writeToParcel and the Parcel constructor must agree on field order.
 */
package com.zennetia.android.app.atlaslife.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VerificationResult implements Parcelable {
    /**
     * Declared first but written and read last in the parcel, because declaration order has no
     * bearing on the parcel layout.
     */
    @SerializedName("faceVerificationId")
    private String faceVerificationId;

    public String getFaceVerificationId() {
        return faceVerificationId;
    }

    public void setFaceVerificationId(String faceVerificationId) {
        this.faceVerificationId = faceVerificationId;
    }

    @SerializedName("status")
    private String status;
    @SerializedName("verification")
    private String verification;
    /**
     * A primitive double, so a missing score key leaves 0.0, which cannot be told apart from a
     * real score of zero.
     */
    @SerializedName("score")
    private double score;
    @SerializedName("antispoof")
    private String antispoof;


    public VerificationResult() {
    }

    /**
     * Leaves faceVerificationId null; only setFaceVerificationId or JSON parsing fills it.
     */
    public VerificationResult(String status, String verification, double score, String antispoof) {
        this.status = status;
        this.verification = verification;
        this.score = score;
        this.antispoof = antispoof;
    }

    /**
     * Reads fields by position. The order and types must match writeToParcel exactly (String,
     * String, double, String, String), or every later field is read wrongly.
     */
    protected VerificationResult(Parcel in) {
        status = in.readString();
        verification = in.readString();
        score = in.readDouble();
        antispoof = in.readString();
        faceVerificationId = in.readString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getAntispoof() {
        return antispoof;
    }

    public void setAntispoof(String antispoof) {
        this.antispoof = antispoof;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order status, verification, score, antispoof, faceVerificationId; any
        // field added here needs a matching read at the same position in the Parcel constructor.
        dest.writeString(status);
        dest.writeString(verification);
        dest.writeDouble(score);
        dest.writeString(antispoof);
        dest.writeString(faceVerificationId);
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<VerificationResult> CREATOR = new Creator<VerificationResult>() {
        @Override
        public VerificationResult createFromParcel(Parcel in) {
            return new VerificationResult(in);
        }

        @Override
        public VerificationResult[] newArray(int size) {
            return new VerificationResult[size];
        }
    };
}
