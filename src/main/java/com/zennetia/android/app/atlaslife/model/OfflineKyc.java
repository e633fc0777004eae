/*
 * Stores the same six String fields as KycResultList in a Serializable form, so a record can be
 * written and read back through Java serialization; it only holds data and checks nothing.
 */
package com.zennetia.android.app.atlaslife.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and copies serialized earlier then fail to deserialize
 * with InvalidClassException.
 */
public class OfflineKyc implements Serializable{
    private String customerFacePath;
    private String agentFacePath;
    private String clientId;
    private String docId;
    private String timeStamp;
    private String faceId;

    public OfflineKyc() {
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
}
