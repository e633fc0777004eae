/*
 * Collects a 10-digit mobile number in a PinEntryEditText and sends an activation (OTP) request as
 * soon as the tenth digit is typed, showing a "Verifying..." progress dialog. The outcome arrives
 * through otpCompleted or networkError. On success the number is saved to preferences and passed
 * to OTPActivity. On failure the server message is shown in a snackbar, and on a network error the
 * field is cleared for re-entry.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private PinEntryEditText editTextMobileNumber;
    private TextView mTextView1;
    private TextView mTitleMain;
    /**
     * Created once in onCreate, shown by sendOTP and cancelled by both otpCompleted and
     * networkError.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        mTextView1 = (TextView) findViewById(R.id.main_tv1);
        editTextMobileNumber = (PinEntryEditText) findViewById(R.id.editTextMobileNumber);
        mTitleMain = (TextView) findViewById(R.id.title_main);

        Typeface typeface = Typeface.createFromAsset(
                getAssets(), "fonts/segoeuil.ttf");
        mTitleMain.setTypeface(typeface);
        mTextView1.setTypeface(typeface);
        editTextMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting a digit and retyping the tenth sends another
                // request.
                int length = editTextMobileNumber.getText().toString().length();
                Log.d("length", length + "");
                // a full 10-digit mobile number triggers the OTP request
                if (length == 10) {
                    sendOTP();
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips keyboard visibility, which hides the keyboard when it
                    // is open once the number is complete.
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                }

            }
        });


        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Verifying...");
    }

    public void forwardToLogin() {

        Intent i = new Intent(this, AgentLoginActivity.class);
        startActivity(i);
    }

    public void sendOTP() {
        // Sends the field's current text, which is 10 characters when called from the watcher; the
        // dialog is shown after the request has started.
        RestClient restClient = new RestClient("https://203.0.113.1:8080/atlas/api/v10/", this);
        restClient.activate(editTextMobileNumber.getText().toString());
        progressDialog.show();
    }

    public void otpCompleted(ActivationResult result) {

        progressDialog.cancel();
        // The status is compared ignoring case, so "SUCCESS" also counts as success.
        if (result.getStatus().equalsIgnoreCase("success")) {
            // The number is kept under "agent_mobile_number" in preferences and is also passed as
            // the "mobileNumber" extra.
            LifeConfigs.setPreferences("agent_mobile_number", editTextMobileNumber.getText().toString(), getApplicationContext());

            Intent intent = new Intent(MainActivity.this, OTPActivity.class);
            intent.putExtra("mobileNumber", editTextMobileNumber.getText().toString());
            startActivity(intent);
            // finish() stops Back from the OTP screen from returning to number entry.
            finish();


        } else {

            // LENGTH_INDEFINITE keeps the message visible until it is dismissed or replaced.
            Snackbar.make(findViewById(R.id.activity_result), result.getMessage(), Snackbar.LENGTH_INDEFINITE).show();

        }

    }

    public void networkError() {

        progressDialog.cancel();
        // Clearing the field is posted to the UI thread, so it also works when this method is
        // called from another thread. The length drops to 0, so the next full number sends a new
        // request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                editTextMobileNumber.setText("");

            }
        });
        // Shown for 10000 ms rather than a standard Snackbar duration.
        Snackbar.make(getCurrentFocus(), "No Internet Connection/Server down, Try again", 10000).show();


    }

    public String retrieveActivationStatus() {
        return LifeConfigs.getPreferences("SHARED_PREF_KEY_ACTIVATION_STATUS", getApplicationContext());
    }

    /**
     * The OK button has a null listener, so it only dismisses the dialog.
     */
    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
