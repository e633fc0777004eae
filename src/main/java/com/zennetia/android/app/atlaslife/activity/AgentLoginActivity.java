/*
 * Runs the agent login screen. Face capture starts the proposal flow, and the screen also offers
 * entry points to offline and completed KYC data. On creation it requests any missing camera or
 * storage permission, asks the server for the store version of the app, warns about offline
 * proposals still waiting when online, and deletes proposals older than 90 days. A face tap first
 * launches FaceCaptureActivity as a dependency check, then launches it again for verification.
 * That second launch is online or offline depending on connectivity, and each result returns
 * through onActivityResult by request code. Offline success opens ProposalActivity directly, while
 * online success only stores the face path, and ProposalActivity is opened from
 * handleVerificationResult. Failed attempts count down toward a one-minute lock, and all alerts
 * and secondary screens replace the contents of one fragment container.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.callbacks.VerifyAgentCallbackHandler;
import com.zennetia.android.app.atlaslife.database.LocalDataSource;
import com.zennetia.android.app.atlaslife.database.ProposalDatabase;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment2;
import com.zennetia.android.app.atlaslife.fragment.DialogFragment3;
import com.zennetia.android.app.atlaslife.fragment.KycSuccessListFragment;
import com.zennetia.android.app.atlaslife.fragment.OfflineDataFragment;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;
import com.zennetia.android.app.atlaslife.util.AppExecutors;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.app.atlaslife.util.Utility;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Serves as the click listener for its own views and as the RestResultHandler passed to each
 * RestClient it creates, so server replies arrive in the handle* methods below.
 */
public class AgentLoginActivity extends AppCompatActivity implements View.OnClickListener, RestResultHandler {
    /**
     * These three views are static, so they belong to the class rather than one instance, and each
     * onCreate rebinds them to the newest layout.
     */
    public static Button mLoginFaceBtn;
    public static ImageView mLoginFaceView;
    public static Button mLoginLockedBtn;
    private static final String TAG = AgentLoginActivity.class.getSimpleName();
    /**
     * Never assigned, so it holds the int default of 0.
     */
    public static int REQUEST_CODE_FACE_ENROLL;
    public static int REQUEST_CODE_FACE_VERIFY = 1;
    private TextView mTitlelogin, mTap;
    private RelativeLayout mOfflineDataBtnLayout, mKycSuccessDataBtnLayout;
    private Typeface typeface;
    /**
     * Online attempts left before the lock. A failure while the value is above 1 decrements it and
     * shows an alert, and a failure at 1 locks. Starting from 5, the first four failures alert
     * (5→4→3→2→1) and the fifth locks the screen.
     */
    private int MAX_ATTEMPT_LOGIN = 5;
    /**
     * Same countdown as MAX_ATTEMPT_LOGIN, but for the offline path; LockedScreen resets both
     * counters to 5 after the lock ends.
     */
    private int MAX_ATTEMPT_LOGIN_OFFLINE = 5;
    /**
     * Request code for the dependency-check launch of FaceCaptureActivity, matched in
     * onActivityResult.
     */
    private static final int CHECK_DEPENDENCIES = 5;
    boolean checkCon;
    private static final int VERIFY_FACE_ONLINE = 22;
    private static final int VERIFY_FACE_OFFLINE = 88;
    /**
     * Unstable-face countdown shared by both verification paths and never reset by the lock. From
     * 3, the first unstable result leaves 2 and retries normally. The second leaves 1, retries
     * with unstable-frame checking on, and sets unstableFaceDetectedFlag.
     */
    int UNSTABLE_FACE_LIMIT = 3;
    /**
     * Once true, a result with a detected face is accepted even without an eye blink, on both
     * paths.
     */
    boolean unstableFaceDetectedFlag = false;
    private String currentVersion;
    /**
     * Set from the server's version reply. While true, onBackPressed does nothing, so the update
     * alert cannot be dismissed with the back key.
     */
    private Boolean isUpdateAvailable;

