/*
 * Turns a successful face capture into an agent face enrolment request. When the face SDK calls
 * back with a detected face, a detected blink and an image path, the handler saves the path in
 * preferences. It then decodes the image, re-encodes it as JPEG and posts the bytes through
 * RestClient together with the stored client id. The OTPActivity passed in serves both as the
 * preferences context and as the RestClient's context.
 */
package com.zennetia.android.app.atlaslife.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zennetia.android.app.atlaslife.activity.OTPActivity;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.sdk.facesdk.support.FaceSDKCallback;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;

import java.io.ByteArrayOutputStream;

public class EnrollAgentCallbackHandler implements FaceSDKCallback {

    private OTPActivity mContext;

    public EnrollAgentCallbackHandler(OTPActivity context) {
        mContext = context;
    }

    /**
     * Callback from the FaceSDK Component so that you can process the results and
     * handle various status
     * @param result The returned result from FaceSDK component
     */
    @Override
    public void callback(FaceSDKResult result) {

        // Captures that lack a face, a blink or a path are dropped here without any error being
        // reported back.
        if (result.isFaceDetected() && result.isEyeBlinkDetected() && (result.getFaceImagePath() != null)) {

            String imagePath = result.getFaceImagePath();
            String unstableFaceDetected = String.valueOf(result.isUnstableFaceDetected());
            // Stored under its own key, separate from the agent_face_path key that
            // VerifyAgentCallbackHandler writes.
            LifeConfigs.setPreferences("enrol_agent_face_path", imagePath, mContext);

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", mContext);
            Log.d("clientId", clientId);
            RestClient restClient = new RestClient("https://203.0.113.10:8080/atlas/api/v10/", mContext);
            restClient.enrollFace(byteArray, clientId, imagePath, unstableFaceDetected);
        }
    }
}
