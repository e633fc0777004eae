/*
 * Collects a proposal number and either verifies it with the server or stores it locally, then
 * opens KycEntryActivity. The submit button picks the mode: a stored "offline"
 * PROPOSAL_PROCESS_STATUS or no network sends the number down the offline path, otherwise it goes
 * online. Both paths first look for a duplicate in the local proposal database through a
 * LocalDataSource callback. Offline then inserts and moves on at once. Online calls
 * verifyProposalNumber and waits for proposalNumberVerificationComplete, which inserts the number
 * only after the server accepts it. The progress dialog shown for the server call is cancelled by
 * that completion method or by networkError.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.database.DataSource;
import com.zennetia.android.app.atlaslife.database.LocalDataSource;
import com.zennetia.android.app.atlaslife.database.Proposal;
import com.zennetia.android.app.atlaslife.database.ProposalDatabase;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.util.AppExecutors;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;

import java.util.Date;

public class ProposalActivity extends AppCompatActivity {
    private static final String TAG = ProposalActivity.class.getSimpleName();
    public static int REQUEST_CODE_EKYC = 5;
    public static int REQUEST_CODE_EKYC_FACE_VERIFY = 6;
    public static int REQUEST_CODE_SELFIE_FACE_VERIFY = 7;
    private TextView mTitleProposal, mPropTv1;
    private int ekycVerificationCount = 0;
    private ProgressDialog progressDialog;
    private Button mSubmitProposalBtn;

    private String ekycEnrollmentId = "YOUR_EKYC_ENROLLMENT_ID";

    private EditText editTextProposalNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_proposal);

        editTextProposalNumber = findViewById(R.id.editTextProposalNumber);
        mSubmitProposalBtn = findViewById(R.id.submit_proposal);
        mTitleProposal = findViewById(R.id.title_proposal);
        mPropTv1 = findViewById(R.id.proposal_tv1);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mTitleProposal.setTypeface(typeface);
        mPropTv1.setTypeface(typeface);

        // Tapping the background hides the keyboard; returning false leaves the touch unconsumed.
        RelativeLayout rl = findViewById(R.id.activity_proposal);
        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        mSubmitProposalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline mode sticks: once "offline" is stored, later submits skip the network
                // check, and nothing in this class sets the value back.
                if (LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", getApplicationContext()).equalsIgnoreCase("offline")) {
                    Log.d("enrol_mode_doc", "offline");
                    insertProposalToDb(editTextProposalNumber.getText().toString(), true);
                } else if (LifeConfigs.isNetworkAvailable(getApplicationContext())) {
                    Log.d("enrol_mode_doc", "online");
                    insertProposalToDb(editTextProposalNumber.getText().toString(), false);
                } else {
                    Log.d("enrol_mode_doc", "offline");
                    // No network is recorded as "offline" so that later submits stay on the
                    // offline path.
                    LifeConfigs.setPreferences("PROPOSAL_PROCESS_STATUS", "offline", getApplicationContext());
                    insertProposalToDb(editTextProposalNumber.getText().toString(), true);
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying...");


    }

    /**
     * Passes on the agentUnstableFace flag from its own intent (false if absent) along with the
     * proposal number, then finishes so back does not return here.
     */
    private void processOffline() {
        Boolean agentUnstableFace = getIntent().getBooleanExtra("agentUnstableFace", false);

        Intent kycEntry = new Intent(getApplicationContext(), KycEntryActivity.class);
        kycEntry.putExtra("proposal_number", editTextProposalNumber.getText().toString());
        kycEntry.putExtra("agentUnstableFace", agentUnstableFace);
        startActivity(kycEntry);
        finish();
    }

    /*Sending proposal number for verification to REST*/
    public void verifyProposalNumber() {
        // Resets the verification count and uses the client ID that OTPActivity stored after OTP
        // verification. The dialog is shown through runOnUiThread because this method is reached
        // from a data-source callback.
        ekycVerificationCount = 0;
        String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getApplicationContext());
        RestClient restClient = new RestClient("https://203.0.113.20:8080/atlas/api/v10/", this);
        restClient.verifyProposalNumber(clientId, editTextProposalNumber.getText().toString());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    /**
     * Clears the field and shows a ten-second Snackbar anchored on the currently focused view.
     */
    public void networkError() {
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editTextProposalNumber.setText("");
            }
        });

        Snackbar.make(getCurrentFocus(), "No Internet Connection, Try again.", 10000).show();
    }

    public void proposalNumberVerificationComplete(ActivationResult activationResult) {
        progressDialog.cancel();
        // A case-insensitive "failed" status is reported as a duplicate; any other status counts
        // as accepted.
        if (activationResult.getStatus().equalsIgnoreCase("failed")) {
            editTextProposalNumber.setText("");
            Snackbar.make(getCurrentFocus(), "Duplicate proposal number, Try again.", Snackbar.LENGTH_LONG).show();
        } else {
            // On the online path the number is only checked for emptiness here, after the server
            // round trip.
            if (!validate()) {
                Snackbar.make(getCurrentFocus(), "Enter proposal number", Snackbar.LENGTH_LONG).show();
            } else {
                LifeConfigs.setPreferences("proposal_id", editTextProposalNumber.getText().toString(), getApplicationContext());
                // Kept locally only once the server has accepted it, so a failed check can be retried.
                LocalDataSource.getInstance(new AppExecutors(), ProposalDatabase.getInstance(getApplicationContext()).proposalDao())
                        .insertProposal(new Proposal(editTextProposalNumber.getText().toString(), new Date()));
                Log.d(TAG, "onInserted: Inserted while Online ");
                Intent intent = new Intent(getApplicationContext(), KycEntryActivity.class);
                intent.putExtra("proposal_number", editTextProposalNumber.getText().toString());
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * True when the trimmed text is non-empty, so a number made only of spaces fails.
     */
    private boolean validate() {

        return !(editTextProposalNumber.getText().toString().trim().isEmpty());
    }

    private void insertProposalToDb(String proposalNumber, boolean isOffline) {

        // Fetches the database singleton and LocalDataSource on each submit.
        ProposalDatabase proposalDatabase = ProposalDatabase.getInstance(getApplicationContext());
        LocalDataSource localDataSource = LocalDataSource.getInstance
                (new AppExecutors(), proposalDatabase.proposalDao());

        if (isOffline) {

            // Validation comes before the lookup, so an empty number is never stored offline.
            if (!validate()) {
                Snackbar.make(getCurrentFocus(), "Enter proposal number", Snackbar.LENGTH_LONG).show();
                return;
            }

            // A number already held locally is rejected with a Snackbar, and nothing is inserted.
            localDataSource.findByProposalNumber(proposalNumber, new DataSource.ProposalInsertedCallback() {
                @Override
                public void onAlreadyInserted() {
                    Snackbar.make(findViewById(R.id.activity_proposal), "Duplicate proposal number. ", Snackbar.LENGTH_LONG).show();
                }

                @Override
                public void onNewProposal() {
                    localDataSource.insertProposal(new Proposal(proposalNumber, new Date()));
                    Log.d(TAG, "onInserted: Inserted while Offline ");
                    processOffline();
                }
            });
        } else {
            // The online path also checks locally first, so only numbers not yet stored reach the
            // server.
            localDataSource.findByProposalNumber(proposalNumber, new DataSource.ProposalInsertedCallback() {
                @Override
                public void onAlreadyInserted() {
                    Snackbar.make(findViewById(R.id.activity_proposal), "Duplicate proposal number. ", Snackbar.LENGTH_LONG).show();
                }

                @Override
                public void onNewProposal() {
                    verifyProposalNumber();
                }
            });
        }
    }
}