    /**
     * Recomputed before every verification launch as "API level 21 or higher" and passed into
     * FaceSDKSettings.
     */
    private Boolean isExposureDisable = false;
    /**
     * Owns the delayed unlock posted by LockedScreen, so onDestroy can cancel it.
     */
    private final Handler lockHandler = new Handler();

    /**
     * Each permission here that is not yet granted is requested together with the others in
     * checkPermissions.
     */
    String[] permissions = {WRITE_EXTERNAL_STORAGE, CAMERA};
    private static final int MULTIPLE_PERMISSIONS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags are set before setContentView so the layout is created without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_agent_login);
        // Permission and version checks run before the views are bound. The version reply later
        // disables those views, which is safe only once they exist.
        checkPermissions();
        isUpdateAvailable = false;
        checkVersionCode();
        mTitlelogin = (TextView) findViewById(R.id.title_agent_login);
        mTap = (TextView) findViewById(R.id.tap_to_login);
        mLoginFaceBtn = (Button) findViewById(R.id.login_face_btn);
        mLoginFaceView = findViewById(R.id.login_face);
        mLoginLockedBtn = (Button) findViewById(R.id.login_face_btn_disable);
        mOfflineDataBtnLayout = (RelativeLayout) findViewById(R.id.offline_icon_view_layout);
        mKycSuccessDataBtnLayout = (RelativeLayout) findViewById(R.id.dashboard_icon_view_layout);

        // The same asset font is applied to the title, the tap hint and both login buttons.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mTitlelogin.setTypeface(typeface);
        mTap.setTypeface(typeface);
        mLoginFaceBtn.setTypeface(typeface);
        mLoginLockedBtn.setTypeface(typeface);

        mLoginFaceBtn.setOnClickListener(this);
        mLoginFaceView.setOnClickListener(this);
        mOfflineDataBtnLayout.setOnClickListener(this);
        mKycSuccessDataBtnLayout.setOnClickListener(this);
        Log.d("tag", TAG);
        // Runs before pendingProposalsCheck, which reads the shared Utility.mDataList list.
        Utility.retrieveKYC(getApplicationContext());

        // The offline-proposal prompt comes before old-proposal cleanup, so its count reflects
        // mDataList as loaded here, not the database after deletion.
        pendingProposalsCheck();
        deleteOldProposalsFromDb();
    }

    /**
     * Prompts only when the network is up and Utility.mDataList holds at least one entry. Nothing
     * happens offline or with an empty list.
     */
    private void pendingProposalsCheck() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            if (Utility.mDataList.size() > 0) {
                String message;
                // Picks singular or plural wording. A size of 1 gives "You have 1 offline proposal
                // to be submitted.", and a size of 3 gives "...3 offline proposals...".
                if (Utility.mDataList.size() == 1) {
                    message = String.format(Locale.ENGLISH,
                            "You have %d offline proposal to be submitted.",
                            Utility.mDataList.size()
                    );
                } else {
                    message = String.format(Locale.ENGLISH,
                            "You have %d offline proposals to be submitted.",
                            Utility.mDataList.size()
                    );
                }

                // Login stays disabled while the prompt is shown. onBackPressed re-enables it,
                // unless an update is pending.
                mLoginFaceBtn.setEnabled(false);
                mLoginFaceView.setEnabled(false);
                show2BtnAlert(TAG, message, "View",
                        "Not now", Utility.DIALOG_FRAG2_PROPOSAL_CHECK);
            }
        }
    }

    /**
     * Deletes proposals older than 90 days from the local database
     */
    private void deleteOldProposalsFromDb() {
        // Builds the data source from the singleton database's proposal DAO, with a new
        // AppExecutors each call.
        ProposalDatabase proposalDatabase = ProposalDatabase.getInstance(getApplicationContext());
        AppExecutors appExecutors = new AppExecutors();
        LocalDataSource localDataSource = LocalDataSource.getInstance(appExecutors, proposalDatabase.proposalDao());
        Calendar calendar = Calendar.getInstance();
        // The cutoff is exactly 90 calendar days before now, keeping the current time of day.
        // Proposals dated before that instant are passed for deletion.
        calendar.add(Calendar.DAY_OF_YEAR, -90);
        localDataSource.deleteProposal(calendar.getTime());
    }

    /**
     * Sending device information to server
     */
    private void sendDeviceInformation() {
        boolean isDeviceInfoSent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("SHARED_PREF_FLAG_DEVICE_DATA_SENT", false);
        Log.d(TAG, "sendDeviceInformation: " + isDeviceInfoSent);
        if (!isDeviceInfoSent) {
            if (LifeConfigs.isNetworkAvailable(getApplicationContext())) {
                try {
                    String deviceType = String.valueOf(40);
                    String deviceModelNumber = Build.MODEL;
                    String OSVersion = String.valueOf(Build.VERSION.SDK_INT);
                    String deviceBrandName = Build.MANUFACTURER;
                    String branchId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getApplicationContext());
                    RestClient restClient = new RestClient("https://203.0.113.10:8080/atlas/api/v10/", this);
                    restClient.sendDeviceInfo(branchId, deviceType, deviceModelNumber, OSVersion, deviceBrandName, getApplicationContext());
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Requests the store version only when online, so offline no update check runs. The installed
     * versionCode is read afterwards, as a string, for comparison in handleEnrollmentResult.
     */
    private void checkVersionCode() {
        // Checking if a new version available in play store or not?
        if (LifeConfigs.isNetworkAvailable(getApplicationContext())) {
            RestClient restClient1 = new RestClient("https://203.0.113.10:8080/atlas/api/", this);
            restClient1.getPlaystoreAppVersion();
        }
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            // Stored as a string because handleEnrollmentResult parses it back with
            // Integer.parseInt. It stays null if the package lookup fails.
            currentVersion = String.valueOf(info.versionCode);
            Log.d("version code: ", "" + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The face image and the face button both start the same flow: a dependency check with
        // instructions shown, then verification.
        switch (view.getId()) {
            case R.id.login_face:
                checkDependencies(true);
                break;
            case R.id.login_face_btn:
                checkDependencies(true);
                break;
            case R.id.dashboard_icon_view_layout:
                KycSuccessListFragment kycSuccessListFragment = new KycSuccessListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_agent_login, kycSuccessListFragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            // Login controls are disabled before the offline data screen is shown; a later back
            // press re-enables them through onBackPressed.
            case R.id.offline_icon_view_layout:
                OfflineDataFragment offlineDataFragment = new OfflineDataFragment();
                mLoginFaceView.setEnabled(false);
                mLoginFaceBtn.setEnabled(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_agent_login, offlineDataFragment).addToBackStack(null).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Skips face verification and opens ProposalActivity directly, finishing this screen so it is
     * not left behind on the back stack.
     */
    public void verifyProposal(View view) {
        startActivity(new Intent(this, ProposalActivity.class));
        finish();
    }

    /**
     * Builds a fresh popup from R.menu.options_menu on each call, anchored to the tapped view.
     */
    public void onClickImageViewOptions(View view) {
        PopupMenu popupMenu = new PopupMenu(AgentLoginActivity.this, view);
        popupMenu.inflate(R.menu.options_menu);

        invalidateOptionsMenu();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The item with id options_menu_activate calls deactivateApp, which marks the
                    // app deactivated and returns to the launcher.
                    case R.id.options_menu_activate:
                        Log.d(TAG, "options_menu_activate");
                        deactivateApp();
                        return true;

                    case R.id.options_menu_enroll_face:
                        Log.d(TAG, "options_menu_enroll_face");
                        enrollFace();
                        return true;

                    default:
                        return false;
                }
            }
        });

        popupMenu.show();

    }

    /**
     * First stage of login. FaceCaptureActivity runs with settings built only from the
     * instructions flag, and its answer about dependencies comes back under CHECK_DEPENDENCIES.
     */
    public void checkDependencies(boolean showInstructions) {
        Intent intent = new Intent(this, FaceCaptureActivity.class);
        intent.putExtra("FACE_SDK_SETTINGS", new FaceSDKSettings(showInstructions));
        startActivityForResult(intent, CHECK_DEPENDENCIES);
    }

    private void enrollFace() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void deactivateApp() {
        // The activation status preference is written before LauncherActivity starts, so the
        // launcher sees "DEACTIVATED".
        LifeConfigs.setPreferences("SHARED_PREF_KEY_ACTIVATION_STATUS", "DEACTIVATED", getApplicationContext());
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        finish();
    }

    /**
     * Chooses the path by connectivity at the moment of the call. Both paths turn guiding messages
     * off and eye-blink detection on, and pass the caller's unstable-frame flag through.
     */
    public void verifyFace(boolean detectUnstableFace) {
        if (isNetworkAvailable(getApplicationContext())) {
            Log.d("isConnect", "online");
            openFaceOnlineVerifyActivity(false, true, detectUnstableFace);

        } else {
            Log.d("isConnect", "offline");
            openFaceOfflineVerifyActivity(false, true, detectUnstableFace);

        }
    }

    /**
     * Online path. It registers a VerifyAgentCallbackHandler bound to this activity as
     * FaceCaptureActivity's static callback before launching, and the result returns under
     * VERIFY_FACE_ONLINE.
     */
    public void openFaceOnlineVerifyActivity(boolean guidingMsg, boolean eyeBlinkDetection, boolean checkUnstableFrames) {
        isExposureDisable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Set the callback handler
        FaceCaptureActivity.setmFaceSDKCallback(new VerifyAgentCallbackHandler(this));
        Intent intent = new Intent(this, FaceCaptureActivity.class);
        intent.putExtra("FACE_SDK_SETTINGS",
                new FaceSDKSettings(guidingMsg, eyeBlinkDetection, isExposureDisable, checkUnstableFrames));
        startActivityForResult(intent, VERIFY_FACE_ONLINE);
    }

    /**
     * Offline path. It sets the static callback to null so a handler left by an earlier online
     * attempt is not used, and the result returns under VERIFY_FACE_OFFLINE.
     */
    public void openFaceOfflineVerifyActivity(boolean guidingMsg, boolean eyeBlinkDetection, boolean checkUnstableFrames) {
        isExposureDisable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Clear the callback handler
        FaceCaptureActivity.setmFaceSDKCallback(null);
        Intent intent = new Intent(this, FaceCaptureActivity.class);
        intent.putExtra("FACE_SDK_SETTINGS",
                new FaceSDKSettings(guidingMsg, eyeBlinkDetection, isExposureDisable, checkUnstableFrames));
        startActivityForResult(intent, VERIFY_FACE_OFFLINE);
    }

    /**
     * Dispatches on request code. Cancelled results and results with null data are ignored on
     * every branch. A missing FACE_SDK_RESULT parcel is also ignored on both verification
     * branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHECK_DEPENDENCIES) {
            // Only when the activity returns OK with data is the dependency answer read. A
            // cancelled check shows nothing and simply leaves the screen as it was.
            if (resultCode == RESULT_OK && data != null) {
                String dependency = data.getStringExtra("INTENT_EXTRA_DEPENDENCY_AVAILABILITY");
                if (dependency != null) {
                    Log.d("Dependency: ", dependency);
                    // Any value other than "YES" (case ignored), or a missing extra, shows the
                    // dependency alert. Only "YES" moves on to verification without unstable-frame
                    // checking.
                    if (!dependency.equalsIgnoreCase("YES")) {
                        showAlert("close", getString(R.string.msg_check_dependencies), getString(R.string.ok));
                    } else {
                        verifyFace(false);
                    }
                } else {
                    showAlert("close", getString(R.string.msg_check_dependencies), getString(R.string.ok));
                }
            }
        } else if (requestCode == VERIFY_FACE_OFFLINE) {
            if (resultCode == RESULT_OK && data != null) {
                FaceSDKResult faceSDKResult = data.getParcelableExtra("FACE_SDK_RESULT");
                if (faceSDKResult != null) {
                    Log.d("faceResVerify", faceSDKResult.toString());
                    Boolean isEyeBlinkDetected = faceSDKResult.isEyeBlinkDetected();
                    Boolean isTimeOut = faceSDKResult.isTimeout();
                    Boolean isFaceDetected = faceSDKResult.isFaceDetected();
                    Boolean isFaceUnstable = faceSDKResult.isUnstableFaceDetected();

                    // Accepted when a face is detected together with a blink, or with a detected
                    // face alone once two unstable results have set unstableFaceDetectedFlag.
                    if ((isEyeBlinkDetected && isFaceDetected)
                            || (unstableFaceDetectedFlag && isFaceDetected)) {
                        Log.e(TAG, "onActivityResult: 1 ####");
                        String path = faceSDKResult.getFaceImagePath();
                        if (path != null) {
                            // The captured image file is decoded and re-encoded as full-quality
                            // JPEG in memory. ProposalActivity receives the file path through
                            // preferences, not these bytes.
                            Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byte_arr = stream.toByteArray();
                            Log.d("enrol_mode", "offline");
                            // Marks the proposal flow as offline and saves the agent face path
                            // before opening ProposalActivity, which also receives whether the
                            // capture was unstable.
                            LifeConfigs.setPreferences("PROPOSAL_PROCESS_STATUS", "offline", getApplicationContext());
                            LifeConfigs.setPreferences("agent_face_path", path, getApplicationContext());
                            Intent intent = new Intent(this, ProposalActivity.class);
                            intent.putExtra("agentUnstableFace", isFaceUnstable);
                            startActivity(intent);
                            finish();
                        } else {
                            Log.d(TAG, "onActivityResult: Face Image Path is Null");
                        }

                    } else if (isFaceUnstable) {
                        Log.e(TAG, "onActivityResult: FaceUnstable ####");
                        UNSTABLE_FACE_LIMIT--;
                        if (UNSTABLE_FACE_LIMIT > 1) {
                            verifyFace(false);
                        } else {
                            verifyFace(true);
                            unstableFaceDetectedFlag = true;
                        }

                    } else {
                        Log.e(TAG, "onActivityResult: 3 ####");
                        // A detected face with no blink alerts "Eye blink not detected" or locks.
                        // When no face is detected, the three-button "Face Not Detected" dialog is
                        // shown or the screen locks. Both spend an offline attempt.
                        if (isFaceDetected) {
                            if (!isEyeBlinkDetected) {
                                if (MAX_ATTEMPT_LOGIN_OFFLINE > 1) {
                                    MAX_ATTEMPT_LOGIN_OFFLINE--;
                                    showAlert(TAG, "Eye blink not detected", "Try again");
                                } else {
                                    LockedScreen();
                                }
                            }
                        } else {
                            if (MAX_ATTEMPT_LOGIN_OFFLINE > 1) {
                                MAX_ATTEMPT_LOGIN_OFFLINE--;
                                show3BtnAlert(TAG, "Face Not Detected", getString(R.string.string_diag_frag3_no_face_detected), "Try Again", Utility.DIALOG_FRAG3_FACE_NOT_DETECTED);
                            } else {
                                LockedScreen();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == VERIFY_FACE_ONLINE) {
            if (resultCode == RESULT_OK && data != null) {
                FaceSDKResult faceSDKResult = data.getParcelableExtra("FACE_SDK_RESULT");
                if (faceSDKResult != null) {
                    Log.d("online", faceSDKResult.toString());
                    Boolean isEyeBlinkDetected = faceSDKResult.isEyeBlinkDetected();
                    Boolean isTimeOut = faceSDKResult.isTimeout();
                    Boolean isFaceDetected = faceSDKResult.isFaceDetected();
                    String faceImagePath = faceSDKResult.getFaceImagePath();
                    Boolean isFaceUnstable = faceSDKResult.isUnstableFaceDetected();

                    // Online success stores only the face path here. The change of screen happens
                    // in handleVerificationResult, which uses the same MAX_ATTEMPT_LOGIN counter.
                    if ((isEyeBlinkDetected && isFaceDetected)
                            || (unstableFaceDetectedFlag && isFaceDetected)) {
                        LifeConfigs.setPreferences("agent_face_path", faceImagePath, getApplicationContext());
                    } else if (isFaceUnstable) {
                        UNSTABLE_FACE_LIMIT--;
                        if (UNSTABLE_FACE_LIMIT > 1) {
                            verifyFace(false);
                        } else {
                            verifyFace(true);
                            unstableFaceDetectedFlag = true;
                        }
                    } else if (isFaceDetected) {
                        if (!isEyeBlinkDetected) {
                            if (MAX_ATTEMPT_LOGIN > 1) {
                                MAX_ATTEMPT_LOGIN--;
                                showAlert(TAG, "Eye blink is not detected", "Try again");
                            } else {
                                LockedScreen();
                            }
                        }
                    } else {
                        if (MAX_ATTEMPT_LOGIN > 1) {
                            MAX_ATTEMPT_LOGIN--;
                            show3BtnAlert(TAG, "Face Not Detected", getString(R.string.string_diag_frag3_no_face_detected), "Try Again", Utility.DIALOG_FRAG3_FACE_NOT_DETECTED);
                        } else {
                            LockedScreen();
                        }
                    }

                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Locks login for one minute. The face view and button are hidden, and the locked button and
     * tap text are shown. A 60000 ms delayed task then restores them and resets both attempt
     * counters to 5.
     */
    private void LockedScreen() {
        mLoginFaceBtn.setEnabled(false);
        mLoginLockedBtn.setVisibility(View.VISIBLE);
        mLoginFaceBtn.setVisibility(View.GONE);
        mTap.setVisibility(View.VISIBLE);
        mLoginFaceView.setVisibility(View.GONE);
        // Posted on lockHandler so that onDestroy can cancel it. Each further call to LockedScreen
        // posts an additional restore.
        lockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTap.setVisibility(View.GONE);
                mLoginFaceView.setVisibility(View.VISIBLE);
                mLoginFaceBtn.setVisibility(View.VISIBLE);
                mLoginLockedBtn.setVisibility(View.GONE);
                mLoginFaceBtn.setEnabled(true);
                MAX_ATTEMPT_LOGIN = 5;
                MAX_ATTEMPT_LOGIN_OFFLINE = 5;
            }
        }, 60000);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending unlock so it cannot touch views after this activity is destroyed.
        lockHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.offline_notification, null);
        view.setBackgroundResource(backgroundImageId);
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = view.findViewById(R.id.count);
            textView.setText("" + count);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Shows a one-button DialogFragment in the login fragment container. Tag, title and message
     * are passed as arguments under those keys.
     */
    public void showAlert(String tag, String title, String message) {
        DialogFragment dialogFragment = new DialogFragment();
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putString("title", title);
        b.putString("message", message);
        dialogFragment.setArguments(b);
        // commitAllowingStateLoss lets the alert commit even when called after the activity state
        // is saved, as from onActivityResult. The back stack entry lets the back key remove it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_agent_login, dialogFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Two-button variant: adds the two button labels as message1 and message2, plus an int code
     * that DialogFragment2 receives with the other arguments.
     */
    public void show2BtnAlert(String tag, String title, String message1, String message2, int code) {
        DialogFragment2 dialogFragment = new DialogFragment2();
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putString("title", title);
        b.putString("message1", message1);
        b.putString("message2", message2);
        b.putInt("code", code);
        dialogFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_agent_login, dialogFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Three-button variant with the same arguments as show2BtnAlert, shown through
     * DialogFragment3.
     */
    public void show3BtnAlert(String tag, String title, String message1, String message2, int code) {
        DialogFragment3 dialogFragment = new DialogFragment3();
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putString("title", title);
        b.putString("message1", message1);
        b.putString("message2", message2);
        b.putInt("code", code);
        dialogFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_agent_login, dialogFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Restarts verification without unstable-frame checking. The incoming string is not read.
     */
    public void retryFaceCapture(String incoming) {
        verifyFace(false);
    }

    // This function checks and returns whether a network connection is available or not
    public boolean isNetworkAvailable(Context context) {
        // Connected only when there is an active network and it reports itself connected. No
        // active network counts as offline.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * Collects only the permissions from the permissions array that are not yet granted and
     * requests them in one dialog with code 100. Returns true when nothing was missing, false when
     * a request was issued.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    int writeExternalStorageResult = grantResults[0];
                }
                break;
        }
    }

    /**
     * Handles the store-version reply. With a numeric version above the installed versionCode, it
     * locks the screen behind an update alert. For example, 42 against 41 disables login and both
     * data entry points. A null version changes nothing.
     */
    @Override
    public void handleEnrollmentResult(EnrollmentResult enrollmentResult) {
        if (enrollmentResult.getVersion() != null) {
            String play_store_version = enrollmentResult.getVersion();
            // Both the server version and currentVersion go through Integer.parseInt, so a
            // non-numeric string makes it throw NumberFormatException.
            int versiontest = Integer.parseInt(play_store_version);
            Log.d("play_store_version", "" + versiontest);

            if (versiontest > Integer.parseInt(currentVersion)) {
                isUpdateAvailable = true;
                Log.d("version", "There is a new version of F2F available. Please update now.");
                mLoginFaceBtn.setEnabled(false);
                mLoginFaceView.setEnabled(false);
                mKycSuccessDataBtnLayout.setEnabled(false);
                mOfflineDataBtnLayout.setEnabled(false);
                showAlert(TAG, "There is a new version of F2F available. Please update now.", "UPDATE");
            } else {
                isUpdateAvailable = false;
            }

        }
    }

    /**
     * Stores the verification id, then on "success" (case ignored) marks the flow online and opens
     * ProposalActivity. Any other value spends an online attempt, and the last failure locks the
     * screen.
     */
    @Override
    public void handleVerificationResult(VerificationResult verificationResult) {
        String verification = verificationResult.getVerification();
        LifeConfigs.setPreferences("face_verification_id", verificationResult.getFaceVerificationId(), getApplicationContext());
        Log.d("agent_verify", verification);
        if (verification.equalsIgnoreCase("success")) {
            LifeConfigs.setPreferences("PROPOSAL_PROCESS_STATUS", "online", getApplicationContext());
            Log.d("enrol_mode", "online");
            startActivity(new Intent(getApplicationContext(), ProposalActivity.class));
            finish();
        } else {
            if (MAX_ATTEMPT_LOGIN > 1) {
                MAX_ATTEMPT_LOGIN--;
                showAlert(TAG, "Login Failed", "Try again");
            } else {
                LockedScreen();
            }
        }
    }

    /**
     * "timeout" (case ignored) shows a toast that depends on current connectivity. Any other code
     * is parsed as an integer, and only 400 through 599 gives the network-error toast. Other
     * numbers show nothing, and a non-numeric code makes parseInt throw.
     */
    @Override
    public void handleErrors(String errorCode) {
        if (errorCode.equalsIgnoreCase("timeout")) {
            if (!LifeConfigs.isNetworkAvailable(getApplicationContext())) {
                // Toasts go through runOnUiThread, so they display whether or not this handler is
                // called on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AgentLoginActivity.this, "No network connection. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AgentLoginActivity.this, "Network Error. Please Try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            int errCode = Integer.parseInt(errorCode);
            if (errCode >= 400 && errCode < 600) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AgentLoginActivity.this, "Network Error. Please Try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public void handleActivationResult(ActivationResult activationResult) {

    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse successResponse) {

    }


    /**
     * Opens the app's store page through the market: scheme. If no activity can handle that, it
     * opens the Play Store web page instead. A null version argument does nothing.
     */
    public void updateAppVersion(String play_store_version) {
        if (play_store_version != null) {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an update is pending, back is swallowed. Otherwise it re-enables the login
        // controls disabled by the offline screen or proposal prompt before the default back
        // handling.
        if (!isUpdateAvailable) {
            mLoginFaceBtn.setEnabled(true);
            mLoginFaceView.setEnabled(true);
            super.onBackPressed();
        }
    }
}
