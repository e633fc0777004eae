/*
 * Verifies a six-digit one-time password for the mobile number passed in the launching intent,
 * then enrolls the agent's face. Typing the sixth digit calls agentLogin, which sends the code
 * through RestClient with this activity as its RestResultHandler. handleActivationResult forwards
 * the reply to otpVerificationComplete, which on success stores the client ID and starts
 * FaceCaptureActivity. onActivityResult then saves the face image path or reopens capture,
 * counting down MAX_ATTEMPT_ENROLL and UNSTABLE_FACE_LIMIT, which keep their values for the life
 * of the activity. handleEnrollmentResult ends the flow by storing the face ID and activation
 * status and opening the success or failure screen.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.callbacks.EnrollAgentCallbackHandler;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment3;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.app.atlaslife.util.Utility;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

public class OTPActivity extends AppCompatActivity implements RestResultHandler {
    private static final String TAG = OTPActivity.class.getSimpleName();
    public static String URL = "https://203.0.113.10:4040/atlas/";
    /**
     * Request code passed to startActivityForResult in openFaceEnrollActivity and matched again in
     * onActivityResult.
     */
    private static final int CAPTURE_FACE = 11;
    private String ACTIVATION_STATUS = "NOT_ACTIVATED";
    private String CLIENT_ID = "YOUR_CLIENT_ID";
    public static int REQUEST_CODE_FACE_ENROLL = 0;
    public static int REQUEST_CODE_FACE_DIRECT_ENROLL = 4;
    public static int REQUEST_CODE_FACE_VERIFY = 1;
    public static int REQUEST_CODE_EKYC = 5;
    public static int REQUEST_CODE_EKYC_FACE_VERIFY = 6;
    CountDownTimer countDownTimer;
    private TextView mTextview1, mTitleOtp, mTimer;
    private ProgressDialog progressDialog;
    /**
     * Shared by the no-blink and no-face branches, so the two kinds of failure together use up the
     * attempts. Starting at 3, the first two failures show a retry dialog (3→2, 2→1), and the
     * third finds 1, which is not above 1, so it opens EnrollmentFailed.
     */
    private int MAX_ATTEMPT_ENROLL = 3;
    private Boolean isExposureDisable = false;
    private String mobileNumber;
    /**
     * Counts unstable-face results. The first one drops it to 2 and recaptures normally; the
     * second drops it to 1 and switches to forced capture.
     */
    int UNSTABLE_FACE_LIMIT = 3;
    /**
     * Set once forced capture has been requested; after that, a detected face is accepted even
     * without an eye blink.
     */
    boolean unstableFaceDetectedFlag = false;


    private PinEntryEditText editTextOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying...");
