/*
 * Serializable holder of eight Strings: the six OfflineKyc fields plus agentUnstableFace and
 * customerUnstableFace, which share their names with two multipart parts of submitOfflineData. It
 * can be filled field by field through the setters or all at once through the eight-argument
 * constructor.
 */
package com.zennetia.android.app.atlaslife.model;

import java.io.Serializable;

/**
 * As with OfflineKyc, no serialVersionUID is declared, so changing the field list alters the
 * computed one, and stored copies of the older shape no longer read back.
 */
public class OfflineKycNew implements Serializable{
    private String customerFacePath;
    private String agentFacePath;
    private String clientId;
    private String docId;
    private String timeStamp;
    private String faceId;
    private String agentUnstableFace;
    private String customerUnstableFace;

    public OfflineKycNew() {
    }

    /**
     * All eight parameters are Strings assigned by position, so swapping two arguments compiles
     * without complaint and stores values in the wrong fields. The order is customer path, agent
     * path, client, doc, timestamp, face, agent unstable, customer unstable.
     */
    public OfflineKycNew(String customerFacePath, String agentFacePath, String clientId, String docId, String timeStamp, String faceId, String agentUnstableFace, String customerUnstableFace) {
        this.customerFacePath = customerFacePath;
        this.agentFacePath = agentFacePath;
        this.clientId = clientId;
        this.docId = docId;
        this.timeStamp = timeStamp;
        this.faceId = faceId;
        this.agentUnstableFace = agentUnstableFace;
        this.customerUnstableFace = customerUnstableFace;
    }

    public String getAgentUnstableFace() {
        return agentUnstableFace;
    }

    public void setAgentUnstableFace(String agentUnstableFace) {
        this.agentUnstableFace = agentUnstableFace;
    }

    public String getCustomerUnstableFace() {
        return customerUnstableFace;
    }

    public void setCustomerUnstableFace(String customerUnstableFace) {
        this.customerUnstableFace = customerUnstableFace;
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
