/*
 * Runs the customer's face capture for a proposal and sends the outcome to a success or failure
 * screen. Tapping the face image or the button opens the SDK capture screen. The choice between
 * offline and online depends on the stored process status and, in enrollFace, on network
 * availability. The request code then picks the branch of onActivityResult that handles the
 * result. Offline results are judged here and the face path is saved for ManualEnrollSuccess.
 * Online captures carry an enrollment callback, and their navigation happens in
 * handleEnrollmentResult, while instance counters limit retries of unstable, blink-less or
 * face-less captures.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.callbacks.EnrollCustomerCallbackHandler;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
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

import java.io.ByteArrayOutputStream;

public class ManualEnrollActivity extends AppCompatActivity implements RestResultHandler {
    public static int REQUEST_CODE_FACE_ENROLL = 11;
    public static ImageView mEnrollImageView;
    public static Button mEnrollFaceBtn;
    /**
     * Request code for offline captures; onActivityResult uses it to run the branch that checks
     * the image locally and moves on to the next screen.
     */
    private static final int CAPTURE_FACE = 99;
    /**
     * Request code for online captures; an accepted result under this code only stores the image
     * path, because navigation comes from handleEnrollmentResult.
     */
    private static final int CAPTURE_FACE_ONLINE = 88;
    private static final String TAG = "ManualEnrollActivity";
    /**
     * Online retries left for results with no blink or no face; once it is 1, the next such result
     * opens the failure screen, so a start of 3 gives two retry prompts.
     */
    int MAX_ATTEMPT_ENROLL = 3;
    /**
     * The same limit for offline results, counted separately from the online one.
     */
    int MAX_ATTEMPT_ENROLL_OFFLINE = 3;
    /**
     * Shared by both modes: each unstable result decrements it, and once it is 1 or below the
     * retry is launched as the last attempt.
     */
    int UNSTABLE_FACE_LIMIT = 3;
    /**
     * Set when the last-attempt capture is launched; from then on any result with a face is
     * accepted even without an eye blink.
     */
    boolean unstableFaceDetectedFlag = false;
    private TextView mTaptoEnroll;
    private TextView mTitleManualEnroll;
    private Boolean isExposureDisable = false;
    private String proposalNumber;
    /**
     * Passed on to the success screen only with offline results.
     */
    private Boolean agentUnstableFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_manual_enroll);

        // Both values come from the starting intent's extras; agentUnstableFace reads as false
        // when that extra is absent.
        proposalNumber = getIntent().getExtras().getString("proposal_number");
        agentUnstableFace = getIntent().getExtras().getBoolean("agentUnstableFace");
        Log.d("proposal", proposalNumber);
        mEnrollImageView = (ImageView) findViewById(R.id.manual_enroll_face);
        mTaptoEnroll = (TextView) findViewById(R.id.enroll_textView);
        mTitleManualEnroll = (TextView) findViewById(R.id.title_manual_enroll);
        mEnrollFaceBtn = (Button) findViewById(R.id.enroll_face_btn);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mTaptoEnroll.setTypeface(tf);
        mTitleManualEnroll.setTypeface(tf);
        mEnrollFaceBtn.setTypeface(tf);

        // The image and the button act alike: a stored status of "offline" goes straight to
        // offline capture, otherwise enrollFace also checks the network.
        mEnrollImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", getApplicationContext()).equalsIgnoreCase("offline")) {
                    openFaceOfflineEnrollActivity(false, true, false);
                }else{
                    enrollFace(false);
                }
            }
        });

        mEnrollFaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", getApplicationContext()).equalsIgnoreCase("offline")) {
                    openFaceOfflineEnrollActivity(false, true, false);
                }else{
                    enrollFace(false);
                }

            }
        });


        // The instruction is passed as the dialog title and "OK" as its message, following
        // dialogFragmentAlert's parameter order; that call also disables both launch controls.
        String message2 = "OK";
        String message1 = "Handover phone to customer for face capture";
        dialogFragmentAlert(message1, message2);
    }


    /**
     * lastAttempt is passed into FaceSDKSettings for the capture screen. A stored status of
     * "offline" keeps the capture offline, as the buttons do.
     */
    public void enrollFace(boolean lastAttempt) {
        // Without a network the capture also goes offline, so a retry can switch mode between
        // attempts, and its result then comes back under the other request code.
        if (LifeConfigs.isNetworkAvailable(getApplicationContext())
                && !LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", getApplicationContext()).equalsIgnoreCase("offline")) {
            Log.d("manual_enroll", "online");
            openFaceOnlineEnrollActivity(false, true, lastAttempt);
        } else {
            openFaceOfflineEnrollActivity(false, true, lastAttempt);
        }
    }


    public void openFaceOfflineEnrollActivity(boolean hideFace, boolean detectEyeBlink, boolean lastAttempt) {

        // True on API 21 and above; handed to the capture screen inside its settings.
        isExposureDisable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // The callback is static on FaceCaptureActivity, so clearing it stops an enrollment
        // handler set by an earlier online capture from acting on this offline one.
        FaceCaptureActivity.setmFaceSDKCallback(null);

        Intent intent = new Intent(this, FaceCaptureActivity.class);
        intent.putExtra("FACE_SDK_SETTINGS", new FaceSDKSettings(hideFace, detectEyeBlink, isExposureDisable, lastAttempt));
        startActivityForResult(intent, CAPTURE_FACE);
    }

    public void openFaceOnlineEnrollActivity(boolean hideFace, boolean detectEyeBlink, boolean lastAttempt) {

        isExposureDisable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // The stored client id and the proposal number go to the handler that FaceCaptureActivity
        // holds for this online capture.
        String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getApplicationContext());

        FaceCaptureActivity.setmFaceSDKCallback(new EnrollCustomerCallbackHandler(this, clientId, proposalNumber, "true"));
        Intent intent = new Intent(this, FaceCaptureActivity.class);
        intent.putExtra("FACE_SDK_SETTINGS", new FaceSDKSettings(hideFace, detectEyeBlink, isExposureDisable, lastAttempt));
        startActivityForResult(intent, CAPTURE_FACE_ONLINE);
    }


    public void saveActivationStatus(String status) {
        LifeConfigs.setPreferences("SHARED_PREF_KEY_ACTIVATION_STATUS", status, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dispatched by request code, and other codes only reach the superclass call
        // at the end. A non-OK result or missing data does nothing, leaving the user on this
        // screen.
        if (requestCode == CAPTURE_FACE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                FaceSDKResult faceSDKResult = data.getParcelableExtra("FACE_SDK_RESULT");

                if (faceSDKResult != null) {


                    Log.d("faceCapture", faceSDKResult.toString());
                    Boolean isEyeBlinkDetected = faceSDKResult.isEyeBlinkDetected();
                    Boolean isFaceDetected = faceSDKResult.isFaceDetected();
                    Boolean isUnstableFaceDetected = faceSDKResult.isUnstableFaceDetected();
                    // Accepted when a face was seen with a blink, or when a face was seen after
                    // the last-attempt capture relaxed the blink rule. Example: two unstable
                    // results set unstableFaceDetectedFlag, so a third result with a face but no
                    // blink lands here.
                    if (isEyeBlinkDetected && isFaceDetected || (unstableFaceDetectedFlag && isFaceDetected)) {

                        String faceImageFilePath = faceSDKResult.getFaceImagePath();

                        if (faceImageFilePath != null) {
                            Bitmap imageBitmap = BitmapFactory.decodeFile(faceImageFilePath, new BitmapFactory.Options());


                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();

                            Log.d("enrol_mode_manual", "offline");
                            // ManualEnrollSuccess reads this path back from preferences to build
                            // its offline record.
                            LifeConfigs.setPreferences("cust_face_path", faceImageFilePath, getApplicationContext());

                            Intent intent1 = new Intent(getApplicationContext(), ManualEnrollSuccess.class);
                            intent1.putExtra("enrollment_mode","offline");
                            intent1.putExtra("proposal_id",proposalNumber);
                            // Both unstable-face flags travel to the success screen, which stores
                            // them in the offline record.
                            intent1.putExtra("customerUnstableFace", isUnstableFaceDetected);
                            intent1.putExtra("agentUnstableFace", agentUnstableFace);
                            startActivity(intent1);
                            finish();

                        } else {
                            // A result without an image path counts as a failure at once, with no
                            // retry.
                            startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                            finish();
                            Toast.makeText(this, "No face detected, Try again", Toast.LENGTH_SHORT).show();
                        }
                    } else if (isUnstableFaceDetected) {

                        // Trace: 3 becomes 2 on the first unstable result and the retry runs
                        // normally; 2 becomes 1 on the second and the last attempt is launched.
                        // The online branch decrements the same counter.
                        UNSTABLE_FACE_LIMIT--;

                        if (UNSTABLE_FACE_LIMIT > 1) {

                            enrollFace(false);
                        } else {
                            enrollFace(true);
                            // Set after launching, yet before that capture's result can be
                            // handled, since the result comes back in a later onActivityResult
                            // call.
                            unstableFaceDetectedFlag = true;
                        }
                    } else if (isFaceDetected) {

                        if (!isEyeBlinkDetected) {

                            // With the counter at 3, the first two blink-less results show a retry
                            // dialog and the third opens the failure screen.
                            if (MAX_ATTEMPT_ENROLL_OFFLINE > 1) {
                                MAX_ATTEMPT_ENROLL_OFFLINE--;
                                String message2 = "Try again";
                                String message1 = "Eye blink is not detected";

                                dialogFragmentAlert(message1, message2);
                            } else {

                                startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                                finish();
                            }
                        }
                    } else {
                        // Uses the same counter as the blink case, so blink-less and face-less
                        // results together use up the same retries.
                        if (MAX_ATTEMPT_ENROLL_OFFLINE > 1) {
                            MAX_ATTEMPT_ENROLL_OFFLINE--;
                            String message2 = "Try Again";
                            String message1 = getString(R.string.string_diag_frag3_no_face_detected);
                            // Unlike dialogFragmentAlert, this dialog leaves the launch controls
                            // enabled.
                            show3BtnAlert(TAG, "Face Not Detected", message1, message2, Utility.DIALOG_FRAG3_FACE_NOT_DETECTED);
                        } else {

                            startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                            finish();
                        }
                    }
                }
            }
        } else if (requestCode == CAPTURE_FACE_ONLINE) {
            Log.d("manual_enroll", "online req");

            // Mirrors the offline branch, but counts with MAX_ATTEMPT_ENROLL, and an accepted
            // result stays on this screen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                FaceSDKResult faceSDKResult = data.getParcelableExtra("FACE_SDK_RESULT");

                if (faceSDKResult != null) {


                    Log.d("online", faceSDKResult.toString());
                    Boolean isEyeBlinkDetected = faceSDKResult.isEyeBlinkDetected();
                    Boolean isTimedOut = faceSDKResult.isTimeout();
                    Boolean isFaceDetected = faceSDKResult.isFaceDetected();
                    String onlineFaceImagePath = faceSDKResult.getFaceImagePath();
                    Boolean isUnstableFaceDetected = faceSDKResult.isUnstableFaceDetected();

                    if (isEyeBlinkDetected && isFaceDetected || (unstableFaceDetectedFlag && isFaceDetected)) {


                        // No navigation here; the success or failure screen is opened by
                        // handleEnrollmentResult.
                        LifeConfigs.setPreferences("online_customer_face_path", onlineFaceImagePath, getApplicationContext());
                    } else if (isUnstableFaceDetected) {

                        // Same counter as the offline branch, so unstable results in both modes
                        // add up toward the last attempt.
                        UNSTABLE_FACE_LIMIT--;

                        if (UNSTABLE_FACE_LIMIT > 1) {

                            enrollFace(false);
                        } else {
                            enrollFace(true);
                            unstableFaceDetectedFlag = true;
                        }
                    } else if (isFaceDetected) {

                        if (!isEyeBlinkDetected) {

                            if (MAX_ATTEMPT_ENROLL > 1) {
                                MAX_ATTEMPT_ENROLL--;

                                String message2 = "Try again";
                                String message1 = "Eye blink is not detected";

                                dialogFragmentAlert(message1, message2);
                            } else {

                                startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                                finish();
                            }
                        }
                    } else {
                        if (MAX_ATTEMPT_ENROLL > 1) {
                            MAX_ATTEMPT_ENROLL--;
                            String message2 = "Try Again";
                            String message1 = getString(R.string.string_diag_frag3_no_face_detected);
                            show3BtnAlert(TAG, "Face Not Detected", message1, message2, Utility.DIALOG_FRAG3_FACE_NOT_DETECTED);
                        } else {

                            startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
                            finish();
                        }
                    }
                }
            }
        }

        // Reached for every request code after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The "tag" entry is always this activity's TAG. commitAllowingStateLoss lets this run from
     * onActivityResult after state was saved, at the cost of the fragment possibly not being
     * restored.
     */
    private void dialogFragmentAlert(String title, String message) {
        // Disabling the button and the image click keeps a capture from being started from behind
        // the dialog.
        mEnrollFaceBtn.setEnabled(false);
        mEnrollImageView.setClickable(false);
        DialogFragment newFragment = new DialogFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("message", message);
        b.putString("tag", TAG);
        newFragment.setArguments(b);
        // Replacing into frag_manual_kyc removes any dialog already shown there, and the
        // back-stack entry lets the default back handling pop it.
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.frag_manual_kyc, newFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Uses the same container and commit as dialogFragmentAlert, so a new dialog replaces the one
     * shown; tag, title, both messages and the code go to the fragment as arguments.
     */
    public void show3BtnAlert(String tag, String title, String message1, String message2, int code) {
        DialogFragment3 newFragment = new DialogFragment3();
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putString("title", title);
        b.putString("message1", message1);
        b.putString("message2", message2);
        b.putInt("code", code);
        newFragment.setArguments(b);
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.frag_manual_kyc, newFragment).addToBackStack(null).commitAllowingStateLoss();

    }


    @Override
    public void onBackPressed() {
        // The default handling runs first, then the login screen opens and this activity finishes
        // on every back press, including one that only pops a dialog.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), AgentLoginActivity.class));
        finish();
    }


    /**
     * The argument is ignored. Each call starts a non-final capture, offline or online as
     * enrollFace chooses.
     */
    public void retryFaceCapture(String str) {
        enrollFace(false);
    }

    @Override
    public void handleEnrollmentResult(EnrollmentResult result) {

        String enrollResult = result.getStatus();

        Log.d("manual_enroll2", enrollResult);
        // Only a status of "success", in any letter case, opens the success screen; "failed" and
        // every other value open the failure screen.
        if (enrollResult.equalsIgnoreCase("success")) {

            Log.d("enrol_mode_manual", "online");

            Intent intent1 = new Intent(getApplicationContext(), ManualEnrollSuccess.class);
            // No unstable-face extras are sent here, and ManualEnrollSuccess stores no record in
            // online mode.
            intent1.putExtra("enrollment_mode","online");
            intent1.putExtra("proposal_id",proposalNumber);
            startActivity(intent1);
            finish();


        } else if (enrollResult.equalsIgnoreCase("failed")) {
            startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), AdhaarResultFailed.class));
            finish();
        }
    }

    /**
     * These RestResultHandler callbacks are empty; this screen acts only on enrollment results and
     * errors.
     */
    @Override
    public void handleVerificationResult(VerificationResult result) {

    }

    @Override
    public void handleActivationResult(ActivationResult result) {

    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse response) {

    }

    @Override
    public void handleErrors(String errorMessage) {

        // "timeout" is a failed request; anything else is the status code of a server error.
        if (errorMessage.equalsIgnoreCase("timeout")) {
            // Only the timeout toast is posted to the UI thread; the other toast is shown on
            // whichever thread calls this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ManualEnrollActivity.this, "No Internet Connection, Please connect with internet", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(ManualEnrollActivity.this, "Network Error. Please Try again later", Toast.LENGTH_LONG).show();
        }
    }


}
