/*
 * Entry screen that either sends a returning agent straight to the splash screen or offers a
 * register button that starts dependency checking. On start it records the installed versionCode
 * and, when online, asks a REST client for the store version; the reply comes back through
 * handleEnrollmentResult, which disables the button while a newer version exists. Tapping the
 * button launches FaceCaptureActivity, and onActivityResult sends a "YES" dependency answer to
 * ActivationScreen and any other answer to an alert. Alerts are built by showAlert as a
 * DialogFragment placed into the frag_launcher container.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

public class LauncherActivity extends AppCompatActivity implements
        RestResultHandler {

    // check dependencies
    private static final int CHECK_DEPENDENCY = 1;
    /**
     * Request code handled in onActivityResult: an OK result with a stored face ID forwards to
     * login and closes this screen.
     */
    private static final int REQUEST_CODE_OLD_FACEID = 2;

    private static final int CHECK_DEPENDENCIES = 5;
    private static final String TAG = LauncherActivity.class.getSimpleName();
    private Button mRegisterBtn;
    private TextView mTitleText;
    private TextView mMiddleText;

    /**
     * Installed versionCode as a decimal string, filled by checkVersionCode and compared against
     * the store version in handleEnrollmentResult.
     */
    private String currentVersion;
    /**
     * Set true only when handleEnrollmentResult sees a store version higher than the installed
     * one.
     */
    private Boolean isUpdateAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);
        initViews();

    }

    private void initViews() {
        // currentVersion is assigned synchronously inside checkVersionCode, while the store
        // version arrives later through the RestResultHandler callbacks.
        checkVersionCode();
        isUpdateAvailable = false;

        mRegisterBtn = (Button) findViewById(R.id.next_btn);
        mTitleText = (TextView) findViewById(R.id.title_launcher);
        mMiddleText = (TextView) findViewById(R.id.middle_text);
        Typeface typeface = Typeface.createFromAsset(
                getAssets(), "fonts/segoeuil.ttf");


        mRegisterBtn.setTypeface(typeface);
        changeFonts();
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the face capture is not started and an alert is shown instead.
                if (LifeConfigs.isNetworkAvailable(getApplicationContext())) {
                    checkDependencies(true);
                } else {
                    showAlert("close", getString(R.string.msg_no_internet), getString(R.string.ok));
                }

            }
        });


        // A stored face ID together with any status other than deactivated skips registration; a
        // missing status counts too, because equals(null) is false. finish() keeps this screen out
        // of the back stack.
        if (LifeConfigs.getPreferences("agentFaceId", getApplicationContext()) != null
                && !LifeConfigs.STATUS_DEACTIVATED.equals(retrieveActivationStatus())) {
            forwardToLogin();
            finish();
        }

    }

    private void checkVersionCode() {

        if (LifeConfigs.isNetworkAvailable(getApplicationContext())) {
            // The request is only made when online; its reply is delivered to this activity as the
            // RestResultHandler passed in.
            RestClient client = new RestClient("https://203.0.113.1:8080/atlas/api/", this);
            client.getPlaystoreAppVersion();

        }

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            // For example, versionCode 14 becomes "14", which handleEnrollmentResult later parses
            // back to an int.
            currentVersion = String.valueOf(info.versionCode);
            Log.d("version code: ", currentVersion + "");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * showInstructions is wrapped in FaceSDKSettings under the "FACE_SDK_SETTINGS" extra, and the
     * reply returns to onActivityResult with CHECK_DEPENDENCY.
     */
    public void checkDependencies(boolean showInstructions) {

        Intent i = new Intent(this, FaceCaptureActivity.class);
        FaceSDKSettings faceSDKSettings = new FaceSDKSettings(showInstructions);
        i.putExtra("FACE_SDK_SETTINGS", faceSDKSettings);
        startActivityForResult(i, CHECK_DEPENDENCY);


    }

    private void changeFonts() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mMiddleText.setTypeface(typeface);
        mTitleText.setTypeface(typeface);

    }


    /**
     * finish() stops the back button from returning to this screen after activation starts.
     */
    public void registerMobile() {

        Intent i = new Intent(getApplicationContext(), ActivationScreen.class);
        startActivity(i);
        finish();
    }

    /**
     * Does not finish this activity itself; each caller calls finish() afterwards.
     */
    public void forwardToLogin() {

        Intent i = new Intent(getApplicationContext(), SpalshScreen.class);
        startActivity(i);
    }

    public String retrieveActivationStatus() {
        return LifeConfigs.getPreferences("SHARED_PREF_KEY_ACTIVATION_STATUS", getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHECK_DEPENDENCY) {

            // A cancelled result or null data does nothing, so the register button stays usable
            // for another try.
            if (resultCode == Activity.RESULT_OK && data != null) {

                String extra = data.getStringExtra("INTENT_EXTRA_DEPENDENCY_AVAILABILITY");
                if (extra != null) {

                    Log.d("Dependency: ", extra);

                    // The check ignores case, so "yes" or "Yes" also counts as available; any
                    // other non-null value shows the dependency alert.
                    if (!extra.equalsIgnoreCase("YES")) {
                        showAlert("close", getString(R.string.msg_check_dependencies), getString(R.string.ok));
                    } else {
                        registerMobile();
                    }
                } else {
                    showAlert("close", getString(R.string.msg_check_dependencies), getString(R.string.ok));
                }
            }
        } else if (requestCode == REQUEST_CODE_OLD_FACEID) {

            if (resultCode == Activity.RESULT_OK) {

                if (LifeConfigs.getPreferences("agentFaceId", getApplicationContext()) != null) {
                    forwardToLogin();
                    finish();
                }
            }
        }
    }

    /**
     * The three values are stored under "tag", "title" and "message". addToBackStack lets Back pop
     * the dialog, and commitAllowingStateLoss lets the commit go through even after instance state
     * has been saved, for example when called from onActivityResult.
     */
    private void showAlert(String tag, String title, String message) {

        DialogFragment dF = new DialogFragment();
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putString("title", title);
        b.putString("message", message);
        dF.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_launcher, dF).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The activation, customer-list and verification callbacks are left empty, so those results
     * are ignored here.
     */
    @Override
    public void handleActivationResult(ActivationResult result) {

    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse customers) {

    }

    @Override
    public void handleVerificationResult(VerificationResult result) {

    }

    /**
     * Store version reply. Both values are parsed as ints, so they must be decimal digits: store
     * "15" against installed "14" disables the button and shows the update alert, while "14"
     * against "14" re-enables it.
     */
    @Override
    public void handleEnrollmentResult(EnrollmentResult result) {
        if (result.getVersion() != null) {
            int playStoreVersion = Integer.parseInt(result.getVersion());

            Log.d("play_store_version", playStoreVersion + "");
            if (playStoreVersion > Integer.parseInt(currentVersion)) {
                mRegisterBtn.setEnabled(false);
                isUpdateAvailable = true;
                Log.d("version", "There is a new version of F2F available. Please update now.");
                showAlert(TAG, "There is a new version of F2F available. Please update now.", "UPDATE");



            } else {
                mRegisterBtn.setEnabled(true);
                isUpdateAvailable = false;
            }

        }
    }

    @Override
    public void handleErrors(String result) {

    }

    /**
     * The store URI is built from this app's package name; link only decides whether anything
     * happens. When no app can handle the market: scheme, the web listing is opened instead.
     */
    public void updateAppVersion(String link) {

        if (link != null) {
            mRegisterBtn.setEnabled(true);
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // no store app installed, fall back to the browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }


        }
    }


}
