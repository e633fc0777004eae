/*
 * Sends a captured customer face for dynamic enrolment once the face SDK reports a face, a blink
 * and an image path. The handler keeps the client id, proposal id and anti-spoof value given at
 * construction. It reads the agent face path saved by VerifyAgentCallbackHandler and the stored
 * face verification id, and records the customer image path. It then passes all of these, with the
 * JPEG bytes and the unstable-face flag, to RestClient.dynamicEnrollFace.
 */
package com.zennetia.android.app.atlaslife.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.sdk.facesdk.support.FaceSDKCallback;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;

import java.io.ByteArrayOutputStream;

public class EnrollCustomerCallbackHandler implements FaceSDKCallback {

    private String mClientId;
    private String mProposalId;
    private String mAntiSpoof;
    /**
     * Must also be an Android Context, because callback casts it to Context for preference access;
     * a handler that is not one fails with ClassCastException.
     */
    private RestResultHandler mContext;

    public EnrollCustomerCallbackHandler(RestResultHandler context, String clientId, String proposalId, String antiSpoof) {
        mClientId = clientId;
        mContext = context;
        mProposalId = proposalId;
        mAntiSpoof = antiSpoof;
    }

    /**
     * Callback from the FaceSDK Component so that you can process the results and
     * handle various status
     * @param result The returned result from FaceSDK component
     */
    @Override
    public void callback(FaceSDKResult result) {

        if (result.isFaceDetected() && result.isEyeBlinkDetected() && (result.getFaceImagePath() != null)) {

            String imagePath = result.getFaceImagePath();
            String unstableFaceDetected = String.valueOf(result.isUnstableFaceDetected());
            // The agent image path goes out in the same request as the customer image, so both
            // faces reach the server together.
            String agentImagePath = LifeConfigs.getPreferences("agent_face_path", (Context) mContext);
            LifeConfigs.setPreferences("online_customer_face_path", imagePath, (Context) mContext);

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The decoded file is compressed again at JPEG quality 100, so the uploaded bytes are
            // a fresh encoding rather than the file's raw contents.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            Log.d("clientId", mClientId);
            String faceVerificationId= LifeConfigs.getPreferences("face_verification_id", (Context) mContext);
            RestClient restClient = new RestClient("https://203.0.113.10:8080/atlas/api/v10/", mContext);
            restClient.dynamicEnrollFace(byteArray, mClientId, mProposalId, mAntiSpoof, imagePath, faceVerificationId,unstableFaceDetected, agentImagePath);
        }
    }
}
