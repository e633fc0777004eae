package com.zennetia.android.sdk.facesdk.support;

/**
 * Receives the capture's result before the capture screen returns it to its caller.
 */
public interface FaceSDKCallback {

    void callback(FaceSDKResult result);
}
