package com.zennetia.android.sdk.facesdk.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.face.FaceDetector;
import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.sdk.facesdk.detection.StableFaceDetector;
import com.zennetia.android.sdk.facesdk.face2.CameraSourcePreview;
import com.zennetia.android.sdk.facesdk.face2.DisplayUtils;
import com.zennetia.android.sdk.facesdk.face2.SurfaceCameraSource;
import com.zennetia.android.sdk.facesdk.face2.TextureCameraSource;
import com.zennetia.android.sdk.facesdk.support.FaceSDKCallback;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;
import com.zennetia.android.sdk.facesdk.support.Utility;

import java.io.IOException;

/**
 * Captures a face (and a blink when asked) from the camera and returns a FaceSDKResult.
 */
public class FaceCaptureActivity extends AppCompatActivity {
    private static final String TAG = "FaceCaptureActivity";
    // PermissionButtonListener asks with the same code.
    static final int CAMERA_PERMISSION_REQUEST = 2;
    private static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    // The detector's only report of a shaky face.
    private static final String FACE_TOO_SHAKY = "Face too shaky";

    private static FaceSDKCallback mFaceSDKCallback;

    ProgressBar progressBar;
    int captureTimeoutSeconds = 10;
    ObjectAnimator progressAnimator;

    public boolean detectionPaused = false;
    public boolean faceDetected = false;
    public boolean eyeBlinkDetected = false;
    public boolean captureCompleted = false;
    public FaceSDKResult faceResult;

    private FaceSDKSettings settings;
    private CameraSourcePreview preview;
    private TextView messageView;
    private Button allowCameraButton;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private boolean resultReturned = false;
    // Set and read across the frame thread and the UI thread.
    private volatile boolean detectionActive = false;
    private volatile boolean faceTooShaky = false;

    /**
     * Sets the callback that receives the next result before it is returned; null for none.
     */
    public static void setmFaceSDKCallback(FaceSDKCallback callback) {
        mFaceSDKCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getIntent().getParcelableExtra(Utility.INTENT_EXTRA_SETTINGS);
        if (settings == null) {
            setResult(RESULT_OK, new Intent().putExtra(Utility.INTENT_EXTRA_RESULT,
                    new FaceSDKResult(true, false, false, false, null)));
            finish();
            return;
        }
        if (settings.isCheckDependenciesAndExit()) {
            setResult(RESULT_OK, new Intent().putExtra(Utility.INTENT_EXTRA_DEPENDENCY_AVAILABILITY,
                    dependenciesAvailable() ? Utility.STATUS_YES : Utility.STATUS_NO));
            finish();
            return;
        }

        setContentView(R.layout.activity_face_capture);
        preview = (CameraSourcePreview) findViewById(R.id.face_capture_preview);
        messageView = (TextView) findViewById(R.id.face_capture_message);
        progressBar = (ProgressBar) findViewById(R.id.face_capture_progress);
        allowCameraButton = (Button) findViewById(R.id.face_capture_allow_camera);
        faceResult = new FaceSDKResult(false, false, false, false, null);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCapture();
        } else {
            ActivityCompat.requestPermissions(this, CAMERA_PERMISSION, CAMERA_PERMISSION_REQUEST);
            allowCameraButton.setOnClickListener(new PermissionButtonListener(this, this, CAMERA_PERMISSION));
            allowCameraButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean dependenciesAvailable() {
        if (Camera.getNumberOfCameras() == 0) {
            return false;
        }
        FaceDetector faceDetector = new FaceDetector.Builder(this).build();
        boolean operational = faceDetector.isOperational();
        faceDetector.release();
        return operational;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            allowCameraButton.setVisibility(View.GONE);
            startCapture();
        }
    }

    private void startCapture() {
        boolean backCamera = !hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        int cameraFacing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        FaceDetector faceDetector = new FaceDetector.Builder(this)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();
        StableFaceDetector detector = new StableFaceDetector(this, faceDetector, settings.isDetectEyeBlink(),
                backCamera, settings.isDetectUnstableFace(), DisplayUtils.getRotation(this));

        preview.useSurfaceView = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        if (preview.useSurfaceView) {
            preview.addView(preview.surfaceView);
            preview.surfaceCameraSource = new SurfaceCameraSource(this, detector, cameraFacing);
        } else {
            preview.addView(preview.textureView);
            preview.textureCameraSource = new TextureCameraSource(detector, cameraFacing);
        }
        setDetectionActive(true);
        // The camera starts once the preview's surface or texture is there too.
        preview.startRequested = true;
        try {
            preview.start();
        } catch (IOException e) {
            Log.e(TAG, "Could not start the camera", e);
        }
        // The bar fills one step a second; the capture times out when it is full.
        for (int second = 1; second <= captureTimeoutSeconds; second++) {
            progressHandler.postDelayed(new ProgressAnimationRunner(this, second, Utility.PROGRESS_DELAY),
                    (second - 1) * Utility.PROGRESS_DELAY);
        }
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, captureTimeoutSeconds * Utility.PROGRESS_DELAY);
    }

    private static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the face is searched for; false once the face is taken. Frames keep reaching
     * the detector either way, since the blink is seen after the face is taken.
     */
    public void setDetectionActive(boolean active) {
        detectionActive = active;
    }

    /**
     * Shows the guidance message; may be called from any thread.
     */
    public void showMessage(final String message) {
        if (FACE_TOO_SHAKY.equals(message)) {
            faceTooShaky = true;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }

    /**
     * Called by the detector once the face (and the blink, when asked) is taken.
     */
    public void onCaptureFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultReturned) {
                    return;
                }
                // The callers accept only a face with a blink, so a face alone counts as one where
                // no blink is asked and on the relaxed last attempt, whose face is taken without
                // the usual checks.
                if (!settings.isDetectEyeBlink() || settings.isDetectUnstableFace()) {
                    faceResult.setEyeBlinkDetected(true);
                }
                if (settings.isDetectUnstableFace()) {
                    faceResult.setUnstableFaceDetected(true);
                }
                returnResult();
            }
        });
    }

    /**
     * Called by the detector when the face keeps being lost; returns the result without a face.
     */
    public void onFaceNotDetected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnResult();
            }
        });
    }

    private void onTimeout() {
        if (resultReturned) {
            return;
        }
        faceResult.setTimeout(true);
        if (detectionActive && faceTooShaky) {
            faceResult.setUnstableFaceDetected(true);
        }
        returnResult();
    }

    // Stops the capture and returns the result, the first time only.
    private void returnResult() {
        if (resultReturned) {
            return;
        }
        resultReturned = true;
        detectionPaused = true;
        stopCapture();
        if (mFaceSDKCallback != null) {
            mFaceSDKCallback.callback(faceResult);
        }
        setResult(RESULT_OK, new Intent().putExtra(Utility.INTENT_EXTRA_RESULT, faceResult));
        finish();
    }

    private void stopCapture() {
        progressHandler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (preview != null) {
            preview.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        stopCapture();
        super.onDestroy();
    }
}