//        OTP Entry
        editTextOTP = (PinEntryEditText) findViewById(R.id.editTextOTP);
        mTextview1 = findViewById(R.id.otp_tv1);
        mTitleOtp = findViewById(R.id.title_otp);
        mTimer = findViewById(R.id.otp_timer);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mTitleOtp.setTypeface(typeface);
        mTextview1.setTypeface(typeface);


        // Sent to the server together with the typed code in agentLogin.
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        editTextOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than the Editable and tests for exactly six characters,
                // so deleting the last digit and typing it again sends a second verification
                // request.
                int length = editTextOTP.getText().toString().length();
                Log.d("length", "" + length);
                if (length == 6) {
                    agentLogin();
                    //Hide soft keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                }
            }
        });


       // Shown as soon as the screen opens, with the tag "close", to tell the user the code has
       // been sent.
       showAlert("close", getString(R.string.msg_otp_sent), getString(R.string.ok));
    }


    /**
     * Builds a new RestClient on each call with this activity as the result handler. The dialog
     * shown here is cancelled by otpVerificationComplete, networkError or a timeout in
     * handleErrors.
     */
    public void agentLogin() {
        RestClient restClient = new RestClient("https://203.0.113.20:8080/atlas/api/v10/", this);
        restClient.verifyOTP(mobileNumber, editTextOTP.getText().toString());

        progressDialog.show();
    }

    public void otpVerificationComplete(ActivationResult activationResult) {
        progressDialog.cancel();
        // The status is compared case-insensitively with "success". The stored client ID is the
        // value ProposalActivity reads when it verifies proposal numbers.
        if (activationResult.getStatus().equalsIgnoreCase("success")) {
            //            save clientID
            Log.d("getClientId", activationResult.getClientId());
            LifeConfigs.setPreferences("SHARED_PREF_KEY_CLIENT_ID", activationResult.getClientId(), getApplicationContext());

            // First capture asks only for an eye blink, with no tilt and no forced capture.
            openFaceEnrollActivity(false, true, false);
        } else {
            // Indefinite Snackbar stays until the user dismisses it; the OTP field keeps its text.
            Snackbar.make(findViewById(R.id.activity_result), activationResult.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
        }
    }


    public void openFaceEnrollActivity(boolean faceTilt,
                                       boolean eyeBlink,
                                       boolean forceCapture) {

        // Exposure is disabled on Lollipop (API 21) and later, and left enabled on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isExposureDisable = true;
        } else {
            isExposureDisable = false;
        }
        // Registered statically on FaceCaptureActivity before the intent is started, so the
        // capture screen has the handler wrapping this activity from the start.
        FaceCaptureActivity.setmFaceSDKCallback(new EnrollAgentCallbackHandler(this));
        Intent faceCaptureIntent = new Intent(OTPActivity.this, FaceCaptureActivity.class);
        faceCaptureIntent.putExtra("FACE_SDK_SETTINGS", new FaceSDKSettings(faceTilt, eyeBlink, isExposureDisable, forceCapture));
        startActivityForResult(faceCaptureIntent, CAPTURE_FACE);
    }

    /**
     * The work is posted with runOnUiThread so this can be called from a non-UI thread. Clearing
     * the field lets the six-digit watcher fire again when the code is re-entered.
     */
    public void networkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                editTextOTP.setText("");
                Snackbar.make(findViewById(R.id.activity_result), "No Internet Connection, Enter OTP again", 10000).show();

            }
        });


    }

    /**
     * Only a CAPTURE_FACE request that returns RESULT_OK is examined; every other result is only
     * passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Activity Face Capture
        if (requestCode == CAPTURE_FACE && resultCode == RESULT_OK) {
            if (data != null) {

                FaceSDKResult mResult = data.getParcelableExtra("FACE_SDK_RESULT");
                Log.d("enroll_agent", String.valueOf(mResult));
                if (mResult != null) {
                    Boolean eyeBlinkDetected = mResult.isEyeBlinkDetected();
                    Boolean timeOut = mResult.isTimeout();
                    Boolean faceDetected = mResult.isFaceDetected();
                    Boolean unstable = mResult.isUnstableFaceDetected();

                    // Success covers a face with a blink, or any detected face once forced-capture
                    // mode is on. The image path is kept under "agent_face_path".
                    if ((eyeBlinkDetected && faceDetected) || (unstableFaceDetectedFlag && faceDetected)) {
                        LifeConfigs.setPreferences("agent_face_path", mResult.getFaceImagePath(), getApplicationContext());
                    } else if (unstable) {
                        UNSTABLE_FACE_LIMIT--;
                        if (UNSTABLE_FACE_LIMIT > 1) {
                            openFaceEnrollActivity(false, true, false);
                        } else {
                            openFaceEnrollActivity(false, true, true);
                            unstableFaceDetectedFlag = true;
                        }
                    } else if (faceDetected) {
                        // A face was found but there was no blink, so the user retries until
                        // MAX_ATTEMPT_ENROLL runs out.
                        if (!eyeBlinkDetected) {
                            if (MAX_ATTEMPT_ENROLL > 1) {
                                MAX_ATTEMPT_ENROLL--;
                                showAlert(TAG, "Eye blink is not detected", "Try again");
                            } else
//                                 finshing or closing the enrollment Activity
                            {
                                startActivity(new Intent(getApplicationContext(), EnrollmentFailed.class));
                                finish();
                            }
                        }
                    } else {
                        // No face at all: shows a three-button dialog tagged
                        // DIALOG_FRAG3_FACE_NOT_DETECTED and uses the same counter as the blink
                        // branch.
                        if (MAX_ATTEMPT_ENROLL > 1) {
                            MAX_ATTEMPT_ENROLL--;
                            show3BtnAlert(TAG, "Face Not Detected", getString(R.string.string_diag_frag3_no_face_detected), "Try Again", Utility.DIALOG_FRAG3_FACE_NOT_DETECTED);
                        } else
//                                 finshing or closing the enrollment Activity
                        {
                            startActivity(new Intent(getApplicationContext(), EnrollmentFailed.class));
                            finish();
                        }

                    }

                } else {
                    // A missing result is reported as a timeout and costs no attempt.
                    Toast.makeText(OTPActivity.this, "TimeOut, Try again", Toast.LENGTH_SHORT).show();

                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * handleEnrollmentResult calls this with "ACTIVATED" after a successful enrollment.
     */
    public void saveActivationStatus(String status) {
        LifeConfigs.setPreferences("SHARED_PREF_KEY_ACTIVATION_STATUS", status, getApplicationContext());
    }

    /**
     * Replaces whatever is in the frag_otp container and adds the change to the back stack.
     * commitAllowingStateLoss lets the commit go ahead even after the activity state has been
     * saved, as can happen when this is called from onActivityResult.
     */
    private void showAlert(String tag, String title, String message) {
        DialogFragment mDialog = new DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("title", title);
        bundle.putString("message", message);
        mDialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_otp, mDialog)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Same placement as showAlert, but with two message strings and an int code for the
     * three-button DialogFragment3.
     */
    public void show3BtnAlert(String tag, String title, String message1, String message2, int code) {
        DialogFragment3 mDialog = new DialogFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("title", title);
        bundle.putString("message1", message1);
        bundle.putString("message2", message2);
        bundle.putInt("code", code);
        mDialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_otp, mDialog)
                .addToBackStack(null).commitAllowingStateLoss();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Empty body that does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The value is ignored; capture reopens with the same blink-only settings as the first
     * attempt.
     */
    public void retryFaceCapture(String value) {
        openFaceEnrollActivity(false, true, false);
    }

