/*
 * Maps one JSON object onto Java fields through Gson, with each field bound to a key by
 * @SerializedName, so a Java name can change without breaking parsing as long as the annotation
 * value stays. The class has no constructor of its own, so Gson uses the implicit no-argument one
 * and then fills the fields directly; the getters and setters only read and write those fields.
 */
package com.zennetia.android.app.atlaslife.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuccessKyc {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("subUserVerificationEKycId")
    @Expose
    private String subUserVerificationEKycId;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    @SerializedName("clientUserName")
    @Expose
    private String clientUserName;
    /**
     * The numeric fields use boxed Integer, so a key missing from the JSON or sent as null leaves
     * the field null, and unboxing it into an int, as in int q = getSamplesQuality(), throws
     * NullPointerException.
     */
    @SerializedName("samplesQuality")
    @Expose
    private Integer samplesQuality;
    @SerializedName("samplesSimilarity")
    @Expose
    private Integer samplesSimilarity;
    @SerializedName("statusFlag")
    @Expose
    private Integer statusFlag;
    @SerializedName("verificationCount")
    @Expose
    private Integer verificationCount;
    @SerializedName("faceFeature")
    @Expose
    private String faceFeature;
    /**
     * Kept as a String, so a value such as "007" keeps its leading zeros, which a numeric type
     * would drop.
     */
    @SerializedName("uniqDocId")
    @Expose
    private String uniqDocId;
    @SerializedName("antiSpoof")
    @Expose
    private Integer antiSpoof;
    @SerializedName("uniqReferenceNo")
    @Expose
    private String uniqReferenceNo;
    @SerializedName("enrollmentMode")
    @Expose
    private Integer enrollmentMode;
    /**
     * Dates arrive as raw Strings and are never parsed here, so any comparison or formatting has
     * to parse them in the caller.
     */
    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    @SerializedName("updatedDate")
    @Expose
    private String updatedDate;
    /**
     * Despite the flag-like name, this is an Integer rather than a Boolean, so Gson rejects a JSON
     * true or false here with a parse error, while numbers pass through as given.
     */
    @SerializedName("isAgentAuthenticated")
    @Expose
    private Integer isAgentAuthenticated;
    @SerializedName("recordStatus")
    @Expose
    private Integer recordStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubUserVerificationEKycId() {
        return subUserVerificationEKycId;
    }

    public void setSubUserVerificationEKycId(String subUserVerificationEKycId) {
        this.subUserVerificationEKycId = subUserVerificationEKycId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientUserName() {
        return clientUserName;
    }

    public void setClientUserName(String clientUserName) {
        this.clientUserName = clientUserName;
    }

    public Integer getSamplesQuality() {
        return samplesQuality;
    }

    public void setSamplesQuality(Integer samplesQuality) {
        this.samplesQuality = samplesQuality;
    }

    public Integer getSamplesSimilarity() {
        return samplesSimilarity;
    }

    public void setSamplesSimilarity(Integer samplesSimilarity) {
        this.samplesSimilarity = samplesSimilarity;
    }

    public Integer getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(Integer statusFlag) {
        this.statusFlag = statusFlag;
    }

    public Integer getVerificationCount() {
        return verificationCount;
    }

    public void setVerificationCount(Integer verificationCount) {
        this.verificationCount = verificationCount;
    }

    public String getFaceFeature() {
        return faceFeature;
    }

    public void setFaceFeature(String faceFeature) {
        this.faceFeature = faceFeature;
    }

    public String getUniqDocId() {
        return uniqDocId;
    }

    public void setUniqDocId(String uniqDocId) {
        this.uniqDocId = uniqDocId;
    }

    public Integer getAntiSpoof() {
        return antiSpoof;
    }

    public void setAntiSpoof(Integer antiSpoof) {
        this.antiSpoof = antiSpoof;
    }

    public String getUniqReferenceNo() {
        return uniqReferenceNo;
    }

    public void setUniqReferenceNo(String uniqReferenceNo) {
        this.uniqReferenceNo = uniqReferenceNo;
    }

    public Integer getEnrollmentMode() {
        return enrollmentMode;
    }

    public void setEnrollmentMode(Integer enrollmentMode) {
        this.enrollmentMode = enrollmentMode;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Integer getIsAgentAuthenticated() {
        return isAgentAuthenticated;
    }

    public void setIsAgentAuthenticated(Integer isAgentAuthenticated) {
        this.isAgentAuthenticated = isAgentAuthenticated;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }
}
