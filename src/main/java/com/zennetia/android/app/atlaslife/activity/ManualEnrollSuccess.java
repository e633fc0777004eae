/*
 * Shows the face-validation success screen and, for offline enrollments, adds a record to a shared
 * list. When the launching intent carries an enrollment mode, a tone plays. In offline mode the
 * record joins the stored agent and customer face paths, face id and client id with the proposal
 * id, a timestamp and both unstable-face flags. It is added to Utility.mDataList before
 * Utility.saveKYC runs, while online mode only logs. The done button returns to agent login, and
 * onDestroy stops and releases the tone player.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.model.OfflineKycNew;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.app.atlaslife.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ManualEnrollSuccess extends AppCompatActivity {

    private TextView mTextViewSucc;
    private Button mSubmitBtn;
    private ImageView mStatusIv;
    /**
     * Created in onCreate, then stopped and released in onDestroy.
     */
    private MediaPlayer successRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_manual_enroll_success);

        successRingtone = MediaPlayer.create(getApplicationContext(),R.raw.tone1);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoeuil.ttf");
        mTextViewSucc = (TextView) findViewById(R.id.manual_succ_tv1);
        mSubmitBtn = (Button) findViewById(R.id.done_btn);
        mStatusIv = (ImageView) findViewById(R.id.manual_succ_iv);

        mTextViewSucc.setTypeface(tf);
        mSubmitBtn.setTypeface(tf);

        // The success text and icon are set whatever the intent carries; only the tone and the
        // record depend on the mode extra.
        mTextViewSucc.setText("Face Validation Success");
        mStatusIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));


        // Without an enrollment_mode extra no tone plays and nothing is stored.
        if(getIntent().getStringExtra("enrollment_mode")!= null ){
            successRingtone.start();
            String enrollMode = getIntent().getStringExtra("enrollment_mode");
            String docId= getIntent().getStringExtra("proposal_id");
            // Missing extras read as false, so both values are the strings "true" or "false",
            // never null.
            String customerUnstableFace = String.valueOf(getIntent().getExtras().getBoolean("customerUnstableFace",false));
            String agentUnstableFace= String.valueOf(getIntent().getExtras().getBoolean("agentUnstableFace",false));
            Log.d("enroll_mode_final",enrollMode +" :docId:  "+ docId);
            if(enrollMode.equalsIgnoreCase("offline")){

                        // Millisecond timestamp in the device's default time zone; the English
                        // locale keeps digits and separators the same whatever the device
                        // language.
                        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                        Log.d("ts",timeStamp+": "+timeStamp);
                        String agentFacePath = LifeConfigs.getPreferences("agent_face_path", getApplicationContext());
                        // Written by ManualEnrollActivity just before it opened this screen in
                        // offline mode.
                        String customerFacePath = LifeConfigs.getPreferences("cust_face_path", getApplicationContext());
                        String faceId = LifeConfigs.getPreferences("agentFaceId", getApplicationContext());
                        String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getApplicationContext());

                        OfflineKycNew okn = new OfflineKycNew();
                        okn.setAgentFacePath(agentFacePath);
                        okn.setCustomerFacePath(customerFacePath);
                        okn.setClientId(clientId);
                        okn.setDocId(docId);
                        okn.setTimeStamp(timeStamp);
                        okn.setFaceId(faceId);
                        okn.setAgentUnstableFace(agentUnstableFace);
                        okn.setCustomerUnstableFace(customerUnstableFace);
                        // Appended before saveKYC is called, so that call runs with this record
                        // already in the shared list.
                        Utility.mDataList.add(okn);
                        Utility.saveKYC(getApplicationContext());

            }else{
                Log.d("enrol_mode_final","online");
            }


        }


        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to agent login and closes this screen rather than returning to the capture
                // flow.
                startActivity(new Intent(getApplicationContext(), AgentLoginActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tone if the screen closes while it is still playing, and frees the player.
        successRingtone.stop();
        // Release follows stop so the player's resources are freed once playback has ended.
        successRingtone.release();
    }
}