/*Implemented Interface----------------------------------*/
    @Override
    public void handleActivationResult(ActivationResult activationResult) {
        otpVerificationComplete(activationResult);
    }

    @Override
    public void handleEnrollmentResult(EnrollmentResult enrollmentResult) {
        // Any status other than a case-insensitive "success" leads to EnrollmentFailed; both
        // outcomes finish this activity.
        String faceId = enrollmentResult.getResult();
        String status = enrollmentResult.getStatus();

        Log.d("faceId_otp", faceId);

        if (status.equalsIgnoreCase("success")) {
            // The face ID is stored before the activation status is marked, and both are written
            // before the success screen opens.
            LifeConfigs.setPreferences("agentFaceId", faceId, getApplicationContext());
            saveActivationStatus("ACTIVATED");
            startActivity(new Intent(getApplicationContext(), EnrollmentSuccess.class));
            finish();


        } else {
            startActivity(new Intent(getApplicationContext(), EnrollmentFailed.class));
            finish();
//           error occurred while enrollment
        }

    }

    @Override
    public void handleVerificationResult(VerificationResult verificationResult) {
    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse succListResponse) {
    }

    @Override
    public void handleErrors(String errorTitle) {
        // Only a case-insensitive "timeout" is acted on; other error titles are ignored here.
        if (errorTitle.equalsIgnoreCase("timeout")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressDialog.cancel();
                    Toast.makeText(OTPActivity.this, "Network Error", Toast.LENGTH_LONG).show();
                }
            });

        }

    }

}
