/*
 * Lets the agent choose a KYC path for a proposal whose number arrives in the launching intent's
 * extras, along with an agentUnstableFace flag. The Aadhaar button only shows a toast saying eKYC
 * is disabled; the manual button forwards the proposal number and flag to ManualEnrollActivity and
 * closes this screen. eKYC starts EkycActivity for a result, and onActivityResult shows an alert
 * only for the selfie face-verification request code. Back leads to AgentLoginActivity.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;

import java.security.MessageDigest;

public class KycEntryActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 82;
    private static final String TAG = "KycEntryActivity";

    private int ekycVerificationCount = 0;
    private Button mAdhaarKycBtn, mManualKycBtn;

    /**
     * Request codes for startActivityForResult: 5 is used for EkycActivity, while onActivityResult
     * checks only 7.
     */
    public static int REQUEST_CODE_EKYC = 0x05;
    public static int REQUEST_CODE_EKYC_FACE_VERIFY = 0x06;
    public static int REQUEST_CODE_SELFIE_FACE_VERIFY = 0x07;

    private String ekycEnrollmentId = "2e2bf4b2-9953-42a8-9e60-f17f9d066c46";
    private RequestQueue requestQueue;
    private String saCode, salt;
    private String proposalNumber, processMode;
    private ProgressDialog progressDialog;
    private Boolean agentUnstableFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_kyc_entry);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_out);

        requestQueue = Volley.newRequestQueue(KycEntryActivity.this);

        mAdhaarKycBtn = (Button)findViewById(R.id.aadhaar_kyc);
        mManualKycBtn = (Button)findViewById(R.id.manual_kyc);

        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/segoeuil.ttf");
        mManualKycBtn.setTypeface(type);
        mAdhaarKycBtn.setTypeface(type);
        // getExtras() returns null when the intent carries no extras, and this line then throws,
        // so callers must pass proposal_number.
        proposalNumber = getIntent().getExtras().getString("proposal_number");
        processMode = LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", getApplicationContext());

        mAdhaarKycBtn.setOnClickListener(this);
        mManualKycBtn.setOnClickListener(this);

        // Defaults to false when the extra is absent; the boxed value is passed on unchanged to
        // ManualEnrollActivity.
        agentUnstableFace=getIntent().getBooleanExtra("agentUnstableFace",false);

    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.aadhaar_kyc:
                Toast.makeText(this, "Aadhaar eKYC is disabled", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.manual_kyc:
                Log.d("kyc", "manual");
                manualKYC();
                break;
        }

    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes of base as 64 lowercase hex characters.
     */
    public static String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving ff instead
                // of ffffffff.
                String hex = Integer.toHexString(0xff & hash[i]);
                // Single-digit values are zero-padded, so byte 0x0a becomes 0a and every byte adds
                // exactly two characters.
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ex) {
            // Checked exceptions from getInstance or getBytes are rethrown unchecked, so callers
            // need no try block.
            throw new RuntimeException(ex);
        }
    }

    private void manualKYC() {
        Intent intent = new Intent(getApplicationContext(), ManualEnrollActivity.class);
        intent.putExtra("proposal_number",proposalNumber);
        intent.putExtra("agentUnstableFace",agentUnstableFace);
        startActivity(intent);
        // Finishing removes the chooser, so Back from the manual enrollment screen does not return
        // here.
        finish();
    }

    public void eKYC() {
        Log.d(TAG, "cID: " + LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getApplicationContext()));
        Log.d(TAG, "pnr: " + proposalNumber);
        Intent intent = new Intent(getApplicationContext(), EkycActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_PROPOSAL_NUMBER", proposalNumber);
        // The result comes back to onActivityResult with request code 5, which this class passes
        // straight to super.
        startActivityForResult(intent, REQUEST_CODE_EKYC);
    }

    public void directVerify(String pnr) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SELFIE_FACE_VERIFY) {
            if (resultCode == RESULT_OK) {
                // A null intent is ignored, and the alert shows the message extra sent by the
                // finished activity.
                if (data != null) {
                    showAlert("Alert", data.getStringExtra("message"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Same alert, but the OK button runs the given listener.
     */
    private void showAlert(String title, String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes this activity; the login screen is then started in
        // its place.
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(),AgentLoginActivity.class);
        startActivity(intent);
        finish();
    }
}
