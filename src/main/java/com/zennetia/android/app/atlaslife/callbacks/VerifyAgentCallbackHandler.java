/*
 * Verifies the agent's face. On a capture with a face, a blink and an image path, it saves that
 * path as agent_face_path and re-encodes the image as JPEG. It then sends the image to
 * RestClient.verifyFace with the client id and agent face id kept in preferences. The customer
 * enrolment and Aadhaar verification handlers later read the saved path, so this verification has
 * to run first for them to find an agent image.
 */
package com.zennetia.android.app.atlaslife.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.sdk.facesdk.support.FaceSDKCallback;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;

import java.io.ByteArrayOutputStream;

public class VerifyAgentCallbackHandler implements FaceSDKCallback  {

    private AgentLoginActivity mContext;

    public VerifyAgentCallbackHandler(AgentLoginActivity context) {
        mContext = context;
    }

    /**
     * Callback from the FaceSDK Component so that you can process the results and
     * handle various status
     * @param result The returned result from FaceSDK component
     */
    @Override
    public void callback(FaceSDKResult result) {

        if (result.isFaceDetected() && result.isEyeBlinkDetected() && (result.getFaceImagePath() != null)) {

            // The guard already required a detected blink, so the anti-spoof value sent is that
            // blink flag written as text.
            String antispoof = String.valueOf(result.isEyeBlinkDetected());
            String unstableFaceDetected = String.valueOf(result.isUnstableFaceDetected());
            String imagePath = result.getFaceImagePath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            // Saved before the upload, so the path stays recorded even if the verification request
            // later fails.
            LifeConfigs.setPreferences("agent_face_path", imagePath, mContext);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            String agentFaceId = LifeConfigs.getPreferences("agentFaceId", mContext);
            String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", mContext);
            RestClient restClient = new RestClient("https://203.0.113.10:8080/atlas/api/v10/", mContext);
            restClient.verifyFace(byteArray, clientId, agentFaceId, antispoof, imagePath, unstableFaceDetected);
        }
    }
}
