package com.zennetia.android.app.atlaslife.callbacks;

import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;

public interface RestResultHandler {

    /**
     * Callback method after the enrollment of a new Agent is made
     * @param er EnrollmentResult which is returned
     */
    public void handleEnrollmentResult(EnrollmentResult er);

    /**
     * Callback method after the verification of an enrolled Agent is made
     * @param vr The VerificationResult which is returned
     */
    public void handleVerificationResult(VerificationResult vr);

    /**
     * Handle the activation result as returned back from the server
     * @param ar The ActivationResult which is returned
     */
    public void handleActivationResult(ActivationResult ar);


    void handleEnrolledCustomer(SuccListResponse sl);

    public void handleErrors(String errorMessage);

}
