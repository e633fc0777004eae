/*
 * Runs the customer face-capture step. After a hand-over prompt, tapping the button or the image
 * launches the face SDK's capture screen with settings for retake, blink detection, exposure and
 * unstable-face detection. onActivityResult then does one of three things: it accepts the face, it
 * relaunches capture with unstable-face detection turned on, or it spends a failed attempt and
 * shows a retry dialog, opening the failure screen once attempts run out. UNSTABLE_FACE_LIMIT,
 * MAX_ATTEMPT_LOGIN and unstableFaceDetectedFlag are per-instance state that carries across these
 * relaunches. The RestResultHandler methods send a verification status to the success or failure
 * screen and show a toast on a timeout error.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.callbacks.VerifyAadhaarCallbackHandler;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment3;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.app.atlaslife.util.Utility;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

public class TakeSelfieActivity extends AppCompatActivity implements RestResultHandler {

    public static int REQUEST_CODE_EKYC_FACE_VERIFY = 6;
    /**
     * Attempts left for blink or face failures, shared by both cases. Starting at 3, the first two
     * failures show a retry dialog and the third opens the failure screen.
     */
    private int MAX_ATTEMPT_LOGIN = 3;
    /**
     * Unstable-face results allowed before capture is relaunched with unstable-face detection on;
     * see onActivityResult.
     */
    int UNSTABLE_FACE_LIMIT = 3;
    /**
     * Set once capture has been relaunched with unstable-face detection on; from then on a
     * detected face is accepted without a blink.
     */
    boolean unstableFaceDetectedFlag = false;

    private static final int VERIFY_FACE_ONLINE = 99;
    private static final String TAG = TakeSelfieActivity.class.getSimpleName();
    /**
     * Static and public, so these hold the views of the most recently created instance; each
     * onCreate replaces them.
     */
    public static Button mTakeSelfieBtn;
    public static ImageView mSelfieFaceView;
    private TextView mTakeSelfieTv;
    private TextView mTitleSelfie;
    private Boolean isExposureDisable = false;
    private String proposalNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_selfie);
        // Read here, but the SDK callback is given the proposal id stored in preferences instead.
        proposalNumber = getIntent().getStringExtra("proposalNumber");
        mTitleSelfie = (TextView) findViewById(R.id.title_selfie);
        mTakeSelfieTv = (TextView) findViewById(R.id.selfie_textView);
        mSelfieFaceView = (ImageView) findViewById(R.id.selfie_face_view);
        mTakeSelfieBtn = (Button) findViewById(R.id.selfie_btn);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mTitleSelfie.setTypeface(typeface);
        mTakeSelfieTv.setTypeface(typeface);
        mTakeSelfieBtn.setTypeface(typeface);

        // Shown before any capture; it also disables both capture triggers, see
        // dialogFragmentAlert.
        dialogFragmentAlert("Handover phone to customer for face capture", "OK");

        mTakeSelfieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSelfie(v);
            }
        });

        mSelfieFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSelfie(v);
            }
        });
    }

    /**
     * Starts capture only when a network is available; otherwise the tap does nothing. It shows
     * retake, requires a blink and leaves unstable-face detection off. The view argument is
     * unused, so retryFaceCapture can pass null.
     */
    public void takeSelfie(View view) {
        if (LifeConfigs.isNetworkAvailable(getApplicationContext())) {
            verifyAadhaarFaceOnline(false, true, false);
        }
    }

    public void verifyAadhaarFaceOnline(boolean hideRetake, boolean eyeBlinkDetectionNeeded, boolean detectUnstableFace) {
        // Exposure handling is turned off on Lollipop (API 21) and later and left on below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isExposureDisable = true;
        } else {
            isExposureDisable = false;
        }
        String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID",
                getApplicationContext());

        String proposalId = LifeConfigs.getPreferences("proposal_id",
                getApplicationContext());
        // Registered statically on the SDK before the launch, so the capture screen has a callback
        // when it starts. It receives this activity, the stored client and proposal ids and the
        // string "true".
        FaceCaptureActivity.setmFaceSDKCallback(new VerifyAadhaarCallbackHandler(this, clientId,
                proposalId, "true"));
        Intent intent = new Intent(this, FaceCaptureActivity.class);
        FaceSDKSettings faceSDKSettings = new FaceSDKSettings(hideRetake, eyeBlinkDetectionNeeded, isExposureDisable,
                detectUnstableFace);
        intent.putExtra("FACE_SDK_SETTINGS", faceSDKSettings);

        startActivityForResult(intent, VERIFY_FACE_ONLINE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only VERIFY_FACE_ONLINE results with RESULT_OK and a non-null FACE_SDK_RESULT.
        // Cancelled or empty results fall through to super with no retry and no change to the
        // counters.
        if (requestCode == VERIFY_FACE_ONLINE)
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (data != null) {
                    FaceSDKResult result = data.getParcelableExtra("FACE_SDK_RESULT");
                    if (result != null) {
                        Log.d("online", result.toString());
                        Boolean eyeBlinkDetected = result.isEyeBlinkDetected();
                        Boolean isTimeout = result.isTimeout();
                        Boolean isFaceDetected = result.isFaceDetected();
                        Boolean isUnstableFaceDetected = result.isUnstableFaceDetected();

                        // A face is accepted if a blink was seen, or if the unstable-face fallback
                        // is already active, in which case no blink is required.
                        if ((eyeBlinkDetected && isFaceDetected) || (unstableFaceDetectedFlag && isFaceDetected)) {
                            // face accepted, nothing more to do here
                        } else if (isUnstableFaceDetected) {
                            // Trace from 3: the first unstable result gives 2 and relaunches with
                            // the same settings. The second gives 1, relaunches with unstable-face
                            // detection on and sets the flag. Later ones keep that last setting.
                            // MAX_ATTEMPT_LOGIN is not spent on this path.
                            UNSTABLE_FACE_LIMIT--;
                            if (UNSTABLE_FACE_LIMIT > 1) {
                                verifyAadhaarFaceOnline(false, true, false);
                            } else {
                                verifyAadhaarFaceOnline(false, true, true);
                                // Set after the launch call, but the result only arrives in a
                                // later onActivityResult, so the flag is in place by then.
                                unstableFaceDetectedFlag = true;
                            }
                        } else {
                            // Reached only when no unstable face was reported; a detected face
                            // here means the blink was missing.
                            if (isFaceDetected) {
                                if (!eyeBlinkDetected) {
                                    if (MAX_ATTEMPT_LOGIN > 1) {
                                        MAX_ATTEMPT_LOGIN = MAX_ATTEMPT_LOGIN - 1;
                                        dialogFragmentAlert("Eye blink is not detected", "Try again");
                                    } else {
                                        // Attempts are used up, so the failure screen replaces
                                        // this one, and finish removes this activity from the back
                                        // stack.
                                        startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                                        finish();
                                    }
                                }
                            } else {
                                if (MAX_ATTEMPT_LOGIN > 1) {
                                    MAX_ATTEMPT_LOGIN = MAX_ATTEMPT_LOGIN - 1;
                                    // A missing face gets the three-button alert with its code,
                                    // while a missing blink gets the plain dialog.
                                    show3BtnAlert(TAG, "Face Not Detected", getString(R.string.string_diag_frag3_no_face_detected), "Try Again", Utility.DIALOG_FRAG3_FACE_NOT_DETECTED);
                                } else {
                                    startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                                    finish();
                                }
                            }
                        }
                    }
                }
            }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Swaps the single-button dialog into frag_aadhar_kyc after disabling both capture triggers,
     * so no capture can start behind it. The message is stored under "title" and the button text
     * under "message". commitAllowingStateLoss avoids the exception a plain commit throws once
     * state has been saved.
     */
    private void dialogFragmentAlert(String message, String dialogBtnText) {
        mTakeSelfieBtn.setEnabled(false);
        mSelfieFaceView.setClickable(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialogFragment = new DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("message", dialogBtnText);
        bundle.putString("tag", TAG);
        dialogFragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.frag_aadhar_kyc, dialogFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Builds the three-button dialog from tag, title, message, positive-button text and code, and
     * places it in the same container. Unlike dialogFragmentAlert, it leaves the capture triggers
     * enabled.
     */
    public void show3BtnAlert(String tag, String title, String msg, String positiveMessage, int code) {
        DialogFragment3 dialogFragment3 = new DialogFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("title", title);
        bundle.putString("message1", msg);
        bundle.putString("message2", positiveMessage);
        bundle.putInt("code", code);
        dialogFragment3.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_aadhar_kyc, dialogFragment3)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

    /**
     * The message is ignored; the retry goes through takeSelfie, so it also needs a network.
     */
    public void retryFaceCapture(String message) {
        takeSelfie(null);
    }

    @Override
    public void handleEnrollmentResult(EnrollmentResult result) {

    }

    @Override
    public void handleVerificationResult(VerificationResult result) {
        Log.d("face_verify", result.getStatus());
        // Compared case-insensitively: "success" opens the result screen in online mode, "failed"
        // opens the failure screen, and any other status leaves this screen open.
        String status = result.getVerification();
        Log.d("selfie_status", status);
        if (status.equalsIgnoreCase("success")){
            Intent intent = new Intent(getApplicationContext(), AadhaarResult.class);
            intent.putExtra("enrollment_mode", "online");
            startActivity(intent);
            finish();
        } else if (status.equalsIgnoreCase("failed")) {
            startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
            finish();
        }
    }

    @Override
    public void handleActivationResult(ActivationResult result) {

    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse result) {

    }

    @Override
    public void handleErrors(String messageId) {
        // Only the "timeout" id is acted on. The toast is posted with runOnUiThread so it shows on
        // the main thread whichever thread reports the error.
        if (messageId.equalsIgnoreCase("timeout")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TakeSelfieActivity.this, "No Internet Connection, Please connect with internet", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
