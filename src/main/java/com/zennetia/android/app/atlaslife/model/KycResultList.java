/*
 * Holds six String values for one KYC record, with plain getters and setters. Nothing is
 * validated, so each field stays null until its setter runs, and toString is the only behavior
 * beyond storage.
 */
package com.zennetia.android.app.atlaslife.model;

/**
 * Carries the same six fields as OfflineKyc but does not implement Serializable, so it cannot go
 * through Java object serialization the way that class can.
 */
public class KycResultList {
    private String customerFacePath;
    private String agentFacePath;
    private String clientId;
    private String docId;
    private String timeStamp;
    private  String faceId;

    public KycResultList() {
    }

    public String getCustomerFacePath() {
        return customerFacePath;
    }

    public void setCustomerFacePath(String customerFacePath) {
        this.customerFacePath = customerFacePath;
    }

    public String getAgentFacePath() {
        return agentFacePath;
    }

    public void setAgentFacePath(String agentFacePath) {
        this.agentFacePath = agentFacePath;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, and a null field prints as 'null'; for example,
        // clientId "C7" with everything else unset yields clientId='C7' beside five 'null'
        // entries.
        return "KycResultList{" +
                "customerFacePath='" + customerFacePath + '\'' +
                ", agentFacePath='" + agentFacePath + '\'' +
                ", clientId='" + clientId + '\'' +
                ", docId='" + docId + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", faceId='" + faceId + '\'' +
                '}';
    }
}
